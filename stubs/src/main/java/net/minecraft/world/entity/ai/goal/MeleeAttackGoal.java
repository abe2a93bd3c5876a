// Stand-in for Minecraft's MeleeAttackGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

/** Chases the mob's target and hits it when within reach, once a second. */
public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob f_25540_; // mob
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private double pathedTargetX, pathedTargetY, pathedTargetZ;
    private int ticksUntilNextPathRecalculation, ticksUntilNextAttack;
    private long lastCanUseCheck;

    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followEvenIfNotSeen) {
        f_25540_ = mob; speedModifier = speed; followingTargetEvenIfNotSeen = followEvenIfNotSeen;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }
    /**
     * Any living target passes here once the 20-tick throttle allows; vanilla also needs a path to
     * the target or the target already within attack reach.
     */
    @Override public boolean m_8036_() {
        long t = f_25540_.m_9236_().m_46467_();
        if (t - lastCanUseCheck < 20) return false;
        lastCanUseCheck = t;
        LivingEntity target = f_25540_.m_5448_();
        return target != null && target.m_6084_();
    }
    @Override public boolean m_8045_() {
        LivingEntity target = f_25540_.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        if (!followingTargetEvenIfNotSeen) return !f_25540_.m_21573_().m_26571_();
        if (!f_25540_.m_21444_(target.m_20183_())) return false;
        return !(target instanceof Player p && (p.m_5833_() || p.m_7500_()));
    }
    @Override public void m_8056_() {
        LivingEntity target = f_25540_.m_5448_();
        f_25540_.m_21573_().m_5624_(target, speedModifier);
        f_25540_.m_21561_(true);
        ticksUntilNextPathRecalculation = 0;
        ticksUntilNextAttack = 0;
    }
    @Override public void m_8041_() {
        if (f_25540_.m_5448_() instanceof Player p && (p.m_5833_() || p.m_7500_())) f_25540_.m_6710_(null);
        f_25540_.m_21561_(false);
        f_25540_.m_21573_().m_26573_();
    }
    @Override public boolean m_183429_() { return true; }
    @Override public void m_8037_() {
        LivingEntity target = f_25540_.m_5448_();
        if (target == null) return;
        f_25540_.m_21563_().m_24960_(target, 30, 30);
        double d = f_25540_.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        ticksUntilNextPathRecalculation = Math.max(ticksUntilNextPathRecalculation - 1, 0);
        if ((followingTargetEvenIfNotSeen || f_25540_.m_142582_(target)) && ticksUntilNextPathRecalculation <= 0
                && (pathedTargetX == 0 && pathedTargetY == 0 && pathedTargetZ == 0
                    || target.m_20275_(pathedTargetX, pathedTargetY, pathedTargetZ) >= 1 || f_25540_.m_217043_().m_188501_() < 0.05F)) {
            pathedTargetX = target.m_20185_(); pathedTargetY = target.m_20186_(); pathedTargetZ = target.m_20189_();
            ticksUntilNextPathRecalculation = 4 + f_25540_.m_217043_().m_188503_(7) + (d > 1024 ? 10 : d > 256 ? 5 : 0);
            if (!f_25540_.m_21573_().m_5624_(target, speedModifier)) ticksUntilNextPathRecalculation += 15;
        }
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        m_6739_(target, d);
    }
    protected void m_6739_(LivingEntity target, double distSqr) { // checkAndPerformAttack
        if (distSqr <= m_6639_(target) && ticksUntilNextAttack <= 0) {
            m_25563_();
            f_25540_.m_6674_(InteractionHand.MAIN_HAND);
            f_25540_.m_7327_(target);
        }
    }
    protected void m_25563_() { ticksUntilNextAttack = 20; } // resetAttackCooldown
    protected boolean m_25564_() { return ticksUntilNextAttack <= 0; } // isTimeToAttack
    protected int m_25565_() { return ticksUntilNextAttack; } // getTicksUntilNextAttack
    protected double m_6639_(LivingEntity target) { // getAttackReachSqr
        float w = f_25540_.m_20205_();
        return w * 2.0F * w * 2.0F + target.m_20205_();
    }
}
