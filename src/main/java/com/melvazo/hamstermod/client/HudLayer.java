package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Extra HUD layers over the game: the rage vignette, the revenge duel
 *  overlay and the QTE prompts. Drawn after the GUI, and also while the
 *  GUI is hidden. */
@Mod.EventBusSubscriber(modid = "hamstermod", value = Dist.CLIENT)
public final class HudLayer {
    private HudLayer() {}

    /**
     * LOWEST priority draws after other post-GUI handlers, so these layers sit on top.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onGui(RenderGuiEvent.Post e) {
        drawAll(e.getGuiGraphics(), e.getPartialTick());
    }

    /** With the GUI hidden (and no screen open) the GUI render event doesn't
     *  fire, so our layers are drawn at the end of the render tick instead,
     *  with our own orthographic projection. */
    @SubscribeEvent
    public static void onFrame(TickEvent.RenderTickEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        // Runs only when the GUI is hidden and no screen is open. onGui covers the other case, so
        // layers are never drawn twice.
        if (e.phase != TickEvent.Phase.END || mc.f_91073_ == null
                || mc.f_91074_ == null || !mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        // Clear the depth buffer so our layers draw over the world.
        RenderSystem.clear(256, Minecraft.f_91002_);
        // Ortho in GUI-scaled units: a 1920-pixel window at scale 3 is 640 wide. Depth range is
        // 1000 to 3000.
        Matrix4f proj = new Matrix4f().setOrtho(0, (float) (mc.m_91268_().m_85441_()
                        / mc.m_91268_().m_85449_()), (float) (mc.m_91268_().m_85442_()
                        / mc.m_91268_().m_85449_()), 0, 1000, 3000);
        RenderSystem.setProjectionMatrix(proj,
                VertexSorting.f_276633_);
        g.m_280168_().m_85836_();
        // Moves z=0 content to depth 2000, inside the 1000 to 3000 range.
        g.m_280168_().m_252880_(0.0F, 0.0F, -2000.0F); // into the projection's depth range
        drawAll(g, e.renderTickTime);
        g.m_280168_().m_85849_();
        g.m_280262_(); // draw everything batched above
    }

    /**
     * Rage draws first, so the revenge and QTE layers cover it.
     */
    static void drawAll(GuiGraphics g, float pt) {
        rage(g, pt);
        RevengeClient.draw(g, pt);
        QteClient.draw(g, pt);
    }

    /** Rage = pulsing red vignette over the whole screen. Gated by
     *  PROXIMITY: any raging robot, or a living speaker robot in a revenge
     *  stage, within 48 blocks. */
    static void rage(GuiGraphics g, float pt) {
        Minecraft mc = Minecraft.m_91087_();
        // Searches the player's box grown by 48 blocks. Requires world and player non-null.
        boolean on = !mc.f_91073_
                .m_6443_(HamsterRobot.class,
                        mc.f_91074_.m_20191_().m_82400_(48),
                        h -> h.isRaging() || (h instanceof SpeakerHimsRobot s
                                && s.revStage() > 0 && s.m_6084_()))
                .isEmpty();
        if (!on) return;
        float t = mc.f_91074_.f_19797_ + pt;
        // sin(t × 0.25) repeats about every 25 ticks.
        float pulse = 0.5F + 0.5F * Mth.m_14031_(t * 0.25F);
        int w = g.m_280182_(), h = g.m_280206_();
        // pulsing full-screen red tint
        g.m_280509_(0, 0, w, h, (0x18 + (int) (0x18 * pulse)) << 24 | 0xC00010);
        // Edge vignette built from nested filled frames, fading toward the centre.
        int steps = 12, max = Math.min(w, h) / 3;
        for (int i = 0; i < steps; i++) {
            // At full pulse, the outer band gets 192 × 0.55 ≈ 105 and the innermost about 8.
            int a = (int) ((112 + 80 * pulse) * (1 - i / (float) steps) * 0.55F);
            int c = Mth.m_14045_(a, 0, 255) << 24 | 0xD00010;
            // Bands are max/12 wide. A 360-pixel-high screen gives max 120 and 10-pixel bands.
            int lo = max * i / steps, hi = max * (i + 1) / steps;
            g.m_280509_(0, lo, w, hi, c);            // top
            g.m_280509_(0, h - hi, w, h - lo, c);    // bottom
            // Left and right strips span hi to h - hi, so within one step the corners are not
            // painted twice.
            g.m_280509_(lo, hi, hi, h - hi, c);      // left
            g.m_280509_(w - hi, hi, w - lo, h - hi, c); // right
        }
    }

}
