/*
 * Defines the King Zombie mesh and poses it each frame. createBodyLayer builds a head with a crown
 * child, a body with a cape child, two forward-pointing arms and two legs on a 128x128 sheet, and
 * the constructor looks up those parts by the same names, so a name changed in one place must
 * change in the other. Each animation pass returns every part to its default pose, sets head look
 * angles and a slow arm bob, then layers the walk or flee cycle and the attack, arm-rip and swat
 * animations driven by the entity's animation states.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.KingZombie;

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

/** King Zombie: crowned, caped zombie with arms held forward. */
public class KingZombieModel<T extends KingZombie> extends HierarchicalModel<T> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("hamstermod", "king_zombie"), "main");

    /**
     * Kept private and handed out only through the override below, which the hierarchical base
     * class uses to draw the model and to find parts by name for keyframe animations.
     */
    private final ModelPart root;
    public final ModelPart head;
    public final ModelPart crown;
    public final ModelPart body;
    public final ModelPart cape;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public KingZombieModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        // The crown is a child of the head, so it turns with every head yaw and pitch without its
        // own code.
        this.crown = head.m_171324_("crown");
        this.body = root.m_171324_("body");
        // Likewise the cape hangs from the body and follows it.
        this.cape = body.m_171324_("cape");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The head box runs from y -8 to 0 above its pivot, so the crown's offset of -8 puts its
        // 2-high ring right on top of the head, with the points rising above that.
        PartDefinition head = root.m_171599_("head",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4, -8, -4, 8, 8, 8),
                PartPose.m_171419_(0, 0, 0));
        // Stylized crown: ring plus five points.
        head.m_171599_("crown", CubeListBuilder.m_171558_()
                .m_171514_(0, 16).m_171481_(-4.5f, -2, -4.5f, 9, 2, 9)
                .m_171514_(40, 16).m_171481_(-4.5f, -4, -4.5f, 1, 2, 1)
                .m_171514_(44, 16).m_171481_(3.5f, -4, -4.5f, 1, 2, 1)
                .m_171514_(48, 16).m_171481_(-0.5f, -4.5f, -4.5f, 1, 3, 1)
                .m_171514_(52, 16).m_171481_(-4.5f, -4, 3.5f, 1, 2, 1)
                .m_171514_(56, 16).m_171481_(3.5f, -4, 3.5f, 1, 2, 1),
                PartPose.m_171419_(0, -8, 0));

        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_()
                        .m_171514_(32, 0).m_171481_(-4, 0, -2, 8, 12, 4)
                        .m_171514_(40, 24).m_171481_(3.5f, 0, -2.5f, 2, 2, 5), // shoulder line
                PartPose.m_171419_(0, 0, 0));
        // The pivot at z 2 is the back face of the body box (z -2 to 2), and the 0.1047 rad tilt
        // (about 6 degrees) about X lets the cape hang slightly off the back.
        body.m_171599_("cape", CubeListBuilder.m_171558_()
                        .m_171514_(0, 32).m_171481_(-5, 0, 0, 10, 22, 1),
                PartPose.m_171423_(0, 0, 2, 0.1047f, 0, 0));

        // Arms held straight forward.
        root.m_171599_("right_arm",
                CubeListBuilder.m_171558_().m_171514_(56, 0).m_171481_(-3, -2, -2, 4, 12, 4),
                PartPose.m_171423_(-5, 2, 0, -1.5708f, 0, 0));
        // Arms pivot at x ±5 with boxes mirrored about those pivots (-3..1 and -1..3); the -π/2
        // rotation about X is the default pose that the reset in the animation method restores.
        root.m_171599_("left_arm",
                CubeListBuilder.m_171558_().m_171514_(72, 0).m_171481_(-1, -2, -2, 4, 12, 4),
                PartPose.m_171423_(5, 2, 0, -1.5708f, 0, 0));
        // Legs pivot at y 12, where the 12-high body box ends.
        root.m_171599_("right_leg",
                CubeListBuilder.m_171558_().m_171514_(88, 0).m_171481_(-2, 0, -2, 4, 12, 4),
                PartPose.m_171419_(-1.9f, 12, 0));
        root.m_171599_("left_leg",
                CubeListBuilder.m_171558_().m_171514_(104, 0).m_171481_(-2, 0, -2, 4, 12, 4),
                PartPose.m_171419_(1.9f, 12, 0));

        // The 128x128 size must match the texture file and the arm model, which shares its
        // left-arm UVs.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public ModelPart m_142109_() {
        return root;
    }

    @Override
    public void m_6973_(T e, float limb, float limbAmount, float age, float netYaw, float pitch) {
        // Returns every part to the pose from createBodyLayer, so rotations set or added last
        // frame do not pile up.
        m_142109_().m_171331_().forEach(ModelPart::m_233569_);
        // Converts degrees to radians, e.g. a netYaw of 90 gives about 1.571.
        head.f_104204_ = netYaw * ((float) Math.PI / 180f);
        head.f_104203_ = pitch * ((float) Math.PI / 180f);
        // Sine of age×0.067 scaled to ±0.05 rad, a period of about 94 ticks; the arms take it with
        // opposite signs so they drift apart and together.
        float bob = Mth.m_14031_(age * 0.067f) * 0.05f; // menacing held pose
        rightArm.f_104203_ = -1.5707964f + bob;
        leftArm.f_104203_ = -1.5707964f - bob;
        // Small opposite Z tilts on the two arms, set fresh every frame after the reset.
        rightArm.f_104205_ = 0.08f;
        leftArm.f_104205_ = -0.08f;
        // The walk cycle and the flee run are exclusive; both use a maximum speed of 1 and a scale
        // of 2.5.
        if (!e.isFleeing()) {
            this.m_267799_(KingZombieAnimations.WALK, limb, limbAmount, 1f, 2.5f);
        }
        // Hide the left arm once it has been lost.
        leftArm.f_104207_ = !e.isArmLost();
        // With limbAmount 0.2 the run still plays at 0.6, so a fleeing boss standing still keeps
        // moving its legs.
        if (e.isFleeing()) {
            // Keep the flee animation at a minimum speed.
            this.m_267799_(KingZombieAnimations.FLEE_RUN, limb, Math.max(0.6f, limbAmount), 1f, 2.5f);
        }
        // Each keyframe animation plays only while its state is started, and is applied after the
        // hand-set pose and the walk or flee cycle.
        this.m_233381_(e.attackState, KingZombieAnimations.ATTACK, age);
        this.m_233381_(e.armRipState, KingZombieAnimations.ARM_RIP, age);
        this.m_233381_(e.swatState, KingZombieAnimations.SWAT, age);
    }
}
