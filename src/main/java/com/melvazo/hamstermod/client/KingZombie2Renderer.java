package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.KingZombie2;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * King Zombie II renderer: four face textures by face stage, a fullbright
 * goggle/jet layer, and an eyes layer.
 */
public class KingZombie2Renderer extends MobRenderer<KingZombie2, KingZombie2Model<KingZombie2>> {

    static final ResourceLocation TEXTURE = new ResourceLocation("hamstermod", "textures/entity/king_zombie2.png");
    static final RenderType GLOW = RenderType.m_110488_(
            new ResourceLocation("hamstermod", "textures/entity/king_zombie2_glow.png"));
    /** Fullbright jet texture, drawn with a pulsing tint while jetting. */
    static final RenderType JET = RenderType.m_110488_(
            new ResourceLocation("hamstermod", "textures/entity/king_zombie2_jet.png"));

    public KingZombie2Renderer(EntityRendererProvider.Context ctx) {
        // 1.8 is the shadow radius.
        super(ctx, new KingZombie2Model<>(ctx.m_174023_(KingZombie2Model.LAYER)), 1.8F);
        this.m_115326_(new Glow(this));
        // Always-on eyes layer using the first King Zombie's glow texture
        this.m_115326_(new EyesLayer<KingZombie2, KingZombie2Model<KingZombie2>>(this) {
            @Override
            public RenderType m_5708_() { return KingZombieRenderer.GLOW; }
        });
    }

    static final net.minecraft.resources.ResourceLocation[] FACES = {
            TEXTURE,
            new ResourceLocation("hamstermod", "textures/entity/king_zombie2_face1.png"),
            new ResourceLocation("hamstermod", "textures/entity/king_zombie2_face2.png"),
            new ResourceLocation("hamstermod", "textures/entity/king_zombie2_face3.png"),
    };

    @Override
    public ResourceLocation m_5478_(KingZombie2 e) {
        // Clamp the face stage to 0–3 so every stage indexes FACES, e.g. 5 uses face3 and -1 uses
        // the base texture.
        return FACES[Math.max(0, Math.min(3, e.faceStage()))];
    }

    /**
     * Pinned: the death tilt is suppressed, the real yaw is used instead of the
     * body yaw, and the model is laid flat on its back, sinking slightly while
     * dying.
     */
    @Override
    protected void m_7523_(KingZombie2 e, com.mojang.blaze3d.vertex.PoseStack pose,
            float bob, float bodyYaw, float pt) {
        // Keep the death counter: it is zeroed for the super call so that call's death tilt is
        // skipped, then restored so the entity's own value is unchanged.
        int d = e.f_20919_;
        if (e.isPinned()) e.f_20919_ = 0;
        if (e.isPinned()) bodyYaw = e.m_146908_();    // real facing, not the body yaw
        super.m_7523_(e, pose, bob, bodyYaw, pt);
        e.f_20919_ = d;
        if (e.isPinned()) {
            // Lift, then rotate -90° about X so the model lies on its back; the rotation pivots
            // around the lifted point.
            pose.m_252880_(0F, 0.42F, 0F);
            pose.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_(-90F));
            // Sinks 0.01 per death tick, capped at 20 ticks, so at most 0.2.
            if (d > 0) pose.m_252880_(0F, 0F, -Math.min(d, 20) * 0.01F);
        }
    }

    /** Uniform 3.1× scale of the model. */
    @Override
    protected void m_7546_(KingZombie2 e, com.mojang.blaze3d.vertex.PoseStack pose, float partial) {
        // This scales the model geometry only; the shadow radius is set separately in the
        // constructor.
        pose.m_85841_(3.1F, 3.1F, 3.1F);
    }

    /** Glowing goggles + jet plumes: re-draws the model with fullbright materials. */
    static final class Glow extends RenderLayer<KingZombie2, KingZombie2Model<KingZombie2>> {
        Glow(RenderLayerParent<KingZombie2, KingZombie2Model<KingZombie2>> parent) { super(parent); }

        @Override
        public void m_6494_(com.mojang.blaze3d.vertex.PoseStack ps,
                net.minecraft.client.renderer.MultiBufferSource buf, int light,
                KingZombie2 e, float limb, float limbAmt,
                float pt, float age, float yaw, float pitch) {
            // Both passes redraw the whole model in its current pose and are independent, so
            // goggles and jet can show together.
            if (e.gogglesLit()) {
                this.m_117386_().m_7695_(ps, buf.m_6299_(GLOW),
                        15728640, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
            }
            if (e.isJetting()) {
                // Tint pulses between 0.5 and 1.0 so the jet flickers.
                float f = 0.75F + 0.25F * (float) Math.sin(age * 1.7F);
                this.m_117386_().m_7695_(ps, buf.m_6299_(JET),
                        15728640, OverlayTexture.f_118083_, f, f, f, 1.0F);
            }
        }
    }
}
