/*
 * Defines the helicopter's part tree and drives it from the entity's animation states.
 * createBodyLayer builds the tree with texture offsets on a 64x64 sheet. The constructor pulls the
 * baked parts back out by the same names. Each frame, m_6973_ first resets every part, then
 * advances and applies the rotor, hover, fire and ladder animations held on the HamsterHelicopter.
 * Any renamed or moved part must change in both createBodyLayer and the constructor.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterHelicopter;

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
 * The Hamster Helicopter model:
 *
 * body (fuselage)
 *   ladder        — a rope ladder hanging under the fuselage
 *   rotor_mast
 *     main_rotor
 *   tail          — boom
 *     tail_rotor  — side rotor
 *   drop_point    — empty marker part under the fuselage
 * head            — cockpit
 *   left/right_ear, left/right_eye, nose, fire_point
 * legs x4         — landing skids
 */
public class HamsterHelicopterModel<T extends Entity> extends HierarchicalModel<T> {

    /**
     * Key under which createBodyLayer's definition is registered and later baked into the
     * ModelPart handed to the constructor.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("hamstermod", "hamster_helicopter"), "main");

    /**
     * Top of the baked tree; m_142109_ returns it, and m_6973_ walks its parts to reset them.
     */
    private final ModelPart root;

    public final ModelPart body;

    // rope ladder under the fuselage
    public final ModelPart ladder;

    // cockpit, built with the same parts as the hamster's head
    public final ModelPart head;
    public final ModelPart leftEar;
    public final ModelPart rightEar;
    public final ModelPart leftEye;
    public final ModelPart rightEye;
    public final ModelPart nose;

    // landing skids
    public final ModelPart leftFrontLeg;
    public final ModelPart rightFrontLeg;
    public final ModelPart leftHindLeg;
    public final ModelPart rightHindLeg;

    // rotors — moved by the keyframed animations
    public final ModelPart rotorMast;
    public final ModelPart mainRotor;
    public final ModelPart tail;
    public final ModelPart tailRotor;

    // empty marker parts without geometry
    public final ModelPart dropPoint;
    public final ModelPart firePoint;

    /**
     * Every name and its parent here must match createBodyLayer: ladder, rotor_mast, tail and
     * drop_point hang under body, main_rotor under rotor_mast, tail_rotor under tail, and
     * fire_point with the face parts under head.
     */
    public HamsterHelicopterModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        this.ladder = body.m_171324_("ladder");
        this.head = root.m_171324_("head");
        this.leftEar = head.m_171324_("left_ear");
        this.rightEar = head.m_171324_("right_ear");
        this.leftEye = head.m_171324_("left_eye");
        this.rightEye = head.m_171324_("right_eye");
        this.nose = head.m_171324_("nose");
        this.leftFrontLeg = root.m_171324_("left_front_leg");
        this.rightFrontLeg = root.m_171324_("right_front_leg");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
        this.rotorMast = body.m_171324_("rotor_mast");
        this.mainRotor = rotorMast.m_171324_("main_rotor");
        this.tail = body.m_171324_("tail");
        this.tailRotor = tail.m_171324_("tail_rotor");
        // Has no cubes, so it only supplies a position: y 3 below the body pivot at 19.5 gives
        // 22.5, just under the fuselage floor at 22.
        this.dropPoint = body.m_171324_("drop_point");
        this.firePoint = head.m_171324_("fire_point");
    }

    /**
     * Coordinates are model units with +y pointing down, so larger y values sit lower on the
     * model.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // fuselage — texture (0,0) box 6 wide (x) x 5 tall x 8 long (z)
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3F, -2.5F, -4F, 6F, 5F, 8F),
                PartPose.m_171419_(0F, 19.5F, 0F));

        // cockpit — texture (28,0)
        PartDefinition head = root.m_171599_("head",
                CubeListBuilder.m_171558_().m_171514_(28, 0).m_171481_(-3.5F, -3F, -5F, 7F, 5F, 5F),
                PartPose.m_171419_(0F, 19F, -3.5F));
        // ears, eyes and nose on the cockpit
        head.m_171599_("left_ear", CubeListBuilder.m_171558_().m_171514_(52, 0)
                .m_171481_(-1F, -2F, -0.5F, 2F, 2F, 1F), PartPose.m_171419_(2.5F, -3F, -2F));
        // The right ear mirrors the left ear's x offset of 2.5 and takes the next texture row at v
        // 3.
        head.m_171599_("right_ear", CubeListBuilder.m_171558_().m_171514_(52, 3)
                .m_171481_(-1F, -2F, -0.5F, 2F, 2F, 1F), PartPose.m_171419_(-2.5F, -3F, -2F));
        // The eye boxes start at z -1.05 from a pivot on the front face at z -5, so they stand
        // slightly proud of the cockpit surface.
        head.m_171599_("left_eye", CubeListBuilder.m_171558_().m_171514_(0, 17)
                .m_171481_(-1.5F, -1.5F, -1.05F, 3F, 3F, 1F), PartPose.m_171419_(2F, -1.5F, -5F));
        head.m_171599_("right_eye", CubeListBuilder.m_171558_().m_171514_(8, 17)
                .m_171481_(-1.5F, -1.5F, -1.05F, 3F, 3F, 1F), PartPose.m_171419_(-2F, -1.5F, -5F));
        head.m_171599_("nose", CubeListBuilder.m_171558_().m_171514_(58, 0)
                .m_171481_(-0.5F, -0.5F, -0.6F, 1F, 1F, 1F), PartPose.m_171419_(0F, 0.5F, -5F));

        // landing skids — 2x2x2 each
        root.m_171599_("left_front_leg", CubeListBuilder.m_171558_().m_171514_(0, 13)
                .m_171481_(-1F, 0F, -1F, 2F, 2F, 2F), PartPose.m_171419_(1.8F, 22F, -2.5F));
        root.m_171599_("right_front_leg", CubeListBuilder.m_171558_().m_171514_(8, 13)
                .m_171481_(-1F, 0F, -1F, 2F, 2F, 2F), PartPose.m_171419_(-1.8F, 22F, -2.5F));
        root.m_171599_("left_hind_leg", CubeListBuilder.m_171558_().m_171514_(16, 13)
                .m_171481_(-1F, 0F, -1F, 2F, 2F, 2F), PartPose.m_171419_(1.8F, 22F, 2.5F));
        root.m_171599_("right_hind_leg", CubeListBuilder.m_171558_().m_171514_(24, 13)
                .m_171481_(-1F, 0F, -1F, 2F, 2F, 2F), PartPose.m_171419_(-1.8F, 22F, 2.5F));

        // rotor system — mast sits on the roof, main rotor blades cross on top of it
        PartDefinition mast = body.m_171599_("rotor_mast",
                CubeListBuilder.m_171558_().m_171514_(0, 32).m_171481_(-0.5F, -2F, -0.5F, 1F, 2F, 1F),
                PartPose.m_171419_(0F, -2.5F, 0F));
        // Adds two blades to one part, one 14 long on x and one 14 long on z, one unit apart in
        // height, so both spin together with main_rotor.
        mast.m_171599_("main_rotor", CubeListBuilder.m_171558_().m_171514_(0, 36)
                .m_171481_(-7F, -1F, -0.5F, 14F, 1F, 1F)
                .m_171514_(0, 39).m_171481_(-0.5F, -2F, -7F, 1F, 1F, 14F),
                PartPose.m_171419_(0F, -2F, 0F));

        // tail boom + side rotor
        PartDefinition tail = body.m_171599_("tail",
                CubeListBuilder.m_171558_().m_171514_(32, 32).m_171481_(-1F, -1.5F, 0F, 2F, 2F, 4F),
                PartPose.m_171419_(0F, 0F, 4F));
        // Pivots at the boom's far end: boom z 0..4 from its own pivot, rotor at z 3, offset 1 to
        // the side.
        tail.m_171599_("tail_rotor", CubeListBuilder.m_171558_().m_171514_(46, 32)
                .m_171481_(0F, -2F, -0.5F, 1F, 4F, 1F), PartPose.m_171419_(1F, -0.5F, 3F));

        // drop socket under the fuselage — no geometry, just the transform
        body.m_171599_("drop_point", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0F, 3F, 0F));

        // fire socket on the nose — no geometry, just the transform
        head.m_171599_("fire_point", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0F, 0.5F, -5.6F));

        // rope ladder — two rails with four rungs, hanging from the fuselage floor
        body.m_171599_("ladder", CubeListBuilder.m_171558_()
                .m_171514_(32, 40).m_171481_(1F, 0F, -0.5F, 1F, 9F, 1F)
                .m_171514_(36, 40).m_171481_(-2F, 0F, -0.5F, 1F, 9F, 1F)
                .m_171514_(40, 40).m_171481_(-1F, 1F, -0.5F, 2F, 1F, 1F)
                .m_171514_(40, 42).m_171481_(-1F, 3F, -0.5F, 2F, 1F, 1F)
                .m_171514_(40, 44).m_171481_(-1F, 5F, -0.5F, 2F, 1F, 1F)
                .m_171514_(40, 46).m_171481_(-1F, 7F, -0.5F, 2F, 1F, 1F),
                PartPose.m_171419_(0F, 2.5F, 0F));

        // All UVs above must fit this sheet; for example, the 1x1x14 blade at (0,39) spans
        // 2*(1+14)=30 wide and 14+1=15 tall, so v runs 39..54, which stays under 64.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * The base model renders and animates through this root, so it must be the tree passed to the
     * constructor.
     */
    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Resetting every part first means the values the animations and the ladder scale write
        // below start fresh each frame instead of stacking on last frame's.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        if (entity instanceof HamsterHelicopter hh) {
            // The rotors turn while the helicopter is flying or while hh.m_20160_() is true; the
            // int cast drops the partial tick.
            hh.rotorState.m_246184_(hh.isFlying() || hh.m_20160_(), (int) ageInTicks);
            // Hover follows flying only, so a helicopter that is not flying keeps its rotor
            // animation but does not bob.
            hh.hoverState.m_246184_(hh.isFlying(), (int) ageInTicks);

            // The states only play once started; fireState is only read here.
            this.m_233381_(hh.rotorState, HamsterHelicopterAnimations.ROTOR, ageInTicks);
            this.m_233381_(hh.hoverState, HamsterHelicopterAnimations.HOVER, ageInTicks);
            this.m_233381_(hh.fireState, HamsterHelicopterAnimations.FIRE, ageInTicks);

            // a stowed ladder is squashed flat; a lowered one plays its drop animation
            if (!hh.isLadderDown()) {
                // The rails are 9 tall, so at this scale the stowed ladder is 0.45 units high. The
                // value is applied after the reset, so it is set again every frame.
                this.ladder.f_233554_ = 0.05F;
            } else {
                // The reset at the top has already restored full height, so the drop animation
                // works from the unsquashed ladder.
                this.m_233381_(hh.ladderState, HamsterHelicopterAnimations.LADDER_DROP, ageInTicks);
            }
        }
    }
}
