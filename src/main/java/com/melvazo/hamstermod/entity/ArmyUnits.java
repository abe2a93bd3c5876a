package com.melvazo.hamstermod.entity;

import com.melvazo.hamstermod.event.HimsArmy;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Units enlisted by {@link HimsArmy}: army variants of the warrior, tank and helicopter. Each carries
 * the army tag ({@value #TAG}), holds a rally point or station, fights only army targets, ignores
 * friendly damage, drops no loot and disappears in a puff once its service time is over.
 */
public final class ArmyUnits {
    /**
     * All three unit types add this tag; the tank and helicopter also add "hamstermod_event", the
     * warrior doesn't.
     */
    public static final String TAG = "hamstermod_hims_army";
    /** Army search radius (blocks). */
    public static final double SEARCH = 24.0;

    private ArmyUnits() {
    }

    /** Damage from players, hamster units and hamster shots doesn't hurt army units. */
    static boolean friendly(DamageSource s) {
        // The first entity is checked against the player and hamster types, the second only
        // against HamsterShot, so a hamster shot counts as friendly whoever fired it.
        Entity a = s.m_7639_(), d = s.m_7640_();
        return a instanceof Player
                || a instanceof HamsterRobot || a instanceof Hamster || a instanceof HamsterVehicle
                || a instanceof StrikeCraft
                || d instanceof HamsterShot;
    }

    /** Nearest army target within {@code range}, or null. */
    @Nullable
    static LivingEntity findTarget(Mob self, double range) {
        LivingEntity best = null;
        // Squared distances are compared, so a range of 32 becomes 1024. The strict < drops a mob
        // exactly at the range and keeps the first of equally distant ones.
        double bd = range * range;
        // The box reaches beyond the range at its corners; the distance test trims that to a
        // sphere. Only Mob instances are searched, so players are never returned.
        for (Mob m : self.m_9236_().m_6443_(Mob.class, self.m_20191_().m_82400_(range),
                HimsArmy::isArmyTarget)) {
            double d = m.m_20280_(self);
            if (d < bd) {
                bd = d;
                best = m;
            }
        }
        return best;
    }

    /** Removes the unit with a puff of particles. */
    static void poof(ServerLevel s, Entity e, int count) {
        // Particles are sent before removal, centred at half height, spread 0.4 of the width
        // sideways and 0.4 vertically.
        s.m_8767_(ParticleTypes.f_123759_, e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_(),
                count, e.m_20205_() * 0.4, 0.4, e.m_20205_() * 0.4, 0.02);
        e.m_146870_();
    }

    /**
     * Army {@link WarriorHims}: melee fighter that attacks army targets only and walks back to its
     * rally point when idle.
     */
    public static final class Warrior extends WarriorHims {
        /**
         * -1 means no end of service; only enlist sets a real time.
         */
        private long leaveAt = -1L;
        @Nullable
        private Vec3 rally;

        public Warrior(EntityType<? extends Warrior> type, Level level) {
            super(type, level);
            this.m_20049_(ArmyUnits.TAG);
        }

        @Override
        protected void m_8099_() {
            this.f_21345_.m_25352_(0, new FloatGoal(this));
            this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.3D, true));
            this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
            // Only army targets are attacked.
            this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(
                    this, Mob.class, 10, false, false,
                    HimsArmy::isArmyTarget));
        }

        public void enlist(Vec3 rally, long leaveAt) {
            this.rally = rally;
            this.leaveAt = leaveAt;
            // The despawn time is 40 ticks past leaveAt, so the puff at leaveAt in the tick
            // normally comes first.
            this.setDespawnAt(leaveAt + 40L);
        }

        @Nullable
        public Vec3 rally() {
            return rally;
        }

        @Override
        public void m_6710_(@Nullable LivingEntity t) {
            // Any non-army target is replaced with null, whoever sets it; null is passed through.
            super.m_6710_(t != null && !HimsArmy.isArmyTarget(t) ? null : t);
        }

        @Override
        public void m_8107_() {
            super.m_8107_();
            if (m_9236_() instanceof ServerLevel s && m_6084_()) {
                // Compared against world game time; while leaveAt is -1 this never fires.
                if (leaveAt >= 0L && s.m_46467_() >= leaveAt) {
                    ArmyUnits.poof(s, this, 10);
                } else if (m_5448_() == null && rally != null && f_19797_ % 20 == 0
                        && m_20182_().m_82557_(rally) > 9.0D) {
                    // Re-paths at most once per 20 ticks, only without a target and only when more
                    // than 3 blocks from the rally point (9 is the squared distance).
                    m_21573_().m_26519_(rally.f_82479_, rally.f_82480_, rally.f_82481_, 1.2D);
                }
            }
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            // Friendly damage is ignored; everything else is handled normally.
            return ArmyUnits.friendly(source) ? false : super.m_6469_(source, amount);
        }

        @Override
        public InteractionResult m_6071_(Player p, InteractionHand h) {
            return InteractionResult.PASS; // the squad doesn't take riders
        }

        @Override
        protected void m_7472_(DamageSource s, int looting, boolean l) {
            // army units drop nothing
        }

        @Override
        public boolean m_6149_() {
            return false;
        }
    }

    /**
     * Army {@link HamsterTank}: while the army is fighting it picks the nearest army target every
     * 10 ticks, drives into range, turns its hull towards the target and fires when aligned and in
     * sight; otherwise it returns to its rally point.
     */
    public static final class Tank extends HamsterTank {
        private long leaveAt = -1L;
        @Nullable
        private Vec3 rally;
        @Nullable
        private LivingEntity target;

        public Tank(EntityType<? extends Tank> type, Level level) {
            super(type, level);
            this.m_20049_(ArmyUnits.TAG);
            this.m_20049_("hamstermod_event");
        }

        /**
         * Unlike Warrior, no despawn time is set here; the tank leaves only through the puff in
         * its tick.
         */
        public void enlist(Vec3 rally, long leaveAt) {
            this.rally = rally;
            this.leaveAt = leaveAt;
        }

        @Nullable
        public Vec3 rally() {
            return rally;
        }

        /** Army shots only hit army targets. */
        @Override
        protected void configureShot(HamsterShot shot) {
            shot.setArmyOnly(true);
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            if (!(m_9236_() instanceof ServerLevel s) || !m_6084_()) {
                return;
            }
            if (leaveAt >= 0L && s.m_46467_() >= leaveAt) {
                ArmyUnits.poof(s, this, 24);
                return;
            }
            // The target is re-picked every 10 ticks and dropped whenever the army isn't fighting.
            if (f_19797_ % 10 == 0) {
                target = HimsArmy.fighting(this) ? ArmyUnits.findTarget(this, 32.0) : null;
            }
            LivingEntity t = target;
            // Checked every tick because the cached target can die or stop being an army target
            // between picks.
            if (t != null && t.m_6084_() && HimsArmy.isArmyTarget(t)) {
                double dist = m_20270_(t);
                // close in beyond 14 blocks, hold position inside it
                if (dist > 14.0D && f_19797_ % 20 == 0) {
                    // The path is refreshed every 20 ticks beyond 14 blocks; within 14, navigation
                    // is stopped every tick.
                    m_21573_().m_5624_(t, 1.0D);
                } else if (dist <= 14.0D) {
                    m_21573_().m_26573_();
                }
                // turn the hull towards the target every tick
                Vec3 d = t.m_20182_().m_82546_(m_20182_());
                // Yaw from atan2(-dx, dz): a target due +z gives 0 degrees, due +x gives -90.
                float yaw = (float) (Math.atan2(-d.f_82479_, d.f_82481_) * 180.0 / Math.PI);
                // Turns at most 6 degrees per tick, so a 180 degree turn takes 30 ticks.
                m_146922_(Mth.m_14148_(m_146908_(), yaw, 6.0F));
                f_20883_ = f_20885_ = m_146908_();
                // The yaw difference is wrapped first: a heading of 355 and a target yaw of 5
                // differ by 10, so it fires. Firing also needs under 28 blocks and the sight
                // check.
                if (Math.abs(Mth.m_14177_(yaw - m_146908_())) < 20.0F && dist < 28.0 && this.m_142582_(t)) {
                    Vec3 from = firePos();
                    // Aims from the fire position at the target's mid-height, as a unit vector.
                    fireDir(t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0).m_82546_(from).m_82541_(), true);
                }
            } else {
                // Clearing here stops a dead or invalid target from being kept until the next
                // 10-tick pick.
                target = null;
                if (rally != null && f_19797_ % 20 == 0
                        && m_20182_().m_82557_(rally) > 16.0D) {
                    m_21573_().m_26519_(rally.f_82479_, rally.f_82480_, rally.f_82481_, 1.0D);
                }
            }
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            // Friendly damage is ignored (see ArmyUnits.friendly).
            return ArmyUnits.friendly(source) ? false : super.m_6469_(source, amount);
        }

        @Override
        protected InteractionResult m_6071_(Player p, InteractionHand h) {
            return InteractionResult.PASS; // squaddies don't take riders
        }

        @Override
        protected void m_7472_(DamageSource s, int looting, boolean l) {
            // army units drop nothing
        }
    }

    /**
     * Army {@link HamsterHelicopter}: hovers around its station, circles above army targets while the
     * army is fighting and fires at them, keeping clear of the terrain below and ahead. When its time
     * is up it climbs away and disappears.
     */
    public static final class Heli extends HamsterHelicopter {
        /** Cruise height above the ground (blocks). */
        public static final double CRUISE = 12.0;
        /** Minimum height kept above the ground (blocks). */
        public static final double MIN_CLEARANCE = 8.0;
        /** Maximum vertical speed per tick. */
        public static final double MAX_VY = 0.22;
        /** Maximum climb speed per tick while below the clearance floor. */
        public static final double MAX_CLIMB = 0.45;
        private long leaveAt = -1L;
        @Nullable
        private Vec3 station;
        @Nullable
        private LivingEntity target;
        /** Ticks since leaving started, or -1 while on duty. */
        private int leaving = -1;
        /** Last known ground height under the helicopter. */
        private double lastGround = Double.NaN;

        public Heli(EntityType<? extends Heli> type, Level level) {
            super(type, level);
            this.m_20049_(ArmyUnits.TAG);
            this.m_20049_("hamstermod_event");
            // With collision off, terrain is avoided only through the clearance floor computed in
            // the tick.
            this.f_19794_ = true; // no block collision
        }

        /** Hover over {@code station} until {@code leaveAt}, then leave. */
        public void enlist(Vec3 station, long leaveAt) {
            this.station = station;
            this.leaveAt = leaveAt;
            // Don't re-steer once leaving has started.
            if (this.leaving < 0) {
                this.setAutopilot(station, 0.9F);
            }
        }

        @Nullable
        public Vec3 station() {
            return station;
        }

        @Override
        protected void configureShot(HamsterShot shot) {
            shot.setArmyOnly(true);
        }

        public boolean m_5830_() {
            return false;
        }

        public void m_6043_() {
            // never despawns on its own
        }

        @Override
        public boolean isFlying() {
            return true;
        }

        /** Ground height at a column, or NaN if its chunk isn't loaded. */
        double groundAt(double x, double z) {
            // Floored so negative coordinates round down: -0.5 becomes column -1.
            int bx = Mth.m_14107_(x), bz = Mth.m_14107_(z);
            // An unloaded column gives NaN instead of a height; callers skip NaN.
            if (!this.m_9236_().m_46805_(new BlockPos(bx, 0, bz))) {
                return Double.NaN;
            }
            return this.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING, bx, bz);
        }

        /** Highest ground among a 4x4 grid of columns, two blocks apart, around (x, z); NaN if none loaded. */
        double groundAround(double x, double z) {
            double best = Double.NaN;
            // Offsets -3, -1, 1, 3 on each axis give 16 columns across a 6-block square.
            for (int dx = -3; dx <= 3; dx += 2) {
                for (int dz = -3; dz <= 3; dz += 2) {
                    double g = groundAt(x + dx, z + dz);
                    if (!Double.isNaN(g) && (Double.isNaN(best) || g > best)) {
                        best = g;
                    }
                }
            }
            return best;
        }

        /** Height above the ground directly below. */
        public double clearance() {
            double g = groundAt(m_20185_(), m_20189_());
            // Unloaded ground counts as unlimited clearance.
            return Double.isNaN(g) ? Double.MAX_VALUE : m_20186_() - g;
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            if (!(m_9236_() instanceof ServerLevel s) || !m_6084_()) {
                return;
            }
            // Leaving: keep climbing away, then disappear.
            if (this.leaving >= 0) {
                // leaving starts at 0, so the puff comes on the 71st tick after leaving begins.
                // Until then the tick returns early and the helicopter neither targets nor fires.
                if (++this.leaving > 70) {
                    ArmyUnits.poof(s, this, 16);
                }
                return;
            }
            if (leaveAt >= 0L && s.m_46467_() >= leaveAt) {
                this.leaving = 0;
                // Fly off along the current heading and climb.
                Vec3 away = m_20182_().m_82549_(Vec3.m_82498_(0, m_146908_()).m_82490_(60.0))
                        .m_82520_(0, 40.0, 0);
                this.setAutopilot(away, 1.0F);
                return;
            }
            // Re-picked every 10 ticks within 40 blocks; no target while the army isn't fighting.
            if (f_19797_ % 10 == 0) {
                target = HimsArmy.fighting(this)
                        ? ArmyUnits.findTarget(this, 40.0) : null;
            }
            LivingEntity t = target;
            if (t != null && (!t.m_6084_() || !HimsArmy.isArmyTarget(t))) {
                target = null;
                t = null;
            }
            double cx, cz, radius, baseY;
            if (t != null) {
                // engaged: circle above the target
                cx = t.m_20185_();
                cz = t.m_20189_();
                radius = 7.0D;
                double tg = groundAt(cx, cz);
                // Sits 12 above the higher of the target's ground column and its own y. A target
                // at y 64 on ground 64 gives 76; one at y 40 under ground at 70 gives 82. An
                // unloaded column falls back to the target's y.
                baseY = Math.max(Double.isNaN(tg) ? t.m_20186_() : tg, t.m_20186_()) + 12.0D;
            } else if (station != null) {
                cx = station.f_82479_;
                cz = station.f_82481_;
                radius = 2.5D; // small patrol circle around the station
                baseY = station.f_82480_;
            } else {
                cx = m_20185_();
                cz = m_20189_();
                // With no target and no station, radius 0 and the current height hold it in place,
                // though the terrain floor still applies.
                radius = 0.0D;
                baseY = m_20186_();
            }
            // spread helicopters around the circle by entity id
            double phase = (double) (m_19879_() % 5) * Math.PI * 2.0D / 5.0D + f_19797_ * 0.02D;
            double tx = cx + Math.cos(phase) * radius, tz = cz + Math.sin(phase) * radius;
            double here = groundAround(m_20185_(), m_20189_());
            if (!Double.isNaN(here)) {
                // The last loaded reading is kept so an unloaded area doesn't drop the floor.
                lastGround = here;
            }
            double ahead = groundAround(tx, tz);
            // Clearance floor over the ground here and at the goal.
            double floor = Double.isNaN(lastGround) ? -1.0E9D : lastGround + MIN_CLEARANCE;
            if (!Double.isNaN(ahead)) {
                floor = Math.max(floor, ahead + MIN_CLEARANCE);
            }
            // Also probe the ground every 4 blocks along the path towards the goal.
            Vec3 to = new Vec3(tx - m_20185_(), 0.0D, tz - m_20189_());
            double h = to.m_82553_();
            if (h > 0.05D) {
                Vec3 dir = to.m_82490_(1.0D / h);
                // Probes at 4, 8 and 12 blocks but not past h + 4: for h = 5 at 4 and 8, for h = 2
                // at 4 only.
                for (double k = 4.0D; k <= Math.min(12.0D, h + 4.0D); k += 4.0D) {
                    double g = groundAround(m_20185_() + dir.f_82479_ * k, m_20189_() + dir.f_82481_ * k);
                    if (!Double.isNaN(g)) {
                        floor = Math.max(floor, g + MIN_CLEARANCE);
                    }
                }
            }
            // The wanted height never goes below the floor.
            double wantY = Math.max(baseY, floor);
            // Climb faster while below the floor.
            double up = (m_20186_() < floor) ? MAX_CLIMB : MAX_VY;
            // Descent is capped at 0.22 per tick; climb is capped at 0.45 below the floor and 0.22
            // otherwise.
            double vy = Mth.m_14008_(wantY - m_20186_(), -MAX_VY, up);
            // Horizontal speed scales with distance so arrival doesn't overshoot.
            double hs = Math.min(0.55D, h * 0.15D + 0.05D);
            // Math.min(hs, h) keeps the step from passing the goal; under 0.05 blocks only the
            // vertical part is used.
            Vec3 step = (h < 0.05D) ? new Vec3(0.0D, vy, 0.0D)
                    : to.m_82490_(Math.min(hs, h) / h).m_82520_(0.0D, vy, 0.0D);
            var dest = m_20182_().m_82549_(step);
            // The extra 0.001 keeps the speed above zero when the step is zero.
            this.setAutopilot(dest, (float) step.m_82553_() + 0.001F);
            if (t != null) {
                Vec3 d = t.m_20182_().m_82546_(m_20182_());
                float yaw = (float) (Math.atan2(-d.f_82479_, d.f_82481_) * 180.0 / Math.PI);
                // Turns up to 8 degrees per tick, faster than the tank's 6.
                m_146922_(Mth.m_14148_(m_146908_(), yaw, 8.0F));
                f_20883_ = f_20885_ = m_146908_();
            }
            // Unlike the tank there is no heading check: it fires within 36 blocks whenever the
            // sight check passes.
            if (t != null && m_20270_(t) < 36.0D && this.m_142582_(t)) {
                Vec3 from = firePos();
                fireDir(t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0).m_82546_(from).m_82541_(), true);
            }
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            return ArmyUnits.friendly(source) ? false : super.m_6469_(source, amount);
        }

        @Override
        protected InteractionResult m_6071_(Player p, InteractionHand h) {
            return InteractionResult.PASS;
        }

        @Override
        protected void m_7472_(DamageSource s, int looting, boolean l) {
            // army units drop nothing
        }
    }
}
