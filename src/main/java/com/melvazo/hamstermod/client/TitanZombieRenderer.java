package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.TitanZombie;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the titan zombie at 3x model scale with a glowing eye layer.
 */
public class TitanZombieRenderer extends MobRenderer<TitanZombie, TitanZombieModel<TitanZombie>> {
    static final ResourceLocation TEXTURE =
            new ResourceLocation("hamstermod", "textures/entity/titan_zombie.png");
    // Eye overlay drawn with the base model's UV layout. While raging, the rage texture is used
    // if it exists; otherwise the normal eyes are tinted red.
    static final ResourceLocation EYES =
            new ResourceLocation("hamstermod", "textures/entity/titan_zombie_eyes.png");
    static final ResourceLocation EYES_RAGE =
            new ResourceLocation("hamstermod", "textures/entity/titan_zombie_eyes_rage.png");

    public TitanZombieRenderer(EntityRendererProvider.Context ctx) {
        // 1.5 is the shadow radius passed to MobRenderer.
        super(ctx, new TitanZombieModel<>(ctx.m_174023_(TitanZombieModel.LAYER)), 1.5F);
        // Glowing eye layer, swapped or tinted while raging.
        m_115326_(new Eyes(this));
    }

    static final class Eyes extends RenderLayer<TitanZombie, TitanZombieModel<TitanZombie>> {
        // null until the resource manager has been checked for the rage texture.
        private Boolean hasRageTexture;

        Eyes(RenderLayerParent<TitanZombie, TitanZombieModel<TitanZombie>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, TitanZombie entity,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
            boolean raging = entity.isRaging();
            // The lookup happens the first time this layer draws, and the result is kept for the
            // life of the layer.
            if (hasRageTexture == null) {
                hasRageTexture = Minecraft.m_91087_().m_91098_()
                        .m_213713_(EYES_RAGE).isPresent();
            }
            // The whole model is redrawn with the emissive eyes render type.
            ResourceLocation tex = raging && hasRageTexture ? EYES_RAGE : EYES;
            // Without a rage texture, tint the eyes red while raging.
            float pulse = raging && !hasRageTexture
                    ? 0.15F
                    : 1.0F;
            // Red stays at 1 while green and blue take pulse. A pulse of 0.15 leaves full red with
            // green and blue cut to 15%, and 1.0 leaves the eyes untinted.
            this.m_117386_().m_7695_(pose,
                    buffer.m_6299_(RenderType.m_110488_(tex)),
                    15728640, OverlayTexture.f_118083_, 1.0F, pulse, pulse, 1.0F);
        }
    }

    @Override
    public ResourceLocation m_5478_(TitanZombie entity) {
        return TEXTURE;
    }

    /**
     * Scaling here sizes the model and its eye layer together, because the layer draws under the
     * same pose.
     */
    @Override
    protected void m_7546_(TitanZombie entity, PoseStack pose, float partialTicks) {
        // Uniform 3x scale.
        pose.m_85841_(3.0F, 3.0F, 3.0F);
    }
}
