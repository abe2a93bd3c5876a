// Stand-in for Minecraft's ProjectileUtil: only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    /** getHitResultOnMoveVector: the first block or entity on this tick's step. */
    public static HitResult m_278158_(Entity e, Predicate<Entity> filter) {
        Vec3 v = e.m_20184_(), from = e.m_20182_(), to = from.m_82549_(v);
        Level level = e.m_9236_();
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        HitResult eh = m_37304_(level, e, from, to, e.m_20191_().m_82369_(v).m_82400_(1.0), filter);
        return eh != null ? eh : hit;
    }

    /** getEntityHitResult: the nearest entity in the box whose (0.3-inflated) box the segment crosses. */
    @Nullable public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        for (Entity e : level.m_6249_(shooter, box, filter)) {
            Optional<Vec3> at = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent()) {
                double d = from.m_82557_(at.get());
                if (d < best) { best = d; found = e; }
            }
        }
        return found == null ? null : new EntityHitResult(found);
    }
}
