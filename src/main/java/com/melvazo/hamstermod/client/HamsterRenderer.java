/*
 * Draws Hamster mobs with HamsterModel baked from its LAYER. The texture is chosen from the
 * hamster's variant number, and babies are drawn at half size with half the shadow radius.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.Hamster;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class HamsterRenderer extends MobRenderer<Hamster, HamsterModel<Hamster>> {

    /**
     * The array position is the variant number, so the order must match the variants the Hamster
     * produces.
     */
    private static final ResourceLocation[] TEXTURES = {
            new ResourceLocation("hamstermod", "textures/entity/hamster.png"),
            new ResourceLocation("hamstermod", "textures/entity/hamster_golden.png"),
            new ResourceLocation("hamstermod", "textures/entity/hamster_white.png"),
            new ResourceLocation("hamstermod", "textures/entity/hamster_black.png"),
            new ResourceLocation("hamstermod", "textures/entity/hamster_cinnamon.png")
    };

    /**
     * The 0.25 passed here is the adult shadow radius that m_7392_ restores each frame.
     */
    public HamsterRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new HamsterModel<>(ctx.m_174023_(HamsterModel.LAYER)), 0.25F);
    }

    @Override
    public void m_7392_(Hamster entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers,
            int light) {
        // babies cast a smaller shadow
        f_114477_ = entity.m_6162_() ? 0.125F : 0.25F;
        // The radius is written before this call, so the current frame's shadow already uses it.
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, light);
    }

    @Override
    protected void m_7546_(Hamster entity, PoseStack pose, float partialTicks) {
        // Halves the model on all three axes, in line with the halved 0.125 baby shadow.
        if (entity.m_6162_()) pose.m_85841_(0.5F, 0.5F, 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Hamster entity) {
        // Out-of-range variants clamp to the last texture; for example, variant 7 gives min(7, 4)
        // = 4, the cinnamon texture.
        return TEXTURES[Math.min(entity.getVariant(), TEXTURES.length - 1)];
    }
}
