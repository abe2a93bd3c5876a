/*
 * Runs a large armored boss mob on both sides of the game: the server half drives combat from the
 * per-tick AI step, and the client half turns synced flags and counters into smoothed animation
 * values and particles. Each server step updates the boss bar and timers, then either holds a
 * grabbed player or picks from goggle beams, cannon beams, a jetpack flight that ends in a ground
 * slam, a one-time grab below 30% health, and melee. Both the dive and the grab hand off to
 * King2Qte prompts, and their callbacks feed back into this object's jet and grab state. The
 * damage override turns a lethal player hit into a finisher scene, and finishKill later ends it.
 */
package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.event.King2Army;
import com.melvazo.hamstermod.event.King2Qte;
import com.melvazo.hamstermod.event.Scenes160;
import com.melvazo.hamstermod.network.ModNetwork;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** King Zombie 2 — an armored boss. Unfolds twin cannons, fires goggle
 *  beams, jets up and slams the ground, and can grab a player at low health. */
public class KingZombie2 extends Monster {

    public static final float GOGGLE_DAMAGE = 6.0F;
    public static final float CANNON_DAMAGE = 5.0F;
    public static final float SLAM_DAMAGE = 10.0F;
    public static final double SLAM_RADIUS = 4.0;
    public static final double LASER_RANGE = 40.0;
    /**
     * Cooldowns and phase lengths are in ticks, counted down or up once per server AI step.
     */
    public static final int GOGGLE_CD = 35;
    public static final int CANNON_CD = 80;
    public static final int JET_CD = 220;
    /**
     * Full cannon deployment: DATA_UNFOLD at this value means cannonsOut() is true, and the client
     * eases toward it one tick at a time.
     */
    public static final int UNFOLD_TICKS = 20;
    /**
     * JET_LIFT, JET_HOVER and JET_DIVE are the tick limits on jetT for phases 1, 2 and 3 of
     * jetTick.
     */
    public static final int JET_LIFT = 25;
    public static final int JET_HOVER = 50;
    public static final int JET_DIVE = 30;

    /**
     * Model units are sixteenths of a block times this factor, so one model unit becomes 3.1/16 =
     * 0.19375 blocks in modelPoint.
     */
    public static final float SCALE = 3.1F;

    /**
     * Synced so clients can draw the dormant pose; sleep() clears it and setAwake(true) sets it.
     */
    private static final EntityDataAccessor<Boolean> DATA_AWAKE = SynchedEntityData.m_135353_(
            KingZombie2.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_GOGGLES = SynchedEntityData.m_135353_(
            KingZombie2.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_JET = SynchedEntityData.m_135353_(
            KingZombie2.class, EntityDataSerializers.f_135035_);
    /**
     * Unfold progress from 0 to UNFOLD_TICKS; setUnfold clamps it, and the client animation chases
     * it.
     */
    private static final EntityDataAccessor<Integer> DATA_UNFOLD = SynchedEntityData.m_135353_(
            KingZombie2.class, EntityDataSerializers.f_135028_);
    /**
     * Server-side swing countdown, set to 10 on melee or grab and lowered by one per AI step; the
     * client starts its own swing when it sees it nonzero.
     */
    private static final EntityDataAccessor<Integer> DATA_ATTACK = SynchedEntityData.m_135353_(
            KingZombie2.class, EntityDataSerializers.f_135028_);
    /**
     * Cannon recoil countdown, set to 4 per cannon volley; while it is above zero, the client
     * holds its recoil track at full.
     */
    private static final EntityDataAccessor<Integer> DATA_RECOIL = SynchedEntityData.m_135353_(
            KingZombie2.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_PINNED = SynchedEntityData.m_135353_(
            KingZombie2.class, EntityDataSerializers.f_135035_);
    /**
     * Stage value clamped to 0..3 by setFaceStage.
     */
    private static final EntityDataAccessor<Integer> DATA_FACE = SynchedEntityData.m_135353_(
            KingZombie2.class, EntityDataSerializers.f_135028_);
    // Jetpack-pounce windup; drawn as energy gathering at the goggles and cannons.
    private static final EntityDataAccessor<Boolean> DATA_CHARGE = SynchedEntityData.m_135353_(
            KingZombie2.class, EntityDataSerializers.f_135035_);

    /** Damage to the boss from a successful dive counter. */
    public static final float COUNTER_DAMAGE = 60.0F;
    /** Damage to the boss per successful grab key. */
    public static final float GRAB_HIT_DAMAGE = 40.0F;
    /**
     * Damage dealt to the grabbed player when a grab key is missed; the player is then thrown
     * free.
     */
    public static final float GRAB_FAIL_DAMAGE = 6.0F;
    /**
     * Number of keys in the grab sequence; three hits deal 3 × 40 = 120 damage to the boss.
     */
    public static final int GRAB_KEYS = 3;
    /** Below this health fraction the boss may try to grab the player. */
    public static final float GRAB_PHASE = 0.3F;
    /** Set while the finisher scene runs; the boss ignores damage meanwhile. */
    public boolean finishing;
    /** Lets the final kill from finishKill through. */
    private boolean allowDeath;

    /**
     * Set on the first grab, so the grab branch in the AI step can start only once for this entity
     * instance.
     */
    private boolean grabDone;
    /**
     * Player currently held; while non-null, the AI step does nothing but grabTick.
     */
    @Nullable private ServerPlayer grabbed;
    /**
     * Index of the current grab key, passed to King2Qte.start as the step number.
     */
    private int grabStep;
    /**
     * Grab timeout counter: reset to 30 for each key and lowered each tick; the player is dropped
     * once it falls below -40, after 71 ticks without a result.
     */
    private int grabWait;
    /** The player who countered the dive — spared from the following slam. */
    @Nullable private UUID slamSpared;
    /**
     * True from the start of the dive prompt until its callback runs; phase 4 also ends on its own
     * after 30 ticks.
     */
    private boolean qteWaiting;
    /**
     * counters, qteFails, grabHits, goggleShots, cannonShots and slams are only incremented in
     * this class.
     */
    public int counters;
    public int qteFails;
    public int grabHits;

    /**
     * Progress is set each server step from health over max health, and the name follows the
     * entity's display name.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(m_5446_(),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * The starting cooldowns stagger the first attacks: goggles after 40 valid ticks, cannons
     * after 70, jet after 120.
     */
    private int goggleCd = 40;
    private int cannonCd = 70;
    private int jetCd = 120;
    /**
     * Starts at 0, so melee is available at once.
     */
    private int meleeCd;

    /**
     * Jet state machine: 0 grounded, 1 lifting, 2 hovering, 4 charging for the prompt, and 3 (the
     * switch default) diving until the slam.
     */
    public int jetPhase;
    /**
     * Ticks spent in the current jet phase; reset on every phase change.
     */
    private int jetT;
    /**
     * Target altitude for lift and hover: 7 blocks above the take-off point, raised during hover
     * to at least 6 above the target.
     */
    private double hoverY;

    // client-side animation tracks
    private int prevUnfold;
    /**
     * Each client track has a previous and a current value, so the render getters can interpolate
     * them with the partial tick.
     */
    private int clientUnfold;
    private int prevAttack;
    private int clientAttack;
    private int clientRecoil;
    private int prevRecoil;

    // tuning / analytics
    public int goggleShots;
    public int cannonShots;
    public int slams;

    /**
     * Distance in blocks from the boss position to the face point used while pinned.
     */
    public static final double PINNED_HEAD = 5.3;

    public KingZombie2(EntityType<? extends KingZombie2> type, Level level) {
        super(type, level);
        // Body setup runs once per instance, before any goals or synced data are used.
        this.m_274367_(1.5F);
        this.f_21364_ = 150;
        this.m_21530_();
    }

    /**
     * Base attribute values; the boss bar fraction and the 50% and 30% health thresholds all work
     * from the max health set here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1200.0)
                .m_22268_(Attributes.f_22281_, 14.0)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22284_, 14.0)
                .m_22268_(Attributes.f_22282_, 1.5);
    }

    @Override
    protected void m_8097_() {
        // The parent class must define its entries first; each define call here sets the default
        // value that clients see until the server changes it.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_AWAKE, true);
        this.f_19804_.m_135372_(DATA_GOGGLES, true);
        this.f_19804_.m_135372_(DATA_JET, false);
        // Cannons start fully unfolded, matching DATA_AWAKE defaulting to true.
        this.f_19804_.m_135372_(DATA_UNFOLD, UNFOLD_TICKS);
        this.f_19804_.m_135372_(DATA_ATTACK, 0);
        this.f_19804_.m_135372_(DATA_PINNED, false);
        this.f_19804_.m_135372_(DATA_FACE, 0);
        this.f_19804_.m_135372_(DATA_CHARGE, false);
        this.f_19804_.m_135372_(DATA_RECOIL, 0);
    }

    @Override
    protected void m_8099_() {
        // Only idle movement goals are registered; chasing and attacking the target are driven by
        // hand in the AI step.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // Retaliates against any attacker except the listed zombie types, before looking for
        // players and then the three hamster-side mob types, in that priority order.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this,
                Zombie.class, TitanZombie.class, KingZombie.class, KingZombie2.class));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, HamsterRobot.class, true));
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, WarriorHims.class, true));
        this.f_21346_.m_25352_(5, new NearestAttackableTargetGoal<>(this, HamsterTank.class, true));
    }

    // ===== synced state =====

    public boolean isAwake() { return this.f_19804_.m_135370_(DATA_AWAKE); }

    /**
     * Waking also lights the goggles and snaps the synced unfold to full, so on the server
     * cannonsOut() is true at once, while clients animate the unfold over 20 ticks.
     */
    public void setAwake(boolean b) {
        this.f_19804_.m_135381_(DATA_AWAKE, b);
        if (b) {
            setGoggles(true);
            this.f_19804_.m_135381_(DATA_UNFOLD, UNFOLD_TICKS);
        }
    }

    /** Dormant state: asleep, goggles off, jet off, cannons folded. */
    public void sleep() {
        // Every flag used to draw the idle pose is cleared together, and unfold drops to 0, so
        // cannons cannot fire until woken again.
        this.f_19804_.m_135381_(DATA_AWAKE, false);
        setGoggles(false);
        setJet(false);
        this.f_19804_.m_135381_(DATA_UNFOLD, 0);
    }

    public boolean gogglesLit() { return this.f_19804_.m_135370_(DATA_GOGGLES); }
    public void setGoggles(boolean b) { this.f_19804_.m_135381_(DATA_GOGGLES, b); }

    public boolean isJetting() { return this.f_19804_.m_135370_(DATA_JET); }
    public void setJet(boolean b) { this.f_19804_.m_135381_(DATA_JET, b); }

    public int unfoldTicks() { return this.f_19804_.m_135370_(DATA_UNFOLD); }
    /**
     * Clamping keeps cannonsOut() and the unfold(pt) fraction within 0..1 whatever value is passed
     * in.
     */
    public void setUnfold(int t) { this.f_19804_.m_135381_(DATA_UNFOLD, Mth.m_14045_(t, 0, UNFOLD_TICKS)); }

    public boolean isPinned() { return this.f_19804_.m_135370_(DATA_PINNED); }
    public void setPinned(boolean b) { this.f_19804_.m_135381_(DATA_PINNED, b); }
    public int faceStage() { return this.f_19804_.m_135370_(DATA_FACE); }
    /**
     * Out-of-range stages are clamped, so 5 is stored as 3 and -1 as 0.
     */
    public void setFaceStage(int s) { this.f_19804_.m_135381_(DATA_FACE, Mth.m_14045_(s, 0, 3)); }
    public boolean isCharging() { return this.f_19804_.m_135370_(DATA_CHARGE); }
    @Nullable public ServerPlayer grabbedPlayer() { return grabbed; }

    /**
     * Server-side check for whether the cannons can fire; it reads the synced value, not the eased
     * client track.
     */
    public boolean cannonsOut() { return unfoldTicks() >= UNFOLD_TICKS; }

    /**
     * Render fraction 0..1: for example prev 10, current 11 and partial tick 0.5 give 10.5 / 20 =
     * 0.525.
     */
    public float unfold(float pt) {
        return Mth.m_14179_(pt, prevUnfold, clientUnfold) / (float) UNFOLD_TICKS;
    }

    /**
     * Swing fraction, going from 1.0 down to 0 over the 10-tick client countdown.
     */
    public float attackAnim(float pt) {
        return Mth.m_14179_(pt, prevAttack, clientAttack) / 10.0F;
    }

    /**
     * Recoil fraction: 1.0 while the server recoil is active, then falling by 1/6 per tick.
     */
    public float cannonRecoil(float pt) {
        return Mth.m_14179_(pt, prevRecoil, clientRecoil) / 6.0F;
    }

    // ===== model-space anchors =====
    // Model x and z point opposite to the body's right and forward,
    // hence the sign flips here.
    /** World point for a model-space (x, y, z) anchor, scaled by SCALE and turned with the body. */
    public Vec3 modelPoint(double mx, double my, double mz) {
        // For goggleR (mx -2, my -4.5, mz -5.6): up = (1.501 + 0.28125) × 3.1 ≈ 5.52, fwd = 5.6 ×
        // 0.19375 = 1.085, right = 2 × 0.19375 = 0.3875 blocks.
        double s = SCALE / 16.0D;
        double up = (1.501D - (my / 16.0D)) * SCALE;
        double fwd = -mz * s;
        double right = -mx * s;
        // Uses the body yaw rather than the head yaw, so anchors follow the torso when the head
        // turns.
        float yaw = f_20883_ * 0.017453292F;
        // At yaw 0 the forward vector is +z, and the right vector (-f.z, 0, f.x) is -x.
        Vec3 f = new Vec3(-Mth.m_14031_(yaw), 0.0D, Mth.m_14089_(yaw));
        Vec3 r = new Vec3(-f.f_82481_, 0.0D, f.f_82479_);
        return m_20182_().m_82549_(f.m_82490_(fwd)).m_82549_(r.m_82490_(right)).m_82520_(0.0D, up, 0.0D);
    }

    /**
     * The goggles sit 2 model units to either side of the centreline; the two calls differ only in
     * the sign of x.
     */
    public Vec3 goggleR() { return modelPoint(-2.0D, -4.5D, -7.1D + 1.5D); }
    public Vec3 goggleL() { return modelPoint(2.0D, -4.5D, -7.1D + 1.5D); }

    // Cannon muzzles and jetpack nozzles in model space.
    public Vec3 muzzle(boolean left) { return modelPoint(left ? 6.5D : -6.5D, -4.5D, -4.699999999999999D); }
    /**
     * Nozzles are on the back (positive model z), 2 units either side, near the top of the body.
     */
    public Vec3 nozzle(boolean left) { return modelPoint(left ? 2.0D : -2.0D, 12.3D, 4.0D); }

    // ===== update =====

    @Override
    public void m_8119_() {
        // Everything below this call runs only in the client branch; server logic lives in the AI
        // step override.
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            this.prevUnfold = this.clientUnfold;
            // Moves the client track one step toward the synced value each tick, so a full unfold
            // or fold takes 20 ticks whatever the server jumped to.
            this.clientUnfold += Integer.signum(unfoldTicks() - this.clientUnfold);
            this.prevAttack = this.clientAttack;
            this.clientAttack = Math.max(0, this.clientAttack - 1);
            // A swing starts only once the previous one has fully settled (both current and
            // previous at 0), so a lingering synced value does not restart it mid-swing.
            if (this.f_19804_.m_135370_(DATA_ATTACK) != 0 && this.clientAttack == 0 && this.prevAttack == 0) {
                this.clientAttack = 10;
            }
            this.prevRecoil = this.clientRecoil;
            // Holds at 6 while the server countdown is active, then decays by one per tick.
            this.clientRecoil = this.f_19804_.m_135370_(DATA_RECOIL) > 0
                    ? 6 : Math.max(0, this.clientRecoil - 1);
            if (isJetting()) {
                jetParticles();
            }
            if (isCharging()) {
                // Goggles/cannons gather energy, like a beam about to fire.
                Vec3[] mouthsE = {goggleR(), goggleL(), muzzle(false), muzzle(true)};
                for (Vec3 p : mouthsE) {
                    Vec3 o = new Vec3(this.f_19796_.m_188583_(), this.f_19796_.m_188583_(),
                            this.f_19796_.m_188583_()).m_82490_(0.9D);
                    this.m_9236_().m_7106_(new DustParticleOptions(new Vector3f(1.0F, 0.85F, 0.1F), 1.0F),
                            p.f_82479_ + o.f_82479_, p.f_82480_ + o.f_82480_, p.f_82481_ + o.f_82481_,
                            -o.f_82479_ * 0.25D, -o.f_82480_ * 0.25D, -o.f_82481_ * 0.25D);
                }
            }
            // Goggle glow particles come from one randomly chosen lens every fourth tick.
            if (gogglesLit() && f_19797_ % 4 == 0) {
                DustParticleOptions y = new DustParticleOptions(new Vector3f(1.0F, 0.9F, 0.15F), 0.8F);
                Vec3 g = this.f_19796_.m_188499_() ? goggleR() : goggleL();
                this.m_9236_().m_7106_(y, g.f_82479_, g.f_82480_, g.f_82481_, 0.0D, 0.01D, 0.0D);
            }
        }
    }

    /**
     * Client-only exhaust: three downward-moving particles per nozzle each tick, plus a second
     * particle type on every other tick.
     */
    private void jetParticles() {
        for (boolean left : new boolean[]{false, true}) {
            Vec3 n = nozzle(left);
            for (int i = 0; i < 3; i++) {
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                        n.f_82479_ + this.f_19796_.m_188583_() * 0.08, n.f_82480_,
                        n.f_82481_ + this.f_19796_.m_188583_() * 0.08,
                        this.f_19796_.m_188583_() * 0.02,
                        -0.35D - this.f_19796_.m_188500_() * 0.2,
                        this.f_19796_.m_188583_() * 0.02);
            }
            if (f_19797_ % 2 == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123755_,
                        n.f_82479_, n.f_82480_ - 0.4, n.f_82481_, 0.0D, -0.08D, 0.0D);
            }
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The server body of the AI step; clients return here after the inherited step.
        if (!(this.m_9236_() instanceof ServerLevel server)) return;
        // For example, 600 of 1200 health shows a half-full bar.
        this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        // The attack and recoil countdowns run before the awake and finishing checks, so they
        // finish even while the boss is dormant or in the finisher.
        if (this.f_19804_.m_135370_(DATA_ATTACK) > 0) {
            this.f_19804_.m_135381_(DATA_ATTACK, this.f_19804_.m_135370_(DATA_ATTACK) - 1);
        }
        if (this.f_19804_.m_135370_(DATA_RECOIL) > 0) {
            this.f_19804_.m_135381_(DATA_RECOIL, this.f_19804_.m_135370_(DATA_RECOIL) - 1);
        }
        // Dormant, AI-disabled or finishing bosses skip all combat, including jet phases in
        // progress.
        if (!isAwake() || this.m_21525_() || finishing) return;
        this.f_19789_ = 0.0F; // no fall damage

        // While a player is held, the boss neither chases nor fires, and the jet state is left
        // untouched.
        if (this.grabbed != null) {
            grabTick(server);
            return;
        }
        LivingEntity t = this.m_5448_();
        // The target counts only if alive, in the same level, and not a player for whom m_7500_ or
        // m_5833_ is true.
        boolean valid = t != null && t.m_6084_()
                && (!(t instanceof Player p) || (!p.m_7500_() && !p.m_5833_()))
                && t.m_9236_() == this.m_9236_();
        if (jetPhase != 0) {
            // jetTick runs even without a valid target, so a flight already started always reaches
            // its dive and slam.
            jetTick(server, valid ? t : null);
        }
        if (!valid) return;

        // Below half health, the goggle and cannon cooldowns shorten to 25 and 60 ticks.
        boolean angry = this.m_21223_() < this.m_21233_() * 0.5F;
        double dist = this.m_20270_(t);
        // Face the target; the beam anchors turn with the body.
        this.m_21563_().m_24960_(t, 30.0F, 30.0F);
        if (jetPhase == 0) {
            // Pathing is paused during any jet phase so it does not fight the velocities set in
            // jetTick.
            if (dist > 3.0) {
                this.m_21573_().m_5624_(t, 1.0);
            } else {
                this.m_21573_().m_26573_();
            }
        }

        // The decrement comes first in the condition, so the cooldown keeps falling while the
        // target is out of sight or range, and the beam fires on the first tick both are met
        // again.
        if (--this.goggleCd <= 0 && dist <= LASER_RANGE && this.m_142582_(t)) {
            fireGoggles(server, t);
            this.goggleCd = angry ? 25 : GOGGLE_CD;
        }
        // Cannons also need to be fully unfolded, so they stay silent after sleep() until
        // setAwake(true).
        if (--this.cannonCd <= 0 && dist <= LASER_RANGE && cannonsOut() && this.m_142582_(t)) {
            fireCannons(server, t);
            this.cannonCd = angry ? 60 : CANNON_CD;
        }
        // One-time grab below GRAB_PHASE health: a close player is seized
        // while the boss stands on the ground.
        if (!this.grabDone && jetPhase == 0 && this.m_21223_() < this.m_21233_() * GRAB_PHASE
                && t instanceof ServerPlayer sp && dist < 9.0 && this.m_20096_()
                && !Scenes160.locks(sp)) {
            // Returning skips the jet and melee checks this tick; from the next tick on, grabTick
            // takes over.
            startGrab(server, sp);
            return;
        }
        // Flight is chosen only when the target is over 9 blocks away or more than 3 blocks
        // higher, and only from the ground.
        if (--this.jetCd <= 0 && jetPhase == 0 && (dist > 9.0 || t.m_20186_() - this.m_20186_() > 3.0)
                && this.m_20096_()) {
            startJet();
        }
        // Reach grows with both widths: with widths 2.0 and 0.6 the limit is 2.2 + 1.0 + 0.3 = 3.5
        // blocks.
        if (--this.meleeCd <= 0 && jetPhase == 0 && dist < 2.2 + this.m_20205_() * 0.5 + t.m_20205_() * 0.5) {
            this.f_19804_.m_135381_(DATA_ATTACK, 10);
            this.m_7327_(t);
            this.meleeCd = 30;
        }
    }

    // ===== lasers =====

    /** Fixed beam: clip to solid blocks, sweep a box for an entity,
     *  damage it, broadcast the visual. Returns the hit entity, if any. */
    @Nullable
    public LivingEntity beam(ServerLevel server, Vec3 from, LivingEntity target, int kind, float dmg) {
        // Aims at 55% of the target's height, so the beam travels from the anchor toward its
        // torso.
        Vec3 aim = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        Vec3 dir = aim.m_82546_(from).m_82541_();
        // The beam always extends the full 40 blocks along that direction, so it can pass the
        // target and hit whatever is behind it.
        Vec3 to = from.m_82549_(dir.m_82490_(LASER_RANGE));
        HitResult block = this.m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // The block hit, if any, shortens the beam; entities past that point are excluded by the
        // starting value of best.
        Vec3 end = block.m_6662_() == HitResult.Type.MISS ? to : block.m_82450_();

        LivingEntity hit = null;
        double best = from.m_82554_(end);
        // The sweep box is the beam's bounding box grown by 1 block, followed by a precise check
        // on each candidate's box grown by 0.3.
        AABB sweep = new AABB(from, end).m_82400_(1.0D);
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class, sweep, e ->
                e != this && e.m_6084_() && !(e instanceof Zombie)
                        && !(e instanceof KingZombie) && !(e instanceof KingZombie2)
                        && !(e instanceof TitanZombie))) {
            Optional<Vec3> c = e.m_20191_().m_82400_(0.3D).m_82371_(from, end);
            // Keeps only the nearest intersected entity, so exactly one entity takes damage per
            // beam.
            if (c.isPresent() && from.m_82554_(c.get()) < best) {
                best = from.m_82554_(c.get());
                hit = e;
            }
        }
        if (hit != null) {
            // The visual end is moved to the hit point so the drawn beam stops at the victim.
            end = from.m_82549_(dir.m_82490_(best));
            hit.m_6469_(this.m_269291_().m_269333_(this), dmg);
        }
        // The kind number goes to clients with the endpoints; goggle beams send 11 and cannon
        // beams send 12.
        ModNetwork.sendBeam(this, from, end, kind);
        server.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.88F, 0.1F), 1.2F),
                end.f_82479_, end.f_82480_, end.f_82481_, 6, 0.15, 0.15, 0.15, 0.02);
        return hit;
    }

    public void fireGoggles(ServerLevel server, LivingEntity t) {
        // Each volley is two beams of 3.0, so a target struck by both takes 6.0 before armor.
        this.goggleShots++;
        beam(server, goggleR(), t, 11, 3.0F);
        beam(server, goggleL(), t, 11, 3.0F);
        ModSounds.play(this, ModSounds.KING2_LASER.get(), 2.0F, 0.95F + this.f_19796_.m_188501_() * 0.1F);
    }

    public void fireCannons(ServerLevel server, LivingEntity t) {
        this.cannonShots++;
        // Recoil is set before the beams so clients see it in the same tick as the shots.
        this.f_19804_.m_135381_(DATA_RECOIL, 4);
        // Each muzzle deals CANNON_DAMAGE, so up to 10 per volley if both beams connect.
        beam(server, muzzle(false), t, 12, CANNON_DAMAGE);
        beam(server, muzzle(true), t, 12, CANNON_DAMAGE);
        ModSounds.play(this, ModSounds.KING2_CANNON.get(), 3.0F, 1.0F);
    }

    // ===== jetpack =====

    public void startJet() {
        // Stops pathing and lifts toward a point 7 blocks above the current height; jetTick takes
        // over from the next AI step.
        this.jetPhase = 1;
        this.jetT = 0;
        this.hoverY = this.m_20186_() + 7.0;
        setJet(true);
        this.m_21573_().m_26573_();
        ModSounds.play(this, ModSounds.KING2_JETPACK.get(), 3.0F, 1.0F);
    }

    private void jetTick(ServerLevel server, @Nullable LivingEntity t) {
        // No gravity while lifting, hovering and charging; the dive falls normally.
        this.jetT++;
        // Gravity is off in every phase except the dive, which is phase 3 and any other value
        // falling into the default branch.
        this.m_20242_(this.jetPhase != 3);
        Vec3 dm = this.m_20184_();
        if (this.jetT % 30 == 0 && this.jetPhase != 3) {
            ModSounds.play(this, ModSounds.KING2_JETPACK.get(), 2.5F, 1.05F);
        }
        switch (jetPhase) {
            case 1 -> {
                // Climb speed shrinks as the gap closes: a 7-block gap gives 1.5, capped to 0.45;
                // a 1-block gap gives 0.3.
                this.m_20334_(dm.f_82479_ * 0.8, Math.min(0.45, (hoverY - this.m_20186_()) * 0.2 + 0.1),
                        dm.f_82481_ * 0.8);
                // Lift ends after 25 ticks, within 0.3 of hoverY, or when flag f_19863_ is set
                // while still moving upward.
                if (this.jetT >= JET_LIFT || this.m_20186_() >= hoverY - 0.3
                        || (this.f_19863_ && dm.f_82480_ > 0.0)) {
                    this.jetPhase = 2;
                    this.jetT = 0;
                }
            }
            case 2 -> {
                Vec3 drift = Vec3.f_82478_;
                if (t != null) {
                    Vec3 to = t.m_20182_().m_82546_(this.m_20182_());
                    to = new Vec3(to.f_82479_, 0.0, to.f_82481_);
                    // Drifts 0.14 blocks per tick toward the target unless already within 3 blocks
                    // horizontally.
                    if (to.m_82553_() > 3.0) drift = to.m_82541_().m_82490_(0.14);
                    hoverY = Math.max(hoverY, t.m_20186_() + 6.0);
                }
                // Vertical correction is clamped to ±0.2 with a small sine bob added.
                double vy = Mth.m_14008_((hoverY - this.m_20186_()) * 0.15, -0.2, 0.2)
                        + Mth.m_14031_(f_19797_ * 0.2F) * 0.02;
                this.m_20334_(drift.f_82479_, vy, drift.f_82481_);
                if (this.jetT >= JET_HOVER) {
                    // Only a player who is not locked by a scene gets the counter prompt; any
                    // other target, or none, goes straight to the dive.
                    if (t instanceof ServerPlayer sp && !Scenes160.locks(sp)) {
                        // Pounce QTE: the jetpack charges until the tap.
                        this.jetPhase = 4;
                        this.jetT = 0;
                        this.qteWaiting = true;
                        this.f_19804_.m_135381_(DATA_CHARGE, true);
                        ModSounds.play(this, ModSounds.KING2_GOGGLES.get(), 2.5F, 1.4F);
                        // The callback can arrive on a later tick; diveQte then checks that the
                        // boss is alive and still in phase 4 before acting.
                        King2Qte.start(sp, 0, 1, 0, ok -> diveQte(server, sp, ok));
                    } else {
                        dive(t); // no QTE possible — dive straight away
                    }
                }
            }
            case 4 -> {
                // Charging the pounce: hover steady, eyes blaze.
                this.m_20334_(0.0, Mth.m_14031_(f_19797_ * 0.6F) * 0.03, 0.0);
                // Leaves charging once the prompt has resolved or after 30 ticks; the dive only
                // happens here if no callback has already moved the phase on.
                if (!qteWaiting || jetT > 30) {
                    this.f_19804_.m_135381_(DATA_CHARGE, false);
                    if (jetPhase == 4) dive(t); // timed out — dive without the bonus
                }
            }
            default -> {
                if (t != null && !this.m_20096_()) {
                    Vec3 to = t.m_20182_().m_82546_(this.m_20182_());
                    Vec3 hz = new Vec3(to.f_82479_, 0.0, to.f_82481_);
                    // Steers toward the target while airborne: horizontal speed is min(1, distance
                    // × 0.25), so 2 blocks gives 0.5 and 6 gives 1.0; within 0.8 blocks it stops
                    // steering.
                    Vec3 v = hz.m_82553_() > 0.8 ? hz.m_82541_().m_82490_(Math.min(1.0, hz.m_82553_() * 0.25)) : Vec3.f_82478_;
                    // Downward speed is at least 0.6 per tick, while any faster fall is kept.
                    this.m_20334_(v.f_82479_, Math.min(-0.6, dm.f_82480_), v.f_82481_);
                }
                // Lands on ground, after 30 dive ticks, or when m_20069_ is true; the slam and
                // cooldown reset then return to phase 0.
                if (this.m_20096_() || jetT >= JET_DIVE || this.m_20069_()) {
                    slam(server);
                    this.jetPhase = 0;
                    this.jetCd = JET_CD;
                    this.m_20242_(false);
                }
            }
        }
        // Clears fall distance every jet tick so a long dive causes no fall damage.
        this.f_19789_ = 0.0F;
    }

    /**
     * Enters the dive; without a target, no dive velocity is set and the boss simply falls with
     * gravity back on.
     */
    private void dive(@Nullable LivingEntity t) {
        this.jetPhase = 3;
        this.jetT = 0;
        setJet(false);
        this.f_19804_.m_135381_(DATA_CHARGE, false);
        if (t != null) {
            // Direction to the target scaled to 1.1 blocks per tick, with vertical speed forced to
            // at least 0.6 downward.
            Vec3 d = t.m_20182_().m_82546_(this.m_20182_()).m_82541_().m_82490_(1.1);
            this.m_20334_(d.f_82479_, Math.min(-0.6, d.f_82480_), d.f_82481_);
        }
        ModSounds.play(this, ModSounds.KING2_ROAR.get(), 2.5F, 1.1F);
    }

    /** Dive counter: success hurts the boss, pushes it away and spares the
     *  player from the slam; failure dives straight at them. */
    void diveQte(ServerLevel server, ServerPlayer p, boolean ok) {
        // Cleared first so phase 4 in jetTick can finish even when the checks below return early.
        this.qteWaiting = false;
        if (!this.m_6084_() || jetPhase != 4) return;
        if (ok) {
            this.counters++;
            // Stores the player's UUID so the slam's filter skips them; slam clears it again.
            this.slamSpared = p.m_20148_();
            hurtByQte(p, COUNTER_DAMAGE);
            setJet(false);
            this.jetPhase = 3;
            this.jetT = 0;
            this.f_19804_.m_135381_(DATA_CHARGE, false);
            // The boss is pushed 0.5 horizontally away from the player and falls in phase 3, so
            // the dive still ends in a slam, just without them.
            Vec3 away = this.m_20182_().m_82546_(p.m_20182_());
            away = new Vec3(away.f_82479_, 0.0, away.f_82481_).m_82541_().m_82490_(0.5);
            this.m_20334_(away.f_82479_, -0.4, away.f_82481_);
            p.m_5661_(Component.m_237115_("message.hamstermod.king2.counter"), true);
            server.m_8767_(ParticleTypes.f_123797_, this.m_20185_(),
                    this.m_20186_() + 3.0, this.m_20189_(), 40, 1.0, 1.5, 1.0, 0.4);
            ModSounds.play(this, SoundEvents.f_11668_, 2.0F, 0.6F);
            ModNetwork.sendShake(server, this.m_20182_(), 24.0, 0.5F, 8);
        } else {
            this.qteFails++;
            // On failure the dive aims at the prompted player rather than the current target.
            dive(p); // missed the counter — full slam follows on landing
        }
    }

    /** Hurts the boss as an attack by the given player. */
    public void hurtByQte(Player p, float dmg) {
        // Damage is attributed to the player, so it passes the zombie-attacker filter and can
        // trigger the finisher if it is lethal.
        this.m_6469_(this.m_269291_().m_269075_(p), dmg);
    }

    // ===== grab =====

    public void startGrab(ServerLevel server, ServerPlayer p) {
        // Marks the grab as used before anything else, so the grab branch cannot fire again.
        this.grabDone = true;
        this.grabbed = p;
        this.grabStep = 0;
        this.grabWait = 0;
        this.m_21573_().m_26573_();
        this.f_19804_.m_135381_(DATA_ATTACK, 10);
        ModSounds.play(this, ModSounds.KING2_ROAR.get(), 3.0F, 0.8F);
        p.m_5661_(Component.m_237115_("message.hamstermod.king2.grabbed"), true);
        // Starts key 0 of GRAB_KEYS; each success chains to the next key through grabResult.
        nextGrabKey(server);
    }

    private void nextGrabKey(ServerLevel server) {
        ServerPlayer p = this.grabbed;
        if (p == null) return;
        int step = this.grabStep;
        // Each key gets a fresh timeout; see grabWait for how long this allows.
        this.grabWait = 30;
        King2Qte.start(p, step, GRAB_KEYS, 0, ok -> grabResult(server, p, ok));
    }

    void grabResult(ServerLevel server, ServerPlayer p, boolean ok) {
        // Ignores callbacks for a player no longer held, such as after a timeout or a finisher
        // release.
        if (this.grabbed != p) return;
        if (ok) {
            this.grabHits++;
            hurtByQte(p, GRAB_HIT_DAMAGE);
            bloodBurst(server, 10);
            ModSounds.play(this, net.minecraft.sounds.SoundEvents.f_12316_, 2.0F, 0.8F);
            ModNetwork.sendShake(server, this.m_20182_(), 24.0, 0.35F, 6);
            this.grabStep++;
            // The grab also ends early if the hit damage killed the boss or started the finisher.
            if (this.grabStep >= GRAB_KEYS || !this.m_6084_()) releaseGrab(p, true);
            else nextGrabKey(server);
        } else {
            this.qteFails++;
            // A miss hurts the player as a mob attack from the boss, then throws them clear.
            p.m_6469_(this.m_269291_().m_269333_(this), GRAB_FAIL_DAMAGE);
            releaseGrab(p, false);
        }
    }

    private void releaseGrab(ServerPlayer p, boolean won) {
        // Clearing the held player first returns the AI step to normal combat on the next tick.
        this.grabbed = null;
        // Throws along the body yaw: 0.6 horizontal and 0.4 up when the player won, 1.6 and 0.7
        // after a failure.
        Vec3 f = Vec3.m_82498_(0.0F, this.f_20883_);
        double k = won ? 0.6 : 1.6;
        p.m_20334_(f.f_82479_ * k, won ? 0.4 : 0.7, f.f_82481_ * k);
        // Flags the player so the new velocity is sent to them.
        p.f_19864_ = true;
        if (won) {
            // A won grab shortens the jet cooldown to 60 ticks.
            this.jetCd = 60;
            ModSounds.play(this, SoundEvents.f_12608_, 3.0F, 0.5F);
        }
    }

    private void grabTick(ServerLevel server) {
        ServerPlayer p = this.grabbed;
        // Drops the hold silently, with no throw and no QTE cancel, when the player is dead,
        // removed or in another level.
        if (p == null || !p.m_6084_() || p.m_213877_() || p.m_9236_() != this.m_9236_()) {
            this.grabbed = null; // lost them (death, removal or another level)
            return;
        }
        // Hand anchor at model (0, 2, -10.5): about 4.27 blocks up and 2.03 forward, lowered by
        // half the player's height so the player hangs centred on it.
        Vec3 hand = modelPoint(0.0, 2.0, -10.5).m_82492_(0.0, p.m_20206_() * 0.5, 0.0);
        p.m_6021_(hand.f_82479_, hand.f_82480_, hand.f_82481_);
        // Teleporting and zeroing velocity every tick keeps the player fixed in the hand; fall
        // distance is reset so they take no fall damage on release.
        p.m_20256_(Vec3.f_82478_);
        p.f_19789_ = 0.0F;
        this.m_21563_().m_24960_(p, 30.0f, 30.0f);
        // Timeout release as a failure, with the strong throw but no damage.
        if (--this.grabWait < -40) releaseGrab(p, false);
    }

    /** Face point used while pinned: PINNED_HEAD blocks along the body's yaw, 1.25 up. */
    public Vec3 pinnedFace() {
        // Direction from yaw m_146908_ with zero pitch, so the face point lies level with the
        // ground, 5.3 blocks out.
        Vec3 back = Vec3.m_82498_(0.0F, this.m_146908_());
        return this.m_20182_().m_82549_(back.m_82490_(PINNED_HEAD)).m_82520_(0.0D, 1.25D, 0.0D);
    }

    public void bloodBurst(ServerLevel server, int n) {
        // Blood comes from the pinned face point or, otherwise, from 0.4 below the midpoint of the
        // two goggles.
        Vec3 f = isPinned() ? pinnedFace()
                : goggleR().m_82549_(goggleL()).m_82490_(0.5).m_82520_(0.0, -0.4, 0.0);
        server.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
                f.f_82479_, f.f_82480_, f.f_82481_, n, 0.25, 0.2, 0.25, 0.15);
        // The dust count is half the block particles plus one: n = 10 gives 6.
        server.m_8767_(new DustParticleOptions(new Vector3f(0.75F, 0.02F, 0.02F), 1.6F),
                f.f_82479_, f.f_82480_, f.f_82481_, n / 2 + 1, 0.3, 0.2, 0.3, 0.05);
    }

    @Override
    public AABB m_6921_() {
        // Wider culling box while pinned.
        return isPinned() ? this.m_20191_().m_82377_(7.0, 1.0, 7.0) : super.m_6921_();
    }

    /** Kills the boss for good, letting the damage past the finisher gate. */
    public void finishKill(@Nullable Player by) {
        // Setting allowDeath before the damage call lets the damage override pass this hit
        // through.
        this.allowDeath = true;
        this.finishing = false;
        var s = by != null ? this.m_269291_().m_269075_(by) : this.m_269291_().m_287172_();
        // Dropping to 1 health first means the maximum-value hit is lethal whatever armor or
        // reductions apply.
        this.m_21153_(1.0F);
        // Calls the parent damage method directly, bypassing the finisher check; if the hit is
        // refused or leaves the boss alive, death is forced with the same source.
        if (!super.m_6469_(s, Float.MAX_VALUE) || this.m_6084_()) { // the hit didn't kill: force the death
            this.m_21153_(0.0F);
            this.m_6667_(s);
        }
    }

    /** Ground slam: hurt and knock back every living thing within reach.
     *  The player who countered the dive is spared. */
    public void slam(ServerLevel server) {
        this.slams++;
        Vec3 c = this.m_20182_();
        // Broad box of the hitbox grown by SLAM_RADIUS, then a distance check of at most 5.5
        // blocks.
        List<LivingEntity> near = this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(SLAM_RADIUS), e -> e != this && e.m_6084_()
                        && !(e instanceof Zombie) && !(e instanceof KingZombie)
                        && !(e instanceof KingZombie2) && e.m_20270_(this) <= SLAM_RADIUS + 1.5
                        && !e.m_20148_().equals(slamSpared));
        for (LivingEntity e : near) {
            e.m_6469_(this.m_269291_().m_269333_(this), SLAM_DAMAGE);
            // Knockback pushes outward from the boss position at strength 1.2, plus 0.5 up.
            Vec3 k = e.m_20182_().m_82546_(c).m_82541_().m_82490_(1.2);
            e.m_5997_(k.f_82479_, 0.5D, k.f_82481_);
            e.f_19864_ = true;
        }
        server.m_8767_(ParticleTypes.f_123813_, c.f_82479_, c.f_82480_ + 0.5, c.f_82481_,
                6, 2.0, 0.3, 2.0, 0.0);
        server.m_8767_(ParticleTypes.f_123755_, c.f_82479_, c.f_82480_ + 0.3, c.f_82481_,
                30, 2.5, 0.2, 2.5, 0.05);
        ModSounds.play(this, net.minecraft.sounds.SoundEvents.f_11913_, 2.0F, 0.7F);
        ModNetwork.sendShake(server, c, 32.0, 0.6F, 10);
        // The spared player is cleared after every slam, so a counter protects them from one slam
        // only.
        this.slamSpared = null;
    }

    // ===== plumbing =====

    @Override
    public void m_6457_(ServerPlayer p) { super.m_6457_(p); this.bossBar.m_6543_(p); }

    @Override
    public void m_6452_(ServerPlayer p) { super.m_6452_(p); this.bossBar.m_6539_(p); }

    public ServerBossEvent bossBar() { return this.bossBar; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A dormant boss refuses all damage except sources tagged DamageTypeTags.f_268738_.
        if (!isAwake() && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        Entity by = source.m_7639_();
        // Attacks from the zombie-family types are refused outright, matching the filters on beams
        // and the slam.
        if (by instanceof Zombie || by instanceof KingZombie || by instanceof KingZombie2
                || by instanceof TitanZombie) return false;
        // While the finisher runs the boss takes no damage until finishKill sets allowDeath.
        if (this.finishing && !this.allowDeath) return false;
        // A killing blow from a nearby player (or a robot they ride) starts
        // the finisher scene instead; the boss is left at 1 HP.
        if (!this.allowDeath && !this.m_9236_().f_46443_ && isAwake()
                && amount >= this.m_21223_()
                && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // Credits a HamsterRobot hit to the player in its m_6688_ slot.
            Player killer = by instanceof Player p ? p
                    : by instanceof HamsterRobot r && r.m_6688_() instanceof Player rp ? rp : null;
            // The finisher needs a living, non-spectator player within 48 blocks; any other lethal
            // hit falls through to normal damage.
            if (killer instanceof ServerPlayer sp && sp.m_6084_() && !sp.m_5833_()
                    && sp.m_20270_(this) < 48.0) {
                // The boss is left at 1 health and the hit is reported as landed, while the scene
                // takes over; the damage override refuses further hits until finishKill.
                this.m_21153_(1.0F);
                this.finishing = true;
                // Releases a held player as won, so they are thrown clear before the scene begins.
                if (this.grabbed != null) releaseGrab(this.grabbed, true);
                King2Qte.cancel(sp, true);
                Scenes160.startKing2Finish(this, sp);
                return true;
            }
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Fall damage is always refused, on top of the fall distance being cleared in the AI step and
     * jet logic.
     */
    @Override public boolean m_142535_(float dist, float mult, DamageSource src) { return false; }
    @Override public boolean m_6785_(double d) { return false; }

    @Override
    protected void m_7472_(DamageSource src, int looting, boolean hit) {
        super.m_7472_(src, looting, hit);
        // These drops are added after the inherited drops, with fixed counts of 3, 16 and 8.
        this.m_19983_(new ItemStack(Items.f_42415_, 3));
        this.m_19983_(new ItemStack(Items.f_42417_, 16));
        this.m_19983_(new ItemStack(Items.f_42525_, 8));
    }

    @Override
    public void m_6667_(DamageSource cause) {
        super.m_6667_(cause);
        // Jet state is cleared so clients stop the exhaust effect on the dead body.
        setJet(false);
        if (this.m_9236_() instanceof ServerLevel s) {
            // Dismisses the King2Army around the death position, server side only.
            King2Army.dismiss(s, this.m_20182_());
        }
        if (!this.m_9236_().f_46443_) {
            ModLog.event("[king2] died ({})", cause.m_19385_());
        }
    }

    @Nullable
    protected SoundEvent m_7515_() {
        // Roars only when awake, on one in four of the calls; otherwise returns null for silence.
        return isAwake() && this.f_19796_.m_188503_(4) == 0 ? ModSounds.KING2_ROAR.get() : null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource s) { return SoundEvents.f_12608_; }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12603_; }

    @Override
    protected float m_6121_() { return 2.5F; }

    @Override
    public float m_6100_() { return 0.6F; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the awake flag is written here; cooldowns, jet phase and grab state start from
        // their field initializers after a reload.
        tag.m_128379_("Awake", isAwake());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Only a stored false value calls setAwake(true); a missing key or a stored true leaves
        // the synced default in place.
        if (tag.m_128441_("Awake") && !tag.m_128471_("Awake")) {
            setAwake(true);
        }
        // Keeps the bar label in step with a custom name loaded from the tag.
        if (this.m_8077_()) this.bossBar.m_6456_(this.m_5446_());
    }

    @Override
    public void m_6593_(@Nullable Component c) {
        super.m_6593_(c);
        // The bar label is refreshed on every name change, including when the name is cleared.
        this.bossBar.m_6456_(this.m_5446_());
    }
}
