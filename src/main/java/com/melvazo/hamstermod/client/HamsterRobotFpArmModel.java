package com.melvazo.hamstermod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * First-person right arm of the hamster robot, with its hand and laser barrel. The arm
 * is authored dangling along +Y; all positioning happens in
 * {@link #applyFirstPersonTransform}.
 */
public class HamsterRobotFpArmModel extends Model {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("hamstermod", "hamster_robot_fp_arm"), "main");

    public static final ResourceLocation TEXTURE = new ResourceLocation("hamstermod",
            "textures/entity/hamster_robot.png");

    private final ModelPart root;
    public final ModelPart rightArm;
    public final ModelPart rightHand;
    public final ModelPart laserBarrel;

    public HamsterRobotFpArmModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.root = root;
        this.rightArm = root.m_171324_("right_arm");
        this.rightHand = rightArm.m_171324_("right_hand");
        this.laserBarrel = rightArm.m_171324_("laser_barrel");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition rightArm = root.m_171599_("right_arm",
                CubeListBuilder.m_171558_().m_171514_(78, 49)
                        .m_171481_(-1.5F, 0F, -1.5F, 3F, 6F, 3F), // upper arm
                PartPose.f_171404_);

        // The hand pivots at y 6, the end of the 6-tall upper arm, so setGrip bends it at that
        // joint.
        rightArm.m_171599_("right_hand",
                CubeListBuilder.m_171558_().m_171514_(70, 62)
                        .m_171481_(-1.5F, 0F, -1.5F, 3F, 2F, 3F), // hand at the end of the arm
                PartPose.m_171419_(0F, 6F, 0F));

        // The housing (z -2..0 from pivot -1.5) lies against the arm's -z face at -1.5. The tip
        // continues it from y 5 to 7.
        rightArm.m_171599_("laser_barrel",
                CubeListBuilder.m_171558_().m_171514_(0, 80)
                        .m_171481_(-1F, 0F, -2F, 2F, 5F, 2F)     // barrel housing
                        .m_171514_(16, 80)
                        .m_171481_(-1F, 5F, -2F, 2F, 2F, 2F),    // barrel tip
                PartPose.m_171419_(0F, 2F, -1.5F));

        // 128x128 is needed because the barrel texture starts at v 80.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /** Bends the hand by {@code grip}. */
    public void setGrip(float grip) {
        // This is not clamped: grip 0.5 gives 20 degrees, grip 2 gives 80.
        rightHand.f_104203_ = grip * 0.6981F; // about 40 degrees per unit of grip
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight,
                               int packedOverlay, float red, float green, float blue, float alpha) {
        // Rendering root draws the arm together with its hand and barrel children.
        this.root.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Lifts the dangling arm into view in front of the camera and tilts it with the swing.
     *
     * @param equipProgress lowering distance at equip/unequip
     * @param swingProgress the attack swing progress
     */
    public static void applyFirstPersonTransform(PoseStack poseStack, float equipProgress,
                                                 float swingProgress) {
        // At equipProgress 1 the arm drops to y -1.15.
        poseStack.m_252880_(0.5F, -0.55F + equipProgress * -0.6F, -0.6F); // right side of the view, lowered while equipping
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-12F));
        // Swing adds up to -30 degrees: at swingProgress 1 this is -105.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-75F + swingProgress * -30F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180F));
        // Pose stack operations apply to vertices in reverse order, so this scale acts first and
        // the translation last. Reordering these lines moves the arm.
        poseStack.m_85841_(1.75F, 1.75F, 1.75F);
    }
}
