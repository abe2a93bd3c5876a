package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.event.Scenes160;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Scientist Hims: a peaceful hamster that never targets anything. With a
 * base home he stays leashed near it; as a robot's crew he is invulnerable,
 * stays by the broken robot, and vanishes once it is repaired or gone.
 */
public class ScientistHims extends WarriorHims {

    /**
     * Non-null makes him crew: he takes no damage, offers no gift, and is removed once the robot
     * is no longer broken.
     */
    @Nullable
    private UUID crewOf;
    /**
     * Shared tick counter for the home and crew checks; only one branch increments it on a given
     * tick, since they depend on crewOf.
     */
    private int crewCheck;
    /** Base he is leashed to, if any. */
    @Nullable
    private BlockPos home;
    /** Leash radius around the home. */
    public static final int HOME_RADIUS = 12;

    /** Leash him to his base; null removes the leash. */
    public void setHome(@Nullable BlockPos pos) {
        this.home = pos;
        if (pos != null) this.m_21446_(pos, HOME_RADIUS);
        else this.m_147271_();
    }

    @Nullable
    public BlockPos home() {
        return home;
    }

    public ScientistHims(EntityType<? extends ScientistHims> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    @Override
    protected void m_8099_() {
        // No target goals are added, matching m_6710_ always passing null.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
    }

    public void setCrewOf(@Nullable UUID robot) {
        this.crewOf = robot;
    }

    @Nullable
    public UUID crewOf() {
        return crewOf;
    }

    // Never takes a target.
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        super.m_6710_(null);
    }

    @Override
    public boolean m_142391_() {
        return crewOf == null && super.m_142391_();
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Without a crew post, walk back home once a second.
        if (this.crewOf == null && this.home != null && this.m_9236_() instanceof ServerLevel) {
            // Every 20th tick, and only while he has no crew post.
            if (++this.crewCheck % 20 == 0)
                BaseGuard.returnHome(this, home, HOME_RADIUS);
        }
        // As crew, stay by the broken robot; vanish once it is repaired or gone.
        if (this.crewOf != null && this.m_9236_() instanceof ServerLevel server
                && ++this.crewCheck % 20 == 0) {
            // The robot must be found by UUID in this same server level, be alive and be broken;
            // anything else ends the crew post.
            if (server.m_8791_(this.crewOf) instanceof HamsterRobot robot
                    && robot.m_6084_() && robot.isBroken()) {
                if (this.m_20280_(robot) > 16.0D) this.m_21573_().m_5624_(robot, 1.0D);
                else this.m_21563_().m_148051_(robot);
            } else {
                // Eight particles mark the removal.
                server.m_8767_(ParticleTypes.f_123759_,
                        this.m_20185_(), this.m_20227_(0.5D), this.m_20189_(), 8, 0.3D, 0.3D, 0.3D, 0.02D);
                this.m_146870_();
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Crew members return false before the parent's damage handling runs.
        return this.crewOf == null && super.m_6469_(source, amount);
    }

    /** Main-hand use offers a gift, unless he is crew. */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The off hand always passes. The client returns without calling tryGift; only the server
        // offers the gift.
        if (hand == InteractionHand.MAIN_HAND && this.crewOf == null) {
            if (!this.m_9236_().f_46443_) Scenes160.tryGift(this, player);
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean isWild() {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Scientist", true);
        // crewOf is not written, so a reloaded scientist starts without a crew post.
        if (home != null) tag.m_128356_("BaseHome", home.m_121878_());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // BaseHome is absent when he has no base.
        if (tag.m_128441_("BaseHome"))
            setHome(BlockPos.m_122022_(tag.m_128454_("BaseHome")));
    }
}
