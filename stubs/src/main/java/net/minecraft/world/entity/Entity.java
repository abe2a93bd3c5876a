// Stand-in for Minecraft's Entity: only what the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMountEvent;

public abstract class Entity {
    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
        public boolean m_146965_() { return destroy; } // shouldDestroy
    }
    @FunctionalInterface public interface MoveFunction { void m_20372_(Entity e, double x, double y, double z); } // accept

    private static final AtomicInteger IDS = new AtomicInteger();
    // shared flags: bit 1 shift, 5 invisible, 6 glowing
    private static final EntityDataAccessor<Integer> DATA_FLAGS = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_SILENT = SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135035_);

    private final EntityType<?> type;
    private Level level;
    private int id = IDS.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    public double f_19854_, f_19855_, f_19856_; // xo, yo, zo
    public double f_19790_, f_19791_, f_19792_; // xOld, yOld, zOld
    public float f_19859_, f_19860_; // yRotO, xRotO
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private EntityDimensions dimensions;
    private boolean onGround;
    public boolean f_19862_, f_19863_, f_201939_; // horizontalCollision, verticalCollision, verticalCollisionBelow
    public boolean f_19864_, f_19812_, f_19794_, f_19811_, f_146808_; // hurtMarked, hasImpulse, noPhysics, noCulling, isInPowderSnow
    public float f_19789_; // fallDistance
    public int f_19797_, f_19802_; // tickCount, invulnerableTime
    protected final RandomSource f_19796_ = RandomSource.m_216327_(); // random
    protected final SynchedEntityData f_19804_; // entityData
    @Nullable private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable private RemovalReason removalReason;
    private boolean invulnerable;
    @Nullable private Component customName;
    private int remainingFireTicks;
    private float maxUpStep;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        // Only the shared flags, no-gravity and silent entries are synched here, while Minecraft's
        // Entity also syncs air supply, custom name and its visibility, pose and frozen ticks.
        this.f_19804_.m_135372_(DATA_FLAGS, 0);
        this.f_19804_.m_135372_(DATA_NO_GRAVITY, false);
        this.f_19804_.m_135372_(DATA_SILENT, false);
        this.m_8097_();
        this.m_6034_(0, 0, 0);
    }

    protected abstract void m_8097_(); // defineSynchedData
    protected abstract void m_7378_(CompoundTag tag); // readAdditionalSaveData
    protected abstract void m_7380_(CompoundTag tag); // addAdditionalSaveData
    public void m_7350_(EntityDataAccessor<?> key) {} // onSyncedDataUpdated
    public SynchedEntityData m_20088_() { return f_19804_; } // getEntityData

    // ---- identity ----
    public int m_19879_() { return id; } // getId
    public void setId(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; } // getUUID
    public void m_20084_(UUID id) { this.uuid = id; } // setUUID
    public String m_20149_() { return uuid.toString(); } // getStringUUID
    public EntityType<?> m_6095_() { return type; } // getType
    public Level m_9236_() { return level; } // level
    public void setLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer m_20194_() { return level.m_7654_(); } // getServer
    public DamageSources m_269291_() { return level.m_269111_(); } // damageSources
    public RandomSource m_217043_() { return f_19796_; } // getRandom
    public Set<String> m_19880_() { return tags; } // getTags
    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); } // addTag
    public boolean m_20137_(String tag) { return tags.remove(tag); } // removeTag
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    // ---- position, rotation, motion ----
    public double m_20185_() { return x; } // getX
    public double m_20186_() { return y; } // getY
    public double m_20189_() { return z; } // getZ
    public double m_20227_(double f) { return y + m_20206_() * f; } // getY(scale)
    public double m_20188_() { return y + m_20192_(); } // getEyeY
    public double m_20208_(double f) { return x + m_20205_() * (2 * f_19796_.m_188500_() - 1) * f; } // getRandomX
    public double m_20262_(double f) { return z + m_20205_() * (2 * f_19796_.m_188500_() - 1) * f; } // getRandomZ
    public Vec3 m_20182_() { return new Vec3(x, y, z); } // position
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); } // blockPosition
    public Vec3 m_20318_(float pt) { return new Vec3(Mth.m_14139_(pt, f_19854_, x), Mth.m_14139_(pt, f_19855_, y), Mth.m_14139_(pt, f_19856_, z)); } // getPosition
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); } // getEyePosition
    public Vec3 m_20299_(float pt) { Vec3 p = m_20318_(pt); return p.m_82520_(0, m_20192_(), 0); } // getEyePosition(partial)
    public float m_20192_() { return dimensions.f_20378_ * 0.85F; } // getEyeHeight
    public void m_20343_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; } // setPosRaw
    public void m_6034_(double x, double y, double z) { m_20343_(x, y, z); this.bb = m_142242_(); } // setPos
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { // moveTo
        m_6027_(x, y, z);
        m_146922_(yRot); m_146926_(xRot);
        f_19859_ = yRot; f_19860_ = xRot;
    }
    public void m_6027_(double x, double y, double z) { // moveTo
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
    }
    public void m_6021_(double x, double y, double z) { // teleportTo
        m_6027_(x, y, z);
        for (Entity p : passengers) m_19956_(p, Entity::m_6027_);
    }
    public float m_146908_() { return yRot; } // getYRot
    public float m_146909_() { return xRot; } // getXRot
    public void m_146922_(float r) { this.yRot = r; } // setYRot
    public void m_146926_(float r) { this.xRot = r; } // setXRot
    public void m_5616_(float r) {} // setYHeadRot
    public void m_5618_(float r) {} // setYBodyRot
    public float m_6080_() { return 0; } // getYHeadRot
    public float m_5686_(float pt) { return pt == 1 ? xRot : Mth.m_14179_(pt, f_19860_, xRot); } // getViewXRot
    public float m_5675_(float pt) { return pt == 1 ? yRot : Mth.m_14179_(pt, f_19859_, yRot); } // getViewYRot
    public Vec3 m_20154_() { return m_20252_(1); } // getLookAngle
    public Vec3 m_20252_(float pt) { return Vec3.m_82498_(m_5686_(pt), m_5675_(pt)); } // getViewVector
    public Vec3 m_20184_() { return deltaMovement; } // getDeltaMovement
    public void m_20256_(Vec3 v) { this.deltaMovement = v; } // setDeltaMovement
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); } // setDeltaMovement
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); f_19812_ = true; } // push
    public void m_7334_(Entity e) { // push
        // Pushing happens even when either entity has noPhysics set, whereas Minecraft skips the
        // push in that case.
        if (m_20365_(e)) return;
        double dx = e.x - x, dz = e.z - z, d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx = dx / d * Math.min(1, 1 / d) * 0.05; dz = dz / d * Math.min(1, 1 / d) * 0.05;
        if (!m_20160_() && m_6094_()) m_5997_(-dx, 0, -dz);
        if (!e.m_20160_() && e.m_6094_()) e.m_5997_(dx, 0, dz);
    }
    public boolean m_20365_(Entity e) { return m_20201_() == e.m_20201_(); } // isPassengerOfSameVehicle
    public Entity m_20201_() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; } // getRootVehicle
    public void m_19920_(float speed, Vec3 input) { // moveRelative
        double len = input.m_82556_();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1 ? input.m_82541_() : input).m_82490_(speed);
        float s = Mth.m_14031_(yRot * ((float) Math.PI / 180F)), c = Mth.m_14089_(yRot * ((float) Math.PI / 180F));
        m_20256_(deltaMovement.m_82520_(v.f_82479_ * c - v.f_82481_ * s, v.f_82480_, v.f_82481_ * c + v.f_82479_ * s));
    }
    public double m_20238_(Vec3 p) { return p.m_82557_(m_20182_()); } // distanceToSqr
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); } // distanceToSqr
    public double m_20275_(double x, double y, double z) { double dx = this.x - x, dy = this.y - y, dz = this.z - z; return dx * dx + dy * dy + dz * dz; } // distanceToSqr
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); } // distanceTo
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) { // lerpTo
        m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot);
    }

    // ---- size ----
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); } // getDimensions
    /**
     * Always STANDING, where Minecraft reads the pose from synched data.
     */
    public Pose m_20089_() { return Pose.STANDING; } // getPose
    public float m_20205_() { return dimensions.f_20377_; } // getBbWidth
    public float m_20206_() { return dimensions.f_20378_; } // getBbHeight
    public void m_6210_() { this.dimensions = m_6972_(m_20089_()); this.bb = m_142242_(); } // refreshDimensions
    protected AABB m_142242_() { return dimensions.m_20384_(x, y, z); } // makeBoundingBox
    public AABB m_20191_() { return bb; } // getBoundingBox
    public final void m_20011_(AABB box) { this.bb = box; } // setBoundingBox
    /**
     * Grows the box by 0.5 on every side, while Minecraft's base Entity culls with the plain
     * bounding box.
     */
    public AABB m_6921_() { return bb.m_82400_(0.5); } // getBoundingBoxForCulling
    public boolean m_6783_(double distSqr) { double d = (bb.m_82362_() + bb.m_82376_() + bb.m_82385_()) / 3 * 64; return distSqr < d * d; } // shouldRenderAtSqrDistance
    public void m_274367_(float h) { this.maxUpStep = h; } // setMaxUpStep
    public float m_274421_() { return maxUpStep; } // maxUpStep

    // ---- ticking and movement ----
    public void m_8119_() { m_6075_(); } // tick
    public void m_6075_() { // baseTick
        f_19790_ = f_19854_ = x; f_19791_ = f_19855_ = y; f_19792_ = f_19856_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
        f_19797_++;
        if (f_19802_ > 0) f_19802_--;
        // Fire-immune entities lose one fire tick per tick here, and fire damage is dealt even in
        // lava. Minecraft drains fire-immune entities four ticks at a time and skips the damage in
        // lava.
        if (remainingFireTicks > 0) {
            if (!m_5825_() && remainingFireTicks % 20 == 0 && !level.f_46443_) m_6469_(m_269291_().m_269549_(), 1.0F);
            remainingFireTicks--;
        }
        if (!level.f_46443_) setFlag(0, remainingFireTicks > 0);
        // A fixed floor of -128 is used here, where Minecraft discards entities below the level's
        // minimum build height minus 64.
        if (y < -128) m_6088_();
    }
    protected void m_6088_() { m_146870_(); } // onBelowWorld
    public void m_6083_() { // rideTick
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) vehicle.m_7332_(this);
    }
    public boolean m_20096_() { return onGround; } // onGround
    public void m_6853_(boolean g) { this.onGround = g; } // setOnGround
    public boolean m_20068_() { return f_19804_.m_135370_(DATA_NO_GRAVITY); } // isNoGravity
    public void m_20242_(boolean b) { f_19804_.m_135381_(DATA_NO_GRAVITY, b); } // setNoGravity
    public void m_183634_() { f_19789_ = 0; } // resetFallDistance

    public void m_6478_(MoverType type, Vec3 d) { // move
        if (f_19794_) { m_6034_(x + d.f_82479_, y + d.f_82480_, z + d.f_82481_); return; }
        Vec3 a = collide(d);
        if (a.m_82556_() > 1.0E-7) m_6034_(x + a.f_82479_, y + a.f_82480_, z + a.f_82481_);
        boolean hx = d.f_82479_ != a.f_82479_, hz = d.f_82481_ != a.f_82481_;
        f_19862_ = hx || hz;
        f_19863_ = d.f_82480_ != a.f_82480_;
        f_201939_ = f_19863_ && d.f_82480_ < 0;
        onGround = f_201939_;
        if (onGround) {
            if (f_19789_ > 0) m_142535_(f_19789_, 1.0F, m_269291_().fall());
            f_19789_ = 0;
            BlockPos below = BlockPos.m_274561_(x, y - 0.2, z);
            // Step sounds fire on every eighth tick that has horizontal movement, not after a
            // walked distance as in Minecraft.
            if (a.m_165925_() > 1.0E-4 && f_19797_ % 8 == 0) m_7355_(below, level.m_8055_(below));
        } else if (a.f_82480_ < 0) f_19789_ -= (float) a.f_82480_;
        if (hx || hz || f_19863_) m_20334_(hx ? 0 : deltaMovement.f_82479_, f_19863_ ? 0 : deltaMovement.f_82480_, hz ? 0 : deltaMovement.f_82481_);
    }

    private Vec3 collide(Vec3 d) {
        AABB box = m_20191_();
        List<AABB> solids = solidBoxes(box.m_82369_(d).m_82377_(1, maxUpStep + 1, 1));
        Vec3 a = sweep(box, d, solids);
        boolean landed = onGround || (a.f_82480_ != d.f_82480_ && d.f_82480_ < 0);
        if (maxUpStep > 0 && landed && (a.f_82479_ != d.f_82479_ || a.f_82481_ != d.f_82481_)) {
            Vec3 up = sweep(box, new Vec3(d.f_82479_, maxUpStep, d.f_82481_), solids);
            Vec3 down = sweep(box.m_82383_(up), new Vec3(0, -up.f_82480_ + Math.min(0, d.f_82480_), 0), solids);
            Vec3 stepped = up.m_82549_(down);
            if (stepped.m_165925_() > a.m_165925_()) return stepped;
        }
        return a;
    }

    private List<AABB> solidBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (int bx = Mth.m_14107_(area.f_82288_); bx <= Mth.m_14107_(area.f_82291_); bx++)
            for (int by = Mth.m_14107_(area.f_82289_); by <= Mth.m_14107_(area.f_82292_); by++)
                for (int bz = Mth.m_14107_(area.f_82290_); bz <= Mth.m_14107_(area.f_82293_); bz++) {
                    BlockState s = level.m_8055_(new BlockPos(bx, by, bz));
                    // Each non-air block without fluid counts as a full cube, so slabs, fences and
                    // similar shapes collide differently from Minecraft, and any block holding
                    // fluid never collides. No entities or world border are checked.
                    if (s != null && !s.m_60795_() && s.m_60819_().m_76178_()) out.add(new AABB(bx, by, bz, bx + 1, by + 1, bz + 1)); // water has no collision
                }
        return out;
    }

    /**
     * Axes always go Y, X, Z, whereas Minecraft moves along Y first and then takes Z before X when
     * the Z movement is larger.
     */
    private static Vec3 sweep(AABB box, Vec3 d, List<AABB> solids) {
        double dy = d.f_82480_;
        for (AABB s : solids) dy = clip(1, box, s, dy);
        box = box.m_82386_(0, dy, 0);
        double dx = d.f_82479_;
        for (AABB s : solids) dx = clip(0, box, s, dx);
        box = box.m_82386_(dx, 0, 0);
        double dz = d.f_82481_;
        for (AABB s : solids) dz = clip(2, box, s, dz);
        return new Vec3(dx, dy, dz);
    }

    // how far `box` may travel along `axis` before touching `s`
    private static double clip(int axis, AABB box, AABB s, double delta) {
        double[] lo = {box.f_82288_, box.f_82289_, box.f_82290_}, hi = {box.f_82291_, box.f_82292_, box.f_82293_};
        double[] slo = {s.f_82288_, s.f_82289_, s.f_82290_}, shi = {s.f_82291_, s.f_82292_, s.f_82293_};
        for (int i = 0; i < 3; i++) if (i != axis && (hi[i] <= slo[i] + 1.0E-7 || lo[i] >= shi[i] - 1.0E-7)) return delta;
        if (delta > 0 && hi[axis] <= slo[axis] + 1.0E-7) return Math.min(delta, slo[axis] - hi[axis]);
        if (delta < 0 && lo[axis] >= shi[axis] - 1.0E-7) return Math.max(delta, shi[axis] - lo[axis]);
        return delta;
    }

    /**
     * Returns false without passing the fall on to passengers, which Minecraft's Entity does for
     * each passenger.
     */
    public boolean m_142535_(float dist, float mul, DamageSource src) { return false; } // causeFallDamage
    /**
     * Plays nothing, where Minecraft plays the block's step sound.
     */
    protected void m_7355_(BlockPos pos, BlockState state) {} // playStepSound
    public boolean m_5830_() { // isInWall
        if (f_19794_) return false;
        // Any non-air, fluid-free block at eye level counts, glass included, where Minecraft
        // counts only blocks that suffocate.
        double w = m_20205_() * 0.4, ey = m_20188_();
        AABB eye = new AABB(x - w, ey - 5.0E-7, z - w, x + w, ey + 5.0E-7, z + w);
        return !solidBoxes(eye).stream().filter(eye::m_82381_).toList().isEmpty();
    }
    /**
     * Any fluid at the feet counts, lava included, whereas Minecraft updates water contact each
     * tick from the water touching the bounding box.
     */
    public boolean m_20069_() { // isInWater: water (set by the mod or a test) at the feet
        return !m_9236_().m_8055_(BlockPos.m_274561_(m_20185_(), m_20186_() + 0.1, m_20189_())).m_60819_().m_76178_();
    }
    /**
     * Rain and bubble columns are ignored here.
     */
    public boolean m_20071_() { return m_20069_(); } // isInWaterRainOrBubble
    public boolean m_6094_() { return false; } // isPushable
    public boolean m_6087_() { return false; } // isPickable
    public PushReaction m_7752_() { return PushReaction.NORMAL; } // getPistonPushReaction

    // ---- flags ----
    private boolean flag(int bit) { return (f_19804_.m_135370_(DATA_FLAGS) & 1 << bit) != 0; }
    private void setFlag(int bit, boolean on) { int v = f_19804_.m_135370_(DATA_FLAGS); f_19804_.m_135381_(DATA_FLAGS, on ? v | 1 << bit : v & ~(1 << bit)); }
    public boolean m_6144_() { return flag(1); } // isShiftKeyDown
    public void m_20260_(boolean b) { setFlag(1, b); } // setShiftKeyDown
    public boolean m_20145_() { return flag(5); } // isInvisible
    public void m_6842_(boolean b) { setFlag(5, b); } // setInvisible
    public boolean m_142038_() { return flag(6); } // isCurrentlyGlowing
    public void m_146915_(boolean b) { setFlag(6, b); } // setGlowingTag
    public boolean m_20067_() { return f_19804_.m_135370_(DATA_SILENT); } // isSilent
    public void m_20225_(boolean b) { f_19804_.m_135381_(DATA_SILENT, b); } // setSilent
    public boolean m_20147_() { return invulnerable; } // isInvulnerable
    public void m_20331_(boolean b) { invulnerable = b; } // setInvulnerable
    public boolean m_5825_() { return type.m_20672_(); } // fireImmune
    /**
     * Fire-immune entities are never set alight and no fire protection is applied. Minecraft sets
     * the ticks regardless and lowers them by the Fire Protection enchantment for living entities.
     */
    public void m_20254_(int s) { if (!m_5825_()) remainingFireTicks = Math.max(remainingFireTicks, s * 20); } // setSecondsOnFire
    public void m_20095_() { remainingFireTicks = 0; } // clearFire
    public boolean m_6060_() { return !m_5825_() && (remainingFireTicks > 0 || level.f_46443_ && flag(0)); } // isOnFire
    public boolean m_5833_() { return false; } // isSpectator
    public boolean m_7307_(Entity other) { return false; } // isAlliedTo
    /**
     * Creative-mode players get no exemption here, unlike Minecraft, where their damage passes
     * invulnerability.
     */
    public boolean m_6673_(DamageSource src) { return removalReason != null || invulnerable && !src.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_); } // isInvulnerableTo
    public boolean m_6469_(DamageSource src, float amount) { if (!m_6673_(src)) f_19864_ = true; return false; } // hurt
    public void m_6074_() { m_142687_(RemovalReason.KILLED); } // kill
    public boolean m_6084_() { return removalReason == null; } // isAlive

    // ---- names and sounds ----
    public Component m_7755_() { return customName != null ? customName : Component.m_237115_(type.m_20675_()); } // getName
    public Component m_5446_() { return m_7755_(); } // getDisplayName
    @Nullable public Component m_7770_() { return customName; } // getCustomName
    public boolean m_8077_() { return customName != null; } // hasCustomName
    public void m_6593_(@Nullable Component c) { this.customName = c; } // setCustomName
    public void m_213846_(Component c) {} // sendSystemMessage
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; } // getSoundSource
    public void m_5496_(SoundEvent s, float vol, float pitch) { // playSound
        if (!m_20067_()) level.m_6263_(null, x, y, z, s, m_5720_(), vol, pitch);
    }

    // ---- removal ----
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); } // discard
    public void m_142687_(RemovalReason reason) { // remove
        if (removalReason == null) removalReason = reason;
        if (reason.m_146965_()) m_8127_();
        for (Entity p : List.copyOf(passengers)) p.m_8127_();
    }
    public boolean m_213877_() { return removalReason != null; } // isRemoved
    public void m_6043_() {} // checkDespawn
    /**
     * Only the destroy flag is read, so unloaded-with-player and changed-dimension removals count
     * as savable. Minecraft keeps a separate save flag and also skips passengers and vehicles
     * carrying exactly one player.
     */
    public boolean m_142391_() { return removalReason == null || !removalReason.m_146965_(); } // shouldBeSaved
    public void m_6457_(ServerPlayer p) {} // startSeenByPlayer
    public void m_6452_(ServerPlayer p) {} // stopSeenByPlayer
    public void m_7822_(byte id) {} // handleEntityEvent
    public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); } // getAddEntityPacket
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {} // setItemSlot
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player p, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; } // interact
    public void m_6123_(net.minecraft.world.entity.player.Player p) {} // playerTouch

    // ---- riding ----
    public boolean m_20329_(Entity v) { return m_7998_(v, false); } // startRiding
    public boolean m_7998_(Entity v, boolean force) { // startRiding
        if (v == vehicle) return false;
        for (Entity e = v; e != null; e = e.vehicle) if (e == this) return false;
        if (!force && !v.m_7310_(this)) return false;
        if (vehicle != null) m_8127_();
        // The event is posted after any earlier ride has ended, so a cancelled mount leaves the
        // entity dismounted, whereas Forge checks it first. Minecraft's canRide check is absent
        // too.
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, v, level, true))) return false;
        vehicle = v;
        v.passengers.add(this);
        return true;
    }
    protected boolean m_7310_(Entity p) { return passengers.isEmpty(); } // canAddPassenger
    public void m_8127_() { // stopRiding
        if (vehicle == null) return;
        Entity v = vehicle;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, v, level, false))) return;
        vehicle = null;
        v.passengers.remove(this);
    }
    public void m_20153_() { for (Entity p : List.copyOf(passengers)) p.m_8127_(); } // ejectPassengers
    @Nullable public Entity m_20202_() { return vehicle; } // getVehicle
    public boolean m_20159_() { return vehicle != null; } // isPassenger
    public boolean m_20160_() { return !passengers.isEmpty(); } // isVehicle
    public List<Entity> m_20197_() { return List.copyOf(passengers); } // getPassengers
    @Nullable public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); } // getFirstPassenger
    public boolean m_20363_(Entity e) { return passengers.contains(e); } // hasPassenger
    public Stream<Entity> m_142429_() { return Stream.concat(Stream.of(this), passengers.stream().flatMap(Entity::m_142429_)); } // getPassengersAndSelf
    @Nullable public LivingEntity m_6688_() { return null; } // getControllingPassenger
    public boolean m_21515_() { return !level.f_46443_; } // isEffectiveAi
    /** isControlledByLocalInstance: a vehicle steered by a player moves on that player's client, the rest on the server. */
    public boolean m_6109_() { return m_6688_() instanceof net.minecraft.world.entity.player.Player p ? p.m_7578_() : m_21515_(); }
    public void m_7332_(Entity p) { m_19956_(p, Entity::m_6034_); } // positionRider
    protected void m_19956_(Entity p, MoveFunction f) { // positionRider
        if (m_20363_(p)) f.m_20372_(p, x, y + m_6048_() + p.m_6049_(), z);
    }
    public boolean shouldRiderSit() { return true; }
    public double m_6048_() { return dimensions.f_20378_ * 0.75; } // getPassengersRidingOffset
    public double m_6049_() { return 0; } // getMyRidingOffset
    public Vec3 m_7688_(LivingEntity p) { return new Vec3(x, bb.f_82292_, z); } // getDismountLocationForPassenger

    // ---- drops ----
    @Nullable public ItemEntity m_19998_(ItemLike item) { return m_19983_(new ItemStack(item)); } // spawnAtLocation
    @Nullable public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0); } // spawnAtLocation
    @Nullable public ItemEntity m_5552_(ItemStack stack, float dy) { // spawnAtLocation
        // The new item gets no pickup delay and is never routed into Forge's captured drops, both
        // of which Minecraft with Forge applies.
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y + dy, z, stack);
        level.m_7967_(item);
        return item;
    }

    // ---- save / load ----
    public CompoundTag m_20240_(CompoundTag tag) { // saveWithoutId
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rot = new ListTag(); rot.add(FloatTag.m_128566_(yRot)); rot.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        // Written as plain text, where Minecraft stores the name as JSON component text.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (m_20067_()) tag.m_128379_("Silent", true);
        if (m_20068_()) tag.m_128379_("NoGravity", true);
        if (m_142038_()) tag.m_128379_("Glowing", true);
        if (!tags.isEmpty()) { ListTag l = new ListTag(); for (String t : tags) l.add(new StringTag(t)); tag.m_128365_("Tags", l); }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }
    public void m_20258_(CompoundTag tag) { // load
        ListTag pos = tag.m_128437_("Pos", 6), mo = tag.m_128437_("Motion", 6), rot = tag.m_128437_("Rotation", 5);
        if (pos.size() == 3) m_6027_(num(pos, 0), num(pos, 1), num(pos, 2));
        // Motion is loaded unchecked, while Minecraft zeroes any component above 10 in size.
        if (mo.size() == 3) m_20334_(num(mo, 0), num(mo, 1), num(mo, 2));
        if (rot.size() == 2) { m_146922_((float) num(rot, 0)); m_146926_((float) num(rot, 1)); f_19859_ = yRot; f_19860_ = xRot; }
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        m_20225_(tag.m_128471_("Silent"));
        m_20242_(tag.m_128471_("NoGravity"));
        m_146915_(tag.m_128471_("Glowing"));
        // No cap on the number of tags read, unlike Minecraft, which reads at most 1024.
        if (tag.m_128441_("Tags")) { tags.clear(); for (Tag t : tag.m_128437_("Tags", 8)) tags.add(((StringTag) t).value()); }
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }
    private static ListTag doubles(double... v) { ListTag l = new ListTag(); for (double d : v) l.add(DoubleTag.valueOf(d)); return l; }
    private static double num(ListTag l, int i) { return ((NumericTag) l.get(i)).number().doubleValue(); }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + String.format("%.2f, y=%.2f, z=%.2f", x, y, z) + "]";
    }
}
