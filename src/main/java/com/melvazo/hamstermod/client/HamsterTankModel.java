/*
 * Builds and animates the hamster tank's mesh. createBodyLayer defines each part by name on a
 * 64x64 texture. The constructor looks the parts up by those same names, so any renamed part must
 * be renamed in both places. Ears, eyes and nose hang off the head, and the barrel off the body,
 * so they follow their parent's pose. Each frame, m_6973_ resets every pose and then applies the
 * drive animation and, for a HamsterTank, the fire animation.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterTank;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * The Hamster Tank's model. Plays the drive animation from the walk
 * cycle and the fire animation from the tank's fire state.
 */
public class HamsterTankModel<T extends Entity> extends HierarchicalModel<T> {

    /**
     * HamsterVehicleRenderers.Tank bakes this model from this key.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("hamstermod", "hamster_tank"), "main");

    /**
     * Kept so that m_142109_ can hand the hierarchy root back.
     */
    private final ModelPart root;

    public final ModelPart body;
    public final ModelPart head;
    public final ModelPart leftEar;
    public final ModelPart rightEar;
    public final ModelPart leftEye;
    public final ModelPart rightEye;
    public final ModelPart nose;

    public final ModelPart leftFrontLeg;
    public final ModelPart rightFrontLeg;
    public final ModelPart leftHindLeg;
    public final ModelPart rightHindLeg;

    public final ModelPart barrel;

    /**
     * Each lookup string must equal a name used in createBodyLayer under the same parent.
     */
    public HamsterTankModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        this.head = root.m_171324_("head");
        // Looked up on head, not root, because createBodyLayer adds these parts as children of the
        // head.
        this.leftEar = head.m_171324_("left_ear");
        this.rightEar = head.m_171324_("right_ear");
        this.leftEye = head.m_171324_("left_eye");
        this.rightEye = head.m_171324_("right_eye");
        this.nose = head.m_171324_("nose");
        this.leftFrontLeg = root.m_171324_("left_front_leg");
        this.rightFrontLeg = root.m_171324_("right_front_leg");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
        // The barrel is parented to the body.
        this.barrel = body.m_171324_("barrel");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The body's pivot is at y 20.5, and its 6x5x8 box is centred on it.
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-3.0F, -2.5F, -4.0F, 6.0F, 5.0F, 8.0F),
                PartPose.m_171419_(0.0F, 20.5F, 0.0F));

        // The head's pivot is 3.5 forward of the body, and its box runs 5 more in -z, so its face
        // sits at z -8.5.
        PartDefinition head = root.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(28, 0).m_171481_(-3.5F, -3.0F, -5.0F, 7.0F, 5.0F, 5.0F),
                PartPose.m_171419_(0.0F, 20.0F, -3.5F));

        head.m_171599_("left_ear",
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 0).m_171481_(-1.0F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.m_171419_(2.5F, -3.0F, -2.0F));

        head.m_171599_("right_ear",
                CubeListBuilder.m_171558_()
                        .m_171514_(52, 3).m_171481_(-1.0F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.m_171419_(-2.5F, -3.0F, -2.0F));

        // Eye pivots are at head z -5, which is z -8.5 in the model. The boxes start at -1.05, so
        // they span z -9.55 to -8.55, 0.05 proud of the face.
        head.m_171599_("left_eye",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 17).m_171481_(-1.5F, -1.5F, -1.05F, 3.0F, 3.0F, 1.0F),
                PartPose.m_171419_(2.0F, -1.5F, -5.0F));

        head.m_171599_("right_eye",
                CubeListBuilder.m_171558_()
                        .m_171514_(8, 17).m_171481_(-1.5F, -1.5F, -1.05F, 3.0F, 3.0F, 1.0F),
                PartPose.m_171419_(-2.0F, -1.5F, -5.0F));

        head.m_171599_("nose",
                CubeListBuilder.m_171558_()
                        .m_171514_(58, 0).m_171481_(-0.5F, -0.5F, -0.6F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171419_(0.0F, 0.5F, -5.0F));

        // The four legs are 1 tall and hang from y 23, at x ±1.8 and z ±2.5; the front legs use
        // -2.5.
        root.m_171599_("left_front_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 48).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 1.0F, 3.0F),
                PartPose.m_171419_(1.8F, 23.0F, -2.5F));
        root.m_171599_("right_front_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(12, 48).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 1.0F, 3.0F),
                PartPose.m_171419_(-1.8F, 23.0F, -2.5F));
        root.m_171599_("left_hind_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 52).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 1.0F, 3.0F),
                PartPose.m_171419_(1.8F, 23.0F, 2.5F));
        root.m_171599_("right_hind_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(12, 52).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 1.0F, 3.0F),
                PartPose.m_171419_(-1.8F, 23.0F, 2.5F));

        // The barrel's pivot is (0, -4, 2) relative to the body, which is (0, 16.5, 2) in the
        // model. Its 12-long box runs in -z from there, so it spans z 2 to -10.
        body.m_171599_("barrel",
                CubeListBuilder.m_171558_()
                        .m_171514_(28, 48).m_171481_(-1.0F, -1.0F, -12.0F, 2.0F, 2.0F, 12.0F),
                PartPose.m_171419_(0.0F, -4.0F, 2.0F));

        // Every UV offset above falls inside this 64x64 texture.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity,
                        float limbSwing, float limbSwingAmount,
                        float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Every part's pose is reset before animating, so keyframes from the last frame don't pile
        // up.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // The drive animation is fed from limbSwing and limbSwingAmount rather than age.
        this.m_267799_(HamsterTankAnimations.DRIVE, limbSwing, limbSwingAmount, 1.0F, 2.5F);
        if (entity instanceof HamsterTank tank) {
            // Only a HamsterTank has fireState, so any other entity given this model plays just
            // the drive animation.
            m_233381_(tank.fireState, HamsterTankAnimations.FIRE, ageInTicks);
        }
    }
}
