package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.network.ModNetwork;
import com.melvazo.hamstermod.network.RevengePacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Client side of the robot revenge prompt: watches the revenge key (default 1, rebindable) while
 * the revenge window is open, tells the server when that key is pressed, and draws the prompt.
 */
@Mod.EventBusSubscriber(modid = "hamstermod", value = Dist.CLIENT)
public final class RevengeClient {
    private RevengeClient() {}

    /** The revenge key, in the mod's own key category. */
    public static final KeyMapping REVENGE = new KeyMapping("key.hamstermod.revenge",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_1, "key.categories.hamstermod");

    private static int left;
    /**
     * Starts at 1 and is never set below 1, so the clock fill never divides by zero.
     */
    private static int total = 1;
    private static boolean sent;

    /** Window opened server-side; arm the HUD clock and re-arm the key. */
    public static void window(int ticks) {
        left = ticks;
        total = Math.max(1, ticks);
        sent = false;
    }

    public static boolean active() {
        return left > 0;
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.START) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no player the window closes. draw relies on this, because it reads the player
        // without a null check while the window is open.
        if (mc.f_91074_ == null) {
            left = 0;
            return;
        }
        boolean pressed = false;
        while (REVENGE.m_90859_()) pressed = true; // drain clicks even outside the window
        if (left > 0) {
            // The press is checked after the decrement, so a press on the window's last tick still
            // counts.
            left--;
            if (pressed) {
                // Drain the same press from every other mapping on this key so nothing else
                // fires for it; then tell the server. One press per window.
                for (KeyMapping mapping : mc.f_91066_.f_92056_)
                    if (mapping.getKey().equals(REVENGE.getKey()))
                        while (mapping.m_90859_()) {
                        }
                // Only one activation per window. window() re-arms it.
                if (!sent) {
                    sent = true;
                    ModNetwork.CHANNEL.sendToServer(new RevengePacket.Activate());
                    mc.f_91074_.m_5496_(ModSounds.ROBOT_RAGE_ROAR.get(), 0.6f, 1.6f);
                }
            }
        }
    }

    public static void draw(GuiGraphics g, float partialTick) {
        if (left <= 0 || sent) return; // gone once the window closes or the press is sent
        Minecraft mc = Minecraft.m_91087_();
        int w = g.m_280182_(), h = g.m_280206_();
        float pt = partialTick;
        float time = mc.f_91074_.f_19797_ + pt;
        float pulse = 0.5f + 0.5f * Mth.m_14031_(time * 0.35f);
        String key = REVENGE.m_90863_().getString();
        // Only the first character of the key's name fits on the cap.
        if (key.length() > 1) key = key.substring(0, 1);
        int cx = w / 2;
        int cy = (int) (h * 0.62f);
        // The key cap, pulsing, with a soft red bloom behind itself.
        float scale = 1.0f + 0.15f * pulse;
        int half = (int) (16 * scale);
        int glowA = (int) (48 + 96 * pulse);
        for (int i = 3; i >= 1; i--) {
            int gr = half + i * 4;
            // The rings are drawn outermost first and their alpha is divided by the ring index. At
            // full pulse they are 144, 72 and 48 from the inside out.
            g.m_280509_(cx - gr, cy - gr, cx + gr, cy + gr, (glowA / i << 24) | 0xE01020);
        }
        g.m_280509_(cx - half - 2, cy - half - 2, cx + half + 2, cy + half + 2, 0xFFFF3040);
        g.m_280509_(cx - half, cy - half, cx + half, cy + half, 0xFF2A0606);
        g.m_280509_(cx - half, cy + half - 4, cx + half, cy + half, 0xFF600A10); // keycap shadow
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy - 1, 0);
        g.m_280168_().m_85841_(2.4f * scale, 2.4f * scale, 1f);
        g.m_280137_(mc.f_91062_, key, 0, -4, 0xFFFF4050);
        g.m_280168_().m_85849_();
        // The window clock, draining red under the cap.
        float fill = Mth.m_14036_((left - pt) / total, 0f, 1f);
        int bw = 120;
        int y = cy + half + 10;
        g.m_280509_(cx - bw / 2 - 1, y - 1, cx + bw / 2 + 1, y + 4, 0xC0000000);
        // The bar is centred: half the filled width on each side of cx.
        g.m_280509_(cx - Math.round(bw * fill) / 2, y, cx + Math.round(bw * fill) / 2, y + 3, 0xFFE01828);
    }
}
