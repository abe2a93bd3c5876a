package com.melvazo.hamstermod.event;
import com.melvazo.hamstermod.ModDamageTypes;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.entity.MiniSpeakerHimsRobot;
import com.melvazo.hamstermod.network.ModNetwork;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Scenes160 {

    public static final class Client {
        public static final Set<Integer> FLYING = Collections.synchronizedSet(new HashSet<>());
        public static boolean flying(Entity e) { return FLYING.contains(e.m_19879_()); }
    }

    public enum Result { STARTED, DISABLED, COOLDOWN, NO_TARGET, BUSY, ALREADY, NOT_PILOT }

    public static final class BurnScene extends Scene {
        public final MiniHamsterRobot robot;
        public final Mob target;
        private final Vec3 start;
        private Vec3 grabAt = Vec3.f_82478_;
        public float burned, owed;
        private float yaw;

        BurnScene(ServerLevel level, MiniHamsterRobot r, Mob target) {
            super(2, level, 160);
            this.robot = r;
            this.target = target;
            this.start = r.m_20182_();
        }

        private Vec3 holdPos() {
            Vec3 f = Vec3.m_82498_(0, yaw);
            return robot.m_20182_().m_82549_(f.m_82490_(0.9 + target.m_20205_() * 0.5)).m_82520_(0, 0.6, 0);
        }

        @Override
        boolean tick() {
            if (!robot.m_6084_()) return false;
            int t = this.t;
            if (t == 0) {
                lock(robot);
                Client.FLYING.add(robot.m_19879_());
                yaw = yawTo(start, target.m_20182_());
                sound(start, ModSounds.MINI_JET.get(), 1.2f, 1f);
                orbit(robot, target, 7, 2, 1, 140);
                emit("dash");
            }

            // подлёт к цели по дуге
            if (t < 30) {
                Vec3 tp = target.m_6084_() ? target.m_20182_() : start;
                Vec3 dir = tp.m_82546_(start).m_82542_(1, 0, 1);
                Vec3 goal = tp.m_82546_(dir.m_82556_() < 0.01 ? Vec3.f_82478_ : dir.m_82541_().m_82490_(1.0 + target.m_20205_() * 0.5));
                double k = ease((t + 1) / 30.0);
                Vec3 p = lerp(start, goal, k).m_82520_(0, Math.sin(k * Math.PI) * 3, 0);
                yaw = yawTo(p, tp);
                hold(robot, p, yaw);
                if (t % 2 == 0) fx(ParticleTypes.f_123745_, p.m_82520_(0, 0.8, 0), 2, 0.15, 0.02);
                return true;
            }

            if (t == 30) {
                if (!target.m_6084_()) return false;
                lock(target);
                keepAlive(target);
                grabAt = robot.m_20182_();
                sound(grabAt, ModSounds.MINI_GRAB.get(), 1.5f, 1f);
                orbit(target, target, 6, 1, -0.8f, 60);
                emit("grab");
            }

            // подъём после захвата и спуск к концу сцены
            double lift = ease((t - 30) / 20.0) * 3 - ease((t - 130) / 20.0) * 3;
            hold(robot, grabAt.m_82520_(0, lift, 0), yaw);
            if (t < 130 && target.m_6084_()) hold(target, holdPos(), yaw + 180);

            if (t == 40) {
                text("cinematic.hamstermod.mini_burn.title", 2, 50);
                sound(robot.m_20182_(), ModSounds.BLUE_FLAME.get(), 1.5f, 1f);
                ModNetwork.sendBlueFlame(target, 90);
                shake(0.25f, 10);
                emit("burn");
            }
            if (t > 40 && t < 130 && target.m_6084_()) {
                Vec3 core = robot.corePos();
                Vec3 tp = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                for (int i = 0; i < 2; i++) {
                    Vec3 q = lerp(core, tp, level.f_46441_.m_188500_());
                    fx(ParticleTypes.f_123745_, q, 1, 0.08, 0.01);
                }
                if (t % 3 == 0) fx(ParticleTypes.f_123745_, tp, 3, target.m_20205_() * 0.4, 0.03);
                // урон каждые 10 тиков, всего 9 раз
                if ((t - 40) % 10 == 0) {
                    float dmg = ModServerConfig.miniBurnDamage() / 9f;
                    target.f_19802_ = 0;
                    float before = target.m_21223_();
                    target.m_6469_(ModDamageTypes.source(level, ModDamageTypes.CORE_SACRIFICE, robot, level.m_46003_(pilot == null ? new UUID(0, 0) : pilot)), dmg);
                    burned += Math.max(0, before - target.m_21223_());
                    owed += dmg;
                }
                if (t == 100) sound(robot.m_20182_(), ModSounds.BLUE_FLAME.get(), 1.2f, 1.15f);
            }

            if (t == 130) {
                if (target.m_6084_()) {
                    release(target);
                    target.m_20256_(Vec3.m_82498_(0, yaw).m_82490_(0.6).m_82520_(0, 0.3, 0));
                }
                Vec3 burnAt = (target.m_6084_() ? target.m_20182_() : robot.m_20182_()).m_82520_(0, 1, 0);
                fixedAt(clearView(level, burnAt, Vec3.m_82498_(0, yaw),
                        null, new double[]{7, 10, 5}), burnAt);
                emit("release");
            }
            return true;
        }

        @Override void finish() {
            // добиваем урон, который не прошёл во время сцены
            finishingBlow(this, target, ModDamageTypes.source(level, ModDamageTypes.CORE_SACRIFICE, robot, pilotPlayer()),
                    owed - burned, v -> burned += v);
            Client.FLYING.remove(robot.m_19879_());
            if (robot.m_6084_()) {
                Vec3 p = robot.m_20182_();
                robot.m_6034_(p.f_82479_, groundY(level, p.f_82479_, p.f_82481_, p.f_82480_), p.f_82481_);
                // пилот рядом и свободен — сажаем обратно
                Player pl = pilotPlayer();
                if (pl != null && pl.m_6084_() && !pl.m_20159_() && pl.m_20280_(robot) < 48 * 48) {
                    robot.seatDriver(pl);
                }
            }
        }
    }

    public static boolean isPinTarget(Entity e) {
        if (!(e instanceof Mob m) || !m.m_6084_() || m instanceof HamsterRobot) return false;
        // Не трогаем приручённых и чужих питомцев.
        if (m instanceof OwnableEntity o && o.m_21805_() != null) return false;
        if (m instanceof TamableAnimal ta && ta.m_21824_()) return false;
        if (m instanceof AbstractHorse h && h.m_30614_()) return false;
        String path = EntityType.m_20613_(m.m_6095_()).toString();
        if (path.startsWith("hamstermod:")) {
            if (path.contains("scientist") || path.contains("guard") || path.contains("army")
                    || path.contains("robot") || path.equals("hamstermod:hamster")) return false;
        }
        return true;
    }

    @Nullable
    public static Mob pickPinTarget(Entity robot, @Nullable Player driver, double range) {
        Vec3 look = driver != null ? driver.m_20154_() : robot.m_20154_();
        Vec3 eye = driver != null ? driver.m_146892_() : robot.m_20182_().m_82520_(0, robot.m_20206_() * 0.7, 0);
        Mob best = null; double bestScore = Double.MAX_VALUE;
        for (Mob m : robot.m_9236_().m_6443_(Mob.class,
                robot.m_20191_().m_82400_(range), Scenes160::isPinTarget)) {
            if (busy(m)) continue;
            Vec3 d = m.m_20182_().m_82520_(0, m.m_20206_() * 0.5, 0).m_82546_(eye);
            double dist = Math.max(0, d.m_82553_() - m.m_20205_() * 0.5);
            if (dist > range) continue;
            // цели вне взгляда получают большой штраф
            double dot = d.m_82556_() < 1e-4 ? 1 : d.m_82541_().m_82526_(look);
            double score = dot > 0.9 ? dist : dist + 1000;
            if (score < bestScore) { bestScore = score; best = m; }
        }
        return best;
    }

    public static boolean tryPin(MiniSpeakerHimsRobot r, Player driver) {
        return startPin(r, driver) == Result.STARTED;
    }

    public static Result startPin(MiniSpeakerHimsRobot r, @Nullable Player driver) {
        if (!(r.m_9236_() instanceof ServerLevel level)) return Result.NOT_PILOT;
        if (!ModServerConfig.b(ModServerConfig.MINI_PIN_ENABLED)) {
            say(driver, "message.hamstermod.v160.disabled");
            return Result.DISABLED;
        }
        if (busy(r)) return Result.BUSY;
        if (r.v160TicksLeft(false) > 0) {
            say(driver, "message.hamstermod.v160.cooldown", (r.v160TicksLeft(false) + 19) / 20);
            return Result.COOLDOWN;
        }
        Mob target = pickPinTarget(r, driver, 24);
        if (target == null) {
            say(driver, "message.hamstermod.mini_pin.no_target");
            return Result.NO_TARGET;
        }
        dismount(driver);
        PinScene s = new PinScene(level, r, target);
        begin(s, r, driver, r.getOwner(), r, target);
        s.lock(r);
        // КД из конфига плюс длина сцены
        r.setV160Cooldown(false,
                ModServerConfig.i(ModServerConfig.MINI_PIN_COOLDOWN) + 175);
        return Result.STARTED;
    }

    public static final class PinScene extends Scene {
        public final MiniSpeakerHimsRobot robot;
        public final Mob target;
        private final Vec3 start;
        private Vec3 pinAt = Vec3.f_82478_;
        private double ground;
        private float yaw;
        public float dealt;
        public int pulses, beams;
        public float owed;

        PinScene(ServerLevel level, MiniSpeakerHimsRobot r, Mob target) {
            super(6, level, 175);
            this.robot = r;
            this.target = target;
            this.start = r.m_20182_();
        }

        private Vec3 pressPos(Vec3 base, double lift) {
            Vec3 f = Vec3.m_82498_(0, yaw);
            double back = target.m_20205_() * 0.5 + 0.55;
            double y = Math.min(target.m_20206_() * 0.35, 1.6);
            return base.m_82546_(f.m_82490_(back)).m_82520_(0, y + lift, 0);
        }

        @Override
        boolean tick() {
            if (!robot.m_6084_()) return false;
            int t = this.t;
            if (t == 0) {
                lock(robot);
                Client.FLYING.add(robot.m_19879_());
                robot.setCinePose(2);
                yaw = yawTo(start, target.m_20182_());
                sound(start, ModSounds.MINI_JET.get(), 1.2f, 0.9f);
                orbit(robot, target, 7, 2, 1, 140);
                emit("dash");
            }

            if (t < 25) {
                Vec3 tp = target.m_6084_() ? target.m_20182_() : start;
                Vec3 dir = tp.m_82546_(start).m_82542_(1, 0, 1);
                Vec3 goal = tp.m_82546_(dir.m_82556_() < 0.01 ? Vec3.f_82478_
                        : dir.m_82541_().m_82490_(0.8 + target.m_20205_() * 0.5))
                        .m_82520_(0, Math.min(target.m_20206_() * 0.35, 1.6), 0);
                double k = ease((t + 1) / 25.0);
                Vec3 p = lerp(start, goal, k).m_82520_(0, Math.sin(k * Math.PI) * 3, 0);
                yaw = yawTo(p, tp);
                hold(robot, p, yaw);
                if (t % 2 == 0) fx(ParticleTypes.f_123744_, p.m_82520_(0, 0.8, 0), 2, 0.15, 0.02);
                return true;
            }

            if (t == 25) {
                if (!target.m_6084_()) return false;
                lock(target);
                keepAlive(target);
                Vec3 tp = target.m_20182_();
                pinAt = new Vec3(tp.f_82479_, tp.f_82480_, tp.f_82481_);
                ground = target.m_20096_() ? tp.f_82480_ : groundY(level, tp.f_82479_, tp.f_82481_, tp.f_82480_);
                sound(robot.m_20182_(), ModSounds.MINI_GRAB.get(), 1.5f, 0.9f);
                robot.setCinePose(3);
                orbit(target, target, 6 + target.m_20205_(), 1.5, -0.7f, 70);
                emit("grab");
            }

            // подброс моба до 42-го тика, затем прижатие к земле
            double g = ground, drop;
            if (t < 42) {
                drop = Math.sin(Math.min(1, (t - 25) / 17.0) * Math.PI) * 2.2;
            } else {
                drop = 0;
            }
            Vec3 tHold = new Vec3(pinAt.f_82479_, (t < 42 ? pinAt.f_82480_ : g - 0.05) + drop, pinAt.f_82481_);
            if (t < 158 && target.m_6084_()) hold(target, tHold, yaw + 180);

            Vec3 base = new Vec3(pinAt.f_82479_, t < 42 ? pinAt.f_82480_ : g, pinAt.f_82481_);
            // после удара робот плавно отходит назад
            double stepBack = t <= 42 ? 0 : ease(Math.min(1, (t - 42) / 16.0)) * 1.9;
            hold(robot, pressPos(base, drop).m_82546_(
                    Vec3.m_82498_(0, yaw).m_82490_(stepBack)), yaw);

            // удар в землю
            if (t == 42) {
                BlockState below = level.m_8055_(BlockPos.m_274561_(pinAt.f_82479_, g - 0.5, pinAt.f_82481_));
                if (!below.m_60795_()) fx(new BlockParticleOption(ParticleTypes.f_123794_, below),
                        new Vec3(pinAt.f_82479_, g + 0.2, pinAt.f_82481_), 30, target.m_20205_() * 0.6 + 0.5, 0.2);
                fx(ParticleTypes.f_123777_, new Vec3(pinAt.f_82479_, g + 0.3, pinAt.f_82481_), 6, 0.8, 0.02);
                sound(pinAt, ModSounds.TERRAIN_SMASH.get(), 1.4f, 1.1f);
                shake(0.5f, 10);
                text("cinematic.hamstermod.mini_pin.pin", 1, 30);
                emit("pin");
            }

            // зарядка ядра перед лучом
            if (t > 42 && t < 58) {
                Vec3 core = robot.corePos();
                fx(robot.coreSpark(), core, 2, 0.12, 0.03);
                if (t % 3 == 0) fx(ParticleTypes.f_123744_, core, 1, 0.05, 0);
                if (t == 44) { sound(core, ModSounds.MOTHERSHIP_CHARGE.get(), 0.8f, 1.7f); emit("charge"); }
            }

            if (t == 58) {
                text("cinematic.hamstermod.mini_pin.title", 2, 60);
                sound(robot.m_20182_(), ModSounds.MOTHERSHIP_FIRE.get(), 1, 1.5f);
                shake(0.3f, 12);
                // камера сбоку с видимостью центра луча, иначе запасной вид
                Vec3 c = lerp(robot.m_20182_(), target.m_20182_(), 0.5)
                        .m_82520_(0, Math.min(target.m_20206_() * 0.4, 1.2), 0);
                Vec3 fwd = Vec3.m_82498_(0, yaw);
                Vec3 side = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
                Vec3 cam = null;
                for (double d : new double[]{4.5 + target.m_20205_(), 6.5 + target.m_20205_()})
                    for (int sg : new int[]{1, -1}) {
                        Vec3 q = c.m_82549_(side.m_82490_(d * sg)).m_82549_(fwd.m_82490_(-0.8)).m_82520_(0, 1.4, 0);
                        if (cam == null && level.m_8055_(BlockPos.m_274446_(q)).m_60795_()
                                && sees(level, c, q)) { cam = q; }
                    }
                fixedAt(cam != null ? cam : clearView(level, c, fwd,
                        null, new double[]{5, 7, 4}), c);
                emit("laser");
            }
            if (t >= 58 && t < 158 && target.m_6084_()) {
                Vec3 core = robot.corePos();
                Vec3 tp = target.m_20182_().m_82520_(0, Math.min(target.m_20206_() * 0.4, 1.2), 0);
                ModNetwork.sendBeam(robot, core, tp, robot.coreBeamKind());
                beams++;
                if (t % 2 == 0) {
                    fx(ParticleTypes.f_123756_, tp, 1, 0.2, 0);
                    fx(ParticleTypes.f_123762_, tp, 2, target.m_20205_() * 0.3, 0.02);
                }
                // не больше 10 импульсов урона
                if ((t - 58) % 10 == 9 && pulses < 10) {
                    float dmg = ModServerConfig.miniPinDamage() / 10f;
                    target.f_19802_ = 0;
                    float before = target.m_21223_();
                    target.m_6469_(ModDamageTypes.source(level, ModDamageTypes.CORE_SACRIFICE, robot, pilotPlayer()), dmg);
                    dealt += Math.max(0, before - target.m_21223_());
                    owed += dmg; pulses++;
                }
            }

            if (t == 158) {
                robot.setCinePose(0);
                if (target.m_6084_()) {
                    release(target);
                    target.m_20256_(Vec3.m_82498_(0, yaw).m_82490_(0.5).m_82520_(0, 0.25, 0));
                }
                fx(ParticleTypes.f_123777_, pinAt.m_82520_(0, 0.5, 0), 5, 0.6, 0.02);
                emit("release");
            }
            return true;
        }

        @Override void finish() {
            // добиваем урон, который не прошёл во время сцены
            finishingBlow(this, target, ModDamageTypes.source(level,
                    ModDamageTypes.CORE_SACRIFICE, robot, pilotPlayer()),
                    owed - dealt, v -> dealt += v);
            Client.FLYING.remove(robot.m_19879_());
            robot.setCinePose(0);
            if (robot.m_6084_()) {
                Vec3 p = robot.m_20182_();
                robot.m_6034_(p.f_82479_, groundY(level, p.f_82479_, p.f_82481_, p.f_82480_), p.f_82481_);
                Player pl = pilotPlayer();
                if (pl != null && pl.m_6084_() && !pl.m_20159_() && pl.m_20280_(robot) < 48 * 48)
                    robot.seatDriver(pl);
            }
        }
    }

    public static boolean startRage(HamsterRobot friend, Vec3 fallenAt) {
        if (!(friend.m_9236_() instanceof ServerLevel level)) return false;
        if (busy(friend)) {
            // уже в сцене — только запускаем ярость
            friend.startRage(ModServerConfig.rageTicks());
            return true;
        }
        Player pilot = friend.m_6688_() instanceof Player p ? p : null;
        dismount(pilot);
        RageScene s = new RageScene(level, friend, fallenAt);
        begin(s, friend, pilot, friend.getOwner(), friend, null);
        s.lock(friend);
        return true;
    }
}
