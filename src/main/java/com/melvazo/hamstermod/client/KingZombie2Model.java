package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.KingZombie2;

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

/**
 * King Zombie II: head with a crown, body with a cape and two cannons,
 * forward-held arms and legs.
 *
 * Cannons start folded and swing out as the entity's unfold progress rises.
 * Once fully unfolded, head pitch aims them and recoil kicks them on each shot.
 */
public class KingZombie2Model<T extends KingZombie2> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("hamstermod", "king_zombie2"), "main");

    /** Cannon pitch when fully folded; 0 once unfolded. */
    public static final float FOLDED = 2.75F;

    private final ModelPart root;
    public final ModelPart head, body, cannonR, cannonL, rightArm, leftArm, rightLeg, leftLeg;

    public KingZombie2Model(ModelPart root) {
        this.root = root;
        // The cannons are children of the body in createBodyLayer, so they are looked up on body,
        // not on root.
        this.head = root.m_171324_("head");
        this.body = root.m_171324_("body");
        this.cannonR = body.m_171324_("cannon_r");
        this.cannonL = body.m_171324_("cannon_l");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // ---- Head ----
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4F, -8F, -4F, 8F, 8F, 8F)
                .m_171514_(0, 64).m_171481_(-4.5F, -5.5F, -4.5F, 9F, 2F, 9F)
                .m_171514_(40, 64).m_171481_(-3.5F, -6F, -5.5F, 3F, 3F, 1F)
                .m_171514_(50, 64).m_171481_(0.5F, -6F, -5.5F, 3F, 3F, 1F),
                PartPose.m_171419_(0F, 0F, 0F));
        // Crown is a child of the head so it moves with it.
        head.m_171599_("crown", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171481_(-4.5F, -2F, -4.5F, 9F, 2F, 9F)        // band
                .m_171514_(40, 16).m_171481_(-4.5F, -4F, -4.5F, 1F, 2F, 1F)
                .m_171514_(44, 16).m_171481_(3.5F, -4F, -4.5F, 1F, 2F, 1F)
                .m_171514_(48, 16).m_171481_(-0.5F, -4.5F, -4.5F, 1F, 3F, 1F)
                .m_171514_(52, 16).m_171481_(-4.5F, -4F, 3.5F, 1F, 2F, 1F)
                .m_171514_(56, 16).m_171481_(3.5F, -4F, 3.5F, 1F, 2F, 1F),
                PartPose.m_171419_(0F, -8F, 0F));

        // ---- Body ----
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(32, 0).m_171481_(-4F, 0F, -2F, 8F, 12F, 4F)
                .m_171514_(40, 24).m_171481_(3.5F, 0F, -2.5F, 2F, 2F, 5F)
                .m_171514_(60, 64).m_171481_(-3.5F, 1F, 3F, 7F, 8F, 3F)
                .m_171514_(84, 64).m_171481_(-3.5F, 9F, 3.5F, 3F, 3F, 3F)
                .m_171514_(98, 64).m_171481_(0.5F, 9F, 3.5F, 3F, 3F, 3F)
                .m_171514_(112, 64).m_171481_(-4.5F, 2F, 3.5F, 1F, 6F, 2F)
                .m_171514_(120, 64).m_171481_(3.5F, 2F, 3.5F, 1F, 6F, 2F)
                .m_171514_(0, 78).m_171481_(-8F, 0F, 3F, 16F, 2F, 2F),
                PartPose.m_171419_(0F, 0F, 0F));
        // Cape, hung from the shoulders and tilted slightly back.
        body.m_171599_("cape", CubeListBuilder.m_171558_()
                .m_171514_(0, 32).m_171481_(-5F, 0F, 0F, 10F, 22F, 1F),
                PartPose.m_171423_(0F, 0F, 2F, 0.1047F, 0F, 0F));

        // Twin cannons, children of the body; same shape on both sides.
        body.m_171599_("cannon_r", CubeListBuilder.m_171558_()
                .m_171514_(40, 78).m_171481_(-1F, -3F, -1F, 2F, 3F, 2F)            // base
                .m_171514_(0, 84).m_171481_(-1.5F, -6F, -7F, 3F, 3F, 9F)           // barrel
                .m_171514_(50, 78).m_171481_(-2F, -6.5F, -4F, 4F, 4F, 1F)          // collar
                .m_171514_(62, 78).m_171481_(-1F, -5.5F, -8F, 2F, 2F, 1F),         // muzzle
                PartPose.m_171419_(-6.5F, 0F, 4F));
        body.m_171599_("cannon_l", CubeListBuilder.m_171558_()
                .m_171514_(70, 78).m_171481_(-1F, -3F, -1F, 2F, 3F, 2F)
                .m_171514_(26, 84).m_171481_(-1.5F, -6F, -7F, 3F, 3F, 9F)
                .m_171514_(82, 78).m_171481_(-2F, -6.5F, -4F, 4F, 4F, 1F)
                .m_171514_(94, 78).m_171481_(-1F, -5.5F, -8F, 2F, 2F, 1F),
                PartPose.m_171419_(6.5F, 0F, 4F));

        // ---- Arms: held straight forward ----
        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(56, 0).m_171481_(-3F, -2F, -2F, 4F, 12F, 4F),
                PartPose.m_171423_(-5F, 2F, 0F, -1.5708F, 0F, 0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(72, 0).m_171481_(-1F, -2F, -2F, 4F, 12F, 4F),
                PartPose.m_171423_(5F, 2F, 0F, -1.5708F, 0F, 0F));

        // ---- Legs ----
        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                .m_171514_(88, 0).m_171481_(-2F, 0F, -2F, 4F, 12F, 4F),
                PartPose.m_171419_(-1.9F, 12F, 0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                .m_171514_(104, 0).m_171481_(-2F, 0F, -2F, 4F, 12F, 4F),
                PartPose.m_171419_(1.9F, 12F, 0F));

        // Texture sheet size; every UV offset above must fit inside 128×128.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(T e, float limbSwing, float limbSwingAmount,
            float age, float netHeadYaw, float headPitch) {
        // Reset every part to its default pose first. Several values below are set only on some
        // branches (body yaw, cannon yaw) or changed with -=, and would otherwise carry over
        // between frames.
        this.m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // Partial tick from the age argument, e.g. age 100.4 with tick count 100 gives 0.4.
        float pt = age - e.f_19797_;

        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        head.f_104203_ = headPitch * ((float) Math.PI / 180F);

        boolean air = e.isJetting();

        // Amplitude is 0.05 rad, and one full cycle takes about 94 ticks (2π / 0.067).
        float bob = Mth.m_14031_(age * 0.067F) * 0.05F;
        // Arms held forward, bobbing slowly in opposite directions, slightly spread.
        rightArm.f_104203_ = -1.5707964F + bob;
        leftArm.f_104203_ = -1.5707964F - bob;
        rightArm.f_104205_ = 0.08F;
        leftArm.f_104205_ = -0.08F;
        if (air) {
            // Legs trail back at fixed base angles of 0.35 and 0.25 rad, with a ±0.08 rad flutter.
            rightLeg.f_104203_ = 0.35F + Mth.m_14031_(age * 0.2f) * 0.08F;
            leftLeg.f_104203_ = 0.25F - Mth.m_14031_(age * 0.2f) * 0.08F;
            rightArm.f_104205_ = 0.35F;      // arms spread wider while airborne
            leftArm.f_104205_ = -0.35F;
        } else {
            // Walking: legs swing opposite each other, scaled by walk speed.
            float sp = Math.min(1.0F, limbSwingAmount);
            // sp is capped at 1, so fast movement never swings the legs past ±1 rad.
            rightLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.45F) * 1.0F * sp;
            leftLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.45F + (float) Math.PI) * 1.0F * sp;
            body.f_104204_ = Mth.m_14031_(limbSwing * 0.45F) * 0.05F * sp;    // gentle hip sway
        }

        // Melee swing raises both arms further from their carried position.
        float atk = e.attackAnim(pt);
        if (atk > 0F) {
            // s goes 0 → 1 → 0 as atk goes 0 → 1, peaking at 1.1 rad of extra lift when atk is
            // 0.5.
            float s = Mth.m_14031_(atk * (float) Math.PI);
            rightArm.f_104203_ -= s * 1.1F;
            leftArm.f_104203_ -= s * 1.1F;
        }

        // Cannons: pitch goes from FOLDED to 0 as unfold goes from 0 to 1.
        float unfold = e.unfold(pt);
        // Linear blend, e.g. unfold 0.5 gives a pitch of 1.375.
        float rot = Mth.m_14179_(unfold, FOLDED, 0F);
        cannonR.f_104203_ = rot;
        cannonL.f_104203_ = rot;
        for (ModelPart c : new ModelPart[] {cannonR, cannonL}) {
            // Scale is set every frame rather than in the layer, so both cannons render at
            // 1.75×1.75×1.6.
            c.f_233553_ = 1.75F;
            c.f_233554_ = 1.75F;
            c.f_233555_ = 1.6F;
        }
        // This overrides the ±6.5 x offset from createBodyLayer and pushes the cannons out to ±8.
        cannonR.f_104200_ = -8F;
        cannonL.f_104200_ = 8F;
        // Below 1, the folded lerp pitch stands and cannon yaw stays at its reset value.
        if (unfold >= 1F) {         // fully deployed: aim + fire
            // Aim follows head pitch within a limited range; recoil kicks on each shot.
            float aim = Mth.m_14036_(headPitch * ((float) Math.PI / 180F), -0.5F, 0.5F);
            // Aim is clamped to ±0.5 rad, and recoil subtracts 0.25 rad per unit, e.g. recoil 1
            // with aim 0 gives pitch -0.25.
            float kick = e.cannonRecoil(pt) * 0.25F;
            cannonR.f_104203_ = aim - kick;
            cannonL.f_104203_ = aim - kick;
            cannonR.f_104204_ = head.f_104204_ * 0.4F;    // barrels follow the head turn, but weakly
            cannonL.f_104204_ = head.f_104204_ * 0.4F;
        }

        // Pinned: arms down and out at the sides, legs straight.
        if (e.isPinned()) {
            // This runs last, so it overrides the bob, walking, airborne and attack poses set
            // above.
            rightArm.f_104203_ = 0F;
            leftArm.f_104203_ = 0F;
            rightArm.f_104205_ = 0.45F;
            leftArm.f_104205_ = -0.45F;
            rightLeg.f_104203_ = 0F;
            leftLeg.f_104203_ = 0F;
        }
    }
}
