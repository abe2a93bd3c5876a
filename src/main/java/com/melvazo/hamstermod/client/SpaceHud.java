package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Gauges of the two sacrifice flights: oxygen and altitude of the Space
 * Sacrifice, core charge and power of the Core Sacrifice. Drawn under the
 * cinematic's top bar, or as its own overlay when no cinematic plays.
 */
public final class SpaceHud {
    private SpaceHud() {}

    /** The space gauges of the driven Speaker robot outside the cinematic. */
    public static final IGuiOverlay HUD = (gui, g, partial, w, h) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_ || ClientForgeEvents.inCinematic())
            return;
        if (ClientForgeEvents.driving() instanceof SpeakerHimsRobot sr)
            render(g, w, h, partial, sr, 0);
    };

    /** Oxygen and altitude while the robot climbs, tops out and falls. */
    static void render(GuiGraphics g, int w, int h, float pt, SpeakerHimsRobot r, int top) {
        if (!SpeakerHimsRobot.spaceHudShown(r.flightPhase()))
            return;
        Font font = Minecraft.m_91087_().f_91062_;
        float alpha = SpeakerHimsRobot.spaceTitleAlpha(r.flightPhase(), r.flightTicks(pt));
        if (alpha > 0.02f) {
            Component title = Component.m_237115_("hud.hamstermod.space_title");
            g.m_280614_(font, title, w / 2 - font.m_92852_(title) / 2, top + 6,
                    (Math.max(4, Math.round(255 * alpha)) << 24) | 0xE0F0FF, true);
        }
        gauge(g, w, top + 20, r.spaceEnergy(pt), 0x60D0FF);
        gauge(g, w, top + 28, r.spaceAltitude(pt), 0xFFFFFF);
    }

    /** Core charge and core power of the Core Sacrifice. */
    static void renderCore(GuiGraphics g, int w, int h, float pt, HamsterRobot r, int top) {
        Font font = Minecraft.m_91087_().f_91062_;
        Component title = Component.m_237115_("hud.hamstermod.core_sacrifice_title");
        g.m_280614_(font, title, w / 2 - font.m_92852_(title) / 2, top + 6, 0xFF6040, true);
        gauge(g, w, top + 20, r.coreCharge(pt), 0xFF8030);
        gauge(g, w, top + 28, r.corePower(pt), 0xFFD040);
    }

    /** One centred bar, filled to {@code v} (0..1). */
    private static void gauge(GuiGraphics g, int w, int y, float v, int rgb) {
        int x0 = w / 2 - 60;
        g.m_280509_(x0 - 1, y - 1, x0 + 121, y + 5, 0xA0101820);
        g.m_280509_(x0, y, x0 + Math.round(120 * Math.max(0f, Math.min(1f, v))), y + 4, 0xFF000000 | rgb);
    }
}
