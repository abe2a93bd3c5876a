/*
 * Renders the King Zombie boss and its thrown arm entity. The mob renderer builds KingZombieModel
 * from its registered layer, scales it 3.1 times before drawing and adds an eyes layer that draws
 * a separate glow texture over the base skin. The nested Arm renderer draws KingZombieArmModel for
 * KingArm entities at the same 3.1 scale, tumbling while airborne and lying flat once landed.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.KingArm;
import com.melvazo.hamstermod.entity.KingZombie;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class KingZombieRenderer extends MobRenderer<KingZombie, KingZombieModel<KingZombie>> {

    static final ResourceLocation TEXTURE =
            new ResourceLocation("hamstermod", "textures/entity/king_zombie.png");
    /**
     * Eyes-style render type for the glow texture, returned by the layer added in the constructor.
     */
    static final RenderType GLOW =
            RenderType.m_110488_(new ResourceLocation("hamstermod", "textures/entity/king_zombie_glow.png"));

    public KingZombieRenderer(EntityRendererProvider.Context ctx) {
        // The final argument, 1.8, is the shadow radius.
        super(ctx, new KingZombieModel<>(ctx.m_174023_(KingZombieModel.LAYER)), 1.8f);
        this.m_115326_(new EyesLayer<KingZombie, KingZombieModel<KingZombie>>(this) {
            @Override
            public RenderType m_5708_() {
                return GLOW;
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(KingZombie e) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(KingZombie e, PoseStack pose, float partial) {
        // 3.1 matches the arm renderer's scale, so a thrown arm looks the same size as the one on
        // the boss.
        pose.m_85841_(3.1f, 3.1f, 3.1f);
    }

    /** Renders a thrown arm: spinning in flight, lying flat once landed. */
    public static class Arm extends EntityRenderer<KingArm> {

        private final KingZombieArmModel model;

        public Arm(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.model = new KingZombieArmModel(ctx.m_174023_(KingZombieArmModel.LAYER));
            // Shadow radius for the arm.
            this.f_114477_ = 0.6f;
        }

        @Override
        public void m_7392_(KingArm e, float yaw, float partial,
                            PoseStack pose,
                            MultiBufferSource buffers, int light) {
            pose.m_85836_();
            // Turns the arm by the negative of the entity's yaw so it lines up with its heading.
            pose.m_252781_(Axis.f_252436_.m_252977_(-e.m_146908_()));
            // Landed: flat on the ground. Mid-air: tumbling until landing.
            if (e.isLanded()) {
                pose.m_85837_(0, 0.4, 0);
                // Landed arms sit 0.4 up and are turned 90 degrees about Z to lie flat, lower than
                // the 0.6 used in flight.
                pose.m_252781_(Axis.f_252403_.m_252977_(90));
            } else {
                pose.m_85837_(0, 0.6, 0);
                // Adding the partial tick smooths the spin between ticks; after 10 ticks the arm
                // has turned 250 degrees about Z and 110 about X.
                pose.m_252781_(Axis.f_252403_.m_252977_((e.f_19797_ + partial) * 25f));
                pose.m_252781_(Axis.f_252529_.m_252977_((e.f_19797_ + partial) * 11f));
            }
            // The 12-unit arm box is 12/16 = 0.75 blocks long, so at 3.1 it spans about 2.3
            // blocks.
            pose.m_85841_(-3.1f, -3.1f, 3.1f); // flip into model space at the boss's scale
            model.m_7695_(pose,
                    buffers.m_6299_(model.m_103119_(KingZombieArmModel.TEXTURE)),
                    light, OverlayTexture.f_118083_, 1, 1, 1, 1);
            // Popped before calling super, so the name tag drawn there uses the unscaled,
            // unrotated pose.
            pose.m_85849_();
            super.m_7392_(e, yaw, partial, pose, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(KingArm e) {
            return KingZombieArmModel.TEXTURE;
        }
    }
}
