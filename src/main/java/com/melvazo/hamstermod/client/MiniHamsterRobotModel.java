/*
 * Builds the mini robot's mesh for a 128 x 128 texture and keeps selected parts visible each
 * frame. The body, both legs and an empty seat hang from the root. Head, arms, chest hatch and
 * armor hang from the body, so moving the body carries them; the sword sits on the right hand and
 * the barrel on the right arm. Jetpack and leg propellers come from helpers of the parent model,
 * and setupAnim runs the parent's animation before overriding visibility of the visor and armor.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * The mini robot: {@link HamsterRobotModel}'s part names on its own layer
 * definition, with leg-mounted propellers.
 */
public class MiniHamsterRobotModel extends HamsterRobotModel<HamsterRobot> {

    /**
     * The renderer passes this key to ctx.m_174023_ to get the baked root for this model.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("hamstermod", "mini_hamster_robot"), "main");

    public MiniHamsterRobotModel(ModelPart root) {
        super(root);
    }

    // Texture 128x128.
    public static LayerDefinition createBodyLayer() {
        // Units are model pixels, with y growing downward; each pose puts a part's pivot relative
        // to its parent.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition part = mesh.m_171576_();
        // Body pivot is at y 16. The main box spans 10 up from there, and a 15 x 2 x 12 plate
        // above it overhangs by 0.5 on each side.
        PartDefinition body = part.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-7F, -10F, -5.5F, 14, 10, 11)
                .m_171514_(0, 27).m_171481_(-7.5F, -12F, -6F, 15, 2, 12),
                PartPose.m_171419_(0F, 16F, 0F));
        // Hatch panel on the chest front.
        PartDefinition chestHatch = body.m_171599_("chest_hatch",
                CubeListBuilder.m_171558_().m_171514_(44, 49).m_171481_(-5F, -8F, -1F, 10, 8, 1),
                PartPose.m_171419_(0F, -1F, -5.5F));
        // Empty anchor part on the shoulder.
        body.m_171599_("shoulder_seat", CubeListBuilder.m_171558_(), PartPose.m_171419_(7F, -12F, 0F));
        // Head pivot is 12 above the body pivot, at the plate's top. Besides the 14 x 11 x 12 box,
        // it has a small front box and two side boxes sharing texture offset (0, 49), the second
        // mirrored. Above it are two boxes and a 1 x 5 x 1 post topped by a 2 x 2 x 2 box.
        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(62, 0).m_171481_(-7F, -11F, -6.5F, 14, 11, 12)
                .m_171514_(24, 62).m_171481_(-3F, -4F, -8.5F, 6, 3, 2)
                .m_171514_(0, 49).m_171481_(7F, -6F, -4F, 2, 4, 6)
                .m_171514_(0, 49).m_171480_().m_171481_(-9F, -6F, -4F, 2, 4, 6).m_171555_(false)
                .m_171514_(90, 49).m_171481_(2F, -15F, -1.5F, 5, 4, 2)
                .m_171514_(106, 49).m_171481_(-7F, -15F, -1.5F, 5, 4, 2)
                .m_171514_(20, 49).m_171481_(-0.5F, -16F, 0F, 1, 5, 1)
                .m_171514_(32, 49).m_171481_(-1F, -18F, -0.5F, 2, 2, 2),
                PartPose.m_171419_(0F, -12F, 0F));
        // Empty anchor part on top of the head.
        head.m_171599_("head_seat", CubeListBuilder.m_171558_(), PartPose.m_171419_(0F, -11F, 0F));
        // Two eyelid boxes; the second one is mirrored.
        head.m_171599_("eyelids", CubeListBuilder.m_171558_()
                .m_171514_(48, 70).m_171488_(-6F, 0F, -1F, 5, 5, 1, new CubeDeformation(0.1F))
                .m_171514_(48, 70).m_171480_().m_171488_(1F, 0F, -1F, 5, 5, 1, new CubeDeformation(0.1F)),
                PartPose.m_171419_(0F, -9F, -6.5F));
        // Visor band across the eye plane.
        head.m_171599_("visor", CubeListBuilder.m_171558_()
                .m_171514_(0, 90).m_171481_(-7.5F, -2F, -1.2F, 15, 4, 1),
                PartPose.m_171419_(0F, -6F, -6.5F));
        // Arms pivot at x ±7.5, y -9, z -6 on the body. Each is tilted -0.4363 rad (about -25°)
        // about x and ±0.3491 rad (about 20°) about z, with the z sign flipped per side.
        PartDefinition lArm = body.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(66, 49).m_171481_(-1.5F, 0F, -1.5F, 3, 6, 3),
                PartPose.m_171423_(7.5F, -9F, -6F, -0.4363F, 0F, 0.3491F));
        // Hands sit 6 below the arm pivot, at the end of the 6-long arm box, so they follow the
        // arm's tilt.
        lArm.m_171599_("left_hand", CubeListBuilder.m_171558_()
                .m_171514_(58, 62).m_171481_(-1.5F, 0F, -1.5F, 3, 2, 3),
                PartPose.m_171419_(0F, 6F, 0F));
        // Same box as the left arm with pivot x and z-rotation negated and its own texture offset.
        PartDefinition rArm = body.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(78, 49).m_171481_(-1.5F, 0F, -1.5F, 3, 6, 3),
                PartPose.m_171423_(-7.5F, -9F, -6F, -0.4363F, 0F, -0.3491F));
        PartDefinition rHand = rArm.m_171599_("right_hand", CubeListBuilder.m_171558_()
                .m_171514_(70, 62).m_171481_(-1.5F, 0F, -1.5F, 3, 2, 3),
                PartPose.m_171419_(0F, 6F, 0F));
        // Core plate on the front of the chest hatch.
        chestHatch.m_171599_("core", CubeListBuilder.m_171558_()
                .m_171514_(84, 90).m_171481_(-3F, -3F, -1.1F, 6, 6, 1)
                .m_171514_(116, 90).m_171481_(-1F, -1F, -1.6F, 2, 2, 1),
                PartPose.m_171419_(0F, -4F, -1F));
        // Child of the right arm, 2 down and 1.5 toward -z from its pivot: a 2 x 5 x 2 box with a
        // 2 x 2 x 2 piece below it.
        rArm.m_171599_("laser_barrel", CubeListBuilder.m_171558_()
                .m_171514_(0, 80).m_171481_(-1F, 0F, -2F, 2, 5, 2)
                .m_171514_(16, 80).m_171481_(-1F, 5F, -2F, 2, 2, 2),
                PartPose.m_171419_(0F, 2F, -1.5F));
        // Body-relative, y -21 + 11 = -10 puts the two 4 x 6 plates' top at the body box top, and
        // z -8.6 + 2.5 = -6.1 sets them 0.1 in front of the -6 plate face. The 5 x 2 x 5 boxes
        // span y -12 to -10, level with the plate, reaching out to x ±12.
        body.m_171599_("upgrade_armor", CubeListBuilder.m_171558_()
                .m_171514_(0, 96).m_171481_(5F, -21F, -8.6F, 4, 6, 1)
                .m_171514_(12, 96).m_171481_(-9F, -21F, -8.6F, 4, 6, 1)
                .m_171514_(40, 90).m_171481_(7F, -23F, -3.5F, 5, 2, 5)
                .m_171514_(62, 90).m_171481_(-12F, -23F, -3.5F, 5, 2, 5),
                PartPose.m_171419_(0F, 11F, 2.5F));
        // Iron armor plating, inflated slightly over the body.
        body.m_171599_("iron_armor", CubeListBuilder.m_171558_()
                .m_171514_(0, 105).m_171488_(3F, -22F, -8.1F, 6, 8, 1, new CubeDeformation(0.25F))
                .m_171514_(14, 105).m_171488_(-9F, -22F, -8.1F, 6, 8, 1, new CubeDeformation(0.25F))
                .m_171514_(28, 105).m_171488_(-3F, -22F, -8.1F, 6, 1, 1, new CubeDeformation(0.25F))
                .m_171514_(28, 108).m_171488_(-3F, -15F, -8.1F, 6, 1, 1, new CubeDeformation(0.25F)),
                PartPose.m_171419_(0F, 12F, 2.5F));
        // Zero pose on the arm pivot, so both pauldrons take the arm's tilt; each 4 x 2 x 4 box
        // wraps the 3 x 3 arm top with 0.5 to spare before inflation.
        lArm.m_171599_("iron_pauldron_l", CubeListBuilder.m_171558_()
                .m_171514_(44, 105).m_171488_(-2F, -0.5F, -2F, 4, 2, 4, new CubeDeformation(0.25F)),
                PartPose.f_171404_);
        rArm.m_171599_("iron_pauldron_r", CubeListBuilder.m_171558_()
                .m_171514_(60, 105).m_171488_(-2F, -0.5F, -2F, 4, 2, 4, new CubeDeformation(0.25F)),
                PartPose.f_171404_);
        // Placed 1 down and 1 toward -z on the hand and turned 1.0472 rad (60°) about x. The 1 x
        // 14 x 1 blade rises from y -1 to -15 above a 2 x 1 x 2 base.
        rHand.m_171599_("energy_sword", CubeListBuilder.m_171558_()
                .m_171514_(106, 90).m_171481_(-1F, -1F, -1F, 2, 1, 2)
                .m_171514_(100, 90).m_171481_(-0.5F, -15F, -0.5F, 1, 14, 1),
                PartPose.m_171423_(0F, 1F, -1F, 1.0472F, 0F, 0F));
        // Legs hang from the root, not the body, at x ±4 and y 16, so their 8-tall boxes span y 16
        // to 24.
        PartDefinition lLeg = part.m_171599_("left_leg", CubeListBuilder.m_171558_()
                .m_171514_(68, 27).m_171481_(-2.5F, 0F, -3F, 5, 8, 6),
                PartPose.m_171419_(4F, 16F, 0F));
        PartDefinition rLeg = part.m_171599_("right_leg", CubeListBuilder.m_171558_()
                .m_171514_(94, 27).m_171481_(-2.5F, 0F, -3F, 5, 8, 6),
                PartPose.m_171419_(-4F, 16F, 0F));
        // Iron knee plates on the front of the legs.
        lLeg.m_171599_("iron_knee_l", CubeListBuilder.m_171558_()
                .m_171514_(76, 105).m_171488_(-2.5F, 3F, -4.6F, 5, 3, 1, new CubeDeformation(0.25F)),
                PartPose.m_171419_(0F, 0F, 1.5F));
        // Pivot z 1.5 moves the plate front to -4.6 + 1.5 = -3.1, 0.1 in front of the leg's -3
        // face, before the 0.25 inflation.
        rLeg.m_171599_("iron_knee_r", CubeListBuilder.m_171558_()
                .m_171514_(88, 105).m_171488_(-2.5F, 3F, -4.6F, 5, 3, 1, new CubeDeformation(0.25F)),
                PartPose.m_171419_(0F, 0F, 1.5F));
        // Root-level part with no boxes at y -2.4.
        part.m_171599_("seat", CubeListBuilder.m_171558_(), PartPose.m_171419_(0F, -2.4F, 0F));
        // Jetpack goes on the body with the values -5 and 6; propellers go on the legs, so they
        // follow leg motion.
        addJetpack(body, -5F, 6F);
        addPropeller(lLeg, "propeller_l");
        addPropeller(rLeg, "propeller_r");
        // UV offsets above run up to 116 across and 108 down, all inside this 128 x 128 size.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * The parent animation runs first, so the visibility set after it overrides whatever the
     * parent chose for these parts this frame.
     */
    @Override
    public void m_6973_(HamsterRobot robot, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(robot, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Visor follows the head's visibility; the armor parts always render.
        visor.f_104207_ = head.f_104207_;
        upgradeArmor.f_104207_ = true;
        ironArmor.f_104207_ = true;
        ironPauldronL.f_104207_ = true;
        ironPauldronR.f_104207_ = true;
    }
}
