/*
 * Poses and draws the speaker robot on top of the base hamster robot model. createBodyLayer builds
 * the mesh by adding a speaker cabinet and cone under each leg, and the fields then look those
 * parts up by the same names, so the names in speaker() and the field lookups must stay in step.
 * Each frame, m_6973_ applies the keyframe clip for the entity's phase and then layers the
 * tremble, eyelids, cone pulse, scripted arms, crouch and punch on top, in that order, so later
 * steps override earlier ones. renderSubset draws one part group per pass by toggling a skip flag
 * on every part in the collected list.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * The speaker hamster: the base robot body with a speaker cabinet and a
 * pulsing cone on each leg.
 */
public class SpeakerHimsRobotModel extends HamsterRobotModel<SpeakerHimsRobot> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("hamstermod", "speaker_hims_robot"), "main");

    /** Speaker cabinets hang off the legs; each holds a cone. */
    public final ModelPart leftSpeaker = leftLeg.m_171324_("left_speaker");
    /**
     * These lookups depend on the "<side>_speaker" and "<side>_cone" names that speaker() creates,
     * so renaming either side breaks construction.
     */
    public final ModelPart rightSpeaker = rightLeg.m_171324_("right_speaker");
    public final ModelPart leftCone = leftSpeaker.m_171324_("left_cone");
    public final ModelPart rightCone = rightSpeaker.m_171324_("right_cone");

    /**
     * Collected once from the root so renderSubset can toggle every part without walking the tree
     * on each pass.
     */
    private final List<ModelPart> all;

    public SpeakerHimsRobotModel(ModelPart root) {
        super(root);
        this.all = root.m_171331_().toList();
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = HamsterRobotModel.createMesh();
        PartDefinition root = mesh.m_171576_();
        // Both legs must already exist in the base mesh, because each speaker cabinet is attached
        // to a leg looked up by name.
        speaker(root.m_171597_("left_leg"), "left");
        speaker(root.m_171597_("right_leg"), "right");
        // laser_barrel has an empty cube list, so it draws nothing and only gives a positioned
        // child under the right arm.
        root.m_171597_("body").m_171597_("right_arm")
                .m_171599_("laser_barrel", CubeListBuilder.m_171558_(),
                        PartPose.m_171419_(0f, 2f, -1.5f));
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /** Adds a speaker cabinet with a cone on its front under the given leg. */
    private static void speaker(PartDefinition leg, String side) {
        // The negative deformation shrinks the 8×5×9 box by 0.9 on x and z, so its front face
        // moves from z = -5 to -4.1.
        PartDefinition cabinet = leg.m_171599_(side + "_speaker",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 114)
                        .m_171488_(-4, 3, -5, 8, 5, 9, new CubeDeformation(-0.9f, -0.01f, -0.9f)),
                PartPose.f_171404_);
        // The cone is placed at z = -4.1, flush with the shrunken cabinet front; it is a 6×4×1
        // plate with a 2×2×1 nub sticking out further forward.
        cabinet.m_171599_(side + "_cone",
                CubeListBuilder.m_171558_()
                        .m_171514_(24, 70)
                        .m_171488_(-3, -2f, -0.5f, 6, 4, 1, new CubeDeformation(-0.5f, -0.3f, 0.0f))
                        .m_171514_(40, 70)
                        .m_171481_(-1, -1, -1.5f, 2, 2, 1),
                PartPose.m_171419_(0f, 5.5f, -4.1f));
    }

    @Override
    public void m_6973_(SpeakerHimsRobot e, float walkPos, float walkSpeed, float ageInTicks, float headYaw, float headPitch) {
        int phase = e.getPhase();
        // while the yaw is locked, walk swing and head yaw are suppressed
        boolean locked = e.yawLocked();
        super.m_6973_(e, walkPos, locked ? 0f : walkSpeed, ageInTicks,
                locked ? 0f : headYaw, headPitch);
        // ageInTicks minus the entity's tick counter gives the fraction the entity's phase,
        // charge, eye and pulse getters are given.
        float pt = ageInTicks - e.f_19797_;
        float t = e.phaseTicks(pt);
        switch (phase) {
            case 1: {
                KeyframeAnimations.m_232319_(this, SpeakerHimsAnimations.CHARGE,
                        ms(t), 1.0F, CACHE);
                // tremble that grows with the charge level
                float cl = e.chargeLevel(pt);
                // With charge level 1 the body rocks by up to 0.012 and the head counter-rocks by
                // up to 0.018, using the same oscillation.
                float tremble = 0.012f * cl * Mth.m_14031_(ageInTicks * 4.3f);
                this.body.f_104205_ += tremble;
                this.head.f_104205_ -= tremble * 1.5f;
                break;
            }
            case 2:
                KeyframeAnimations.m_232319_(this, SpeakerHimsAnimations.COLLAPSE,
                        ms(t), 1.0F, CACHE);
                break;
            case 3:
                // lying down: hold the last collapse frame
                KeyframeAnimations.m_232319_(this, SpeakerHimsAnimations.COLLAPSE,
                        (long) (SpeakerHimsAnimations.COLLAPSE.f_232255_() * 1000f), 1.0F, CACHE);
                break;
            case 4:
                // rise from the collapsed pose and stand
                KeyframeAnimations.m_232319_(this, SpeakerHimsAnimations.STANDUP,
                        ms(t), 1.0F, CACHE);
                break;
            default:
                break;
        }
        float closed = e.eyesClosed(pt);
        // The scale is never allowed below 0.02, and the lids are hidden at or below that value,
        // so an open eye never gets a zero-scale part.
        this.eyelids.f_104207_ = closed > 0.02f;
        this.eyelids.f_233554_ = Math.max(0.02f, closed);

        // the cones scale with the speaker pulse
        float beat = e.speakerPulse(pt);
        // At a full beat of 1 the cone grows to 1.22 in two axes and to 1.8 in depth.
        float s = 1f + 0.22f * beat;
        this.leftCone.f_233554_ = this.leftCone.f_233553_ = s;
        this.rightCone.f_233554_ = this.rightCone.f_233553_ = s;
        // and stretch further in depth
        this.leftCone.f_233555_ = this.rightCone.f_233555_ = 1f + 0.8f * beat;
        // scripted arm poses applied on top of the animation
        HandshakeClient.applyArm(this, e, ageInTicks);
        // The three scripted arm poses run in this order, so a later one overwrites any field an
        // earlier one set.
        ArmyClient.applyArm(this, e, ageInTicks);
        Scene160Client.applyArm(this, e, ageInTicks);
        // crouch folds both legs back by up to 30°
        if (e.crouch() > 0.001f) {
            float c = (float) Math.toRadians(30) * e.crouch();
            // The leg rotation is assigned, not added, so while crouching this replaces whatever
            // the animation gave the legs.
            this.rightLeg.f_104203_ = c;
            this.leftLeg.f_104203_ = c;
        }
        float punch = e.punchSwing(ageInTicks - e.f_19797_);
        if (punch > 0f) {
            // An even punch count swings the right arm and an odd count the left, so the arms
            // alternate.
            boolean right = (e.punchCount() & 1) == 0;
            ModelPart arm = right ? this.rightArm : this.leftArm;
            // while crouched the arm stays at full reach and eases back as
            // the swing ends
            boolean crouch = e.crouch() > 0.001f;
            float reach = crouch ? 1f : punch;
            // At punch 0.5, a standing pose gives -1.55×0.5-0.2 = -0.975, while a crouched one
            // gives -1.55-0.2+0.35×0.5 = -1.575.
            arm.f_104203_ = -1.55f * reach - 0.2f + (crouch ? 0.35f * (1f - punch) : 0f);
            arm.f_104204_ = (right ? 0.25f : -0.25f) * punch;
            // The body yaw is added and turns opposite to the arm, so the twist stacks on top of
            // the head-yaw pose.
            this.body.f_104204_ += (right ? -0.18f : 0.18f) * punch;
        }
    }

    /**
     * One shared scratch vector is handed to every animation call across all instances.
     */
    private static final Vector3f CACHE = new Vector3f();

    @Override
    protected boolean showsJetpack(SpeakerHimsRobot entity) { return true; }

    private static long ms(float ticks) {
        // At 50 ms per tick, 28 ticks give 1400 ms, halfway through CHARGE; a negative tick count
        // is clamped to 0.
        return (long) (Math.max(0f, ticks) * 50.0F);
    }

    /** Part groups for multi-pass rendering; renderSubset skips drawing every
     *  part outside the chosen group. */
    public enum Subset { ALL, BODY_GLOW, CORE, EYES, CONES }

    public void renderSubset(Subset subset, PoseStack pose, VertexConsumer vc,
                             int light, int overlay, float r, float g, float b, float a) {
        for (ModelPart p : this.all) {
            p.f_233556_ = !inSubset(subset, p);
        }
        try {
            m_7695_(pose, vc, light, overlay, r, g, b, a);
        } finally {
            for (ModelPart p : this.all) {
                p.f_233556_ = false;
            }
        }
    }

    private boolean inSubset(Subset subset, ModelPart p) {
        return switch (subset) {
            case ALL -> true;
            // Matching is by identity, so only the part itself is marked drawable, not its
            // children.
            case CORE -> p == this.core;
            case EYES -> p == this.head;
            case CONES -> p == this.leftCone || p == this.rightCone;
            case BODY_GLOW -> p != this.core && p != this.head && p != this.eyelids
                    && p != this.leftCone && p != this.rightCone;
        };
    }
}
