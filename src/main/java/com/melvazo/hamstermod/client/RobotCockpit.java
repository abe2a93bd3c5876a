package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.entity.MiniSpeakerHimsRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * First-person head-up gauges while piloting: life + speed, held / shoulder /
 * head passenger, the keybinds, the Core Rage countdown. Hidden when the GUI
 * is hidden (F1).
 */
public final class RobotCockpit implements IGuiOverlay {

    /** Left panel (status) and right panel (passengers + controls), in
     *  1/256ths of the screen size — scaled to the actual GUI size below. */
    private static final int[] LEFT = {9, 197, 91, 243};
    /**
     * Panel corners as {left, top, right, bottom}, each out of 256. For example, on a 480-wide
     * screen LEFT spans x 16 to 170.
     */
    private static final int[] RIGHT = {165, 197, 247, 243};
    private static final int TEXT = 0x7CFF9A;

    /** The robot the local player is driving in first person, or null. */
    @Nullable
    public static HamsterRobot drivenRobot() {
        Minecraft mc = Minecraft.m_91087_();
        // No robot counts unless the camera is first person and the camera entity is the local
        // player itself.
        if (mc.f_91074_ == null || !mc.f_91066_.m_92176_().m_90612_()
                || mc.m_91288_() != mc.f_91074_) return null;
        // Riding as a passenger is not enough: only a robot whose driver is this player counts.
        return mc.f_91074_.m_20202_() instanceof HamsterRobot r && r.getDriver() == mc.f_91074_
                ? r : null;
    }

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int sw, int sh) {
        HamsterRobot robot = drivenRobot();
        // Nothing is drawn unless the local player is driving in first person.
        if (robot == null) return;
        // F1 hides the whole HUD, the cockpit gauges included.
        if (Minecraft.m_91087_().f_91066_.f_92062_) return;

        // Two translucent dark panels behind the text.
        RenderSystem.enableBlend();
        // Blend is on only around the fills, so their 0xB0 alpha shows as translucent. It is
        // switched off again before the text is drawn.
        RenderSystem.defaultBlendFunc();
        for (int[] panel : new int[][] {LEFT, RIGHT}) {
            // Multiply before dividing so integer math keeps precision, e.g. 9 * 480 / 256 = 16.
            g.m_280509_(panel[0] * sw / 256, panel[1] * sh / 256,
                    panel[2] * sw / 256, panel[3] * sh / 256, 0xB0101418);
        }
        RenderSystem.disableBlend();

        // Per-tick movement times 20 ticks per second, so 0.25 per tick shows as 5.0.
        double speed = robot.m_20184_().m_165924_() * 20.0;

        // Core Rage gets a big pulsing banner near the top of the screen.
        if (robot.isRaging()) {
            Font font = Minecraft.m_91087_().f_91062_;
            Component banner = Component.m_237110_("hud.hamstermod.rage", robot.rageSecondsLeft());
            // Scale swings between 1.85 and 2.15 as the tick count advances.
            float pulse = 2.0F + 0.15F * Mth.m_14031_(robot.f_19797_ * 0.5F);
            // Push and pop must pair, or the scale leaks into the panels drawn after.
            g.m_280168_().m_85836_();
            // The origin sits at mid-screen, 16% down; with sh 270 that is y 43.2.
            g.m_280168_().m_252880_(sw / 2f, sh * 0.16f, 0);
            g.m_280168_().m_85841_(pulse, pulse, 1f);
            // An x of minus half the text width centres the banner on the origin.
            g.m_280614_(font, banner, -font.m_92852_(banner) / 2, -4, 0xFF2020, true);
            g.m_280168_().m_85849_();
        }

        // The type checks run in this order, so a robot matching several gets the first title.
        drawLines(g, sw, sh, LEFT, List.of(
                Component.m_237115_(robot instanceof SpeakerHimsRobot ? "hud.hamstermod.title_speaker" : robot instanceof MiniSpeakerHimsRobot ? "hud.hamstermod.title_mini_speaker" : robot instanceof MiniHamsterRobot ? "hud.hamstermod.title_mini" : "hud.hamstermod.title"),
                Component.m_237110_("hud.hamstermod.health",
                        Math.round(robot.m_21223_()), Math.round(robot.m_21233_())),
                Component.m_237110_("hud.hamstermod.speed", String.format("%.1f", speed))));

        drawLines(g, sw, sh, RIGHT, List.of(
                Component.m_237110_("hud.hamstermod.held", name(robot.getHeld())),
                Component.m_237110_("hud.hamstermod.shoulder", name(robot.getShoulder())),
                Component.m_237110_("hud.hamstermod.head", name(robot.getHead())),
                Component.m_237115_("hud.hamstermod.keys")));
    }

    private static Component name(@Nullable Entity e) {
        // An empty seat shows the "none" text, never a blank.
        return e == null ? Component.m_237115_("hud.hamstermod.none") : e.m_5446_();
    }

    /** Draws the lines inside a panel, scaled down to fit both the panel width
     *  and its height at a fixed line pitch — so long names shrink instead of
     *  overflowing the panel. */
    private static void drawLines(GuiGraphics g, int sw, int sh, int[] panel, List<Component> lines) {
        Font font = Minecraft.m_91087_().f_91062_;
        float x0 = panel[0] * sw / 256f, y0 = panel[1] * sh / 256f;
        float width = (panel[2] - panel[0]) * sw / 256f;
        float height = (panel[3] - panel[1]) * sh / 256f;
        final int LINE = 10;              // pitch at scale 1, game pixels
        int widest = lines.stream().mapToInt(font::m_92852_).max().orElse(1);
        // On 480x270 a 150-wide line gives min(1, 149.75/150 ≈ 0.998, 46.5/30 = 1.55) ≈ 0.998. The
        // scale never goes above 1, so short text is not enlarged. An empty list falls back to a
        // width of 1, so there is no division by zero.
        float scale = Math.min(1f, Math.min((width - 4f) / widest, (height - 2f) / (LINE * (float) lines.size())));
        // Every line is drawn inside this push/pop, so the panel's scale stays local.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x0 + 2f, y0 + 2f, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        for (int i = 0; i < lines.size(); i++) {
            g.m_280614_(font, lines.get(i), 0, i * LINE, TEXT, false);
        }
        g.m_280168_().m_85849_();
    }
}
