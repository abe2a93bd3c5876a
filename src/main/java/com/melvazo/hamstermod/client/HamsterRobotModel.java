package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;

import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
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

public class HamsterRobotModel<T extends HamsterRobot> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("hamstermod", "hamster_robot"), "main");

    private final ModelPart root;
    public final ModelPart body;
    public final ModelPart chestHatch;
    public final ModelPart shoulderSeat;
    public final ModelPart head;
    /** Riding seat on top of the head; as a child of the head it follows the head's pose. */
    public final ModelPart headSeat;
    public final ModelPart leftArm;
    public final ModelPart leftHand;
    public final ModelPart rightArm;
    public final ModelPart rightHand;
    public final ModelPart core;
    public final ModelPart laserBarrel;
    public final ModelPart visor;
    public final ModelPart upgradeArmor;
    // Iron armor pieces and the sword stay undrawn until the robot is upgraded.
    public final ModelPart ironArmor;
    public final ModelPart ironPauldronL;
    public final ModelPart ironPauldronR;
    public final ModelPart energySword;
    public final ModelPart leftLeg;
    public final ModelPart rightLeg;
    public final ModelPart ironKneeL;
    public final ModelPart ironKneeR;
    public final ModelPart seat;
    /** Flight parts: the back jetpack and its two nozzles. */
    public final ModelPart jetpack;
    public final ModelPart jetNozzleL;
    public final ModelPart jetNozzleR;
    public final ModelPart propellerL;
    public final ModelPart propellerR;
    public final ModelPart eyelids;

    /**
     * Scratch vector for sampling the held shield frame.
     */
    private static final Vector3f CACHE = new Vector3f();

    /**
     * NOZZLE_X equals the ±4.5 x pivot of the jet nozzles in addJetpack.
     */
    public static final float NOZZLE_X = 4.5F;
    public static final float NOZZLE_Y = 10.0F;
    public static final float NOZZLE_Z = 9.5F;

    /**
     * Each lookup goes through its parent, so both names and nesting must match createMesh. A name
     * createMesh does not define fails here.
     */
    public HamsterRobotModel(ModelPart root) {
        this.root = root;
        this.body = root.m_171324_("body");
        this.chestHatch = body.m_171324_("chest_hatch");
        this.shoulderSeat = body.m_171324_("shoulder_seat");
        this.head = body.m_171324_("head");
        this.headSeat = head.m_171324_("head_seat");
        this.eyelids = head.m_171324_("eyelids");
        this.leftArm = body.m_171324_("left_arm");
        this.leftHand = leftArm.m_171324_("left_hand");
        this.rightArm = body.m_171324_("right_arm");
        this.rightHand = rightArm.m_171324_("right_hand");
        this.core = chestHatch.m_171324_("core");
        this.laserBarrel = rightArm.m_171324_("laser_barrel");
        this.visor = head.m_171324_("visor");
        this.upgradeArmor = body.m_171324_("upgrade_armor");
        this.ironArmor = body.m_171324_("iron_armor");
        this.ironPauldronL = leftArm.m_171324_("iron_pauldron_l");
        this.ironPauldronR = rightArm.m_171324_("iron_pauldron_r");
        this.energySword = rightHand.m_171324_("energy_sword");
        this.leftLeg = root.m_171324_("left_leg");
        this.rightLeg = root.m_171324_("right_leg");
        this.ironKneeL = leftLeg.m_171324_("iron_knee_l");
        this.ironKneeR = rightLeg.m_171324_("iron_knee_r");
        this.seat = root.m_171324_("seat");
        this.jetpack = body.m_171324_("jetpack");
        this.jetNozzleL = jetpack.m_171324_("jet_nozzle_l");
        this.jetNozzleR = jetpack.m_171324_("jet_nozzle_r");
        this.propellerL = leftLeg.m_171324_("propeller_l");
        this.propellerR = rightLeg.m_171324_("propeller_r");
    }

    public static LayerDefinition createBodyLayer() {
        // UV offsets in createMesh must fit this 128 by 128 texture.
        return LayerDefinition.m_171565_(createMesh(), 128, 128);
    }

    public static MeshDefinition createMesh() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Body (textureOffset 0,0)
        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-9.0F, -14.0F, -6.5F, 18.0F, 14.0F, 13.0F)   // belly
                        .m_171514_(0, 27).m_171481_(-10.0F, -22.0F, -7.0F, 20.0F, 8.0F, 14.0F), // torso
                PartPose.m_171419_(0.0F, 16.0F, 0.0F));

        // Chest hatch — parent of the core
        PartDefinition chestHatch = body.m_171599_("chest_hatch",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 49).m_171481_(-5.0F, -8.0F, -1.0F, 10.0F, 8.0F, 1.0F),
                PartPose.m_171419_(0.0F, -14.0F, -7.0F));

        // Shoulder seat on top of the torso — child of the body so it follows the body's pose.
        body.m_171599_("shoulder_seat",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 62).m_171481_(-1.5F, -1.0F, -2.0F, 3.0F, 1.0F, 4.0F),
                PartPose.m_171419_(9.0F, -22.0F, 0.0F));

        // Head (textureOffset 62,0)
        PartDefinition head = body.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(62, 0).m_171481_(-8.0F, -14.0F, -7.0F, 16.0F, 14.0F, 13.0F)   // cranium
                        .m_171514_(0, 49).m_171481_(-6.0F, -17.0F, -5.0F, 12.0F, 3.0F, 10.0F)    // crown
                        .m_171514_(24, 62).m_171481_(-4.0F, -6.0F, -9.0F, 8.0F, 4.0F, 2.0F)      // muzzle
                        .m_171514_(90, 49).m_171481_(5.0F, -18.0F, -4.0F, 6.0F, 6.0F, 2.0F)      // ear L
                        .m_171514_(106, 49).m_171481_(-11.0F, -18.0F, -4.0F, 6.0F, 6.0F, 2.0F),  // ear R
                PartPose.m_171419_(0.0F, -22.0F, 0.0F));

        // Head riding-seat anchor at crown level. Empty child: it only marks the mount position.
        head.m_171599_("head_seat",
                CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, -17.0F, 0.0F));

        // Eyelids — mirrored pair of plates over the eyes; the 0.1 deformation keeps them off the face.
        head.m_171599_("eyelids",
                CubeListBuilder.m_171558_()
                        .m_171514_(48, 70).m_171488_(-7.0F, 0.0F, -1.0F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.1F))
                        .m_171514_(48, 70).m_171480_().m_171488_( 1.0F, 0.0F, -1.0F, 6.0F, 6.0F, 1.0F, new CubeDeformation(0.1F)),
                PartPose.m_171419_(0.0F, -12.0F, -7.0F));

        // Arms (textureOffset 66,49) — tilted out and forward; 0.3491 rad = 20°.
        PartDefinition leftArm = body.m_171599_("left_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(66, 49).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.m_171423_(6.0F, -19.0F, -8.5F, -0.4363F, 0.0F, 0.3491F));
        // Pivot at y = 6, the bottom of the 6-tall arm, so the hand hangs from the arm's end.
        leftArm.m_171599_("left_hand",
                CubeListBuilder.m_171558_()
                        .m_171514_(58, 62).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 2.0F, 3.0F),
                PartPose.m_171419_(0.0F, 6.0F, 0.0F));
        // Mirror of the left arm, with x and roll negated. Both arms pitch -0.4363 rad, which is
        // 25°.
        PartDefinition rightArm = body.m_171599_("right_arm",
                CubeListBuilder.m_171558_()
                        .m_171514_(78, 49).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.m_171423_(-6.0F, -19.0F, -8.5F, -0.4363F, 0.0F, -0.3491F));
        PartDefinition rightHand = rightArm.m_171599_("right_hand",
                CubeListBuilder.m_171558_()
                        .m_171514_(70, 62).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 2.0F, 3.0F),
                PartPose.m_171419_(0.0F, 6.0F, 0.0F));

        // Core — chest gem on the hatch (textureOffset 84,90)
        chestHatch.m_171599_("core",
                CubeListBuilder.m_171558_()
                        .m_171514_(84, 90).m_171481_(-3.0F, -3.0F, -1.1F, 6.0F, 6.0F, 1.0F)
                        .m_171514_(116, 90).m_171481_(-1.0F, -1.0F, -1.6F, 2.0F, 2.0F, 1.0F),     // bright heart
                PartPose.m_171419_(0.0F, -4.0F, -1.0F));

        // Laser barrel on the right arm (textureOffset 0,80)
        rightArm.m_171599_("laser_barrel",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 80).m_171481_(-1.0F, 0.0F, -2.0F, 2.0F, 5.0F, 2.0F)
                        .m_171514_(16, 80).m_171481_(-1.0F, 5.0F, -2.0F, 2.0F, 2.0F, 2.0F),
                PartPose.m_171419_(0.0F, 2.0F, -1.5F));

        // Visor strip across the face (textureOffset 0,90)
        head.m_171599_("visor",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 90).m_171481_(-8.5F, -2.0F, -1.2F, 17.0F, 4.0F, 1.0F),
                PartPose.m_171419_(0.0F, -9.0F, -7.0F));

        // Upgrade armor (textureOffset 0,96) — child of the body, hidden until upgraded.
        body.m_171599_("upgrade_armor",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 96).m_171481_(5.0F, -21.0F, -8.6F, 4.0F, 6.0F, 1.0F)        // pad L
                        .m_171514_(12, 96).m_171481_(-9.0F, -21.0F, -8.6F, 4.0F, 6.0F, 1.0F)      // pad R
                        .m_171514_(40, 90).m_171481_(7.0F, -23.0F, -3.5F, 5.0F, 2.0F, 5.0F)       // shroud L
                        .m_171514_(62, 90).m_171481_(-12.0F, -23.0F, -3.5F, 5.0F, 2.0F, 5.0F),    // shroud R
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Iron chest plates — same child-of-body rig as upgrade_armor, slightly inflated to avoid z-fighting.
        body.m_171599_("iron_armor",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 105).m_171488_(3.0F, -22.0F, -8.1F, 6.0F, 8.0F, 1.0F, new CubeDeformation(0.25F)) // chest plate L
                        .m_171514_(14, 105).m_171488_(-9.0F, -22.0F, -8.1F, 6.0F, 8.0F, 1.0F, new CubeDeformation(0.25F)) // chest plate R
                        .m_171514_(28, 105).m_171488_(-3.0F, -22.0F, -8.1F, 6.0F, 1.0F, 1.0F, new CubeDeformation(0.25F)) // upper strap
                        .m_171514_(28, 108).m_171488_(-3.0F, -15.0F, -8.1F, 6.0F, 1.0F, 1.0F, new CubeDeformation(0.25F)),// lower strap
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // The pauldrons pivot at the arm origin with a zero pose, so they follow the arm exactly.
        leftArm.m_171599_("iron_pauldron_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(44, 105).m_171488_(-2.0F, -0.5F, -2.0F, 4.0F, 2.0F, 4.0F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        rightArm.m_171599_("iron_pauldron_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(60, 105).m_171488_(-2.0F, -0.5F, -2.0F, 4.0F, 2.0F, 4.0F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Energy sword — child of the right hand so it follows the arm; tipped forward by 1.0472 rad (60°).
        rightHand.m_171599_("energy_sword",
                CubeListBuilder.m_171558_()
                        .m_171514_(106, 90).m_171481_(-1.0F, -1.0F, -1.0F, 2.0F, 1.0F, 2.0F)      // guard
                        .m_171514_(100, 90).m_171481_(-0.5F, -15.0F, -0.5F, 1.0F, 14.0F, 1.0F),   // blade
                PartPose.m_171423_(0.0F, 1.0F, -1.0F, 1.0472F, 0.0F, 0.0F));

        // Legs (textureOffset 68,27)
        PartDefinition leftLeg = root.m_171599_("left_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(68, 27).m_171481_(-3.0F, 0.0F, -4.0F, 6.0F, 8.0F, 7.0F),
                PartPose.m_171419_(5.0F, 16.0F, -1.0F));
        // The legs hang from the root, not the body, so body lean leaves them in place.
        PartDefinition rightLeg = root.m_171599_("right_leg",
                CubeListBuilder.m_171558_()
                        .m_171514_(94, 27).m_171481_(-3.0F, 0.0F, -4.0F, 6.0F, 8.0F, 7.0F),
                PartPose.m_171419_(-5.0F, 16.0F, -1.0F));

        // Iron knee pads
        leftLeg.m_171599_("iron_knee_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(76, 105).m_171488_(-2.5F, 3.0F, -4.6F, 5.0F, 3.0F, 1.0F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        rightLeg.m_171599_("iron_knee_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(88, 105).m_171488_(-2.5F, 3.0F, -4.6F, 5.0F, 3.0F, 1.0F, new CubeDeformation(0.25F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Seat — child of the root so it stays fixed while the body moves
        root.m_171599_("seat",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 62).m_171481_(-3.0F, 0.0F, -2.0F, 6.0F, 2.0F, 6.0F),
                PartPose.m_171419_(0.0F, -2.4F, 0.0F));

        // Flight kit: jetpack on the body's back plus a propeller on each leg.
        addJetpack(body);
        addPropeller(leftLeg, "propeller_l");
        addPropeller(rightLeg, "propeller_r");

        return mesh;
    }

    /** Adds the jetpack at its default position on the back. */
    static void addJetpack(PartDefinition body) {
        // Default pivot: 12 above and 7 behind the body's pivot.
        addJetpack(body, -12.0F, 7.0F);
    }

    /**
     * y and z place only the jetpack root; the nozzle pivots are relative to it and move with it.
     */
    static void addJetpack(PartDefinition body, float y, float z) {
        // Each mirrored right-side cube is followed by m_171555_(false), so the next left-side
        // cube is built unmirrored.
        PartDefinition jet = body.m_171599_("jetpack",
                CubeListBuilder.m_171558_()
                        .m_171514_(100, 64).m_171481_(-6.0F, -9.0F, 0.0F, 12.0F, 10.0F, 1.0F)        // back plate
                        .m_171514_(84, 64).m_171481_(2.5F, -10.0F, 0.5F, 4.0F, 12.0F, 4.0F)           // nacelle L
                        .m_171514_(84, 64).m_171480_().m_171481_(-6.5F, -10.0F, 0.5F, 4.0F, 12.0F, 4.0F).m_171555_(false) // nacelle R
                        .m_171514_(100, 84).m_171481_(3.0F, -11.0F, 1.0F, 3.0F, 1.0F, 3.0F)           // exhaust ring L
                        .m_171514_(100, 84).m_171480_().m_171481_(-6.0F, -11.0F, 1.0F, 3.0F, 1.0F, 3.0F).m_171555_(false) // exhaust ring R
                        .m_171514_(120, 76).m_171481_(6.5F, -5.0F, 1.0F, 1.0F, 5.0F, 3.0F)            // coolant pipe L
                        .m_171514_(120, 76).m_171480_().m_171481_(-7.5F, -5.0F, 1.0F, 1.0F, 5.0F, 3.0F).m_171555_(false), // coolant pipe R
                PartPose.m_171419_(0.0F, y, z));
        // Nozzles hang below the nacelles, pivoted at their top so they can tip on X.
        jet.m_171599_("jet_nozzle_l",
                CubeListBuilder.m_171558_()
                        .m_171514_(84, 81).m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 2.0F, 3.0F)        // upper cone
                        .m_171514_(100, 76).m_171481_(-2.5F, 2.0F, -2.5F, 5.0F, 2.0F, 5.0F),      // bell
                PartPose.m_171419_(4.5F, 2.0F, 2.5F));
        // Both cubes are mirrored for the right nozzle. This builder is fresh, so no reset is
        // needed after them.
        jet.m_171599_("jet_nozzle_r",
                CubeListBuilder.m_171558_()
                        .m_171514_(84, 81).m_171480_().m_171481_(-1.5F, 0.0F, -1.5F, 3.0F, 2.0F, 3.0F)
                        .m_171514_(100, 76).m_171480_().m_171481_(-2.5F, 2.0F, -2.5F, 5.0F, 2.0F, 5.0F),
                PartPose.m_171419_(-4.5F, 2.0F, 2.5F));
    }

    /** Propeller at the back of a leg: a hub with two blades (blade_b pre-rotated 90° on Z,
     *  so spinning the root on Z reads as one two-blade propeller). */
    static void addPropeller(PartDefinition leg, String name) {
        // Pivot 6 down and 3 back from the leg's pivot; the spin turns about this point.
        PartDefinition prop = leg.m_171599_(name,
                CubeListBuilder.m_171558_()
                        .m_171514_(110, 68).m_171481_(-1.5F, -1.5F, 0.0F, 3.0F, 3.0F, 2.0F)   // hub
                        .m_171514_(84, 68).m_171481_(-5.0F, -1.0F, 1.0F, 10.0F, 2.0F, 1.0F),  // blade_a
                PartPose.m_171419_(0.0F, 6.0F, 3.0F));
        // Turned a quarter turn on Z from blade_a so the two blades cross.
        prop.m_171599_("blade_b",
                CubeListBuilder.m_171558_()
                        .m_171514_(84, 68).m_171481_(-5.0F, -1.0F, 1.0F, 10.0F, 2.0F, 1.0F),
                PartPose.m_171430_(0.0F, 0.0F, 0.5F * (float) Math.PI));
    }

    /** Propeller spin angle (rad); speed grows with limbSwingAmount. */
    public static float propellerSpin(float ageInTicks, float limbSwingAmount) {
        // The rate is 0.6 rad per tick at rest and 1.8 at limbSwingAmount 1 or more; only the
        // upper end is clamped. For example, ageInTicks 10 with amount 0.5 gives 10 * 1.2 = 12
        // rad.
        return ageInTicks * (0.6F + 1.2F * Math.min(1.0F, limbSwingAmount));
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch) {
        // Every part returns to its defined pose first. The flight, propeller and core-sacrifice
        // code below adds with +=, and without this reset those offsets would pile up from frame
        // to frame.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);

        // Upgrade parts are drawn only once upgraded, or while the upgrade animation plays.
        boolean up = entity.isUpgraded() || entity.upgradeState.m_216984_();
        // The first argument is always true here, so this class always draws the jetpack.
        // Subclasses change that by overriding showsJetpack.
        jetpack.f_104207_ = showsJetpack(entity);
        // up covers both the upgraded state and the span of the upgrade animation.
        visor.f_104207_ = up; upgradeArmor.f_104207_ = up; energySword.f_104207_ = up;
        ironArmor.f_104207_ = up; ironPauldronL.f_104207_ = up; ironPauldronR.f_104207_ = up;
        ironKneeL.f_104207_ = up; ironKneeR.f_104207_ = up;

        // Head look — a damped share of the head yaw.
        head.f_104204_ = netHeadYaw * ((float) Math.PI / 180F) * 0.15F;

        // No walk cycle while airborne or in flight phases that own the legs.
        boolean airborne = entity.legsAirborne();
        // This zeroes the local value, so the flight running lean and the propeller spin further
        // down also see 0 while airborne or in these phases.
        if (HamsterRobot.suppressesLimbSwing(entity.flightPhase()) || airborne) limbSwingAmount = 0.0F;
        // The interaction one-shots drive the arms themselves.
        boolean armsBusy = entity.pickUpState.m_216984_() || entity.putDownState.m_216984_()
                || entity.shoulderState.m_216984_() || entity.headState.m_216984_();

        // Carrying a rider: hold the arms out.
        if (entity.isCarrying() && !armsBusy) applyHeldPose(this);

        // Base walking cycle
        this.m_267799_(HamsterRobotAnimations.WALK, limbSwing, limbSwingAmount, 1.0F, 2.5F);

        // Cinematic poses, applied after the walk cycle so they override it.
        if (entity.cinePose() == 1) {
            float cheer = Mth.m_14031_(ageInTicks * 2.1F) * 0.06F;     // small wave
            body.f_104203_ += 0.55F + cheer;                            // lean back
            head.f_104203_ -= 0.35F;                                    // head up
            // The arms are assigned, not added, so the walk swing and held pose are replaced. The
            // body and head lines above add to theirs.
            leftArm.f_104203_ = -1.35F + cheer;                         // both arms raised
            rightArm.f_104203_ = -1.35F - cheer;
            leftArm.f_104205_ = 0.25F; rightArm.f_104205_ = -0.25F;
            leftLeg.f_104203_ = 0.75F; rightLeg.f_104203_ = 0.6F;
        } else if (entity.cinePose() == 3) {
            leftArm.f_104203_ = -1.45F;                                 // both arms forward
            rightArm.f_104203_ = -1.45F;
            leftArm.f_104205_ = 0.12F; rightArm.f_104205_ = -0.12F;
            leftLeg.f_104203_ = 0.0F; rightLeg.f_104203_ = 0.0F;        // legs straight
        } else if (airborne) {
            // Light leg dangle while airborne.
            float sway = Mth.m_14031_(ageInTicks * 0.12F) * 0.05F;
            // Reached only when no cine pose is set.
            leftLeg.f_104203_ = 0.22F + sway; rightLeg.f_104203_ = 0.22F - sway;
            leftLeg.f_104205_ = -0.04F; rightLeg.f_104205_ = 0.04F;
        }

        // One-shot keyframe animations.
        m_233381_(entity.mountState,     HamsterRobotAnimations.MOUNT,           ageInTicks);
        m_233381_(entity.dismountState,  HamsterRobotAnimations.DISMOUNT,        ageInTicks);
        m_233381_(entity.pickUpState,    HamsterRobotAnimations.PICK_UP,         ageInTicks);
        m_233381_(entity.putDownState,   HamsterRobotAnimations.PUT_DOWN,        ageInTicks);
        m_233381_(entity.shoulderState,  HamsterRobotAnimations.PLACE_ON_SHOULDER, ageInTicks);
        m_233381_(entity.headState,      HamsterRobotAnimations.PLACE_ON_HEAD,   ageInTicks);
        m_233381_(entity.punchState,     HamsterRobotAnimations.PUNCH,           ageInTicks);
        m_233381_(entity.coreState,      HamsterRobotAnimations.CORE_BLAST,      ageInTicks);
        m_233381_(entity.slashState,     HamsterRobotAnimations.SLASH,           ageInTicks);
        m_233381_(entity.upgradeState,   HamsterRobotAnimations.UPGRADE,         ageInTicks);
        // While shielding, play the shield animation up to 0.3s and hold that frame.
        float pt = ageInTicks - entity.f_19797_;
        if (entity.isShielding(pt)) {
            // A running shield state gets its elapsed time updated before it is read.
            if (entity.shieldState.m_216984_()) entity.shieldState.m_216974_(ageInTicks, 1.0F);
            // Elapsed shield time in seconds. When the state is not running it falls back to 1.0,
            // which the 0.3 cap turns into the held last frame. For example, 120 ms elapsed
            // samples at 120 ms, and 800 ms samples at 300 ms.
            float shieldSec = entity.shieldState.m_216984_() ? entity.shieldState.m_216981_() / 1000.0F : 1.0F;
            // The cast drops any fraction of a millisecond.
            long ms = (long)(Math.min(shieldSec, 0.3F) * 1000.0F);
            // CACHE is one scratch vector reused by every call rather than a new one per frame.
            KeyframeAnimations.m_232319_(this, HamsterRobotAnimations.SHIELD, ms, 1.0F, CACHE);
        } else {
            m_233381_(entity.shieldState, HamsterRobotAnimations.SHIELD, ageInTicks);
        }

        // Raise the firing arm toward the controller's pitch, easing in and out.
        int action = entity.getClientAction(pt);
        float t = entity.getClientActionSeconds(pt);
        if (action == 7 && t < 1.75F) {
            // Weight for the aim blend. From t 0 to 0.15 s it ramps 0 to 1, holds 1 until 1.05 s,
            // drops to 0 by 1.25 s, and stays 0 until the 1.75 s cutoff. For example, t = 1.15
            // gives 0.5.
            float k = t < 0.15F ? t / 0.15F : 1f - Math.min(1f, Math.max(0f, (t - 1.05F) / 0.2F));   // ease up, hold, relax
            // With no controlling passenger the arm aims at pitch 0.
            float pitch = entity.m_6688_() != null ? entity.m_6688_().m_5686_(pt) : 0f;
            rightArm.f_104203_ = Mth.m_14179_(k, rightArm.f_104203_, HamsterRobot.armAimXRot(pitch));
        }
        // Head tips back briefly.
        if (action == 13 && t < 0.6F) {
            // The sine runs 0 to 1 and back to 0 over 0.6 s, so the head tips furthest, 0.12 rad,
            // at 0.3 s.
            head.f_104203_ -= 0.12F * Mth.m_14031_(t / 0.6F * (float) Math.PI);
        }

        // Order matters here. Flight poses go first, then the propeller leg paddle adds on top.
        // The core-sacrifice step ends with the faint limp blend, which pulls the main limbs
        // toward the limp pose over everything before it.
        animateFlight(entity, limbSwing, limbSwingAmount, ageInTicks, pt);
        animatePropellers(entity, limbSwingAmount, ageInTicks, pt);
        animateCoreSacrifice(entity, ageInTicks, pt);
        // Eyelids are shown only while noticeably closed.
        float closed = entity.eyesClosed(pt);
        // The lids draw only above 2% closed.
        eyelids.f_104207_ = closed > 0.02F;
        // Keep the lid scale above zero.
        eyelids.f_233554_ = Math.max(0.02F, closed);
        // These two calls come after every other pose change in this method.
        HandshakeClient.applyArm(this, entity, ageInTicks);
        ArmyClient.applyArm(this, entity, ageInTicks);
    }

    /** Poses for the core-sacrifice flight phases, then the faint blend on top. */
    private void animateCoreSacrifice(T e, float ageInTicks, float pt) {
        int cph = e.flightPhase();
        // Dangle for the three core-sacrifice phases, scaled by awake so it reaches zero at full
        // faint.
        if (cph == 25 || cph == 22 || cph == 23) {
            float sway = Mth.m_14031_(ageInTicks * 0.18F);
            // Fades as the faint takes over.
            float awake = 1.0F - e.faintLimp(pt);
            leftLeg.f_104203_ += (0.25F + 0.06F * sway) * awake;
            rightLeg.f_104203_ += (0.18F - 0.06F * sway) * awake;
            jetNozzleL.f_104203_ += 0.05F * awake; jetNozzleR.f_104203_ += 0.05F * awake;
        }
        // Leans back with the core charge, with a small shake.
        if (cph == 25) {
            float k = e.coreCharge(pt);
            float shake = Mth.m_14031_(ageInTicks * 2.3F) * 0.02F * k;
            body.f_104203_ -= 0.08F * k + shake;
            head.f_104203_ -= 0.06F * k;
        }
        if (cph == 22) {
            // Ramps in over the first 10 ticks of the phase.
            float k = HamsterRobot.smoothstep(e.flightTicks(pt) / 10.0F);
            float shake = Mth.m_14031_(ageInTicks * 1.9F) * 0.025F;
            body.f_104203_ -= (0.14F + shake) * k;
            head.f_104203_ -= 0.12F * k;
            leftLeg.f_104203_ += 0.12F * k; rightLeg.f_104203_ -= 0.12F * k;
        }
        // Runs for every flight phase, not just 25, 22 and 23, and comes last in this method.
        float k = e.faintLimp(pt);
        if (k > 0.0F) limpPose(this, k);
    }

    /** Blends the pose toward {@link HamsterRobot#SPACE_LIMP_POSE} by k. */
    static void limpPose(HamsterRobotModel<?> m, float k) {
        float[] p = HamsterRobot.SPACE_LIMP_POSE;
        m.head.f_104203_ = Mth.m_14179_(k, m.head.f_104203_, p[0]);
        m.head.f_104205_ = Mth.m_14179_(k, m.head.f_104205_, p[1]);
        m.head.f_104204_ = Mth.m_14179_(k, m.head.f_104204_, 0.0F);
        m.body.f_104203_ = Mth.m_14179_(k, m.body.f_104203_, p[2]);
        m.body.f_104204_ = Mth.m_14179_(k, m.body.f_104204_, 0.0F);
        m.body.f_104205_ = Mth.m_14179_(k, m.body.f_104205_, 0.0F);
        m.leftArm.f_104203_ = Mth.m_14179_(k, m.leftArm.f_104203_, p[3]);
        m.leftArm.f_104205_ = Mth.m_14179_(k, m.leftArm.f_104205_, p[4]);
        m.leftArm.f_104204_ = Mth.m_14179_(k, m.leftArm.f_104204_, 0.0F);
        m.rightArm.f_104203_ = Mth.m_14179_(k, m.rightArm.f_104203_, p[5]);
        m.rightArm.f_104205_ = Mth.m_14179_(k, m.rightArm.f_104205_, p[6]);
        m.rightArm.f_104204_ = Mth.m_14179_(k, m.rightArm.f_104204_, 0.0F);
        m.leftLeg.f_104203_ = Mth.m_14179_(k, m.leftLeg.f_104203_, p[7]);
        m.leftLeg.f_104204_ = Mth.m_14179_(k, m.leftLeg.f_104204_, 0.0F);
        m.leftLeg.f_104205_ = Mth.m_14179_(k, m.leftLeg.f_104205_, 0.0F);
        m.rightLeg.f_104203_ = Mth.m_14179_(k, m.rightLeg.f_104203_, p[8]);
        m.rightLeg.f_104204_ = Mth.m_14179_(k, m.rightLeg.f_104204_, 0.0F);
        m.rightLeg.f_104205_ = Mth.m_14179_(k, m.rightLeg.f_104205_, 0.0F);
    }

    /** Propeller growth and spin. The spin is a pure function of ageInTicks, so it never drifts. */
    private void animatePropellers(T e, float limbSwingAmount, float ageInTicks, float pt) {
        // Interpolates by pt between the previous and current tick's extension.
        float k = Mth.m_14179_(pt, e.propellerOutO, e.propellerOut);   // extended amount 0..1
        boolean show = k > 0.01F;
        propellerL.f_104207_ = show; propellerR.f_104207_ = show;
        // When hidden, the legs get no paddle either.
        if (!show) return;
        // For example, k = 0.25 gives about 0.156, k = 0.5 gives 0.5, and k = 1 gives 1.
        float s = k * k * (3.0F - 2.0F * k);   // smoothstep(k)
        for (ModelPart p : new ModelPart[]{ propellerL, propellerR }) {
            // Scaled on all three axes, so the whole propeller grows from its pivot.
            p.f_233553_ = s; p.f_233554_ = s; p.f_233555_ = s;   // blades grow out of the hub
        }
        float spin = propellerSpin(ageInTicks, limbSwingAmount);
        propellerL.f_104205_ = spin;           // Z spin; blade_b is pre-rotated 90°
        // The two propellers turn at the same rate in opposite directions.
        propellerR.f_104205_ = -spin;          // mirrored hubs → mirrored spin
        // Leg paddle, scaled with the extension.
        float paddle = Mth.m_14031_(ageInTicks * 0.25F) * 0.12F;
        leftLeg.f_104203_ += (0.3F + paddle) * s;
        rightLeg.f_104203_ += (0.3F - paddle) * s;
    }

    /** Whether the back jetpack renders. */
    protected boolean showsJetpack(T e) { return jetpackVisible(true, e.isJetpacking()); }

    /** Pure decision for {@link #showsJetpack}. */
    public static boolean jetpackVisible(boolean hamsterRobot, boolean jetpacking) {
        // True whenever either flag is true.
        return hamsterRobot || jetpacking;
    }

    /** Flight-phase poses, additive over the freshly reset pose. */
    private void animateFlight(T e, float limbSwing, float limbSwingAmount, float ageInTicks, float pt) {
        int ph = e.flightPhase();
        // Phase 0 leaves the pose untouched.
        if (ph == 0) return;
        float t = e.flightTicks(pt);                 // ticks into the phase
        switch (ph) {
            case 1 -> {                              // running lean, grows with the gait
                // For example, limbSwingAmount 0.5 gives run 0.8, and 0.625 or more gives 1.
                float run = Mth.m_14036_(limbSwingAmount * 1.6F, 0f, 1f);
                float c = Mth.m_14089_(limbSwing * 0.9F);
                body.f_104203_ += 0.22F * run;
                head.f_104203_ -= 0.12F * run;
                leftArm.f_104203_  += -0.9F * c * run; rightArm.f_104203_ += 0.9F * c * run;   // run arms
                leftLeg.f_104203_  +=  0.55F * c * run; rightLeg.f_104203_ += -0.55F * c * run;
            }
            case 2 -> {
                // Rises to 1 at t = 3 and back to 0 at t = 6, then stays 0 once the clamp holds at
                // 1.
                float k = Mth.m_14031_(
                        Mth.m_14036_(t / 6.0F, 0f, 1f) * (float) Math.PI);
                body.f_104203_ += 0.18F * k;
            }
            case 3, 4, 5, 7 -> {                     // airborne: gentle leg swing and nozzle tilt
                float sway = Mth.m_14031_(ageInTicks * 0.18F);
                leftLeg.f_104203_ += 0.25F + 0.08F * sway;
                rightLeg.f_104203_ += 0.18F - 0.08F * sway;
                // Phase 3 tips the nozzles by 0.18 and phase 5 by -0.2, while phases 4 and 7 rock
                // them by up to 0.05.
                float tilt = ph == 3 ? 0.18F
                           : ph == 5 ? -0.2F
                           : 0.05F * sway;
                jetNozzleL.f_104203_ += tilt; jetNozzleR.f_104203_ += tilt;
                if (ph == 7) {
                    float k = t / 10.0F;
                    // up rises from 0 to 1 over ticks 0 to 4, falls to 0 at tick 5, and stays at
                    // -1 from tick 6 on. Negative values swing the arms the other way and dip the
                    // body. For example, t = 5.5 gives up = -0.5, so the arms get +0.7 and the
                    // body +0.125.
                    float up = k < 0.4F ? k / 0.4F : 1f - Math.min(1f, (k - 0.4F) / 0.2F) * 2f;
                    leftArm.f_104203_  += -1.4F * up;          // arms up, then forward
                    rightArm.f_104203_ += -1.4F * up;
                    body.f_104203_     +=  0.25F * Math.max(0f, -up);   // dip the body at the end
                }
            }
            case 6, 15 -> {
                // The same arch over 12 ticks, peaking at t = 6.
                float k = Mth.m_14031_(
                        Mth.m_14036_(t / 12.0F, 0f, 1f) * (float) Math.PI);
                body.f_104203_ += 0.15F * k;
                leftLeg.f_104203_  -= 0.30F * k; rightLeg.f_104203_ -= 0.30F * k;
            }
            case 11 -> {
                // Linear from 0 to 1 over 8 ticks, then held.
                float k = Mth.m_14036_(t / 8.0F, 0f, 1f);
                body.f_104203_ += 0.12F * k;
                leftArm.f_104205_ += 0.4F * k;
                rightArm.f_104205_ -= 0.4F * k;
            }
            case 12, 13, 14 -> {                     // arms spread out
                leftArm.f_104205_ += 0.9F;
                rightArm.f_104205_ -= 0.9F;
                leftArm.f_104203_ += 0.5F;
                rightArm.f_104203_ += 0.5F;
            }
            case 16 -> {                             // crouch with a periodic beat and a coil near the end
                float w = 36.0F;
                float k = HamsterRobot.smoothstep(t / 10.0F);
                // With w = 36 the coil argument is 0 at t = 26 and 1 at t = 34.
                float coil = HamsterRobot.smoothstep((t - (w - 10.0F)) / 8.0F);
                // beat restarts every 12 ticks. It is exp(-5x), with x the fraction of the current
                // period: 1 at its start and about 0.007 at its end, scaled by k.
                float beat = (float) Math.exp(-(Math.max(0.0F, t) % 12.0F / 12.0F) * 5.0F) * k;
                body.f_104203_ += 0.28F * k + 0.14F * coil + 0.04F * beat;
                head.f_104203_ -= 0.12F * coil;
                leftLeg.f_104203_ -= 0.35F * k + 0.15F * coil;
                rightLeg.f_104203_ -= 0.35F * k + 0.15F * coil;
                leftArm.f_104203_ += 0.9F * k + 0.35F * coil;
                rightArm.f_104203_ += 0.9F * k + 0.35F * coil;
            }
            case 17 -> {
                float k = HamsterRobot.smoothstep(t / 7f);
                body.f_104203_ -= 0.45F * k; head.f_104203_ += 0.2F * k;
                leftLeg.f_104203_ -= 1.35F * k; rightLeg.f_104203_ -= 1.20F * k;
                leftArm.f_104203_ += 1.10F * k; rightArm.f_104203_ += 1.10F * k;
                leftArm.f_104205_ += 0.35F * k; rightArm.f_104205_ -= 0.35F * k;
            }
            case 18 -> {
                // The same arch stretched over 24 ticks, peaking at t = 12.
                float k = Mth.m_14031_(Mth.m_14036_(t / 24.0F, 0f, 1f) * (float) Math.PI);
                body.f_104203_ += 0.18F * k;
                leftLeg.f_104203_  -= 0.30F * k; rightLeg.f_104203_ -= 0.30F * k;
            }
            case 19 -> {                             // dangling legs, nozzles tipped
                float sway = Mth.m_14031_(ageInTicks * 0.22F);
                leftLeg.f_104203_ += 0.35F + 0.06F * sway;
                rightLeg.f_104203_ += 0.28F - 0.06F * sway;
                jetNozzleL.f_104203_ += 0.22F; jetNozzleR.f_104203_ += 0.22F;
                head.f_104203_ -= 0.25F;
            }
            case 20, 21 -> {
                // Leg swing fades out as the limp pose blends in.
                float k = HamsterRobot.spaceLimpBlend(ph, t);
                float sway = Mth.m_14031_(ageInTicks * 0.18F) * (1f - k);
                leftLeg.f_104203_ += (0.25F + 0.08F * sway) * (1f - k);
                rightLeg.f_104203_ += (0.18F - 0.08F * sway) * (1f - k);
                // This can run twice in one frame: here, and again from animateCoreSacrifice when
                // faintLimp is positive.
                if (k > 0.0F) limpPose(this, k);
            }
            default -> {}
        }
    }

    /** Held-rider arm pose, added on top of the current pose. */
    public static void applyHeldPose(HamsterRobotModel<?> m) {
        // 0.6109 rad is 35° and 0.1745 rad is 10°; roll is mirrored between the sides.
        m.leftArm.f_104203_  += -0.6109F; m.leftArm.f_104205_  += 0.1745F;
        m.rightArm.f_104203_ += -0.6109F; m.rightArm.f_104205_ += -0.1745F;
        // The hands curl inward to cup the rider.
        m.leftHand.f_104203_  += 0.6981F;
        m.rightHand.f_104203_ += 0.6981F;
    }
}
