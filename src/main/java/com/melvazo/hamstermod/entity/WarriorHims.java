/*
 * Defines a zombie-hunting melee hamster whose lifetime hangs on despawnAt: -1 marks it wild, and
 * any other value is a game time at which the server removes it. A swing happens in two steps.
 * First, m_7327_ arms attackTimer and broadcasts EVENT_ATTACK so m_7822_ starts attackState on
 * clients. Then tickAttack, run from server-side m_8107_, lands the hit HIT_FRAME ticks later.
 * Wild hamsters count wildTicks toward a configured limit and can be dismissed by hand, while
 * escapeFrom sends one running with a deadline; despawnAt and wildTicks are saved with the
 * entity's tag.
 */
package com.melvazo.hamstermod.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A melee warrior hamster that hunts zombies. Hamsters given a despawn time vanish once it is
 * reached; wild ones despawn after {@code ModServerConfig.WILD_WARRIOR_DESPAWN_MINUTES}.
 */
public class WarriorHims extends Hamster {

    /**
     * Delay in ticks between arming a swing and the hit; with 5, the damage lands on the fifth
     * server tick after m_7327_ accepts the swing.
     */
    public static final int HIT_FRAME = 5;
    @Deprecated
    public static final byte EVENT_ATTACK = 101;

    public final AnimationState attackState = new AnimationState();

    /** Game time at which this hamster vanishes, or -1 for a wild hamster. */
    private long despawnAt = -1L;
    /** Ticks spent wild so far. */
    private int wildTicks;
    /**
     * Counts down the pending swing; while it is above zero m_7327_ refuses new swings, so at most
     * one hit is pending.
     */
    private int attackTimer;
    private net.minecraft.world.entity.Entity attackTarget;

    public final AnimationState climbState = new AnimationState();

    public WarriorHims(EntityType<? extends WarriorHims> type, Level level) {
        super(type, level);
        this.m_274367_(1.0F); // step up full blocks
    }

    public static AttributeSupplier.Builder createWarriorAttributes() {
        // Starts from the Hamster attributes and overrides six values; the 7.0 set on f_22281_ is
        // the damage tickAttack later reads.
        return Hamster.createAttributes()
                .m_22268_(Attributes.f_22276_, 40.0)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22281_, 7.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22278_, 0.3);
    }

    @Override
    protected void m_8099_() {
        // Replaces Hamster's goals entirely.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.25, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // Hunt titan zombies first, then ordinary zombies.
        this.f_21346_.m_25352_(1, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this,
                TitanZombie.class, false));
        this.f_21346_.m_25352_(2, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this,
                net.minecraft.world.entity.monster.Zombie.class, false));
    }

    /**
     * Any value of zero or more ends wildness and stops the wildTicks count; a negative value
     * makes the hamster wild again.
     */
    public void setDespawnAt(long gameTime) {
        this.despawnAt = gameTime;
    }

    // ---- climbing -------------------------------------------------------------------------------

    private static final EntityDataAccessor<Boolean> DATA_CLIMBING =
            SynchedEntityData.m_135353_(WarriorHims.class, EntityDataSerializers.f_135035_);

    /**
     * Registers the synced climbing flag after super's entries, defaulting to false; the client
     * tick turns it into climbState.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CLIMBING, false);
    }

    public boolean isClimbingLadder() {
        return this.f_19804_.m_135370_(DATA_CLIMBING);
    }

    public void setClimbingLadder(boolean climbing) {
        this.f_19804_.m_135381_(DATA_CLIMBING, climbing);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Client only: climbState is driven from the synced flag together with the current
        // f_19797_ tick count.
        if (this.m_9236_().f_46443_) {
            climbState.m_246184_(isClimbingLadder(), this.f_19797_);
        }
    }

    /**
     * Runs 16 blocks horizontally away from {@code danger} (along +X if standing on it), drops
     * the current target and despawns after {@code ticks}.
     */
    public void escapeFrom(net.minecraft.world.phys.Vec3 danger, int ticks) {
        // Horizontal offset from the danger to this hamster, with Y zeroed so the run stays level.
        // Example: at (10,64,0) with danger at (7,60,4) the offset is (3,0,-4).
        net.minecraft.world.phys.Vec3 away =
                this.m_20182_().m_82546_(danger).m_82542_(1, 0, 1);
        // Below 0.01 squared, i.e. within 0.1 blocks horizontally, there is no usable direction,
        // so +X is taken.
        if (away.m_82556_() < 0.01) away = new net.minecraft.world.phys.Vec3(1, 0, 0);
        // Unit direction times 16 from the current position; the example gives (0.6,0,-0.8) * 16
        // and a goal of (19.6,64,-12.8).
        net.minecraft.world.phys.Vec3 to =
                this.m_20182_().m_82549_(away.m_82541_().m_82490_(16));
        this.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, 1.6);
        this.m_6710_(null);
        // Only the server sets the deadline, so the hamster stops being wild and vanishes ticks
        // later; at game time 800 with ticks 200 it goes at 1000.
        if (this.m_9236_() instanceof ServerLevel sl) setDespawnAt(sl.m_46467_() + ticks);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!this.m_9236_().f_46443_) tickAttack();
        if (this.m_9236_() instanceof ServerLevel sl) {
            // Checked before the wild timer so a timed hamster is removed and the method returns
            // at once.
            if (despawnAt >= 0 && sl.m_46467_() >= despawnAt) {
                sl.m_8767_(ParticleTypes.f_123759_,
                        this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 12, 0.3, 0.3, 0.3, 0.02);
                this.m_146870_();
                return;
            }
            // Counts only for wild hamsters while m_20159_ is false; wildTicks is saved, so the
            // count carries over reloads.
            if (isWild() && !this.m_20159_()) {
                int minutes = com.melvazo.hamstermod.ModServerConfig.i(com.melvazo.hamstermod.ModServerConfig.WILD_WARRIOR_DESPAWN_MINUTES);
                // A limit of 0 or less disables the timeout and, through the short-circuit, leaves
                // wildTicks unchanged; 5 minutes means 5 * 1200 = 6000 ticks.
                if (minutes > 0 && ++wildTicks >= minutes * 1200) {
                    sl.m_8767_(ParticleTypes.f_123759_,
                            this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 12, 0.3, 0.3, 0.3, 0.02);
                    this.m_146870_();
                }
            }
        }
    }

    @Override
    public boolean m_7327_(net.minecraft.world.entity.Entity target) {
        // A second swing during the wind-up is rejected; an accepted swing reports true although
        // the damage comes later in tickAttack.
        if (attackTimer > 0) return false;
        attackTimer = HIT_FRAME;
        attackTarget = target;
        // Sent to clients so m_7822_ can start attackState in step with the delayed hit.
        this.m_9236_().m_7605_(this, EVENT_ATTACK);
        return true;
    }

    private void tickAttack() {
        if (attackTimer <= 0) return;
        // Decrements first; only the call that brings the timer to zero goes on to hit.
        if (--attackTimer > 0) return;
        net.minecraft.world.entity.Entity target = attackTarget;
        attackTarget = null;
        // The target is re-checked at hit time, since it may have died or moved during the
        // HIT_FRAME delay; 9.0 is the limit compared against m_20280_.
        if (target == null || !target.m_6084_() || this.m_20280_(target) > 9.0) return; // swing missed
        float dmg = (float) this.m_21133_(Attributes.f_22281_);
        // Knockback follows only when m_6469_ accepts the damage and only for living targets,
        // using the x and z offsets from the target to this hamster.
        if (target.m_6469_(this.m_269291_().m_269333_(this), dmg)) {
            if (target instanceof net.minecraft.world.entity.LivingEntity le) {
                le.m_147240_(0.5, this.m_20185_() - target.m_20185_(), this.m_20189_() - target.m_20189_());
            }
        }
        // Plays for any swing that reached a live target in range, whether or not the damage was
        // accepted.
        this.m_5496_(net.minecraft.sounds.SoundEvents.f_12317_, 0.8F, 1.4F);
    }

    @Override
    public void m_7822_(byte id) {
        // Client side of the attack swing: start the attack animation.
        if (id == EVENT_ATTACK) attackState.m_216977_(this.f_19797_);
        else super.m_7822_(id);
    }

    // ---- combat interplay -----------------------------------------------------------------------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Immune to players and to other warriors.
        net.minecraft.world.entity.Entity attacker = source.m_7639_();
        // A null attacker matches neither check and falls through to super, as do all other
        // sources.
        if (attacker instanceof Player || attacker instanceof WarriorHims) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        return false; // no item counts as food
    }

    /** Wild means no despawn time was set. */
    public boolean isWild() {
        return despawnAt < 0;
    }

    /**
     * Dismiss: an empty-hand shift right-click removes a wild hamster that isn't riding
     * anything. Hamsters with a despawn time ignore it.
     */
    @Override
    public net.minecraft.world.InteractionResult m_6071_(Player player, net.minecraft.world.InteractionHand hand) {
        // All three player-side checks, wildness and m_20159_ being false must hold; anything else
        // passes the interaction on.
        if (hand == net.minecraft.world.InteractionHand.MAIN_HAND
                && player.m_36341_()
                && player.m_21120_(hand).m_41619_()
                && isWild() && !this.m_20159_()) {
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123759_,
                        this.m_20185_(), this.m_20227_(0.5), this.m_20189_(), 12, 0.3, 0.3, 0.3, 0.02);
                this.m_5496_(net.minecraft.sounds.SoundEvents.f_11678_, 1.0F, 1.3F);
                player.m_5661_(Component.m_237115_("message.hamstermod.warrior_dismissed"), true);
                this.m_146870_();
            }
            // Both sides return m_19078_ keyed on the client flag, so the click is consumed on
            // either side while removal happens only on the server.
            return net.minecraft.world.InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Never despawns for being far from players. */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_6162_() {
        return false;
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance diff,
                                  MobSpawnType reason, SpawnGroupData data, net.minecraft.nbt.CompoundTag tag) {
        this.m_146762_(0);
        return super.m_6518_(level, diff, reason, data, tag);
    }

    // ---- persistence ------------------------------------------------------------------------------

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128356_("DespawnAt", despawnAt);
        tag.m_128405_("WildTicks", wildTicks);
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        // DespawnAt is read only when present, so a tag without it leaves the hamster wild;
        // WildTicks is read unconditionally.
        if (tag.m_128441_("DespawnAt")) despawnAt = tag.m_128454_("DespawnAt");
        wildTicks = tag.m_128451_("WildTicks");
    }
}
