package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.event.HimsArmy;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A statue: holds its spot and attacks army targets within its post's radius.
 */
public class BaseGuard extends WarriorHims {

    /**
     * Used squared (24 × 24 = 576) by guards(). The teleport threshold in returnHome is 4 × 576 =
     * 2304, which is twice this radius, 48 blocks.
     */
    public static final double GUARD_RADIUS = 24.0;
    /** Drift further than this from post and we walk back. */
    public static final int HOME_RADIUS = 12;

    private @Nullable BlockPos post;
    private int homeCheck;

    public BaseGuard(EntityType<? extends BaseGuard> type, Level level) {
        super(type, level);
        // Never despawns.
        this.m_21530_();
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.3, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        // No follow-owner or owner-hurt goals: it never leaves its post.
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Mob.class, 10, false, false,
                this::guards));
    }

    /**
     * The radius goes to m_21446_ together with the post, so loading from the tag restores both.
     */
    public void setPost(BlockPos p) { this.post = p; m_21446_(p, HOME_RADIUS); }
    public @Nullable BlockPos post() { return post; }

    /** Guards engage only enemies standing in (or just at the fence of) its post's radius. */
    public boolean guards(LivingEntity e) {
        // Compares squared distances, so no square root is needed. With no post set, any army
        // target qualifies at any distance.
        return HimsArmy.isArmyTarget(e) && (post == null || e.m_20183_().m_123331_(post) <= GUARD_RADIUS * GUARD_RADIUS);
    }

    /**
     * Every target set on this mob passes through guards(), so a target outside the radius is
     * stored as null, whichever goal or caller set it.
     */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // Targets outside the post's radius are refused.
        super.m_6710_(target != null && !guards(target) ? null : target);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Returns before the counter moves, so homeCheck advances only on the server with a post
        // set. The checks below run on every 20th advance.
        if (post == null || m_9236_().f_46443_ || ++homeCheck % 20 != 0) return;
        // Once a second: drop a target that died or left the post's radius, and walk home when idle.
        LivingEntity t = m_5448_();
        // Clearing goes through the override above.
        if (t != null && (!t.m_6084_() || !guards(t))) m_6710_(null);
        // Re-reads the target, so one cleared just above lets the guard head home in the same
        // check.
        if (m_5448_() == null) returnHome(this, post, HOME_RADIUS);
    }

    /**
     * Keep a mob within {@code radius} of {@code home}: walk back when outside it, and past
     * twice {@code GUARD_RADIUS} just blink home.
     */
    public static void returnHome(PathfinderMob mob, BlockPos home, int radius) {
        double homeDist = mob.m_20183_().m_123331_(home);
        // Casting before squaring keeps the product in double.
        if (homeDist <= (double) radius * radius) return;
        // 4 × GUARD_RADIUS² equals (2 × GUARD_RADIUS)², so the guard is moved home instantly once
        // it is more than 48 blocks away.
        if (homeDist > 4 * GUARD_RADIUS * GUARD_RADIUS) {
            mob.m_21573_().m_26573_();
            // Adding 0.5 places the mob at the centre of the home block.
            mob.m_6021_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5);
        } else if (mob.m_21573_().m_26571_()) {
            mob.m_21573_().m_26519_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 1.0);
        }
    }

    @Override public boolean isWild() { return false; }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Player interaction with a guard is always passed on.
        return InteractionResult.PASS;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Stored as one packed long. No key is written when there is no post, so such a guard
        // loads with no post.
        if (post != null) tag.m_128356_("GuardPost", post.m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Goes through setPost so the home radius is applied again, not just the field.
        if (tag.m_128441_("GuardPost")) setPost(BlockPos.m_122022_(tag.m_128454_("GuardPost")));
    }
}
