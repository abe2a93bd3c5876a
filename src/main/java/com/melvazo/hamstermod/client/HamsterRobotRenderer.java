/*
 * Draws the hamster robot and the MiniHamsterRobot and MiniSpeakerHimsRobot types. GlowLayer is
 * added once at construction. On each draw, the override works out whether the local player is
 * riding the robot in first person and sets part flags on the model. It then runs the superclass
 * draw and sets every flag back to true. The setup-rotation override swaps in the faint yaw and
 * tip, and the scale override doubles the model. GlowLayer picks a texture per robot type and
 * draws a rage glow, the plain eyes layer or a glow dimmed by core power.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.entity.MiniSpeakerHimsRobot;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Hamster Robot renderer using {@link HamsterRobotModel}. The glowing
 * core is drawn by a fullbright eye layer. When the local player drives
 * the robot in first person, the head, body, legs and seat are hidden;
 * the left arm is hidden while the robot is damaged.
 */
public class HamsterRobotRenderer
        extends MobRenderer<HamsterRobot, HamsterRobotModel<HamsterRobot>> {

    /**
     * Base skin, returned for every robot whatever its type or state.
     */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("hamstermod", "textures/entity/hamster_robot.png");

    public HamsterRobotRenderer(EntityRendererProvider.Context ctx) {
        // Bakes the model from HamsterRobotModel.LAYER with a shadow of 1.6; the protected
        // constructor below lets a caller supply its own model and shadow.
        this(ctx, new HamsterRobotModel<>(ctx.m_174023_(HamsterRobotModel.LAYER)), 1.6F);
    }

    protected HamsterRobotRenderer(EntityRendererProvider.Context ctx,
                                   HamsterRobotModel<HamsterRobot> model,
                                   float shadow) {
        super(ctx, model, shadow);
        // The glow layer is registered once per renderer, so every robot drawn by it gets the core
        // glow.
        this.m_115326_(new GlowLayer(this));
    }

    @Override
    public void m_7392_(HamsterRobot robot, float yaw, float partialTicks,
                        PoseStack pose, MultiBufferSource buffers, int light) {
        Minecraft mc = Minecraft.m_91087_();
        // All four tests must hold. The null check comes first so that no other test reads a
        // missing player. The player must be this robot's driver, the options camera check must
        // pass, and mc.m_91288_() must be that same player.
        boolean firstPerson = mc.f_91074_ != null
                && robot.getDriver() == mc.f_91074_
                && mc.f_91066_.m_92176_().m_90612_()
                && mc.m_91288_() == mc.f_91074_;

        // One model instance serves every robot this renderer draws, so the flags set below stay
        // local to this call only because they are reset afterwards.
        HamsterRobotModel<HamsterRobot> m = this.m_7200_();
        m.head.f_104207_ = !firstPerson;
        m.body.f_104207_ = !firstPerson;
        m.leftLeg.f_104207_ = !firstPerson;
        m.rightLeg.f_104207_ = !firstPerson;
        m.seat.f_104207_ = !firstPerson;
        // The left arm's flag depends only on damage, so a damaged robot loses the arm in both
        // first and third person.
        m.leftArm.f_104207_ = !robot.isDamaged();

        // Layers, GlowLayer included, run inside this call, so they see the same hidden parts.
        super.m_7392_(robot, yaw, partialTicks, pose, buffers, light);

        // Every flag goes back to true. Without this, a robot drawn after a first-person or
        // damaged one would inherit its hidden parts.
        m.head.f_104207_ = true;
        m.body.f_104207_ = true;
        m.leftLeg.f_104207_ = true;
        m.rightLeg.f_104207_ = true;
        m.seat.f_104207_ = true;
        m.leftArm.f_104207_ = true;
    }

    /**
     * Used for the faint: while fainting the body yaw is replaced by
     * {@code faintYaw()}, and the robot is tipped over sideways by
     * {@code faintTip} around a pivot offset towards {@code faintSide()}.
     */
    @Override
    protected void m_7523_(HamsterRobot robot, PoseStack pose,
                           float bob, float bodyYaw, float partialTicks) {
        // A nonzero faint phase replaces the passed body yaw, so a fainting robot keeps faintYaw()
        // no matter how its body turns.
        super.m_7523_(robot, pose, bob,
                robot.faintPhase() != 0 ? robot.faintYaw() : bodyYaw,
                partialTicks);
        // Tips of 0.01 or less are skipped, so an upright robot gets no pivot transforms.
        float tip = robot.faintTip(partialTicks);
        if (tip > 0.01F) {
            int side = robot.faintSide();
            // The pivot is offset on x by -side * 1.375: side 1 gives -1.375 and side -1 gives
            // 1.375. Translating there, rotating and translating back turns the robot about that
            // point rather than the origin. The sign of side also flips the rotation direction.
            float px = -side * 5.5F * 0.25F;
            pose.m_252880_(px, 0.0F, 0.0F);
            pose.m_252781_(Axis.f_252403_.m_252977_(side * tip));
            pose.m_252880_(-px, 0.0F, 0.0F);
        }
    }

    @Override
    protected void m_7546_(HamsterRobot robot, PoseStack pose, float partialTicks) {
        // Uniform doubling applies to every robot this renderer draws, whatever its type.
        pose.m_85841_(2.0F, 2.0F, 2.0F);
    }

    @Override
    public ResourceLocation m_5478_(HamsterRobot robot) {
        return TEXTURE;
    }

    /**
     * The glowing core plus, while raging, a pulsing red glow and
     * full-lit rage eyes. Otherwise the glow is scaled by
     * {@code corePower()}.
     */
    static final class GlowLayer
            extends EyesLayer<HamsterRobot, HamsterRobotModel<HamsterRobot>> {

        /**
         * Each glow texture is wrapped in a render type once, statically, and shared by all layer
         * instances.
         */
        private static final RenderType GLOW = RenderType.m_110488_(
                new ResourceLocation("hamstermod",
                        "textures/entity/hamster_robot_glow.png"));
        private static final RenderType GLOW_MINI = RenderType.m_110488_(
                new ResourceLocation("hamstermod",
                        "textures/entity/mini_hamster_robot_glow.png"));
        private static final RenderType RAGE_EYES = RenderType.m_110488_(
                new ResourceLocation("hamstermod",
                        "textures/entity/hamster_robot_rage.png"));
        private static final RenderType GLOW_MINI_SPEAKER = RenderType.m_110488_(
                new ResourceLocation("hamstermod",
                        "textures/entity/mini_speaker_hims_robot_glow.png"));
        private static final RenderType RAGE_EYES_MINI = RenderType.m_110488_(
                new ResourceLocation("hamstermod",
                        "textures/entity/mini_hamster_robot_rage.png"));

        GlowLayer(
                RenderLayerParent<HamsterRobot,
                        HamsterRobotModel<HamsterRobot>> parent) {
            super(parent);
        }

        @Override
        public RenderType m_5708_() {
            return GLOW;
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers,
                            int light, HamsterRobot robot,
                            float limbSwing, float limbAmount,
                            float pt, float age, float headYaw, float headPitch) {
            // Each robot variant uses its own glow texture.
            float b = robot.corePower(pt);
            // MiniSpeakerHimsRobot is tested before MiniHamsterRobot, so a robot matching both
            // gets the speaker texture.
            RenderType rt = robot instanceof MiniSpeakerHimsRobot
                    ? GLOW_MINI_SPEAKER
                    : robot instanceof MiniHamsterRobot ? GLOW_MINI : GLOW;
            if (robot.isRaging()) {
                // The pulse is 0.75 plus a quarter of Mth.m_14031_(age * 0.35F). Where that call
                // yields 0, the pulse is 0.75 and the tint is red 1.0, green 0.075, blue 0.06.
                float pulse = 0.75F + 0.25F * Mth.m_14031_(age * 0.35F);
                this.m_117386_().m_7695_(pose, buffers.m_6299_(rt),
                        15728640, OverlayTexture.f_118083_,
                        1.0F, 0.1F * pulse, 0.08F * pulse, 1.0F);
                // Only the MiniHamsterRobot test is made here, so any other type,
                // MiniSpeakerHimsRobot included unless it matches MiniHamsterRobot, gets the
                // standard rage eyes.
                RenderType eyes = robot instanceof MiniHamsterRobot ? RAGE_EYES_MINI : RAGE_EYES;
                this.m_117386_().m_7695_(pose,
                        buffers.m_6299_(eyes),
                        15728640, OverlayTexture.f_118083_,
                        1.0F, 1.0F, 1.0F, 1.0F);
                // Returning here means rage ignores corePower, so a raging robot glows even when b
                // is near zero.
                return;
            }
            // At full power the standard robot uses the plain eyes layer;
            // otherwise the glow is tinted by the core power.
            if (b >= 0.999F && rt == GLOW) {
                // Only the standard robot near full power (b of 0.999 or more) reaches the
                // superclass path; mini types fall through to the tinted draw even at full power.
                super.m_6494_(pose, buffers, light, robot,
                        limbSwing, limbAmount, pt, age, headYaw, headPitch);
                return;
            }
            // b is used for all three colour channels, so b = 0.5 draws the glow at half
            // brightness in grey. At 0.01 or below nothing is drawn.
            if (b > 0.01F) {
                this.m_117386_().m_7695_(pose,
                        buffers.m_6299_(rt),
                        15728640, OverlayTexture.f_118083_, b, b, b, 1.0F);
            }
        }
    }
}
