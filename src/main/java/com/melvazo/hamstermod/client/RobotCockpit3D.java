/*
 * Draws the cockpit interior around the camera during the AFTER_ENTITIES level-render stage. It
 * does so only when the 3D cockpit client option is on and RobotCockpit.drivenRobot() returns a
 * robot. The models are baked from their layers on the first render that passes those checks and
 * are cached in static fields; invalidate() clears them so the next render bakes them again.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModClientConfig;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.RenderLevelStageEvent;

/**
 * Oyuncu bir robotu surerken, AFTER_ENTITIES asamasinda robotun govde yonune gore kokpit ic modelini cizer.
 * Modeller ilk kullanimda olusturulur; invalidate() ile sifirlanir.
 */
public final class RobotCockpit3D {

    private static HamsterRobotCockpitModel model;
    private static HamsterRobotCockpitGlassModel glass;

    private RobotCockpit3D() { }

    /** 3D kokpitin istemci ayarinda acik olup olmadigi. */
    public static boolean isAvailable() {
        return ModClientConfig.COCKPIT_3D.get();
    }

    public static void render(RenderLevelStageEvent e) {
        boolean interior = e.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES;
        if (!interior || !isAvailable()) return;

        HamsterRobot robot = RobotCockpit.drivenRobot();
        if (robot == null) return;

        Minecraft mc = Minecraft.m_91087_();
        if (model == null) {
            model = new HamsterRobotCockpitModel(mc.m_167973_().m_171103_(HamsterRobotCockpitModel.LAYER));
            model.frame.f_104207_ = false; // cerceve cizilmez
        }
        if (glass == null) {
            glass = new HamsterRobotCockpitGlassModel(mc.m_167973_().m_171103_(HamsterRobotCockpitGlassModel.LAYER));
        }

        float partial = e.getPartialTick();
        // Interpolates between the robot's previous and current body yaw by the partial tick; for
        // example, 80 and 90 at 0.5 give 85, so the cockpit turns smoothly between ticks.
        float bodyYaw = Mth.m_14189_(partial, robot.f_20884_, robot.f_20883_);

        PoseStack ps = e.getPoseStack();
        ps.m_85836_();
        // Rotating by 180 minus yaw and then flipping X and Y turns the model, whose Y axis points
        // down, upright and aligned with the robot's body; with a yaw of 85 the rotation is 95
        // degrees.
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        ps.m_85841_(-1.0F, -1.0F, 1.0F);

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // Light is sampled three blocks above the robot's block position rather than at that
        // position itself.
        int light = LevelRenderer.m_109541_(robot.m_9236_(), robot.m_20183_().m_6630_(3));

        if (interior) {
            RenderType type = model.m_103119_(HamsterRobotCockpitModel.TEXTURE);
            model.m_7695_(ps, buffers.m_6299_(type), light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
            // Ending the batch right away draws these vertices now, during this stage, instead of
            // leaving them in the shared buffer.
            buffers.m_109912_(type);
        } else {
            RenderType glassType = glass.m_103119_(HamsterRobotCockpitGlassModel.TEXTURE);
            glass.m_7695_(ps, buffers.m_6299_(glassType), light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
            buffers.m_109912_(glassType);
        }

        // Popping restores the stage's pose stack for whatever renders after this handler.
        ps.m_85849_();
    }

    public static void invalidate() { model = null; glass = null; }
}
