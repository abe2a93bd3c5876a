// Stand-in for Minecraft's PanicGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/** Runs to a random spot nearby while recently hurt by a mob or burning. */
public class PanicGoal extends Goal {
    protected final PathfinderMob f_25684_; // mob
    protected final double f_25685_; // speedModifier
    protected double f_25686_, f_25687_, f_25688_; // posX, posY, posZ

    public PanicGoal(PathfinderMob mob, double speed) { f_25684_ = mob; f_25685_ = speed; m_7021_(EnumSet.of(Flag.MOVE)); }
    protected boolean m_202729_() { return f_25684_.m_21188_() != null || f_25684_.m_6060_(); } // shouldPanic
    @Override public boolean m_8036_() {
        if (!m_202729_()) return false;
        Vec3 p = DefaultRandomPos.m_148403_(f_25684_, 5, 4);
        if (p == null) return false;
        f_25686_ = p.f_82479_; f_25687_ = p.f_82480_; f_25688_ = p.f_82481_;
        return true;
    }
    @Override public void m_8056_() { f_25684_.m_21573_().m_26519_(f_25686_, f_25687_, f_25688_, f_25685_); }
    @Override public boolean m_8045_() { return !f_25684_.m_21573_().m_26571_(); }
}
