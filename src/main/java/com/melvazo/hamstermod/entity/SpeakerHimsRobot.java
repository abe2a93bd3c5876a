/*
 * Runs the large red robot's own abilities on top of the shared robot controls. One synced state
 * machine (active, charge, collapse, down, stand-up) is advanced by tickSpeaker from the game time
 * at which the phase began. Clients and the HUD derive core glow, eye closure, tip angle and pulse
 * from that same time plus the partial tick. Flight phases 11-21 carry the spin laser, drop kick
 * and space sacrifice through tickSpecialFlight; the final blast and the space impact both end in
 * the collapse, whose cooldowns start only once an item revives the robot. A revenant section adds
 * punch counters, crouch geometry, vanishing and a timed death.
 */
package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.HamsterMod;
import com.melvazo.hamstermod.ModDamageTypes;
import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModItems;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.event.Cutscenes;
import com.melvazo.hamstermod.event.Scenes160;
import com.melvazo.hamstermod.event.SpeakerRevenge;
import com.melvazo.hamstermod.network.ModNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

import org.joml.Vector3f;

/**
 * The giant red "Speaker" Hims robot. Besides the shared robot controls it has a Spin Laser, the
 * mothership strike, the Space Sacrifice climb and a drop kick, a collapse / lying-down / stand-up
 * cycle (revived with an item), and a revenant death animation.
 */
public class SpeakerHimsRobot extends HamsterRobot {

    // collapse phases
    public static final int PHASE_ACTIVE = 0;
    /**
     * The phase numbers are written to NBT as plain ints and clamped to 0..4 on load, and a charge
     * is saved as active, so renumbering them changes what saved robots load into.
     */
    public static final int PHASE_CHARGE = 1;    // the core charges before the final blast
    public static final int PHASE_COLLAPSE = 2;  // power down, slump, eyes close, tip over
    public static final int PHASE_DOWN = 3;      // lying on its side, eyes closed
    public static final int PHASE_STANDUP = 4;   // core re-ignites, gets back up, then shouts

    /**
     * CHARGE_TICKS is the length of the charge; the T_ values are ticks into PHASE_COLLAPSE,
     * counted from DATA_PHASE_START and read by coreGlow, eyesClosed, tipDegrees and tickSpeaker.
     * In order: power-down sound at 24, eyes start closing at 76 and are shut by 90, teeter from
     * 86, tip-over from 100 to 124 where the landing effects play.
     */
    public static final int CHARGE_TICKS = 56;
    public static final int T_POWER_DOWN = 24;
    public static final int T_SLUMP_START = 30;
    public static final int T_SLUMP_END = 70;
    public static final int T_EYES_CLOSE = 76;
    public static final int T_EYES_CLOSED = 90;
    public static final int T_TEETER = 86;
    public static final int T_TIP_START = 100;
    public static final int T_TIP_END = 124;     // on the ground
    /**
     * Once the collapse reaches this tick, tickSpeaker calls settleDown, which moves the robot to
     * PHASE_DOWN; that is 46 ticks after it hits the ground.
     */
    public static final int COLLAPSE_TICKS = 170;
    /**
     * Length handed to the collapse cutscene, the cinematic packet and the driver/owner protection
     * when a final blast collapse begins.
     */
    public static final int CINEMATIC_TICKS = 240;
    /**
     * The stand-up takes 30 ticks to rotate back upright, the core sound and glow start at tick
     * 40, and at this tick the robot returns to PHASE_ACTIVE.
     */
    public static final int STANDUP_TICKS = 60;
    public static final double LIFT = 0.0;
    public static final float TIP_EDGE = 1.375F;
    /**
     * Used three ways for the final blast: range of the aim capture at the press, the distance
     * within which a captured target still gets the shot at fire time, and the length of the beam
     * before clipping.
     */
    public static final double MAX_RANGE = 48.0;
    /**
     * Half-width of the beam line pass: a body is grazed when its centre lies within this plus
     * half its own width of the beam segment, e.g. 1.6 + 0.3 = 1.9 blocks for a 0.6-wide mob.
     */
    public static final double BEAM_WIDTH = 1.6;
    /**
     * Shared by the final blast and the space sacrifice: a second press by the same player within
     * this many ticks of the first confirms the ability.
     */
    public static final int CONFIRM_TICKS = 60;
    /**
     * Radius passed to Cutscenes.viewers when picking who watches this robot's cinematics.
     */
    public static final double CINEMATIC_RANGE = 96.0;

    /**
     * Phase and phase start are synced so clients compute the same phaseTicks as the server; the
     * start is an absolute game time, not a counter.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> DATA_PHASE_START = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_244073_);
    // +1 = falls to its left side, -1 = to its right side
    private static final EntityDataAccessor<Integer> DATA_FALL_SIDE = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_135028_);
    // whether the lying-down hitbox is in use while DOWN
    private static final EntityDataAccessor<Boolean> DATA_LYING_BOX = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_135035_);
    // body yaw frozen at the collapse: every phase after it rotates about this yaw
    private static final EntityDataAccessor<Float> DATA_LOCKED_YAW = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_135029_);
    // game time at which the Final Core Blast next unlocks
    private static final EntityDataAccessor<Long> DATA_FINAL_READY = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_244073_);
    // the final blast cooldown only starts once the robot is revived
    private boolean finalCooldownOnRevive;
    // the space sacrifice cooldown likewise starts at the revive
    private boolean spaceCooldownOnRevive;

    // spin laser: game time at which it unlocks again
    private static final EntityDataAccessor<Long> DATA_SPIN_READY = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_244073_);

    // drop-kick: cooldown end, and the entity id of the current target (-1 = none)
    private static final EntityDataAccessor<Long> DATA_KICK_READY = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_244073_);
    /**
     * Holds the entity id rather than a reference so clients can resolve the target through
     * kickTargetEntity; finishDropKick resets it to -1.
     */
    private static final EntityDataAccessor<Integer> DATA_KICK_TARGET = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_135028_);

    // space sacrifice: cooldown end, plus the base and top altitude of the climb for the HUD
    private static final EntityDataAccessor<Long> DATA_SPACE_READY = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_244073_);
    /**
     * Written at lift-off and lowered again if the ascent is blocked, so the HUD's altitude bar
     * measures against the height actually reached.
     */
    private static final EntityDataAccessor<Float> DATA_SPACE_BASE = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SPACE_TOP = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_135029_);
    /** true while the current jetpack run is the Space Sacrifice climb */
    private boolean spaceRun;
    /** confirmation window (game time) for the space button */
    private long spaceConfirmUntil = -1L;
    /**
     * Only this player's second press inside the window confirms; anyone else's press restarts the
     * window for themselves.
     */
    @Nullable private UUID spaceConfirmBy;
    /** scheduled honour-scene trigger (impact time + {@link #HONOUR_DELAY}) */
    private long honourAt = -1L;

    // last space-sacrifice outcome, for tests and the log
    @Nullable public LivingEntity lastSpaceVictim;
    /**
     * lastSpaceVictimDied and lastSpaceKillAltitude are written by suffocateInSpace; the altitude
     * is measured above flightBaseY and stays -1 until a kill is attempted in the current run.
     */
    public boolean lastSpaceVictimDied;
    public double lastSpaceKillAltitude = -1;
    @Nullable public Vec3 lastSpaceImpact;
    /**
     * lastSpaceBlastVictims is cleared and refilled by every spaceBlast, lastHonourHamsters by
     * every startHonour; both keep their entries until the next call.
     */
    public final List<LivingEntity> lastSpaceBlastVictims = new ArrayList<>();
    public final List<Hamster> lastHonourHamsters = new ArrayList<>();
    public int lastHonourSpawned;

    // spin-laser timing and geometry
    public static final int SPIN_LAUNCH_TICKS = 8;
    public static final int SPIN_RISE_TICKS = 14;
    public static final int SPIN_TICKS = 40;
    public static final int SPIN_FALL_TICKS = 22;
    public static final int SPIN_LAND_TICKS = 12;
    /**
     * Wanted hover height above the launch point; the launch limits it with freeHeight, so under a
     * low ceiling the spin happens lower.
     */
    public static final double SPIN_HEIGHT = 7.0;
    public static final float SPIN_TURNS = 2.0f;     // 720 degrees
    public static final double SPIN_RANGE = 40.0;
    /**
     * Slot indices of this robot's extra abilities; useExtraSlot, slotIcon, slotDisabled and
     * slotCooldown route by these numbers, and slot 12 is handled as the mothership strike in each
     * of them. SLOT_COUNT is what slotCount returns.
     */
    public static final int SLOT_SPIN_LASER = 11;
    public static final int SLOT_DROPKICK = 12;
    public static final int SLOT_MOTHERSHIP = 12;
    public static final int SLOT_SPACE = 13;
    public static final int SLOT_COUNT = 14;
    /** Space Sacrifice envelope */
    public static final int SPACE_ASCEND_TICKS = 120;
    /**
     * Length of the top hover in phase 20; at this tick any still-living held mob is suffocated
     * again and the fall begins.
     */
    public static final int SPACE_TOP_TICKS = 72;
    /** ticks into the top phase at which the oxygen runs out and the suffocation kill lands */
    public static final int SPACE_KILL_T = 30;
    /** ticks into the top phase at which the jetpack cuts out and the faint begins */
    public static final int SPACE_FAINT_T = 42;
    /**
     * The faint ramps over top-phase ticks 42 to 56, so it is complete well before the top ends at
     * 72.
     */
    public static final int SPACE_FAINT_LEN = 14;
    /**
     * Upper bound on fall ticks; past it spaceImpact fires even if no ground or base height was
     * reached.
     */
    public static final int SPACE_FALL_MAX = 400;
    /**
     * Fall speed grows as 0.15 + 0.075 per tick and reaches this cap from fall tick 41 on, since
     * (3.2 - 0.15) / 0.075 is about 40.7.
     */
    public static final double SPACE_MAX_FALL_SPEED = 3.2;
    /**
     * The energy left at the end of the ascent; spaceEnergyAt's ascent formula ends at 1 - 0.65 =
     * 0.35, so the top phase starts where the ascent stops.
     */
    public static final float SPACE_ENERGY_AT_TOP = 0.35f;
    /** top-phase ticks after which the Oxygen Energy bar is empty */
    public static final int SPACE_ENERGY_OUT_T = 42;
    /** top-phase ticks of the low-energy warning beeps */
    public static final int[] SPACE_LOW_BEEPS = {32, 35, 38};
    /** ticks the title card takes to fade out */
    public static final int SPACE_TITLE_FADE = 10;
    public static final int SPACE_STING_TICKS = 124;
    /** the climb is refused if less than this fraction of the wanted height is free */
    public static final double SPACE_MIN_FREE = 0.6;

    /**
     * The honour scene begins this many ticks after the space impact, through honourAt checked in
     * the server tick.
     */
    public static final int HONOUR_DELAY = 24;
    /**
     * HONOUR_TICKS and HONOUR_BOW_BY are offsets from the scene start, passed to each hamster's
     * honour call as absolute game times.
     */
    public static final int HONOUR_TICKS = 320;
    /**
     * Length of the cutscene started at the space impact, when the space cutscene option is on.
     */
    public static final int SPACE_AFTER_IMPACT_TICKS = 290;
    public static final int HONOUR_BOW_BY = 170;
    /** honour scene roster: nearest hamsters in range, capped, else some are called in around him */
    public static final double HONOUR_RANGE = 24.0;
    /**
     * At most this many nearby hamsters join; extras farther away are dropped after sorting by
     * distance.
     */
    public static final int HONOUR_MAX = 8;

    // drop kick timing, in ticks
    public static final int KICK_WINDUP_TICKS = 36;
    public static final int KICK_BEAT_TICKS = 12;
    public static final int KICK_FLIGHT_TICKS = 30;
    public static final int KICK_LAND_TICKS = 28;
    public static final int KICK_TOTAL_TICKS = 94;
    /** kick reach: the target must be this close, horizontally */
    public static final double KICK_RANGE = 12.0;
    /**
     * The flight arc adds 18·x·(1−x) to the height, which peaks at exactly 4.5 at mid-flight (x =
     * 0.5).
     */
    public static final double KICK_PEAK = 4.5;
    /** the target chosen on the press (server); cleared when the kick ends */
    @Nullable private LivingEntity kickTarget;
    /** leap geometry */
    private Vec3 kickFrom = Vec3.f_82478_;
    private Vec3 kickTo = Vec3.f_82478_;
    private Vec3 kickDir = new Vec3(0, 0, 1);
    /**
     * Set on a hit and also on a miss at the end of the arc; once set, tracking stops and the
     * robot only drops and lands.
     */
    private boolean kickHit;
    // last kick outcome, for tests and the log
    @Nullable public LivingEntity lastKickVictim;
    /**
     * Health actually lost by the victim (its full health if it died), not the configured damage;
     * -1 until a kick lands.
     */
    public float lastKickDamage = -1;
    public Vec3 lastKickPush = Vec3.f_82478_;

    /** spin-laser hit cooldowns, per entity id (server) */
    private final Map<Integer, Long> spinHits = new HashMap<>();
    /** last spin's victims, for the tests */
    public final List<LivingEntity> spinVictims = new ArrayList<>();

    /** the explosion currently breaking blocks for a blast, null otherwise */
    @Nullable public static Explosion detonating;

    /** the player who started the charge */
    @Nullable private Player chargeDriver;
    /** the aim point captured at charge start (server) */
    @Nullable private Vec3 chargeAim;
    /** the entity under the crosshair when the charge started (server) */
    @Nullable private Entity chargeTarget;
    /** confirmation window for the final blast press (game time, inclusive) */
    private long confirmUntil = -1;
    /**
     * Only this player's second press within confirmUntil starts the charge.
     */
    @Nullable private UUID confirmBy;
    /** last committed blast, for tests and the log */
    @Nullable public Vec3 lastImpact;
    /**
     * Holds only entities whose hurt call returned true in the last blast; cleared at the start of
     * each blast's damage step.
     */
    public final List<LivingEntity> lastVictims = new ArrayList<>();

    public SpeakerHimsRobot(EntityType<? extends SpeakerHimsRobot> type, Level level) {
        super(type, level);
    }

    /**
     * Registers every synced value with its default; super runs first and defineRev adds the
     * revenant values before this robot's own, and every accessor read elsewhere must be defined
     * here.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        defineRev();
        f_19804_.m_135372_(DATA_PHASE, PHASE_ACTIVE);
        f_19804_.m_135372_(DATA_PHASE_START, 0L);
        // The default side is +1, the left, which is also the fallback of chooseFallSide.
        f_19804_.m_135372_(DATA_FALL_SIDE, 1);
        f_19804_.m_135372_(DATA_LYING_BOX, false);
        f_19804_.m_135372_(DATA_LOCKED_YAW, 0f);
        f_19804_.m_135372_(DATA_FINAL_READY, 0L);
        f_19804_.m_135372_(DATA_SPIN_READY, 0L);
        f_19804_.m_135372_(DATA_KICK_READY, 0L);
        f_19804_.m_135372_(DATA_KICK_TARGET, -1);
        f_19804_.m_135372_(DATA_SPACE_READY, 0L);
        f_19804_.m_135372_(DATA_SPACE_BASE, 0f);
        f_19804_.m_135372_(DATA_SPACE_TOP, 0f);
    }

    public int getPhase() {
        return f_19804_.m_135370_(DATA_PHASE);
    }

    public boolean isActive() {
        return getPhase() == PHASE_ACTIVE;
    }

    /**
     * Only PHASE_DOWN counts; a robot that is collapsing or standing up is not reported as
     * deactivated, though isActive is false for it.
     */
    public boolean isDeactivated() {
        return getPhase() == PHASE_DOWN;
    }

    /** fractional phase time for renderers/hud */
    public float phaseTicks(float pt) {
        // Uses the local game time, so the same formula works on clients; e.g. a phase that began
        // at 1000, read at 1010 with pt 0.5, gives 10.5.
        return m_9236_().m_46467_() - f_19804_.m_135370_(DATA_PHASE_START) + pt;
    }

    /** +1: falls to its left side; -1: to its right side (client-readable too) */
    public int fallSide() {
        // Any non-negative stored value reads as +1, so a zero side counts as the left.
        return f_19804_.m_135370_(DATA_FALL_SIDE) >= 0 ? 1 : -1;
    }

    /** body yaw frozen at collapse */
    public float lockedYaw() {
        return f_19804_.m_135370_(DATA_LOCKED_YAW);
    }

    /** phases 2-4 own the body and hold the yaw */
    public boolean yawLocked() {
        // PHASE_CHARGE is not included: the yaw stays free during the charge and freezes only when
        // the collapse begins.
        int p = getPhase();
        return p == PHASE_COLLAPSE || p == PHASE_DOWN || p == PHASE_STANDUP;
    }

    private void setPhase(int phase) {
        // The phase start is restamped on every change, and the bounding box is rebuilt
        // immediately from m_142242_, so any DATA_LYING_BOX change must be made before calling
        // this for the new box to take effect.
        f_19804_.m_135381_(DATA_PHASE, phase);
        f_19804_.m_135381_(DATA_PHASE_START, m_9236_().m_46467_());
        m_20011_(m_142242_());
    }

    /** 0..1 charge level of the core */
    public float chargeLevel(float pt) {
        // Linear over CHARGE_TICKS and clamped, e.g. 28 ticks into the charge gives 0.5; any other
        // phase reads 0.
        return getPhase() == PHASE_CHARGE ? Mth.m_14036_(phaseTicks(pt) / CHARGE_TICKS, 0f, 1f) : 0f;
    }

    /** core emission 0..1, shared by renderer and hud */
    public float coreGlow(float pt) {
        // PHASE_ACTIVE and PHASE_CHARGE fall to spacePower, which is 1 outside a space flight, so
        // the core is fully lit while charging.
        float t = phaseTicks(pt);
        return switch (getPhase()) {
            case PHASE_COLLAPSE -> {
                if (t < T_POWER_DOWN) {
                    // dying core: an irregular flicker
                    yield 0.75f + 0.25f * Mth.m_14031_(t * 2.7f) * Mth.m_14031_(t * 0.9f);
                }
                // After the power-down tick the glow fades as (1−k)² over 40 ticks, e.g. 20 ticks
                // later k = 0.5 and the base glow is 0.25 plus half the flicker.
                float k = Mth.m_14036_((t - T_POWER_DOWN) / 40f, 0f, 1f);
                // The flicker stops once the fade is 85% done, so the last few ticks of the fade
                // are steady.
                float flicker = k < 0.85f ? 0.12f * Math.max(0f, Mth.m_14031_(t * 3.1f)) : 0f;
                yield Mth.m_14036_((1f - k) * (1f - k) + flicker * (1f - k), 0f, 1f);
            }
            case PHASE_DOWN -> 0f;
            case PHASE_STANDUP -> Mth.m_14036_((t - 40f) / 20f, 0f, 1f);
            default -> spacePower(pt);
        };
    }

    /**
     * Faint mix 0..1 of the space sacrifice: 0 through the climb, ramps up over SPACE_FAINT_LEN ticks
     * from SPACE_FAINT_T into the top phase, then 1 for the whole fall.
     */
    public float spaceFaint(float pt) {
        // Example: 49 ticks into the top phase gives (49 − 42) / 14 = 0.5.
        int ph = flightPhase();
        if (ph == 21) return 1f; // space fall
        if (ph == 20) { // space top
            return Mth.m_14036_((flightTicks(pt) - SPACE_FAINT_T) / (float) SPACE_FAINT_LEN, 0f, 1f);
        }
        return 0f;
    }

    /**
     * Oxygen energy curve: drains during the ascent down to SPACE_ENERGY_AT_TOP, then eases to 0 at
     * SPACE_ENERGY_OUT_T into the top phase, and stays 0 during the fall.
     */
    public static float spaceEnergyAt(int phase, float t) {
        // Ascent: at tick 60 of 120 smoothstep gives 0.5, so energy is 1 − 0.325 = 0.675. Top: at
        // tick 21 x = 0.5, so 0.35 × 0.75 = 0.2625, reaching 0 at tick 42.
        return switch (phase) {
            case 19 -> 1f - 0.65f * smooth(Mth.m_14036_(t / SPACE_ASCEND_TICKS, 0f, 1f));
            case 20 -> {
                float x = Mth.m_14036_(t / SPACE_ENERGY_OUT_T, 0f, 1f);
                yield SPACE_ENERGY_AT_TOP * (1f - x * x);
            }
            case 21 -> 0f;
            default -> 1f;
        };
    }

    /** smoothed oxygen energy 0..1 (1 on every other flight phase) */
    public float spaceEnergy(float pt) {
        return spaceEnergyAt(flightPhase(), flightTicks(pt));
    }

    public static SoundEvent spaceSting() {
        return SoundEvents.f_12496_;
    }

    /** the space HUD shows during the ascent, the top and the fall */
    public static boolean spaceHudShown(int phase) {
        return phase == 19 || phase == 20 || phase == 21;
    }

    /** title-card alpha: fades in during the ascent, fades out over SPACE_TITLE_FADE ticks at the top */
    public static float spaceTitleAlpha(int phase, float t) {
        // Fades in over the first 6 ascent ticks and stays at 1 until the top phase starts its
        // fade.
        if (phase == 19) return Mth.m_14036_(t / 6f, 0f, 1f);
        if (phase == 20) return Mth.m_14036_(1f - t / SPACE_TITLE_FADE, 0f, 1f);
        return 0f;
    }

    /** true once the jetpack has cut out: from SPACE_FAINT_T into the top phase through the fall */
    public static boolean spaceEnergyDepleted(int phase, float t) {
        return (phase == 20 && t >= SPACE_FAINT_T) || phase == 21;
    }

    /** core power 0..1 during a space flight: sputters as the oxygen runs out, then dies with the faint */
    public float spacePower(float pt) {
        // Before the faint, top-phase ticks 30 to 42 make the core sputter: b ramps to 1 and the
        // power dips by up to 0.25 + 0.45 with a fast sine, e.g. at tick 36 b = 0.5 and power
        // swings between 0.525 and 0.875. After that the faint's (1−k)² fade applies, reaching 0
        // in the fall.
        float k = spaceFaint(pt);
        if (k <= 0f) {
            if (flightPhase() == 20) {
                float t = flightTicks(pt);
                float b = Mth.m_14036_((t - 30f) / 12f, 0f, 1f);
                if (b > 0f) return Mth.m_14036_(1f - b * (0.25f + 0.45f * Math.max(0f, Mth.m_14031_(t * 4.1f))), 0f, 1f);
            }
            return 1f;
        }
        if (k >= 1f) return 0f;
        float t = flightTicks(pt);
        float flicker = k < 0.8f ? 0.25f * Math.max(0f, Mth.m_14031_(t * 3.3f)) : 0f;
        return Mth.m_14036_((1f - k) * (1f - k) + flicker * (1f - k), 0f, 1f);
    }

    /** eye closure for the head: 0 open, 1 shut */
    @Override
    public float eyesClosed(float pt) {
        // Collapse closes the eyes over 14 ticks from tick 76; the stand-up opens them over ticks
        // 34 to 44; other phases follow the space faint.
        float t = phaseTicks(pt);
        return switch (getPhase()) {
            case PHASE_COLLAPSE -> smooth(Mth.m_14036_((t - T_EYES_CLOSE) / 14f, 0f, 1f));
            case PHASE_DOWN -> 1f;
            case PHASE_STANDUP -> 1f - smooth(Mth.m_14036_((t - 34f) / 10f, 0f, 1f));
            default -> {
                if (flightPhase() == 20) {
                    // the space faint: the eyes flutter before they close
                    float ft = flightTicks(pt);
                    float k = spaceFaint(pt);
                    // The flutter starts 8 ticks before the faint, at top tick 34, and stops once
                    // the faint passes 0.6, shrinking as the faint grows.
                    float flutter = ft >= (SPACE_FAINT_T - 8) && k < 0.6f
                            ? 0.55f * (1f - k) * Math.max(0f, Mth.m_14031_(ft * 1.9f)) : 0f;
                    yield Mth.m_14036_(smooth(k) + flutter, 0f, 1f);
                }
                yield smooth(spaceFaint(pt));
            }
        };
    }

    /** sideways tip in degrees during the collapse and the stand-up */
    public float tipDegrees(float pt) {
        // The angle is continuous across the steps: the teeter ends at 6 degrees where the fall
        // starts, and the fall ends at 90 where the bounce starts.
        float t = phaseTicks(pt);
        return switch (getPhase()) {
            case PHASE_COLLAPSE -> {
                if (t < T_TEETER) yield 0f;
                if (t < T_TIP_START) {
                    // Teeter: 6·smooth(k) minus a 2-degree sine, so halfway through it sits at 3 −
                    // 2 = 1 degree before leaning out.
                    float k = (t - T_TEETER) / (float) (T_TIP_START - T_TEETER);
                    yield 6f * smooth(k) - 2f * Mth.m_14031_(k * 3.1415927F); // teeter
                }
                if (t < T_TIP_END) {
                    // accelerating fall
                    float k = (t - T_TIP_START) / (float) (T_TIP_END - T_TIP_START);
                    // Quadratic, so the fall speeds up: halfway through the 24 ticks it is at 6 +
                    // 21 = 27 degrees.
                    yield 6f + 84f * k * k;
                }
                float k = Mth.m_14036_((t - T_TIP_END) / 16f, 0f, 1f);
                // The bounce lifts by at most 7 degrees, damped by (1−k), e.g. a quarter of the
                // way in it sits at about 86.3 degrees, and settles at 90 after 16 ticks.
                yield 90f - 7f * Mth.m_14031_(k * 3.1415927F) * (1f - k); // recoil bounce
            }
            case PHASE_DOWN -> 90f;
            // Rotates back from 90 to upright with a smoothstep over the first 30 stand-up ticks.
            case PHASE_STANDUP -> 90f * (1f - smooth(Mth.m_14036_(t / 30f, 0f, 1f)));
            default -> 0f;
        };
    }

    /** speaker pulse 0..1: beats during the drop-kick windup and the charge, a slow breath otherwise */
    public float speakerPulse(float pt) {
        // Windup: a pulse every 12 ticks that decays as exp(−4x), its amplitude growing from 0.35
        // to 0.9 over the 36 windup ticks. Charge: the period shrinks from 9 to 4 ticks as the
        // charge fills. Otherwise a slow breath between 0.04 and 0.2.
        float age = f_19797_ + pt;
        switch (getPhase()) {
            case PHASE_ACTIVE -> {
                if (flightPhase() == 16) { // drop-kick windup
                    float ft = Math.max(0f, flightTicks(pt));
                    float x = (ft % 12f) / 12f;
                    return (0.35f + 0.55f * Mth.m_14036_(ft / 36f, 0f, 1f)) * (float) Math.exp(-x * 4f);
                }
                return 0.12f + 0.08f * Mth.m_14031_(age * 0.3f);
            }
            case PHASE_CHARGE -> {
                // the beat speeds up as the charge builds
                float c = chargeLevel(pt), period = 9f - 5f * c;
                float ph = (phaseTicks(pt) % period) / period;
                return (0.4f + 0.6f * c) * (float) Math.exp(-ph * 5f);
            }
            default -> {
                return 0f;
            }
        }
    }

    /**
     * Smoothstep 3k² − 2k³ for k in 0..1, e.g. 0.25 maps to about 0.156 and 0.5 to 0.5.
     */
    private static float smooth(float k) {
        return k * k * (3f - 2f * k);
    }

    // ---- abilities ----

    @Override
    protected double bodyLift() {
        return LIFT;
    }

    @Override
    protected ItemStack robotItem() {
        return new ItemStack(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get());
    }

    @Override
    public int slotCount() {
        return SLOT_COUNT;
    }

    /**
     * The space slot returns true even when requestSpaceSacrifice only opens the confirm window or
     * refuses, since that method reports to the driver itself. Unknown slots go to the shared
     * robot handling.
     */
    @Override
    public boolean useExtraSlot(Player driver, int slot) {
        // the Final Core Blast slot is retired
        if (slot == 10) {
            ModLog.event("[speaker] rejected: Final Core Blast was removed in 1.6.0");
            return false;
        }
        if (slot == SLOT_SPIN_LASER) return startSpinLaser(driver);
        if (slot == SLOT_MOTHERSHIP) return Scenes160.tryMothership(this, driver);
        if (slot == SLOT_SPACE) {
            requestSpaceSacrifice(driver);
            return true;
        }
        return super.useExtraSlot(driver, slot);
    }

    /** no jetpack slot on this robot */
    @Override
    public int jetpackSlot() { return -1; }
    /**
     * Driver grab requests are refused; the space sacrifice reaches the grab through beginRunUp in
     * startSpaceSacrifice instead.
     */
    @Override
    public boolean jetpackGrab(Player driver) { return false; }

    @Override
    public int ultSlot() {
        return SLOT_MOTHERSHIP;
    }

    /** the retired Final Core Blast slot is hidden */
    @Override
    public boolean slotHidden(int slot) {
        return slot == 10;
    }

    /**
     * The space slot is marked as an ultimate here, in addition to whatever the shared robot
     * counts as one.
     */
    @Override
    public boolean isUltSlot(int slot) {
        return slot == SLOT_SPACE || super.isUltSlot(slot);
    }

    /**
     * Flight phase 1 is the one during which requestSpaceSacrifice treats a press as a cancel, so
     * both paths agree on when a second press aborts.
     */
    @Override
    public boolean flightCancelSlot(int slot) {
        // pressing the space slot again during the run-up cancels it
        return (slot == SLOT_SPACE && spaceRun && flightPhase() == 1) || super.flightCancelSlot(slot);
    }

    /** icons that get a red variant on this robot */
    public static final Set<String> RED_ICONS = Set.of(
            "robot_laser", "robot_slash", "robot_shield", "robot_visor_laser", "robot_exit");
    /** the steep inner spin-laser beam pitch, degrees below horizontal */
    public static final float SPIN_NEAR_PITCH = 84f;
    /**
     * Extents of the lying hitbox relative to the feet: 0.9 to 6.5 blocks toward the fall side,
     * −1.1 to 2.1 along the locked facing, and 2.8 blocks tall; for a yaw of 0 that is a box 5.6
     * by 3.2 blocks.
     */
    public static final double LYING_SIDE_MIN = 0.9;
    public static final double LYING_SIDE_MAX = 6.5;
    public static final double LYING_FWD_MIN = -1.1;
    public static final double LYING_FWD_MAX = 2.1;
    public static final double LYING_HEIGHT = 2.8;

    /**
     * Slots with their own art return fixed names; the rest take the shared icon and add "_red"
     * when it is in RED_ICONS, e.g. "robot_laser" becomes "robot_laser_red".
     */
    @Override
    public String slotIcon(int slot) {
        if (slot == 6) return "robot_core_red";
        if (slot == 10) return "robot_final_blast";
        if (slot == SLOT_SPIN_LASER) return "robot_spin_laser";
        if (slot == SLOT_MOTHERSHIP) return "robot_mothership_strike";
        if (slot == SLOT_SPACE) return "robot_space_sacrifice";
        return RED_ICONS.contains(super.slotIcon(slot)) ? super.slotIcon(slot) + "_red" : super.slotIcon(slot);
    }

    /**
     * Slot 10 is always disabled; the three ability slots follow their server config switches.
     */
    @Override
    public boolean slotDisabled(int slot) {
        if (slot == SLOT_SPACE) return !ModServerConfig.b(ModServerConfig.SPACE_ENABLED);
        if (slot == 10) return true;
        if (slot == SLOT_MOTHERSHIP) return !ModServerConfig.b(ModServerConfig.MOTHERSHIP_ENABLED);
        if (slot == SLOT_SPIN_LASER) return !ModServerConfig.b(ModServerConfig.SPIN_LASER_ENABLED);
        return super.slotDisabled(slot);
    }

    /**
     * Returns the remaining fraction of the configured cooldown, clamped to 0..1; e.g. ready at
     * 1200, now 1000, cooldown 400 gives 0.5. Math.max(1, …) keeps a zero cooldown setting from
     * dividing by zero.
     */
    @Override
    public float slotCooldown(int slot, float pt) {
        if (slot == SLOT_SPACE) {
            int ph = flightPhase();
            // The space slot shows as fully locked during the space flight itself, during flight
            // phases 1 and 2, and whenever the robot is not active.
            if (isSpaceFlight() || ph == 1 || ph == 2 || getPhase() != PHASE_ACTIVE) return 1f;
            double left = (f_19804_.m_135370_(DATA_SPACE_READY) - m_9236_().m_46467_()) - pt;
            return Mth.m_14036_((float) (left / Math.max(1, ModServerConfig.i(ModServerConfig.SPACE_COOLDOWN))), 0f, 1f);
        }
        if (slot == SLOT_MOTHERSHIP) {
            if (Scenes160.locks(this)) return 1f;
            return v160Cooldown(false, ModServerConfig.i(ModServerConfig.MOTHERSHIP_COOLDOWN), pt);
        }
        if (slot == SLOT_SPIN_LASER) {
            // Any flight phase from 11 up reads as locked, which covers the spin and also the drop
            // kick and space phases.
            if (flightPhase() >= 11) return 1f; // during the spin itself
            double left = (f_19804_.m_135370_(DATA_SPIN_READY) - m_9236_().m_46467_()) - pt;
            return Mth.m_14036_((float) (left / Math.max(1, ModServerConfig.i(ModServerConfig.SPIN_LASER_COOLDOWN))), 0f, 1f);
        }
        if (slot == 10) {
            if (getPhase() != PHASE_ACTIVE) return 1f;
            double left = (f_19804_.m_135370_(DATA_FINAL_READY) - m_9236_().m_46467_()) - pt;
            return Mth.m_14036_((float) (left / Math.max(1, ModServerConfig.i(ModServerConfig.SPEAKER_BLAST_COOLDOWN))), 0f, 1f);
        }
        return super.slotCooldown(slot, pt);
    }

    @Override
    public boolean hasCoreSacrifice() {
        return false;
    }

    /**
     * Outside PHASE_ACTIVE the robot refuses propeller swimming, boarding and driving input, and
     * isBusy reports true.
     */
    @Override
    protected boolean canPropellerSwim() {
        return isActive() && super.canPropellerSwim();
    }

    @Override
    public boolean canBeBoardedBy(Player player) {
        return isActive() && super.canBeBoardedBy(player);
    }

    @Override
    public boolean isBusy() {
        return super.isBusy() || !isActive();
    }

    @Override
    protected boolean m_6107_() {
        return super.m_6107_() || yawLocked();
    }

    @Override
    protected Vec3 m_274312_(Player player, Vec3 input) {
        // no driving unless active
        return isActive() ? super.m_274312_(player, input) : Vec3.f_82478_;
    }

    /** while collapsing, down or standing up only damage that bypasses invulnerability gets through */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Returning false before super leaves health untouched; PHASE_CHARGE is not yaw-locked, so
        // ordinary damage still applies while charging.
        if (yawLocked() && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Pitch varies randomly between 0.9 and 1.1 per step.
        m_5496_(ModSounds.SPEAKER_STEP.get(), 1.0f, 0.9f + f_19796_.m_188501_() * 0.2f);
    }

    /** start the final blast charge; needs two presses within CONFIRM_TICKS */
    public void requestFinalBlast(Player driver) {
        // Server only, and only for the current driver. The cooldown message rounds up to whole
        // seconds, e.g. 5 ticks left gives (5 + 19) / 20 = 1.
        if (m_9236_().f_46443_ || getDriver() != driver) return;
        long now = m_9236_().m_46467_();
        if (!isActive()) return;
        if (now < f_19804_.m_135370_(DATA_FINAL_READY)) {
            long secs = (f_19804_.m_135370_(DATA_FINAL_READY) - now + 19) / 20;
            driver.m_5661_(Component.m_237110_("message.hamstermod.final_blast_cooldown", secs)
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // super.isBusy is used because this class's isBusy also reports inactivity, which was
        // already checked above.
        if (super.isBusy()) return;
        // Second press: the window is inclusive and tied to the same UUID; it is consumed before
        // the charge starts so a third press opens a new window.
        if (now <= confirmUntil && driver.m_20148_().equals(confirmBy)) {
            confirmUntil = -1;
            confirmBy = null;
            startCharge(driver);
            return;
        }
        // First press: opens a CONFIRM_TICKS window for this player and warns with a red message
        // and a low-pitched sound.
        confirmUntil = now + CONFIRM_TICKS;
        confirmBy = driver.m_20148_();
        driver.m_5661_(Component.m_237115_("message.hamstermod.final_blast_confirm")
                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
        ModSounds.play(m_9236_(), m_20185_(), m_20186_() + 3.0, m_20189_(),
                SoundEvents.f_12208_.m_203334_(), m_5720_(), 1.5f, 0.6f);
    }

    @Override
    public boolean coreFiresFlame() { return false; }

    // ---- colours: red ----

    @Override
    public Vector3f coreColor() { return new Vector3f(1.0f, 0.20f, 0.16f); }

    /**
     * The origin is the core position whatever the pilot's pitch.
     */
    @Override
    public Vec3 armLaserOriginFor(float pilotPitch) { return corePos(); } // the arm laser fires from the core
    @Override
    public Vector3f energyColor() { return new Vector3f(1.0f, 0.15f, 0.12f); }
    @Override
    public int energyTextColor() { return 0xFF4A3A; }
    @Override
    public int armBeamKind() { return 7; }
    @Override
    public int visorBeamKind() { return 8; }
    @Override
    public int coreBeamKind() { return 6; }

    /** start charging: the aim is fixed at the press, then the core charges for CHARGE_TICKS */
    public boolean startCharge(Player driver) {
        // The target entity and aim point are captured once at the press; if no entity is under
        // the crosshair the aim falls back to a block point within MAX_RANGE.
        if (m_9236_().f_46443_ || !isActive() || getDriver() != driver) return false;
        chargeDriver = driver;
        chargeTarget = aimEntity(driver, MAX_RANGE);
        chargeAim = chargeTarget != null ? chargeTarget.m_20191_().m_82399_() : aimBlockPoint(driver, MAX_RANGE);
        setPhase(PHASE_CHARGE);
        Vec3 c = corePos();
        // With the cutscene option on, a 60-tick scene runs and each viewer receives the prelude;
        // the driver and owner are also protected for 58 ticks.
        if (m_9236_() instanceof ServerLevel s && ModServerConfig.b(ModServerConfig.SPEAKER_CUTSCENE)) {
            Cutscenes.scene(s, this, driver, 60);
            for (ServerPlayer p : cinematicViewers(driver, s)) {
                ModNetwork.sendSpeakerPrelude(p, this, CHARGE_TICKS, chargeAim);
                if (legacyViewer(p, driver)) Cutscenes.protect(p, 58);
            }
        }
        ModSounds.play(m_9236_(), c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.SPEAKER_FINAL_CHARGE.get(), m_5720_(), 3.0f, 1.0f);
        driver.m_5661_(Component.m_237115_("message.hamstermod.final_blast_charging")
                .m_130938_(style -> style.m_178520_(0xFF3030).m_131136_(true)), true);
        ModLog.event("[speaker] final core blast charging for {}", driver.m_7755_().getString());
        return true;
    }

    /** the charge is void (driver left): stop the charge sound for nearby players */
    private void abortCharge() {
        // Fields are cleared and the phase returns to active, which restamps the phase start.
        chargeDriver = null;
        chargeAim = null;
        chargeTarget = null;
        setPhase(PHASE_ACTIVE);
        if (m_9236_() instanceof ServerLevel s) {
            ClientboundStopSoundPacket stop = new ClientboundStopSoundPacket(
                    ModSounds.SPEAKER_FINAL_CHARGE.get().m_11660_(), m_5720_());
            // The stop-sound packet goes only to players within 96 blocks, compared by squared
            // distance.
            for (ServerPlayer p : s.m_6907_()) if (p.m_20280_(this) < 96.0 * 96.0) p.f_8906_.m_9829_(stop);
            s.m_8767_(ParticleTypes.f_123762_, corePos().f_82479_, corePos().f_82480_, corePos().f_82481_, 12, 0.3, 0.3, 0.3, 0.02);
        }
        ModSounds.play(m_9236_(), m_20185_(), m_20186_() + 3.0, m_20189_(),
                SoundEvents.f_11738_, m_5720_(), 1.5f, 1.2f);
        ModLog.event("[speaker] charge aborted (driver left)");
    }

    /** may the blast damage this entity? */
    public boolean canBlastHurt(Entity e) {
        return canAreaHit(e, getDriver());
    }

    /** the shared area-damage gate: living, not protected, and a hostile target for the pilot */
    public boolean canAreaHit(Entity e, @Nullable Player pilot) {
        // Every area attack in this class uses this gate, so an entity that fails it is never hit
        // by the blast, the spin or the space impact.
        return e instanceof LivingEntity le && !isProtected(le) && isHostileTarget(le, pilot);
    }

    private void fire(Player driver, ServerLevel server) {
        chargeDriver = null;
        // chargeDriver is cleared before the shot, so isChargingFor is false once firing begins.
        Vec3 from = corePos();
        // a living target still in range gets the shot on its body centre, else the captured aim point
        Vec3 aim = chargeTarget != null && chargeTarget.m_6084_()
                && chargeTarget.m_9236_() == m_9236_() && chargeTarget.m_20238_(from) < MAX_RANGE * MAX_RANGE
                ? chargeTarget.m_20191_().m_82399_() : chargeAim;
        chargeAim = null;
        chargeTarget = null;
        // The captured aim is used only when it is at least 2 blocks from the core (squared
        // distance 4); nearer points fall back to aimDir so the direction is never taken from a
        // near-zero vector.
        Vec3 dir = aim != null && aim.m_82557_(from) >= 4 ? aim.m_82546_(from).m_82541_() : aimDir(from, driver, MAX_RANGE);
        blastFrom(from, dir, driver, server);
    }

    /** radius around the impact inside which the blast deals full damage */
    public static double blastCoreRadius(float radius) {
        // Example: radius 16 gives max(2, 4) = 4; radius 6 gives 2; radius 1 gives min(1, 2) = 1,
        // so the core never exceeds the whole radius.
        return Math.min(radius, Math.max(2.0, radius * 0.25));
    }

    /** full damage inside the core radius, then a linear falloff scaled by how much of the target is seen */
    public static float blastDamageAt(float damage, double dist, float radius, float seen) {
        // Inside the core any visible target takes full damage; outside it the damage falls
        // linearly to 30% at the edge. Example: damage 100, radius 16, distance 10, fully seen:
        // core 4, k = 6 / 12 = 0.5, result 65.
        if (dist > radius || seen <= 0f) return 0f;
        double core = blastCoreRadius(radius);
        if (dist <= core) return damage;
        float k = (float) ((dist - core) / Math.max(1e-6, radius - core));
        return damage * (1f - 0.7f * k) * Math.min(1f, seen);
    }

    public void blastFrom(Vec3 from, Vec3 dir, @Nullable Player driver, ServerLevel server) {
        // Uses the configured blast radius and block breaking; tests and other callers can pass
        // their own values to the longer overload.
        blastFrom(from, dir, driver, server, ModServerConfig.f(ModServerConfig.SPEAKER_BLAST_RADIUS),
                ModServerConfig.b(ModServerConfig.SPEAKER_BLAST_BREAKS_BLOCKS));
    }

    /**
     * The beam stops at the first block (pulled back off its face) or the first hittable entity; mobs
     * along the beam and within {@code radius} of the impact are damaged and pushed, then the robot collapses.
     */
    public void blastFrom(Vec3 from, Vec3 dir, @Nullable Player driver, ServerLevel server, float radius, boolean breaksBlocks) {
        // The impact point is resolved in three steps: full-length ray, block clip, then the first
        // matching entity along the shortened segment.
        Vec3 to = from.m_82549_(dir.m_82490_(MAX_RANGE));
        BlockHitResult bh = server.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (bh.m_6662_() != HitResult.Type.MISS) {
            // The 0.6-block pull-back keeps the impact point in front of the struck face rather
            // than inside the block.
            to = bh.m_82450_().m_82546_(dir.m_82490_(0.6)); // pull back off the face
        }
        // Entities must pass canAreaHit and m_6087_; the search box is the segment's box grown by
        // 1.5.
        EntityHitResult eh = ProjectileUtil.m_37304_(server, this, from, to, new AABB(from, to).m_82400_(1.5),
                e -> canAreaHit(e, driver) && e.m_6087_());
        if (eh != null) to = eh.m_82450_();
        final Vec3 impact = to;
        float damage = ModServerConfig.f(ModServerConfig.SPEAKER_BLAST_DAMAGE);
        DamageSource src = ModDamageTypes.source(server, ModDamageTypes.SPEAKER_BLAST, this, driver != null ? driver : this);
        Map<LivingEntity, Float> hits = new HashMap<>();
        Map<LivingEntity, Vec3> push = new HashMap<>();
        // line pass: anyone the beam grazes takes full damage and a push along the beam
        AABB lineBox = new AABB(from, impact).m_82400_(2.6);
        for (LivingEntity e : server.m_6443_(LivingEntity.class, lineBox, e -> canAreaHit(e, driver))) {
            if (distToSegment(e.m_20191_().m_82399_(), from, impact) <= BEAM_WIDTH + e.m_20205_() / 2) {
                hits.put(e, damage);
                push.put(e, dir.m_82490_(0.8).m_82520_(0, 0.3, 0));
            }
        }
        // blast pass around the impact point
        for (LivingEntity e : server.m_6443_(LivingEntity.class, new AABB(impact, impact).m_82400_(radius + 2), e -> canAreaHit(e, driver))) {
            double dist = Math.sqrt(e.m_20238_(impact));
            if (dist > radius) continue;
            float falloff = (float) (1 - dist / radius);
            float seen = Explosion.m_46064_(impact, e);
            // A fully hidden entity is skipped unless the beam line already hit it; for those,
            // blastDamageAt returns 0, so the line damage stands.
            if (seen <= 0 && !hits.containsKey(e)) continue;
            float amount = blastDamageAt(damage, dist, radius, seen);
            if (amount > hits.getOrDefault(e, 0f)) hits.put(e, amount); // keep the line hit if bigger
            Vec3 away = e.m_20182_().m_82546_(impact);
            away = away.m_82556_() < 1e-4 ? new Vec3(0, 1, 0) : away.m_82541_();
            // throw scaled by proximity, visibility and knockback resistance
            double k = (0.6 + 1.8 * falloff) * Math.max(seen, 0.25f) * (1 - e.m_21133_(Attributes.f_22278_) * 0.8);
            push.merge(e, away.m_82490_(k).m_82520_(0, 0.35 + 0.4 * falloff, 0), Vec3::m_82549_);
        }
        lastImpact = impact;
        lastVictims.clear();
        for (Map.Entry<LivingEntity, Float> en : hits.entrySet()) {
            LivingEntity le = en.getKey();
            // f_19802_ is zeroed for every victim before the hurt call; only calls that report
            // damage with a positive amount add the entity to lastVictims.
            le.f_19802_ = 0;
            if (en.getValue() > 0 && le.m_6469_(src, en.getValue())) lastVictims.add(le);
            Vec3 p = push.get(le);
            // The push is applied only to survivors and is added to their current motion rather
            // than replacing it.
            if (p != null && le.m_6084_()) {
                le.m_20256_(le.m_20184_().m_82549_(p));
                le.f_19864_ = true;
            }
        }
        // Block breaking uses a radius of at most 8 even when the damage radius is larger.
        int broken = breaksBlocks ? breakBlocks(server, impact, Math.min(radius, 8f), src) : 0;
        ModNetwork.sendBeam(this, from, impact, 5);
        // red motes along the beam
        DustParticleOptions red = new DustParticleOptions(new Vector3f(1f, 0.12f, 0.1f), 3f);
        // One mote group every 0.6 blocks, so a full 48-block beam spawns about 80 groups.
        double len = from.m_82554_(impact);
        for (double t = 0; t < len; t += 0.6) {
            Vec3 q = from.m_82549_(impact.m_82546_(from).m_82490_(t / Math.max(1e-6, len)));
            server.m_8767_(red, q.f_82479_, q.f_82480_, q.f_82481_, 2, 0.2, 0.2, 0.2, 0);
        }
        ModNetwork.sendBigBlast(server, impact, radius);
        ModNetwork.sendBlastFlash(server, impact, 160);
        ModSounds.play(server, from.f_82479_, from.f_82480_, from.f_82481_, ModSounds.SPEAKER_FINAL_BLAST.get(), m_5720_(), 4f, 1.0f);
        ModSounds.play(server, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11913_, m_5720_(), 4f, 0.6f);
        ModSounds.play(server, impact.f_82479_, impact.f_82480_, impact.f_82481_, ModSounds.SPEAKER_BIG_BLAST.get(), m_5720_(), 1.0f, 1.0f);
        // Shake strength grows with radius up to 16, e.g. radius 8 gives 1.45 and radius 16 or
        // more 1.7; its reach is at least 48 blocks or six times the radius.
        float shake = 1.2f + 0.5f * Math.min(1f, radius / 16f);
        ModNetwork.sendShake(server, impact, Math.max(48.0, radius * 6), shake, 36);
        ModNetwork.sendShake(server, from, 24.0, 1.0f, 20);
        ModLog.event("[speaker] FINAL CORE BLAST by {} from {} to {}: {} mob(s) hit for up to {}, {} block(s) broken",
                driver == null ? "nobody" : driver.m_7755_().getString(), from, impact, lastVictims.size(), damage, broken);
        // The collapse follows every blast, even without a driver.
        beginCollapse(driver, server, impact);
    }

    private int breakBlocks(ServerLevel server, Vec3 at, float radius, DamageSource src) {
        return blastBlocks(server, this, at, radius, src);
    }

    /**
     * Breaks blocks with a decaying explosion (no entity damage is applied here), if mob griefing is on
     * and no Forge listener cancels it. {@link #detonating} is set while the blocks are collected.
     */
    public static int blastBlocks(ServerLevel server, Entity source, Vec3 at, float radius, DamageSource src) {
        // Returns 0 without touching blocks when the game rule check fails or a Forge listener
        // cancels the explosion start.
        if (!server.m_46469_().m_46207_(GameRules.f_46132_)) return 0;
        Explosion explosion = new Explosion(server, source, src, null, at.f_82479_, at.f_82480_, at.f_82481_, radius,
                false, Explosion.BlockInteraction.DESTROY_WITH_DECAY);
        if (ForgeEventFactory.onExplosionStart(server, explosion)) return 0;
        detonating = explosion;
        try {
            explosion.m_46061_();
        } finally {
            detonating = null;
        }
        // The count is the number of positions the explosion collected, taken before the finishing
        // call.
        int affected = explosion.m_46081_().size();
        explosion.m_46075_(false); // particles/sound are ours
        return affected;
    }

    private void beginCollapse(@Nullable Player driver, ServerLevel server, Vec3 impact) {
        long now = server.m_46467_();
        // The ready time is set to now so no countdown shows while the robot is down;
        // startUltCooldownsOnRevive sets the real time once the pending flag is seen.
        f_19804_.m_135381_(DATA_FINAL_READY, now);
        finalCooldownOnRevive = true; // the real cooldown starts at the revive
        f_19804_.m_135381_(DATA_LOCKED_YAW, m_146908_()); // the fall direction freezes here
        // Viewers are gathered before the riders are thrown off.
        Set<ServerPlayer> viewers = cinematicViewers(driver, server);
        // the crew is thrown off before the fall side is tested
        for (Entity p : new ArrayList<>(m_20197_())) { p.m_8127_(); p.f_19789_ = 0; }
        // At this point the phase is still PHASE_CHARGE, so lyingBox uses the current yaw, which
        // was just stored as the locked yaw.
        int side = chooseFallSide();
        f_19804_.m_135381_(DATA_FALL_SIDE, side);
        f_19804_.m_135381_(DATA_LYING_BOX, false);
        setPhase(PHASE_COLLAPSE);

        boolean cinematic = ModServerConfig.b(ModServerConfig.SPEAKER_CUTSCENE);
        if (cinematic) {
            Cutscenes.scene(server, this, driver, CINEMATIC_TICKS);
        }
        // Every viewer gets the music; the driver and owner also have f_19789_ zeroed and, with
        // the cinematic on, protection for its whole length.
        for (ServerPlayer p : viewers) {
            boolean legacy = legacyViewer(p, driver);
            if (legacy) p.f_19789_ = 0;
            if (cinematic) {
                ModNetwork.sendSpeakerCinematic(p, this, CINEMATIC_TICKS, impact);
                if (legacy) Cutscenes.protect(p, CINEMATIC_TICKS);
            }
            ModNetwork.sendSpeakerMusic(p, this);
        }
        ModLog.event("[speaker] collapse started, falls to the {} side, cinematic for {} player(s)",
                side > 0 ? "left" : "right", cinematic ? viewers.size() : 0);
    }

    /** the players who watch this robot's cinematics */
    public Set<ServerPlayer> cinematicViewers(@Nullable Player driver, ServerLevel server) {
        return Cutscenes.viewers(server, this, driver, getOwner(), CINEMATIC_RANGE);
    }

    @Override
    protected boolean mustReleaseCarriedPlayers() {
        return super.mustReleaseCarriedPlayers() || getPhase() != PHASE_ACTIVE;
    }

    /** the driver or the owner */
    private boolean legacyViewer(ServerPlayer v, @Nullable Player driver) {
        // Compared by reference for the driver and by UUID for the owner; a null owner never
        // matches.
        return v == driver || v.m_20148_().equals(getOwner());
    }

    /** is this player the one who started the charge? */
    public boolean isChargingFor(Player p) {
        // Reference comparison, so only the exact player object that started the charge matches.
        return getPhase() == PHASE_CHARGE && chargeDriver == p;
    }

    /** left side first, right side if the left is blocked, left if both are */
    private int chooseFallSide() {
        for (int side : new int[]{1, -1}) {
            // The box is shrunk by 0.05 and raised by 0.1 so resting on the floor does not count
            // as a collision; the first side the level reports free wins.
            if (m_9236_().m_45756_(this, lyingBox(side).m_82406_(0.05).m_82386_(0, 0.1, 0))) return side;
        }
        return 1;
    }

    // ---- spin laser ----

    /** server: start the spin laser if enabled, off cooldown, idle and resting on the ground */
    public boolean startSpinLaser(Player driver) {
        // Silently returns false on the client, for anyone but the driver, or when the robot is
        // not active and grounded in flight phase 0.
        if (m_9236_() instanceof ServerLevel s && getDriver() == driver) {
            if (!ModServerConfig.b(ModServerConfig.SPIN_LASER_ENABLED)) {
                driver.m_5661_(Component.m_237115_("message.hamstermod.spin_disabled").m_130940_(ChatFormatting.GRAY), true);
                return false;
            }
            long now = s.m_46467_();
            if (isActive() && flightPhase() == 0) {
                if (now < f_19804_.m_135370_(DATA_SPIN_READY)) {
                    long secs = (f_19804_.m_135370_(DATA_SPIN_READY) - now + 19) / 20; // whole seconds, rounded up
                    driver.m_5661_(Component.m_237110_("message.hamstermod.spin_cooldown", secs).m_130940_(ChatFormatting.GRAY), true);
                    return false;
                }
                if (super.isBusy() || !restingOnGround()) {
                    ModLog.event("[spin] rejected: busy={} resting={}", super.isBusy(), restingOnGround());
                    return false;
                }
                // Hit cooldowns and the victim list are reset per spin, so a mob hit in the last
                // spin can be hit at once.
                spinHits.clear();
                spinVictims.clear();
                // Base and top start equal; the launch phase recomputes both from the position at
                // that moment.
                flightBaseY = m_20186_();
                flightTopY = flightBaseY;
                setFlight(11);
                ModSounds.play(s, m_20185_(), m_20186_() + 0.5, m_20189_(),
                        SoundEvents.f_12208_.m_203334_(), m_5720_(), 2f, 0.5f);
                driver.m_5661_(Component.m_237115_("message.hamstermod.spin_go")
                        .m_130938_(style -> style.m_178520_(0xFF3030).m_131136_(true)), true);
                ModLog.event("[spin] Spin Laser by {} at {}", driver.m_7755_().getString(), m_20183_());
                return true;
            }
            return false;
        }
        return false;
    }

    /** degrees of yaw spun after t ticks: eases in and out, 720 in total */
    public static float spinAngle(float t) {
        // s = x − sin(2πx)/(8π) runs from 0 to 1, with speed between 0.75 and 1.25 times the
        // average; halfway through it gives exactly 360 degrees, and at a quarter about 151
        // degrees.
        float x = Mth.m_14036_(t / SPIN_TICKS, 0f, 1f);
        double s = x - 0.25 * Math.sin(2 * Math.PI * x) / (2 * Math.PI);
        return (float) (360.0 * SPIN_TURNS * s);
    }

    /** beam pitch in degrees below horizontal: wobbles between 36 and 44 */
    public static float spinPitch(float t) {
        // 12.566371 is 4π, so the pitch makes two full wobbles: 36 degrees at the start, 44 at a
        // quarter, back to 36 at the middle.
        float x = Mth.m_14036_(t / SPIN_TICKS, 0f, 1f);
        return 40f - 4f * Mth.m_14089_(12.566371F * x);
    }

    /** extra render yaw (degrees) the spin contributes right now */
    public float spinVisualYaw(float pt) {
        int ph = flightPhase();
        if (ph == 13) return spinAngle(flightTicks(pt));
        // After the spin the full 720 degrees is held through the fall and landing; two whole
        // turns leave the model facing its body yaw again.
        if (ph == 14 || ph == 15) return 720f;
        return 0f;
    }

    /** the beam origin during the spin */
    public Vec3 spinCore(float t) {
        // The beam origin sits 1.25 blocks forward along the spun facing and 3.11 blocks above the
        // feet.
        float yaw = (m_146908_() + spinAngle(t)) * 0.017453292F;
        Vec3 fwd = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
        return m_20182_().m_82549_(fwd.m_82490_(1.25)).m_82520_(0, 3.11, 0);
    }

    /** unit beam direction during the spin */
    public Vec3 spinDir(float t) {
        return spinDir(t, spinPitch(t));
    }

    public Vec3 spinDir(float t, float pitchDeg) {
        float yaw = (m_146908_() + spinAngle(t)) * 0.017453292F;
        double pitch = Math.toRadians(pitchDeg);
        Vec3 fwd = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
        // Horizontal facing scaled by cos(pitch) plus a downward sin(pitch), normalised; at 40
        // degrees the beam drops about 0.84 blocks per block of horizontal travel.
        return fwd.m_82490_(Math.cos(pitch)).m_82520_(0, -Math.sin(pitch), 0).m_82541_();
    }

    /** where the spin beam ends on the terrain (capped at SPIN_RANGE) */
    public Vec3 spinEnd(Vec3 from, Vec3 dir) {
        // Falls back to the full SPIN_RANGE end when no block is hit.
        Vec3 to = from.m_82549_(dir.m_82490_(SPIN_RANGE));
        BlockHitResult bh = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return bh.m_6662_() != HitResult.Type.MISS ? bh.m_82450_() : to;
    }

    // ---- custom flight phases ----
    // 11 spin launch, 12 rise, 13 spin, 14 fall, 15 land; 16-18 drop kick; 19-21 space sacrifice

    @Override
    protected boolean tickSpecialFlight(ServerLevel s, int phase, long t) {
        // t is measured within the current flight phase; returning true claims the phase, and
        // phases outside 11-21 return false.
        switch (phase) {
            case 11 -> { // launch
                if (t >= SPIN_LAUNCH_TICKS) {
                    Vec3 feet = m_20182_();
                    flightBaseY = m_20186_();
                    // freeHeight limits the climb, so a low ceiling gives a shorter rise.
                    flightTopY = flightBaseY + freeHeight(SPIN_HEIGHT);
                    setFlight(12);
                    ModSounds.play(s, feet.f_82479_, feet.f_82480_ + 0.5, feet.f_82481_,
                            ModSounds.SPEAKER_LAUNCH.get(), m_5720_(), 1.0f, 1.0f);
                    ModNetwork.sendRing(s, feet.m_82520_(0, 0.1, 0), 9f, 0);
                    ModNetwork.sendRing(s, feet.m_82520_(0, 0.1, 0), 7f, 2);
                    ModNetwork.sendShake(s, feet, 32.0, 0.9f, 14);
                    // The block half a block below the feet supplies the dust; air gives no
                    // particles.
                    BlockState ground = s.m_8055_(BlockPos.m_274561_(feet.f_82479_, feet.f_82480_ - 0.5, feet.f_82481_));
                    if (!ground.m_60795_()) {
                        s.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                                feet.f_82479_, feet.f_82480_ + 0.2, feet.f_82481_, 60, 1.6, 0.1, 1.6, 0.2);
                    }
                    ModLog.event("[spin] launch to y={} (+{})", String.format("%.2f", flightTopY), String.format("%.2f", flightTopY - flightBaseY));
                }
                return true;
            }
            case 12 -> { // rises from the ground up to the spin height
                float x = Math.min(1f, t / (float) SPIN_RISE_TICKS);
                // Cubic ease-out, e.g. halfway through the rise k = 1 − 0.125 = 0.875.
                float k = 1f - (1f - x) * (1f - x) * (1f - x); // ease-out
                flyTo(flightBaseY + (flightTopY - flightBaseY) * k);
                if (t >= SPIN_RISE_TICKS) setFlight(13);
                return true;
            }
            case 13 -> { // spins in place; the beam sweeps the ground around it
                flyTo(flightTopY + 0.12 * Math.sin(t * 0.35)); // bob at the top
                // From t = 1 on, each tick sweeps the wedge between the previous and the current
                // angle, so over the 40 ticks the wedges cover the whole 720 degrees without gaps.
                if (t >= 1) spinSweep(s, t - 1, t);
                // A ring and a stomp sound at ticks 4, 12, 20, 28 and 36.
                if (t % 8 == 4) {
                    Vec3 feet = m_20182_();
                    ModNetwork.sendRing(s, feet.m_82520_(0, 0.2, 0), 3f, 0);
                    ModSounds.play(s, feet.f_82479_, feet.f_82480_, feet.f_82481_, ModSounds.SPEAKER_STEP.get(), m_5720_(), 0.8f, 1.4f);
                }
                if (t >= SPIN_TICKS) {
                    setFlight(14);
                    ModLog.event("[spin] sweep done: {} hit(s) on {} mob(s)", spinHits.size(), spinVictims.size());
                }
                return true;
            }
            case 14 -> { // the eased fall back down
                float x = Math.min(1f, t / (float) SPIN_FALL_TICKS);
                // The eased target is followed only if reaching it needs a drop smaller than the
                // gap to the ground; otherwise the robot sinks by at most 0.35 per tick. Past
                // SPIN_FALL_TICKS it always sinks this way.
                double target = flightTopY - (flightTopY - flightBaseY) * smoothstep(x);
                // never fall into terrain: bleed down against it instead
                double gap = groundGap(64);
                if (t < SPIN_FALL_TICKS && m_20186_() - target < gap + 0.01) {
                    flyTo(target);
                } else {
                    flyTo(m_20186_() - Math.min(0.35, gap + 0.05));
                }
                // Ground contact, or a gap of 0.01 or less after tick 2, counts as landed; tick 2
                // keeps the first ticks of the fall from counting.
                if (m_20096_() || (groundGap(1) <= 0.01 && t > 2)) {
                    setFlight(15);
                    Vec3 feet = m_20182_();
                    ModSounds.play(s, feet.f_82479_, feet.f_82480_ + 0.5, feet.f_82481_,
                            ModSounds.SPEAKER_LAUNCH.get(), m_5720_(), 0.55f, 1.35f);
                    ModSounds.play(s, feet.f_82479_, feet.f_82480_ + 0.5, feet.f_82481_, ModSounds.SPEAKER_STEP.get(), m_5720_(), 1.5f, 0.7f);
                    ModNetwork.sendRing(s, feet.m_82520_(0, 0.1, 0), 6f, 2);
                    ModNetwork.sendRing(s, feet.m_82520_(0, 0.1, 0), 4f, 0);
                    ModNetwork.sendShake(s, feet, 24.0, 0.6f, 10);
                } else if (t > 400) {
                    endFlight(); // never hovers forever
                }
                return true;
            }
            case 15 -> { // landing
                if (t >= SPIN_LAND_TICKS) {
                    endFlight();
                    // The cooldown starts at the landing, not at the launch.
                    f_19804_.m_135381_(DATA_SPIN_READY, s.m_46467_() + ModServerConfig.i(ModServerConfig.SPIN_LASER_COOLDOWN));
                    ModLog.event("[spin] landed safely at {}", m_20183_());
                }
                return true;
            }
            case 16, 17, 18 -> {
                tickDropKick(s, phase, t);
                return true;
            }
            case 19, 20, 21 -> {
                tickSpace(s, phase, t);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /**
     * Damage every living thing in the wedge swept since the last tick, out to where the beam hits
     * the terrain. Per-victim hit cooldowns replace vanilla invulnerability frames.
     */
    private void spinSweep(ServerLevel s, float t0, float t1) {
        // Each victim is tested against a ring (between the near beam's and the main beam's
        // horizontal reach), an angular wedge, a height limit, its hit cooldown and a wall check.
        Player pilot = getDriver();
        float a0 = spinAngle(t0), a1 = spinAngle(t1);
        Vec3 core = spinCore(t1);
        // outer reach from the main beam, inner reach from the steep near beam
        Vec3 end = spinEnd(core, spinDir(t1));
        Vec3 nearEnd = spinEnd(core, spinDir(t1, SPIN_NEAR_PITCH));

        Vec3 c = m_20182_();
        double reach = Math.sqrt((end.f_82479_ - c.f_82479_) * (end.f_82479_ - c.f_82479_) + (end.f_82481_ - c.f_82481_) * (end.f_82481_ - c.f_82481_));
        double nearReach = Math.sqrt((nearEnd.f_82479_ - c.f_82479_) * (nearEnd.f_82479_ - c.f_82479_) + (nearEnd.f_82481_ - c.f_82481_) * (nearEnd.f_82481_ - c.f_82481_));
        double coreY = core.f_82480_;
        float damage = ModServerConfig.f(ModServerConfig.SPIN_LASER_DAMAGE);
        int cd = ModServerConfig.i(ModServerConfig.SPIN_LASER_HIT_COOLDOWN);
        long now = s.m_46467_();
        // The search box reaches 3 blocks past the outer reach horizontally, 40 blocks below the
        // feet and 2 blocks above the core.
        AABB area = new AABB(c, c).m_82377_(reach + 3, 0, reach + 3).m_82363_(0, coreY - c.f_82480_ + 2, 0).m_82363_(0, -40, 0);
        DamageSource src = pilot != null ? m_269291_().m_269104_(this, pilot) : m_269291_().m_269333_(this);
        for (LivingEntity e : s.m_6443_(LivingEntity.class, area, e -> canAreaHit(e, pilot))) {
            Vec3 ec = e.m_20191_().m_82399_();
            double dx = ec.f_82479_ - c.f_82479_, dz = ec.f_82481_ - c.f_82481_;
            double hd = Math.sqrt(dx * dx + dz * dz);
            double halfW = e.m_20205_() / 2.0f;
            // only the ring between the near and the outer reach
            if (hd > reach + halfW + 0.5 || hd < nearReach - halfW - 0.5) continue;
            float yawE = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float rel = Mth.m_14177_(yawE - m_146908_());
            // Angular half-size of the body plus 0.7 blocks, e.g. a 0.6-wide mob 10 blocks out
            // gives atan(1 / 10), about 5.7 degrees.
            float margin = (float) Math.toDegrees(Math.atan2(halfW + 0.7, Math.max(hd, 0.5)));
            // The double modulo keeps d in 0..360 even though the sweep angles exceed 360 and rel
            // is negative half the time.
            float d = ((rel - a0) % 360f + 360f) % 360f; // how far past the previous sweep angle this body sits
            float span = a1 - a0; // one tick of travel (degrees)
            // A body is hit when it lies inside this tick's wedge, widened by the margin on both
            // sides; a mid-spin tick covers about 22 degrees.
            if (d > span + margin && d < 360f - margin) continue;
            AABB bb = e.m_20191_();
            // Bodies whose lowest point is above the core are out of the beam's reach.
            if (bb.f_82289_ > coreY) continue;
            Long last = spinHits.get(e.m_19879_());
            if (last != null && now - last < cd) continue;
            // walls stop the beam
            BlockHitResult wall = s.m_45547_(new ClipContext(core, ec, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this));
            if (wall.m_6662_() != HitResult.Type.MISS) continue;

            // Invulnerability ticks are cleared for the hit and restored to at least the old value
            // when the hurt call fails, so a refused hit does not strip them.
            int iframes = e.f_19802_;
            e.f_19802_ = 0;
            if (e.m_6469_(src, damage)) {
                spinHits.put(e.m_19879_(), now);
                if (!spinVictims.contains(e)) spinVictims.add(e);
                // light outward shove plus sparks
                Vec3 out = new Vec3(dx, 0, dz).m_82541_();
                e.m_20256_(e.m_20184_().m_82549_(out.m_82490_(0.35)).m_82520_(0, 0.15, 0));
                e.f_19864_ = true;
                s.m_8767_(ParticleTypes.f_175830_, ec.f_82479_, ec.f_82480_, ec.f_82481_, 8, 0.3, 0.3, 0.3, 0.1);
                s.m_8767_(new DustParticleOptions(new Vector3f(1f, 0.15f, 0.12f), 1.5f),
                        ec.f_82479_, ec.f_82480_, ec.f_82481_, 8, 0.3, 0.4, 0.3, 0);
                ModSounds.play(s, ec.f_82479_, ec.f_82480_, ec.f_82481_,
                        SoundEvents.f_144245_, m_5720_(), 1f, 0.6f);
                ModLog.event("[spin] laser hit {} for {}, hp {}", e.m_7755_().getString(), damage, e.m_21223_());
            } else {
                e.f_19802_ = Math.max(e.f_19802_, iframes);
            }
        }
    }

    /** sync reads for the hud */
    public long spinReadyAt() {
        return f_19804_.m_135370_(DATA_SPIN_READY);
    }

    public long spaceReadyAt() {
        return f_19804_.m_135370_(DATA_SPACE_READY);
    }

    public float spaceBaseY() {
        return f_19804_.m_135370_(DATA_SPACE_BASE);
    }

    public float spaceTopY() {
        return f_19804_.m_135370_(DATA_SPACE_TOP);
    }

    /** 0..1 altitude of the space climb for the HUD */
    public float spaceAltitude(float pt) {
        // Reads 0 outside the space flight.
        if (!isSpaceFlight()) return 0f;
        double base = spaceBaseY();
        double top = spaceTopY();
        double y = Mth.m_14139_(pt, f_19855_, m_20186_());
        // The bar starts 6 blocks up and is full at 80% of the climb (at least 8 blocks), e.g.
        // base 64, top 264, y 134 gives 64 / 160 = 0.4.
        return (float) Mth.m_14008_((y - base - 6.0) / Math.max(8.0, (top - base) * 0.8), 0.0, 1.0);
    }

    @Override
    public boolean jetpackLit() {
        int ph = flightPhase();
        // The flame also shows in the top phase until tick 46, 4 ticks after the energy cuts out
        // at 42.
        return super.jetpackLit() || ph == 19 || (ph == 20 && flightTicks(0f) < 46f);
    }

    public boolean canSpaceGrab(LivingEntity le, @Nullable Player pilot) {
        // Adds one rule to the jetpack grab rules: entities for which m_20147_ is true are
        // refused.
        return canJetpackGrab(le, pilot, false) && !le.m_20147_();
    }

    @Nullable
    public LivingEntity findSpaceTarget(Player driver) {
        LivingEntity t = findJetpackTarget(driver);
        return t != null && canSpaceGrab(t, driver) ? t : null;
    }

    private boolean skyAbove() {
        // The early check only asks for up to 24 free blocks; the full climb height is checked at
        // the grab, where 60% of it must be free.
        double need = Math.min(24.0, ModServerConfig.spaceHeight());
        return freeHeight(need) >= need - 1e-6;
    }

    /** the message key why the space sacrifice can't start, "" for a silent refusal, null if it can */
    @Nullable
    public String spaceRefusal(Player driver) {
        // Checks run in order, so a disabled ability is reported before a cooldown; a busy or
        // flying robot gets the empty string and no message.
        if (!ModServerConfig.b(ModServerConfig.SPACE_ENABLED)) return "message.hamstermod.space_disabled";
        if (!isActive() || flightPhase() != 0 || super.isBusy()) return "";
        if (m_9236_().m_46467_() < f_19804_.m_135370_(DATA_SPACE_READY)) return "message.hamstermod.space_cooldown";
        if (getHeld() != null) return "message.hamstermod.jetpack_hands_full";
        if (!skyAbove()) return "message.hamstermod.space_no_sky";
        return findSpaceTarget(driver) == null ? "message.hamstermod.jetpack_no_target" : null;
    }

    /** server: the space slot; a second press within CONFIRM_TICKS starts it, a press during the run-up cancels */
    public void requestSpaceSacrifice(Player driver) {
        if (!(m_9236_() instanceof ServerLevel s) || getDriver() != driver) return;
        // During the run-up, any press by the driver cancels the run rather than re-confirming.
        if (spaceRun && flightPhase() == 1) {
            abortJetpack("message.hamstermod.space_cancelled");
            return;
        }
        long now = s.m_46467_();
        String refusal = spaceRefusal(driver);
        if (refusal != null) {
            if (!refusal.isEmpty()) {
                // Only the cooldown message takes an argument, the seconds left rounded up.
                Object[] args = "message.hamstermod.space_cooldown".equals(refusal)
                        ? new Object[]{(f_19804_.m_135370_(DATA_SPACE_READY) - now + 19) / 20} : new Object[0];
                driver.m_5661_(Component.m_237110_(refusal, args).m_130940_(ChatFormatting.GRAY), true);
                if ("message.hamstermod.jetpack_no_target".equals(refusal)) {
                    ModSounds.play(s, m_20185_(), m_20186_() + 3.0, m_20189_(),
                            SoundEvents.f_12209_.m_203334_(), m_5720_(), 1.0f, 0.6f);
                }
            }
            return;
        }
        // The target is looked up again on every press; the one found on the confirming press is
        // the one used.
        LivingEntity target = findSpaceTarget(driver);
        if (now <= spaceConfirmUntil && driver.m_20148_().equals(spaceConfirmBy)) {
            spaceConfirmUntil = -1L;
            spaceConfirmBy = null;
            startSpaceSacrifice(driver, target);
            return;
        }
        spaceConfirmUntil = now + CONFIRM_TICKS;
        spaceConfirmBy = driver.m_20148_();
        driver.m_5661_(Component.m_237115_("message.hamstermod.space_confirm")
                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
        ModSounds.play(s, m_20185_(), m_20186_() + 3.0, m_20189_(),
                SoundEvents.f_12208_.m_203334_(), m_5720_(), 1.5f, 0.6f);
    }

    public boolean startSpaceSacrifice(Player driver, @Nullable LivingEntity target) {
        // Every condition is checked again, since the target can change or die between the
        // presses.
        if (m_9236_() instanceof ServerLevel s && getDriver() == driver && isActive() && flightPhase() == 0
                && target != null && canSpaceGrab(target, driver) && getHeld() == null) {
            // spaceRun makes onJetGrabbed and abortJetpack take the space path for this run.
            spaceRun = true;
            lastSpaceVictim = target;
            lastSpaceVictimDied = false;
            lastSpaceKillAltitude = -1.0;
            beginRunUp(target);
            // Riders are protected for 40 ticks during the run-up; each tick of the flight renews
            // this.
            protectRiders(40);
            driver.m_5661_(Component.m_237110_("message.hamstermod.space_target", target.m_5446_())
                    .m_130938_(style -> style.m_178520_(0xFF5040).m_131136_(true)), true);
            ModSounds.play(s, m_20185_(), m_20186_() + 4.0, m_20189_(),
                    SoundEvents.f_12216_.m_203334_(), m_5720_(), 1.2f, 1.2f);
            ModLog.event("[space] {} targets {} at {}", driver.m_7755_().getString(), target.m_7755_().getString(),
                    target.m_20183_());
            return true;
        }
        return false;
    }

    @Override
    protected void abortJetpack(@Nullable String messageKey) {
        // spaceRun is cleared after the shared abort so the next ordinary jetpack run takes the
        // normal path.
        super.abortJetpack(messageKey);
        spaceRun = false;
    }

    /** once the target is grabbed the space run climbs instead of the normal jetpack flight */
    @Override
    protected void onJetGrabbed(ServerLevel server) {
        if (!spaceRun) {
            super.onJetGrabbed(server);
            return;
        }
        m_21573_().m_26573_();
        double base = m_20186_();
        // The wanted height is the configured space height, but no more than the distance to 200
        // blocks above the level's m_151558_ value, with a floor of 32. Example: config 300,
        // m_151558_ 320, base 64 gives min(300, 456) = 300.
        double want = Math.min(ModServerConfig.spaceHeight(), Math.max(32.0, server.m_151558_() + 200.0 - base));
        double free = freeHeight(want);
        // Refuses when under 60% of the wanted height is free, e.g. under 180 of 300 blocks; the
        // held mob is released first.
        if (free < want * SPACE_MIN_FREE) {
            Player d = getDriver();
            releaseHeld(server);
            abortJetpack(null);
            if (d != null) {
                d.m_5661_(Component.m_237115_("message.hamstermod.space_no_sky").m_130940_(ChatFormatting.GRAY), true);
            }
            ModLog.event("[space] climb refused: only {} of {} blocks free above {}", free, want, m_20183_());
            return;
        }
        flightBaseY = base;
        flightTopY = base + free;
        // The synced base and top feed the HUD altitude bar.
        f_19804_.m_135381_(DATA_SPACE_BASE, (float) base);
        f_19804_.m_135381_(DATA_SPACE_TOP, (float) flightTopY);
        setFlight(19);
        protectRiders(80);
        Vec3 feet = m_20182_();
        ModSounds.play(server, feet.f_82479_, feet.f_82480_ + 2.0, feet.f_82481_,
                ModSounds.JETPACK_IGNITE.get(), m_5720_(), 1.5f, 0.9f);
        ModSounds.play(server, feet.f_82479_, feet.f_82480_ + 0.5, feet.f_82481_,
                ModSounds.SPEAKER_LAUNCH.get(), m_5720_(), 1.0f, 0.8f);
        ModSounds.play(server, m_20185_(), m_20186_() + 5.0, m_20189_(), ModSounds.HIMS_SHOUT.get(),
                m_5720_(), 3.0f, 0.9f);
        ModNetwork.sendRing(server, feet.m_82520_(0, 0.1, 0), 8f, 1);
        ModNetwork.sendRing(server, feet.m_82520_(0, 0.1, 0), 6f, 0);
        ModNetwork.sendShake(server, feet, 32.0, 0.8f, 16);
        ModLog.event("[space] lift-off with {} at {} to y={} (+{})",
                getHeld() == null ? "nothing" : getHeld().m_7755_().getString(), m_20183_(),
                String.format("%.1f", flightTopY), String.format("%.1f", free));
    }

    /** riders take no fall damage and are protected for the given ticks */
    private void protectRiders(int ticks) {
        for (Entity p : m_20197_()) {
            p.m_183634_();
            if (p instanceof ServerPlayer sp) Cutscenes.protect(sp, ticks);
        }
    }

    private void tickSpace(ServerLevel server, int phase, long t) {
        // Renewed every tick, so rider protection never lapses during the flight.
        protectRiders(60);
        Entity held = getHeld();
        switch (phase) {
            case 19 -> { // ascend
                float x = Math.min(1f, t / (float) SPACE_ASCEND_TICKS);
                double want = flightBaseY + (flightTopY - flightBaseY) * smoothstep(x);
                flyTo(want);
                // When flyTo lags more than 1.5 blocks behind the target, something overhead
                // stopped the climb: the top becomes the current height and the top phase starts
                // early.
                if (want - m_20186_() > 1.5) {
                    // something overhead: the top is here
                    flightTopY = m_20186_();
                    f_19804_.m_135381_(DATA_SPACE_TOP, (float) flightTopY);
                    setFlight(20);
                    ModLog.event("[space] climb blocked at y={}", String.format("%.1f", m_20186_()));
                    return;
                }
                if (t % 2 == 0) {
                    Vec3 p = m_20182_();
                    server.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ - 0.6, p.f_82481_, 3, 0.35, 0.3, 0.35, 0.02);
                }
                // A full ascent hands over to the top phase at tick 120.
                if (t >= SPACE_ASCEND_TICKS) {
                    setFlight(20);
                    ModLog.event("[space] reached y={} (+{})", String.format("%.1f", m_20186_()),
                            String.format("%.1f", m_20186_() - flightBaseY));
                }
            }
            case 20 -> { // top: the held mob suffocates, then the energy runs out
                flyTo(flightTopY + 0.12 * Math.sin(t * 0.15));
                if (held instanceof LivingEntity le && le.m_6084_()) {
                    Vec3 head = le.m_146892_();
                    if (t % 3 == 0) {
                        server.m_8767_(ParticleTypes.f_123772_, head.f_82479_, head.f_82480_, head.f_82481_, 6, 0.3, 0.2, 0.3, 0.03);
                    }
                    // Gasp sounds at top ticks 4, 16 and 26, lower for big carried mobs.
                    if (t == 4 || t == 16 || t == 26) {
                        ModSounds.play(server, head.f_82479_, head.f_82480_, head.f_82481_, SoundEvents.f_12324_,
                                m_5720_(), 1.4f, isBigCarry(le) ? 0.55f : 0.85f);
                    }
                }
                // At tick 30 the held mob is killed; the second call at the end of the top only
                // acts if it somehow survived.
                if (t == SPACE_KILL_T) suffocateInSpace(server, held);
                // Warning beeps at top ticks 32, 35 and 38 with pitch 1.0, 0.85 and 0.7.
                for (int beep : SPACE_LOW_BEEPS) {
                    if (t == beep) {
                        Vec3 c = corePos();
                        ModSounds.play(server, c.f_82479_, c.f_82480_, c.f_82481_,
                                SoundEvents.f_12170_.m_203334_(), m_5720_(), 1.6f,
                                1.0f - 0.15f * (beep - SPACE_LOW_BEEPS[0]) / 3.0f);
                    }
                }
                // At tick 42 the jetpack cuts out; setDamaged(true) stays until revive clears it.
                if (t == SPACE_FAINT_T) {
                    setDamaged(true);
                    Vec3 c = corePos();
                    ModSounds.play(server, c.f_82479_, c.f_82480_, c.f_82481_,
                            ModSounds.SPEAKER_POWER_DOWN.get(), m_5720_(), 2.5f, 1.0f);
                    ModSounds.play(server, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11738_, m_5720_(), 2.0f, 0.7f);
                    server.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 24, 0.5, 0.5, 0.5, 0.2);
                    ModLog.event("[space] energy depleted at y={}", String.format("%.1f", m_20186_()));
                }
                if (t == 52) {
                    ModSounds.play(server, m_20185_(), m_20186_() + 4.5, m_20189_(),
                            ModSounds.SPEAKER_EYES_CLOSE.get(), m_5720_(), 1.5f, 1.0f);
                }
                if (t > SPACE_FAINT_T && t % 4 == 0) {
                    Vec3 c = corePos();
                    server.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.2, 0.2, 0.2, 0.02);
                }
                if (t >= SPACE_TOP_TICKS) {
                    if (held instanceof LivingEntity le && le.m_6084_()) suffocateInSpace(server, le);
                    setFlight(21);
                    ModLog.event("[space] Hims fainted, falling from y={}", String.format("%.1f", m_20186_()));
                }
            }
            case 21 -> { // unpowered fall
                // Speed grows with fall time, e.g. 0.9 blocks per tick at tick 10, capped at 3.2,
                // and the target never goes below the base height.
                double v = Math.min(SPACE_MAX_FALL_SPEED, 0.15 + 0.075 * t);
                double target = Math.max(flightBaseY, m_20186_() - v);
                double before = m_20186_();
                flyTo(target);
                // blocked is true when the actual drop falls short of the requested one by more
                // than 0.01, i.e. something below stopped the robot.
                boolean blocked = before - m_20186_() < before - target - 0.01;
                if (t % 2 == 0) {
                    Vec3 p = m_20182_();
                    server.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 4.5, p.f_82481_, 2, 0.5, 0.6, 0.5, 0.0);
                }
                // Any of four conditions ends the fall: back at base height, blocked, within 0.01
                // of the ground, or past SPACE_FALL_MAX ticks.
                if (m_20186_() <= flightBaseY + 0.01 || blocked || groundGap(0.5) <= 0.01 || t > SPACE_FALL_MAX) {
                    spaceImpact(server);
                }
            }
            default -> {
            }
        }
    }

    /** kill the held mob for lack of oxygen */
    public void suffocateInSpace(ServerLevel server, @Nullable Entity held) {
        if (held instanceof LivingEntity le && le.m_6084_()) {
            Player d = getDriver();
            DamageSource src = ModDamageTypes.source(server, ModDamageTypes.SPACE_OXYGEN, this, d != null ? d : this);
            // The amount is four times max health plus m_6103_ plus 1000; if the mob still lives,
            // m_6074_ is tried, then health is forced to 0 and m_6667_ is called, each only while
            // it is still alive.
            float amount = le.m_21233_() * 4.0f + le.m_6103_() + 1000.0f;
            le.f_19802_ = 0;
            le.m_6469_(src, amount);
            if (le.m_6084_()) le.m_6074_();
            if (le.m_6084_()) {
                le.m_21153_(0.0f);
                le.m_6667_(src);
            }
            lastSpaceVictim = le;
            lastSpaceVictimDied = !le.m_6084_();
            // The altitude is recorded whether or not the mob died, for the log and tests.
            lastSpaceKillAltitude = m_20186_() - flightBaseY;
            Vec3 head = le.m_146892_();
            server.m_8767_(ParticleTypes.f_123772_, head.f_82479_, head.f_82480_, head.f_82481_, 30, 0.5, 0.4, 0.5, 0.08);
            server.m_8767_(ParticleTypes.f_123759_, head.f_82479_, head.f_82480_, head.f_82481_, 12, 0.4, 0.4, 0.4, 0.02);
            ModLog.event("[space] {} ran out of oxygen at +{} blocks: dead={}", le.m_7755_().getString(),
                    String.format("%.1f", lastSpaceKillAltitude), lastSpaceVictimDied);
            return;
        }
        ModLog.event("[space] nothing to suffocate ({})", held == null ? "no mob" : "already dead");
    }

    /** the fall ends: blast, throw the riders off and go straight into the collapse with the eyes closed */
    private void spaceImpact(ServerLevel server) {
        Player driver = getDriver();
        // The mob is released and the flight ended before anything else, so the blast and collapse
        // run on a grounded robot.
        if (getHeld() != null) releaseHeld(server);
        endFlight();
        spaceRun = false;
        long now = server.m_46467_();
        // As with the final blast, the ready time is set to now and the pending flag starts the
        // real cooldown at the revive.
        f_19804_.m_135381_(DATA_SPACE_READY, now);
        spaceCooldownOnRevive = true;
        Vec3 impact = m_20182_().m_82520_(0, 0.5, 0);
        Set<ServerPlayer> viewers = cinematicViewers(driver, server);
        // Riders are dismounted from a copy of the list, with their motion zeroed and 200 ticks of
        // protection.
        for (Entity p : new ArrayList<>(m_20197_())) {
            p.m_8127_();
            p.m_183634_();
            p.m_20256_(Vec3.f_82478_);
            if (p instanceof ServerPlayer sp) Cutscenes.protect(sp, 200);
        }
        spaceBlast(server, impact, driver);
        f_19804_.m_135381_(DATA_LOCKED_YAW, m_146908_());
        int side = chooseFallSide();
        f_19804_.m_135381_(DATA_FALL_SIDE, side);
        f_19804_.m_135381_(DATA_LYING_BOX, false);
        // setPhase stamps now, then the start is moved back by T_EYES_CLOSED, so the collapse
        // begins at tick 90 with the core dark and eyes shut; the tip-over starts 10 ticks later
        // and the robot settles 80 ticks later.
        setPhase(PHASE_COLLAPSE);
        f_19804_.m_135381_(DATA_PHASE_START, now - T_EYES_CLOSED);
        if (ModServerConfig.b(ModServerConfig.SPACE_CUTSCENE)) {
            Cutscenes.scene(server, this, driver, SPACE_AFTER_IMPACT_TICKS);
        }
        for (ServerPlayer v : viewers) {
            if (legacyViewer(v, driver)) {
                v.m_183634_();
                Cutscenes.protect(v, 200);
            }
            ModNetwork.sendSpeakerMusic(v, this);
        }
        // The honour scene starts HONOUR_DELAY ticks later from the server tick.
        honourAt = now + HONOUR_DELAY;
        ModLog.event("[space] impact at {}: {} mob(s) hit, robot falls to the {} side", BlockPos.m_274446_(impact),
                lastSpaceBlastVictims.size(), side > 0 ? "left" : "right");
    }

    private void spaceBlast(ServerLevel server, Vec3 impact, @Nullable Player driver) {
        // Same falloff as the final blast, but the driver and all players are excluded, the throw
        // factor is 1.6 instead of 1.8, and only entities with positive damage are hit or pushed.
        float radius = ModServerConfig.f(ModServerConfig.SPACE_BLAST_RADIUS);
        float damage = ModServerConfig.f(ModServerConfig.SPACE_BLAST_DAMAGE);
        DamageSource src = ModDamageTypes.source(server, ModDamageTypes.SPACE_IMPACT, this, driver != null ? driver : this);
        lastSpaceImpact = impact;
        lastSpaceBlastVictims.clear();
        // players are never hurt by the impact
        for (LivingEntity e : server.m_6443_(LivingEntity.class, new AABB(impact, impact).m_82400_(radius + 2),
                e -> e != driver && !(e instanceof Player) && canAreaHit(e, driver))) {
            double dist = Math.sqrt(e.m_20238_(impact));
            if (dist > radius) continue;
            float seen = Explosion.m_46064_(impact, e);
            float amount = blastDamageAt(damage, dist, radius, seen);
            if (amount <= 0f) continue;
            e.f_19802_ = 0;
            if (e.m_6469_(src, amount)) lastSpaceBlastVictims.add(e);
            if (e.m_6084_()) {
                float falloff = (float) (1 - dist / radius);
                Vec3 away = e.m_20182_().m_82546_(impact);
                away = away.m_82556_() < 1e-4 ? new Vec3(0, 1, 0) : away.m_82541_();
                // Example: an entity at the impact, fully seen and without knockback resistance,
                // gets k = 2.2 plus 0.75 upward.
                double k = (0.6 + 1.6 * falloff) * Math.max(seen, 0.25f) * (1 - e.m_21133_(Attributes.f_22278_) * 0.8);
                e.m_20256_(e.m_20184_().m_82549_(away.m_82490_(k)).m_82520_(0, 0.35 + 0.4 * falloff, 0));
                e.f_19864_ = true;
            }
        }
        // Block breaking is capped at radius 8, as for the final blast.
        int broken = ModServerConfig.b(ModServerConfig.SPACE_BREAKS_BLOCKS)
                ? breakBlocks(server, impact, Math.min(radius, 8f), src) : 0;
        ModNetwork.sendBigBlast(server, impact, radius);
        ModSounds.play(server, impact.f_82479_, impact.f_82480_, impact.f_82481_, SoundEvents.f_11913_, m_5720_(), 4f, 0.6f);
        ModSounds.play(server, impact.f_82479_, impact.f_82480_, impact.f_82481_, ModSounds.SPEAKER_BIG_BLAST.get(), m_5720_(), 1.0f, 1.0f);
        ModSounds.play(server, impact.f_82479_, impact.f_82480_, impact.f_82481_, ModSounds.SPEAKER_COLLAPSE_THUD.get(), m_5720_(), 3.0f, 0.8f);
        ModNetwork.sendRing(server, impact.m_82520_(0, -0.4, 0), Math.max(4f, radius * 0.6f), 2);
        BlockState ground = server.m_8055_(BlockPos.m_274561_(impact.f_82479_, impact.f_82480_ - 1.0, impact.f_82481_));
        if (!ground.m_60795_()) {
            server.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), impact.f_82479_, impact.f_82480_,
                    impact.f_82481_, 120, 2.5, 0.2, 2.5, 0.3);
        }
        ModNetwork.sendShake(server, impact, Math.max(48.0, radius * 6), 1.6f, 36);
        ModLog.event("[space] impact blast at {}: radius {}, {} mob(s) hit for up to {}, {} block(s) broken",
                BlockPos.m_274446_(impact), radius, lastSpaceBlastVictims.size(), damage, broken);
    }

    /** nearby hamsters gather in a ring around the fallen robot; if none are around, some are called in */
    public List<Hamster> startHonour(ServerLevel server) {
        AABB lying = lyingBox(fallSide());
        // The circle is centred on the lying box but at the robot's feet height, so hamsters stand
        // on the same level.
        Vec3 c = new Vec3(lying.m_82399_().f_82479_, m_20186_(), lying.m_82399_().f_82481_);
        // Half the larger horizontal size plus 1.4, e.g. a 5.6 by 3.2 box gives a ring of 4.2.
        double ring = Math.max(lying.m_82362_(), lying.m_82385_()) * 0.5 + 1.4;
        // Candidates exclude warriors, dead, riding or leashed hamsters and ones already
        // honouring, and must be within HONOUR_RANGE by true distance, not just the box.
        List<Hamster> list = new ArrayList<>(server.m_6443_(Hamster.class, new AABB(c, c).m_82377_(HONOUR_RANGE, 8.0, HONOUR_RANGE),
                h -> !(h instanceof WarriorHims) && h.m_6084_() && !h.m_20159_() && !h.m_21523_()
                        && !h.isHonouring() && h.m_20238_(c) <= HONOUR_RANGE * HONOUR_RANGE));
        list.sort(Comparator.comparingDouble(h -> h.m_20238_(c)));
        if (list.size() > HONOUR_MAX) list = new ArrayList<>(list.subList(0, HONOUR_MAX));
        int spawned = 0;
        // Hamsters are called in only when none qualify; the count comes from config and each
        // angle gets up to 0.5 radians of random jitter.
        if (list.isEmpty()) {
            int n = ModServerConfig.i(ModServerConfig.SPACE_HONOUR_HAMSTERS);
            for (int i = 0; i < n; i++) {
                double a = 2 * Math.PI * i / Math.max(1, n) + f_19796_.m_188500_() * 0.5;
                Hamster h = callHamster(server, c, a, ring);
                if (h != null) {
                    list.add(h);
                    spawned++;
                }
            }
        }
        long now = server.m_46467_();
        int n = list.size();
        double start = f_19796_.m_188500_() * Math.PI * 2.0;
        // Places the hamsters evenly on the ring from a random start angle, e.g. four hamsters
        // stand 90 degrees apart.
        for (int i = 0; i < n; i++) {
            double a = start + 2 * Math.PI * i / n;
            Vec3 spot = new Vec3(c.f_82479_ + Math.cos(a) * ring, m_20186_(), c.f_82481_ + Math.sin(a) * ring);
            list.get(i).honour(spot, c, now + HONOUR_TICKS, now + HONOUR_BOW_BY);
        }
        lastHonourHamsters.clear();
        lastHonourHamsters.addAll(list);
        lastHonourSpawned = spawned;
        ModLog.event("[space] honour scene: {} hamster(s) ({} called in)", n, spawned);
        return list;
    }

    /** spawn a hamster a few blocks out at the given angle, on free ground near the robot's height */
    @Nullable
    private Hamster callHamster(ServerLevel server, Vec3 c, double angle, double ring) {
        Hamster h = ModEntities.HAMSTER.get().m_20615_(server);
        // Tries spots 10, 7 and ring + 1.5 blocks out; a spot qualifies when its surface is within
        // 4 blocks of the robot's height, passes m_143340_ and fits the hamster's box.
        if (h == null) return null;
        Vec3 at = null;
        for (double d : new double[]{10.0, 7.0, ring + 1.5}) {
            int x = Mth.m_14107_(c.f_82479_ + Math.cos(angle) * d);
            int z = Mth.m_14107_(c.f_82481_ + Math.sin(angle) * d);
            int y = server.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (Math.abs(y - m_20186_()) <= 4.0 && server.m_143340_(new BlockPos(x, y, z))
                    && server.m_45756_(h, h.m_6095_().m_20680_().m_20384_(x + 0.5, y, z + 0.5))) {
                at = new Vec3(x + 0.5, y, z + 0.5);
                break;
            }
        }
        // If no spot qualifies, the hamster is placed just outside the ring at the robot's height.
        if (at == null) {
            at = new Vec3(c.f_82479_ + Math.cos(angle) * (ring + 1.0), m_20186_(), c.f_82481_ + Math.sin(angle) * (ring + 1.0));
        }
        h.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, f_19796_.m_188501_() * 360f, 0f);
        h.m_6518_(server, server.m_6436_(BlockPos.m_274446_(at)), MobSpawnType.MOB_SUMMONED, null, null);
        // Returns null if adding to the level fails, so the caller does not count it.
        if (!server.m_7967_(h)) return null;
        server.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 8, 0.2, 0.2, 0.2, 0.02);
        return h;
    }

    // ---- drop kick ----

    public boolean startDropKick(Player driver) {
        // Same gates as the spin laser, plus a target; with no target the driver gets a message
        // and a low sound and no cooldown starts.
        if (m_9236_() instanceof ServerLevel s && getDriver() == driver) {
            if (!ModServerConfig.b(ModServerConfig.DROPKICK_ENABLED)) {
                driver.m_5661_(Component.m_237115_("message.hamstermod.dropkick_disabled").m_130940_(ChatFormatting.GRAY), true);
                return false;
            }
            long now = s.m_46467_();
            if (isActive() && flightPhase() == 0) {
                if (now < f_19804_.m_135370_(DATA_KICK_READY)) {
                    long secs = (f_19804_.m_135370_(DATA_KICK_READY) - now + 19) / 20;
                    driver.m_5661_(Component.m_237110_("message.hamstermod.dropkick_cooldown", secs).m_130940_(ChatFormatting.GRAY), true);
                    return false;
                }
                if (super.isBusy() || !restingOnGround()) {
                    ModLog.event("[dropkick] rejected: busy={} resting={}", super.isBusy(), restingOnGround());
                    return false;
                }
                LivingEntity target = findKickTarget(driver);
                if (target == null) {
                    driver.m_5661_(Component.m_237115_("message.hamstermod.dropkick_no_target").m_130940_(ChatFormatting.GRAY), true);
                    ModSounds.play(s, m_20185_(), m_20186_() + 3.0, m_20189_(),
                            SoundEvents.f_12209_.m_203334_(), m_5720_(), 1.0f, 0.6f);
                    return false;
                }
                // Results of the previous kick are reset here so tests and logs describe only this
                // kick.
                kickTarget = target;
                kickHit = false;
                lastKickVictim = null;
                lastKickDamage = -1f;
                lastKickPush = Vec3.f_82478_;
                // The robot turns to the target before the windup; kickDir is set by
                // faceKickTarget.
                faceKickTarget();
                f_19804_.m_135381_(DATA_KICK_TARGET, target.m_19879_());
                setFlight(16);
                ModSounds.play(s, m_20185_(), m_20186_() + 3.0, m_20189_(), ModSounds.HIMS_SHOUT.get(), m_5720_(), 1.6f, 0.8f);
                ModSounds.play(s, m_20185_(), m_20186_() + 0.5, m_20189_(),
                        SoundEvents.f_12208_.m_203334_(), m_5720_(), 2.0f, 0.6f);
                driver.m_5661_(Component.m_237115_("message.hamstermod.dropkick_go")
                        .m_130938_(style -> style.m_178520_(0xFF3030).m_131136_(true)), true);
                ModLog.event("[dropkick] {} drop-kicks {} at {}", driver.m_7755_().getString(),
                        target.m_7755_().getString(), target.m_20183_());
                return true;
            }
            return false;
        }
        return false;
    }

    /** mobs only: no robots, vehicles, hamsters, armor stands, the pilot's or owner's own mobs, or anything carrying or carried by a player or robot */
    public boolean canDropKick(LivingEntity le, @Nullable Player pilot) {
        if (!(le instanceof Mob) || le == this || !le.m_6084_() || le.m_213877_() || le.m_5833_()) return false;
        if (le instanceof HamsterRobot || le instanceof HamsterVehicle || le instanceof Hamster || le instanceof ArmorStand) return false;
        // A mob is excluded if it belongs to the current pilot or to the robot's owner.
        if ((pilot != null && isPilotsOwn(le, pilot.m_20148_())) || (getOwner() != null && isPilotsOwn(le, getOwner()))) return false;
        if (le.m_142429_().anyMatch(p -> p instanceof Player) || le.m_20202_() instanceof Player) return false;
        return !m_20363_(le) && !(le.m_20202_() instanceof HamsterRobot) && !(le.m_20202_() instanceof HamsterVehicle);
    }

    /** the mob under the crosshair if kickable and in range, else the nearest kickable mob in a 60 degree cone, hostiles first */
    @Nullable
    public LivingEntity findKickTarget(Player driver) {
        // The crosshair ray is 16 blocks long and stops at the first block.
        Vec3 eye = driver.m_146892_();
        Vec3 to = eye.m_82549_(driver.m_20252_(1f).m_82490_(16.0));
        BlockHitResult bh = m_9236_().m_45547_(new ClipContext(eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, driver));
        if (bh.m_6662_() != HitResult.Type.MISS) to = bh.m_82450_();
        EntityHitResult hit = ProjectileUtil.m_37304_(m_9236_(), driver, eye, to, new AABB(eye, to).m_82400_(1.0),
                e -> e instanceof LivingEntity && e.m_6084_() && !e.m_5833_() && e != this && !m_20363_(e) && e.m_6087_());
        if (hit != null && hit.m_82443_() instanceof LivingEntity le && canDropKick(le, driver)
                && horizontalDistance(m_20182_(), le.m_20182_()) <= KICK_RANGE + m_20205_() / 2f) {
            return le;
        }
        // The cone is based on the driver's yaw, not the robot's.
        Vec3 fwd = Vec3.m_82498_(0f, driver.m_146908_());
        Vec3 c = m_20182_();
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(14.0, 4.0, 14.0), e -> canDropKick(e, driver))) {
            Vec3 d = e.m_20182_().m_82546_(c);
            double hd = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
            // Candidates must be within reach horizontally and within 4 blocks vertically.
            if (hd > KICK_RANGE + m_20205_() / 2f || Math.abs(d.f_82480_) > 4.0) continue;
            double cos = hd < 0.001 ? 1.0 : (d.f_82479_ * fwd.f_82479_ + d.f_82481_ * fwd.f_82481_) / hd;
            // A cosine below 0.5 means more than 60 degrees off the facing; line of sight from the
            // robot is also required.
            if (cos < Math.cos(Math.toRadians(60.0)) || !m_142582_(e)) continue;
            // Non-hostile mobs get 1000 added, so any hostile in reach wins: a hostile 11 blocks
            // away scores 11, a passive mob 3 blocks away 1003.
            double score = hd + (isHostileTarget(e, driver) ? 0.0 : 1000.0);
            if (score < bestScore) {
                bestScore = score;
                best = e;
            }
        }
        return best;
    }

    private static double horizontalDistance(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_;
        double dz = a.f_82481_ - b.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private void faceKickTarget() {
        LivingEntity tg = kickTarget;
        if (tg == null) return;
        Vec3 d = tg.m_20182_().m_82546_(m_20182_());
        // A target within 0.01 blocks horizontally leaves the facing and kickDir unchanged.
        if (d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_ > 1e-4) {
            float yaw = (float) (Math.atan2(-d.f_82479_, d.f_82481_) * 180.0 / Math.PI);
            m_146922_(yaw);
            f_19859_ = yaw;
            f_20885_ = yaw;
            f_20883_ = yaw;
            kickDir = new Vec3(d.f_82479_, 0, d.f_82481_).m_82541_();
        }
    }

    /** where the leap lands: just short of the target, at most 13 blocks out */
    private Vec3 kickLanding(LivingEntity tg) {
        Vec3 from = kickFrom;
        Vec3 d = new Vec3(tg.m_20185_() - from.f_82479_, 0, tg.m_20189_() - from.f_82481_);
        double dist = d.m_82553_();
        Vec3 u = dist > 0.001 ? d.m_82490_(1.0 / dist) : kickDir;
        // Stops just short of contact: distance minus both half widths minus 0.15, never negative
        // and at most 13; e.g. 10 blocks with half widths 1.25 and 0.3 stops 8.3 blocks out.
        double stop = Math.max(0.0, dist - m_20205_() / 2f - tg.m_20205_() / 2f - 0.15);
        stop = Math.min(stop, 13.0);
        // The landing height is the target's height, so the arc can end higher or lower than the
        // start.
        return new Vec3(from.f_82479_ + u.f_82479_ * stop, tg.m_20186_(), from.f_82481_ + u.f_82481_ * stop);
    }

    private void tickDropKick(ServerLevel server, int phase, long t) {
        LivingEntity tg = kickTarget;
        // The target counts as alive only while present and in the same level; otherwise the leap
        // goes 6 blocks straight ahead.
        boolean alive = tg != null && tg.m_6084_() && !tg.m_213877_() && tg.m_9236_() == m_9236_();
        switch (phase) {
            case 16 -> { // windup: rising beats, then the leap
                if (alive) faceKickTarget();
                // Beats land at ticks 12 and 24 with pitch 0.72 and 0.84 and rings of 3.7 and 4.9
                // blocks; tick 36 starts the leap instead.
                if (t > 0 && t < KICK_WINDUP_TICKS && t % KICK_BEAT_TICKS == 0) {
                    float beat = t / KICK_BEAT_TICKS;
                    Vec3 feet = m_20182_();
                    ModSounds.play(server, feet.f_82479_, feet.f_82480_ + 0.5, feet.f_82481_,
                            SoundEvents.f_12208_.m_203334_(), m_5720_(), 2.0f, 0.6f + 0.12f * beat);
                    ModNetwork.sendRing(server, feet.m_82520_(0, 0.1, 0), 2.5f + 1.2f * beat, 0);
                }
                if (t % 3 == 0 && t < KICK_WINDUP_TICKS) {
                    Vec3 feet = m_20182_();
                    // Dust grows from 2 particles at the start to 7 at tick 33.
                    int n = 2 + (int) (6L * t / KICK_WINDUP_TICKS);
                    server.m_8767_(ParticleTypes.f_123759_, feet.f_82479_, feet.f_82480_ + 0.1, feet.f_82481_, n, 1.1, 0.05, 1.1, 0.04);
                }
                if (t >= KICK_WINDUP_TICKS) {
                    Vec3 feet = m_20182_();
                    kickFrom = feet;
                    kickTo = alive ? kickLanding(tg) : feet.m_82549_(kickDir.m_82490_(6.0));
                    setFlight(17);
                    ModSounds.play(server, feet.f_82479_, feet.f_82480_ + 0.5, feet.f_82481_,
                            ModSounds.SPEAKER_LAUNCH.get(), m_5720_(), 1.0f, 1.15f);
                    ModNetwork.sendRing(server, feet.m_82520_(0, 0.1, 0), 6f, 0);
                    ModNetwork.sendShake(server, feet, 24.0, 0.6f, 10);
                    BlockState ground = server.m_8055_(BlockPos.m_274561_(feet.f_82479_, feet.f_82480_ - 0.5, feet.f_82481_));
                    if (!ground.m_60795_()) {
                        server.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), feet.f_82479_,
                                feet.f_82480_ + 0.2, feet.f_82481_, 40, 1.2, 0.1, 1.2, 0.2);
                    }
                    ModLog.event("[dropkick] leap {} -> {}", feet, kickTo);
                }
            }
            case 17 -> { // flight along an arc, tracking the target until late in the jump
                float x = Math.min(1f, t / (float) KICK_FLIGHT_TICKS);
                // The landing point follows the target for the first 85% of the flight, up to tick
                // 25.
                if (!kickHit && alive && x < 0.85f) kickTo = kickLanding(tg);
                if (!kickHit && x < 1f) {
                    // Horizontal progress uses an ease-out, halfway through already 75% of the
                    // way, while height moves linearly with the 18·x·(1−x) arc on top.
                    float k = 1f - (1f - x) * (1f - x);
                    double hx = kickFrom.f_82479_ + (kickTo.f_82479_ - kickFrom.f_82479_) * k;
                    double hz = kickFrom.f_82481_ + (kickTo.f_82481_ - kickFrom.f_82481_) * k;
                    double hy = kickFrom.f_82480_ + (kickTo.f_82480_ - kickFrom.f_82480_) * x + 18.0 * x * (1f - x);
                    Vec3 d = new Vec3(hx - m_20185_(), hy - m_20186_(), hz - m_20189_());
                    // Moves with collisions and sets the motion to the step, so walls cut the arc
                    // short rather than the robot passing through.
                    m_6478_(MoverType.SELF, d);
                    m_20256_(d);
                } else {
                    // after the hit (or the arc's end) drop down, bouncing back a little after a hit
                    double gap = groundGap(64.0);
                    // After a hit the robot drifts back 0.18 per tick until tick 34 while dropping
                    // at most 0.55 per tick.
                    Vec3 back = kickHit && t < 34 ? kickDir.m_82490_(-0.18) : Vec3.f_82478_;
                    Vec3 d = new Vec3(back.f_82479_, -Math.min(0.55, gap + 0.05), back.f_82481_);
                    m_6478_(MoverType.SELF, d);
                    m_20256_(d);
                }
                m_183634_();
                if (!kickHit) {
                    boolean end = x >= 1f;
                    // The reach is 0.9 blocks during the flight and 1.6 on the final tick, so a
                    // late target can still be caught at the end.
                    if (alive && kickReaches(tg, end ? 1.6 : 0.9)) {
                        kickImpact(server, tg);
                    } else if (end && t == KICK_FLIGHT_TICKS) {
                        kickHit = true;
                        lastKickVictim = null;
                        ModLog.event("[dropkick] missed {}", tg == null ? "?" : tg.m_7755_().getString());
                    }
                }
                // Landing needs tick 3 or later, a hit or a finished arc, and ground contact;
                // after 400 ticks the kick ends anyway.
                if (t > 2 && (kickHit || x >= 1f) && (m_20096_() || groundGap(1.0) <= 0.01)) {
                    setFlight(18);
                    Vec3 feet = m_20182_();
                    ModSounds.play(server, feet.f_82479_, feet.f_82480_ + 0.5, feet.f_82481_,
                            ModSounds.SPEAKER_STEP.get(), m_5720_(), 1.6f, 0.7f);
                    ModSounds.play(server, feet.f_82479_, feet.f_82480_ + 0.5, feet.f_82481_,
                            ModSounds.JETPACK_LAND.get(), m_5720_(), 0.7f, 1.2f);
                    ModNetwork.sendRing(server, feet.m_82520_(0, 0.1, 0), 5f, 2);
                    ModNetwork.sendShake(server, feet, 20.0, 0.45f, 8);
                } else if (t > 400) {
                    finishDropKick(server);
                }
            }
            case 18 -> {
                if (t >= KICK_LAND_TICKS) finishDropKick(server);
            }
            default -> {
            }
        }
    }

    /** does the lower part of the body, pushed forward by {@code reach}, touch the target? */
    private boolean kickReaches(LivingEntity tg, double reach) {
        AABB me = m_20191_();
        // The box is the lower 60% of the robot's body, shifted forward by the reach along kickDir
        // and widened by 0.2 on each horizontal side.
        AABB feet = new AABB(me.f_82288_, me.f_82289_, me.f_82290_, me.f_82291_,
                me.f_82289_ + (me.f_82292_ - me.f_82289_) * 0.6, me.f_82293_).m_82369_(kickDir.m_82490_(reach))
                .m_82377_(0.2, 0.0, 0.2);
        return feet.m_82381_(tg.m_20191_());
    }

    private void kickImpact(ServerLevel server, LivingEntity tg) {
        kickHit = true;
        Player pilot = getDriver();
        float damage = ModServerConfig.f(ModServerConfig.DROPKICK_DAMAGE);
        float hp0 = tg.m_21223_();
        DamageSource src = pilot != null ? m_269291_().m_269104_(this, pilot) : m_269291_().m_269333_(this);
        int iframes = tg.f_19802_;
        tg.f_19802_ = 0;
        boolean hurt = tg.m_6469_(src, damage);
        // Invulnerability ticks are restored only if the hurt call failed.
        if (!hurt) tg.f_19802_ = Math.max(tg.f_19802_, iframes);
        lastKickVictim = tg;
        lastKickDamage = hp0 - (tg.m_6084_() ? tg.m_21223_() : 0f);
        // Knockback resistance counts only when the attribute exists; e.g. knockback 2 with
        // resistance 0.5 gives a push of 1 along kickDir and 0.5 upward.
        double resist = tg.m_21204_().m_22171_(Attributes.f_22278_) ? tg.m_21133_(Attributes.f_22278_) : 0.0;
        double kb = ModServerConfig.f(ModServerConfig.DROPKICK_KNOCKBACK) * Math.max(0.0, 1.0 - resist);
        if (kb > 0.0 && !(tg instanceof EnderDragon)) {
            lastKickPush = kickDir.m_82490_(kb).m_82520_(0, 0.35 + 0.15 * kb, 0);
            tg.m_20256_(tg.m_20184_().m_82549_(lastKickPush));
            tg.f_19864_ = true;
        }
        Vec3 at = tg.m_20191_().m_82399_();
        server.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.3, 0.3, 0.3, 0.0);
        server.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 30, 0.6, 0.6, 0.6, 0.6);
        server.m_8767_(new DustParticleOptions(new Vector3f(1f, 0.15f, 0.12f), 2f), at.f_82479_, at.f_82480_,
                at.f_82481_, 20, 0.5, 0.6, 0.5, 0.0);
        ModSounds.play(server, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12316_, m_5720_(), 1.6f, 0.6f);
        ModSounds.play(server, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11668_, m_5720_(), 0.5f, 1.4f);
        ModSounds.play(server, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.SPEAKER_LAUNCH.get(), m_5720_(), 0.8f, 0.75f);
        ModNetwork.sendRing(server, new Vec3(tg.m_20185_(), tg.m_20186_() + 0.1, tg.m_20189_()), 4f, 0);
        ModNetwork.sendShake(server, at, 32.0, 1.0f, 12);
        ModLog.event("[dropkick] hit {} for {} (hurt={}), hp {} -> {}, knockback {}", tg.m_7755_().getString(), damage,
                hurt, hp0, tg.m_21223_(), String.format("%.2f", kb));
    }

    private void finishDropKick(ServerLevel server) {
        endFlight();
        kickTarget = null;
        f_19804_.m_135381_(DATA_KICK_TARGET, -1);
        // The cooldown starts at the landing, not at the press.
        f_19804_.m_135381_(DATA_KICK_READY, server.m_46467_() + ModServerConfig.i(ModServerConfig.DROPKICK_COOLDOWN));
        ModLog.event("[dropkick] landed at {}", m_20183_());
    }

    public long dropKickReadyAt() {
        return f_19804_.m_135370_(DATA_KICK_READY);
    }

    /** the flagged kick target, if it still exists in this world */
    @Nullable
    public Entity kickTargetEntity() {
        int id = f_19804_.m_135370_(DATA_KICK_TARGET);
        // Resolves through the level, so it returns null when the id is -1 or the entity is no
        // longer loaded on this side.
        return id >= 0 ? m_9236_().m_6815_(id) : null;
    }

    public boolean isDropKicking() {
        int ph = flightPhase();
        return ph >= 16 && ph <= 18;
    }

    // ---- the lying-down hitbox ----

    /** the box the robot occupies lying on the given side, built from its locked (or current) yaw */
    public AABB lyingBox(int side) {
        // Uses the frozen yaw only while yawLocked; otherwise the current yaw, so fall-side tests
        // before the collapse see the present facing.
        float yaw = f_19804_.m_135370_(DATA_LOCKED_YAW) * 0.017453292F;
        if (!yawLocked()) yaw = m_146908_() * 0.017453292F;
        Vec3 fwd = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
        // lft is perpendicular to fwd and flipped by side, so side -1 mirrors the box to the other
        // side.
        Vec3 lft = new Vec3(Mth.m_14089_(yaw), 0, Mth.m_14031_(yaw)).m_82490_(side);
        double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        // The four corners of the rotated rectangle are projected to find the axis-aligned bounds,
        // then offset from the feet.
        for (double s : new double[]{LYING_SIDE_MIN, LYING_SIDE_MAX}) {
            for (double f : new double[]{LYING_FWD_MIN, LYING_FWD_MAX}) {
                Vec3 p = lft.m_82490_(s).m_82549_(fwd.m_82490_(f));
                minX = Math.min(minX, p.f_82479_);
                maxX = Math.max(maxX, p.f_82479_);
                minZ = Math.min(minZ, p.f_82481_);
                maxZ = Math.max(maxZ, p.f_82481_);
            }
        }
        return new AABB(m_20185_() + minX, m_20186_(), m_20189_() + minZ,
                m_20185_() + maxX, m_20186_() + LYING_HEIGHT, m_20189_() + maxZ);
    }

    @Override
    protected AABB m_142242_() {
        // The lying box is used only in PHASE_DOWN with the flag set; settleDown clears the flag
        // when that box collides.
        if (getPhase() == PHASE_DOWN && f_19804_.m_135370_(DATA_LYING_BOX)) return lyingBox(fallSide());
        return super.m_142242_();
    }

    @Override
    public AABB m_6921_() {
        AABB box = super.m_6921_();
        // Outside PHASE_ACTIVE the box from super is merged with the lying box and grown by 1.
        return getPhase() == PHASE_ACTIVE ? box : box.m_82367_(lyingBox(fallSide())).m_82400_(1.0);
    }

    @Override
    public void m_8119_() {
        // red dust while raging (client)
        if (m_9236_().f_46443_ && isRaging() && f_20919_ <= 0 && f_19797_ % 2 == 0) {
            m_9236_().m_7106_(new DustParticleOptions(new Vector3f(1f, 0.05f, 0.05f), 1.6f),
                    m_20185_() + (f_19796_.m_188500_() - 0.5) * m_20205_() * 1.3,
                    m_20186_() + f_19796_.m_188500_() * m_20206_(),
                    m_20189_() + (f_19796_.m_188500_() - 0.5) * m_20205_() * 1.3, 0.0, 0.05, 0.0);
        }
        // The shared tick runs first, then the revenant tick, then the server-only phase logic and
        // the honour timer, which fires once and resets to -1.
        super.m_8119_();
        revTick();
        if (m_9236_() instanceof ServerLevel server) {
            tickSpeaker(server);
            if (honourAt >= 0 && server.m_46467_() >= honourAt) {
                honourAt = -1L;
                startHonour(server);
            }
        }
    }

    private void tickSpeaker(ServerLevel server) {
        int phase = getPhase();
        if (phase == PHASE_ACTIVE) return;
        // Phase time is recomputed from the synced start each tick, so saved and restored robots
        // resume at the right point.
        int t = (int) (server.m_46467_() - f_19804_.m_135370_(DATA_PHASE_START));
        if (yawLocked()) {
            float yaw = lockedYaw();
            m_146922_(yaw);
            f_19859_ = yaw;
            f_20883_ = yaw;
            f_20885_ = yaw;
            // Horizontal motion is zeroed and upward motion removed, so a yaw-locked robot can
            // only fall.
            m_20334_(0.0, Math.min(0.0, m_20184_().f_82480_), 0.0);
        }
        Vec3 c = corePos();
        switch (phase) {
            case PHASE_CHARGE -> {
                Player d = chargeDriver;
                // The charge is dropped if the driver left, changed, died or the robot died.
                if (d == null || getDriver() != d || !d.m_6084_() || !m_6084_()) {
                    abortCharge();
                    return;
                }
                float p = Mth.m_14036_(t / (float) CHARGE_TICKS, 0f, 1f);
                DustParticleOptions dust = new DustParticleOptions(new Vector3f(1f, 0.15f, 0.12f), 1f + 2.5f * p);
                // As the charge fills, the dust cloud shrinks from 1.6 to 0.4 blocks, its count
                // grows from 4 to 14 and the foot pulse speeds up from every 9 ticks to every 4.
                double r = 1.6 - 1.2 * p;
                server.m_8767_(dust, c.f_82479_, c.f_82480_, c.f_82481_, 4 + (int) (10f * p), r, r, r, 0.0);
                server.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 1 + (int) (3f * p), 0.4, 0.4, 0.4, 0.05);
                int beat = Math.max(4, 9 - (int) (5f * p));
                if (t % beat == 0) {
                    for (int sgn = -1; sgn <= 1; sgn += 2) {
                        Vec3 foot = local(0.625 * sgn, 0.3, -0.6);
                        server.m_8767_(new DustParticleOptions(new Vector3f(1f, 0.2f, 0.2f), 1.4f),
                                foot.f_82479_, foot.f_82480_, foot.f_82481_, 8, 0.45, 0.05, 0.45, 0.0);
                    }
                }
                // Fires at tick 56, which leads into blastFrom and then the collapse.
                if (t >= CHARGE_TICKS) fire(d, server);
            }
            case PHASE_COLLAPSE -> {
                if (t < T_POWER_DOWN && t % 3 == 0) {
                    server.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 4, 0.4, 0.4, 0.4, 0.15);
                    server.m_8767_(ParticleTypes.f_123762_, c.f_82479_, c.f_82480_, c.f_82481_, 2, 0.2, 0.2, 0.2, 0.02);
                }
                if (t == T_POWER_DOWN) {
                    ModSounds.play(server, c.f_82479_, c.f_82480_, c.f_82481_, ModSounds.SPEAKER_POWER_DOWN.get(), m_5720_(), 2.5f, 1.0f);
                }
                if (t > T_POWER_DOWN && t < T_TIP_START && t % 4 == 0) {
                    server.m_8767_(ParticleTypes.f_123755_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.2, 0.2, 0.2, 0.01);
                }
                if (t == T_EYES_CLOSE) {
                    ModSounds.play(server, m_20185_(), m_20186_() + 4.5, m_20189_(),
                            ModSounds.SPEAKER_EYES_CLOSE.get(), m_5720_(), 1.5f, 1.0f);
                }
                if (t == T_TIP_END) landingFx(server);
                if (t >= COLLAPSE_TICKS) settleDown();
            }
            case PHASE_DOWN -> {
                // One smoke puff every 80 ticks, at the lying core position.
                if (t % 80 == 17) {
                    Vec3 core = lyingCorePos();
                    server.m_8767_(ParticleTypes.f_123762_, core.f_82479_, core.f_82480_, core.f_82481_, 1, 0.1, 0.1, 0.1, 0.01);
                }
            }
            case PHASE_STANDUP -> {
                // The sound at tick 40 matches the core glow ramp in coreGlow.
                if (t == 40) {
                    ModSounds.play(server, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11736_, m_5720_(), 2.0f, 0.9f);
                }
                // At tick 60 the robot is active again, which also releases the yaw lock.
                if (t >= STANDUP_TICKS) {
                    setPhase(PHASE_ACTIVE);
                    ModSounds.play(this, ModSounds.HIMS_SHOUT.get(), 2.0f, 1.1f);
                    ModLog.event("[speaker] robot back online");
                }
            }
            default -> {
            }
        }
    }

    private Vec3 lyingCorePos() {
        AABB box = lyingBox(fallSide());
        return box.m_82399_().m_82520_(0, 0.3, 0);
    }

    private void landingFx(ServerLevel server) {
        AABB box = lyingBox(fallSide());
        Vec3 mid = box.m_82399_();
        ModSounds.play(server, mid.f_82479_, m_20186_() + 0.5, mid.f_82481_,
                ModSounds.SPEAKER_COLLAPSE_THUD.get(), m_5720_(), 3.0f, 1.0f);
        BlockState ground = server.m_8055_(BlockPos.m_274561_(mid.f_82479_, m_20186_() - 0.5, mid.f_82481_));
        if (!ground.m_60795_()) {
            server.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), mid.f_82479_, m_20186_() + 0.2,
                    mid.f_82481_, 80, box.m_82362_() * 0.35, 0.1, box.m_82385_() * 0.35, 0.15);
        }
        server.m_8767_(ParticleTypes.f_123759_, mid.f_82479_, m_20186_() + 0.3, mid.f_82481_, 30, box.m_82362_() * 0.3,
                0.1, box.m_82385_() * 0.3, 0.05);
        ModNetwork.sendShake(server, mid, 32.0, 0.8f, 14);
    }

    /** switch to the lying box, unless it would collide, then keep the standing box */
    private void settleDown() {
        // The flag is set before setPhase so the box refresh inside setPhase already uses the
        // lying box; if that box collides, the flag is cleared and the standing box restored.
        f_19804_.m_135381_(DATA_LYING_BOX, true);
        setPhase(PHASE_DOWN);
        if (!m_9236_().m_45756_(this, m_20191_().m_82406_(0.05).m_82386_(0, 0.1, 0))) {
            f_19804_.m_135381_(DATA_LYING_BOX, false);
            m_20011_(m_142242_());
        }
        ModLog.event("[speaker] robot is down (lying box: {})", f_19804_.m_135370_(DATA_LYING_BOX));
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        int phase = getPhase();
        // In PHASE_ACTIVE interaction is fully shared; other phases handle the revive item first.
        if (phase == PHASE_ACTIVE) return super.m_6071_(player, hand);
        ItemStack stack = player.m_21120_(hand);
        if (phase == PHASE_DOWN && stack.m_150930_(Items.f_41913_)) {
            if (!m_9236_().f_46443_) {
                UUID owner = getOwner();
                // Only the owner may revive an owned robot; robots without an owner accept anyone.
                if (owner != null && !owner.equals(player.m_20148_())) {
                    player.m_5661_(Component.m_237115_("message.hamstermod.speaker_not_owner").m_130940_(ChatFormatting.GRAY), true);
                    return InteractionResult.CONSUME;
                }
                revive(player);
                // The item is consumed unless the player's m_150110_().f_35937_ flag is set.
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        InteractionResult r = super.m_6071_(player, hand);
        // A hint is shown only when the shared handling passed on a main-hand use of a downed
        // robot.
        if (r == InteractionResult.PASS && phase == PHASE_DOWN && hand == InteractionHand.MAIN_HAND && !m_9236_().f_46443_) {
            player.m_5661_(Component.m_237115_("message.hamstermod.speaker_revive_hint").m_130940_(ChatFormatting.GRAY), true);
        }
        return r;
    }

    private void startUltCooldownsOnRevive(long now) {
        if (finalCooldownOnRevive) {
            finalCooldownOnRevive = false;
            // The cooldown runs from the revive time, e.g. revive at 5000 with a 6000-tick
            // cooldown is ready at 11000.
            f_19804_.m_135381_(DATA_FINAL_READY, now + ModServerConfig.i(ModServerConfig.SPEAKER_BLAST_COOLDOWN));
            ModLog.event("[speaker] Final Core Blast cooldown starts at the revive: {} ticks",
                    ModServerConfig.i(ModServerConfig.SPEAKER_BLAST_COOLDOWN));
        }
        if (spaceCooldownOnRevive) {
            spaceCooldownOnRevive = false;
            f_19804_.m_135381_(DATA_SPACE_READY, now + ModServerConfig.i(ModServerConfig.SPACE_COOLDOWN));
            ModLog.event("[speaker] Space Sacrifice cooldown starts at the revive: {} ticks",
                    ModServerConfig.i(ModServerConfig.SPACE_COOLDOWN));
        }
    }

    public boolean finalCooldownPending() {
        return finalCooldownOnRevive;
    }

    public boolean spaceCooldownPending() {
        return spaceCooldownOnRevive;
    }

    public long finalReadyAt() {
        return f_19804_.m_135370_(DATA_FINAL_READY);
    }

    @Override
    public int slotSecondsLeft(int slot, float pt) {
        // Returns -1 while the robot is not active or once ready; otherwise whole seconds rounded
        // up, e.g. 21 ticks left gives 2.
        if (slot == SLOT_SPACE) {
            long ready = f_19804_.m_135370_(DATA_SPACE_READY);
            if (getPhase() != PHASE_ACTIVE) return -1;
            double left = (ready - m_9236_().m_46467_()) - pt;
            return left > 0.0 ? (int) Math.ceil(left / 20.0) : -1;
        }
        if (slot == SLOT_MOTHERSHIP) {
            long left160 = v160TicksLeft(false);
            // The mothership shows no count while Scenes160 locks the robot.
            return left160 > 0 && !Scenes160.locks(this) ? (int) Math.ceil(left160 / 20.0) : -1;
        }
        return super.slotSecondsLeft(slot, pt);
    }

    /** server: bring a downed robot back up */
    public boolean revive(@Nullable Player by) {
        // Server only, and only from PHASE_DOWN; any other phase returns false.
        if (m_9236_().f_46443_ || getPhase() != PHASE_DOWN) return false;
        // The flag is cleared before setPhase so the standing box takes effect immediately.
        f_19804_.m_135381_(DATA_LYING_BOX, false);
        setPhase(PHASE_STANDUP);
        // Clears the damaged state set by the space faint.
        setDamaged(false);
        ModSounds.play(m_9236_(), m_20185_(), m_20186_() + 1.0, m_20189_(), SoundEvents.f_12009_, m_5720_(), 2.0f, 0.8f);
        ModSounds.play(m_9236_(), m_20185_(), m_20186_() + 1.0, m_20189_(), SoundEvents.f_11671_, m_5720_(), 1.0f, 1.2f);
        if (m_9236_() instanceof ServerLevel s) {
            Vec3 mid = lyingBox(fallSide()).m_82399_();
            s.m_8767_(ParticleTypes.f_123748_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 20, 1.5, 0.6, 1.5, 0.0);
        }
        startUltCooldownsOnRevive(m_9236_().m_46467_());
        ModLog.event("[speaker] revived by {}", by == null ? "?" : by.m_7755_().getString());
        return true;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        revSynced(key);
        // Any key that changes the box shape triggers a rebuild on receipt, so clients switch
        // between standing and lying boxes as the server does.
        if (key == DATA_PHASE || key == DATA_LYING_BOX || key == DATA_FALL_SIDE || key == DATA_LOCKED_YAW) {
            m_20011_(m_142242_());
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        int phase = getPhase();
        // A charge is saved as active with 0 phase ticks; any other phase saves the elapsed ticks
        // so the load can restore its start time.
        int saved = phase == PHASE_CHARGE ? PHASE_ACTIVE : phase; // a charge is not saved
        tag.m_128405_("SpeakerPhase", saved);
        tag.m_128356_("SpeakerPhaseTicks",
                saved == 0 ? 0L : Math.max(0L, m_9236_().m_46467_() - f_19804_.m_135370_(DATA_PHASE_START)));
        tag.m_128405_("SpeakerFallSide", fallSide());
        tag.m_128379_("SpeakerLyingBox", f_19804_.m_135370_(DATA_LYING_BOX));
        tag.m_128350_("SpeakerYaw", lockedYaw());
        // Cooldowns are saved as remaining ticks, never negative, because absolute game times are
        // rebased on load.
        tag.m_128356_("FinalBlastCooldown", Math.max(0L, f_19804_.m_135370_(DATA_FINAL_READY) - m_9236_().m_46467_()));
        tag.m_128356_("SpaceSacrificeCooldown", Math.max(0L, f_19804_.m_135370_(DATA_SPACE_READY) - m_9236_().m_46467_()));
        tag.m_128379_("FinalCooldownOnRevive", finalCooldownOnRevive);
        tag.m_128379_("SpaceCooldownOnRevive", spaceCooldownOnRevive);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The phase is clamped to 0..4 and a charge becomes active; the charge fields are not
        // saved, so a charge cannot resume.
        int phase = Mth.m_14045_(tag.m_128451_("SpeakerPhase"), 0, 4);
        if (phase == PHASE_CHARGE) phase = PHASE_ACTIVE;
        long now = m_9236_().m_46467_();
        f_19804_.m_135381_(DATA_FALL_SIDE,
                tag.m_128441_("SpeakerFallSide") ? (tag.m_128451_("SpeakerFallSide") >= 0 ? 1 : -1) : 1);
        f_19804_.m_135381_(DATA_LYING_BOX, tag.m_128471_("SpeakerLyingBox"));
        f_19804_.m_135381_(DATA_LOCKED_YAW, tag.m_128441_("SpeakerYaw") ? tag.m_128457_("SpeakerYaw") : m_146908_());
        f_19804_.m_135381_(DATA_FINAL_READY, now + Math.max(0L, tag.m_128454_("FinalBlastCooldown")));
        f_19804_.m_135381_(DATA_SPACE_READY, now + Math.max(0L, tag.m_128454_("SpaceSacrificeCooldown")));
        finalCooldownOnRevive = tag.m_128471_("FinalCooldownOnRevive");
        spaceCooldownOnRevive = tag.m_128471_("SpaceCooldownOnRevive");
        f_19804_.m_135381_(DATA_PHASE, phase);
        // The phase start is set back by the saved elapsed ticks, e.g. 50 ticks into a collapse
        // resumes at tick 50.
        f_19804_.m_135381_(DATA_PHASE_START, now - Math.max(0L, tag.m_128454_("SpeakerPhaseTicks")));
        m_20011_(m_142242_());
    }

    // ---- revenant: rage stage, punches, crouch and the death animation ----

    private static final EntityDataAccessor<Integer> DATA_REV = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_135028_);
    /**
     * REV_NONE and REV_VANISH are the stages this class checks; revAge counts ticks in any
     * non-zero stage.
     */
    public static final int REV_NONE = 0;
    private static final EntityDataAccessor<Float> DATA_REV_POWER = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_PUNCH = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PUNCH_LEN = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_REV_TARGET = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_CROUCH = SynchedEntityData.m_135353_(SpeakerHimsRobot.class, EntityDataSerializers.f_135029_);
    /**
     * Arm geometry for crouch punches: shoulder at 3.9 blocks, arm 1.0 long, crouch tilting up to
     * 60 degrees and dropping the shoulder by up to 0.15.
     */
    public static final double SHOULDER = 3.9;
    public static final double ARM = 1.0;
    public static final double CROUCH_PITCH = 60.0;
    public static final double CROUCH_DROP = 0.15;

    public float crouch() {
        return f_19804_.m_135370_(DATA_CROUCH);
    }

    public void setCrouch(float c) {
        f_19804_.m_135381_(DATA_CROUCH, Mth.m_14036_(c, 0f, 1f));
    }

    /** height of the fist for crouch amount c */
    public static double fistHeight(double c) {
        double p = Math.toRadians(CROUCH_PITCH * c);
        // At c = 0 the fist is at 3.9; at c = 1 it is 1.95 − 0.15 − 0.866, about 0.93 blocks.
        return SHOULDER * Math.cos(p) - CROUCH_DROP * c - ARM * Math.sin(p);
    }

    /** forward reach of the fist for crouch amount c */
    public static double fistReach(double c) {
        double p = Math.toRadians(CROUCH_PITCH * c);
        // At c = 0 the reach is 1.3 blocks; at c = 1 about 3.38 + 0.5 + 0.3 = 4.18.
        return SHOULDER * Math.sin(p) + ARM * Math.cos(p) + 0.3;
    }

    /** the crouch amount (in steps of 0.01) that brings the fist closest to height h */
    public static float crouchFor(double h) {
        float best = 0f;
        double err = 1e9;
        // Tries all 101 steps; the strict comparison keeps the smaller crouch on ties, and heights
        // outside the range land on an end, e.g. 5 gives 0 and 0 gives 1.
        for (int i = 0; i <= 100; i++) {
            double e = Math.abs(fistHeight(i / 100.0) - h);
            if (e < err) {
                err = e;
                best = i / 100f;
            }
        }
        return best;
    }

    private void defineRev() {
        f_19804_.m_135372_(DATA_CROUCH, 0f);
        f_19804_.m_135372_(DATA_REV, 0);
        f_19804_.m_135372_(DATA_REV_POWER, 0f);
        f_19804_.m_135372_(DATA_PUNCH, 0);
        // A punch length of 4 is the default before any punch sets one.
        f_19804_.m_135372_(DATA_PUNCH_LEN, 4);
        f_19804_.m_135372_(DATA_REV_TARGET, -1);
    }

    public float revPower() {
        return f_19804_.m_135370_(DATA_REV_POWER);
    }

    public void setRevPower(float f) {
        f_19804_.m_135381_(DATA_REV_POWER, f);
    }

    public int revTargetId() {
        return f_19804_.m_135370_(DATA_REV_TARGET);
    }

    public void setRevTarget(@Nullable Entity e) {
        f_19804_.m_135381_(DATA_REV_TARGET, e == null ? -1 : e.m_19879_());
    }

    public int punchCount() {
        return f_19804_.m_135370_(DATA_PUNCH);
    }

    public int punchLen() {
        return f_19804_.m_135370_(DATA_PUNCH_LEN);
    }

    @Override
    protected void rageFistAnim() {
        punch(6);
    }

    @Override
    public void cinematicPunch(int len) {
        punch(len);
    }

    /** start a punch of {@code len} ticks (at least 2); clients see the counter change */
    public void punch(int len) {
        // Clients learn of a new punch only through the counter changing, which revSynced turns
        // into a start tick.
        f_19804_.m_135381_(DATA_PUNCH_LEN, Math.max(2, len));
        f_19804_.m_135381_(DATA_PUNCH, punchCount() + 1);
    }

    /**
     * Starts far in the past so punchSwing reads 0 until the first punch arrives.
     */
    public int punchStart = -1000;
    private int seenPunch;
    public int revAge;
    /**
     * Death timeline in death ticks: tear from 12 to 34, glint from 34, fade from 60, removal at
     * 90.
     */
    public static final int DEATH_TICKS = 90;
    public static final int DEATH_TEAR_FROM = 12;
    public static final int DEATH_TEAR_TO = 34;
    public static final int DEATH_GLINT_FROM = 34;
    public static final int DEATH_FADE_FROM = 60;
    public static final int REV_VANISH = 4;
    public static final int VANISH_TICKS = 30;
    /**
     * A tag on this entity; once the rage is over, revTick removes it and calls vanish.
     */
    public static final String VANISH_AFTER_RAGE = "hamstermod_vanish_after_rage";
    public int vanishAge;

    private void revSynced(EntityDataAccessor<?> key) {
        // The start is taken from this side's own tick count when the counter changes, so each
        // side times the swing locally.
        if (DATA_PUNCH.equals(key) && punchCount() != seenPunch) {
            seenPunch = punchCount();
            punchStart = f_19797_;
        }
    }

    /** 0..1..0 swing of the current punch */
    public float punchSwing(float pt) {
        // A half sine over the punch length, e.g. a 6-tick punch peaks at 1 after 3 ticks; outside
        // the punch it reads 0.
        float k = (f_19797_ + pt - punchStart) / punchLen();
        return k < 0f || k > 1f ? 0f : Mth.m_14031_(k * 3.1415927F);
    }

    public int revStage() {
        return f_19804_.m_135370_(DATA_REV);
    }

    public void setRevStage(int s) {
        f_19804_.m_135381_(DATA_REV, s);
    }

    public boolean isRevenant() {
        return m_19880_().contains(SpeakerRevenge.REVENANT_TAG);
    }

    /**
     * Revenants skip the super behaviour in these three overrides: two return false and the one
     * with looting does not call super.
     */
    @Override
    protected boolean m_6125_() {
        return !isRevenant() && super.m_6125_();
    }

    @Override
    protected void m_7472_(DamageSource src, int looting, boolean hit) {
        if (!isRevenant()) super.m_7472_(src, looting, hit);
    }

    @Override
    public boolean m_142391_() {
        return !isRevenant() && super.m_142391_();
    }

    /** server: fade out and disappear after VANISH_TICKS */
    public void vanish() {
        // The guard makes repeat calls harmless and keeps clients from starting a vanish.
        if (m_9236_().f_46443_ || revStage() == REV_VANISH || m_213877_()) return;
        setRevStage(REV_VANISH);
        setRevTarget(null);
        m_20153_();
        ModSounds.play(this, ModSounds.RAGE_EYES.get(), 1.6f, 0.6f);
        HamsterMod.LOGGER.info("[rage] big Speaker {} vanishes (its work is done)", m_19879_());
    }

    private void revTick() {
        // vanishAge counts on both sides; the client spawns dust, the server removes the entity
        // after VANISH_TICKS, and any other stage resets the age.
        if (revStage() == REV_VANISH) {
            vanishAge++;
            if (m_9236_().f_46443_) {
                for (int i = 0; i < 6; i++) {
                    m_9236_().m_7106_(new DustParticleOptions(f_19796_.m_188499_() ? MiniSpeakerHimsRobot.CRIMSON_HOT
                                    : new Vector3f(1f, 0.05f, 0.05f), 1.3f),
                            m_20185_() + (f_19796_.m_188500_() - 0.5) * m_20205_() * 1.2,
                            m_20186_() + f_19796_.m_188500_() * m_20206_(),
                            m_20189_() + (f_19796_.m_188500_() - 0.5) * m_20205_() * 1.2, 0.0, 0.05, 0.0);
                }
            } else if (vanishAge >= VANISH_TICKS && !m_213877_()) {
                m_146870_();
            }
        } else {
            vanishAge = 0;
        }
        // vanish once the rage is over, if tagged to
        if (!m_9236_().f_46443_ && m_19880_().contains(VANISH_AFTER_RAGE) && !isRaging() && !isMiniRage()
                && revStage() == REV_NONE && !Scenes160.locks(this)) {
            m_20137_(VANISH_AFTER_RAGE);
            vanish();
        }
        if (revStage() > 0) revAge++;
        else revAge = 0;
    }

    /** the revenant's own death animation; ordinary robots die the normal way */
    @Override
    protected void m_6153_() {
        // The death tick is counted here for revenants; for other robots the increment is undone
        // before deferring to super.
        f_20919_++;
        if (!isRevenant()) {
            f_20919_--;
            super.m_6153_();
            return;
        }
        // The death sound plays once on tick 1 and the eye sound once on tick 34, server side
        // only.
        if (f_20919_ == 1 && !m_9236_().f_46443_) {
            ModSounds.play(this, ModSounds.MINI_SPEAKER_DEATH.get(), 1.6f, 1.0f);
        }
        if (f_20919_ == DEATH_GLINT_FROM && !m_9236_().f_46443_) {
            ModSounds.play(this, ModSounds.RAGE_EYES.get(), 2.2f, 0.8f);
        }
        if (f_20919_ >= DEATH_GLINT_FROM && !m_9236_().f_46443_) {
            // the head turns toward whoever killed it
            LivingEntity foe = m_21188_();
            if (foe != null && foe.m_6084_()) {
                Vec3 d = foe.m_146892_().m_82546_(m_146892_());
                // The head yaw points at the killer's eyes from this robot's eyes, recomputed
                // every tick from 34 while the killer lives.
                float y = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.29577951308232) - 90f;
                m_5616_(y);
                setRevTarget(foe);
            }
        }
        if (m_9236_().f_46443_ && f_20919_ >= DEATH_FADE_FROM) {
            // The first fade tick bursts 30 particles, later ticks 4 each, on the client.
            int n = f_20919_ == DEATH_FADE_FROM ? 30 : 4;
            for (int i = 0; i < n; i++) {
                m_9236_().m_7106_(new DustParticleOptions(f_19796_.m_188499_() ? MiniSpeakerHimsRobot.CRIMSON_HOT
                                : new Vector3f(1f, 0.05f, 0.05f), 1.3f),
                        m_20185_() + (f_19796_.m_188500_() - 0.5) * m_20205_() * 1.2,
                        m_20186_() + f_19796_.m_188500_() * m_20206_(),
                        m_20189_() + (f_19796_.m_188500_() - 0.5) * m_20205_() * 1.2, 0.0, 0.04, 0.0);
            }
        }
        // At tick 90 the server removes the robot as killed.
        if (f_20919_ >= DEATH_TICKS && !m_9236_().f_46443_ && !m_213877_()) {
            if (!isRevenant()) SpeakerRevenge.offer(this);
            m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /** death animation stage for the renderer: 0 none, 1 start, 3 tear, 2 glint, 4 fade */
    public int deathStage() {
        // Ticks 1-11 give stage 1, 12-33 stage 3, 34-59 stage 2, and 60 on stage 4; non-revenants
        // always read 0.
        if (f_20919_ <= 0 || !isRevenant()) return 0;
        return f_20919_ < DEATH_TEAR_FROM ? 1 : f_20919_ < DEATH_TEAR_TO ? 3 : f_20919_ < DEATH_FADE_FROM ? 2 : 4;
    }
}
