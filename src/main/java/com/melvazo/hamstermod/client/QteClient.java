/*
 * Keeps the single quick-time event the server announced in static fields, draws its keycap and
 * draining ring each frame, and sends the player's first matching key press back. handle() is fed
 * server packets: op 0 starts an event and re-arms sending, op 1 ends it and records a result
 * shown briefly as a tick or cross, and any other op clears both. onKey sends only while an event
 * is live and unsent, and draw chooses between the live cap and the fading result from id and
 * result.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.network.ModNetwork;
import com.melvazo.hamstermod.network.QtePacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** Client side of the quick-time-event: renders the control cap on screen, plays its clock, and
 *  forwards the player's first key press back to the server. One QTE on screen at a time. */
@Mod.EventBusSubscriber(modid = "hamstermod", value = Dist.CLIENT)
public final class QteClient {
    private QteClient() {}

    /**
     * id >= 0 means an event is on screen; -1 means none.
     */
    private static int id = -1;
    private static int key, ticks, index, total, style;
    private static long shownMs;
    private static boolean sent;
    private static int resultKey, result = -1; // -1 none, 1 ok, otherwise missed
    private static long resultMs;

    public static boolean active() {
        return id >= 0;
    }

    public static void handle(QtePacket p) {
        Minecraft mc = Minecraft.m_91087_();
        switch (p.op()) {
            case 0 -> {
                id = p.id();
                key = p.key();
                ticks = p.ticks();
                index = p.index();
                total = p.total();
                style = p.style();
                // Wall-clock time, so draw can drain the ring smoothly between ticks instead of
                // counting them.
                shownMs = System.currentTimeMillis();
                // Re-armed for each new event so one press can go out for it.
                sent = false;
                result = -1;
                mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12210_.m_203334_(), 1.6f, 0.9f));
            }
            case 1 -> {
                // The event is ended only when the packet names the current id, so a late result
                // for an older event does not hide a newer one; its result and sound still apply.
                if (p.id() == id) id = -1;
                result = p.ticks();
                resultKey = p.key();
                resultMs = System.currentTimeMillis();
                mc.m_91106_().m_120367_(result == 1
                        ? SimpleSoundInstance.m_119755_(SoundEvents.f_12275_, 1.8f, 0.6f)
                        : SimpleSoundInstance.m_119755_(SoundEvents.f_12347_, 0.8f, 0.9f));
            }
            // Drops both the event and any pending result, so draw shows nothing.
            default -> {
                id = -1;
                result = -1;
            }
        }
    }

    /** Sends the first key press matching a QTE key to the server, once per QTE. */
    @SubscribeEvent
    public static void onKey(InputEvent.Key e) {
        // Ignores repeats and releases, and everything after the first send.
        if (id < 0 || sent || e.getAction() != GLFW.GLFW_PRESS) return;
        if (Minecraft.m_91087_().f_91080_ != null) return; // typing in a screen
        // The position i in QtePacket.GLFW is what reaches the server, not the key code: a pressed
        // code found at GLFW[2] sends 2.
        for (int i = 0; i < QtePacket.GLFW.length; i++) {
            if (QtePacket.GLFW[i] == e.getKey()) {
                // Set before sending, so no later key, matching or not, is sent for this event.
                sent = true;
                ModNetwork.CHANNEL.sendToServer(new QtePacket.Press(id, i));
                return;
            }
        }
    }

    public static void draw(GuiGraphics g, float partialTick) {
        long now = System.currentTimeMillis();
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        int cx = g.m_280182_() / 2, cy = g.m_280206_() / 2 + 34;

        if (id >= 0) {
            // age counts 50 ms ticks since shownMs: 500 ms gives age 10, and with ticks = 40 the
            // ring shows left = 1 - 10/40 = 0.75; Math.max keeps a zero ticks value from dividing
            // by zero.
            float age = (now - shownMs) / 50f;
            float left = Mth.m_14036_(1f - age / Math.max(1, ticks), 0f, 1f);
            // For the first 4 ticks the cap shrinks linearly from 1.6 to 1.0 (age 2 gives 1.3),
            // then stays near 1 with a small 0.04-weighted wobble.
            float pop = age < 4 ? 1.6f - 0.6f * (age / 4f) : 1f + 0.04f * Mth.m_14031_(age * 1.3f);
            // style 1 gives the cap a red top strip, any other style yellow.
            drawCap(g, font, cx, cy, QtePacket.KEYS[key], pop, left, style == 1 ? 0xFFFF5030 : 0xFFFFD020);
        } else if (result >= 0 && now - resultMs < 600) {
            float k = (now - resultMs) / 600f; // 0 -> 1
            // Alpha falls from 255 to 0 across the 600 ms and is shifted into the top byte; at 300
            // ms k = 0.5 gives 127.
            int alpha = ((int) ((1f - k) * 255f)) << 24;
            // The mark grows as it fades, from 2.5x to 4.5x.
            float scale = 1f + k * 0.8f;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy, 0);
            g.m_280168_().m_85841_(2.5f * scale, 2.5f * scale, 1f);
            String txt = result == 1 ? "\u2714" : "\u2716";
            g.m_280137_(font, txt, 0, -4, alpha | (result == 1 ? 0x40FF60 : 0xFF3030));
            g.m_280168_().m_85849_();
        }
    }

    private static void drawCap(GuiGraphics g, Font font, int cx, int cy, String label,
                                float scale, float left, int color) {
        // 40 dots of 4 by 4 pixels on a radius of 30 times scale; lit counts dots from the top, so
        // left = 0.5 lights 20.
        int seg = 40;
        int lit = Math.round(seg * left);
        // Above half the time the ring is yellow, above a quarter orange, otherwise red.
        int ringCol = left > 0.5f ? 0xFFFFE040 : left > 0.25f ? 0xFFFF9020 : 0xFFFF3020;
        for (int i = 0; i < seg; i++) {
            double a = -Math.PI / 2 + i * (2 * Math.PI / seg); // start at the top, drain clockwise
            int x = cx + (int) Math.round(Math.cos(a) * 30 * scale);
            int y = cy + (int) Math.round(Math.sin(a) * 30 * scale);
            // Dots past lit are drawn dim grey, so the ring empties from its end back toward the
            // top.
            g.m_280509_(x - 2, y - 2, x + 2, y + 2, i < lit ? ringCol : 0x60202020);
        }
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        // Labels longer than one character get a wider cap: inner width 68 instead of 36.
        int w = label.length() > 1 ? 34 : 18;
        g.m_280509_(-w - 2, -20, w + 2, 20, 0xE0101010);
        g.m_280509_(-w, -18, w, 18, 0xF0303036);
        g.m_280509_(-w, -18, w, -15, color); // the colored top strip of the keycap
        if (label.length() > 1) {
            // Space is drawn as a bracket shape rather than text: a bottom bar with two short
            // uprights.
            if (label.equalsIgnoreCase("space") || label.equalsIgnoreCase("spacebar")) {
                g.m_280509_(-w + 6, 4, w - 6, 8, 0xFFFFFFFF);
                g.m_280509_(-w + 6, -4, -w + 10, 8, 0xFFFFFFFF);
                g.m_280509_(w - 10, -4, w - 6, 8, 0xFFFFFFFF);
            } else {
                // Other long labels show only their first letter, upper-cased with Locale.ROOT so
                // the result does not depend on the default locale.
                g.m_280168_().m_85841_(2.6f, 2.6f, 1f);
                g.m_280137_(Minecraft.m_91087_().f_91062_,
                        label.substring(0, 1).toUpperCase(Locale.ROOT), 0, -3, 0xFFFFFFFF);
            }
        } else {
            g.m_280168_().m_85841_(2.6f, 2.6f, 1f);
            g.m_280137_(Minecraft.m_91087_().f_91062_, label, 0, -3, 0xFFFFFFFF);
        }
        // Pops the pose pushed above, which also undoes the extra text scale from either branch.
        g.m_280168_().m_85849_();
    }
}
