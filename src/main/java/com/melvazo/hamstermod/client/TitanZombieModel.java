/*
 * Builds and poses a six-part humanoid rig. createBodyLayer declares head, body, arms and legs as
 * root children on a 128x128 texture, and the constructor looks each one up by those same names.
 * Each m_6973_ call first runs m_233569_ on every part, sets head yaw and pitch from degrees, and
 * holds the arms forward with a slow sway. It then layers the distance-keyed WALK clip and, only
 * for a TitanZombie, the SMASH clip driven by that entity's smashState. Part names must match the
 * channel names in TitanZombieAnimations for the clips to move them.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.TitanZombie;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Humanoid boss model for the Titan Zombie: head, body, two arms and two legs as direct children
 * of the root, animated with the keyframe clips in {@link TitanZombieAnimations} (distance-driven
 * walk plus the smash animation) on top of a zombie-style forward-reaching arm pose.
 */
public class TitanZombieModel<T extends Entity> extends HierarchicalModel<T> {
    /** Model layer for this rig. */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("hamstermod", "titan_zombie"), "main");

    /**
     * Returned by m_142109_, whose m_171331_ list m_6973_ walks each frame.
     */
    private final ModelPart root;
    public final ModelPart head;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public TitanZombieModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.body = root.m_171324_("body");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    /**
     * Humanoid proportions on a 128x128 texture, with extra overlay cubes on the head, body,
     * right arm and left leg.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        root.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F)
                        .m_171514_(0, 16).m_171481_(-4.5F, -8.5F, -4.5F, 5.0F, 3.0F, 5.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // The UV offsets are packed by box size: a box of width w, height h and depth d takes
        // 2*(d+w) by d+h texels. The 8x8x8 head therefore fills u 0 to 32 and v 0 to 16, so the
        // body starts at u 32 and the overlays at v 16. The 8x12x4 body fills u 32 to 56, and each
        // 4x12x4 limb takes 16, ending at u 120 within the 128 width.
        root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(32, 0).m_171481_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F)
                        .m_171514_(40, 16).m_171481_(-4.5F, 1.0F, -2.5F, 5.0F, 5.0F, 1.0F),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // With its pivot at x -5 and the cube from -3 to 1, the arm spans x -8 to -4, just outside
        // the body's -4 to 4; the left arm mirrors this to 4 to 8.
        root.m_171599_("right_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(56, 0).m_171481_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F)
                        .m_171514_(20, 16).m_171481_(-3.5F, -2.5F, -2.5F, 5.0F, 3.0F, 5.0F),
                PartPose.m_171419_(-5.0F, 2.0F, 0.0F));

        root.m_171599_("left_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(72, 0).m_171481_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.m_171419_(5.0F, 2.0F, 0.0F));

        // Legs pivot at y 12, the bottom of the 12-tall body cube; at x -1.9 and 1.9 they span
        // -3.9 to 0.1 and -0.1 to 3.9, overlapping by 0.2.
        root.m_171599_("right_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(88, 0).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));

        root.m_171599_("left_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(104, 0).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F)
                        .m_171514_(52, 16).m_171481_(-2.5F, 3.0F, -2.5F, 5.0F, 3.0F, 1.0F),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // This must stay first, because every angle and clip below is applied after it.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // netHeadYaw and headPitch arrive in degrees; for example, 90 becomes about 1.571 radians.
        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        head.f_104203_ = headPitch * ((float) Math.PI / 180F);

        // Zombie-style arms held straight forward, slightly splayed, with a gentle opposing sway.
        float breathe = Mth.m_14031_(ageInTicks * 0.067F) * 0.05F;
        // -π/2 holds both arms straight forward. breathe swings by ±0.05 rad with a period of
        // about 93.8 ticks (2π/0.067), added to one arm and subtracted from the other.
        rightArm.f_104203_ = (-(float) Math.PI / 2F) + breathe;
        leftArm.f_104203_  = (-(float) Math.PI / 2F) - breathe;
        rightArm.f_104205_ = 0.08F;
        leftArm.f_104205_  = -0.08F;

        // Locomotion via distance-keyed vanilla walk animation.
        m_267799_(TitanZombieAnimations.WALK, limbSwing, limbSwingAmount, 1.0F, 2.5F);

        // A model built for any other entity type skips SMASH and keeps only the walk and arm
        // pose.
        if (entity instanceof TitanZombie titan) {
            this.m_233381_(titan.smashState, TitanZombieAnimations.SMASH, ageInTicks);
        }
    }
}
