/*
 * Draws a TitanRock with a TitanRockModel baked from TitanRockModel.LAYER, spinning it by an angle
 * that grows with the entity's f_19797_ plus partialTicks so the tumble stays smooth between
 * ticks. Every transform is applied between m_85836_ and m_85849_, so none of it reaches the
 * superclass call that follows.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.TitanRock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the titan's thrown rock, tumbling while it is in flight.
 */
public class TitanRockRenderer extends EntityRenderer<TitanRock> {

    private final TitanRockModel model;

    public TitanRockRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.model = new TitanRockModel(ctx.m_174023_(TitanRockModel.LAYER));
        this.f_114477_ = 0.4F;
    }

    @Override
    public void m_7392_(TitanRock entity, float entityYaw, float partialTicks, PoseStack pose,
                        MultiBufferSource buffer, int packedLight) {
        pose.m_85836_();
        // Lift the rock, tumble it on two axes over its age and draw it at 2x size.
        pose.m_85837_(0.0D, 0.375D, 0.0D);
        // This spin advances 20 degrees per tick, so at f_19797_ 9 with partialTicks 0 it sits at
        // 180; the next one advances 7 per tick, and together the orientation repeats only every
        // 360 ticks.
        pose.m_252781_(Axis.f_252529_.m_252977_((entity.f_19797_ + partialTicks) * 20.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_((entity.f_19797_ + partialTicks) * 7.0F));
        pose.m_85841_(2.0F, 2.0F, 2.0F);

        model.m_7695_(pose, buffer.m_6299_(model.m_103119_(TitanRockModel.TEXTURE)),
                packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        pose.m_85849_();
        // Runs after m_85849_, so the superclass gets the pose without the lift, spins or scale.
        super.m_7392_(entity, entityYaw, partialTicks, pose, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(TitanRock entity) {
        return TitanRockModel.TEXTURE;
    }
}
