// Stand-in for Minecraft's PathNavigation: only what the mod calls.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Straight-line navigation: steers the move control at the target until the mob is there or makes no progress. */
public class PathNavigation {
    protected final Mob f_26494_; // mob
    protected final Level f_26495_; // level
    @Nullable private Vec3 target;
    protected double f_26497_; // speedModifier
    private int stuckTicks;
    private double bestDist = Double.MAX_VALUE;

    public PathNavigation(Mob mob, Level level) { f_26494_ = mob; f_26495_ = level; }

    public boolean m_26519_(double x, double y, double z, double speed) { // moveTo
        target = new Vec3(x, y, z); f_26497_ = speed; stuckTicks = 0; bestDist = Double.MAX_VALUE;
        return true;
    }
    public boolean m_5624_(Entity e, double speed) { // moveTo
        return m_26519_(e.m_20185_(), e.m_20186_(), e.m_20189_(), speed);
    }
    public void m_26573_() { target = null; } // stop
    public boolean m_26571_() { return target == null; } // isDone

    public void m_7638_() { // tick
        if (target == null) return;
        double dx = target.f_82479_ - f_26494_.m_20185_(), dz = target.f_82481_ - f_26494_.m_20189_();
        double d = dx * dx + dz * dz;
        float w = f_26494_.m_20205_();
        double reach = w > 0.75F ? w / 2.0F : 0.75F - w / 2.0F;
        if (d < reach * reach) { m_26573_(); return; }
        if (d < bestDist - 0.01) { bestDist = d; stuckTicks = 0; }
        else if (++stuckTicks > 100) { m_26573_(); return; }
        f_26494_.m_21566_().m_6849_(target.f_82479_, target.f_82480_, target.f_82481_, f_26497_);
    }
}
