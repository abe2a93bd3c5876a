/*
 * Draws the StrikeCraft as a flat hull with three guns, built in code, and three
 * HamsterHelicopterModel heads on top. The heads share one model instance that head() re-poses for
 * each draw. The hull parts are tinted and drawn at full brightness with the helicopter texture.
 * Frustum culling is turned off.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.StrikeCraft;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Renders the tri-mothership as three helicopter heads on a flat hull carrying three guns. */
public final class TriMothershipRenderer extends EntityRenderer<StrikeCraft> {
    /**
     * Root part built once in the constructor; it holds the "hull" and "gun" children looked up by
     * name in m_7392_.
     */
    private final ModelPart parts;
    private static final ResourceLocation TEX =
            new ResourceLocation("hamstermod", "textures/entity/hamster_helicopter.png");
    private final HamsterHelicopterModel<StrikeCraft> model;

    public TriMothershipRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new HamsterHelicopterModel<>(
                ctx.m_174023_(HamsterHelicopterModel.LAYER));
        this.f_114477_ = 0;
        net.minecraft.client.model.geom.builders.MeshDefinition mesh =
                new net.minecraft.client.model.geom.builders.MeshDefinition();
        net.minecraft.client.model.geom.builders.PartDefinition root = mesh.m_171576_();
        // Hull box is 80 × 6 × 12 model units, centred on the origin.
        root.m_171599_("hull", net.minecraft.client.model.geom.builders.CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-40, -3, -6, 80, 6, 12), net.minecraft.client.model.geom.PartPose.f_171404_);
        // Gun is a 4 × 14 × 4 barrel with a 6 × 3 × 6 cap starting at y = 14.
        root.m_171599_("gun", net.minecraft.client.model.geom.builders.CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-2, 0, -2, 4, 14, 4)
                .m_171514_(0, 0).m_171481_(-3, 14, -3, 6, 3, 6),
                net.minecraft.client.model.geom.PartPose.f_171404_);
        this.parts = net.minecraft.client.model.geom.builders.LayerDefinition
                .m_171565_(mesh, 64, 64).m_171564_();
    }

    /**
     * Set at the start of m_7392_ so head() can pass the entity to the shared model's animation
     * call.
     */
    private StrikeCraft cur;

    @Override
    public void m_7392_(StrikeCraft e, float yaw, float pt, PoseStack pose,
                        MultiBufferSource buf, int light) {
        cur = e;
        float age = e.f_19797_ + pt;
        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(TEX));
        pose.m_85836_();
        // The turn is 180 degrees minus a value interpolated by pt between two values read from
        // the entity.
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(
                180f - net.minecraft.util.Mth.m_14189_(pt, e.f_19859_, e.m_146908_())));
        pose.m_85836_();
        pose.m_85841_(8, 8, 8);
        parts.m_171324_("hull").m_104306_(pose, vc, 0xF000F0,
                net.minecraft.client.renderer.texture.OverlayTexture.f_118083_, 0.45f, 0.48f, 0.55f, 1f);
        float[] gx = {-28, 0, 28};
        for (int i = 0; i < 3; i++) {
            pose.m_85836_();
            // Gun x is model units divided by 16 (e.g. -28 becomes -1.75). 0.1875 is 3/16, the
            // hull's bottom face at y = 3.
            pose.m_252880_(gx[i] / 16f, 0.1875f, 0);
            parts.m_171324_("gun").m_104306_(pose, vc, 0xF000F0,
                    net.minecraft.client.renderer.texture.OverlayTexture.f_118083_,
                    0.25f, 0.25f, 0.30f, 1f);
            pose.m_85849_();
        }
        pose.m_85849_();
        // The centre head uses scale 14. The side heads sit at x = ±14, are turned ±25 degrees and
        // use age offsets of 7 and 13, so their rotors do not turn in step.
        head(pose, vc, 0, 0, 14, 0, age, 0.55f, 0.58f, 0.68f);
        head(pose, vc, -14, -1, 9, -25, age + 7, 0.62f, 0.50f, 0.50f);
        head(pose, vc, 14, -1, 9, 25, age + 13, 0.62f, 0.50f, 0.50f);
        pose.m_85849_();
        // Called only after every push has been popped, so the superclass sees the stack as it was
        // passed in.
        super.m_7392_(e, yaw, pt, pose, buf, light);
    }

    private void head(PoseStack pose, VertexConsumer vc, float x, float y, float scale,
                      float turn, float age, float r, float g, float b) {
        pose.m_85836_();
        pose.m_252880_(x, y, 0);
        pose.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_(turn));
        // Negative x and y scale flips the model the same way TornArmFx does for the arm.
        pose.m_85841_(-scale, -scale, scale);
        pose.m_252880_(0, -1.501f, 0);
        // The animation runs first; the rotor, ladder and body values set after it replace what it
        // wrote for those parts.
        model.m_6973_(cur, 0, 0, age, 0, 0);
        model.mainRotor.f_104204_ = age * 0.3f;
        model.tailRotor.f_104203_ = age * 1.5f;
        model.ladder.f_104207_ = false;
        model.body.f_104203_ = 0;
        model.m_7695_(pose, vc, 0xF000F0, net.minecraft.client.renderer.texture.OverlayTexture.f_118083_,
                r, g, b, 1f);
        pose.m_85849_();
    }

    @Override
    public boolean m_5523_(StrikeCraft e, net.minecraft.client.renderer.culling.Frustum f,
                           double x, double y, double z) {
        return true; // the model extends past the bounding box
    }

    @Override
    public ResourceLocation m_5478_(StrikeCraft e) {
        return TEX;
    }
}
