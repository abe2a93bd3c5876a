package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModAdvancements;
import com.melvazo.hamstermod.ModDamageTypes;
import com.melvazo.hamstermod.ModItems;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.event.Cutscenes;
import com.melvazo.hamstermod.event.Scenes160;
import com.melvazo.hamstermod.event.SpeakerRevenge;
import com.melvazo.hamstermod.network.LaserBeamPacket;
import com.melvazo.hamstermod.network.ModNetwork;
import com.melvazo.hamstermod.network.RobotActionPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.IntSupplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The Hamster Robot: a rideable mech driven by the player in its seat. Its slots: grab, shoulder and
 * head carry, arm laser, punch, exit, core flame, and (once upgraded) energy slash, shield and visor
 * laser; then the Jetpack Grab and the Meteor Smash ultimates. It also swims with propellers in deep
 * water, digs in dig mode, rages, and can be knocked out of action until repaired.
 * Base class of {@link MiniHamsterRobot} and {@link SpeakerHimsRobot}.
 */
public class HamsterRobot extends PathfinderMob {

    // Slot ids past the standard ten (RobotActionPacket.SLOT_*).
    public static final int SLOT_JETPACK = 10;
    public static final int SLOT_METEOR = 11;
    public static final int SLOTS = 12;

    /** Max health of a robot that is not upgraded. */
    public static final double BASE_MAX_HEALTH = 100.0;
    /** Robot walk speed. */
    public static final double WALK_SPEED = 0.3;
    /** Degrees per tick the robot turns toward its driver's facing. */
    public static final float TURN_SPEED = 10.0F;
    /** Radius in which the remote finds a robot to board. */
    public static final double BOARD_RANGE = 32.0;
    /** Extra reach of the paw beyond the robot's half width. */
    public static final double GRAB_REACH = 3.0;
    /** Range of the lasers. */
    public static final double LASER_RANGE = 48.0;

    // Client actions: the one-shot animation the robot plays, synced with its start time.
    public static final int ACTION_NONE = 0;
    public static final int ACTION_MOUNT = 1;
    public static final int ACTION_DISMOUNT = 2;
    public static final int ACTION_PICK_UP = 3;
    public static final int ACTION_PUT_DOWN = 4;
    public static final int ACTION_SHOULDER = 5;
    public static final int ACTION_PUNCH = 6;
    public static final int ACTION_ARM_LASER = 7;
    public static final int ACTION_HEAD = 8;
    public static final int ACTION_CORE = 9;
    public static final int ACTION_SLASH = 10;
    public static final int ACTION_SHIELD = 11;
    public static final int ACTION_UPGRADE = 12;
    public static final int ACTION_VISOR = 13;

    /** Arm laser: charge ticks before the beam, then the rest of the 1.5 s sequence. */
    public static final int LASER_CHARGE_TICKS = 20;
    public static final int LASER_SEQUENCE_TICKS = 30;
    /** Core flame: 5 s, dealt in 10 pulses. */
    public static final int FLAME_TICKS = 100;
    public static final int FLAME_PULSES = 10;
    /** Speaker-style core laser: 1 s charge, then one hit. */
    public static final int CORE_LASER_CHARGE = 20;
    /** Ticks between two dig passes. */
    public static final int DIG_INTERVAL = 4;

    // Flight phases of the base robot: 1 run-up, 2 grab, 3 rise, 4 hover burn, 7 throw, 5 descend,
    // 6 land (Jetpack Grab).
    public static final int FLIGHT_RUN = 1;
    public static final int FLIGHT_GRAB = 2;
    public static final int FLIGHT_RISE = 3;
    public static final int FLIGHT_HOVER = 4;
    public static final int FLIGHT_DESCEND = 5;
    public static final int FLIGHT_LAND = 6;
    public static final int FLIGHT_THROW = 7;
    public static final int RUN_TIMEOUT = 160;
    public static final int GRAB_TICKS = 8;
    public static final int RISE_TICKS = 30;
    public static final int HOVER_TICKS = 100;
    public static final int THROW_TICKS = 10;
    public static final int LAND_TICKS = 12;

    /** Underwater swim input of the local pilot: +1 rises, -1 dives; set by client code. */
    public static IntSupplier swimVerticalInput = () -> 0;
    /** Client hook while the core flames (the flame sound); set by client code. */
    public static java.util.function.Consumer<HamsterRobot> flaming = r -> {};
    /** Client hook when the synched flight phase changes (cinematics, jet effects); set by client code. */
    public static java.util.function.Consumer<HamsterRobot> flightPhaseChanged = r -> {};
    /** Client hook when the robot's left arm is torn off (the flying arm); set by client code. */
    public static java.util.function.Consumer<HamsterRobot> armTorn = r -> {};

    /** First-person view points (view space) of the visor beam and the Speaker core beam. */
    public static final Vector3f FP_VISOR_VIEW = new Vector3f(0.32F, 0.28F, -0.55F);
    public static final Vector3f FP_SPEAKER_CORE_VIEW = new Vector3f(0.0F, -0.75F, -0.9F);
    /** Limp pose (radians): head x/z, body x, left arm x/z, right arm x/z, left leg x, right leg x. */
    public static final float[] SPACE_LIMP_POSE = {0.55F, 0.3F, 0.25F, 0.35F, 0.5F, 0.35F, -0.5F, 0.45F, 0.3F};

    /** Persistent-data key of a carried player dropped on logout; they land without fall damage. */
    public static final String CARRY_SAFE = "hamstermod_carry_safe";
    /** Tag of item entities dropped by dig mode. */
    public static final String DIG_DROP = "hamstermod_dig_drop";

    private static final EntityDataAccessor<Integer> DATA_DRIVER = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_HELD = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SHOULDER = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_HEAD = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ACTION = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> DATA_ACTION_START = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Boolean> DATA_UPGRADED = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_DAMAGED = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Long> DATA_BROKEN_UNTIL = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Long> DATA_SHIELD_UNTIL = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Long> DATA_FLAME_UNTIL = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Long> DATA_RAGE_UNTIL = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Boolean> DATA_DIG = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_PROPELLER = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_CINE_POSE = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FLIGHT = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Long> DATA_FLIGHT_START = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Integer> DATA_JET_TARGET = SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_135028_);

    // Cooldowns: the game time each move is ready again, synced for the hotbar.
    private static final int CD_PUNCH = 0, CD_LASER = 1, CD_CORE = 2, CD_SLASH = 3, CD_SHIELD = 4,
            CD_VISOR = 5, CD_JETPACK = 6, CD_V160 = 7, CD_V160_B = 8, CD_COUNT = 9;
    private static final String[] CD_NAMES = {"Punch", "ArmLaser", "Core", "Slash", "Shield", "Visor",
            "JetpackGrab", "V160", "V160b"};
    private static final List<EntityDataAccessor<Long>> DATA_READY = new ArrayList<>();

    static {
        for (int i = 0; i < CD_COUNT; i++) {
            DATA_READY.add(SynchedEntityData.m_135353_(HamsterRobot.class, EntityDataSerializers.f_244073_));
        }
    }

    // Client animation states, started when the synced action changes.
    public final AnimationState mountState = new AnimationState();
    public final AnimationState dismountState = new AnimationState();
    public final AnimationState pickUpState = new AnimationState();
    public final AnimationState putDownState = new AnimationState();
    public final AnimationState shoulderState = new AnimationState();
    public final AnimationState headState = new AnimationState();
    public final AnimationState punchState = new AnimationState();
    public final AnimationState coreState = new AnimationState();
    public final AnimationState slashState = new AnimationState();
    public final AnimationState upgradeState = new AnimationState();
    public final AnimationState shieldState = new AnimationState();

    /** Propeller extension 0..1 (client), and last tick's value. */
    public float propellerOut;
    public float propellerOutO;

    /** Game time of the last Hims memory event of this robot, -1 for none. */
    public long lastMemoryTick = -1;

    /** Base height and top height of the current flight move. */
    protected double flightBaseY;
    protected double flightTopY;

    @Nullable private UUID owner;
    /** Server: the mob the current flight move runs at. */
    @Nullable private LivingEntity jetTarget;
    /** Server: a mob hurled by the Jetpack Grab, slammed when it lands. */
    @Nullable private LivingEntity thrown;
    private long thrownAt;
    /** Server: pending arm laser (fire time) and core laser (fire time), -1 for none. */
    private long laserFireAt = -1;
    private long coreLaserAt = -1;
    /** Server: rage armed by a fallen mini, with the one it rages at. */
    private boolean miniRage;
    @Nullable private Entity rageTarget;
    private boolean wasRaging;
    /** Server: broken last tick (the Meteor Smash repair ends when this flips). */
    private boolean wasBroken;
    private boolean healthSynced;
    /** Client: tick count at which the current one-shot animation started. */
    private int actionTick;

    public HamsterRobot(EntityType<? extends HamsterRobot> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, BASE_MAX_HEALTH)
                .m_22268_(Attributes.f_22279_, WALK_SPEED)
                .m_22268_(Attributes.f_22284_, 10.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_DRIVER, -1);
        f_19804_.m_135372_(DATA_HELD, -1);
        f_19804_.m_135372_(DATA_SHOULDER, -1);
        f_19804_.m_135372_(DATA_HEAD, -1);
        f_19804_.m_135372_(DATA_ACTION, ACTION_NONE);
        f_19804_.m_135372_(DATA_ACTION_START, 0L);
        f_19804_.m_135372_(DATA_UPGRADED, false);
        f_19804_.m_135372_(DATA_DAMAGED, false);
        f_19804_.m_135372_(DATA_BROKEN_UNTIL, 0L);
        f_19804_.m_135372_(DATA_SHIELD_UNTIL, 0L);
        f_19804_.m_135372_(DATA_FLAME_UNTIL, 0L);
        f_19804_.m_135372_(DATA_RAGE_UNTIL, 0L);
        f_19804_.m_135372_(DATA_DIG, false);
        f_19804_.m_135372_(DATA_PROPELLER, false);
        f_19804_.m_135372_(DATA_CINE_POSE, 0);
        f_19804_.m_135372_(DATA_FLIGHT, 0);
        f_19804_.m_135372_(DATA_FLIGHT_START, 0L);
        f_19804_.m_135372_(DATA_JET_TARGET, -1);
        for (EntityDataAccessor<Long> a : DATA_READY) f_19804_.m_135372_(a, 0L);
    }

    private long now() {
        return m_9236_().m_46467_();
    }

    // ---- ownership ----

    @Nullable
    public UUID getOwner() {
        return owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
    }

    // ---- seats: driver, hand, shoulder, head ----

    @Nullable
    private Entity seated(EntityDataAccessor<Integer> role) {
        int id = f_19804_.m_135370_(role);
        if (id < 0) return null;
        Entity e = m_9236_().m_6815_(id);
        // fake players (test pilots) are not in the level: find them among the passengers
        if (e == null) e = m_20197_().stream().filter(p -> p.m_19879_() == id).findFirst().orElse(null);
        // clients trust the synced seat; the server checks the entity still rides here
        return e != null && (m_9236_().f_46443_ || m_20363_(e)) ? e : null;
    }

    private void setSeat(EntityDataAccessor<Integer> role, @Nullable Entity e) {
        f_19804_.m_135381_(role, e == null ? -1 : e.m_19879_());
    }

    /** The player in the driver's seat, or null. */
    @Nullable
    public Player getDriver() {
        return seated(DATA_DRIVER) instanceof Player p ? p : null;
    }

    /** The mob or player held in the paw. */
    @Nullable
    public Entity getHeld() {
        return seated(DATA_HELD);
    }

    @Nullable
    public Entity getShoulder() {
        return seated(DATA_SHOULDER);
    }

    @Nullable
    public Entity getHead() {
        return seated(DATA_HEAD);
    }

    public boolean isCarrying() {
        return getHeld() != null;
    }

    @Override
    @Nullable
    public LivingEntity m_6688_() {
        return getDriver();
    }

    /** Whether this player may take the driver's seat now. */
    public boolean canBeBoardedBy(Player player) {
        return m_6084_() && !isBroken() && getDriver() == null
                && !player.m_5833_() && player.m_6084_()
                && !(player.m_20202_() == this && getDriver() != player);
    }

    /** Seats the player as the driver; true if they now drive this robot. */
    public boolean seatDriver(Player player) {
        if (getDriver() == player) return true;
        if (!canBeBoardedBy(player)) return false;
        if (player.m_20202_() != null && player.m_20202_() != this) player.m_8127_();
        if (player.m_20202_() != this && !player.m_7998_(this, true)) return false;
        setSeat(DATA_DRIVER, player);
        player.m_146922_(m_146908_());
        ModLog.event("[robot] {} boards robot {}", player.m_7755_().getString(), m_19879_());
        return true;
    }

    /** The remote's boarding: plays the mount animation and seats the player. */
    public void beginMount(Player player) {
        if (seatDriver(player)) {
            startAction(ACTION_MOUNT);
            ModSounds.play(this, SoundEvents.f_11671_, 1.0f, 0.8f);
        }
    }

    /** A player who logs back in riding this robot drives it again. */
    public void adoptDriver(Player player) {
        if (player.m_20202_() == this && getDriver() == null && !isRole(player)) setSeat(DATA_DRIVER, player);
    }

    private boolean isRole(Entity e) {
        return e == getHeld() || e == getShoulder() || e == getHead();
    }

    /** The nearest robot within {@link #BOARD_RANGE} the player may board. */
    public static Optional<HamsterRobot> findBoardable(Player player) {
        return player.m_9236_().m_6443_(HamsterRobot.class, player.m_20191_().m_82400_(BOARD_RANGE),
                        r -> r.canBeBoardedBy(player) && r.m_20280_(player) <= BOARD_RANGE * BOARD_RANGE)
                .stream().min(Comparator.comparingDouble(r -> r.m_20280_(player)));
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        return m_20197_().size() < 5;
    }

    @Override
    public Vec3 m_7688_(LivingEntity entity) {
        Vec3 side = Vec3.m_82498_(0, m_146908_() + 90).m_82490_(m_20205_() * 0.5 + 0.8);
        return new Vec3(m_20185_() + side.f_82479_, m_20186_(), m_20189_() + side.f_82481_);
    }

    /** Driver in the body with the eyes at the visor; carried ones at their seats. */
    @Override
    protected void m_19956_(Entity passenger, Entity.MoveFunction move) {
        if (!m_20363_(passenger)) return;
        Vec3 at;
        if (passenger == getHeld()) {
            at = heldPos(passenger);
        } else if (passenger == getShoulder()) {
            at = shoulderSeatPos();
        } else if (passenger == getHead()) {
            at = headSeatPos();
        } else {
            Vec3 eye = visorPos();
            move.m_20372_(passenger, m_20185_(), eye.f_82480_ - passenger.m_20192_() + 0.05, m_20189_());
            return;
        }
        move.m_20372_(passenger, at.f_82479_, at.f_82480_, at.f_82481_);
    }

    // ---- geometry: model pixels to world positions ----

    /** Render scale of the model (the standard robot is drawn at twice its pixel size). */
    public float modelScale() {
        return 2.0F;
    }

    /** Extra height of the body above the feet, in blocks. */
    protected double bodyLift() {
        return 0.0;
    }

    /** World point of a body-local offset: x to the right, y up, z forward. */
    public Vec3 local(double x, double y, double z) {
        float yaw = f_20883_ * 0.017453292F;
        double sin = Mth.m_14031_(yaw), cos = Mth.m_14089_(yaw);
        return m_20182_().m_82520_(-sin * z - cos * x, y, cos * z - sin * x);
    }

    /** World point of a model-space offset (x to the model's +x, y up, z forward) at the standard
     *  robot's scale, scaled down for smaller robots. */
    public Vec3 model(double x, double y, double z) {
        double s = modelScale() / 2.0;
        return local(-x * s, y * s + bodyLift(), z * s);
    }

    /** Standard-robot model pixel (Y down from the root at 24) to world. */
    private Vec3 pixel(double x, double y, double z) {
        return model(2 * x / 16.0, -2 * (y / 16.0 - 1.501), -2 * z / 16.0);
    }

    public Vec3 corePos() {
        return pixel(0, -2, -8.5);
    }

    public Vec3 visorPos() {
        return pixel(0, -15, -7.5);
    }

    public Vec3 rightPawPos() {
        return pixel(-6, 4, -12);
    }

    public Vec3 shoulderSeatPos() {
        return pixel(9, -7, 0);
    }

    public Vec3 headSeatPos() {
        return pixel(0, -23, 0);
    }

    /** Jet nozzle on the given side (-1 right, +1 left). */
    public Vec3 jetNozzle(int side) {
        return pixel(side * 4.5, 10, 9.5);
    }

    /** Right-arm pivot in model pixels. */
    protected double[] armPivotPx() {
        return new double[]{-6, -3, -8.5};
    }

    /** Where a carried entity's feet go: in front of the chest, lower for taller ones. */
    public Vec3 heldPos(Entity entity) {
        double s = modelScale() / 2.0;
        return local(0, Math.max(0.2, 2.4 * s - entity.m_20206_() * 0.5), 1.5 * s + entity.m_20205_() * 0.5);
    }

    /** The arm-laser muzzle with the arm raised toward the pilot's pitch. */
    public Vec3 armLaserOriginFor(float pilotPitch) {
        double[] p = armPivotPx();
        Vec3 pivot = pixel(p[0], p[1], p[2]);
        double len = 11.0 / 16.0 * modelScale();
        float yaw = f_20883_ * 0.017453292F;
        float pitch = pilotPitch * 0.017453292F;
        Vec3 dir = new Vec3(-Mth.m_14031_(yaw) * Mth.m_14089_(pitch), -Mth.m_14031_(pitch),
                Mth.m_14089_(yaw) * Mth.m_14089_(pitch));
        return pivot.m_82549_(dir.m_82490_(len));
    }

    // ---- colours and beam kinds ----

    /** Whether the core slot fires the blue flame (else a core laser). */
    public boolean coreFiresFlame() {
        return true;
    }

    public Vector3f coreColor() {
        return new Vector3f(0.3f, 0.7f, 1.0f);
    }

    public Vector3f energyColor() {
        return new Vector3f(0.25f, 0.65f, 1.0f);
    }

    public int energyTextColor() {
        return 0x4AB8FF;
    }

    public int armBeamKind() {
        return LaserBeamPacket.ARM;
    }

    public int visorBeamKind() {
        return LaserBeamPacket.VISOR;
    }

    public int coreBeamKind() {
        return LaserBeamPacket.CORE;
    }

    // ---- first-person helpers (client code) ----

    public static float smoothstep(float k) {
        float x = Mth.m_14036_(k, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /** Scale of view-space x/y from the hand's fixed 70 degree projection to the world's. */
    public static double fovScale(double worldFov) {
        return Math.tan(Math.toRadians(worldFov) / 2) / Math.tan(Math.toRadians(70.0) / 2);
    }

    /** A view-space point (x right, y up, -z ahead) to world space for a camera. */
    public static Vec3 viewToWorld(Vec3 camPos, float yRot, float xRot, Vector3f view, double fovScale) {
        Quaternionf rot = new Quaternionf().rotationYXZ(-yRot * 0.017453292F, xRot * 0.017453292F, 0.0F);
        Vector3f v = new Vector3f((float) (-view.x * fovScale), (float) (view.y * fovScale), -view.z);
        rot.transform(v);
        return camPos.m_82520_(v.x, v.y, v.z);
    }

    /** View-space tip of the first-person paw's laser barrel for a punch extension. */
    public static Vector3f fpArmMuzzleView(float punch) {
        Matrix4f m = new Matrix4f()
                .translate(0.0F, 0.0F, -0.35F * punch)
                .translate(0.5F, -0.55F, -0.6F)
                .rotateY(-12F * 0.017453292F)
                .rotateX((-75F - 30F * punch) * 0.017453292F)
                .rotateY(3.1415927F)
                .scale(1.75F);
        return m.transformPosition(new Vector3f(0.0F, 9.0F / 16.0F, -2.5F / 16.0F));
    }

    /** Arm x rotation (radians) pointing the arm along a pitch in degrees. */
    public static float armAimXRot(float pitch) {
        return (pitch - 90F) * 0.017453292F;
    }

    /** Flight phases past the run-up own the legs. */
    public static boolean suppressesLimbSwing(int phase) {
        return phase >= FLIGHT_GRAB;
    }

    /** Limp blend of the Space Sacrifice: in from the faint at the top, full in the fall. */
    public static float spaceLimpBlend(int phase, float t) {
        if (phase == 21) return 1f;
        if (phase == 20) return smoothstep((t - SpeakerHimsRobot.SPACE_FAINT_T) / SpeakerHimsRobot.SPACE_FAINT_LEN);
        return 0f;
    }

    public static double distToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double len2 = ab.m_82556_();
        double t = len2 < 1e-9 ? 0 : Mth.m_14008_(p.m_82546_(a).m_82526_(ab) / len2, 0.0, 1.0);
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    /** Bigger than a player: carried further out, filmed from further away. */
    public static boolean isBigCarry(Entity e) {
        return e.m_20205_() > 1.2F || e.m_20206_() > 2.2F;
    }

    /** The head a slain victim leaves behind. */
    public static ItemStack skullFor(LivingEntity victim) {
        if (victim instanceof Player) return new ItemStack(Items.f_42680_);
        if (victim instanceof Zombie) return new ItemStack(Items.f_42681_);
        if (victim instanceof EnderDragon) return new ItemStack(Items.f_42683_);
        return new ItemStack(Items.f_42678_);
    }

    // ---- slots ----

    public int slotCount() {
        return SLOTS;
    }

    /** The ultimate highlighted in the hotbar: the Meteor Smash here. */
    public int ultSlot() {
        return SLOT_METEOR;
    }

    public boolean isUltSlot(int slot) {
        return slot == ultSlot() || slot == jetpackSlot();
    }

    /** The Meteor Smash slot of this robot (subclasses have their own ult, and their own slot 11). */
    private boolean isMeteor(int slot) {
        return slot == SLOT_METEOR && ultSlot() == SLOT_METEOR;
    }

    /** The Jetpack Grab slot, -1 if this robot has none. */
    public int jetpackSlot() {
        return SLOT_JETPACK;
    }

    /** The Core Sacrifice was removed in 1.6.0 (replaced by the Meteor Smash). */
    public boolean hasCoreSacrifice() {
        return false;
    }

    public boolean slotHidden(int slot) {
        return slot < 0 || slot >= slotCount();
    }

    public boolean slotDisabled(int slot) {
        if (slot == jetpackSlot()) return !ModServerConfig.b(ModServerConfig.JETPACK_GRAB_ENABLED);
        if (isMeteor(slot)) return !ModServerConfig.b(ModServerConfig.METEOR_ENABLED);
        return false;
    }

    public String slotIcon(int slot) {
        if (slot == jetpackSlot()) return "robot_jetpack";
        if (isMeteor(slot)) return "robot_meteor_smash";
        return switch (slot) {
            case RobotActionPacket.SLOT_GRAB -> "robot_grab";
            case RobotActionPacket.SLOT_SHOULDER -> "robot_shoulder";
            case RobotActionPacket.SLOT_LASER -> "robot_laser";
            case RobotActionPacket.SLOT_PUNCH -> "robot_punch";
            case RobotActionPacket.SLOT_EXIT -> "robot_exit";
            case RobotActionPacket.SLOT_HEAD -> "robot_head";
            case RobotActionPacket.SLOT_CORE -> "robot_core";
            case RobotActionPacket.SLOT_SLASH -> "robot_slash";
            case RobotActionPacket.SLOT_SHIELD -> "robot_shield";
            case RobotActionPacket.SLOT_VISOR -> "robot_visor_laser";
            default -> "robot_empty";
        };
    }

    /** The cooldown entry behind a slot, -1 for none. */
    private int cooldownOf(int slot) {
        if (slot == jetpackSlot()) return CD_JETPACK;
        return switch (slot) {
            case RobotActionPacket.SLOT_PUNCH -> CD_PUNCH;
            case RobotActionPacket.SLOT_LASER -> CD_LASER;
            case RobotActionPacket.SLOT_CORE -> CD_CORE;
            case RobotActionPacket.SLOT_SLASH -> CD_SLASH;
            case RobotActionPacket.SLOT_SHIELD -> CD_SHIELD;
            case RobotActionPacket.SLOT_VISOR -> CD_VISOR;
            default -> -1;
        };
    }

    /** Full length of a cooldown entry, for the hotbar's fill. */
    private int cooldownLength(int cd) {
        return switch (cd) {
            case CD_PUNCH -> ModServerConfig.i(ModServerConfig.PUNCH_COOLDOWN);
            case CD_LASER -> LASER_SEQUENCE_TICKS + ModServerConfig.i(ModServerConfig.ARM_LASER_COOLDOWN);
            case CD_CORE -> coreFiresFlame() ? ModServerConfig.i(ModServerConfig.CORE_FLAME_COOLDOWN)
                    : CORE_LASER_CHARGE + ModServerConfig.i(ModServerConfig.CORE_LASER_COOLDOWN);
            case CD_SLASH -> ModServerConfig.i(ModServerConfig.SLASH_COOLDOWN);
            case CD_SHIELD -> ModServerConfig.i(ModServerConfig.SHIELD_COOLDOWN);
            case CD_VISOR -> ModServerConfig.i(ModServerConfig.VISOR_LASER_COOLDOWN);
            case CD_JETPACK -> ModServerConfig.i(ModServerConfig.JETPACK_GRAB_COOLDOWN);
            default -> 1;
        };
    }

    private long readyAt(int cd) {
        return f_19804_.m_135370_(DATA_READY.get(cd));
    }

    private void setReady(int cd, long at) {
        f_19804_.m_135381_(DATA_READY.get(cd), at);
    }

    private long ticksLeft(int cd) {
        return Math.max(0L, readyAt(cd) - now());
    }

    /** 0..1 of the slot's cooldown still to run (1 while its move is running). */
    public float slotCooldown(int slot, float pt) {
        if (slot == RobotActionPacket.SLOT_CORE && (isFlaming() || coreLaserAt >= 0)) return 1f;
        if (slot == RobotActionPacket.SLOT_SHIELD && isShielding(pt)) return 1f;
        if (slot == jetpackSlot() && flightPhase() != 0) return 1f;
        if (isMeteor(slot)) return Scenes160.locks(this) ? 1f
                : v160Cooldown(false, ModServerConfig.i(ModServerConfig.METEOR_COOLDOWN), pt);
        int cd = cooldownOf(slot);
        if (cd < 0) return 0f;
        double left = readyAt(cd) - now() - pt;
        return Mth.m_14036_((float) (left / Math.max(1, cooldownLength(cd))), 0f, 1f);
    }

    /** Whole seconds of the slot's cooldown left, -1 when ready. */
    public int slotSecondsLeft(int slot, float pt) {
        if (isMeteor(slot)) {
            long left = v160TicksLeft(false);
            return left > 0 && !Scenes160.locks(this) ? (int) Math.ceil(left / 20.0) : -1;
        }
        int cd = cooldownOf(slot);
        if (cd < 0 || readyAt(cd) >= Long.MAX_VALUE / 8) return -1;
        double left = readyAt(cd) - now() - pt;
        return left > 0 ? (int) Math.ceil(left / 20.0) : -1;
    }

    // Cooldowns of the 1.6.0 scene moves (Burn, Pin, Mothership, Meteor), kept by the robot.

    public long v160TicksLeft(boolean second) {
        return ticksLeft(second ? CD_V160_B : CD_V160);
    }

    public void setV160Cooldown(boolean second, int ticks) {
        setReady(second ? CD_V160_B : CD_V160, now() + ticks);
    }

    protected float v160Cooldown(boolean second, int total, float pt) {
        double left = readyAt(second ? CD_V160_B : CD_V160) - now() - pt;
        return Mth.m_14036_((float) (left / Math.max(1, total)), 0f, 1f);
    }

    /** Whether the slot's cooldown still runs; tells the driver how long. */
    private boolean coolingDown(Player driver, int cd) {
        long left = ticksLeft(cd);
        if (left <= 0) return false;
        say(driver, Component.m_237110_("message.hamstermod.robot_cooldown", (left + 19) / 20));
        return true;
    }

    private void say(@Nullable Player driver, MutableComponent message) {
        if (driver != null) driver.m_5661_(message.m_130940_(ChatFormatting.GRAY), true);
    }

    // ---- the moves ----

    /** Server: whether the driver may use this slot now; says why not. */
    private boolean mayUse(Player driver, int slot) {
        if (m_9236_().f_46443_ || getDriver() != driver) return false;
        if (isBroken()) {
            say(driver, Component.m_237115_("message.hamstermod.robot_broken"));
            return false;
        }
        if (flightPhase() != 0) return false;
        if (slotHidden(slot)) return false;
        if (slotDisabled(slot)) {
            say(driver, Component.m_237115_("message.hamstermod.robot_slot_disabled"));
            return false;
        }
        if (RobotActionPacket.needsUpgrade(slot) && !isUpgraded()) {
            say(driver, Component.m_237115_("message.hamstermod.robot_needs_upgrade"));
            return false;
        }
        int cd = cooldownOf(slot);
        return cd < 0 || !coolingDown(driver, cd);
    }

    /** Damage source of the robot's moves: the driver's when driven. */
    private DamageSource attackSource(@Nullable Player driver) {
        return driver != null ? m_269291_().m_269104_(this, driver) : m_269291_().m_269333_(this);
    }

    /** Whether a move may hit this entity: a living mob that is not aboard, not a player, not the pilot's. */
    private boolean canStrike(Entity e, @Nullable Player driver) {
        if (!(e instanceof LivingEntity le) || e == this || !le.m_6084_() || m_20363_(e) || e instanceof Player
                || e instanceof ArmorStand || le.m_5833_()) return false;
        if (driver != null && isPilotsOwn(le, driver.m_20148_())) return false;
        return owner == null || !isPilotsOwn(le, owner);
    }

    /** The living entity under the driver's crosshair within range, if any. */
    @Nullable
    protected LivingEntity aimEntity(Player driver, double range) {
        Vec3 eye = driver.m_146892_();
        Vec3 to = eye.m_82549_(driver.m_20252_(1f).m_82490_(range));
        BlockHitResult bh = m_9236_().m_45547_(new ClipContext(eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, driver));
        if (bh.m_6662_() != HitResult.Type.MISS) to = bh.m_82450_();
        EntityHitResult hit = ProjectileUtil.m_37304_(m_9236_(), driver, eye, to, new AABB(eye, to).m_82400_(1.0),
                e -> e instanceof LivingEntity && e != this && !m_20363_(e) && e.m_6087_() && !e.m_5833_());
        return hit != null && hit.m_82443_() instanceof LivingEntity le ? le : null;
    }

    /** The block point under the driver's crosshair, or the end of the range. */
    protected Vec3 aimBlockPoint(Player driver, double range) {
        Vec3 eye = driver.m_146892_();
        Vec3 to = eye.m_82549_(driver.m_20252_(1f).m_82490_(range));
        BlockHitResult bh = m_9236_().m_45547_(new ClipContext(eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, driver));
        return bh.m_6662_() != HitResult.Type.MISS ? bh.m_82450_() : to;
    }

    /** Unit direction from a point to what the driver aims at (the robot's facing without one). */
    protected Vec3 aimDir(Vec3 from, @Nullable Player driver, double range) {
        if (driver == null) return Vec3.m_82498_(0f, f_20883_);
        LivingEntity e = aimEntity(driver, range);
        Vec3 at = e != null ? e.m_20191_().m_82399_() : aimBlockPoint(driver, range);
        Vec3 d = at.m_82546_(from);
        return d.m_82556_() < 1e-6 ? driver.m_20252_(1f) : d.m_82541_();
    }

    /** A beam from a point along a direction: stops at the first block or strikeable mob, which it hurts. */
    private Vec3 beam(Vec3 from, Vec3 dir, @Nullable Player driver, float damage, int kind) {
        Vec3 to = from.m_82549_(dir.m_82490_(LASER_RANGE));
        BlockHitResult bh = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (bh.m_6662_() != HitResult.Type.MISS) to = bh.m_82450_();
        EntityHitResult eh = ProjectileUtil.m_37304_(m_9236_(), this, from, to, new AABB(from, to).m_82400_(1.0),
                e -> canStrike(e, driver) && e.m_6087_());
        if (eh != null) {
            to = eh.m_82450_();
            LivingEntity le = (LivingEntity) eh.m_82443_();
            le.m_6469_(attackSource(driver), damage);
            ModLog.event("[robot] beam {} hit {} for {}", kind, le.m_7755_().getString(), damage);
        }
        ModNetwork.sendBeam(this, from, to, kind);
        return to;
    }

    /** The strikeable mobs in front within reach and a half-angle (degrees), nearest first. */
    private List<LivingEntity> inFront(double reach, double halfAngle, @Nullable Player driver) {
        Vec3 c = m_20182_();
        Vec3 fwd = Vec3.m_82498_(0f, f_20883_);
        List<LivingEntity> out = new ArrayList<>(m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(reach, 2.0, reach),
                e -> canStrike(e, driver)));
        out.removeIf(e -> {
            Vec3 d = e.m_20182_().m_82546_(c);
            double h = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
            if (h - e.m_20205_() / 2 > reach) return true;
            return h > 0.5 && (d.f_82479_ * fwd.f_82479_ + d.f_82481_ * fwd.f_82481_) / h < Math.cos(Math.toRadians(halfAngle));
        });
        out.sort(Comparator.comparingDouble(e -> e.m_20280_(this)));
        return out;
    }

    /** Slot 4 (and the punch key): a punch at the mob in front. */
    public void punch(Player driver) {
        if (!mayUse(driver, RobotActionPacket.SLOT_PUNCH)) return;
        setReady(CD_PUNCH, now() + ModServerConfig.i(ModServerConfig.PUNCH_COOLDOWN));
        startAction(ACTION_PUNCH);
        double reach = m_20205_() / 2 + GRAB_REACH;
        LivingEntity target = aimEntity(driver, reach + 2);
        if (target == null || !canStrike(target, driver) || target.m_20270_(this) > reach + target.m_20205_()) {
            List<LivingEntity> front = inFront(reach, 60, driver);
            target = front.isEmpty() ? null : front.get(0);
        }
        Vec3 paw = rightPawPos();
        if (target != null) {
            strike(target, ModServerConfig.f(ModServerConfig.PUNCH_DAMAGE), driver);
            paw = target.m_20191_().m_82399_();
        }
        ModSounds.punch(m_9236_(), paw.f_82479_, paw.f_82480_, paw.f_82481_, target != null, 0.8f);
    }

    /** A melee hit with a push along the robot's facing. */
    private void strike(LivingEntity target, float damage, @Nullable Player driver) {
        if (target.m_6469_(attackSource(driver), damage)) {
            Vec3 push = Vec3.m_82498_(0f, f_20883_).m_82490_(0.8 * Math.max(0.0, 1.0 - target.m_21133_(Attributes.f_22278_)));
            target.m_20256_(target.m_20184_().m_82520_(push.f_82479_, 0.3, push.f_82481_));
            target.f_19864_ = true;
        }
        ModLog.event("[robot] hit {} for {}, hp {}", target.m_7755_().getString(), damage, target.m_21223_());
    }

    /** Arm laser damage per hit. */
    public float armLaserDamage() {
        return ModServerConfig.f(ModServerConfig.ARM_LASER_DAMAGE);
    }

    /** Slot 3: the arm laser charges for a second, then fires at the crosshair. */
    public void fireLaser(Player driver) {
        if (!mayUse(driver, RobotActionPacket.SLOT_LASER) || laserFireAt >= 0) return;
        long now = now();
        setReady(CD_LASER, now + LASER_SEQUENCE_TICKS + ModServerConfig.i(ModServerConfig.ARM_LASER_COOLDOWN));
        laserFireAt = now + LASER_CHARGE_TICKS;
        startAction(ACTION_ARM_LASER);
        ModSounds.play(this, ModSounds.CORE_CHARGE.get(), 1.0f, 1.6f);
    }

    private void tickLaser() {
        if (laserFireAt < 0 || now() < laserFireAt) return;
        laserFireAt = -1;
        Player driver = getDriver();
        Vec3 from = armLaserOriginFor(driver != null ? driver.m_146909_() : 0f);
        beam(from, aimDir(from, driver, LASER_RANGE), driver, armLaserDamage(), armBeamKind());
        ModSounds.play(m_9236_(), from.f_82479_, from.f_82480_, from.f_82481_, ModSounds.ROBOT_LASER.get(), m_5720_(), 1.5f, 1.0f);
    }

    public boolean isFlaming() {
        return now() < f_19804_.m_135370_(DATA_FLAME_UNTIL);
    }

    public int flameTicksLeft() {
        return (int) Math.max(0L, f_19804_.m_135370_(DATA_FLAME_UNTIL) - now());
    }

    /** Slot 7: the blue core flame (5 s, 10 pulses), or a core laser on robots whose core fires one. */
    public void fireCore(Player driver) {
        if (!mayUse(driver, RobotActionPacket.SLOT_CORE) || isFlaming() || coreLaserAt >= 0) return;
        long now = now();
        startAction(ACTION_CORE);
        if (coreFiresFlame()) {
            f_19804_.m_135381_(DATA_FLAME_UNTIL, now + FLAME_TICKS);
            // the cooldown counts from the moment the flame ends
            setReady(CD_CORE, now + FLAME_TICKS + ModServerConfig.i(ModServerConfig.CORE_FLAME_COOLDOWN));
            ModSounds.play(this, ModSounds.CORE_FLAME.get(), 2.0f, 1.0f);
        } else {
            coreLaserAt = now + CORE_LASER_CHARGE;
            setReady(CD_CORE, now + CORE_LASER_CHARGE + ModServerConfig.i(ModServerConfig.CORE_LASER_COOLDOWN));
            ModSounds.play(this, ModSounds.CORE_CHARGE.get(), 2.0f, 1.0f);
        }
    }

    private void tickCore(ServerLevel server) {
        Player driver = getDriver();
        if (coreLaserAt >= 0 && now() >= coreLaserAt) {
            coreLaserAt = -1;
            Vec3 from = corePos();
            beam(from, aimDir(from, driver, LASER_RANGE), driver, ModServerConfig.f(ModServerConfig.CORE_LASER_DAMAGE), coreBeamKind());
            ModSounds.play(server, from.f_82479_, from.f_82480_, from.f_82481_, ModSounds.CORE_FIRE.get(), m_5720_(), 2.0f, 1.0f);
        }
        int left = flameTicksLeft();
        if (left <= 0) return;
        Vec3 from = corePos();
        Vec3 dir = aimDir(from, driver, 8.0);
        for (int i = 1; i <= 4; i++) {
            Vec3 q = from.m_82549_(dir.m_82490_(i * 1.6));
            server.m_8767_(ParticleTypes.f_123745_, q.f_82479_, q.f_82480_, q.f_82481_, 3, 0.15 * i, 0.15 * i, 0.15 * i, 0.02);
        }
        // a pulse on the flame's first tick (99 left: the press comes between ticks), then every 10 ticks: all 10 land
        if ((FLAME_TICKS - left) % (FLAME_TICKS / FLAME_PULSES) != 1) return;
        float damage = ModServerConfig.f(ModServerConfig.CORE_LASER_DAMAGE) / FLAME_PULSES;
        for (LivingEntity e : server.m_6443_(LivingEntity.class, new AABB(from, from).m_82400_(8.0), e -> canStrike(e, driver))) {
            Vec3 d = e.m_20191_().m_82399_().m_82546_(from);
            double len = d.m_82553_();
            if (len > 8.0 || (len > 0.5 && d.m_82541_().m_82526_(dir) < Math.cos(Math.toRadians(25)))) continue;
            e.f_19802_ = 0;
            e.m_6469_(attackSource(driver), damage);
            BlueFlames.ignite(e, 60);
        }
        if (ModServerConfig.b(ModServerConfig.CORE_FLAME_IGNITES_BLOCKS) && server.m_46469_().m_46207_(GameRules.f_46132_)) {
            BlockHitResult bh = server.m_45547_(new ClipContext(from, from.m_82549_(dir.m_82490_(8.0)),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (bh.m_6662_() != HitResult.Type.MISS) {
                BlockPos fire = bh.m_82425_().m_121945_(bh.m_82434_());
                if (server.m_8055_(fire).m_60795_()) server.m_7731_(fire, Blocks.f_50083_.m_49966_(), 3);
            }
        }
    }

    /** Slot 8 (upgraded): an energy slash across the front. */
    public void slash(Player driver) {
        if (!mayUse(driver, RobotActionPacket.SLOT_SLASH)) return;
        setReady(CD_SLASH, now() + ModServerConfig.i(ModServerConfig.SLASH_COOLDOWN));
        startAction(ACTION_SLASH);
        if (m_9236_() instanceof ServerLevel) ModNetwork.sendSlash(this);
        float damage = ModServerConfig.f(ModServerConfig.SLASH_DAMAGE);
        for (LivingEntity e : inFront(m_20205_() / 2 + 4.0, 70, driver)) {
            e.f_19802_ = 0;
            strike(e, damage, driver);
        }
        ModSounds.play(this, ModSounds.ENERGY_SLASH.get(), 1.5f, 1.0f);
    }

    public boolean isShielding(float pt) {
        return now() + pt < f_19804_.m_135370_(DATA_SHIELD_UNTIL);
    }

    /** Ticks of shield left. */
    public float shieldTicksLeft(float pt) {
        return Math.max(0f, f_19804_.m_135370_(DATA_SHIELD_UNTIL) - now() - pt);
    }

    /** Slot 9 (upgraded): a shield that lets only shieldDamageFactor of the damage through. */
    public void shield(Player driver) {
        if (!mayUse(driver, RobotActionPacket.SLOT_SHIELD) || isShielding(0f)) return;
        int duration = ModServerConfig.i(ModServerConfig.SHIELD_DURATION);
        f_19804_.m_135381_(DATA_SHIELD_UNTIL, now() + duration);
        setReady(CD_SHIELD, now() + duration + ModServerConfig.i(ModServerConfig.SHIELD_COOLDOWN));
        startAction(ACTION_SHIELD);
        ModSounds.play(this, SoundEvents.f_11736_, 1.5f, 1.4f);
    }

    /** Slot 10 (upgraded): twin beams from the visor at the crosshair. */
    public void fireVisor(Player driver) {
        if (!mayUse(driver, RobotActionPacket.SLOT_VISOR)) return;
        setReady(CD_VISOR, now() + ModServerConfig.i(ModServerConfig.VISOR_LASER_COOLDOWN));
        startAction(ACTION_VISOR);
        Vec3 eye = visorPos();
        Vec3 dir = aimDir(eye, driver, LASER_RANGE);
        Vec3 side = Vec3.m_82498_(0f, f_20883_ - 90f).m_82490_(0.35 * modelScale() / 2.0);
        float damage = ModServerConfig.f(ModServerConfig.VISOR_LASER_DAMAGE);
        beam(eye.m_82549_(side), dir, driver, damage, visorBeamKind());
        beam(eye.m_82546_(side), dir, driver, 0f, visorBeamKind());
        ModSounds.play(m_9236_(), eye.f_82479_, eye.f_82480_, eye.f_82481_, ModSounds.ROBOT_LASER.get(), m_5720_(), 1.2f, 1.4f);
    }

    /** Extra slots: the Jetpack Grab and the Meteor Smash here, subclasses add their own. */
    public boolean useExtraSlot(Player driver, int slot) {
        if (slot == jetpackSlot()) return jetpackGrab(driver);
        if (isMeteor(slot)) return Scenes160.tryMeteor(this, driver);
        return false;
    }

    /** Slots that may be pressed during a flight move: the Jetpack Grab slot cancels its own run-up. */
    public boolean flightCancelSlot(int slot) {
        return slot == jetpackSlot() && flightPhase() == FLIGHT_RUN;
    }

    // ---- carrying ----

    /** Whether the paw may pick this up: a living thing that is not aboard anything, not too big,
     *  and a player only when carryPlayers is on. */
    public boolean canPickUp(LivingEntity target, @Nullable Player driver) {
        if (target == this || target == driver || !target.m_6084_() || target.m_20159_() || target.m_20160_()
                || target instanceof HamsterRobot || target instanceof HamsterVehicle || target instanceof EnderDragon
                || target instanceof ArmorStand || target.m_5833_()) return false;
        if (target instanceof Player && !ModServerConfig.b(ModServerConfig.CARRY_PLAYERS)) return false;
        return target.m_20205_() <= 2.5F * modelScale() / 2.0F && target.m_20206_() <= 4.0F * modelScale() / 2.0F;
    }

    /** Slot 1: pick up the mob in front, or put down the one held. */
    public void togglePickUp(Player driver) {
        if (!mayUse(driver, RobotActionPacket.SLOT_GRAB)) return;
        Entity held = getHeld();
        if (held != null) {
            putDown(held);
            startAction(ACTION_PUT_DOWN);
            return;
        }
        double reach = m_20205_() / 2 + GRAB_REACH;
        LivingEntity target = aimEntity(driver, reach + 3);
        if (target == null || !canPickUp(target, driver) || target.m_20270_(this) > reach + target.m_20205_()) {
            target = m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(reach, 2.0, reach), e -> canPickUp(e, driver))
                    .stream().filter(e -> inFrontOf(e, 75)).min(Comparator.comparingDouble(e -> e.m_20280_(this))).orElse(null);
        }
        if (target == null) {
            say(driver, Component.m_237115_("message.hamstermod.robot_nothing_to_grab"));
            return;
        }
        if (target.m_7998_(this, true)) {
            setSeat(DATA_HELD, target);
            startAction(ACTION_PICK_UP);
            ModSounds.play(this, ModSounds.MINI_GRAB.get(), 1.0f, 0.8f);
            ModLog.event("[robot] picked up {}", target.m_7755_().getString());
        }
    }

    private boolean inFrontOf(Entity e, double halfAngle) {
        Vec3 d = e.m_20182_().m_82546_(m_20182_());
        double h = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
        Vec3 fwd = Vec3.m_82498_(0f, f_20883_);
        return h < 0.5 || (d.f_82479_ * fwd.f_82479_ + d.f_82481_ * fwd.f_82481_) / h >= Math.cos(Math.toRadians(halfAngle));
    }

    /** Slot 2: the held one onto the shoulder, or the shoulder one back into the paw. */
    public void toggleShoulder(Player driver) {
        if (mayUse(driver, RobotActionPacket.SLOT_SHOULDER)) moveSeat(driver, DATA_SHOULDER, ACTION_SHOULDER);
    }

    /** Slot 6: the held one onto the head, or the head one back into the paw. */
    public void toggleHead(Player driver) {
        if (mayUse(driver, RobotActionPacket.SLOT_HEAD)) moveSeat(driver, DATA_HEAD, ACTION_HEAD);
    }

    private void moveSeat(Player driver, EntityDataAccessor<Integer> seat, int action) {
        Entity held = getHeld();
        Entity on = seated(seat);
        if (held != null && on == null) {
            setSeat(seat, held);
            setSeat(DATA_HELD, null);
        } else if (held == null && on != null) {
            setSeat(DATA_HELD, on);
            setSeat(seat, null);
        } else {
            say(driver, Component.m_237115_(held == null ? "message.hamstermod.robot_nothing_to_grab"
                    : "message.hamstermod.jetpack_hands_full"));
            return;
        }
        startAction(action);
    }

    /** Sets a carried entity down on the ground in front of the robot. */
    private void putDown(Entity e) {
        clearSeat(e);
        e.m_8127_();
        Vec3 at = local(0, 0, m_20205_() / 2 + e.m_20205_() / 2 + 0.4);
        e.m_6021_(at.f_82479_, m_20186_(), at.f_82481_);
        e.f_19789_ = 0f;
        ModLog.event("[robot] put down {}", e.m_7755_().getString());
    }

    private void clearSeat(Entity e) {
        if (e == getHeld()) setSeat(DATA_HELD, null);
        if (e == getShoulder()) setSeat(DATA_SHOULDER, null);
        if (e == getHead()) setSeat(DATA_HEAD, null);
    }

    /** Server: drops whatever the paw holds. */
    protected void releaseHeld(ServerLevel server) {
        Entity held = getHeld();
        if (held == null) return;
        setSeat(DATA_HELD, null);
        held.m_8127_();
        held.f_19789_ = 0f;
    }

    /** Carried players are dropped while this is true. */
    protected boolean mustReleaseCarriedPlayers() {
        return !ModServerConfig.b(ModServerConfig.CARRY_PLAYERS) || isBroken();
    }

    // ---- flight moves: the Jetpack Grab ----

    public int flightPhase() {
        return f_19804_.m_135370_(DATA_FLIGHT);
    }

    /** Ticks since the current flight phase began. */
    public float flightTicks(float pt) {
        return now() - f_19804_.m_135370_(DATA_FLIGHT_START) + pt;
    }

    protected void setFlight(int phase) {
        f_19804_.m_135381_(DATA_FLIGHT, phase);
        f_19804_.m_135381_(DATA_FLIGHT_START, now());
    }

    /** Ends the flight move: back on normal gravity, no target. */
    protected void endFlight() {
        setFlight(0);
        m_20242_(false);
        jetTarget = null;
        f_19804_.m_135381_(DATA_JET_TARGET, -1);
        m_21573_().m_26573_();
    }

    /** Moves straight up or down toward a height, stopped by blocks. */
    protected void flyTo(double y) {
        m_20242_(true);
        m_6478_(MoverType.SELF, new Vec3(0, y - m_20186_(), 0));
        m_20256_(Vec3.f_82478_);
        f_19789_ = 0f;
    }

    /** Free fall below the feet, up to max. */
    protected double groundGap(double max) {
        Vec3 from = m_20182_();
        BlockHitResult bh = m_9236_().m_45547_(new ClipContext(from, from.m_82520_(0, -max, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        return bh.m_6662_() == HitResult.Type.MISS ? max : from.f_82480_ - bh.m_82450_().f_82480_;
    }

    /** How far the robot can rise, up to want, before its box hits a block. */
    protected double freeHeight(double want) {
        AABB box = m_20191_();
        double h = 0;
        while (h < want) {
            double next = Math.min(want, h + 0.5);
            if (!m_9236_().m_45756_(this, box.m_82386_(0, next, 0))) return h;
            h = next;
        }
        return want;
    }

    /** Standing still on the ground, no flight move. */
    protected boolean restingOnGround() {
        return flightPhase() == 0 && (m_20096_() || groundGap(0.2) < 0.05) && !m_20069_();
    }

    public boolean isSpaceFlight() {
        int ph = flightPhase();
        return ph >= 19 && ph <= 21;
    }

    /** Jetpack in use (flames may still be off). */
    public boolean isJetpacking() {
        int ph = flightPhase();
        return (ph >= FLIGHT_RISE && ph <= FLIGHT_THROW) || (ph >= 19 && ph <= 20);
    }

    /** Jet flames burning. */
    public boolean jetpackLit() {
        int ph = flightPhase();
        return ph == FLIGHT_RISE || ph == FLIGHT_HOVER || ph == FLIGHT_DESCEND || ph == FLIGHT_THROW;
    }

    /** The Core Sacrifice is gone: never its run, never sacrificing. */
    public boolean isCoreRun() {
        return false;
    }

    public boolean isCoreSacrificing() {
        return false;
    }

    public boolean carryingInFlight() {
        return getHeld() != null && flightPhase() != 0;
    }

    /** A cinematic move is running (its scene may not have been opened yet). */
    public boolean inCinematicMove() {
        return flightPhase() != 0;
    }

    /** The mob the flight move runs at (client too). */
    @Nullable
    public Entity jetTargetEntity() {
        int id = f_19804_.m_135370_(DATA_JET_TARGET);
        return id >= 0 ? m_9236_().m_6815_(id) : null;
    }

    /** Hostile to the pilot: an enemy mob, or a mob after the pilot or this robot. */
    protected boolean isHostileTarget(LivingEntity le, @Nullable Player pilot) {
        if (le instanceof Enemy) return true;
        if (le instanceof Mob m) {
            LivingEntity t = m.m_5448_();
            return t != null && (t == this || t == pilot || m_20363_(t));
        }
        return false;
    }

    /** Never a target of area moves: this robot, its riders, players, robots, vehicles, hamsters, stands. */
    protected boolean isProtected(LivingEntity le) {
        return le == this || m_20363_(le) || le instanceof Player || le instanceof HamsterRobot
                || le instanceof HamsterVehicle || le instanceof Hamster || le instanceof ArmorStand
                || (owner != null && isPilotsOwn(le, owner));
    }

    /** Robots, vehicles and tamed pets that belong to the given player. */
    protected boolean isPilotsOwn(LivingEntity le, UUID player) {
        if (le instanceof HamsterRobot r) return player.equals(r.getOwner());
        if (le instanceof HamsterVehicle v) return player.equals(v.getOwner());
        if (le instanceof TamableAnimal t) return player.equals(t.m_21805_());
        return false;
    }

    /** Whether a mob may be grabbed for a flight move: never players, mobs carrying a player, the
     *  pilot's own, the Ender Dragon; hostile ones only when asked. */
    protected boolean canJetpackGrab(LivingEntity le, @Nullable Player pilot, boolean hostileOnly) {
        if (!(le instanceof Mob) || !le.m_6084_() || le.m_213877_() || le.m_5833_() || le instanceof EnderDragon) return false;
        if (isProtected(le) || (pilot != null && isPilotsOwn(le, pilot.m_20148_()))) return false;
        if (le.m_20197_().stream().anyMatch(p -> p instanceof Player) || le.m_20202_() instanceof Player) return false;
        return !hostileOnly || isHostileTarget(le, pilot);
    }

    /** The grabbable mob under the crosshair, else the nearest hostile one in a cone ahead. */
    @Nullable
    protected LivingEntity findJetpackTarget(Player driver) {
        LivingEntity aimed = aimEntity(driver, 24.0);
        if (aimed != null && canJetpackGrab(aimed, driver, true)) return aimed;
        Vec3 fwd = Vec3.m_82498_(0f, driver.m_146908_());
        Vec3 c = m_20182_();
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82377_(16.0, 6.0, 16.0),
                e -> canJetpackGrab(e, driver, true))) {
            Vec3 d = e.m_20182_().m_82546_(c);
            double h = Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_);
            if (h > 16.0 || (h > 0.5 && (d.f_82479_ * fwd.f_82479_ + d.f_82481_ * fwd.f_82481_) / h < Math.cos(Math.toRadians(60)))) continue;
            if (h < bestDist && m_142582_(e)) {
                bestDist = h;
                best = e;
            }
        }
        return best;
    }

    /** Ultimate: sprint to the targeted mob, grab it, fly up, burn its head, hurl it down and land. */
    public boolean jetpackGrab(Player driver) {
        if (m_9236_().f_46443_ || getDriver() != driver) return false;
        if (flightPhase() == FLIGHT_RUN) {
            abortJetpack(null);
            return true;
        }
        if (!mayUse(driver, jetpackSlot())) return false;
        if (getHeld() != null) {
            say(driver, Component.m_237115_("message.hamstermod.jetpack_hands_full"));
            return false;
        }
        LivingEntity target = findJetpackTarget(driver);
        if (target == null) {
            say(driver, Component.m_237115_("message.hamstermod.jetpack_no_target"));
            return false;
        }
        beginRunUp(target);
        ModLog.event("[jetpack] {} targets {}", driver.m_7755_().getString(), target.m_7755_().getString());
        return true;
    }

    /** Starts the sprint at a mob. */
    protected void beginRunUp(LivingEntity target) {
        jetTarget = target;
        f_19804_.m_135381_(DATA_JET_TARGET, target.m_19879_());
        setFlight(FLIGHT_RUN);
        ModSounds.play(this, ModSounds.HIMS_SHOUT.get(), 1.5f, 1.1f);
    }

    /** Calls the move off: drops the held mob and tells the driver why (if a key is given). */
    protected void abortJetpack(@Nullable String messageKey) {
        if (m_9236_() instanceof ServerLevel s) releaseHeld(s);
        endFlight();
        Player d = getDriver();
        if (messageKey != null && d != null) say(d, Component.m_237115_(messageKey));
        ModLog.event("[jetpack] aborted ({})", messageKey);
    }

    /** The grab beat is over: lift off. */
    protected void onJetGrabbed(ServerLevel server) {
        m_21573_().m_26573_();
        flightBaseY = m_20186_();
        flightTopY = flightBaseY + freeHeight(ModServerConfig.f(ModServerConfig.JETPACK_GRAB_HEIGHT));
        setFlight(FLIGHT_RISE);
        Vec3 feet = m_20182_();
        ModSounds.play(server, feet.f_82479_, feet.f_82480_ + 2.0, feet.f_82481_, ModSounds.JETPACK_IGNITE.get(), m_5720_(), 1.5f, 1.0f);
        ModNetwork.sendRing(server, feet.m_82520_(0, 0.1, 0), 4f, 0);
    }

    /** Subclasses run their own flight phases here; true if the phase was theirs. */
    protected boolean tickSpecialFlight(ServerLevel s, int phase, long t) {
        return false;
    }

    private void tickFlight(ServerLevel server) {
        int phase = flightPhase();
        long t = now() - f_19804_.m_135370_(DATA_FLIGHT_START);
        if (tickSpecialFlight(server, phase, t)) return;
        // the Jetpack Grab's scene stays open while the move runs (the cutscene mob shield), as the Speaker opens its own
        if (ModServerConfig.b(ModServerConfig.JETPACK_GRAB_CUTSCENE)) Cutscenes.scene(server, this, getDriver(), 1);
        Entity held = getHeld();
        switch (phase) {
            case FLIGHT_RUN -> {
                LivingEntity tg = jetTarget;
                if (tg == null || !tg.m_6084_() || tg.m_9236_() != m_9236_() || t > RUN_TIMEOUT) {
                    abortJetpack("message.hamstermod.jetpack_no_target");
                    return;
                }
                if (m_20270_(tg) <= m_20205_() / 2 + tg.m_20205_() / 2 + 1.5) {
                    m_21573_().m_26573_();
                    if (tg.m_20159_()) tg.m_8127_();
                    if (tg.m_7998_(this, true)) {
                        setSeat(DATA_HELD, tg);
                        setFlight(FLIGHT_GRAB);
                        ModSounds.play(this, ModSounds.MINI_GRAB.get(), 1.5f, 0.7f);
                    } else {
                        abortJetpack("message.hamstermod.jetpack_no_target");
                    }
                }
            }
            case FLIGHT_GRAB -> {
                if (held == null) {
                    abortJetpack("message.hamstermod.jetpack_no_target");
                } else if (t >= GRAB_TICKS) {
                    onJetGrabbed(server);
                }
            }
            case FLIGHT_RISE -> {
                float x = Math.min(1f, t / (float) RISE_TICKS);
                flyTo(flightBaseY + (flightTopY - flightBaseY) * (1f - (1f - x) * (1f - x)));
                if (t >= RISE_TICKS) setFlight(FLIGHT_HOVER);
            }
            case FLIGHT_HOVER -> {
                flyTo(flightTopY + 0.1 * Math.sin(t * 0.2));
                if (t % (HOVER_TICKS / 10) == 0 && held instanceof LivingEntity le && le.m_6084_()) {
                    burnHead(server, le, ModServerConfig.f(ModServerConfig.JETPACK_GRAB_DAMAGE) / 10f, attackSource(getDriver()));
                }
                if (t >= HOVER_TICKS || held == null) setFlight(FLIGHT_THROW);
            }
            case FLIGHT_THROW -> {
                flyTo(flightTopY);
                if (t == THROW_TICKS / 2 && held instanceof LivingEntity le) {
                    releaseHeld(server);
                    Vec3 fwd = Vec3.m_82498_(0f, f_20883_);
                    le.m_20256_(new Vec3(fwd.f_82479_ * 0.6, -1.6, fwd.f_82481_ * 0.6));
                    le.f_19864_ = true;
                    thrown = le;
                    thrownAt = now();
                    ModNetwork.sendThrow(server, this, le);
                }
                if (t >= THROW_TICKS) setFlight(FLIGHT_DESCEND);
            }
            case FLIGHT_DESCEND -> {
                double gap = groundGap(64.0);
                flyTo(m_20186_() - Math.min(0.45, gap));
                if (gap <= 0.01 || m_20096_() || t > 400) {
                    setFlight(FLIGHT_LAND);
                    Vec3 feet = m_20182_();
                    ModSounds.play(server, feet.f_82479_, feet.f_82480_, feet.f_82481_, ModSounds.JETPACK_LAND.get(), m_5720_(), 1.2f, 1.0f);
                    ModNetwork.sendRing(server, feet.m_82520_(0, 0.1, 0), 4f, 2);
                }
            }
            case FLIGHT_LAND -> {
                if (t >= LAND_TICKS) {
                    endFlight();
                    setReady(CD_JETPACK, now() + ModServerConfig.i(ModServerConfig.JETPACK_GRAB_COOLDOWN));
                }
            }
            default -> endFlight();
        }
    }

    @Nullable
    private Entity driverOrThis() {
        Player d = getDriver();
        return d != null ? d : this;
    }

    /** One pulse of the core on a held mob's head: damage, and the blue flame or the core laser. */
    private void burnHead(ServerLevel server, LivingEntity le, float damage, DamageSource src) {
        Vec3 head = le.m_146892_();
        Vec3 core = corePos();
        le.f_19802_ = 0;
        le.m_6469_(src, damage);
        if (coreFiresFlame()) {
            BlueFlames.ignite(le, 40);
            server.m_8767_(ParticleTypes.f_123745_, head.f_82479_, head.f_82480_, head.f_82481_, 10, 0.3, 0.3, 0.3, 0.02);
        } else {
            ModNetwork.sendBeam(this, core, head, coreBeamKind());
        }
        ModSounds.play(server, head.f_82479_, head.f_82480_, head.f_82481_, ModSounds.FLAME_BURN.get(), m_5720_(), 1.0f, 1.0f);
    }

    // ---- what the removed Core Sacrifice showed (read by client code): never a faint, no core charge ----

    public int faintPhase() {
        return 0;
    }

    public int faintSide() {
        return 1;
    }

    public float faintYaw() {
        return m_146908_();
    }

    public float faintTip(float pt) {
        return 0f;
    }

    public float faintLimp(float pt) {
        return 0f;
    }

    public float eyesClosed(float pt) {
        return 0f;
    }

    public float coreCharge(float pt) {
        return 0f;
    }

    /** 0..1 glow of the core. */
    public float corePower(float pt) {
        return isBroken() ? 0.3f : 1f;
    }

    // ---- upgrade, damage, repair ----

    public boolean isUpgraded() {
        return f_19804_.m_135370_(DATA_UPGRADED);
    }

    /** The upgrade: the new armour and slots 8-10, max health to upgradedRobotMaxHealth, and the
     *  advancement for the players around. */
    public void startUpgrade() {
        f_19804_.m_135381_(DATA_UPGRADED, true);
        startAction(ACTION_UPGRADE);
        syncMaxHealth();
        m_21153_(m_21233_());
        if (m_9236_() instanceof ServerLevel server) {
            ModAdvancements.awardNear(server, m_20182_(), 32.0, ModAdvancements.ROBOT_UPGRADE);
            ModSounds.play(this, SoundEvents.f_11736_, 2.0f, 1.2f);
            ModLog.event("[robot] robot {} upgraded, max health {}", m_19879_(), m_21233_());
        }
    }

    /** The max health this robot should have. */
    public double targetMaxHealth() {
        return isUpgraded() ? ModServerConfig.get(ModServerConfig.UPGRADED_MAX_HEALTH) : BASE_MAX_HEALTH;
    }

    /** Sets the max health to {@link #targetMaxHealth()}, keeping the health fraction. */
    public void syncMaxHealth() {
        AttributeInstance attr = m_21051_(Attributes.f_22276_);
        double target = targetMaxHealth();
        if (attr == null || attr.m_22115_() == target) return;
        float fraction = m_21223_() / Math.max(1f, m_21233_());
        attr.m_22100_(target);
        m_21153_(Math.max(1f, fraction * (float) target));
    }

    /** The left arm is torn off. */
    public boolean isDamaged() {
        return f_19804_.m_135370_(DATA_DAMAGED);
    }

    public void setDamaged(boolean damaged) {
        f_19804_.m_135381_(DATA_DAMAGED, damaged);
    }

    /** Out of action until its repair time has passed. */
    public boolean isBroken() {
        return now() < f_19804_.m_135370_(DATA_BROKEN_UNTIL);
    }

    /** Puts the robot out of action for the given ticks: the driver is put out and nothing works. */
    public void breakForRepair(int ticks) {
        f_19804_.m_135381_(DATA_BROKEN_UNTIL, now() + ticks);
        laserFireAt = -1;
        coreLaserAt = -1;
        f_19804_.m_135381_(DATA_FLAME_UNTIL, 0L);
        Player d = getDriver();
        if (d != null) d.m_8127_();
        m_21573_().m_26573_();
        ModLog.event("[robot] robot {} broken for {} ticks", m_19879_(), ticks);
    }

    /** What the robot drops as an item. */
    protected ItemStack robotItem() {
        return new ItemStack(ModItems.HAMSTER_ROBOT_ITEM.get());
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        super.m_7472_(source, looting, hitByPlayer);
        if (!m_19880_().contains("hamstermod_event")) m_19983_(robotItem());
    }

    // ---- rage ----

    public boolean isRaging() {
        return now() < f_19804_.m_135370_(DATA_RAGE_UNTIL);
    }

    public int rageSecondsLeft() {
        return (int) Math.max(0L, (f_19804_.m_135370_(DATA_RAGE_UNTIL) - now() + 19) / 20);
    }

    /** Rage for the given ticks: red eyes, and RageMode multiplies the damage it deals. */
    public void startRage(int ticks) {
        f_19804_.m_135381_(DATA_RAGE_UNTIL, now() + ticks);
        ModSounds.play(this, ModSounds.ROBOT_RAGE_ROAR.get(), 2.0f, 1.0f);
        ModLog.event("[rage] robot {} rages for {} ticks", m_19879_(), ticks);
    }

    /** Rage set off by a fallen mini: the robot goes after its killer. */
    public void armMiniRage(@Nullable Entity killer) {
        miniRage = true;
        rageTarget = killer;
    }

    public boolean isMiniRage() {
        return miniRage;
    }

    /** The fist animation of a rage punch. */
    protected void rageFistAnim() {
        startAction(ACTION_PUNCH);
    }

    /** A punch played by a cutscene. */
    public void cinematicPunch(int len) {
        startAction(ACTION_PUNCH);
    }

    /** Without a driver a raging robot walks to its foe (the killer, else the nearest enemy) and punches. */
    private void tickRage(ServerLevel server) {
        boolean raging = isRaging();
        if (wasRaging && !raging) {
            miniRage = false;
            rageTarget = null;
        }
        wasRaging = raging;
        if (!raging || getDriver() != null || isBusy() || m_6107_()) return;
        LivingEntity foe = rageTarget instanceof LivingEntity le && le.m_6084_() && le.m_9236_() == server
                && le.m_20280_(this) < 48 * 48 ? le : null;
        if (foe == null) {
            foe = server.m_6443_(LivingEntity.class, m_20191_().m_82400_(16.0), e -> e instanceof Enemy && canStrike(e, null))
                    .stream().min(Comparator.comparingDouble(e -> e.m_20280_(this))).orElse(null);
        }
        if (foe == null) return;
        m_21573_().m_5624_(foe, 1.2);
        if (m_20270_(foe) <= m_20205_() / 2 + foe.m_20205_() / 2 + 2.0 && ticksLeft(CD_PUNCH) <= 0) {
            setReady(CD_PUNCH, now() + ModServerConfig.i(ModServerConfig.PUNCH_COOLDOWN));
            rageFistAnim();
            strike(foe, ModServerConfig.f(ModServerConfig.PUNCH_DAMAGE), null);
            Vec3 at = foe.m_20191_().m_82399_();
            ModSounds.punch(server, at.f_82479_, at.f_82480_, at.f_82481_, true, 0.7f);
        }
    }

    // ---- scenes ----

    public int cinePose() {
        return f_19804_.m_135370_(DATA_CINE_POSE);
    }

    /** Pose held during a scene: 0 none, 1 cheer, 3 arms forward. */
    public void setCinePose(int pose) {
        f_19804_.m_135381_(DATA_CINE_POSE, pose);
    }

    /** Busy with a move of several ticks: no other scene or move may start. */
    public boolean isBusy() {
        return flightPhase() != 0 || isBroken() || laserFireAt >= 0 || coreLaserAt >= 0 || isFlaming();
    }

    // ---- terrain: propellers and dig mode ----

    public boolean isDigMode() {
        return f_19804_.m_135370_(DATA_DIG);
    }

    public boolean propellerMode() {
        return f_19804_.m_135370_(DATA_PROPELLER);
    }

    /** Dig toggle (swap-offhand key). */
    public void toggleDigMode(Player driver) {
        if (m_9236_().f_46443_ || getDriver() != driver) return;
        if (!isDigMode() && !ModServerConfig.b(ModServerConfig.DIG_MODE_ENABLED)) {
            say(driver, Component.m_237115_("message.hamstermod.dig_disabled"));
            return;
        }
        f_19804_.m_135381_(DATA_DIG, !isDigMode());
        say(driver, Component.m_237115_(isDigMode() ? "message.hamstermod.dig_on" : "message.hamstermod.dig_off"));
    }

    /** Propeller swim is allowed now. */
    protected boolean canPropellerSwim() {
        return ModServerConfig.b(ModServerConfig.ROBOT_SWIM_ENABLED) && !isBroken() && flightPhase() == 0;
    }

    private boolean waterAt(double dy) {
        return m_9236_().m_8055_(BlockPos.m_274561_(m_20185_(), m_20186_() + dy, m_20189_())).m_60713_(Blocks.f_49990_);
    }

    /** Deep water: water over the feet and the block above them, or afloat over more water. */
    private boolean inDeepWater() {
        return m_20069_() && (waterAt(1.1) || waterAt(-0.9));
    }

    /** Breaks the blocks ahead (3 wide, robot height) while the driver walks forward in dig mode. */
    private void tickDig(ServerLevel server, Player driver) {
        if (f_19797_ % DIG_INTERVAL != 0 || driver.f_20902_ <= 0 || !server.m_46469_().m_46207_(GameRules.f_46132_)) return;
        float max = ModServerConfig.f(ModServerConfig.DIG_MAX_HARDNESS);
        boolean entities = ModServerConfig.b(ModServerConfig.DIG_BREAKS_BLOCK_ENTITIES);
        int height = (int) Math.ceil(m_20206_());
        for (int side = -1; side <= 1; side++) {
            Vec3 at = local(side, 0.5, m_20205_() / 2 + 0.6);
            for (int y = 0; y < height; y++) {
                BlockPos pos = BlockPos.m_274561_(at.f_82479_, m_20186_() + 0.5 + y, at.f_82481_);
                BlockState state = server.m_8055_(pos);
                if (state.m_60795_()) continue;
                float hardness = state.m_60800_(server, pos);
                if (hardness < 0 || hardness > max) continue;
                if (!entities && server.m_7702_(pos) != null) continue;
                digPositions.add(new DigMark(pos.m_7949_(), now() + 2));
                server.m_46953_(pos, true, this);
            }
        }
    }

    private record DigMark(BlockPos pos, long until) {}

    /** Blocks dig mode broke in the last ticks: the item entities appearing there are its drops. */
    private static final List<DigMark> digPositions = new ArrayList<>();

    /** Tags an item entity spawned where dig mode just broke a block. */
    public static void tagDigDrop(Entity e) {
        if (!(e instanceof ItemEntity) || digPositions.isEmpty()) return;
        long now = e.m_9236_().m_46467_();
        digPositions.removeIf(m -> m.until() < now);
        BlockPos at = e.m_20183_();
        for (DigMark m : digPositions) {
            if (m.pos().m_123331_(at) <= 2.0) {
                e.m_20049_(DIG_DROP);
                return;
            }
        }
    }

    public static boolean isDigDrop(Entity item) {
        return item.m_19880_().contains(DIG_DROP);
    }

    /** A player inside a robot does not pick up its dig drops (they stay on the ground). */
    public static boolean blocksDigPickup(Player player) {
        return player.m_20202_() instanceof HamsterRobot;
    }

    /** Riders of a robot with propellers do not run out of air. */
    public static boolean giveRidersAir(LivingEntity e) {
        return e.m_20202_() instanceof HamsterRobot && ModServerConfig.b(ModServerConfig.ROBOT_SWIM_ENABLED);
    }

    // ---- carried players and mobs ----

    /** A carried player dropped on logout lands without fall damage. */
    public static void markCarrySafe(Player player) {
        player.getPersistentData().m_128379_(CARRY_SAFE, true);
        player.f_19789_ = 0f;
    }

    /** Damage a carried player is spared: falls and walls while carried (or after being dropped on
     *  logout), and the robot's own hits. */
    public static boolean carryHarmless(Player player, DamageSource source) {
        boolean fall = source.m_269533_(DamageTypeTags.f_268549_);
        if (player.getPersistentData().m_128471_(CARRY_SAFE)) {
            if (fall || player.m_20096_() || player.m_20069_()) player.getPersistentData().m_128473_(CARRY_SAFE);
            if (fall) return true;
        }
        if (!(player.m_20202_() instanceof HamsterRobot r) || r.getDriver() == player) return false;
        return fall || source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268613_)
                || source.m_7639_() == r || source.m_7639_() == r.getDriver();
    }

    /** A mob that turns on a robot's rider turns on the robot instead. */
    @Nullable
    public static HamsterRobot meleeRedirect(Mob mob, @Nullable LivingEntity newTarget) {
        if (newTarget instanceof Player p && p.m_20202_() instanceof HamsterRobot r && r.m_6084_() && mob != r) return r;
        return null;
    }

    // ---- client actions (one-shot animations) ----

    /** Server: plays a one-shot animation on every client. */
    protected void startAction(int action) {
        if (m_9236_().f_46443_) return;
        f_19804_.m_135381_(DATA_ACTION, action);
        f_19804_.m_135381_(DATA_ACTION_START, now());
    }

    /** The action whose animation plays (it may have ended: see the seconds). */
    public int getClientAction(float pt) {
        return f_19804_.m_135370_(DATA_ACTION);
    }

    /** Seconds since the current action started. */
    public float getClientActionSeconds(float pt) {
        return (now() - f_19804_.m_135370_(DATA_ACTION_START) + pt) / 20f;
    }

    @Nullable
    private AnimationState stateFor(int action) {
        return switch (action) {
            case ACTION_MOUNT -> mountState;
            case ACTION_DISMOUNT -> dismountState;
            case ACTION_PICK_UP -> pickUpState;
            case ACTION_PUT_DOWN -> putDownState;
            case ACTION_SHOULDER -> shoulderState;
            case ACTION_HEAD -> headState;
            case ACTION_PUNCH -> punchState;
            case ACTION_CORE -> coreState;
            case ACTION_SLASH -> slashState;
            case ACTION_UPGRADE -> upgradeState;
            case ACTION_SHIELD -> shieldState;
            default -> null;
        };
    }

    /** Length in ticks of each action's animation. */
    private static int actionTicks(int action) {
        return switch (action) {
            case ACTION_PUNCH -> 10;
            case ACTION_SLASH -> 12;
            case ACTION_CORE -> 20;
            case ACTION_UPGRADE -> 40;
            case ACTION_SHIELD -> 20;
            default -> 30;
        };
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_FLIGHT.equals(key) && m_9236_().f_46443_) flightPhaseChanged.accept(this);
        if (DATA_DAMAGED.equals(key) && m_9236_().f_46443_ && isDamaged()) armTorn.accept(this);
        if (DATA_ACTION_START.equals(key) && m_9236_().f_46443_) {
            int action = f_19804_.m_135370_(DATA_ACTION);
            for (int a = ACTION_MOUNT; a <= ACTION_VISOR; a++) {
                AnimationState s = stateFor(a);
                if (s != null && a != action) s.m_216973_();
            }
            AnimationState s = stateFor(action);
            if (s != null) s.m_216977_(f_19797_);
            actionTick = f_19797_;
        }
    }

    private void clientTick() {
        int action = f_19804_.m_135370_(DATA_ACTION);
        AnimationState s = stateFor(action);
        if (s != null && s.m_216984_() && action != ACTION_SHIELD && f_19797_ - actionTick > actionTicks(action)) s.m_216973_();
        if (action == ACTION_SHIELD && s != null && s.m_216984_() && !isShielding(0f)
                && f_19797_ - actionTick > actionTicks(action)) s.m_216973_();
        propellerOutO = propellerOut;
        propellerOut = Mth.m_14036_(propellerOut + (propellerMode() ? 0.1f : -0.1f), 0f, 1f);
        if (isFlaming()) flaming.accept(this);
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel server)) {
            clientTick();
            return;
        }
        if (!healthSynced) {
            healthSynced = true;
            syncMaxHealth();
        }
        tickSeats(server);
        tickLaser();
        tickCore(server);
        if (flightPhase() != 0) tickFlight(server);
        tickThrown(server);
        // the Scientist Hims finished the repair after a Meteor Smash: repaired, upgraded, the Meteor cooldown starts
        if (wasBroken && !isBroken() && m_6084_()) {
            setDamaged(false);
            startUpgrade();
            setV160Cooldown(false, ModServerConfig.i(ModServerConfig.METEOR_COOLDOWN));
        }
        wasBroken = isBroken();
        f_19804_.m_135381_(DATA_PROPELLER, canPropellerSwim() && inDeepWater());
        Player driver = getDriver();
        if (isDigMode() && driver != null && !isBusy()) tickDig(server, driver);
        tickRage(server);
    }

    /** Clears seats whose rider left, drops carried players when they must go, and notes a driver's exit. */
    private void tickSeats(ServerLevel server) {
        int driverId = f_19804_.m_135370_(DATA_DRIVER);
        if (driverId >= 0 && getDriver() == null) {
            setSeat(DATA_DRIVER, null);
            startAction(ACTION_DISMOUNT);
        }
        for (EntityDataAccessor<Integer> seat : List.of(DATA_HELD, DATA_SHOULDER, DATA_HEAD)) {
            if (f_19804_.m_135370_(seat) >= 0 && seated(seat) == null) setSeat(seat, null);
        }
        if (mustReleaseCarriedPlayers()) {
            for (Entity e : new ArrayList<>(m_20197_())) {
                if (e instanceof Player p && p != getDriver() && isRole(p)) putDown(p);
            }
        }
        // a passenger without a seat (after a reload): a player drives, anything else steps off
        for (Entity e : new ArrayList<>(m_20197_())) {
            if (e == getDriver() || isRole(e)) continue;
            if (e instanceof Player p && getDriver() == null) setSeat(DATA_DRIVER, p);
            else e.m_8127_();
        }
    }

    /** The hurled mob takes the slam when it lands (instead of its own fall damage). */
    private void tickThrown(ServerLevel server) {
        LivingEntity le = thrown;
        if (le == null) return;
        if (!le.m_6084_() || le.m_9236_() != server || now() - thrownAt > 100) {
            thrown = null;
            return;
        }
        le.f_19789_ = 0f;
        if (le.m_20096_() || le.m_20069_()) {
            thrown = null;
            le.f_19802_ = 0;
            le.m_6469_(ModDamageTypes.source(server, ModDamageTypes.JETPACK_SLAM, this, driverOrThis()),
                    ModServerConfig.f(ModServerConfig.JETPACK_GRAB_SLAM_DAMAGE));
            ModNetwork.sendSlam(server, le, le.m_20182_(), 3f);
            ModSounds.play(server, le.m_20185_(), le.m_20186_(), le.m_20189_(), SoundEvents.f_11913_, m_5720_(), 1.5f, 1.2f);
            ModLog.event("[jetpack] slam on {}, hp {}", le.m_7755_().getString(), le.m_21223_());
        }
    }

    // ---- driving ----

    @Override
    protected boolean m_6107_() {
        return super.m_6107_() || isBroken();
    }

    /** Walks with the input (the driver's, via the ridden input below); sprints at the target in a
     *  run-up; propellers in deep water. Flight moves past the run-up move the robot themselves. */
    @Override
    public void m_7023_(Vec3 input) {
        if (flightPhase() >= FLIGHT_GRAB) return;
        if (isBroken()) {
            super.m_7023_(Vec3.f_82478_);
            return;
        }
        if (flightPhase() == FLIGHT_RUN) {
            Entity tg = jetTargetEntity();
            if (tg != null) {
                Vec3 d = tg.m_20182_().m_82546_(m_20182_());
                float yaw = (float) (Mth.m_14136_(d.f_82481_, d.f_82479_) * 57.29577951308232) - 90f;
                m_146922_(Mth.m_14148_(m_146908_(), yaw, 20f));
                f_20883_ = f_20885_ = m_146908_();
                m_7910_((float) m_21133_(Attributes.f_22279_) * 1.8f);
                input = new Vec3(0, 0, 1);
            }
            super.m_7023_(input);
            return;
        }
        Player driver = getDriver();
        if (propellerMode()) {
            int vertical = driver != null ? swimVerticalInput.getAsInt() : 0;
            Vec3 v = m_20184_();
            double vy = vertical > 0 ? 0.12 : vertical < 0 ? -0.12
                    : waterAt(1.0) ? 0.06 : v.f_82480_ * 0.5; // float up to the surface
            m_20334_(v.f_82479_, vy, v.f_82481_);
            m_20242_(true);
            super.m_7023_(input);
            m_20242_(false);
            return;
        }
        super.m_7023_(input);
    }

    /** The body turns toward the driver's facing. */
    @Override
    protected void m_274498_(Player player, Vec3 input) {
        super.m_274498_(player, input);
        f_19859_ = m_146908_();
        m_146922_(Mth.m_14148_(m_146908_(), player.m_146908_(), TURN_SPEED));
        m_146926_(0);
        f_20883_ = f_20885_ = m_146908_();
    }

    /** Strafing and reversing at half speed; no driving while out of action or in a move. */
    @Override
    protected Vec3 m_274312_(Player player, Vec3 input) {
        if (isBroken() || flightPhase() != 0) return Vec3.f_82478_;
        float forward = player.f_20902_;
        if (forward < 0) forward *= 0.5F;
        return new Vec3(player.f_20900_ * 0.5F, 0.0, forward);
    }

    @Override
    protected float m_245547_(Player player) {
        return (float) m_21133_(Attributes.f_22279_);
    }

    // ---- damage ----

    /** Riders cannot hurt it; the shield lets shieldDamageFactor through, mobs robotMobDamageFactor. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity attacker = source.m_7639_();
        if (attacker != null && (attacker == this || m_20363_(attacker))) return false;
        if (source.m_269533_(DamageTypeTags.f_268549_)) return false;
        if (isShielding(0f)) {
            amount *= ModServerConfig.f(ModServerConfig.SHIELD_DAMAGE_FACTOR);
            if (m_9236_() instanceof ServerLevel s) {
                Vec3 c = m_20191_().m_82399_();
                s.m_8767_(new DustParticleOptions(energyColor(), 2f), c.f_82479_, c.f_82480_, c.f_82481_, 10, 1.5, 2.0, 1.5, 0);
            }
        }
        if (attacker instanceof Mob && !(attacker instanceof HamsterRobot)) {
            amount *= ModServerConfig.f(ModServerConfig.MOB_DAMAGE_FACTOR);
        }
        return super.m_6469_(source, amount);
    }

    /** A Speaker's death plays its death act for the owner nearby, who is offered the rebuild as the body goes. */
    @Override
    protected void m_6153_() {
        if (this instanceof SpeakerHimsRobot s && !s.isRevenant() && !m_9236_().f_46443_) {
            if (f_20919_ == 0) SpeakerRevenge.onDeathStart(s);
            if (f_20919_ == 19) SpeakerRevenge.offer(s);
        }
        super.m_6153_();
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    /** Legs dangle in the air moves, or when falling fast. */
    public boolean legsAirborne() {
        int ph = flightPhase();
        if (ph == FLIGHT_RISE || ph == FLIGHT_HOVER || ph == FLIGHT_DESCEND || ph == FLIGHT_THROW
                || (ph >= 12 && ph <= 14) || ph == 17 || (ph >= 19 && ph <= 21)) return true;
        return !m_20096_() && !m_20069_() && m_20184_().f_82480_ < -0.5;
    }

    // ---- right-click: repair, board ----

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        boolean client = m_9236_().f_46443_;
        if (HamsterVehicle.tryRepair(this, player, stack)) return InteractionResult.m_19078_(client);
        if (!player.m_6144_() && player.m_20202_() != this && canBeBoardedBy(player)) {
            if (!client) beginMount(player);
            return InteractionResult.m_19078_(client);
        }
        return InteractionResult.PASS;
    }

    // ---- saving ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128379_("Upgraded", isUpgraded());
        tag.m_128379_("Damaged", isDamaged());
        tag.m_128379_("DigMode", isDigMode());
        tag.m_128356_("BrokenTicks", Math.max(0L, f_19804_.m_135370_(DATA_BROKEN_UNTIL) - now()));
        tag.m_128356_("RageTicks", Math.max(0L, f_19804_.m_135370_(DATA_RAGE_UNTIL) - now()));
        tag.m_128356_("MemoryTick", lastMemoryTick);
        CompoundTag cds = new CompoundTag();
        for (int i = 0; i < CD_COUNT; i++) {
            long left = readyAt(i) >= Long.MAX_VALUE / 8 ? -1L : ticksLeft(i);
            if (left != 0) cds.m_128356_(CD_NAMES[i], left);
        }
        tag.m_128365_("Cooldowns", cds);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        long now = now();
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        f_19804_.m_135381_(DATA_UPGRADED, tag.m_128471_("Upgraded"));
        f_19804_.m_135381_(DATA_DAMAGED, tag.m_128471_("Damaged"));
        f_19804_.m_135381_(DATA_DIG, tag.m_128471_("DigMode"));
        f_19804_.m_135381_(DATA_BROKEN_UNTIL, now + Math.max(0L, tag.m_128454_("BrokenTicks")));
        f_19804_.m_135381_(DATA_RAGE_UNTIL, now + Math.max(0L, tag.m_128454_("RageTicks")));
        if (tag.m_128441_("MemoryTick")) lastMemoryTick = tag.m_128454_("MemoryTick");
        CompoundTag cds = tag.m_128469_("Cooldowns");
        for (int i = 0; i < CD_COUNT; i++) {
            long left = cds.m_128454_(CD_NAMES[i]);
            setReady(i, left < 0 ? Long.MAX_VALUE / 4 : now + left);
        }
        // flight moves are not saved: a robot saved mid-flight comes back on normal gravity
        m_20242_(false);
        // a changed upgradedRobotMaxHealth raises (or lowers) it now, keeping its HP fraction
        syncMaxHealth();
        healthSynced = true;
    }
}
