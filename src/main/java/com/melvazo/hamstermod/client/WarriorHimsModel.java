/*
 * Builds the Warrior Hims mesh and poses it each frame. createBodyLayer defines a tree of named
 * parts on a 64x64 texture, and the constructor looks up those same names in the baked root, so a
 * renamed part must change in both places. Each frame, m_6973_ resets every part, turns the head,
 * then layers the walk and, for WarriorHims only, the attack and climb animations.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.WarriorHims;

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
 * Warrior Hims model: armoured body, helmeted head, four paws and a sword held in the right paw.
 */
public class WarriorHimsModel<T extends Entity> extends HierarchicalModel<T> {
    /**
     * Key that pairs createBodyLayer's definition with the model; WarriorHimsRenderer passes it to
     * ctx.m_174023_ to get the root handed to the constructor.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("hamstermod", "warrior_hims"), "main");

    private final ModelPart root;
    public final ModelPart body;
    public final ModelPart chestPlate, backPlate;
    public final ModelPart head, helmet, leftEar, rightEar, leftEye, rightEye, nose;
    public final ModelPart leftPaw, rightPaw, sword;
    public final ModelPart leftHindLeg, rightHindLeg;

    public WarriorHimsModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        this.chestPlate = body.m_171324_("chest_plate");
        this.backPlate = body.m_171324_("back_plate");
        this.head = root.m_171324_("head");
        // Parts fetched from head rather than root are its children, so the head yaw and pitch set
        // in m_6973_ carry the helmet, ears, eyes and nose along.
        this.helmet = head.m_171324_("helmet");
        this.leftEar = head.m_171324_("left_ear");
        this.rightEar = head.m_171324_("right_ear");
        this.leftEye = head.m_171324_("left_eye");
        this.rightEye = head.m_171324_("right_eye");
        this.nose = head.m_171324_("nose");
        this.leftPaw = root.m_171324_("left_paw");
        this.rightPaw = root.m_171324_("right_paw");
        this.sword = rightPaw.m_171324_("sword");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
    }

    // ----------------------------------------------------------------- texture 64x64
    //   body:    0,0 (6x5x8) | chest plate 0,40 (7x4x5)
    //            back plate 26,40 (7x2x4)
    //   head:    28,0 (7x5x5) | helmet 0,32 + crest 22,32
    //   ears:    52,0 | 52,3
    //   eyes:    0,17 + 8,17 (3x3) | nose 58,0
    //   paws:    0,13 | 8,13 (2x2x2) | hind legs 16,13 | 24,13
    //   sword:   grip 52,32 (1x2x1) | guard 42,32 (3x1x1) | blade 36,32 (1x7x1)
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Pivot y 19.5 with a box from -2.5 to 2.5 puts the torso between y 17 and 22, so its
        // underside meets the paws and hind legs, whose boxes run from 22 to 24.
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(-3.0F, -2.5F, -4.0F, 6.0F, 5.0F, 8.0F),
                PartPose.m_171419_(0.0F, 19.5F, 0.0F));

        // armour plates over the base torso box
        body.m_171599_("chest_plate", // front plate over the chest
                CubeListBuilder.m_171558_().m_171514_(0, 40)
                        .m_171481_(-3.5F, -3.0F, -4.5F, 7.0F, 4.0F, 5.0F), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // The chest plate spans z -4.5 to 0.5 and this one 0.6 to 4.6, so together they overhang
        // the 8-long torso (-4 to 4) by half a unit at each end.
        body.m_171599_("back_plate", // rear plate
                CubeListBuilder.m_171558_().m_171514_(26, 40)
                        .m_171481_(-3.5F, -3.5F, 0.6F, 7.0F, 2.0F, 4.0F), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // The head pivot sits at the torso's front (z -3.5) and its box reaches forward to z -8.5,
        // so rotations swing it about the neck rather than its centre.
        PartDefinition head = root.m_171599_("head",
                CubeListBuilder.m_171558_().m_171514_(28, 0)
                        .m_171481_(-3.5F, -3.0F, -5.0F, 7.0F, 5.0F, 5.0F),
                PartPose.m_171419_(0.0F, 19.0F, -3.5F));

        head.m_171599_("helmet", // helmet cap
                CubeListBuilder.m_171558_().m_171514_(0, 32)
                        .m_171481_(-2.5F, -5.0F, -5.5F, 5.0F, 2.0F, 5.0F)
                        .m_171514_(22, 32)
                        .m_171481_(-0.5F, -6.5F, -5.0F, 1.0F, 2.0F, 4.0F), // crest on top
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        head.m_171599_("left_ear",
                CubeListBuilder.m_171558_().m_171514_(52, 0)
                        .m_171481_(-1.0F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.m_171419_(3.5F, -3.0F, -2.0F));
        head.m_171599_("right_ear",
                CubeListBuilder.m_171558_().m_171514_(52, 3)
                        .m_171481_(-1.0F, -2.0F, -0.5F, 2.0F, 2.0F, 1.0F),
                PartPose.m_171419_(-3.5F, -3.0F, -2.0F));

        // In head space each eye box runs z -6.05 to -5.05, just clear of the head's front face at
        // -5, while the nose spans -5.6 to -4.6 and is partly sunk into it.
        head.m_171599_("left_eye",
                CubeListBuilder.m_171558_().m_171514_(0, 17)
                        .m_171481_(-1.5F, -1.5F, -1.05F, 3.0F, 3.0F, 1.0F),
                PartPose.m_171419_(2.0F, -1.5F, -5.0F));
        head.m_171599_("right_eye",
                CubeListBuilder.m_171558_().m_171514_(8, 17)
                        .m_171481_(-1.5F, -1.5F, -1.05F, 3.0F, 3.0F, 1.0F),
                PartPose.m_171419_(-2.0F, -1.5F, -5.0F));

        head.m_171599_("nose",
                CubeListBuilder.m_171558_().m_171514_(58, 0)
                        .m_171481_(-0.5F, -0.5F, -0.6F, 1.0F, 1.0F, 1.0F),
                PartPose.m_171419_(0.0F, 0.5F, -5.0F));

        root.m_171599_("left_paw",
                CubeListBuilder.m_171558_().m_171514_(0, 13)
                        .m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.m_171419_(1.8F, 22.0F, -2.5F));

        // The sword below is a child of this paw and moves with it: grip y 0 to 2, guard -1 to 0
        // and blade -8 to -1 stack along the paw's y axis, then the piece is pitched 1.2217 rad,
        // about 70 degrees, around x.
        PartDefinition rightPaw = root.m_171599_("right_paw",
                CubeListBuilder.m_171558_().m_171514_(8, 13)
                        .m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.m_171419_(-1.8F, 22.0F, -2.5F));

        // sword held in the right paw, tilted forward
        rightPaw.m_171599_("sword",
                CubeListBuilder.m_171558_().m_171514_(52, 32)
                        .m_171481_(-0.5F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F)
                        .m_171514_(42, 32)
                        .m_171481_(-1.5F, -1.0F, -0.5F, 3.0F, 1.0F, 1.0F)
                        .m_171514_(36, 32)
                        .m_171481_(-0.5F, -8.0F, -0.5F, 1.0F, 7.0F, 1.0F),
                PartPose.m_171423_(0.0F, 1.0F, -1.2F, 1.2217F, 0.0F, 0.0F));

        root.m_171599_("left_hind_leg",
                CubeListBuilder.m_171558_().m_171514_(16, 13)
                        .m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.m_171419_(1.8F, 22.0F, 2.5F));
        root.m_171599_("right_hind_leg",
                CubeListBuilder.m_171558_().m_171514_(24, 13)
                        .m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.m_171419_(-1.8F, 22.0F, 2.5F));

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part reachable from the root is reset with m_233569_ before posing, so the angles
        // and keyframe offsets below replace last frame's instead of stacking on them.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // Look angles arrive in degrees and parts take radians: a netHeadYaw of 90 becomes 90 ×
        // π/180 ≈ 1.5708.
        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        head.f_104203_ = headPitch * ((float) Math.PI / 180F);

        this.m_267799_(WarriorHimsAnimations.WALK, limbSwing, limbSwingAmount, 1.5F, 2.5F);

        // Only a WarriorHims carries attackState and climbState, so other entity types get just
        // the head turn and walk; both animations run against ageInTicks after the walk.
        if (entity instanceof WarriorHims h) {
            this.m_233381_(h.attackState, WarriorHimsAnimations.ATTACK, ageInTicks);
            this.m_233381_(h.climbState, WarriorHimsAnimations.CLIMB, ageInTicks);
        }
    }
}
