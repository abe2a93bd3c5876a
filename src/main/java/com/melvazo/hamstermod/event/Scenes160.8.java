package com.melvazo.hamstermod.event;
import com.melvazo.hamstermod.ModDamageTypes;
import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.ScientistHims;
import com.melvazo.hamstermod.network.ModNetwork;
import com.melvazo.hamstermod.network.Scene160Packet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Scenes160 {

    public enum Result { STARTED, DISABLED, COOLDOWN, NO_TARGET, BUSY, ALREADY, NOT_PILOT }

    public static boolean tryMeteor(HamsterRobot r, Player driver) {
        return startMeteor(r, driver) == Result.STARTED;
    }

    public static Result startMeteor(HamsterRobot r, Player driver) {
        if (r.m_9236_() instanceof ServerLevel level) {
            if (!ModServerConfig.b(ModServerConfig.METEOR_ENABLED)) {
                say(driver, "message.hamstermod.v160.disabled");
                return Result.DISABLED;
            }
            if (busy(r)) return Result.BUSY;
            if (r.v160TicksLeft(false) > 0L) {
                // remaining cooldown rounded up to whole seconds
                say(driver, "message.hamstermod.v160.cooldown", (r.v160TicksLeft(false) + 19L) / 20L);
                return Result.COOLDOWN;
            }
            Mob target = pickTarget(r, driver, 32.0);
            if (target == null) {
                say(driver, "message.hamstermod.v160.no_target");
                return Result.NO_TARGET;
            }
            dismount(driver);
            MeteorScene s = new MeteorScene(level, r, target);
            begin(s, r, driver, r.getOwner(), r, target);
            return Result.STARTED;
        }
        return Result.NOT_PILOT;
    }

    public static final class MeteorScene extends Scene {
        public final HamsterRobot robot;
        public final Mob target;
        private final Vec3 start, dir;
        private Vec3 grabAt = Vec3.f_82478_, dest = Vec3.f_82478_, top = Vec3.f_82478_;
        public Vec3 impact = Vec3.f_82478_;
        private float yaw;
        public int energy = 100;
        public int smashes = 0;
        public int impactHits = -1;
        public boolean targetKilled;
        public final List<ScientistHims> crew = new ArrayList<>();

        MeteorScene(ServerLevel level, HamsterRobot r, Mob target) {
            super(4, level, 520);
            this.robot = r;
            this.target = target;
            this.start = r.m_20182_();
            Vec3 d = target.m_20182_().m_82546_(start).m_82542_(1, 0, 1);
            this.dir = d.m_82556_() < 0.01 ? Vec3.m_82498_(0, r.m_146908_()) : d.m_82541_();
        }

        private Vec3 holdPos() {
            Vec3 d = dirHold.m_82556_() > 0 ? dirHold : dir;
            return robot.m_20182_().m_82549_(d.m_82490_(1.6 + target.m_20205_() * 0.5)).m_82520_(0, 2.2, 0);
        }

        private Vec3 setOrigin = Vec3.f_82478_, setDir = new Vec3(1, 0, 0), dirHold = Vec3.f_82478_;

        private Vec3 setExit() { return MeteorSet.path(setOrigin, setDir, 2, 1.0); }

        public Vec3 setOrigin() { return setOrigin; }

        private Vec3 smashSpot(int i) {
            Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            Vec3 p = dest.m_82549_(dir.m_82490_(i * 4.0)).m_82549_(side.m_82490_(i == 1 ? 3.0 : -1.5 * i));
            return new Vec3(p.f_82479_, Scenes160.groundY(level, p.f_82479_, p.f_82481_, dest.f_82480_), p.f_82481_);
        }

        private void holdTarget() {
            if (target.m_6084_() && locked.contains(target)) Scenes160.hold(target, holdPos(), yaw + 180f);
        }

        @Override
        boolean tick() {
            if (!robot.m_6084_()) return false;
            int t = this.t;
            Player pl = pilotPlayer();

            if (t == 0) {
                lock(robot);
                yaw = Scenes160.yawTo(start, target.m_20182_());
                Vec3 mid = start.m_82549_(target.m_20182_()).m_82490_(0.5).m_82520_(0, 1.5, 0);
                fixed(Scenes160.clearView(level, mid, Vec3.m_82498_(0, yaw),
                        robot.m_20182_().m_82520_(0, 3, 0), new double[]{14, 18, 10}), robot);
                text("cinematic.hamstermod.meteor.run", 0, 40); energy(100); emit("run");
            }
            if (t < 30) {
                Vec3 tp = target.m_6084_() ? target.m_20182_() : start;
                Vec3 goal = tp.m_82546_(dir.m_82490_(2.0 + target.m_20205_() * 0.5));
                Vec3 p = Scenes160.lerp(start, goal, Scenes160.ease((t + 1) / 30.0));
                p = new Vec3(p.f_82479_, Scenes160.groundY(level, p.f_82479_, p.f_82481_, p.f_82480_), p.f_82481_);
                Scenes160.hold(robot, p, yaw);
                if (t % 6 == 0) fx(ParticleTypes.f_123796_, p, 2, 0.4, 0.02);
            }
            if (t == 30) {
                if (!target.m_6084_()) return false;
                lock(target); keepAlive(target);
                grabAt = robot.m_20182_();
                Vec3 d = grabAt.m_82549_(dir.m_82490_(30));
                dest = new Vec3(d.f_82479_, Scenes160.groundY(level, d.f_82479_, d.f_82481_, grabAt.f_82480_), d.f_82481_);
                sound(grabAt, ModSounds.TERRAIN_SMASH.get(), 0.8f, 1.4f);
                shake(0.3f, 8); text("cinematic.hamstermod.meteor.grab", 2, 30);
                orbit(robot, robot, 13, 4, 1f, 90f); emit("grab");
            }
            if (t > 30 && t < 90) {
                robot.setCinePose(2);
                double k = Scenes160.ease((t - 30) / 60.0);
                Vec3 p = Scenes160.lerp(grabAt, dest, k);
                double alt = Math.max(grabAt.f_82480_, dest.f_82480_) + 18.0 * Math.min(1, k * 2.2);
                Scenes160.hold(robot, new Vec3(p.f_82479_, alt, p.f_82481_), yaw);
                holdTarget();
                for (int sd = -1; sd <= 1; sd += 2) {
                    Vec3 n = robot.jetNozzle(sd);
                    fx(ParticleTypes.f_123744_, n, 2, 0.08, 0.02);
                    if (t % 3 == 0) fx(ParticleTypes.f_123762_, n.m_82520_(0, -0.5, 0), 1, 0.1, 0.02);
                }
                if (t % 16 == 0) sound(robot.m_20182_(), ModSounds.MINI_JET.get(), 1.6f, 0.7f);
            }
            if (t == 90) {
                setDir = Scenes160.cardinal(dir);
                setOrigin = new Vec3(dest.f_82479_, MeteorSet.originY(dest.f_82480_, level.m_151558_()), dest.f_82481_);
                // the mountain set is sent to the audience and to every player near the drop point
                Set<ServerPlayer> to = new LinkedHashSet<>(audience);
                for (ServerPlayer sp : level.m_6907_()) if (sp.m_20238_(dest) < 160.0 * 160.0) to.add(sp);
                for (ServerPlayer sp : to) ModNetwork.sendScene(sp, new Scene160Packet(8,
                        type, id, robot.m_19879_(), 0, 180, setOrigin.f_82479_, setOrigin.f_82480_, setOrigin.f_82481_, Scenes160.yawOf(setDir), 0, ""));
                emit("mountain set at " + setOrigin);
            }
            if (t >= 90 && t < 150) {
                int lt = t - 90;
                double k = (lt + 1) / 60.0;
                yaw = Scenes160.yawOf(setDir); dirHold = setDir;
                Vec3 ground = MeteorSet.dragPoint(setOrigin, setDir, k);
                Scenes160.hold(robot, ground.m_82546_(setDir.m_82490_(1.4)).m_82520_(0, 0.6, 0), yaw);
                robot.setCinePose(1);
                if (target.m_6084_()) {
                    Vec3 mp = ground.m_82549_(setDir.m_82490_(0.6)).m_82520_(0, 0.05, 0);
                    target.m_6021_(mp.f_82479_, mp.f_82480_, mp.f_82481_);
                    target.m_146922_(yaw + 180f + (float) Math.sin(lt * 1.7) * 35f);
                    target.m_146926_((float) Math.sin(lt * 2.3) * 30f);
                    target.m_20256_(Vec3.f_82478_);
                    if (lt % 12 == 6) Scenes160.hurtKeepAlive(target,
                            ModDamageTypes.source(level, ModDamageTypes.JETPACK_SLAM, robot, pl), 2f);
                }
                if (lt == 0) {
                    Vec3 sd = MeteorSet.side(setDir);
                    fixed(ground.m_82549_(sd.m_82490_(11.0)).m_82549_(setDir.m_82490_(6.0)).m_82520_(0, 4.0, 0), robot);
                    text("cinematic.hamstermod.meteor.drag", 2, 40); emit("drag");
                }
                if (lt == 30) {
                    Vec3 sd = MeteorSet.side(setDir);
                    fixed(ground.m_82549_(sd.m_82490_(-9.0)).m_82549_(setDir.m_82490_(10.0)).m_82520_(0, 3.0, 0), robot);
                }
                BlockState dirt = MeteorSet.surfaceState(MeteorSet.dragKind(k));
                fx(new BlockParticleOption(ParticleTypes.f_123794_, dirt), ground.m_82546_(setDir.m_82490_(0.5)), 6, 0.6, 0.15);
                fx(ParticleTypes.f_123777_, ground.m_82546_(setDir.m_82490_(2.5)).m_82520_(0, 0.5, 0), 1, 0.4, 0.02);
                fx(ParticleTypes.f_175830_, ground.m_82520_(0, 0.3, 0), 4, 0.5, 0.25);
                if (lt % 3 == 0) fx(ParticleTypes.f_123796_, ground.m_82546_(setDir.m_82490_(3.0)).m_82520_(0, 0.8, 0), 2, 0.8, 0.03);
                for (int sdn = -1; sdn <= 1; sdn += 2) fx(ParticleTypes.f_123744_, robot.jetNozzle(sdn), 2, 0.06, 0.03);
                if (lt % 6 == 0) {
                    sound(ground, ModSounds.TERRAIN_SMASH.get(), 1.0f, 1.6f);
                    sound(ground, SoundEvents.f_11998_, 1.4f, 0.6f);
                }
                shake(0.25f, 3);
                if (t == 149) robot.setCinePose(2);
            }
            if (t >= 150 && t < 270) {
                int i = (t - 150) / 40; int lt = (t - 150) % 40;
                double[] mt = MeteorSet.MOUNTAINS[i];
                if (lt == 0) {
                    Vec3 camAt = MeteorSet.world(setOrigin, setDir, mt[0] - 4.0, 15.0, mt[1] + 17.0);
                    fixed(camAt, robot); emit("smash" + (i + 1) + " windup");
                }
                Vec3 p = MeteorSet.path(setOrigin, setDir, i, (lt + 1) / 40.0);
                yaw = Scenes160.yawOf(setDir);
                Scenes160.hold(robot, p, yaw); dirHold = setDir; holdTarget();
                for (int sd = -1; sd <= 1; sd += 2) fx(ParticleTypes.f_123744_, robot.jetNozzle(sd), 1, 0.08, 0.02);
                if (lt == 24) {
                    Vec3 spot = robot.m_20182_().m_82549_(setDir.m_82490_(2.0)).m_82520_(0, 2.0, 0);
                    smashes++; energy = 100 - 25 * smashes; energy(energy);
                    sound(spot, ModSounds.TERRAIN_SMASH.get(), 2.5f, 0.9f + 0.1f * i);
                    fx(ParticleTypes.f_123813_, spot, 3, 1.5, 0);
                    fx(ParticleTypes.f_123796_, spot, 10, 2.0, 0.1);
                    fx(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()), spot, 30, 1.8, 0.25);
                    shake(0.8f, 14); text("cinematic.hamstermod.meteor.smash" + (i + 1), 2, 22);
                    if (target.m_6084_()) Scenes160.hurtKeepAlive(target,
                            ModDamageTypes.source(level, ModDamageTypes.JETPACK_SLAM, robot, pl),
                            ModServerConfig.f(ModServerConfig.METEOR_SMASH_DAMAGE));
                    if (i == 2) robot.setDamaged(true);
                    emit("smash" + smashes + " energy=" + energy);
                }
                if (lt > 24 && lt % 4 == 0) sound(robot.m_20182_(), ModSounds.TERRAIN_SMASH.get(), 1.2f, 1.3f);
            }
            if (t == 270) {
                Vec3 b = setExit(); top = b.m_82520_(0, 170, 0);
                Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                fixed(b.m_82549_(side.m_82490_(16)).m_82520_(0, 2.0, 0), robot);
                sound(b, ModSounds.MINI_JET.get(), 2.0f, 0.6f);
                text("cinematic.hamstermod.meteor.ascend", 0, 60); emit("ascend");
            }
            if (t > 270 && t < 350) {
                Vec3 b = setExit();
                double k = (t - 270) / 80.0;
                Scenes160.hold(robot, Scenes160.lerp(b, top, k * k * (2 - k)), yaw);
                holdTarget();
                fx(ParticleTypes.f_123744_, robot.m_20182_().m_82546_(dir.m_82490_(0.8)).m_82520_(0, 1.0, 0), 3, 0.25, 0.04);
                if (t % 20 == 0) sound(robot.m_20182_(), ModSounds.MINI_JET.get(), 1.5f, 0.6f);
                if (t == 310) orbit(robot, robot, 12, -4, 1.2f, 30f);
            }
            if (t >= 350 && t < 370) {
                Scenes160.hold(robot, top, yaw); holdTarget();
                if (t == 350) {
                    Vec3 sd = new Vec3(-setDir.f_82481_, 0, setDir.f_82479_);
                    fixed(robot.m_20182_().m_82549_(sd.m_82490_(8)).m_82549_(setDir.m_82490_(-5)).m_82520_(0, 9, 0), robot);
                    text("cinematic.hamstermod.meteor.space", 1, 30);
                    fx(ParticleTypes.f_123810_, top, 12, 6, 0); emit("space");
                }
            }
            if (t == 370) {
                Vec3 i = dest.m_82549_(dir.m_82490_(6));
                impact = new Vec3(i.f_82479_, Scenes160.groundY(level, i.f_82479_, i.f_82481_, i.f_82480_), i.f_82481_);
                Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
                fixed(impact.m_82549_(side.m_82490_(24)).m_82549_(dir.m_82490_(-8)).m_82520_(0, 14, 0), robot);
                sound(impact, ModSounds.REENTRY_ROAR.get(), 3.0f, 1.0f);
                text("cinematic.hamstermod.meteor.dive", 2, 30);
                robot.m_20254_(4); if (target.m_6084_()) target.m_20254_(10); emit("dive");
            }
            if (t > 370 && t < 410) {
                double k = (t - 370) / 40.0;
                Vec3 p = Scenes160.lerp(top, impact.m_82520_(0, 0.5, 0), k * k);
                Scenes160.hold(robot, p, yaw); holdTarget();
                energy = (int) Math.round(25 * (1 - k));
                if (t % 4 == 0) energy(energy);
                fx(ParticleTypes.f_123744_, p.m_82520_(0, 2, 0), 6, 0.6, 0.05);
                fx(ParticleTypes.f_123755_, p.m_82520_(0, 3.5, 0), 2, 0.4, 0.02);
                if (t % 3 == 0) fx(ParticleTypes.f_123756_, p.m_82520_(0, 1.5, 0), 1, 0.4, 0);
            }
            if (t == 410) {
                energy = 0; energy(0); Scenes160.hold(robot, impact, yaw);
                robot.setCinePose(0); holdTarget();
                double radius = ModServerConfig.get(ModServerConfig.METEOR_IMPACT_RADIUS);
                DamageSource src = ModDamageTypes.source(level, ModDamageTypes.CORE_IMPACT, robot, pl);
                release(target); letDie(target);
                impactHits = Scenes160.blastMobs(level, impact, radius,
                        ModServerConfig.f(ModServerConfig.METEOR_IMPACT_DAMAGE), src);
                targetKilled = Scenes160.finishOff(target, src, pl);
                ModNetwork.sendBigBlast(level, impact, (float) Math.min(radius * 1.6, 24), 60);
                ModNetwork.sendBlastFlash(level, impact, 160.0);
                ModNetwork.sendShake(level, impact, 96.0, 0.6f, 25);
                flash(20, 1.0f); shake(0.9f, 25);
                sound(impact, ModSounds.METEOR_IMPACT.get(), 4.0f, 1.0f);
                text("cinematic.hamstermod.meteor.title", 1, 70);
                robot.breakForRepair(ModServerConfig.i(ModServerConfig.METEOR_REPAIR_TICKS));
                robot.m_20095_(); emit("impact hits=" + impactHits);
            }
            if (t > 410 && t < 460 && t % 5 == 0) fx(ParticleTypes.f_123755_, impact.m_82520_(0, 1, 0), 3, 3.0, 0.03);
            if (t > 410) Scenes160.hold(robot, impact, yaw);
            if (t == 435) {
                energy(-1);
                orbit(robot, robot, 9, 3, 0.4f, 0f);
                text("cinematic.hamstermod.meteor.broken", 0, 50);
            }
            if (t == 460) {
                spawnCrew();
                orbit(robot, robot, 11, 4, 0.5f, 180f);
                text("cinematic.hamstermod.meteor.repair", 0, 60);
                emit("crew " + crew.size());
            }
            return true;
        }

        private void spawnCrew() {
            for (int i = 0; i < 3; i++) {
                ScientistHims s = ModEntities.SCIENTIST_HIMS.get().m_20615_(level);
                if (s == null) continue;
                double a = i * (Math.PI * 2 / 3);
                double x = impact.f_82479_ + Math.cos(a) * 9.0, z = impact.f_82481_ + Math.sin(a) * 9.0;
                s.m_7678_(x, Scenes160.groundY(level, x, z, impact.f_82480_), z, 0, 0);
                s.setCrewOf(robot.m_20148_());
                level.m_7967_(s);
                s.m_21573_().m_5624_(robot, 1.0);
                crew.add(s);
            }
            sound(impact, ModSounds.REPAIR_TOOLS.get(), 1.2f, 1.0f);
        }

        @Override
        void finish() {
            robot.setCinePose(0);
            if (robot.m_6084_() && !robot.isBroken() && t >= 30)
                robot.breakForRepair(ModServerConfig.i(ModServerConfig.METEOR_REPAIR_TICKS));
            if (robot.m_6084_() && crew.isEmpty()) {
                if (robot.isBroken()) {
                    if (impact == Vec3.f_82478_) impact = robot.m_20182_();
                    spawnCrew();
                }
            }
        }
    }

}
