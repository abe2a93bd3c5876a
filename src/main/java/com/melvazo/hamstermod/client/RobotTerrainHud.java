/*
 * Draws status banners for the locally driven robot, centred near the top of the screen. The HUD
 * lambda bails out early and otherwise hands the driven robot to render, which returns when
 * neither dig mode nor propeller mode is on. Banners stack downward from y 26, and the dig banner
 * takes 34 pixels, so the propeller label starts at y 60 when both show.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * HUD indicators for the driven robot: a pulsing banner while
 * {@link HamsterRobot#isDigMode() dig mode} is on, plus a propeller callout
 * while {@link HamsterRobot#propellerMode()}.
 */
public final class RobotTerrainHud {
    private RobotTerrainHud() {}

    /** Overlay id. */
    public static final String OVERLAY = "robot_terrain_hud";

    public static final IGuiOverlay HUD = (gui, g, partial, w, h) -> {
        Minecraft mc = Minecraft.m_91087_();
        // Skips drawing while the hide-GUI option is set or a cinematic plays.
        if (mc.f_91066_.f_92062_ || ClientForgeEvents.inCinematic())
            return;
        HamsterRobot r = ClientForgeEvents.driving();
        if (r != null)
            render(g, mc.f_91062_, w, partial, r);
    };

    /** Draws the indicators for both robot modes, stacked below each other. */
    static void render(GuiGraphics g, Font font, int w, float pt, HamsterRobot r) {
        boolean dig = r.isDigMode();
        boolean swim = r.propellerMode();
        if (!dig && !swim)
            return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The entity tick count plus the partial tick keeps the pulse smooth between ticks.
        float time = r.f_19797_ + pt;
        int y = 26;
        if (dig) {
            Component text = Component.m_237115_("hud.hamstermod.dig_mode_on");
            /** Shows the name of the currently bound key. */
            Component key = Component.m_237110_("hud.hamstermod.dig_mode_key",
                    Minecraft.m_91087_().f_91066_.f_92093_.m_90863_());
            int tw = font.m_92852_(text);
            int kw = font.m_92852_(key);
            // The title is drawn at double scale, so its width counts twice; for example, tw 60
            // and kw 90 give bw = max(120, 90) + 16 = 136.
            int bw = Math.max(tw * 2, kw) + 16;
            int x0 = w / 2 - bw / 2;
            // The sine gives a pulse from 0.2 to 1.0, so the border alpha swings between 51 and
            // 255.
            float pulse = 0.6f + 0.4f * Mth.m_14031_(time * 0.3f);
            int border = (Math.round(255 * pulse) << 24) | 0xFFB020;
            g.m_280509_(x0 - 1, y - 1, x0 + bw + 1, y + 29, border);
            g.m_280509_(x0, y, x0 + bw, y + 28, 0xC0181410);
            g.m_280168_().m_85836_();
            // Translating to the centre before scaling lets the title use -tw/2 in unscaled font
            // units and still sit centred.
            g.m_280168_().m_252880_(w / 2, y + 4, 0);
            g.m_280168_().m_85841_(2f, 2f, 1f);
            g.m_280614_(font, text, -tw / 2, 0, 0xFFC830, true);
            g.m_280168_().m_85849_();
            g.m_280614_(font, key, w / 2 - kw / 2, y + 19, 0xB0B0B0, true);
            // The 28-pixel box plus a 6-pixel gap moves the next indicator below the banner.
            y += 34;
        }
        if (swim) {
            Component text = Component.m_237115_("hud.hamstermod.propellers");
            int tw = font.m_92852_(text);
            g.m_280509_(w / 2 - tw / 2 - 5, y - 2, w / 2 + tw / 2 + 5, y + 10, 0xA0102030);
            g.m_280614_(font, text, w / 2 - tw / 2, y, 0x60D0FF, true);
        }
        RenderSystem.disableBlend();
    }
}
