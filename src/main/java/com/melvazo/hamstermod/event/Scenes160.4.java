package com.melvazo.hamstermod.event;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.KingZombie2;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Scenes160 {

    // ---- THE RAGE ---------------------------------------------------------------------
    // The robot looks at where its friend fell, the camera turns to its face, and the rage
    // starts with red eyes.

    public static final class RageScene extends Scene {
        public final HamsterRobot robot;
        public final Vec3 fallenAt;
        private float yaw;

        RageScene(ServerLevel level, HamsterRobot r, Vec3 fallenAt) {
            super(7, level, 110);
            this.robot = r;
            this.fallenAt = fallenAt;
        }

        @Override
        boolean tick() {
            if (!robot.m_6084_()) return false;
            final int t = this.t;
            Vec3 at = robot.m_20182_();
            if (t == 0) {
                lock(robot);
                yaw = yawTo(at, fallenAt);
                hold(robot, at, yaw);
                // Over-the-shoulder shot toward the spot where the friend fell; 0.35 raises
                // the camera a little above the robot's line of sight.
                Vec3 back = Vec3.m_82498_(0f, yaw + 180f).m_82520_(0, 0.35, 0).m_82541_();
                Vec3 shoulder = at.m_82520_(0, robot.m_20206_() * 0.85, 0);
                fixedAt(clearView(level, shoulder, back, fallenAt,
                        new double[]{robot.m_20205_() + 2.5, robot.m_20205_() + 4, 3}),
                        fallenAt.m_82520_(0, 0.5, 0));
                fx(ParticleTypes.f_123755_, fallenAt.m_82520_(0, 0.5, 0), 8, 0.6, 0.02);
                emit("see");
            }
            hold(robot, at, yaw);
            // Heartbeats, pitched up from tick 40 on.
            if (t == 0 || t == 18 || t == 34 || t == 48 || t == 58) {
                sound(at, ModSounds.RAGE_HEARTBEAT.get(), 1.2f, t < 40 ? 0.9f : 1.05f);
            }
            if (t % 4 == 0 && t < 60) fx(ParticleTypes.f_123762_, fallenAt.m_82520_(0, 0.4, 0), 2, 0.4, 0.01);
            // Cut from over the shoulder to the robot's face, in front of the visor.
            if (t == 44) {
                Vec3 face = robot.visorPos();
                Vec3 fwd = Vec3.m_82498_(0f, yaw);
                Vec3 cam = null;
                for (double d : new double[]{robot.m_20205_() * 0.5 + 1.8, robot.m_20205_() * 0.5 + 3}) {
                    Vec3 q = face.m_82549_(fwd.m_82490_(d)).m_82520_(0, 0.2, 0);
                    if (cam == null && level.m_8055_(BlockPos.m_274446_(q)).m_60795_() && sees(level, face, q)) cam = q;
                }
                fixedAt(cam != null ? cam : clearView(level, face, fwd.m_82490_(-1), null, new double[]{3, 4.5}), face);
                emit("face");
            }
            if (t == 62) {
                robot.startRage(ModServerConfig.rageTicks() + 48);
                sound(at, ModSounds.RAGE_EYES.get(), 1.6f, 1f);
                shake(0.45f, 16);
                fx(new DustParticleOptions(new org.joml.Vector3f(1f, 0.05f, 0.05f), 2f), robot.visorPos(), 24, 0.5, 0.05);
                emit("rage");
            }
            if (t > 62 && t % 3 == 0)
                fx(new DustParticleOptions(new org.joml.Vector3f(1f, 0.05f, 0.05f), 1.6f),
                        at.m_82520_(0, robot.m_20206_() * 0.5, 0), 4, robot.m_20205_() * 0.6, 0.03);
            return true;
        }

        @Override
        void finish() {
            if (robot.m_6084_() && !events.contains("rage")) robot.startRage(ModServerConfig.rageTicks());
            // Put the pilot back in the seat if still alive, not riding and within 48 blocks.
            if (robot.m_6084_()) {
                Player pl = pilotPlayer();
                if (pl != null && pl.m_6084_() && !pl.m_20159_() && pl.m_20280_(robot) < 48 * 48)
                    robot.seatDriver(pl);
            }
        }
    }

    public static boolean startKing2(KingZombie2 king, @Nullable Player by) {
        return startKing2(king, by, null, king.m_20182_(), king.m_146908_());
    }

    public static boolean startKing2(KingZombie2 king, @Nullable Player by, @Nullable LivingEntity clone, Vec3 base,
            float yaw) {
        if (!(king.m_9236_() instanceof ServerLevel level) || cinematicRunning(level)) return false;
        King2Scene s = new King2Scene(level, king, by);
        s.clone = clone;
        s.base = base;
        s.yaw = yaw;
        // The clone, when there is one, anchors the opening instead of the king.
        begin(s, clone != null ? clone : king, by, null, clone != null ? clone : king, null);
        s.lock(king);
        if (clone != null) {
            s.lock(clone);
            s.keepAlive(clone);
        }
        return true;
    }

    static Vec3 dust(Vec3 v) {
        return v;
    }

    // ---- THE KING ---------------------------------------------------------------------
    // The king flies in, lands, shows his goggles, jetpack and cannons, gets his title card
    // and then brings out his army.

    // Gold dust for the goggles and the cannon muzzles.
    static DustParticleOptions yellow(float size) { return new DustParticleOptions(new org.joml.Vector3f(1f, 0.88f, 0.12f), size); }

    public static final class King2Scene extends Scene {
        public final KingZombie2 king;
        @Nullable final Player by;

        private Vec3 base;
        private float yaw;
        private float armyYaw;
        public final java.util.List<Mob> army = new java.util.ArrayList<>();
        @Nullable LivingEntity clone;

        // Where the king starts: high up, behind the landing spot.
        private Vec3 sky;

        King2Scene(ServerLevel level, KingZombie2 king, @Nullable Player by) {
            super(9, level, 326);
            this.king = king;
            this.by = by;
        }

        private Vec3 at(double ang, double dist, double h) {
            return base.m_82549_(net.minecraft.world.phys.Vec3.m_82498_(0f, yaw + (float) ang).m_82490_(dist)).m_82520_(0, h, 0);
        }

        private Vec3 cam(Vec3 want, Vec3 look) {
            // Tidied spot first, then the wanted spot if it is open and can see the target,
            // else the nearest clear view along the same direction.
            Vec3 tidy = tidyCam(level, want, look);
            if (tidy != null) return tidy;
            if (level.m_8055_(BlockPos.m_274446_(want)).m_60795_() && sees(level, look, want)) return want;
            return clearView(level, look, want.m_82546_(look).m_82541_(), null,
                    new double[]{want.m_82554_(look), want.m_82554_(look) * 0.7, 4});
        }

        @Override
        boolean tick() {
            if (!king.m_6084_()) return false;
            final int t = this.t;

            // ---- PROLOGUE: the clone is shown and removed, the real king flies in ---------
            if (t < 76) return prologue(t);
            if (t == 76) {
                armyYaw = by != null ? yawTo(base, by.m_20182_()) : yaw;
                fx(ParticleTypes.f_123746_, base.m_82520_(0, 2, 0), 20, 1.2, 0.02);
                sound(base, ModSounds.KING2_ROAR.get(), 1.2f, 0.55f);
                emit("arrived");
            }
            // Hover over the landing spot with a slow bob, then sink back down at the end.
            double lift = 2.6 + Math.sin((t - 76) * 0.15) * 0.18;
            if (t >= 246) lift = (2.6 + Math.sin(25.5) * 0.18) * (1 - ease((t - 216 - 30) / 16.0));
            if (t == 262) {
                // Touchdown.
                fx(ParticleTypes.f_123813_, base.m_82520_(0, 0.3, 0), 4, 1.5, 0);
                fx(ParticleTypes.f_123755_, base.m_82520_(0, 0.2, 0), 30, 2.5, 0.06);
                sound(base, SoundEvents.f_11913_, 1.6f, 0.6f);
                shake(0.55f, 12);
            }
            hold(king, base.m_82520_(0, Math.max(lift, 0), 0), yaw);

            // ---- THE BUILD ---------------------------------------------------------------
            // One piece per beat: goggles, jetpack, cannons, then the title.
            if (t == 106) {
                Vec3 g = king.goggleR().m_82549_(king.goggleL()).m_82490_(0.5);
                fixedAt(cam(at(0, 7.5, 5.0), g), g);
                emit("goggles-cam");
            }
            if (t == 110) {
                Vec3 g = king.goggleR().m_82549_(king.goggleL()).m_82490_(0.5);
                glide(cam(at(8, 3.6, 5.3), g), g);
                text("cinematic.hamstermod.king2.goggles", 0, 34);
            }
            if (t == 120) {
                king.setGoggles(true);
                sound(base, ModSounds.KING2_GOGGLES.get(), 1.8f, 1f);
                fx(yellow(1.6f), king.goggleR(), 14, 0.08, 0.03);
                fx(yellow(1.6f), king.goggleL(), 14, 0.08, 0.03);
                flash(5, 0.3f);
                shake(0.2f, 6);
                emit("goggles");
            }
            if (t == 140) {
                Vec3 look = base.m_82520_(0, 2.6, 0);
                fixedAt(cam(at(160, 8.5, 0.8), look), look);
            }
            if (t == 144) {
                king.setJet(true);
                sound(base, ModSounds.KING2_JETPACK.get(), 2.2f, 0.85f);
                fx(ParticleTypes.f_123744_, base.m_82520_(0, 0.3, 0), 40, 1.2, 0.08);
                fx(ParticleTypes.f_123755_, base.m_82520_(0, 0.2, 0), 30, 1.8, 0.04);
                shake(0.35f, 10);
                text("cinematic.hamstermod.king2.jet", 0, 34);
                emit("jet boost");
            }
            if (t == 154) {
                // Wide shot as he lifts.
                Vec3 look = base.m_82520_(0, 4, 0);
                glide(cam(at(170, 10, 3.0), look), look);
            }
            if (t > 144 && t < 256 && t % 28 == 0)
                sound(base, ModSounds.KING2_JETPACK.get(), 1.6f, 1f);

            if (t == 178) {
                Vec3 look = base.m_82520_(0, 8, 0);
                fixedAt(cam(at(-125, 6.0, 9.0), look), look);
            }
            if (t == 180) {
                sound(base, ModSounds.KING2_UNFOLD.get(), 2.2f, 1f);
                text("cinematic.hamstermod.king2.cannons", 0, 34);
                emit("cannons");
            }
            if (t >= 180 && t <= 204) {
                int u = t - 180;
                king.setUnfold(u <= 20 ? u : 20);
                if (u == 20) {
                    // Muzzle sparks once the cannons are fully unfolded.
                    fx(yellow(1.2f), king.muzzle(false), 10, 0.1, 0.05);
                    fx(yellow(1.2f), king.muzzle(true), 10, 0.1, 0.05);
                    sound(base, ModSounds.KING2_CANNON.get(), 1.2f, 1.6f);
                    shake(0.25f, 6);
                }
            }

            if (t == 196) {
                // Pan looking up at the cannons.
                Vec3 look = base.m_82520_(0, 7.6, 0);
                glide(cam(at(-60, 7.0, 8.0), look), look);
            }
            if (t == 216) {
                orbit(king, king, 12, 3.0, -0.7f, yaw + 25f);
                text("cinematic.hamstermod.king2.title", 2, 46);
                text("cinematic.hamstermod.king2.subtitle", 1, 46);
                sound(base, ModSounds.KING2_ROAR.get(), 3.0f, 0.85f);
                shake(0.7f, 22);
                flash(4, 0.25f);
                emit("title");
            }
            if (t == 260) king.setJet(false);
            if (t == 264) {
                army.addAll(King2Army.spawn(king, armyYaw, 22));
                // Wide shot from 30 blocks out on the army's side, looking back past it at the king.
                Vec3 fwd = Vec3.m_82498_(0f, armyYaw);
                Vec3 camAt = base.m_82549_(fwd.m_82490_(30)).m_82520_(0, 4, 0);
                fixedAt(cam(camAt, base.m_82520_(0, 3.0, 0)), base.m_82549_(fwd.m_82490_(10)).m_82520_(0, 2.0, 0));
                text("cinematic.hamstermod.king2.army", 1, 50);
                sound(camAt, SoundEvents.f_12355_.get(), 1f, 1.3f);
                emit("army");
            }
            if (t == 286) {
                // Closer pass, still centred on the king's head.
                Vec3 fwd = Vec3.m_82498_(0f, armyYaw);
                glide(cam(base.m_82549_(fwd.m_82490_(24)).m_82520_(0, 2.2, 0), base.m_82520_(0, 4, 0)),
                        base.m_82520_(0, 4, 0));
            }
            return true;
        }

        /**
         * Opening: the clone flickers, bursts and is removed, then the real king flies in from
         * the sky and lands on the base spot.
         */
        private boolean prologue(int t) {
            Vec3 fwd = Vec3.m_82498_(0f, yaw);
            if (t == 0) {
                sky = base.m_82549_(fwd.m_82490_(-26)).m_82520_(0, 26, 0);
                king.sleep();
                king.setJet(true);
                hold(king, sky, yaw);
                Vec3 face = clone != null ? clone.m_146892_() : base.m_82520_(0, 4, 0);
                // One fixed shot in front of the clone's face, slightly below it.
                fixedAt(cam(face.m_82549_(fwd.m_82490_(7)).m_82520_(0, -0.5, 0), face), face);
                sound(base, ModSounds.KING2_GOGGLES.get(), 1.4f, 0.5f);
                emit("start");
            }
            // Keep the king up in the sky until the fly-in moves him.
            if (t < 64) hold(king, sky, yaw);
            if (clone != null && t < 24) {
                hold(clone, base, yaw);
                if (t % 3 == 0)
                    fx(ParticleTypes.f_175830_, clone.m_20182_().m_82520_(0, clone.m_20206_() * 0.6, 0),
                            12, 0.8, 0.1);
                if (t == 8) {
                    text("cinematic.hamstermod.king2.clone", 2, 34);
                    sound(base, SoundEvents.f_12052_, 2f, 0.6f);
                    shake(0.3f, 8);
                    emit("clone");
                }
            }
            if (t == 24 && clone != null) {
                // The clone bursts and is removed; the camera turns up to the sky.
                Vec3 c = clone.m_20182_().m_82520_(0, clone.m_20206_() * 0.5, 0);
                fx(new net.minecraft.core.particles.BlockParticleOption(
                        ParticleTypes.f_123794_, net.minecraft.world.level.block.Blocks.f_50519_.m_49966_()), c, 120, 1.0, 0.2);
                fx(ParticleTypes.f_123759_, c, 40, 1.0, 0.05);
                sound(base, SoundEvents.f_12601_, 1.4f, 0.7f);
                letDie(clone);
                release(clone);
                clone.m_146870_();
                clone = null;
                Vec3 look = sky;
                fixedAt(cam(base.m_82549_(fwd.m_82490_(8)).m_82549_(Vec3.m_82498_(0f, yaw - 90f).m_82490_(7)).m_82520_(0, 2.5, 0), look), look);
                text("cinematic.hamstermod.king2.real", 1, 60);
                emit("clone gone");
            }
            if (t >= 30 && t < 76) {
                // Fly-in along an arc from the sky down to the landing spot.
                double k = ease((t - 30) / 42.0);
                Vec3 land = base.m_82520_(0, 2.6, 0);
                Vec3 p = lerp(sky, land, k).m_82520_(0, Math.sin(k * Math.PI) * 3, 0);
                hold(king, p, yaw);
                king.m_146926_((float) (25 * (1 - k)));
                // Jetpack exhaust behind him.
                fx(ParticleTypes.f_123744_, p.m_82549_(fwd.m_82490_(-1.2)).m_82520_(0, 2, 0), 6, 0.3, 0.05);
                fx(ParticleTypes.f_123755_, p.m_82549_(fwd.m_82490_(-1.5)).m_82520_(0, 1.5, 0), 4, 0.4, 0.02);
                if (t == 30) {
                    sound(base, ModSounds.KING2_JETPACK.get(), 2.6f, 0.8f);
                    emit("jet");
                    emit("fly-in");
                }
                if (t == 44) {
                    // Side-on view of the landing spot as he comes in.
                    glide(cam(base.m_82549_(fwd.m_82490_(10)).m_82549_(
                                    net.minecraft.world.phys.Vec3.m_82498_(0f, yaw + 90f).m_82490_(5)).m_82520_(0, 2, 0),
                            land.m_82520_(0, 2, 0)), land.m_82520_(0, 2, 0));
                }
                if (t % 14 == 0) sound(p, ModSounds.KING2_JETPACK.get(), 2f, 1f);
            }
            if (t == 72) {
                fx(ParticleTypes.f_123813_, base.m_82520_(0, 0.3, 0), 2, 1.5, 0);
                fx(ParticleTypes.f_123755_, base.m_82520_(0, 0.2, 0), 30, 2.5, 0.06);
                shake(0.45f, 10);
                orbit(king, king, 13, 2.2, 0.45f, yaw - 40f);
                text("cinematic.hamstermod.king2.wake", 0, 44);
            }
            return true;
        }

        @Override
        void finish() {
            if (clone != null && clone.m_6084_()) {
                letDie(clone);
                release(clone);
                clone.m_146870_();
            }
            if (king.m_6084_()) {
                king.setJet(false);
                king.setAwake(true);
                // Put him back down on the landing spot.
                if (base != null) king.m_6034_(base.f_82479_, base.f_82480_, base.f_82481_);
                // Spawn the army if the scene ended before it appeared.
                if (!events.contains("army")) army.addAll(King2Army.spawn(king, armyYaw, 16));
                if (by != null && by.m_6084_() && !by.m_7500_() && !by.m_5833_())
                    king.m_6710_(by);
                emit("awake");
            }
        }
    }

    public static boolean startKing2Finish(KingZombie2 king, ServerPlayer by) {
        if (!(king.m_9236_() instanceof ServerLevel level)) return false;
        King2FinishScene s = new King2FinishScene(level, king, by);
        begin(s, king, by, null, king, by);
        s.lock(king);
        s.keepAlive(king);
        return true;
    }
}
