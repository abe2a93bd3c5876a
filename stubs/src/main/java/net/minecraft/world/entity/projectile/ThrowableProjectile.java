// Stand-in for Minecraft's ThrowableProjectile: only what the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Flies in a straight step each tick, slowed by drag and pulled down by gravity; hits what lies on the step. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
    }

    @Override public boolean m_6783_(double distSqr) { // shouldRenderAtSqrDistance
        double d = (m_20191_().m_82362_() + m_20191_().m_82376_() + m_20191_().m_82385_()) / 3.0 * 4.0;
        if (Double.isNaN(d)) d = 4.0;
        d *= 64.0;
        return distSqr < d * d;
    }
    @Override public void m_8119_() { // tick
        super.m_8119_();
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        // No Forge ProjectileImpactEvent is posted, so listeners cannot cancel the hit as they can
        // in Forge.
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        if (m_213877_()) return;
        Vec3 v = m_20184_();
        double x = m_20185_() + v.f_82479_, y = m_20186_() + v.f_82480_, z = m_20189_() + v.f_82481_;
        v = v.m_82490_(m_20069_() ? 0.8 : 0.99);
        m_20256_(m_20068_() ? v : v.m_82520_(0, -m_7139_(), 0));
        m_6034_(x, y, z);
    }
    protected float m_7139_() { return 0.03F; } // getGravity
}
