/*
 * Draws a craft without the living-entity pipeline: it sets a yaw, flip and scale pose by hand,
 * drives the helicopter model's rotors, rocking and ladder from the tick age, and renders the
 * whole model full-bright in the craft's packed RGB color before handing off to the base renderer.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.StrikeCraft;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders a {@link StrikeCraft} with the hamster helicopter model, at a
 * scale given per variant at construction and tinted by the craft's color.
 */
public final class StrikeCraftRenderer extends EntityRenderer<StrikeCraft> {
    private static final ResourceLocation TEX = new ResourceLocation("hamstermod",
            "textures/entity/hamster_helicopter.png");
    private final HamsterHelicopterModel<StrikeCraft> model;
    private final float scale;

    public StrikeCraftRenderer(EntityRendererProvider.Context ctx, float scale) {
        super(ctx);
        this.model = new HamsterHelicopterModel<>(ctx.m_174023_(HamsterHelicopterModel.LAYER));
        this.scale = scale;
        // The shadow radius is zero, so no ground shadow is drawn.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(StrikeCraft e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        float ageInTicks = e.f_19797_ + pt;
        ps.m_85836_();
        // Interpolates between last tick's yaw and the current one by the partial tick.
        float heading = Mth.m_14189_(pt, e.f_19859_, e.m_146908_());
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0F - heading));
        // The negative X and Y scale flips the model into world orientation; the scale is set per
        // variant in the constructor.
        ps.m_85841_(-this.scale, -this.scale, this.scale);
        // This shift happens in scaled space, so it lifts the model by 1.501 × scale blocks (3.002
        // at scale 2).
        ps.m_252880_(0.0F, -1.501F, 0.0F);
        this.model.m_6973_(e, 0.0F, 0.0F, ageInTicks, 0.0F, 0.0F);
        boolean big = e instanceof StrikeCraft.MothershipHims;
        // The mothership's rotors turn much slower.
        this.model.mainRotor.f_104204_ = ageInTicks * (big ? 0.35F : 1.6F);
        this.model.tailRotor.f_104203_ = ageInTicks * 1.8F;
        // The ladder part is always hidden here.
        this.model.ladder.f_104207_ = false;
        // Small rocking of the body; the mothership stays level.
        this.model.body.f_104203_ = big ? 0.0F : 0.08F * Mth.m_14031_(ageInTicks * 0.1F);
        // The craft's color tints the whole airframe.
        int c = e.color();
        // Unpacks 0xRRGGBB: for 0xFF8000 this gives r = 1.0, g = 128/255 ≈ 0.50, b = 0.
        float r = ((c >> 16) & 255) / 255.0F;
        float g = ((c >> 8) & 255) / 255.0F;
        float b = (c & 255) / 255.0F;
        // Uses the fixed full-bright light 15728880 instead of the passed light, so world lighting
        // never darkens the craft.
        this.model.m_7695_(ps, buf.m_6299_(RenderType.m_110458_(TEX)),
                15728880, OverlayTexture.f_118083_, r, g, b, 1.0F);
        ps.m_85849_();
        // Called after the pose is popped, so the base renderer gets the original unscaled pose.
        super.m_7392_(e, yaw, pt, ps, buf, light);
    }

    @Override
    public ResourceLocation m_5478_(StrikeCraft e) {
        return TEX;
    }
}
