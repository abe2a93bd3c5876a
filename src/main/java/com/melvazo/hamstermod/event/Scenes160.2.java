package com.melvazo.hamstermod.event;
import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.entity.ScientistHims;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Scenes160 {

    // ── Common scene helpers ──────────────────────────────────────

    /** Whether a camera at `cam` sits in free air, has a clear line to
     *  `look` and has no visible living entity right in front of it. */
    static boolean camFree(ServerLevel level, Vec3 cam, Vec3 look) {
        AABB camBox = new AABB(cam, cam).m_82400_(0.45);
        for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(camBox.f_82288_, camBox.f_82289_, camBox.f_82290_), BlockPos.m_274561_(camBox.f_82291_, camBox.f_82292_, camBox.f_82293_))) {
            if (!level.m_8055_(p).m_60795_()) return false;
        }

        BlockHitResult hit = level.m_45547_(new net.minecraft.world.level.ClipContext(cam, look, net.minecraft.world.level.ClipContext.Block.OUTLINE, net.minecraft.world.level.ClipContext.Fluid.ANY, null));
        if (hit.m_6662_() != HitResult.Type.MISS && hit.m_82450_().m_82554_(look) > 1.5) return false;

        Vec3 d = look.m_82546_(cam);
        double len = d.m_82553_();
        if (len > 1.6) {
            Vec3 end = cam.m_82549_(d.m_82541_().m_82490_(Math.min(4.0, len - 1.2)));
            for (Entity e : level.m_6249_((Entity) null, new AABB(cam, end).m_82400_(3.0), e -> e instanceof LivingEntity && !e.m_20145_())) {
                AABB box = e.m_20191_().m_82400_(e instanceof Player ? 0.4 : 0.2);
                if (box.m_82400_(0.6).m_82390_(look)) continue;
                if (box.m_82390_(cam) || box.m_82371_(cam, end).isPresent()) return false;
                Vec3 to = e.m_20191_().m_82399_().m_82546_(cam);
                double toLen = to.m_82553_();
                if (toLen < 3.5 && to.m_82541_().m_82526_(d.m_82541_()) > 0.72) return false;
            }
        }
        return true;
    }

    /** Take the ideal camera spot when it's clear, otherwise fan out
     *  angle/elevation/distance until one is; null when none is. */
    @Nullable
    static Vec3 tidyCam(ServerLevel l, Vec3 ideal, Vec3 look) {
        if (camFree(l, ideal, look)) return ideal;
        Vec3 rel = ideal.m_82546_(look);
        double dist = Math.max(1.5, rel.m_82553_());
        Vec3 dir = rel.m_82541_();
        for (double up : new double[] { 0.0, 1.0, 2.0, 3.5, 5.0, 7.0 }) {
            for (double yaw : new double[] { 0, 25, -25, 50, -50, 90, -90, 135, -135 }) {
                for (double ds : new double[] { 1.0, 1.25, 1.5, 0.85 }) {
                    Vec3 cam = look.m_82549_(dir.m_82524_((float) Math.toRadians(yaw)).m_82490_(dist * ds)).m_82520_(0.0, up, 0.0);
                    if (camFree(l, cam, look)) return cam;
                }
            }
        }
        return null;
    }

    public static boolean sees(ServerLevel l, Vec3 from, Vec3 to) {
        return l.m_45547_(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.VISUAL, net.minecraft.world.level.ClipContext.Fluid.NONE, null)).m_6662_() == HitResult.Type.MISS;
    }

    /** Find a camera spot from where the robot AND the focus (both
     *  actually) are visible. */
    public static Vec3 clearView(ServerLevel level, Vec3 robot, Vec3 toward, @Nullable Vec3 focus, double[] dists) {
        Vec3 side = new Vec3(-toward.f_82481_, 0, toward.f_82479_);

        int g = 0;
        while (g < 8 && !level.m_8055_(BlockPos.m_274446_(robot)).m_60812_(level, BlockPos.m_274446_(robot)).m_83281_()) {
            robot = robot.m_82520_(0, 1, 0);
            g++;
        }

        double[] heights = { 4.0, 8.0, 14.0, 20.0 };
        double[] swings = { 0, 40, -40, 80, -80, 140, -140, 180 };
        for (double h : heights) {
            for (double d : dists) {
                for (double s : swings) {
                    double r = Math.toRadians(s);
                    Vec3 dir = side.m_82490_(Math.cos(r)).m_82549_(toward.m_82490_(Math.sin(r)));
                    Vec3 cam = robot.m_82549_(dir.m_82490_(d)).m_82520_(0, h, 0);
                    if (!level.m_8055_(BlockPos.m_274446_(cam)).m_60795_()) continue;
                    if (!sees(level, robot, cam)) continue;
                    if (focus == null || sees(level, cam, focus)) return cam;
                }
            }
        }

        return robot.m_82520_(0.0, 24.0, 0.0);
    }

    /** Text key for a camera spot. */
    public static String lookKey(Vec3 c) { return c.f_82479_ + ";" + c.f_82480_ + ";" + c.f_82481_; }

    static Vec3 cardinal(Vec3 v) {
        return Math.abs(v.f_82479_) >= Math.abs(v.f_82481_) ? new Vec3(Math.signum(v.f_82479_) == 0 ? 1 : Math.signum(v.f_82479_), 0, 0) : new Vec3(0, 0, Math.signum(v.f_82481_));
    }

    static float yawOf(Vec3 dir) {
        return (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
    }

    /** Standable floor near the fallback height (solid below, two free
     *  blocks above); otherwise the heightmap surface, or the fallback
     *  when the column is empty. */
    static double groundY(ServerLevel level, double x, double z, double fallback) {
        BlockPos m = BlockPos.m_274561_(x, 0, z);
        level.m_46745_(m);
        int expected = (int) Math.floor(fallback);
        for (int y = expected + 4; y >= Math.max(level.m_141937_() + 1, expected - 24); y--) {
            BlockPos at = new BlockPos(m.m_123341_(), y, m.m_123343_());
            BlockPos below = at.m_7495_();
            if (!level.m_8055_(below).m_60812_(level, below).m_83281_() && level.m_8055_(at).m_60812_(level, at).m_83281_() && level.m_8055_(at.m_7494_()).m_60812_(level, at.m_7494_()).m_83281_()) return y;
        }

        int h = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, m.m_123341_(), m.m_123343_());
        return h > level.m_141937_() + 1 ? h : fallback;
    }

    public enum Result {
        STARTED, DISABLED, COOLDOWN, NO_TARGET, BUSY, ALREADY, NOT_PILOT
    }

    /** Nearest blast target inside the aim cone (driver's view when
     *  there is a driver, the robot's otherwise); targets outside the
     *  cone only win when none is inside. */
    @Nullable
    public static Mob pickTarget(Entity robot, @Nullable Player driver, double range) {
        Vec3 look = driver != null ? driver.m_20154_() : robot.m_20154_();
        Vec3 eye = driver != null ? driver.m_146892_() : robot.m_20182_().m_82520_(0, robot.m_20206_() * 0.7, 0);
        Mob best = null;
        double bestScore = Double.MAX_VALUE;
        for (Mob m : robot.m_9236_().m_6443_(Mob.class, robot.m_20191_().m_82400_(range), HandshakeStrike::isBlastTarget)) {
            Vec3 to = m.m_20182_().m_82520_(0, m.m_20206_() * 0.5, 0).m_82546_(eye);
            double d = to.m_82553_();
            if (d > range || d < 0.01) continue;
            double dot = to.m_82541_().m_82526_(look);
            double score = dot > 0.93 ? d : d + 1000.0;
            if (score < bestScore) {
                bestScore = score;
                best = m;
            }
        }
        return best;
    }

    /** Puts an entity at `pos`, stopped and facing `yaw`. */
    static void hold(Entity e, Vec3 pos, float yaw) {
        e.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        e.m_20256_(Vec3.f_82478_);
        e.f_19789_ = 0;
        e.m_146922_(yaw);
        if (e instanceof LivingEntity le) {
            le.f_20883_ = yaw;
            le.f_20885_ = yaw;
        }
    }

    static float yawTo(Vec3 from, Vec3 to) {
        return (float) (Mth.m_14136_(to.f_82481_ - from.f_82481_, to.f_82479_ - from.f_82479_) * (180.0 / Math.PI)) - 90.0F;
    }

    /** Linear lerp from a → b over t∈[0,1]. */
    static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return a.m_82549_(b.m_82546_(a).m_82490_(t));
    }

    /** Smoothstep ease, clamped to [0,1]. */
    static double ease(double t) {
        t = Mth.m_14008_(t, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    static boolean busy(Entity e) {
        return locks(e) || HandshakeStrike.locks(e) || (e instanceof HamsterRobot r && (HimsArmy.locks(r) || r.flightPhase() != 0 || r.isBroken()));
    }

    static void say(@Nullable Player p, String key, Object... a) {
        if (p instanceof ServerPlayer sp) sp.m_5661_(Component.m_237110_(key, a), true);
    }

    /** Kills a target outright: clears its hurt cooldown, deals more than
     *  its health and, if it still lives, zeroes its health and lets it
     *  die. Returns whether it is dead (true when it already was). */
    static boolean finishOff(LivingEntity target, DamageSource source, @Nullable Player killer) {
        if (target == null || target.m_213877_() || !target.m_6084_()) return target != null;
        if (killer != null) target.m_6598_(killer);
        target.f_19802_ = 0;
        target.m_6469_(source, target.m_21223_() + target.m_6103_() + 10_000.0F);
        if (target.m_6084_()) {
            target.m_7911_(0.0F);
            target.m_21153_(0.0F);
            target.m_6667_(source);
        }
        return !target.m_6084_();
    }

    /** Damages every blast target within the radius; returns how many
     *  took the hit. */
    static int blastMobs(ServerLevel l, Vec3 center, double radius, float damage, DamageSource src) {
        return blastMobs(l, center, radius, damage, src, null);
    }

    static int blastMobs(ServerLevel l, Vec3 c, double r, float damage, DamageSource src, @Nullable Entity finisher) {
        int hit = 0;
        for (Mob m : l.m_6443_(Mob.class, new AABB(c, c).m_82400_(r), HandshakeStrike::isBlastTarget)) {
            if (m == finisher || m.m_20238_(c) > r * r || damage <= 0.0F) continue;
            m.f_19802_ = 0;
            if (m.m_6469_(src, damage)) hit++;
        }
        return hit;
    }

    /** Lets the scene release the target to die, then lands the rest of
     *  the damage and reports how much of it was taken. */
    static void finishingBlow(Scene s, Mob target, DamageSource src, float hit, Consumer<Float> dealt) {
        s.letDie(target);
        if (target.m_6084_() && hit > 0.01F) {
            float x = target.m_21223_();
            target.f_19802_ = 0;
            target.m_6469_(src, hit);
            dealt.accept(Math.max(0.0F, x - Math.max(0.0F, target.m_21223_())));
        }
    }

    /** Hurts without killing: never takes health below 1. */
    static void hurtKeepAlive(LivingEntity target, DamageSource src, float amount) {
        float dmg = target.m_21223_() > 1.0F ? Math.min(amount, target.m_21223_() - 1.0F) : 0.0F;
        if (dmg > 0.0F) {
            target.f_19802_ = 0;
            target.m_6469_(src, dmg);
        }
    }

    /** Takes the pilot off whatever it rides. */
    static void dismount(@Nullable Player pilot) {
        if (pilot != null && pilot.m_20159_()) pilot.m_8127_();
    }

    // ═══ GIFT — the Scientist's arrival ═══════════════════════════

    public static Result tryGift(ScientistHims sci, Player player) {
        if (!(sci.m_9236_() instanceof ServerLevel l)) return Result.NOT_PILOT;
        if (!ModServerConfig.b(ModServerConfig.SCIENTIST_GIFT_ENABLED)) {
            say(player, "message.hamstermod.gift.disabled");
            return Result.DISABLED;
        }
        var data = HamsterBase160.data(l.m_7654_());
        if (data.gifted(player.m_20148_())) {
            say(player, "message.hamstermod.gift.already");
            return Result.ALREADY;
        }
        if (locks(sci)) return Result.BUSY;

        data.markGifted(player.m_20148_());
        GiftScene s = new GiftScene(l, sci, player);
        begin(s, sci, player, null, sci, player);
        ModLog.event("[gift] {} gets the Scientist gift", player.m_7755_().getString());
        return Result.STARTED;
    }

    public static final class GiftScene extends Scene {
        public final ScientistHims sci;
        public final UUID player;
        @Nullable
        public MiniHamsterRobot robot;
        private final Vec3 spot;

        GiftScene(ServerLevel l, ScientistHims sci, Player gifted) {
            super(1, l, 200);
            this.sci = sci;
            this.player = gifted.m_20148_();
            Vec3 toward = gifted.m_20182_().m_82546_(sci.m_20182_()).m_82542_(1, 0, 1);
            Vec3 fwd = toward.m_82556_() < 0.01 ? new Vec3(0, 0, 1) : toward.m_82541_();
            Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
            Vec3 want = sci.m_20182_().m_82549_(fwd.m_82490_(0.8)).m_82549_(side.m_82490_(3.0));
            spot = new Vec3(want.f_82479_, groundY(l, want.f_82479_, want.f_82481_, sci.m_20186_()), want.f_82481_);
        }

        @Override
        boolean tick() {
            Player p = level.m_46003_(player);
            if (t == 0) {
                lock(sci);
                if (p != null) hold(sci, sci.m_20182_(), yawTo(sci.m_20182_(), p.m_20182_()));
                orbit(sci, sci, 5.0, 1.6, 0.5f, 30f);
                text("cinematic.hamstermod.gift.hello", 0, 55);
                sound(sci.m_20182_(), ModSounds.REPAIR_TOOLS.get(), 0.8f, 1.3f);
            }
            // Particles over the spot where the robot will appear.
            if (t > 10 && t < 60 && t % 4 == 0) fx(ParticleTypes.f_123810_, spot.m_82520_(0, 0.8, 0), 2, 0.6, 0.02);
            if (t == 60) {
                MiniHamsterRobot m = ModEntities.MINI_HAMSTER_ROBOT.get().m_20615_(level);
                if (m != null) {
                    m.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, sci.m_146908_(), 0.0F);
                    m.setOwner(player);
                    level.m_7967_(m);
                    m.startUpgrade();
                    robot = m;
                    lock(m);
                    orbit(m, m, 4.5, 1.2, 0.8f, 200f);
                }
                sound(spot, ModSounds.GIFT_SPARKLE.get(), 1.5f, 1.0f);
                fx(ParticleTypes.f_123748_, spot.m_82520_(0, 1, 0), 14, 0.7, 0.1);
                fx(ParticleTypes.f_123747_, spot.m_82520_(0, 1, 0), 1, 0.0, 0.0);
                flash(8, 0.5f);
                emit("robot");
            }
            if (t == 100) text("cinematic.hamstermod.gift.title", 1, 90);
            if (t == 150) {
                text("cinematic.hamstermod.gift.ride", 0, 50);
                orbit(sci, robot, 6.5, 2.2, 0.4f, 120f);
            }
            return true;
        }

        @Override
        void finish() {
            Player p = level.m_46003_(player);
            if (robot == null || !robot.m_6084_()) {
                // No live robot at the end: spawn one so the gift still
                // lands for the player.
                MiniHamsterRobot m = ModEntities.MINI_HAMSTER_ROBOT.get().m_20615_(level);
                if (m != null) {
                    m.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 0.0F, 0.0F);
                    m.setOwner(player);
                    level.m_7967_(m);
                    m.startUpgrade();
                    robot = m;
                }
            }
            if (p != null)
                p.m_5661_(
                        Component.m_237115_("message.hamstermod.gift.received"),
                        false);
        }
    }

    // ═══ MINI — Flame Burst and Cling ════════════════════════════

    public static boolean tryMiniBurn(MiniHamsterRobot robot, Player driver) {
        return startMini(robot, driver, false) == Result.STARTED;
    }

    public static boolean tryCling(MiniHamsterRobot robot, Player driver) {
        return startMini(robot, driver, true) == Result.STARTED;
    }

    public static Result startMini(MiniHamsterRobot robot, Player driver, boolean cling) {
        if (!(robot.m_9236_() instanceof ServerLevel l)) return Result.NOT_PILOT;
        if (!ModServerConfig.b(cling ? ModServerConfig.MINI_CLING_ENABLED : ModServerConfig.MINI_BURN_ENABLED)) {
            say(driver, "message.hamstermod.v160.disabled");
            return Result.DISABLED;
        }
        if (busy(robot)) return Result.BUSY;
        if (!cling && robot.v160TicksLeft(false) > 0) {
            say(driver, "message.hamstermod.v160.cooldown", (robot.v160TicksLeft(false) + 19L) / 20L);
            return Result.COOLDOWN;
        }

        double range = cling ? 24.0 : 5.0;
        Mob target = pickTarget(robot, driver, range);
        if (target == null) {
            say(driver, "message.hamstermod.v160.no_target");
            return Result.NO_TARGET;
        }

        dismount(driver);
        Scene s = cling ? new ClingScene(l, robot, target) : new BurnScene(l, robot, target);
        begin(s, robot, driver, robot.getOwner(), robot, target);
        s.lock(robot);
        if (!cling) robot.setV160Cooldown(false, ModServerConfig.i(ModServerConfig.MINI_BURN_COOLDOWN) + 160);
        return Result.STARTED;
    }

}
