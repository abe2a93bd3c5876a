package com.melvazo.hamstermod.client;

import com.google.common.collect.ImmutableList;
import com.melvazo.hamstermod.entity.Hamster;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.AgeableListModel;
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
 * Procedural model for the Hamster: a chunky body, a large head with ears, eyes and
 * nose, four stub legs. All animation is computed in {@link #m_6973_}.
 */
public class HamsterModel<T extends Hamster> extends AgeableListModel<T> {

    /**
     * Layer id hamstermod:hamster, distinct from the helicopter layer.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("hamstermod", "hamster"), "main");

    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart leftFrontLeg;
    private final ModelPart rightFrontLeg;
    private final ModelPart leftHindLeg;
    private final ModelPart rightHindLeg;

    public HamsterModel(ModelPart root) {
        super(true, 4F, 1F);
        this.body = root.m_171324_("body");
        this.head = root.m_171324_("head");
        this.leftFrontLeg = root.m_171324_("left_front_leg");
        this.rightFrontLeg = root.m_171324_("right_front_leg");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
    }

    /**
     * Texture layout: the 6x5x8 body unwraps to 28x13 texels at (0,0), so the head starts at u 28
     * and the legs at v 13. The 7x5x5 head takes u 28-51, so the ears start at u 52.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // body — texture (0,0) box 6 wide (x) x 5 tall x 8 long (z)
        root.m_171599_("body",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3F, -2.5F, -4F, 6F, 5F, 8F),
                PartPose.m_171419_(0F, 19.5F, 0F));

        // head — texture (28,0) box 7 wide x 5 tall x 5 long. Left of the face is +x.
        PartDefinition head = root.m_171599_("head",
                CubeListBuilder.m_171558_().m_171514_(28, 0).m_171481_(-3.5F, -3F, -5F, 7F, 5F, 5F),
                PartPose.m_171419_(0F, 19F, -3.5F));

        // ears: 2x2x1 on top of the head
        head.m_171599_("left_ear", CubeListBuilder.m_171558_().m_171514_(52, 0)
                .m_171481_(-1F, -2F, -0.5F, 2F, 2F, 1F), PartPose.m_171419_(2.5F, -3F, -2F));
        head.m_171599_("right_ear", CubeListBuilder.m_171558_().m_171514_(52, 3)
                .m_171481_(-1F, -2F, -0.5F, 2F, 2F, 1F), PartPose.m_171419_(-2.5F, -3F, -2F));

        // eyes: 3x3x1 on the front face; right eye mirrors the left
        head.m_171599_("left_eye", CubeListBuilder.m_171558_().m_171514_(0, 17)
                .m_171481_(-1.5F, -1.5F, -1.05F, 3F, 3F, 1F), PartPose.m_171419_(2F, -1.5F, -5F));
        // Each 3x3x1 eye unwraps to 8 texels wide, so the right eye's texture starts at u 8.
        head.m_171599_("right_eye", CubeListBuilder.m_171558_().m_171514_(8, 17)
                .m_171481_(-1.5F, -1.5F, -1.05F, 3F, 3F, 1F), PartPose.m_171419_(-2F, -1.5F, -5F));
        head.m_171599_("nose", CubeListBuilder.m_171558_().m_171514_(58, 0)
                .m_171481_(-0.5F, -0.5F, -0.6F, 1F, 1F, 1F), PartPose.m_171419_(0F, 0.5F, -5F));

        // legs: 2x2x2 stubs, pivot at the TOP of each leg so swing code rotates them
        // like a quadruped's legs
        leg(root, "left_front_leg", 0, 1.8F, -2.5F);
        leg(root, "right_front_leg", 8, -1.8F, -2.5F);
        leg(root, "left_hind_leg", 16, 1.8F, 2.5F);
        leg(root, "right_hind_leg", 24, -1.8F, 2.5F);

        // The lowest texels used are the eyes, rows 17-20, so a 32-row sheet is enough.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    /**
     * All legs share v 13; only u changes, in steps of 8 (a 2x2x2 box unwraps to 8x4). Pivot y 22
     * is the body's underside, so a leg spans y 22..24.
     */
    private static void leg(PartDefinition root, String name, int u, float x, float z) {
        root.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(u, 13).m_171481_(-1F, 0F, -1F, 2F, 2F, 2F),
                PartPose.m_171419_(x, 22F, z));
    }

    /**
     * Both lists are drawn with the incoming pose, head first, with nothing applied between them.
     */
    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float r, float g, float b, float a) {
        m_5607_().forEach(p -> p.m_104306_(pose, vertexConsumer, packedLight, packedOverlay, r, g, b, a));
        m_5608_().forEach(p -> p.m_104306_(pose, vertexConsumer, packedLight, packedOverlay, r, g, b, a));
    }

    @Override
    protected Iterable<ModelPart> m_5607_() {
        return ImmutableList.of(head);
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return ImmutableList.of(body, leftFrontLeg, rightFrontLeg, leftHindLeg, rightHindLeg);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // 0.017453292 is pi/180, degrees to radians: 90 degrees of yaw gives about 1.571.
        this.head.f_104203_ = headPitch * 0.017453292F;
        this.head.f_104204_ = netHeadYaw * 0.017453292F;

        // legs wiggle with walking speed; diagonal pairs swing together
        float swing = Mth.m_14089_(limbSwing * 1.3F) * 1.4F * limbSwingAmount;
        // With limbSwingAmount 0 all four legs rest at 0. At 1 the swing can reach 1.4 radians,
        // about 80 degrees.
        this.leftFrontLeg.f_104203_ = swing;
        this.rightHindLeg.f_104203_ = swing;
        this.rightFrontLeg.f_104203_ = -swing;
        this.leftHindLeg.f_104203_ = -swing;

        // This is ageInTicks minus entity.f_19797_, for example 100.25 - 100 = 0.25.
        float pt = ageInTicks - entity.f_19797_;
        float bow = entity.bowAmount(pt);
        if (bow > 0F) {
            // the whole hamster drops into a bow (front end down) with a little nod
            float nod = 0.12F * Mth.m_14031_(ageInTicks * 0.08F);
            // This blends from the tracked pitch to 0.95 + nod as bow goes 0 to 1. At bow 0.5 the
            // head drops to y 19.8 and z -3.2, and the body tilts 0.16.
            this.head.f_104203_ = this.head.f_104203_ * (1F - bow) + (0.95F + nod) * bow;
            this.head.f_104204_ *= 1F - bow;
            this.head.f_104201_ = 19F + 1.6F * bow;
            this.head.f_104202_ = -3.5F + 0.6F * bow;
            this.body.f_104203_ = 0.32F * bow; // front end drops
            this.body.f_104201_ = 19.5F + 0.4F * bow;
        } else {
            // Fields keep their last values between frames and across hamsters, so the rest pose
            // from createBodyLayer is written back here. Head pitch and yaw need no reset because
            // they are set at the top every call.
            this.head.f_104201_ = 19F;
            this.head.f_104202_ = -3.5F;
            this.body.f_104203_ = 0F;
            this.body.f_104201_ = 19.5F;
        }
    }
}
