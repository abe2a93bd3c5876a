/*
 * Runs a melee boss that fights normally until a blow would take its health to a fixed fraction of
 * its maximum. At that point it pins health there and hands the defeat to King2Upgrade.defeat or,
 * failing that, to a timed ending. KingMeleeGoal calls m_7327_, which only arms a short timer, and
 * m_8107_ lands a sweeping hit when that timer runs out. Once startEnding sets endingTick to 0,
 * m_8107_ gives every server tick to tickEnding, which schedules lasers, the arm rip, swats, a
 * flee run and removal by tick count.
 */
package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModAdvancements;
import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.event.Cutscenes;
import com.melvazo.hamstermod.event.King2Upgrade;
import com.melvazo.hamstermod.event.Scenes160;
import com.melvazo.hamstermod.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * King Zombie: a slow-walking boss. When brought down to its ending HP it plays a
 * scripted ending (helicopters, arm rip, swats, flee) instead of dying.
 */
public class KingZombie extends Monster {
    /**
     * Event ids sent with m_7605_ and read back in m_7822_; the attack and every ending phase
     * still broadcast them, so they cannot be dropped while m_7822_ switches on them.
     */
    @Deprecated public static final byte EVENT_ATTACK = 103;
    @Deprecated public static final byte EVENT_ARM_RIP = 104;
    @Deprecated public static final byte EVENT_SWAT = 105;
    @Deprecated public static final byte EVENT_FLEE = 106;

    /**
     * Ticks between a swing starting in m_7327_ and the sweep landing in m_8107_.
     */
    public static final int ATTACK_HIT = 8;
    /**
     * Ticks after a sweep lands before m_7327_ accepts a new swing; counted down only while no
     * ending runs.
     */
    public static final int ATTACK_COOLDOWN = 26;
    /**
     * Length handed to Cutscenes.start and used for the snipers' despawn time; tickEnding removes
     * the king earlier, at ending tick 230.
     */
    public static final int ENDING_TICKS = 250;
    /**
     * Also the fixed damage of each sweep hit in m_8107_, which passes this constant directly
     * rather than reading the attribute.
     */
    public static final float ATTACK_DAMAGE = 18.0F;
    /**
     * Fraction of maximum health at which a blow triggers the ending; with a maximum of 600 the
     * floor is 600 × 0.06 = 36.
     */
    public static final float ENDING_HP = 0.06F;
    /**
     * Players within this distance start hearing the boss music.
     */
    public static final double MUSIC_RANGE = 64.0;
    /**
     * Music stops only past this larger distance, so a player moving between 64 and 96 blocks
     * keeps whatever state they had instead of toggling.
     */
    public static final double MUSIC_LEAVE = 96.0;

    /**
     * Synced flags set on the server: DATA_ARM_LOST at ending tick 70 and from saved data,
     * DATA_FLEEING at tick 170, DATA_ENDING in startEnding.
     */
    private static final EntityDataAccessor<Boolean> DATA_ARM_LOST = SynchedEntityData.m_135353_(KingZombie.class,
            EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_FLEEING = SynchedEntityData.m_135353_(KingZombie.class,
            EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_ENDING = SynchedEntityData.m_135353_(KingZombie.class,
            EntityDataSerializers.f_135035_);

    /**
     * Started only on clients, each from m_7822_ when the matching event byte arrives.
     */
    public final AnimationState attackState = new AnimationState();
    public final AnimationState armRipState = new AnimationState();
    public final AnimationState swatState = new AnimationState();
    public final AnimationState fleeState = new AnimationState();

    /**
     * Shown to players as they start tracking the king; its progress is current over maximum
     * health, clamped to 0..1.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.YELLOW,
            BossEvent.BossBarOverlay.NOTCHED_10);
    /**
     * UUIDs of players already sent the music start, so each player gets one start message and one
     * stop message.
     */
    private final Set<UUID> musicListeners = new HashSet<>();

    /**
     * Counts down from ATTACK_HIT after a swing; reaching zero lands the sweep.
     */
    private int attackTimer;
    private int attackCooldown;
    /**
     * Chosen by m_7327_; the sweep hits it even if it stands outside the sweep circle, then clears
     * it.
     */
    @Nullable
    private LivingEntity attackTarget;

    // ===== ending state =====
    private int endingTick = -1;
    /**
     * Helicopter UUIDs in spawn order, read as index 0 and 1 by tickEnding; if the first spawn
     * fails, the second helicopter takes index 0. endingTick above stays -1 until the ending
     * starts, then counts ticks.
     */
    private final List<UUID> endingHelis = new ArrayList<>();
    /**
     * Viewpoint of the ending, either the nearest player's position or a point ahead; the
     * helicopters are placed on its side and the flee runs away from it.
     */
    private Vec3 endingFrom;
    /**
     * Unit horizontal direction of the flee, set at ending tick 170 and null before then.
     */
    private Vec3 fleeDir;

    public KingZombie(EntityType<? extends KingZombie> type, Level level) {
        super(type, level);
        m_274367_(1.5F);
        this.f_21364_ = 0;
        m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 600.0)
                .m_22268_(Attributes.f_22281_, ATTACK_DAMAGE)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22284_, 12.0)
                .m_22268_(Attributes.f_22282_, 2.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // All three flags start false, so a new king is neither ending, fleeing nor armless until
        // the server sets them.
        this.f_19804_.m_135372_(DATA_ARM_LOST, false);
        this.f_19804_.m_135372_(DATA_FLEEING, false);
        this.f_19804_.m_135372_(DATA_ENDING, false);
    }

    public boolean isArmLost() {
        return this.f_19804_.m_135370_(DATA_ARM_LOST);
    }

    public boolean isFleeing() {
        return this.f_19804_.m_135370_(DATA_FLEEING);
    }

    public boolean isEnding() {
        return this.f_19804_.m_135370_(DATA_ENDING);
    }

    /**
     * Melee at priority 2 outranks strolling and looking. Targeting tries retaliation first, then
     * HamsterRobot, Player, WarriorHims and HamsterTank in that order; damage from the classes
     * passed to HurtByTargetGoal is refused in m_6469_ anyway.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new KingMeleeGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, Zombie.class, TitanZombie.class, KingZombie.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, HamsterRobot.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, WarriorHims.class, true));
        this.f_21346_.m_25352_(5, new NearestAttackableTargetGoal<>(this, HamsterTank.class, true));
    }

    // ===== combat =====

    /** Melee goal that uses the king's wide reach check instead of the vanilla one. */
    static final class KingMeleeGoal extends MeleeAttackGoal {
        private final KingZombie king;

        KingMeleeGoal(KingZombie king) {
            super(king, 1.0, true);
            this.king = king;
        }

        /**
         * When the vanilla check fails, the goal still starts if the current target is alive and
         * already inside the king's own reach test; an ending king and players for whom m_5833_ or
         * m_7500_ holds are excluded.
         */
        @Override
        public boolean m_8036_() {
            if (super.m_8036_()) return true;
            LivingEntity target = king.m_5448_();
            return target != null && target.m_6084_() && !king.isEnding()
                    && !(target instanceof Player player && (player.m_5833_() || player.m_7500_()))
                    && king.inMeleeReach(target);
        }

        @Override
        protected double m_6639_(LivingEntity target) {
            // Returns the king's squared reach so the goal and inMeleeReach agree on distance.
            return king.m_142593_(target);
        }

        @Override
        protected void m_6739_(LivingEntity target, double distSqr) {
            // Swings only when inMeleeReach passes and the goal's own cooldown from m_25564_ is
            // ready; m_7327_ can still refuse if the king's hit timer or cooldown is running, in
            // which case the hand swings without starting a hit.
            if (king.inMeleeReach(target) && m_25564_()) {
                m_25563_();
                this.f_25540_.m_6674_(InteractionHand.MAIN_HAND);
                this.f_25540_.m_7327_(target);
            }
        }
    }

    /** True when the target is horizontally within reach and vertically close to his body. */
    public boolean inMeleeReach(LivingEntity target) {
        // Horizontal distance between positions is compared against m_142593_; height is left to
        // the box test below.
        double dx = target.m_20185_() - m_20185_();
        double dz = target.m_20189_() - m_20189_();
        // The target's box must overlap the king's vertical extent widened by 1.5 blocks above and
        // below, so a target slightly above his head or below his feet still counts.
        boolean vertical = target.m_20191_().f_82292_ >= m_20191_().f_82289_ - 1.5
                && target.m_20191_().f_82289_ <= m_20191_().f_82292_ + 1.5;
        return vertical && dx * dx + dz * dz <= m_142593_(target);
    }

    @Override
    public double m_142593_(LivingEntity target) {
        // Half of each width plus 3 blocks, then squared. Example: two entities of width 1.0 give
        // 0.5 + 0.5 + 3 = 4, so a squared horizontal distance up to 16 is in reach.
        double reach = m_20205_() * 0.5 + target.m_20205_() * 0.5 + 3.0;
        return reach * reach;
    }

    @Override
    public boolean m_7327_(Entity target) {
        // A swing starts only when no ending runs and both the hit timer and cooldown are idle;
        // the damage itself is delayed until m_8107_.
        if (isEnding() || this.attackTimer > 0 || this.attackCooldown > 0) return false;
        if (!(target instanceof LivingEntity living)) return false;
        this.attackTimer = ATTACK_HIT;
        this.attackTarget = living;
        // Clients start attackState now, and the swing sound plays at once, ATTACK_HIT ticks
        // before any damage.
        m_9236_().m_7605_(this, EVENT_ATTACK);
        ModSounds.play(this, SoundEvents.f_12357_, 2.0F, 0.5F);
        return true;
    }

    @Override
    public void m_7822_(byte id) {
        // Each later event stops the states before it, so of attack, arm rip, swat and flee only
        // the newest keeps playing; other ids go to the superclass.
        switch (id) {
            case EVENT_ATTACK -> this.attackState.m_216977_(this.f_19797_);
            case EVENT_ARM_RIP -> {
                this.attackState.m_216973_();
                this.armRipState.m_216977_(this.f_19797_);
            }
            case EVENT_SWAT -> {
                this.attackState.m_216973_();
                this.armRipState.m_216973_();
                this.swatState.m_216977_(this.f_19797_);
            }
            case EVENT_FLEE -> {
                this.swatState.m_216973_();
                this.fleeState.m_216977_(this.f_19797_);
            }
            default -> super.m_7822_(id);
        }
    }

    /** Whether the king's attacks may damage this entity. */
    public static boolean canHurt(LivingEntity entity) {
        // An entity is hurt only if TitanZombie.canHurt allows it, it is not another king, and it
        // is not a player that Cutscenes reports as watching.
        return TitanZombie.canHurt(entity)
                && !(entity instanceof KingZombie)
                && !(entity instanceof Player player && Cutscenes.isWatching(player));
    }

    // ===== per-tick =====

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below runs only on the server.
        if (!(m_9236_() instanceof ServerLevel level)) return;

        // Music ranges are checked every 20 ticks, during the ending as well.
        if (this.f_19797_ % 20 == 0) {
            updateMusic(level, false);
        }

        // While the ending runs, attacks, cooldowns and walking steps are skipped; tickEnding
        // drives all movement.
        if (this.endingTick >= 0) {
            tickEnding(level);
            return;
        }

        if (this.attackCooldown > 0) this.attackCooldown--;
        // Pre-decrement: the sweep lands on the tick the timer reaches zero, 8 ticks after m_7327_
        // set it, and the cooldown it sets is first reduced on the next tick.
        if (this.attackTimer > 0 && --this.attackTimer == 0) {
            // heavy sweeping hit — knocks everything back along his facing
            this.attackCooldown = ATTACK_COOLDOWN;
            // The target is read and cleared before the sweep so the next swing never reuses it.
            LivingEntity primary = this.attackTarget;
            this.attackTarget = null;
            // Unit facing vector from the yaw; the sweep circle's center sits 2.5 blocks ahead
            // along it.
            Vec3 dir = Vec3.m_82498_(0.0F, m_146908_());
            Vec3 center = m_20182_().m_82549_(dir.m_82490_(2.5));
            int hits = 0;
            // Candidates come from the king's box grown 4.5 sideways and 1.5 vertically; each must
            // pass canHurt and either be the primary target or lie within 3.5 plus half its width
            // of the center. Example: a 0.6-wide mob counts within 3.8 blocks.
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(4.5, 1.5, 4.5),
                    e -> e != this && canHurt(e)
                            && (e == primary || e.m_20182_().m_82554_(center) < 3.5 + e.m_20205_() / 2.0F))) {
                // Knockback and the hit count follow only damage the entity accepted: 1.2 along
                // the facing and 0.45 upward.
                if (entity.m_6469_(m_269291_().m_269333_(this), ATTACK_DAMAGE)) {
                    hits++;
                    entity.m_5997_(dir.f_82479_ * 1.2, 0.45, dir.f_82481_ * 1.2);
                    entity.f_19864_ = true;
                }
            }
            ModSounds.play(this, SoundEvents.f_12317_, 2.0F, 0.5F);
            // The second sound plays only when at least one entity took damage.
            if (hits > 0) ModSounds.play(this, SoundEvents.f_11668_, 0.7F, 0.5F);
            ModLog.event("[king] ATTACK hit {} target(s)", hits);
        }

        // slow heavy walking shake for nearby players
        if (m_20096_() && m_20184_().m_165925_() > 0.0004 && this.f_19797_ % 12 == 0) {
            // Steps fire only when m_20096_ holds, velocity passes the 0.0004 threshold and the
            // tick count is a multiple of 12.
            step(level);
        }
    }

    /**
     * Shared by walking and the flee run: a heavy footstep sound plus a shake sent through
     * ModNetwork around the king.
     */
    private void step(ServerLevel level) {
        ModSounds.play(this, SoundEvents.f_12361_, 3.0F, 0.4F);
        ModNetwork.sendShake(level, m_20182_(), 40.0, 0.45F, 8);
    }

    /**
     * With stopAll false, players within MUSIC_RANGE are added and those beyond MUSIC_LEAVE
     * removed, and the set's add and remove results gate the messages so none repeat. With stopAll
     * true, each tracked player in the level gets a stop and the set is emptied.
     */
    private void updateMusic(ServerLevel level, boolean stopAll) {
        for (ServerPlayer player : level.m_6907_()) {
            double d = player.m_20182_().m_82554_(m_20182_());
            if (!stopAll && d <= MUSIC_RANGE && musicListeners.add(player.m_20148_())) {
                ModNetwork.sendBossMusic(player, true, 0);
                ModLog.event("[sound] boss music start for {}", player.m_7755_().getString());
            } else if ((stopAll || d > MUSIC_LEAVE) && musicListeners.remove(player.m_20148_())) {
                ModNetwork.sendBossMusic(player, false, 60);
            }
        }
        if (stopAll) musicListeners.clear();
    }

    // ===== damage / ending =====

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage whose causing entity is a Zombie, TitanZombie or KingZombie is refused before any
        // other check.
        if (source.m_7639_() instanceof Zombie || source.m_7639_() instanceof TitanZombie
                || source.m_7639_() instanceof KingZombie) {
            return false; // zombie team can never hurt him
        }
        // Both the synced flag and the server counter are checked, so damage is refused from the
        // first ending tick on.
        if (isEnding() || this.endingTick >= 0) return false;
        // A king carrying King2Upgrade.CLONE_TAG, or one Scenes160 locks, takes no damage.
        if (m_19880_().contains(King2Upgrade.CLONE_TAG) || Scenes160.locks(this)) return false;
        // damage with this tag skips the ending floor
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            // Tagged damage goes straight to the superclass and can kill him with no ending.
            return super.m_6469_(source, amount);
        }
        // Example with a maximum of 600: the floor is 36. At 80 health a 50-point blow gives 80 -
        // 50 = 30, at or below 36, so only 44 is dealt, health is set to 36 and the ending begins.
        float floor = m_21233_() * ENDING_HP;
        // would this blow drop him to/below the floor: apply the damage first (for feedback), then pin hp at floor -> ending
        if (m_21223_() - amount <= floor) {
            super.m_6469_(source, Math.max(0.0F, m_21223_() - floor));
            // Pinned at the floor but never below 1.
            m_21153_(Math.max(1.0F, floor));
            // If King2Upgrade.defeat takes over, the scripted ending is skipped; either way the
            // blow reports success.
            if (King2Upgrade.defeat(this, source)) return true;
            startEnding();
            return true;
        }
        return super.m_6469_(source, amount);
    }

    /** Begins the final phases. */
    public void startEnding() {
        // Runs only on the server and only once; moving endingTick from -1 to 0 routes later ticks
        // to tickEnding.
        if (!(m_9236_() instanceof ServerLevel level) || this.endingTick >= 0) return;
        this.endingTick = 0;
        this.f_19804_.m_135381_(DATA_ENDING, true);
        // Clears the target, stops navigation, turns AI off with m_21557_(true) (m_8119_ and
        // m_7378_ rely on this) and zeroes velocity so he stands still.
        m_6710_(null);
        m_21573_().m_26573_();
        m_21557_(true);
        m_20256_(Vec3.f_82478_);

        // Nearest player within 96 blocks, otherwise a point 12 blocks ahead along his facing.
        Player near = level.m_45930_(this, 96.0);
        this.endingFrom = near != null ? near.m_20182_()
                : m_20182_().m_82549_(Vec3.m_82498_(0.0F, m_146908_()).m_82490_(12.0));
        // The cutscene is given ENDING_TICKS, but the king disappears at ending tick 230.
        Cutscenes.start(level, m_20182_(), Cutscenes.viewerRange(), this, ENDING_TICKS, 4);
        ModAdvancements.awardNear(level, m_20182_(), 96.0, "king_ending");

        // two helicopters with snipers, low over the stage
        Vec3 toward = this.endingFrom.m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
        // side is toward turned 90 degrees in the horizontal plane; the first helicopter goes on
        // +side, the second on -side.
        Vec3 side = new Vec3(-toward.f_82481_, 0, toward.f_82479_);
        for (int i = 0; i < 2; i++) {
            HamsterHelicopter heli = ModEntities.HAMSTER_HELICOPTER.get().m_20615_(level);
            // A failed spawn adds no UUID, so the other helicopter shifts to index 0.
            if (heli == null) continue;
            Vec3 lateral = side.m_82490_(i == 0 ? 1 : -1);
            // Each helicopter starts at sky (26 out, 8 toward the viewpoint, 16 up) and its
            // autopilot takes it to hover (10 out, 3 toward, 7.5 up).
            Vec3 sky = m_20182_().m_82549_(lateral.m_82490_(26.0)).m_82549_(toward.m_82490_(8.0))
                    .m_82520_(0, 16.0, 0);
            Vec3 hover = m_20182_().m_82549_(lateral.m_82490_(10.0)).m_82549_(toward.m_82490_(3.0))
                    .m_82520_(0, 7.5, 0);
            heli.m_7678_(sky.f_82479_, sky.f_82480_, sky.f_82481_, 0.0F, 0.0F);
            heli.m_20331_(true);
            heli.m_20049_("hamstermod_cutscene");
            heli.setAutopilot(hover, 0.90F);
            level.m_7967_(heli);

            // The sniper is placed 2.5 above the helicopter's start, set to despawn 200 ticks
            // after the ending length, and linked to the helicopter with m_7998_ only after both
            // are in the level.
            WarriorHims sniper = ModEntities.WARRIOR_HIMS.get().m_20615_(level);
            if (sniper != null) {
                sniper.m_7678_(sky.f_82479_, sky.f_82480_ + 2.5, sky.f_82481_, 0.0F, 0.0F);
                sniper.m_21557_(true);
                sniper.m_20331_(true);
                sniper.setDespawnAt(level.m_46467_() + ENDING_TICKS + 200L);
                level.m_7967_(sniper);
                sniper.m_7998_(heli, true);
            }
            this.endingHelis.add(heli.m_20148_());
        }
        ModSounds.play(this, SoundEvents.f_12363_, 4.0F, 0.5F);
        ModLog.event("[king] ENDING starts at {} (hp {}), {} helicopters", m_20183_(), m_21223_(),
                this.endingHelis.size());
    }

    /**
     * Resolves a stored UUID to a live helicopter; returns null for a missing index, an entity not
     * found in the level, or one that is not a HamsterHelicopter.
     */
    private HamsterHelicopter heli(ServerLevel level, int idx) {
        if (idx >= this.endingHelis.size()) return null;
        return level.m_8791_(this.endingHelis.get(idx)) instanceof HamsterHelicopter h ? h : null;
    }

    /**
     * Offset 0.9 blocks sideways from the position by body yaw f_20883_ and raised 5.2; serves as
     * the early laser aim and the arm's spawn point.
     */
    private Vec3 leftShoulder() {
        Vec3 left = Vec3.m_82498_(0.0F, this.f_20883_ - 90.0F);
        return m_20182_().m_82549_(left.m_82490_(-0.9)).m_82520_(0, 5.2, 0)
                .m_82549_(Vec3.m_82498_(0.0F, this.f_20883_).m_82490_(0.0));
    }

    private void faceToward(Vec3 target) {
        Vec3 dir = target.m_82546_(m_20182_());
        // atan2 of z over x in degrees (57.29… is 180/π), minus 90 for the yaw convention; a
        // target straight along +x gives yaw -90. Mth.m_14148_ then gets a 12-degree step.
        float yaw = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * 57.2957763671875) - 90.0F;
        m_146922_(Mth.m_14148_(m_146908_(), yaw, 12.0F));
        // Both extra yaw fields copy the new yaw so they stay in step with it.
        this.f_20883_ = this.f_20885_ = m_146908_();
    }

    private void tickEnding(ServerLevel level) {
        // t is the count before the increment, so the first call sees t = 0.
        int t = this.endingTick++;
        // Looked up every tick; either may be null after a failed spawn or removal, and each use
        // below checks for that.
        HamsterHelicopter north = heli(level, 0);
        HamsterHelicopter south = heli(level, 1);
        // Faces the first helicopter for ticks 0–109, then the second until 139; if the first is
        // gone, the second is faced from the start.
        if (!isFleeing()) {
            // face the first helicopter, then the second
            if (north != null && t < 110) faceToward(north.m_20182_());
            else if (south != null && t < 140) faceToward(south.m_20182_());
        }

        // laser volleys from both helicopters: left shoulder first, then chest
        if (t >= 30 && t < 130 && t % 6 == 0) {
            // Volleys fire on ticks 30, 36, … 126, 17 in all: the seven up to tick 66 aim at
            // leftShoulder, the ten from 72 on at a chest point 5.6 up.
            Vec3 aim = t < 70 ? leftShoulder() : m_20182_().m_82520_(0, 5.6, 0);
            for (HamsterHelicopter h : new HamsterHelicopter[]{north, south}) {
                // Helicopters already crashing from a swat stop firing.
                if (h == null || h.isCrashing()) continue;
                Vec3 from = h.firePos();
                ModNetwork.sendBeam(h, from, aim, 4);
                level.m_8767_(ParticleTypes.f_175830_, aim.f_82479_, aim.f_82480_, aim.f_82481_, 6, 0.3, 0.3, 0.3, 0.1);
                ModSounds.play(level, from.f_82479_, from.f_82480_, from.f_82481_, ModSounds.ROBOT_LASER.get(),
                        SoundSource.NEUTRAL, 1.6F, 1.3F);
            }
            // Camera shot 5 begins with the first volley; shots 6 and 7 follow at ticks 90 and
            // 170.
            if (t == 30) Cutscenes.shot(level, this, 5);
        }

        // ARM RIP
        if (t == 60) {
            // Clients start armRipState at tick 60; the arm is only marked lost and spawned ten
            // ticks later.
            level.m_7605_(this, EVENT_ARM_RIP);
            ModSounds.play(this, SoundEvents.f_12601_, 3.0F, 0.5F);
            ModSounds.play(this, SoundEvents.f_12363_, 4.0F, 0.45F);
        }
        if (t == 70) {
            // From here isArmLost is true, and m_7380_ saves it.
            this.f_19804_.m_135381_(DATA_ARM_LOST, true);
            Vec3 grip = leftShoulder();
            // The arm is tossed 0.35 against the body-yaw +90 direction and 0.35 upward.
            Vec3 toss = Vec3.m_82498_(0.0F, this.f_20883_ + 90.0F).m_82490_(-0.35).m_82520_(0, 0.35, 0);
            KingArm.spawn(level, grip, toss, m_146908_());
            ModSounds.play(level, grip.f_82479_, grip.f_82480_, grip.f_82481_, SoundEvents.f_12389_, m_5720_(), 3.0F, 0.5F);
            ModSounds.play(level, grip.f_82479_, grip.f_82480_, grip.f_82481_, SoundEvents.f_12313_, m_5720_(), 2.0F, 0.5F);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.5F, 0.05F, 0.05F), 2.0F), grip.f_82479_,
                    grip.f_82480_, grip.f_82481_, 40, 0.5, 0.5, 0.5, 0.0);
            ModLog.event("[king] ARM_RIP: left arm detached");
        }
        if (t == 90) Cutscenes.shot(level, this, 6);

        // SWATS: each swat knocks a helicopter into a dive
        if (t == 105 || t == 125) {
            // Swats play at 105 and 125, and each helicopter falls seven ticks later, at 112 and
            // 132.
            level.m_7605_(this, EVENT_SWAT);
            ModSounds.play(this, SoundEvents.f_12317_, 3.0F, 0.4F);
        }
        if (t == 112 && north != null) swatDown(level, north);
        if (t == 132 && south != null) swatDown(level, south);

        // loud groan + heavy shake
        if (t == 155) {
            ModSounds.play(this, SoundEvents.f_12363_, 5.0F, 0.4F);
            ModSounds.play(this, SoundEvents.f_11894_, 2.0F, 0.6F);
            ModNetwork.sendShake(level, m_20182_(), 48.0, 0.8F, 20);
        }

        // FLEE! run away from where the ending is watched from
        if (t == 170) {
            // The flag is set first so the movement block below starts on this same tick.
            this.f_19804_.m_135381_(DATA_FLEEING, true);
            level.m_7605_(this, EVENT_FLEE);
            // Horizontal vector from the viewpoint to the king; if its squared length is under
            // 0.0001, the king runs opposite his facing instead.
            Vec3 away = m_20182_().m_82546_(this.endingFrom).m_82542_(1, 0, 1);
            this.fleeDir = away.m_82556_() < 1.0E-4 ? Vec3.m_82498_(0.0F, m_146908_() + 180.0F)
                    : away.m_82541_();
            Cutscenes.shot(level, this, 7);
            ModLog.event("[king] FLEE_RUN");
        }
        // Runs each tick from 170 until removal at 230. It turns up to 15 degrees toward fleeDir,
        // sets horizontal velocity to 0.42 along it and lowers vertical velocity by 0.08, then
        // moves with m_6478_ since AI is off.
        if (isFleeing() && this.fleeDir != null) {
            float yaw = (float) (Mth.m_14136_(this.fleeDir.f_82481_, this.fleeDir.f_82479_) * 57.2957763671875) - 90.0F;
            m_146922_(Mth.m_14148_(m_146908_(), yaw, 15.0F));
            this.f_20883_ = this.f_20885_ = m_146908_();
            Vec3 v = m_20184_();
            Vec3 eased = new Vec3(this.fleeDir.f_82479_ * 0.42, v.f_82480_ - 0.08, this.fleeDir.f_82481_ * 0.42);
            if (this.f_19862_) eased = eased.m_82520_(0, 0.5, 0); // hop the obstacles
            m_20256_(eased);
            m_6478_(MoverType.SELF, m_20184_());
            // Vertical velocity is zeroed when m_20096_ holds after the move, so the 0.08 pull
            // does not build up.
            if (m_20096_()) m_20256_(m_20184_().m_82542_(1, 0, 1));
            // Flee footsteps come every 8 ticks, against 12 while walking.
            if (t % 8 == 0) step(level);
        }

        // VANISH
        if (t == 230) {
            // At tick 230 music stops for each tracked player, players within 128 blocks get a
            // gold message, and helicopters not crashing are removed while crashing ones keep
            // falling; the king removes itself last.
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 3.0, m_20189_(), 40, 1.0, 2.0, 1.0, 0.02);
            level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 1.0, m_20189_(), 30, 1.0, 1.0, 1.0, 0.05);
            ModSounds.play(this, SoundEvents.f_12598_, 3.0F, 0.4F);
            updateMusic(level, true);
            for (ServerPlayer p : level.m_6907_()) {
                if (p.m_20182_().m_82554_(m_20182_()) < 128.0) {
                    p.m_5661_(Component.m_237115_("message.hamstermod.king_fled")
                            .m_130940_(ChatFormatting.GOLD), false);
                }
            }
            for (int i = 0; i < this.endingHelis.size(); i++) {
                HamsterHelicopter h = heli(level, i);
                if (h != null && !h.isCrashing()) h.m_146870_();
            }
            ModLog.event("[king] despawned (fled) at {}", m_20183_());
            m_146870_();
        }
    }

    /**
     * Plays two impact sounds at the helicopter, then passes crash() a vector pointing away from
     * the king horizontally, scaled to 0.6 and lifted by 0.2.
     */
    private void swatDown(ServerLevel level, HamsterHelicopter heli) {
        ModSounds.play(level, heli.m_20185_(), heli.m_20186_(), heli.m_20189_(), SoundEvents.f_11668_, heli.m_5720_(), 2.0F, 0.6F);
        ModSounds.play(level, heli.m_20185_(), heli.m_20186_(), heli.m_20189_(), SoundEvents.f_12058_, heli.m_5720_(), 2.0F, 0.6F);
        Vec3 fall = heli.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_().m_82490_(0.6)
                .m_82520_(0, 0.2, 0);
        heli.crash(fall);
        ModLog.event("[king] SWAT knocked helicopter {} down", heli.m_19879_());
    }

    // ===== misc =====

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false; // no fall damage for the king
    }

    @Override
    public boolean m_6785_(double distanceToClosest) {
        return false;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12598_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12608_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12603_;
    }

    @Override
    protected float m_6121_() {
        return 3.0F;
    }

    @Override
    public float m_6100_() {
        return 0.45F;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    // ===== boss bar =====

    @Override
    protected void m_8024_() {
        // Sets the bar from health over maximum, clamped to 0..1; m_8119_ repeats this while AI is
        // off.
        super.m_8024_();
        this.bossBar.m_142711_(Mth.m_14036_(m_21223_() / m_21233_(), 0.0F, 1.0F));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // AI is off during the ending, so keep the bar updated from here
        if (this.endingTick >= 0 && m_21525_()) {
            this.bossBar.m_142711_(Mth.m_14036_(m_21223_() / m_21233_(), 0.0F, 1.0F));
        }
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Players are added to and removed from the bar alongside the superclass calls here and in
        // m_6452_.
        this.bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossBar.m_6539_(player);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // On the server, when m_146965_ holds for the reason, each tracked player gets a music
        // stop.
        if (!m_9236_().f_46443_ && reason.m_146965_() && m_9236_() instanceof ServerLevel level) {
            updateMusic(level, true);
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the arm flag is written; the ending fields live in memory only.
        super.m_7380_(tag);
        tag.m_128379_("ArmLost", isArmLost());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A custom name, when present, replaces the name the bar was built with.
        if (m_8077_()) this.bossBar.m_6456_(m_5446_());
        this.f_19804_.m_135381_(DATA_ARM_LOST, tag.m_128471_("ArmLost"));
        if (m_21525_() && !tag.m_128471_("NoAI")) m_21557_(false); // re-enable AI unless the save asked for NoAI
    }
}
