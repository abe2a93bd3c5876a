package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.ModItems;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.event.CommonEvents;
import com.melvazo.hamstermod.network.ModNetwork;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Hamster Helicopter: a ridable flying vehicle with a pilot seat, two
 * passenger seats, a gun, a rope ladder, an autopilot for cutscene flights
 * and a crash sequence.
 */
public class HamsterHelicopter extends HamsterVehicle {

    /** Vertical speed while climbing. */
    public static final double CLIMB = 0.35;
    /** Flying-speed attribute value; also the descend speed. */
    public static final double FLYING_SPEED = 0.35;
    /** Acceleration for ridden flight. */
    public static final float RIDDEN_ACCEL = 0.175f;
    /** Horizontal velocity retention per tick of input flight. */
    public static final double DRAG_H = 0.82;
    /** Vertical velocity retention per tick of input flight. */
    public static final double DRAG_V = 0.8;
    /** Autopilot target (cutscene flights); null = no autopilot. */
    private Vec3 autopilot;
    public final AnimationState rotorState = new AnimationState();
    public final AnimationState hoverState = new AnimationState();
    /** Rope ladder deployed or not (synced to clients). */
    private static final EntityDataAccessor<Boolean> DATA_LADDER =
            SynchedEntityData.m_135353_(HamsterHelicopter.class, EntityDataSerializers.f_135035_);

    /** Crash in progress: no input, steady yaw spin and gravity in
     *  {@link #m_7023_}, driven by {@link #tickCrash} on the server. */
    private static final EntityDataAccessor<Boolean> DATA_CRASHING =
            SynchedEntityData.m_135353_(HamsterHelicopter.class, EntityDataSerializers.f_135035_);
    /** Client-side ladder deploy animation. */
    public final net.minecraft.world.entity.AnimationState ladderState = new net.minecraft.world.entity.AnimationState();
    /** Top of the rope ladder, relative to the mount. */
    public static final double LADDER_TOP = 0.7;
    /** Bottom of the rope ladder, relative to the mount. */
    public static final double LADDER_BOTTOM = -2.45;
    /** -1 = intact; counts ticks since the crash began. */
    private int crashTicks = -1;

    /** Client-side per-tick hook; a no-op by default. */
    public static java.util.function.Consumer<HamsterHelicopter> clientTick = h -> {};

    /** Game times of the last bail attempt and the last jump-out. */
    public long lastBailAttempt = -0x4000_0000_0000_0000L;
    /**
     * Both start near -2^62 so the first tap is never inside the double-tap window, and `now -
     * value` stays below Long.MAX_VALUE for any non-negative game time.
     */
    public long jumpOutAt = -0x4000_0000_0000_0000L;
    /** Double-tap window in ticks. */
    public static final int DOUBLE_TAP_TICKS = 7;

    /** Pilot plus two passengers. */
    public static final int MAX_RIDERS = 3;
    /** Passenger seat offsets in mount-local space
     *  {x sideways, y relative to the seat height, z forward}; rotated with
     *  the body's yaw. The pilot sits at the origin. */
    public static final Vec3[] PASSENGER_SEATS = {
            new Vec3(0.7, -0.15, -1.05), new Vec3(-0.7, -0.15, -1.05),
    };

    public HamsterHelicopter(EntityType<? extends HamsterHelicopter> type, net.minecraft.world.level.Level level) {
        super(type, level);
        // Flight is gravity-free until crash() turns gravity back on.
        this.m_20242_(true); // no gravity
    }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 80.0)
                .m_22268_(Attributes.f_22279_, CLIMB)
                .m_22268_(Attributes.f_22280_, FLYING_SPEED)
                .m_22268_(Attributes.f_22284_, 6.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override protected net.minecraft.world.item.Item dropItem() { return ModItems.HAMSTER_HELICOPTER_ITEM.get(); }
    @Override protected int fireCooldown() { return ModServerConfig.i(ModServerConfig.HELICOPTER_FIRE_COOLDOWN); }
    @Override protected double seatHeight() { return 2.45; } // y offsets in PASSENGER_SEATS are relative to this

    // Capacity across all seats; seatPos maps a rider index to its world position.
    @Override protected boolean m_7310_(Entity e) { return m_20197_().size() < MAX_RIDERS; }

    public Vec3 seatPos(int index, Entity p) {
        // seat 0 (the pilot) sits at the mount origin
        if (index <= 0) return new Vec3(m_20185_(), m_20186_() + seatHeight() + p.m_6049_(), m_20189_());
        // Index 1 takes seat 0 and index 2 takes seat 1. Any higher index reuses the last seat
        // instead of running off the array.
        Vec3 o = PASSENGER_SEATS[Math.min(index, PASSENGER_SEATS.length) - 1];
        // Only x and z turn with yaw. At yaw 180 the seat (0.7, -0.15, -1.05) becomes (-0.7,
        // -0.15, 1.05).
        Vec3 world = o.m_82524_((float) Math.toRadians(-m_146908_())); // mount-local → world yaw
        // The seat y is added unrotated. A passenger sits 2.45 - 0.15 = 2.30 above the mount plus
        // their own riding offset.
        return new Vec3(m_20185_() + world.f_82479_,
                m_20186_() + seatHeight() + o.f_82480_ + p.m_6049_(),
                m_20189_() + world.f_82481_);
    }

    /** Each rider holds their own station instead of stacking at the saddle. */
    @Override protected void m_19956_(Entity p, Entity.MoveFunction move) {
        // indexOf gives -1 for an entity not riding here, so it also falls to the default
        // positioning.
        int i = m_20197_().indexOf(p);
        if (i <= 0) { super.m_19956_(p, move); return; } // pilot rides at the saddle
        Vec3 q = seatPos(i, p);
        move.m_20372_(p, q.f_82479_, q.f_82480_, q.f_82481_);
    }

    public boolean isPassengerSeat(Entity p) { return p.m_20202_() == this && m_20197_().indexOf(p) > 0; }


    /**
     * Only a helicopter that already has a rider takes passengers here. An empty one goes to the
     * default interaction.
     */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // A player who isn't sneaking and has an empty hand boards a manned
        // helicopter as a passenger while a seat is free.
        if (m_20160_() && !player.m_36341_() && player.m_20202_() == null
                && m_20197_().size() < MAX_RIDERS && !isCrashing() && player.m_21120_(hand).m_41619_()) {
            if (!canBeDrivenBy(player)) return super.m_6071_(player, hand);
            // Mounting happens on the server only; the client just reports a sided success.
            if (!this.m_9236_().f_46443_) {
                player.m_146922_(this.m_146908_()); // face the way it faces
                player.m_20329_(this);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    // Spawn point of the gun's shots, in mount-local space.
    @Override protected Vec3 firePoint() { return new Vec3(0.0, 1.575, 3.185); }
    /** Config-tunable. */
    @Override protected float shotDamage() { return ModServerConfig.f(ModServerConfig.HELICOPTER_SHOT_DAMAGE); }

    /** Drop point for leaving the helicopter, in world space. */
    public Vec3 dropPoint() { return local(new Vec3(0.0, 0.525, 0.0)); }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both flags must be registered here, after super, before any getter reads them.
        this.f_19804_.m_135372_(DATA_LADDER, false);
        this.f_19804_.m_135372_(DATA_CRASHING, false);
    }

    public boolean isLadderDown() { return (Boolean) this.f_19804_.m_135370_(DATA_LADDER); }

    public void setLadderDown(boolean down) { this.f_19804_.m_135381_(DATA_LADDER, down); }

    public boolean isCrashing() { return (Boolean) this.f_19804_.m_135370_(DATA_CRASHING); }

    /** Start the crash: mark the entity, cut the autopilot, restore gravity and
     *  physics, hand it a starting velocity, and let {@link #tickCrash} own the
     *  effect timeline. Riders stay mounted until the blast. */
    public void crash(Vec3 push) {
        // Server only and one-shot: a second call during a crash doesn't restart the timeline or
        // the velocity.
        if (!this.m_9236_().f_46443_ && !isCrashing()) {
            this.f_19804_.m_135381_(DATA_CRASHING, true);
            this.autopilot = null; // dead stick
            this.m_20242_(false);
            this.f_19794_ = false; // collide with the world again
            this.m_20256_(push);
            // A non-negative crashTicks is what routes m_8119_ into tickCrash.
            this.crashTicks = 0;
            ModSounds.play(this, net.minecraft.sounds.SoundEvents.f_11738_, 2.0F, 0.5F);
        }
    }


    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // The deploy animation starts only on the client, and only when the ladder changes to
        // down.
        if (key == DATA_LADDER && this.m_9236_().f_46443_ && isLadderDown())
            this.ladderState.m_216977_(this.f_19797_); // deploy plays client-side
    }

    private void tickCrash(net.minecraft.server.level.ServerLevel s) {
        this.crashTicks++;
        // Spins 25 degrees per tick, about one full turn every 14.4 ticks. Yaw isn't wrapped here.
        this.m_146922_(this.m_146908_() + 25.0F);
        this.f_20883_ = this.f_20885_ = this.m_146908_(); // spin shows on the model
        s.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_(), 3, 0.6, 0.4, 0.6, 0.02);
        s.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(), 4, 0.8, 0.5, 0.8, 0.2);
        if (this.crashTicks % 6 == 0)
            ModSounds.play(this, net.minecraft.sounds.SoundEvents.f_11937_, 1.0F, 0.6F);
        // Fires once: crashTicks is always above zero after the increment, landing or passing tick
        // 80 triggers the blast, and the jump to 1000 keeps the `< 1000` test from matching again.
        if (this.crashTicks > 0 && (this.m_20096_() || this.crashTicks > 80) && this.crashTicks < 1000) {
            this.crashTicks = 1000; // one blast: hull bursts, riders eject
            s.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 4, 1.0, 0.5, 1.0, 0.0);
            s.m_8767_(ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 12, 1.0, 0.3, 1.0, 0.03);
            ModSounds.play(this, net.minecraft.sounds.SoundEvents.f_11913_, 2.5F, 0.8F);
            ModSounds.play(this, net.minecraft.sounds.SoundEvents.f_11665_, 1.5F, 0.6F);
            ModNetwork.sendShake(s, this.m_20182_(), 32.0, 0.7F, 12);
            // Copy first, because stopRiding removes each rider from the passenger list being
            // walked.
            for (Entity p : java.util.List.copyOf(this.m_20197_())) {
                p.m_8127_(); // stopRiding
                if (p instanceof WarriorHims w) {
                    w.m_21557_(false); // AI back on
                    w.m_20331_(false);
                    w.m_6034_(this.m_20185_() + 1.5, this.m_20186_() + 0.2, this.m_20189_());
                    w.m_20334_(0.3, 0.45, 0.1); // drift off the hull
                    w.escapeFrom(this.m_20182_().m_82520_(0.0, 0.0, 0.0), 60); // run away from the wreck for 60 ticks
                    ModSounds.play(w, (net.minecraft.sounds.SoundEvent) ModSounds.HAMSTER_AMBIENT.get(), 1.5F, 1.7F);
                }
            }
            ModLog.event("[heli] crashed at {}, crew escaped", this.m_20183_());
        }
        if (this.crashTicks >= 1000 && this.crashTicks % 4 == 0)
            s.m_8767_(ParticleTypes.f_123778_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 1, 0.4, 0.2, 0.4, 0.01); // post-blast fires
        // Removal comes at tick 1081, so the wreck burns for 81 ticks after the blast tick.
        // Post-blast fires land on ticks 1000, 1004, 1008 and so on.
        if (this.crashTicks > 1080) this.m_146870_(); // spectacle over
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) clientTick.accept(this); // client-side effects
        // Crash timeline runs before all flight logic.
        if (this.crashTicks >= 0 && this.m_9236_() instanceof net.minecraft.server.level.ServerLevel cs) {
            tickCrash(cs);
            // Skips the airborne effects for the rest of the crash.
            return;
        }
        // Airborne effects: dust and block particles on the ground below,
        // plus a periodic rotor sound.
        if (this.isFlying() && this.m_9236_() instanceof ServerLevel s) {
            // Looks 10 blocks down and ignores fluids, so water surfaces raise no dust; particles
            // come every other tick.
            net.minecraft.world.phys.BlockHitResult ground = this.m_9236_().m_45547_(
                    new net.minecraft.world.level.ClipContext(this.m_20182_(), this.m_20182_().m_82520_(0, -10.0, 0),
                            net.minecraft.world.level.ClipContext.Block.COLLIDER,
                            net.minecraft.world.level.ClipContext.Fluid.NONE, this));
            if (ground.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS && this.f_19797_ % 2 == 0) {
                Vec3 g = ground.m_82450_();
                s.m_8767_(ParticleTypes.f_123796_, g.f_82479_, g.f_82480_ + 0.1, g.f_82481_, 4, 1.6, 0.05, 1.6, 0.08);
                s.m_8767_(new BlockParticleOption(
                        ParticleTypes.f_123794_, net.minecraft.world.level.block.Blocks.f_50050_.m_49966_()),
                        g.f_82479_, g.f_82480_ + 0.3, g.f_82481_, 3, 1.8, 0.2, 1.8, 0.1);
            }
            if (this.f_19797_ % 5 == 0)
                this.m_5496_(net.minecraft.sounds.SoundEvents.f_12230_, 0.7F, 1.7F); // rotor sound
        }
    }



    /** Double-tap G: jump out. In the air the rider gets Slow Falling for the
     *  configured number of seconds and a fall-distance reset. Returns false
     *  if the rider stayed mounted. */
    public boolean jumpOut(Player p) {
        if (this.m_9236_().f_46443_ || p.m_20202_() != this) return false;
        // airborne = not on the ground and nothing solid within 2.5 blocks below
        boolean air = !this.m_20096_() && !this.isNearGround(2.5);
        if (air && !ModServerConfig.b(ModServerConfig.HELICOPTER_EMERGENCY_EXIT)) return false; // no bailing out in the air
        long now = this.m_9236_().m_46467_();
        // Recorded before dismounting, so a vetoed dismount still updates it.
        this.jumpOutAt = now;
        p.m_8127_(); // stopRiding
        // dismounting can be vetoed; then the rider still sits here
        if (p.m_20202_() == this) return false;
        if (air) {
            // At least one second. Five seconds gives a 100-tick effect, and the deadline is now +
            // 100.
            int seconds = Math.max(1, ModServerConfig.i(ModServerConfig.EMERGENCY_SLOW_FALLING_SECONDS));
            p.m_7292_(new MobEffectInstance(
                    MobEffects.f_19591_, seconds * 20, 0, false, true, true));
            p.f_19789_ = 0.0F;
            // bail deadline (game time), kept in the player's persistent data
            p.getPersistentData().m_128356_(CommonEvents.BAIL_UNTIL, now + seconds * 20L);
        }
        ModLog.event("[heli] {} jumped out (G double-tap, airborne={})", p.m_7755_().getString(), air);
        return true;
    }

    // ---- AUTOPILOT (cutscene flights) ----
    public Vec3 getAutopilot() { return this.autopilot; }
    public void setAutopilot(Vec3 target, float speed) { this.autopilot = target; this.autopilotSpeed = speed; }
    /**
     * Counts fluids as ground, unlike the dust ray, so hovering over water counts as near ground.
     */
    public boolean isNearGround(double blocks) {
        net.minecraft.world.phys.BlockHitResult hit = this.m_9236_().m_45547_(
                new net.minecraft.world.level.ClipContext(this.m_20182_(), this.m_20182_().m_82520_(0, -blocks, 0),
                        net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.ANY, this));
        return hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS;
    }

    // Airborne whenever not on the ground.
    public boolean isFlying() { return !this.m_20096_(); }

    /** Runs after the vanilla ridden step and replaces its vertical velocity:
     *  climb/descend input (read on the client) sets the rate directly, no
     *  input halves the current vertical speed. */
    @Override
    protected void m_274498_(Player player, Vec3 input) {
        super.m_274498_(player, input);
        // Vertical input is read only on the client. On the server v is 0, so the rate just
        // halves.
        int v = this.m_9236_().f_46443_ ? this.verticalInput.getAsInt() : 0;
        Vec3 m = this.m_20184_();
        double vy = verticalSpeed(m.f_82480_, v);
        this.m_20334_(m.f_82479_, vy, m.f_82481_);
    }

    /** The shared vertical rate rule: climb/descend speed on input, halving
     *  decay without. */
    public static double verticalSpeed(double vy, int input) {
        // With no input the speed decays geometrically, e.g. 0.35 → 0.175 → 0.0875.
        return input > 0 ? CLIMB
                : input < 0 ? -FLYING_SPEED
                : vy * 0.5;
    }

    /** Crash fall, ridden flight via {@link #flyTick}, autopilot, or a
     *  riderless hover. */
    @Override
    public void m_7023_(Vec3 input) {
        // Crashing: no control, slowing horizontal drift under gravity.
        if (this.isCrashing()) {
            if (!this.m_9236_().f_46443_) {
                Vec3 m = this.m_20184_();
                // Crash physics: each tick keeps 95% of horizontal speed and adds 0.06 downward.
                // Vertical speed is zeroed once on the ground.
                this.m_20334_(m.f_82479_ * 0.95, this.m_20096_() ? 0.0 : m.f_82480_ - 0.06, m.f_82481_ * 0.95);
                this.m_6478_(MoverType.SELF, this.m_20184_());
            }
            return;
        }
        // A controlled, ridden helicopter flies by its pilot's input.
        if (this.m_6109_() && this.getRider() != null) {
            HamsterHelicopter.flyTick(this, this.getRiddenSpeedFlying(), input);
            // Ridden flight returns here, so the autopilot and hover below never run while
            // piloted.
            this.m_267651_(false);
            return;
        }
        // A rider is aboard but this side doesn't control the entity, so its movement is left
        // untouched here.
        if (this.getRider() != null) return;
        if (this.m_9236_().f_46443_) {
            this.m_20256_(Vec3.f_82478_); // riderless: inert on the client
        } else if (this.autopilot != null) {
            // cutscene flight: fly through terrain, and keep the goal at least
            // 3 blocks above the ground height when it is loaded and blocked
            boolean cutscene = this.m_19880_().contains("hamstermod_cutscene");
            // noPhysics latches on here and is never cleared by this path; only crash() turns it
            // off again.
            this.f_19794_ = cutscene || this.f_19794_; // cutscene choppers pass through terrain
            Vec3 goal = this.autopilot;
            if (cutscene) {
                net.minecraft.core.BlockPos gp = net.minecraft.core.BlockPos.m_274446_(goal);
                // The goal is raised only when its chunk is loaded and the hull would collide
                // there. Ground height 64 and goal y 60 gives a goal y of 67.
                if (this.m_9236_().m_46805_(gp)
                        && !this.m_9236_().m_45756_(this, this.m_20191_().m_82383_(goal.m_82546_(this.m_20182_())))) {
                    int g = this.m_9236_().m_6924_(
                            net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            gp.m_123341_(), gp.m_123343_());
                    if (goal.f_82480_ < g + 3.0) goal = new Vec3(goal.f_82479_, g + 3.0, goal.f_82481_);
                }
            }
            Vec3 d = goal.m_82546_(this.m_20182_());
            double len = d.m_82553_();
            // Each tick moves at most autopilotSpeed toward the goal: a goal 5 blocks away with
            // speed 0.6 gives a 0.6-block step. Within 0.1 blocks it stops, which also avoids
            // dividing by a near-zero length.
            Vec3 step = len < 0.1 ? Vec3.f_82478_ : d.m_82490_(Math.min(this.autopilotSpeed, len) / len);
            this.m_20256_(step);
            this.m_6478_(net.minecraft.world.entity.MoverType.SELF, step);
            // Turns only when horizontal speed is above 0.1 blocks per tick, and by at most 10
            // degrees per tick.
            if (step.m_165925_() > 0.01) {
                // Heading toward +z gives yaw 0 and heading toward +x gives yaw -90.
                float yaw = (float) (Math.atan2(-step.f_82479_, step.f_82481_) * 180.0 / Math.PI);
                this.m_146922_(net.minecraft.util.Mth.m_14148_(this.m_146908_(), yaw, 10.0F));
                this.f_20883_ = this.f_20885_ = this.m_146908_();
            }
        } else {
            // riderless hover: the sway decays and it sinks slowly
            Vec3 m = this.m_20184_();
            // Horizontal speed keeps 80% per tick, and the sink grows by 0.02 per tick down to a
            // limit of -0.25.
            this.m_20334_(m.f_82479_ * 0.8, Math.max(-0.25, m.f_82480_ - 0.02), m.f_82481_ * 0.8);
            this.m_6478_(MoverType.SELF, this.m_20184_());
        }
    }

    private float autopilotSpeed = 0.6f;

    /** The flight step: apply input as relative movement, move, then apply
     *  {@link #DRAG_H}/{@link #DRAG_V}. Static so other fliers can share it. */
    public static void flyTick(LivingEntity e, float accel, Vec3 input) {
        e.m_19920_(accel, input);
        e.m_6478_(net.minecraft.world.entity.MoverType.SELF, e.m_20184_());
        // Drag applies after the move. One block per tick of horizontal speed becomes 0.82, then
        // 0.6724.
        e.m_20256_(e.m_20184_().m_82542_(DRAG_H, DRAG_V, DRAG_H));
    }

    /** Ridden acceleration: half the flying-speed attribute. */
    private float getRiddenSpeedFlying() {
        // With the attribute at FLYING_SPEED this gives 0.35 × 0.5 = 0.175, the same as
        // RIDDEN_ACCEL.
        return (float) this.m_21133_(Attributes.f_22280_) * 0.5f;
    }

    /** Takes no fall damage. */
    @Override public boolean m_142535_(float d, float m, net.minecraft.world.damagesource.DamageSource s) { return false; }
}
