package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.MiniSpeakerHimsRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.RenderHandEvent;

/**
 * First-person view while driving a robot. The player's own arm is cancelled
 * and replaced with the robot's right paw; the claw grips while carrying
 * something.
 */
public final class RobotFirstPersonArm {

    /**
     * Static handler only.
     */
    private RobotFirstPersonArm() {}

    /**
     * Built on first use and shared by every robot type.
     */
    private static HamsterRobotFpArmModel model;

    static final ResourceLocation MINI_SPEAKER_ARM =
            new ResourceLocation("hamstermod",
                    "textures/entity/mini_speaker_fp_arm.png");

    public static void onRenderHand(RenderHandEvent event) {
        HamsterRobot robot = RobotCockpit.drivenRobot();
        if (robot == null) return;
        // Cancelled before the hand check, so the off-hand is hidden too and not just the main
        // hand.
        event.setCanceled(true);
        if (event.getHand() != InteractionHand.MAIN_HAND) return; // one paw
        if (model == null) {
            model = new HamsterRobotFpArmModel(Minecraft.m_91087_()
                    .m_167973_().m_171103_(HamsterRobotFpArmModel.LAYER));
        }

        float partial = event.getPartialTick();
        int action = robot.getClientAction(partial);
        float seconds = robot.getClientActionSeconds(partial);

        // Animation curves for the arm's forward reach and the claw grip.
        float punch = 0f;
        float grip = robot.isCarrying() ? 1f : 0f;
        // Reach peaks at 0.75 s and is back to zero at 1.5 s. The claw closes between 0.5 s and
        // 0.75 s; at 0.6 s the grip is 0.4.
        if (action == 3) { // reach out, claw closes
            punch = Mth.m_14031_(3.1415927f * Mth.m_14036_(seconds / 1.5f, 0f, 1f));
            grip = Mth.m_14036_((seconds - 0.5f) / 0.25f, 0f, 1f);
        } else if (action == 4) { // reach out, claw opens
            punch = Mth.m_14031_(3.1415927f * Mth.m_14036_(seconds / 1.5f, 0f, 1f));
            grip = 1f - Mth.m_14036_((seconds - 0.75f) / 0.25f, 0f, 1f);
        } else if (action == 6 && seconds < 0.45f) { // quick forward jab
            punch = 1.4f * Mth.m_14031_(3.1415927f * seconds / 0.45f);
        } else if (action == 7 && seconds < 1.75f) { // hold half extended
            punch = 0.5f;
        } else if (action == 5 || action == 8) { // smaller reach
            punch = 0.6f * Mth.m_14031_(3.1415927f * Mth.m_14036_(seconds / 1.5f, 0f, 1f));
        }

        // Walking: the paw bobs and sways.
        float swing = robot.f_267362_.m_267590_(partial);
        // Capped at 1 so fast walking can't push the bob past 0.05 or the sway past ±0.03.
        float swingAmount = Math.min(1f, robot.f_267362_.m_267711_(partial));
        float walkBob = Mth.m_14154_(Mth.m_14089_(swing * 0.5f * 3.1415927f)) * 0.05f * swingAmount;
        float walkSway = Mth.m_14031_(swing * 0.5f * 3.1415927f) * 0.03f * swingAmount;
        // プレイヤーの arm swing / equip アニメーション（切替時に腕が上下に揺れる
        // bob）を完全に無視する。固定の rest 位置から punch 分だけ前へ出すだけ。
        float punchOut = -0.35f * punch;

        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        pose.m_252880_(walkSway, walkBob, punchOut); // fixed rest pose — no equip bob
        HamsterRobotFpArmModel.applyFirstPersonTransform(pose, 0f, punch);
        model.setGrip(grip);
        // Set on every frame because the model is shared; otherwise the last robot's setting would
        // carry over.
        model.laserBarrel.f_104207_ = !(robot instanceof SpeakerHimsRobot); // speaker: no laser barrel
        // Checked in this order; any other robot type uses the default arm texture.
        model.m_7695_(pose, event.getMultiBufferSource().m_6299_(
                RenderType.m_110458_(robot instanceof SpeakerHimsRobot ? SpeakerHimsRobotRenderer.TEXTURE : robot instanceof MiniSpeakerHimsRobot ? MINI_SPEAKER_ARM : HamsterRobotFpArmModel.TEXTURE)),
                event.getPackedLight(), OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        pose.m_85849_();
    }
}
