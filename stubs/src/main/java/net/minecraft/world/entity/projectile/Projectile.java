// Stand-in for Minecraft's Projectile: only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Something shot: an owner, a launch, and what happens on hitting an entity or a block. */
public abstract class Projectile extends Entity {
    @Nullable private UUID ownerUUID;
    @Nullable private Entity cachedOwner;
    private boolean leftOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(@Nullable Entity owner) { cachedOwner = owner; ownerUUID = owner == null ? null : owner.m_20148_(); } // setOwner
    @Nullable public Entity m_19749_() { // getOwner
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        // The UUID is looked up only among players, so a non-player owner is lost after a reload;
        // vanilla searches all entities on the server.
        if (ownerUUID != null) cachedOwner = m_9236_().m_46003_(ownerUUID);
        return cachedOwner;
    }
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) { // shoot
        Vec3 v = new Vec3(x, y, z).m_82541_().m_82520_(f_19796_.m_188583_() * 0.0075 * inaccuracy,
                f_19796_.m_188583_() * 0.0075 * inaccuracy, f_19796_.m_188583_() * 0.0075 * inaccuracy).m_82490_(velocity);
        m_20256_(v);
        double h = v.m_165924_();
        m_146922_((float) (Mth.m_14136_(v.f_82479_, v.f_82481_) * 180.0 / Math.PI));
        m_146926_((float) (Mth.m_14136_(v.f_82480_, h) * 180.0 / Math.PI));
        f_19859_ = m_146908_(); f_19860_ = m_146909_();
    }
    @Override public void m_8119_() { // tick
        if (!leftOwner) leftOwner = m_19749_() == null || !m_19749_().m_20191_().m_82400_(1).m_82381_(m_20191_()) || m_19749_().m_20365_(this);
        super.m_8119_();
    }
    protected void m_6532_(HitResult hit) { // onHit
        if (hit.m_6662_() == HitResult.Type.ENTITY) m_5790_((EntityHitResult) hit);
        else if (hit.m_6662_() == HitResult.Type.BLOCK) m_8060_((BlockHitResult) hit);
    }
    protected void m_5790_(EntityHitResult hit) {} // onHitEntity
    /**
     * Empty here; vanilla passes the hit to the struck block's onProjectileHit.
     */
    protected void m_8060_(BlockHitResult hit) {} // onHitBlock
    protected boolean m_5603_(Entity target) { // canHitEntity
        if (target.m_5833_() || !target.m_6084_() || !target.m_6087_()) return false;
        Entity owner = m_19749_();
        return owner == null || leftOwner || !owner.m_20365_(target);
    }
    @Override protected void m_7380_(CompoundTag tag) { if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID); if (leftOwner) tag.m_128379_("LeftOwner", true); }
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128403_("Owner")) { ownerUUID = tag.m_128342_("Owner"); cachedOwner = null; } leftOwner = tag.m_128471_("LeftOwner"); }
}
