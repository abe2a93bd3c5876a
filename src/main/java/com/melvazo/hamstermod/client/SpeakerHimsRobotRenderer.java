package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.event.SpeakerRevenge;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Entity renderer for {@link SpeakerHimsRobot}: hides the shell in the
 * driver's first-person view, fades the body in and out during death and
 * revive, and draws the dark face, tear and star eye on top.
 */
public class SpeakerHimsRobotRenderer extends MobRenderer<SpeakerHimsRobot, SpeakerHimsRobotModel> {
    public static final ResourceLocation TEXTURE = new ResourceLocation("hamstermod",
            "textures/entity/speaker_hims_robot.png");
    public static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("hamstermod",
            "textures/entity/speaker_hims_robot_glow.png");

    public SpeakerHimsRobotRenderer(EntityRendererProvider.Context ctx) {
        // The 1.6 is the shadow radius passed to the mob renderer.
        super(ctx, new SpeakerHimsRobotModel(ctx.m_174023_(SpeakerHimsRobotModel.LAYER)), 1.6F);
        this.m_115326_(new GlowLayer(this));
    }

    /**
     * Applies the per-robot part visibility, tremble and body fade, then
     * draws the rage aura or the dark face where they apply.
     */
    @Override
    public void m_7392_(SpeakerHimsRobot robot, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        Minecraft mc = Minecraft.m_91087_();
        // True only when the local player drives this robot, the camera is in first person and the
        // camera entity is that player. A null player makes it false.
        boolean fp = mc.f_91074_ != null && robot.getDriver() == mc.f_91074_
                && mc.f_91066_.m_92176_().m_90612_() && mc.m_91288_() == mc.f_91074_;
        SpeakerHimsRobotModel m = (SpeakerHimsRobotModel) this.m_7200_();
        // Only the driver's first-person view hides the shell.
        m.head.f_104207_ = !fp;
        m.body.f_104207_ = !fp;
        m.leftLeg.f_104207_ = !fp;
        m.rightLeg.f_104207_ = !fp;
        m.seat.f_104207_ = !fp;
        // The left arm hides on a damaged robot in every view, first person or not.
        m.leftArm.f_104207_ = !robot.isDamaged();
        // Revive stages 3 and up make the living body tremble.
        boolean glowing = robot.revStage() >= 3 && robot.f_20919_ <= 0;
        // This push wraps the jitter, the body, the aura and the face, so they all shake together.
        // The pop below undoes it.
        ps.m_85836_();
        if (glowing) {
            // Random jitter, stronger with more revive power.
            float amp = 0.05F + 0.08F * robot.revPower();
            ps.m_252880_(
                    (robot.m_217043_().m_188501_() - 0.5F) * amp * 2.0F,
                    (robot.m_217043_().m_188501_() - 0.5F) * amp,
                    (robot.m_217043_().m_188501_() - 0.5F) * amp * 2.0F);
        }
        MultiBufferSource source = buf;
        float alpha = bodyAlpha(robot, pt);
        // This uses the same 0.999 threshold as m_7225_, which then picks the translucent type.
        // The wrapper only affects buffers of exactly that type.
        if (alpha < 0.999F) {
            // Fade the translucent body buffer; other buffers pass through.
            RenderType body = RenderType.m_110470_(TEXTURE);
            // RenderType is compared with ==, so only the identical type object gets wrapped.
            source = t -> t == body ? new AlphaConsumer(buf.m_6299_(t), alpha) : buf.m_6299_(t);
        }
        super.m_7392_(robot, yaw, pt, ps, source, light);
        // The aura uses the unwrapped buffer, so it does not fade with the body.
        if (robot.isRaging() && !darkFace(robot) && !fp) {
            rageAura(robot, pt, ps, buf);
        }
        // The face is skipped once the body is almost invisible.
        if (darkFace(robot) && !fp && alpha > 0.02F) {
            renderFace(robot, yaw, pt, ps, buf, glowing);
        }
        // Pops the jitter push.
        ps.m_85849_();
        // The model is shared by every robot, so restore full visibility.
        m.head.f_104207_ = true;
        m.body.f_104207_ = true;
        m.leftLeg.f_104207_ = true;
        m.rightLeg.f_104207_ = true;
        m.seat.f_104207_ = true;
        m.leftArm.f_104207_ = true;
    }

    private static final RenderType STAR = RenderType.m_110488_(
            new ResourceLocation("hamstermod", "textures/entity/speaker_star.png"));
    private static final RenderType DARK = RenderType.m_110458_(
            new ResourceLocation("hamstermod", "textures/entity/speaker_dark_face.png"));
    /** The tear quad, drawn like the face star. */
    private static final RenderType TEAR = RenderType.m_110458_(
            new ResourceLocation("hamstermod", "textures/entity/mini_speaker_tear.png"));
    /** The robot body itself, redrawn as a glowing aura. */
    private static final RenderType AURA = RenderType.m_110488_(TEXTURE);

    /** The dark face shows during death, during revive, and on a raging living robot. */
    static boolean darkFace(SpeakerHimsRobot r) {
        return r.deathStage() > 0 || r.revStage() > 0 || rageFace(r);
    }

    /** A living, raging robot outside any revive stage. */
    static boolean rageFace(SpeakerHimsRobot r) {
        return r.isRaging() && r.f_20919_ <= 0 && r.revStage() == 0
                && r.m_6084_();
    }

    /** The shared fade envelope: fully opaque until death tick 60, gone by 90. */
    static float fadeAlpha(SpeakerHimsRobot r, float pt) {
        // Death tick 60 gives 1, tick 75 gives 0.5, and tick 90 or later gives 0. Before tick 60
        // the value exceeds 1 and clamps to 1.
        float fade = (r.f_20919_ + pt - 60.0F) / 30.0F;
        return Mth.m_14036_(1.0F - fade, 0.0F, 1.0F);
    }

    /**
     * The body's absolute alpha, by phase: death stage 4 follows the fade
     * envelope, revive stage 4 fades out over 30 ticks, other revive stages
     * fade in over 14 ticks. Everything else renders opaque.
     */
    static float bodyAlpha(SpeakerHimsRobot r, float pt) {
        // Death stage 4 wins over any revive stage.
        if (r.deathStage() == 4) {
            return fadeAlpha(r, pt);
        }
        if (r.revStage() == 4) {
            // A vanishAge of 15 gives 0.5.
            return Mth.m_14036_(1.0F - (r.vanishAge + pt) / 30.0F, 0.0F, 1.0F);
        }
        // Only a living body fades in: a revAge of 7 gives 0.5, and 14 or more gives 1.
        if (r.revStage() > 0 && r.f_20919_ <= 0) {
            return Mth.m_14036_((r.revAge + pt) / 14.0F, 0.0F, 1.0F);
        }
        return 1.0F;
    }

    /** Routes the body through the translucent type whenever a fade is in effect. */
    @Override
    protected RenderType m_7225_(SpeakerHimsRobot r,
            boolean vis, boolean trans, boolean glow) {
        // This hook gets no partial tick, so the alpha is taken at the end of the tick.
        if (bodyAlpha(r, 1.0F) < 0.999F) {
            return RenderType.m_110470_(TEXTURE);
        }
        return super.m_7225_(r, vis, trans, glow);
    }

    /**
     * The star size: during death it appears at tick 34 and grows until
     * tick 90; a raging face is at full size; revive stages 2 and up scale
     * with revive power.
     */
    static float starGrowth(SpeakerHimsRobot r, float pt) {
        if (r.f_20919_ > 0) {
            // Death tick 37 gives t = 3, a full first factor and a size of 0.45 + 0.45·3/56 ≈
            // 0.47. By tick 90 the size reaches 0.9.
            float t = r.f_20919_ + pt - 34.0F;
            if (t < 0.0F) {
                return 0.0F;
            }
            return Mth.m_14036_(t / 3.0F, 0.0F, 1.0F)
                    * (0.45F + 0.45F * Mth.m_14036_(t / 56.0F, 0.0F, 1.0F));
        }
        if (rageFace(r)) {
            return 1.0F;
        }
        // Revive power 1 gives 1.5, so a reviving star can outgrow the rage star.
        return r.revStage() >= 2 ? 0.6F + 0.9F * r.revPower() : 0.0F;
    }

    /** The rage aura: the robot's own body redrawn full-bright in a pulsing red tint. */
    private void rageAura(SpeakerHimsRobot r, float pt, PoseStack ps, MultiBufferSource buf) {
        // Interpolated body yaw, computed the same way the living renderer does.
        float bodyRot = Mth.m_14189_(pt, r.f_20884_, r.f_20883_);
        ps.m_85836_();
        this.m_7523_(r, ps, 0.0F, bodyRot, pt);
        // Same flip, scale and 1.501 offset as the living renderer, so the aura lines up with the
        // body.
        ps.m_85841_(-1.0F, -1.0F, 1.0F);
        this.m_7546_(r, ps, pt);
        ps.m_252880_(0.0F, -1.501F, 0.0F);
        // h runs from 0.2 to 1.0. Green and blue stay small fractions of it, which leaves the aura
        // red.
        float h = 0.6F + 0.4F * Mth.m_14031_((r.f_19797_ + pt) * 0.4F);
        ((SpeakerHimsRobotModel) this.m_7200_()).m_7695_(ps,
                buf.m_6299_(AURA), 15728640,
                OverlayTexture.f_118083_, h, 0.06F * h, 0.04F * h, 1.0F);
        ps.m_85849_();
    }

    /**
     * Draws the dark face in head space: the face plate and box, the
     * falling tear, and the star eye.
     */
    private void renderFace(SpeakerHimsRobot r, float yaw, float pt, PoseStack ps, MultiBufferSource buf,
            boolean glowing) {
        SpeakerHimsRobotModel m = (SpeakerHimsRobotModel) this.m_7200_();
        float bodyRot = Mth.m_14189_(pt, r.f_20884_, r.f_20883_);
        ps.m_85836_();
        // deathTime is restored right after the call, so nothing else sees it zeroed.
        int savedDeath = r.f_20919_;
        // Zero deathTime so the face gets no vanilla death rotation.
        r.f_20919_ = 0;
        this.m_7523_(r, ps, 0.0F, bodyRot, pt);
        r.f_20919_ = savedDeath;
        ps.m_85841_(-1.0F, -1.0F, 1.0F);
        this.m_7546_(r, ps, pt);
        ps.m_252880_(0.0F, -1.501F, 0.0F);
        if (glowing) {
            // A pulsing full-bright red shell over the body.
            float h = 0.55F + 0.35F * Mth.m_14031_((r.f_19797_ + pt) * 0.5F);
            m.m_7695_(ps,
                    buf.m_6299_(AURA), 15728640,
                    OverlayTexture.f_118083_,
                    h, 0.05F * h, 0.04F * h, 1.0F);
        }
        // Move into head space.
        m.body.m_104299_(ps);
        m.head.m_104299_(ps);
        float s = 0.0625F; // one pixel
        // The face plate is 17.2 px wide and sits just in front of the head at z -8.3 px.
        quad(buf.m_6299_(DARK), ps,
                -8.6F * s, -14.0F * s, 8.6F * s, 0.2F * s, -8.3F * s, 1.0F);
        // A dark box standing out from the face.
        VertexConsumer dk = buf.m_6299_(DARK);
        float hw = 4.2F * s;
        float yT = -6.2F * s;
        float yB = -1.8F * s;
        float zN = -9.2F * s;
        float zF = -6.9F * s;
        // Five sides in all: zN lies further out than zF, and the back at zF is left open.
        face(dk, ps, -hw, yT, zN,  hw, yT, zN,  hw, yB, zN,  -hw, yB, zN); // outer
        // Top side.
        face(dk, ps, -hw, yT, zF,  hw, yT, zF,  hw, yT, zN,  -hw, yT, zN);
        // Bottom side.
        face(dk, ps, -hw, yB, zN,  hw, yB, zN,  hw, yB, zF,  -hw, yB, zF);
        face(dk, ps, -hw, yT, zF,  -hw, yT, zN, -hw, yB, zN, -hw, yB, zF); // left
        face(dk, ps, hw, yT, zN,  hw, yT, zF,  hw, yB, zF,  hw, yB, zN);    // right
        float age = r.f_19797_ + pt;
        // During revive, the tear plays over the first 40 ticks of stage 1, and only on a living
        // robot without the revenant tag.
        boolean liveTear = r.f_20919_ <= 0 && r.revStage() == 1
                && !r.m_19880_().contains(SpeakerRevenge.REVENANT_TAG)
                && r.revAge < 40;
        // During death, the tear plays over ticks 12 to 33.
        if (liveTear || (r.f_20919_ >= 12 && r.f_20919_ < 34)) {
            // The tear stamps in at the eye, then drops down the cheek, accelerating.
            float t = liveTear ? (r.revAge + pt) / 40.0F
                    : (r.f_20919_ + pt - 12.0F) / 22.0F;
            // The tear reaches full size by t = 0.2. The drop starts at t = 0.25 and covers 10 px:
            // for example, t = 0.625 gives fall 0.5 and ty -5.0.
            float stamp = Mth.m_14036_(t * 5.0F, 0.0F, 1.0F);
            float fall = t < 0.25F ? 0.0F : (t - 0.25F) / 0.75F;
            float ty = -7.5F + fall * fall * 10.0F;
            float hw2 = 1.6F * stamp;
            float hh = 1.9F * stamp;
            quad(buf.m_6299_(TEAR), ps,
                    (-4.0F - hw2) * s, (ty - hh) * s,
                    (-4.0F + hw2) * s, (ty + hh) * s, -8.45F * s, 1.0F);
        }
        float growth = starGrowth(r, pt);
        // Dying faces shrink with the fade.
        float flick = r.f_20919_ > 0 ? 0.5F + 0.5F * fadeAlpha(r, pt) : 1.0F;
        growth *= flick;
        // Skips a star too small to see.
        if (growth > 0.01F) {
            // Pulsing size, twinkling brightness and a slow drift around the eye.
            float breathe = 1.0F + 0.38F * Mth.m_14031_(age * 0.42f);
            float twinkle = 0.8F + 0.2F * Mth.m_14031_(age * 1.9F) * Mth.m_14031_(age * 0.7F + 1.0F);
            // At growth 1 and breathe 1, the quad spans 26 by 9.2 px.
            float stw = 13.0F * growth * breathe;
            float sth = 4.6F * growth * (1.0F + 0.2F * Mth.m_14031_(age * 0.42f + 0.8F));
            // Small random jitter.
            float jx = (r.m_217043_().m_188501_() - 0.5F) * 0.5F;
            float jy = (r.m_217043_().m_188501_() - 0.5F) * 0.4F;
            ps.m_85836_();
            ps.m_252880_((-4.0F + jx + 1.4F * Mth.m_14031_(age * 0.23f)) * s,
                    (-9.0F + jy + 0.9F * Mth.m_14089_(age * 0.31f)) * s, -8.5F * s);
            ps.m_252781_(Axis.f_252403_.m_252977_(12.0F * Mth.m_14031_(age * 0.15f)));
            VertexConsumer vc = buf.m_6299_(STAR);
            // twinkle runs from 0.6 to 1.0. The +0.1 keeps a dying star faintly lit, and the min
            // caps c at 1.
            float c = Math.min(1.0F, twinkle * (r.f_20919_ > 0
                            ? fadeAlpha(r, pt) : 1.0F) + 0.1F);
            quad(vc, ps, -stw * s, -sth * s, stw * s, sth * s, 0.0F, c);
            // A smaller second star just in front.
            float q = 0.7F;
            // The -0.01 depth keeps the inner star from depth-fighting the outer one.
            quad(vc, ps, -stw * q * s, -sth * q * s, stw * q * s, sth * q * s, -0.01f, c);
            ps.m_85849_();
        }
        ps.m_85849_();
    }

    /** One full-bright white face from four corner positions. */
    private static void face(VertexConsumer vc, PoseStack ps, float... v) {
        org.joml.Matrix4f mat = ps.m_85850_().m_252922_();
        org.joml.Matrix3f n = ps.m_85850_().m_252943_();
        // UV corners follow the order in which the positions are given.
        float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (int i = 0; i < 4; i++) {
            vc.m_252986_(mat, v[i * 3], v[i * 3 + 1], v[i * 3 + 2])
                    .m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                    .m_7421_(uv[i][0], uv[i][1])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(n, 0.0F, 0.0F, -1.0F)
                    .m_5752_();
        }
    }

    /** A single full-bright quad at depth z with grey level c. */
    private static void quad(VertexConsumer vc, PoseStack ps, float x0, float y0, float x1, float y1, float z,
            float c) {
        org.joml.Matrix4f mat = ps.m_85850_().m_252922_();
        org.joml.Matrix3f n = ps.m_85850_().m_252943_();
        int lit = 15728880;
        // Corners go (x0,y1), (x1,y1), (x1,y0), (x0,y0), and all normals face -z.
        vc.m_252986_(mat, x0, y1, z).m_85950_(c, c, c, 1.0F).m_7421_(0, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(lit)
                .m_252939_(n, 0.0F, 0.0F, -1.0F).m_5752_();
        vc.m_252986_(mat, x1, y1, z).m_85950_(c, c, c, 1.0F).m_7421_(1, 1).m_86008_(OverlayTexture.f_118083_).m_85969_(lit)
                .m_252939_(n, 0.0F, 0.0F, -1.0F).m_5752_();
        vc.m_252986_(mat, x1, y0, z).m_85950_(c, c, c, 1.0F).m_7421_(1, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(lit)
                .m_252939_(n, 0.0F, 0.0F, -1.0F).m_5752_();
        vc.m_252986_(mat, x0, y0, z).m_85950_(c, c, c, 1.0F).m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(lit)
                .m_252939_(n, 0.0F, 0.0F, -1.0F).m_5752_();
    }

    /** Full-bright glow passes for body, eyes, cones and core; skipped while the dark face shows. */
    static final class GlowLayer extends RenderLayer<SpeakerHimsRobot, SpeakerHimsRobotModel> {
        private static final net.minecraft.client.renderer.RenderType GLOW = net.minecraft.client.renderer.RenderType
                .m_110488_(GLOW_TEXTURE);
        private static final int FULL_BRIGHT = 15728640;

        GlowLayer(RenderLayerParent<SpeakerHimsRobot, SpeakerHimsRobotModel> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack ps, MultiBufferSource buf, int light, SpeakerHimsRobot robot, float limbA,
                float limbB,
                float pt, float age, float yawDeg, float pitch) {
            // While the dark face shows, no glow pass is drawn at all.
            if (darkFace(robot)) {
                return;
            }
            SpeakerHimsRobotModel m = this.m_117386_();
            // All passes share one consumer of the glow type.
            VertexConsumer vc = buf.m_6299_(GLOW);
            float core = robot.coreGlow(pt);
            // Phases other than 0 and 1 light the body with the core glow.
            float power = robot.getPhase() != 0 && robot.getPhase() != 1
                    ? core : robot.spacePower(pt);
            float eyes = 1.0F - robot.eyesClosed(pt);
            float pulse = robot.speakerPulse(pt);
            pass(m, SpeakerHimsRobotModel.Subset.BODY_GLOW, ps, vc, power);
            pass(m, SpeakerHimsRobotModel.Subset.EYES, ps, vc, eyes);
            pass(m, SpeakerHimsRobotModel.Subset.CONES,
                    ps, vc, power * (0.55f + 0.45f * pulse));
            pass(m, SpeakerHimsRobotModel.Subset.CORE, ps, vc, core);
            // While charging, an extra core pass is drawn enlarged; the part
            // is set back to 1:1 right after.
            float charge = robot.chargeLevel(pt);
            if (charge > 0.0F) {
                // Charge 1 gives a scale of 2.1 and a brightness of 1.
                float s = 1.0F + 1.1F * charge;
                m.core.f_233553_ = s;
                m.core.f_233554_ = s;
                pass(m, SpeakerHimsRobotModel.Subset.CORE, ps, vc, 0.35F + 0.65F * charge);
                m.core.f_233553_ = 1.0F;
                m.core.f_233554_ = 1.0F;
            }
        }

        private static void pass(SpeakerHimsRobotModel m, SpeakerHimsRobotModel.Subset subset, PoseStack ps,
                VertexConsumer vc, float brightness) {
            // Passes at brightness 0.01 or below are skipped, and values above 1 are clamped.
            if (brightness > 0.01F) {
                float b = Math.min(1.0F, brightness);
                m.renderSubset(subset, ps, vc, FULL_BRIGHT, OverlayTexture.f_118083_, b, b, b, 1.0F);
            }
        }
    }

    /**
     * Vanilla rotations without the death flip, with a locked or spinning
     * yaw, then the crouch fold and the sideways tip.
     */
    @Override
    protected void m_7523_(SpeakerHimsRobot robot, PoseStack ps, float bob, float bodyYaw, float pt) {
        // Suppress the vanilla death rotation.
        int saved = robot.f_20919_;
        // deathTime is zeroed only around the vanilla call and restored before this class's own
        // transforms.
        robot.f_20919_ = 0;
        super.m_7523_(robot, ps, bob,
                robot.yawLocked() ? robot.lockedYaw()
                        : bodyYaw + robot.spinVisualYaw(pt),
                pt);
        robot.f_20919_ = saved;
        // Crouch: up to a 60° forward fold.
        float crouch = robot.crouch();
        if (crouch > 0.001F) {
            ps.m_252880_(0.0F, -0.15F * crouch, 0.0F);
            // Crouch 1 folds -60° and crouch 0.5 folds -30°. The body also drops 0.15 per unit of
            // crouch.
            ps.m_252781_(Axis.f_252529_.m_252977_(-60.0F * crouch));
        }
        float tip = robot.tipDegrees(pt);
        if (tip > 0.01F) {
            // Tip toward the fall side around a pivot offset sideways.
            int side = robot.fallSide();
            // Translate, rotate, translate back: the tip rotates about a point 1.375 along x, on
            // the side opposite the sign of side.
            float pivot = -side * 1.375F;
            ps.m_252880_(pivot, 0.0F, 0.0F);
            ps.m_252781_(Axis.f_252403_.m_252977_(side * tip));
            ps.m_252880_(-pivot, 0.0F, 0.0F);
        }
        ps.m_85837_(0.0D, 0.0D, 0.0D);
    }

    /** The robot renders at twice the model's size. */
    @Override
    protected void m_7546_(SpeakerHimsRobot robot, PoseStack ps, float pt) {
        // The aura and the face pass through this same hook, so they scale with the body.
        ps.m_85841_(2.0F, 2.0F, 2.0F);
    }

    @Override
    public ResourceLocation m_5478_(SpeakerHimsRobot robot) {
        return TEXTURE;
    }
}
