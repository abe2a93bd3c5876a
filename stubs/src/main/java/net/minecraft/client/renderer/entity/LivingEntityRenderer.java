// Stand-in for Minecraft's LivingEntityRenderer: only what the mod calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;                                            // model
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>(); // layers

    public LivingEntityRenderer(EntityRendererProvider.Context ctx, M model, float shadowRadius) {
        super(ctx);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) { return f_115291_.add(layer); } // addLayer

    @Override
    public M m_7200_() { return f_115290_; } // getModel

    /**
     * Posts RenderLivingEvent.Pre (cancel skips), poses the model (rotations, flip, scale), runs its
     * setupAnim, draws it with the render type chosen, then every layer; posts RenderLivingEvent.Post.
     */
    @Override
    public void m_7392_(T e, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) { // render
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(e, this, pt, pose, buffers, light))) return;
        pose.m_85836_();
        boolean sitting = e.m_20159_();
        float bodyYaw = Mth.m_14189_(pt, e.f_20884_, e.f_20883_);
        float headYaw = Mth.m_14189_(pt, e.f_20886_, e.f_20885_) - bodyYaw;
        float pitch = Mth.m_14179_(pt, e.f_19860_, e.m_146909_());
        float bob = e.f_19797_ + pt;
        m_7523_(e, pose, bob, bodyYaw, pt);
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        m_7546_(e, pose, pt);
        pose.m_252880_(0.0F, -1.501F, 0.0F);
        float walkSpeed = 0.0F, walkPos = 0.0F;
        if (!sitting && e.m_6084_()) {
            walkSpeed = Math.min(1.0F, e.f_267362_.m_267711_(pt));
            walkPos = e.f_267362_.m_267590_(pt);
            if (e.m_6162_()) walkPos *= 3.0F;
        }
        f_115290_.m_6839_(e, walkPos, walkSpeed, pt);
        f_115290_.m_6973_(e, walkPos, walkSpeed, bob, headYaw, pitch);
        // Translucent and glowing are always passed as false here, and the model is always drawn
        // at full alpha. Minecraft picks a translucent render type with reduced alpha for an
        // invisible body the player can still see, and an outline type for a glowing one.
        RenderType type = m_7225_(e, m_5933_(e), false, false);
        if (type != null) {
            f_115290_.m_7695_(pose, buffers.m_6299_(type), light, m_115338_(e, 0.0F), 1.0F, 1.0F, 1.0F, 1.0F);
        }
        if (!e.m_5833_()) {
            for (RenderLayer<T, M> layer : f_115291_) {
                layer.m_6494_(pose, buffers, light, e, walkPos, walkSpeed, pt, bob, headYaw, pitch);
            }
        }
        pose.m_85849_();
        super.m_7392_(e, yaw, pt, pose, buffers, light);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(e, this, pt, pose, buffers, light));
    }

    protected RenderType m_7225_(T e, boolean bodyVisible, boolean translucent, boolean glowing) { // getRenderType
        return bodyVisible ? f_115290_.m_103119_(m_5478_(e)) : null;
    }

    protected boolean m_5933_(T e) { return !e.m_20145_(); } // isBodyVisible

    public static int m_115338_(LivingEntity e, float whiteOverlay) { // getOverlayCoords
        return OverlayTexture.m_118093_((int) (whiteOverlay * 15.0F), e.f_20916_ > 0 || e.f_20919_ > 0 ? 3 : 10);
    }

    /** Turns the body to its yaw; a dying entity tips over onto its side. */
    protected void m_7523_(T e, PoseStack pose, float bob, float bodyYaw, float pt) { // setupRotations
        // Only the body yaw and the death tip-over are applied in this stub. Minecraft also
        // handles sleeping, freezing shake and the upside-down name case here.
        pose.m_252781_(new Quaternionf().rotationY((180.0F - bodyYaw) * (float) (Math.PI / 180.0)));
        if (e.f_20919_ > 0) {
            float f = (float) Math.sqrt((e.f_20919_ + pt - 1.0F) / 20.0F * 1.6F);
            // The tip angle is fixed at 90 degrees, where Minecraft asks the overridable
            // getFlipDegrees.
            pose.m_252781_(new Quaternionf().rotationZ(Math.min(f, 1.0F) * 90.0F * (float) (Math.PI / 180.0)));
        }
    }

    protected void m_7546_(T e, PoseStack pose, float pt) { } // scale
}
