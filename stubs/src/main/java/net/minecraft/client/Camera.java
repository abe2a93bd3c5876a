// Stand-in for Minecraft's Camera: only what the mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private boolean initialized;
    private BlockGetter level;
    private Entity entity;
    private Vec3 position = new Vec3(0, 0, 0);
    private float xRot;
    private float yRot;
    private boolean detached;

    /** setup(level, entity, detached, mirrored, partialTick): at the entity's eyes, moved back when detached. */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        this.initialized = true;
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        m_90572_(entity.f_19859_ + (entity.m_146908_() - entity.f_19859_) * partialTick, entity.m_5686_(partialTick));
        Vec3 pos = entity.m_20318_(partialTick);
        m_90581_(pos.m_82520_(0, entity.m_20192_(), 0));
        if (detached) {
            if (mirrored) m_90572_(yRot + 180.0F, -xRot);
            Vec3 back = Vec3.m_82498_(xRot, yRot).m_82490_(-m_90566_(4.0));
            m_90581_(position.m_82549_(back));
        }
    }

    /** getMaxZoom: how far back the camera can go before a block is in the way. */
    protected double m_90566_(double max) {
        Vec3 to = position.m_82549_(Vec3.m_82498_(xRot, yRot).m_82490_(-max));
        HitResult hit = level.m_45547_(new ClipContext(position, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, entity));
        return hit.m_6662_() == HitResult.Type.MISS ? max : Math.max(0, hit.m_82450_().m_82554_(position) - 0.1);
    }

    protected void m_90572_(float yRot, float xRot) { // setRotation
        this.xRot = xRot;
        this.yRot = yRot;
    }

    protected void m_90581_(Vec3 pos) { position = pos; } // setPosition

    /** Forge's setAnglesInternal: the angles ComputeCameraAngles settled on. */
    public void setAnglesInternal(float yaw, float pitch) { m_90572_(yaw, pitch); }

    public Vec3 m_90583_() { return position; } // getPosition

    public float m_90589_() { return xRot; } // getXRot

    public float m_90590_() { return yRot; } // getYRot

    public Entity m_90592_() { return entity; } // getEntity

    public boolean m_90593_() { return initialized; } // isInitialized

    public boolean m_90594_() { return detached; } // isDetached

    public Vec3 getLookVector() { return Vec3.m_82498_(xRot, yRot); }
}
