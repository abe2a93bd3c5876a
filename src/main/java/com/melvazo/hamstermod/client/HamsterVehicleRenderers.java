/*
 * Renderers for the hamster helicopter, tank and shot. The generic Vehicle base supplies the
 * texture, the scale, the name-tag setting and a muzzle flash drawn after the model. Helicopter
 * and Tank only choose a model, texture, shadow and scale. Shot draws just a sprite. The flash and
 * the shot both go through billboard, which turns a unit quad toward the camera and writes its
 * four corners through vertex.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterHelicopter;
import com.melvazo.hamstermod.entity.HamsterShot;
import com.melvazo.hamstermod.entity.HamsterTank;
import com.melvazo.hamstermod.entity.HamsterVehicle;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renderers for the hamster vehicles and their shots. Vehicles are
 * drawn scaled up and show a muzzle flash while firing.
 */
public final class HamsterVehicleRenderers {

    /**
     * Holds only nested types and static helpers, so it is never instantiated.
     */
    private HamsterVehicleRenderers() {}

    /**
     * SHOT serves both as the shot's sprite and as its reported texture.
     */
    static final ResourceLocation SHOT =
            new ResourceLocation("hamstermod", "textures/entity/hamster_shot.png");
    static final ResourceLocation FLASH =
            new ResourceLocation("hamstermod", "textures/entity/hamster_muzzle_flash.png");

    public static final class Helicopter
            extends Vehicle<HamsterHelicopter, HamsterHelicopterModel<HamsterHelicopter>> {

        public Helicopter(EntityRendererProvider.Context ctx) {
            // Shadow radius 1.8 and model scale 5.6.
            super(ctx,
                    new HamsterHelicopterModel<>(
                            ctx.m_174023_(HamsterHelicopterModel.LAYER)),
                    new ResourceLocation("hamstermod",
                            "textures/entity/hamster_helicopter.png"), 1.8F, 5.6F);
        }
    }

    public static final class Tank extends Vehicle<HamsterTank, HamsterTankModel<HamsterTank>> {

        public Tank(EntityRendererProvider.Context ctx) {
            // Shadow radius 1.9 and model scale 6.2.
            super(ctx, new HamsterTankModel<>(ctx.m_174023_(HamsterTankModel.LAYER)),
                    new ResourceLocation("hamstermod", "textures/entity/hamster_tank.png"),
                    1.9F, 6.2F);
        }
    }

    /** Scaled vehicle renderer without a name tag, drawing a muzzle flash while firing. */
    abstract static class Vehicle<T extends HamsterVehicle, M extends HierarchicalModel<T>>
            extends MobRenderer<T, M> {
        /**
         * Kept so that billboard can read the camera's orientation.
         */
        private final net.minecraft.client.renderer.entity.EntityRendererProvider.Context ctx;
        private final ResourceLocation texture;
        private final float scale;

        Vehicle(net.minecraft.client.renderer.entity.EntityRendererProvider.Context ctx,
                M model, ResourceLocation texture, float shadow, float scale) {
            super(ctx, model, shadow);
            this.ctx = ctx;
            this.texture = texture;
            this.scale = scale;
        }

        @Override
        public ResourceLocation m_5478_(T e) {
            return texture;
        }

        @Override
        protected void m_7546_(T e, PoseStack poseStack, float partialTicks) {
            // Every vehicle is scaled evenly by its own factor from the constructor.
            poseStack.m_85841_(scale, scale, scale);
        }

        @Override
        protected boolean m_6512_(T e) {
            return false;
        }

        @Override
        public void m_7392_(T e, float entityYaw, float partialTicks,
                            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            super.m_7392_(e, entityYaw, partialTicks, poseStack, buffer, packedLight);
            // The flash is drawn only while flashTicks is positive.
            if (e.flashTicks > 0) {
                // Muzzle flash at the fire position, sized by the remaining flash ticks.
                Vec3 off =
                        e.firePos().m_82546_(e.m_20182_());
                // The push and pop keep the flash offset from leaking into later drawing.
                poseStack.m_85836_();
                poseStack.m_85837_(off.f_82479_, off.f_82480_, off.f_82481_);
                // The size grows with the remaining ticks: 3 ticks gives 1.2 + 0.9 = 2.1, and 1
                // tick gives 1.5, so the flash shrinks as it fades out.
                billboard(poseStack, buffer, ctx, FLASH,
                        1.2F + 0.3F * e.flashTicks, 255);
                poseStack.m_85849_();
            }
        }
    }

    public static final class Shot extends EntityRenderer<HamsterShot> {
        private final EntityRendererProvider.Context ctx;

        public Shot(EntityRendererProvider.Context ctx) {
            super(ctx);
            this.ctx = ctx;
        }

        @Override
        public void m_7392_(HamsterShot e, float entityYaw, float partialTicks,
                            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
            // Camera-facing shot sprite at half the shot's height.
            poseStack.m_85836_();
            poseStack.m_252880_(0.0F, e.m_20206_() / 2.0F, 0.0F);
            billboard(poseStack, buffer, ctx, SHOT, 0.7F, 0xFF);
            poseStack.m_85849_();
            // The base draw runs after the pop, so it gets the untranslated pose.
            super.m_7392_(e, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }

        @Override
        public ResourceLocation m_5478_(HamsterShot e) {
            return SHOT;
        }
    }

    /** Camera-facing fullbright quad, one unit across before scaling. */
    static void billboard(PoseStack poseStack, MultiBufferSource buffer,
                          EntityRendererProvider.Context ctx, ResourceLocation texture,
                          float scale, int alpha) {
        // The push and pop leave the caller's pose unchanged.
        poseStack.m_85836_();
        // The quad is turned by the camera's rotation and then by half a turn, so its front faces
        // the viewer.
        poseStack.m_252781_(ctx.m_174022_().m_253208_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        // The quad is one unit across, so SHOT at 0.7 ends up 0.7 units wide.
        poseStack.m_85841_(scale, scale, scale);
        // A render type is made from the texture on each call.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_234338_(texture));
        Matrix4f m = poseStack.m_85850_().m_252922_();
        Matrix3f n = poseStack.m_85850_().m_252943_();
        // Corners go bottom-left, bottom-right, top-right, top-left. Bottom corners get v = 1, so
        // the texture is drawn upright.
        vertex(vc, m, n, -0.5F, -0.5F, 0, 1, alpha);
        vertex(vc, m, n, 0.5F, -0.5F, 1, 1, alpha);
        vertex(vc, m, n, 0.5F, 0.5F, 1, 0, alpha);
        vertex(vc, m, n, -0.5F, 0.5F, 0, 0, alpha);
        poseStack.m_85849_();
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f n,
                               float x, float y, float u, float v, int alpha) {
        // Each vertex is white with the caller's alpha, carries a fixed light value and an up
        // normal transformed by n.
        vc.m_252986_(m, x, y, 0).m_6122_(255, 255, 255, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                .m_252939_(n, 0, 1, 0).m_5752_();
    }
}
