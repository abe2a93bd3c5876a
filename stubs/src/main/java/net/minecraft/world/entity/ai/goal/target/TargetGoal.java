// Stand-in for Minecraft's TargetGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/** Keeps the mob's target while it stays attackable, within follow range and (if it must see) not out of sight for 3 seconds. */
public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_; // mob
    protected final boolean f_26136_; // mustSee
    private final boolean mustReach;
    private int unseenTicks;
    @Nullable protected LivingEntity f_26137_; // targetMob
    protected int f_26138_ = 60; // unseenMemoryTicks

    public TargetGoal(Mob mob, boolean mustSee) { this(mob, mustSee, false); }
    public TargetGoal(Mob mob, boolean mustSee, boolean mustReach) { f_26135_ = mob; f_26136_ = mustSee; this.mustReach = mustReach; }

    @Override public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        if (target == null) target = f_26137_;
        // Any ally is rejected here; vanilla rejects only a target on the mob's own scoreboard
        // team.
        if (target == null || !f_26135_.m_6779_(target) || f_26135_.m_7307_(target)) return false;
        double fd = m_7623_();
        if (f_26135_.m_20280_(target) > fd * fd) return false;
        if (f_26136_) {
            if (f_26135_.m_142582_(target)) unseenTicks = 0;
            else if (++unseenTicks > f_26138_) return false;
        }
        f_26135_.m_6710_(target);
        return true;
    }
    protected double m_7623_() { return f_26135_.m_21133_(Attributes.f_22277_); } // getFollowDistance
    @Override public void m_8056_() { unseenTicks = 0; }
    @Override public void m_8041_() { f_26135_.m_6710_(null); f_26137_ = null; }
    /**
     * mustReach goes unchecked here; vanilla, when set, also needs a path ending near the target.
     */
    protected boolean m_26150_(@Nullable LivingEntity target, TargetingConditions conditions) { // canAttack
        return target != null && conditions.m_26885_(f_26135_, target) && f_26135_.m_21444_(target.m_20183_());
    }
}
