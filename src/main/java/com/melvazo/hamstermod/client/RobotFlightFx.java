/*
 * Produces the client-side effects of flying hamster robots: particles, looping and one-shot
 * sounds, billboard plumes, the spin-laser beam and bouncing skulls. Work arrives through tick and
 * phaseChanged for each robot, handle for server packets, clientTick once per client tick and
 * render once per frame. Per-robot state sits in static maps keyed by entity id: STRIDE measures
 * footsteps, the three loop maps hold at most one sound per robot each, STUNG marks launches
 * already stung, and WATCH links a held or thrown target to its robot until a deadline. When
 * clientTick finds a watched target dead it adds a Skull, which then moves under its own simple
 * physics and is drawn by render next to the plumes and beams.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModSounds;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.MiniHamsterRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.network.RobotFxPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side flight effects of the hamster robots: jet plumes, nozzle and
 * ground dust, the looping jetpack, spin-laser and wind sounds, the spin laser
 * beam and the dropped skulls. Particle counts scale with the particle setting.
 *
 * All rendering happens in one level-render stage event.
 */
public final class RobotFlightFx {

        /**
         * The private constructor keeps the class from being instantiated; all state and helpers
         * are static.
         */
        private RobotFlightFx() {}

        // ---- plume anatomy ----

        /** The two exhaust nozzles on the robot's back. */
        static Vec3[] nozzles(HamsterRobot r, float pt) {
                // Blends the two body-yaw fields by pt. tick passes 1.0f, and render passes the
                // frame's partial tick so the nozzles follow the body between ticks.
                float yaw = Mth.m_14189_(pt, r.f_20884_, r.f_20883_);
                Vec3 fwd = CineCam.yawDir(yaw);
                Vec3 left = CineCam.yawLeft(yaw);
                Vec3 p = r.m_20318_(pt);
                double h = 1.75 + (r instanceof SpeakerHimsRobot ? 0.0 : 0.0); // spine top off the body
                // The nozzle centre sits 1.1875 blocks behind the robot's position along its
                // facing and h blocks up.
                Vec3 c = p.m_82549_(fwd.m_82490_(-1.1875)).m_82520_(0, h, 0);
                double x = 0.5625;
                // Both nozzles are mirrored 0.5625 blocks to either side of that centre, so they
                // are 1.125 blocks apart. The left one comes first.
                return new Vec3[]{c.m_82549_(left.m_82490_(x)), c.m_82549_(left.m_82490_(-x))};
        }

        /** Plume length in blocks for the current flight phase (0 = no plume). */
        private static float plumeLength(HamsterRobot r, float pt) {
                // t is the time spent in the current phase, in ticks, and every timed case below
                // is measured from it.
                float t = r.flightTicks(pt);
                return switch (r.flightPhase()) {
                        // Launch starts at 3.0 on tick 0 and shrinks linearly to 2.4 by tick 10,
                        // then holds. For example, t=5 gives 2.4+0.6*0.5=2.7.
                        case 3 -> 2.4f + 0.6f * Mth.m_14036_(1.0f - t / 10.0f, 0.0f, 1.0f); // full lick
                        case 4, 7 -> 1.35f;  // cruise / hover
                        case 5 -> 1.7f;      // strafe banking burn
                        // Airbrake blast is 2.6 at t=0 and falls linearly to nothing at t=8. For
                        // example, t=4 gives 1.3.
                        case 6 -> t < 8 ? 2.6f * (1.0f - t / 8.0f) : 0.0f; // airbrake blast
                        // Space launch is 3.4 on tick 0 and settles to 3.0 from tick 10 on.
                        case 19 -> 3.0f + 0.4f * Mth.m_14036_(1.0f - t / 10.0f, 0.0f, 1.0f); // space launch
                        // Holds 1.5 until tick 42, then fades linearly to zero over four ticks
                        // while a flicker term scales it; from tick 46 there is no plume.
                        case 20 -> t < 42 ? 1.5f
                                : t < 46 ? 1.5f * (1.0f - ((t - 42) / 4.0f)) * (0.5f + 0.5f * Mth.m_14031_(t * 5)) : 0;
                        default -> 0.0f;
                };
        }

        /** Plume colour: orange for the speaker robot, blue for the rest. */
        private static float[] plumeColour(HamsterRobot r) {
                // A new array is returned on each call, as r, g, b in 0..1, which v writes
                // straight into the vertex colour.
                return r instanceof SpeakerHimsRobot
                        ? new float[]{1.0f, 0.55f, 0.32f}     // hot orange-white
                        : new float[]{0.5f, 0.78f, 1.0f};     // ghost blue
        }

        // ---- per-tick effects ----

        public static void tick(HamsterRobot r) {
                // Called once per tick for each robot. It returns early when there is no client
                // level or the robot belongs to a different level.
                Minecraft mc = Minecraft.m_91087_();
                Level level = r.m_9236_();
                if (mc.f_91073_ == null || level != mc.f_91073_) return;
                int ph = r.flightPhase();
                // A grounded robot forgets its stride and sting mark, so the next sprint counts
                // from zero and the next space launch can sting again.
                if (ph == 0) {
                        STRIDE.remove(r.m_19879_());
                        STUNG.remove(r.m_19879_());
                        return;
                }
                // Sounds are ensured before the distance check, so loops still start beyond 96
                // blocks while the particles below only spawn near the camera.
                ensureLoops(r);
                float ps = ClientFx152.particleScale();
                Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
                // Compares the squared distance to the camera against 96 squared, which avoids a
                // square root.
                boolean near = r.m_20238_(cam) < 96 * 96.0;
                if (!near) return;
                long now = level.m_46467_();
                // watch the held target so its skull can drop when it dies
                Entity held = r.getHeld();
                // While jetpacking, the held target is re-put every tick, so its 120-tick deadline
                // keeps moving forward. A core run removes the watch instead, so no skull follows
                // from it.
                if (held != null && r.isJetpacking() && !r.isCoreRun()) WATCH.put(held.m_19879_(), new long[]{r.m_19879_(), now + 120L});
                else if (held != null && r.isCoreRun()) WATCH.remove(held.m_19879_());

                // Phase 1 is the sprint, which gets footstep dust instead of a plume.
                if (ph == 1) sprintStep(r, ps);

                // The plume length is read at pt 0 here, whereas render passes the frame's partial
                // tick.
                float len = plumeLength(r, 0.0f);
                // Plumes of 0.05 blocks or less count as off; render uses the same cutoff when it
                // picks lit robots.
                if (len > 0.05f) {
                        boolean speaker = r instanceof SpeakerHimsRobot;
                        for (Vec3 n : nozzles(r, 1.0f)) {
                                // About 2.2 particles per nozzle at full particle scale; count
                                // turns the fractional part into a random extra particle.
                                for (int i = count(2.2f, ps); i > 0; i--) {
                                        double sp = 0.32 + 0.22 * RND.m_188500_();
                                        // Mini robots use their own jetFlame particle. The speaker
                                        // robot always gets the first vanilla type, and other
                                        // robots get it one time in three. The downward speed
                                        // grows with the plume, so a 1.35 cruise plume gives 0.27
                                        // to 0.46 blocks per tick.
                                        level.m_7106_(r instanceof MiniHamsterRobot mini ? mini.jetFlame() : (speaker || RND.m_188503_(3) == 0
                                                        ? ParticleTypes.f_123744_ : ParticleTypes.f_123745_),
                                                        n.f_82479_ + (RND.m_188500_() - 0.5) * 0.15,
                                                        n.f_82480_ - 0.10,
                                                        n.f_82481_ + (RND.m_188500_() - 0.5) * 0.15,
                                                        (RND.m_188500_() - 0.5) * 0.05, -sp * len / 1.6,
                                                        (RND.m_188500_() - 0.5) * 0.05);
                                }
                                // A second particle appears with a 70% chance at full scale, 0.6
                                // of the plume length below the nozzle.
                                if (RND.m_188501_() < 0.7f * ps)
                                        level.m_7106_(ParticleTypes.f_123762_, n.f_82479_,
                                                        n.f_82480_ - len * 0.6, n.f_82481_,
                                                        (RND.m_188500_() - 0.5) * 0.04, -0.12,
                                                        (RND.m_188500_() - 0.5) * 0.04);
                        }
                        // ground blast ring: block and cloud dust on the ground below
                        // while the robot is low enough
                        double gap = groundGap(level, r.m_20182_(), 9.0);
                        // Ground dust starts within 8 blocks of ground. groundGap reports 9 on a
                        // miss, so nothing is found within 9 blocks skips the ring.
                        if (gap < 8.0) {
                                // g is the ground point straight below the robot.
                                Vec3 g = r.m_20182_().m_82492_(0, gap, 0);
                                // k falls from 1 on the ground to 0 at 8 blocks. For example, a
                                // 4-block gap gives 0.5.
                                float k = (float) (1.0 - gap / 8.0);
                                // The block is sampled half a block below the hit point, so it is
                                // the block the ground surface belongs to.
                                BlockState ground = level.m_8055_(BlockPos.m_274561_(
                                                g.f_82479_, g.f_82480_ - 0.5, g.f_82481_));
                                // The count scales with closeness and plume length. For example,
                                // gap 4 with a 1.35 cruise plume gives 6*0.5*0.9=2.7 before the
                                // particle scale.
                                for (int i = count(6.0f * k * len / 1.5f, ps); i > 0; i--) {
                                        double a = RND.m_188500_() * Math.PI * 2;
                                        // Particles spawn on a ring 0.6 to 1.8 blocks from the
                                        // centre and fly outward along the same angle, faster the
                                        // lower the robot is.
                                        double rr = 0.6 + RND.m_188500_() * 1.2;
                                        double v = 0.18 + 0.25 * k;
                                        // Unless m_60795_ holds for the sampled state, every third
                                        // particle is a block particle of that state. The rest,
                                        // and all of them otherwise, are the cloud type.
                                        if (!ground.m_60795_() && i % 3 == 0)
                                                level.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_,
                                                                ground), g.f_82479_ + Math.cos(a) * rr,
                                                                g.f_82480_ + 0.1,
                                                                g.f_82481_ + Math.sin(a) * rr,
                                                                Math.cos(a) * v, 0.1, Math.sin(a) * v);
                                        else
                                                level.m_7106_(ParticleTypes.f_123759_, g.f_82479_ + Math.cos(a) * rr,
                                                                g.f_82480_ + 0.15,
                                                                g.f_82481_ + Math.sin(a) * rr,
                                                                Math.cos(a) * v, 0.02, Math.sin(a) * v);
                                }
                        }
                }

                // spin laser: rebuilt every tick from the spin time
                if (ph == 13 && r instanceof SpeakerHimsRobot s) {
                        // The beam is rebuilt from the spin time at pt 1.0, the same functions
                        // render calls with the frame's partial tick, so the sparks land where the
                        // drawn beam ends.
                        float t = s.flightTicks(1.0f);
                        Vec3 from = spinCore(s, 1.0f, t);
                        // to is the first collider along the aim within 40 blocks, or the full
                        // 40-block point.
                        Vec3 to = spinEnd(level, from, spinDir(s, 1.0f, t), s);
                        // sparks eating at the beam's world end
                        for (int i = count(3f, ps); i > 0; i--)
                                level.m_7106_(new DustParticleOptions(new Vector3f(1.0f, 0.15f, 0.1f), 1.6f),
                                                to.f_82479_ + (RND.m_188500_() - 0.5) * 0.4,
                                                to.f_82480_ + 0.1,
                                                to.f_82481_ + (RND.m_188500_() - 0.5) * 0.4, 0, 0.05, 0);
                        // Chance-based extras keep the count low; both chances shrink with the
                        // particle scale.
                        if (RND.m_188501_() < 0.6f * ps)
                                level.m_7106_(ParticleTypes.f_123756_, to.f_82479_, to.f_82480_ + 0.1, to.f_82481_, 0, 0, 0);
                        if (RND.m_188501_() < 0.5f * ps)
                                level.m_7106_(ParticleTypes.f_123762_, to.f_82479_, to.f_82480_ + 0.1, to.f_82481_, 0, 0.04, 0);
                }
        }

        /** Sprint dust under each stomping foot. */
        private static void sprintStep(HamsterRobot r, float ps) {
                // Each STRIDE entry holds {last x, last z, horizontal distance since the last
                // step, foot side}. A new entry starts at the current position, so the first tick
                // adds no distance.
                double[] st = STRIDE.computeIfAbsent(r.m_19879_(), k -> new double[]{r.m_20185_(),
                                r.m_20189_(), 0, 0});
                double dx = r.m_20185_() - st[0], dz = r.m_20189_() - st[1];
                st[0] = r.m_20185_();
                st[1] = r.m_20189_();
                // Only horizontal travel counts; jumping or falling in place adds nothing.
                st[2] += Math.sqrt(dx * dx + dz * dz);
                // A step fires every 1.7 blocks and only while m_20096_ holds. Otherwise distance
                // keeps building, so the first tick back on the ground steps at once.
                if (st[2] < 1.7 || !r.m_20096_()) return;
                st[2] = 0;
                // Foot side alternates 1, -1, 1, and a fresh entry's 0 turns into 1 first.
                st[3] = st[3] > 0 ? -1 : 1; // alternate feet
                Level level = r.m_9236_();
                Vec3 fwd = CineCam.yawDir(r.f_20883_);
                // The foot is placed 0.55 blocks to the chosen side and 0.4 blocks ahead of the
                // robot.
                Vec3 foot = r.m_20182_().m_82549_(CineCam.yawLeft(r.f_20883_).m_82490_(0.55 * st[3]))
                                .m_82549_(fwd.m_82490_(0.4));
                // The block just under the foot (0.2 down) supplies the dust texture.
                BlockState ground = level.m_8055_(BlockPos.m_274561_(foot.f_82479_,
                                foot.f_82480_ - 0.2, foot.f_82481_));
                // Ten particles at full scale. Every second one is block dust when the state
                // allows it, and each gets a small push opposite the facing so the dust trails
                // back.
                for (int i = count(10f, ps); i > 0; i--) {
                        double a = RND.m_188500_() * Math.PI * 2;
                        double v = 0.08 + RND.m_188500_() * 0.14;
                        if (!ground.m_60795_() && i % 2 == 0) {
                                level.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                                                foot.f_82479_, foot.f_82480_ + 0.1, foot.f_82481_,
                                                Math.cos(a) * v - fwd.f_82479_ * 0.1, 0.18,
                                                Math.sin(a) * v - fwd.f_82481_ * 0.1);
                        } else {
                                level.m_7106_(ParticleTypes.f_123759_, foot.f_82479_, foot.f_82480_ + 0.1,
                                                foot.f_82481_, Math.cos(a) * v * 0.6 - fwd.f_82479_ * 0.08,
                                                0.03, Math.sin(a) * v * 0.6 - fwd.f_82481_ * 0.08);
                        }
                }
                // Two stacked sounds play at the foot. The first is louder, with its pitch varied
                // between 0.70 and 0.80.
                level.m_7785_(foot.f_82479_, foot.f_82480_, foot.f_82481_,
                                SoundEvents.f_12010_, r.m_5720_(), 1.6f, 0.70f + RND.m_188501_() * 0.1f, false);
                level.m_7785_(foot.f_82479_, foot.f_82480_, foot.f_82481_, SoundEvents.f_11670_,
                                r.m_5720_(), 0.5f, 0.55f, false);
                // shake the camera for the rider
                Minecraft mc = Minecraft.m_91087_();
                // Only the player riding this robot gets the handle call with the existing shake
                // arguments.
                if (mc.f_91074_ != null && mc.f_91074_.m_20202_() == r)
                        HimsClientFx.handle(3, 5, 0.3f, 0, 0, 0);
        }

        /**
         * Phase just entered: starts the cinematics for the driver or a viewer and
         * fires the one-shot nozzle bursts.
         */
        public static void phaseChanged(HamsterRobot r) {
                // Called when a robot enters a new phase. Like tick, it ignores robots outside the
                // client's current level.
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ == null || r.m_9236_() != mc.f_91073_) return;
                int ph = r.flightPhase();
                // Clearing STRIDE on every phase change makes a re-entered sprint count its
                // distance from zero.
                STRIDE.remove(r.m_19879_());
                // sees is true for the local player when driving this robot or when
                // SharedCutscenes lists it as a viewer.
                boolean sees = mc.f_91074_ != null && (r.getDriver() == mc.f_91074_ || SharedCutscenes.viewerOf(r));
                // Phases 0 and 1 clear the skip mark, so a later launch shows its cinematic again.
                // The check that follows starts the scene on sprint, and on phases 3 or 22 only if
                // another robot's scene is running or none is, and the robot was not skipped.
                if (ph == 0 || ph == 1) JetpackCinematic.clearSkip(r.m_19879_());
                // start the cinematic, unless this robot's scene already runs
                // or was skipped
                if (sees && (ph == 1 || ((ph == 3 || ph == 22)
                                && JetpackCinematic.robot() != r.m_19879_()
                                && !JetpackCinematic.skipped(r.m_19879_()))))
                        JetpackCinematic.start(r);
                // Phase 16 starts the kick scene, and only for the speaker robot.
                if (sees && ph == 16 && r instanceof SpeakerHimsRobot s)
                        JetpackCinematic.startKick(s);
                // Loops are ensured here too, so a phase's sound starts on the tick it is entered
                // rather than waiting for tick.
                ensureLoops(r);
                float ps = ClientFx152.particleScale();
                // Launch and space launch fire a one-shot burst of 14 particles per nozzle at full
                // scale. Every third particle is a different type, thrown downward and outward.
                if (ph == 3 || ph == 19) {
                        for (Vec3 n : nozzles(r, 1.0f)) {
                                for (int i = count(14f, ps); i > 0; i--)
                                        r.m_9236_().m_7106_(i % 3 == 0 ? ParticleTypes.f_123755_
                                                        : ParticleTypes.f_123744_, n.f_82479_,
                                                        n.f_82480_ - 0.2, n.f_82481_,
                                                        (RND.m_188500_() - 0.5) * 0.3, -0.2 - RND.m_188500_() * 0.3,
                                                        (RND.m_188500_() - 0.5) * 0.3);
                        }
                }
        }

        // ---- loop sounds ----

        private static final Map<Integer, LoopSound> JET_LOOPS = new HashMap<>();

        /**
         * Spin-laser loop per robot id; see JET_LOOPS for how entries are created and pruned.
         */
        private static final Map<Integer, LoopSound> SPIN_LOOPS = new HashMap<>();

        /**
         * Wind loop per robot id for the fall back down.
         */
        private static final Map<Integer, LoopSound> WIND_LOOPS = new HashMap<>();
        /**
         * Robot ids whose launch sting already played. An id leaves only when tick sees that robot
         * in phase 0.
         */
        private static final Set<Integer> STUNG = new HashSet<>();

        /**
         * Makes one loop per kind per robot. A new sound is built and queued only when no entry
         * exists or the stored one reports m_7801_, so calling this every tick does not stack
         * copies.
         */
        private static void ensureLoops(HamsterRobot r) {
                Minecraft mc = Minecraft.m_91087_();
                // The jet loop (kind 0) follows jetpackLit rather than the phase; the sound itself
                // keeps going through the early airbrake ticks.
                if (r.jetpackLit()) {
                        LoopSound l = JET_LOOPS.get(r.m_19879_());
                        if (l == null || l.m_7801_()) {
                                l = new LoopSound((SoundEvent)
                                                ModSounds.JETPACK_LOOP.get(), r, 0);
                                JET_LOOPS.put(r.m_19879_(), l);
                                mc.m_91106_().m_120367_(l);
                        }
                }
                // The spin-laser loop (kind 1) belongs only to phase 13.
                if (r.flightPhase() == 13) {
                        LoopSound l = SPIN_LOOPS.get(r.m_19879_());
                        if (l == null || l.m_7801_()) {
                                l = new LoopSound((SoundEvent)
                                                ModSounds.SPIN_LASER.get(), r, 1);
                                SPIN_LOOPS.put(r.m_19879_(), l);
                                mc.m_91106_().m_120367_(l);
                        }
                }
                // the speaker robot's space launch: one sting per launch,
                // for the rider or anyone within 48 blocks
                if (r.flightPhase() == 19 && r instanceof SpeakerHimsRobot
                                && r.flightTicks(0) < 10 && !STUNG.contains(r.m_19879_())) {
                        // The id is marked before playing, so a phase 19 lasting many ticks plays
                        // one sting. The t<10 window keeps a robot first seen later in the launch
                        // from stinging at all.
                        STUNG.add(r.m_19879_());
                        // The listener counts as rider when seated on the robot or when the
                        // running cinematic belongs to it. Riders then hear the sting at full
                        // volume.
                        boolean rider = mc.f_91074_ != null && (mc.f_91074_.m_20202_() == r
                                        || JetpackCinematic.robot() == r.m_19879_());
                        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
                        // Bystanders must be within 48 blocks, compared as squared distance.
                        if (rider || r.m_20238_(cam) < 48.0 * 48.0)
                                mc.m_91106_().m_120367_(new StingSound(r, rider));
                }
                // the fall back down: a rising wind loop
                if (r.flightPhase() == 21) {
                        LoopSound l = WIND_LOOPS.get(r.m_19879_());
                        if (l == null || l.m_7801_()) {
                                // The wind loop (kind 2) uses a vanilla sound event, and LoopSound
                                // kind 2 raises its level and pitch as the fall goes on.
                                l = new LoopSound(SoundEvents.f_11886_, r, 2);
                                WIND_LOOPS.put(r.m_19879_(), l);
                                mc.m_91106_().m_120367_(l);
                        }
                }
        }

        /** Server cues: a target was thrown (kind 3) or slammed down (kind 4). */
        public static void handle(RobotFxPacket p) {
                // Only kinds 3 and 4 do anything; other kinds fall through.
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ == null) return;
                long now = mc.f_91073_.m_46467_();
                // For kind 3 the packet's ticks field carries the robot id. That id becomes the
                // first WATCH slot, and the target is watched for 100 ticks of game time.
                if (p.kind() == 3) {
                        // entityId = thrown target, ticks = robot id: cue the cinematic
                        // and watch the target for its skull
                        WATCH.put(p.entityId(), new long[]{p.ticks(), now + 100});
                        JetpackCinematic.onThrow(p.ticks(), p.entityId());
                        Vec3 at = new Vec3(p.x(), p.y(), p.z());
                        // Sixteen particles at full scale burst one block above the throw point.
                        for (int i = count(16f, ClientFx152.particleScale()); i > 0; i--)
                                mc.f_91073_.m_7106_(ParticleTypes.f_123796_, at.f_82479_,
                                                at.f_82480_ + 1.0, at.f_82481_,
                                                (RND.m_188500_() - 0.5) * 0.3, 0.25,
                                                (RND.m_188500_() - 0.5) * 0.3);
                } else if (p.kind() == 4) {
                        // the robot rode the target down: smash under the actual spot
                        Vec3 at = new Vec3(p.x(), p.y(), p.z());
                        // The slam strength is at least 2 whatever p.a() carries.
                        ClientFx152.slam(at, Math.max(2f, p.a()));
                        JetpackCinematic.onSlam(p.entityId(), at);
                        long[] w = WATCH.get(p.entityId());
                        // An existing watch is reset to expire 40 ticks from now. When no watch
                        // exists, nothing is added.
                        if (w != null) w[1] = now + 40; // slam seen: the skull may follow
                }
        }

        /** Per tick: drop the skull of watched targets that died, move skulls, prune sounds. */
        public static void clientTick() {
                // Runs once per client tick, independently of any robot, so skulls keep moving and
                // watches keep expiring after their robot is gone.
                Minecraft mc = Minecraft.m_91087_();
                // Without a level, clear drops the sounds and the watch, stride and skull state.
                if (mc.f_91073_ == null) { clear(); return; }
                // Returns early while m_91104_ holds, so watches, skulls and loops are left
                // untouched.
                if (mc.m_91104_()) return;
                long now = mc.f_91073_.m_46467_();
                Iterator<Map.Entry<Integer, long[]>> it = WATCH.entrySet().iterator();
                while (it.hasNext()) {
                        Map.Entry<Integer, long[]> en = it.next();
                        // Entities are looked up by id each tick, so a target that unloads shows
                        // up as null.
                        Entity e = mc.f_91073_.m_6815_(en.getKey());
                        // A dead living target drops one skull tagged with the stored robot id,
                        // and the watch is removed. Each watch therefore gives at most one skull.
                        if (e instanceof LivingEntity le && le.m_21224_()) {
                                dropSkull(le, (int) en.getValue()[0]);
                                it.remove();
                        } else if (e == null || now > en.getValue()[1]) {
                                it.remove(); // gone, or it did not die in time
                        }
                }
                // Each skull lives at most 200 ticks, or 70 ticks after coming to rest; render
                // shrinks it away over the last ten rest ticks.
                Iterator<Skull> si = SKULLS.iterator();
                while (si.hasNext()) {
                        Skull s = si.next();
                        s.tick(mc.f_91073_);
                        if (s.age > 200 || s.restAge > 70) si.remove();
                }
                // Stopped loops are pruned, so ensureLoops sees an empty slot and can start a
                // fresh sound next time.
                JET_LOOPS.values().removeIf(AbstractTickableSoundInstance::m_7801_);
                SPIN_LOOPS.values().removeIf(AbstractTickableSoundInstance::m_7801_);
                WIND_LOOPS.values().removeIf(AbstractTickableSoundInstance::m_7801_);
        }

        /**
         * Spawns a client-only skull at the dead entity's eye position, facing its yaw, and tells
         * the cinematic which robot it came from.
         */
        private static void dropSkull(LivingEntity le, int robotId) {
                ItemStack stack = skullFor(le);
                Vec3 head = le.m_146892_();
                // The entity counts as grounded when m_20096_ holds or a collider lies within 0.3
                // blocks below. Grounded heads pop up at 0.55; airborne ones start almost still at
                // 0.05 and just fall.
                boolean grounded = le.m_20096_() || groundGap(le.m_9236_(), le.m_20182_(), 2.0) < 0.3;
                Vec3 vel = new Vec3((RND.m_188500_() - 0.5) * 0.12, grounded ? 0.55 : 0.05,
                                (RND.m_188500_() - 0.5) * 0.12);
                SKULLS.add(new Skull(robotId, stack, head, vel, le.m_146908_()));
                JetpackCinematic.onSkull(robotId);
        }

        /** The head item shown for the entity's dropped skull. */
        static ItemStack skullFor(LivingEntity le) {
                // Delegates to HamsterRobot.skullFor, so the shown head matches whatever item that
                // method picks for the entity.
                return HamsterRobot.skullFor(le);
        }

        /** If a skull is resting/falling from this robot's throw, where it is. */
        @Nullable
        public static Vec3 skullPos(int robotId) {
                // Searches from the newest skull backward, so the latest skull of that robot wins
                // when there are several.
                for (int i = SKULLS.size() - 1; i >= 0; i--)
                        if (SKULLS.get(i).robotId == robotId) return SKULLS.get(i).pos;
                return null;
        }

        /**
         * Number of skulls currently alive, including resting ones.
         */
        public static int skullCount() {
                return SKULLS.size();
        }

        /**
         * Stops every stored loop through the sound manager before the maps are emptied, so no
         * orphaned loop keeps playing.
         */
        public static void clear() {
                for (LoopSound l : JET_LOOPS.values()) Minecraft.m_91087_().m_91106_().m_120399_(l);
                for (LoopSound l : SPIN_LOOPS.values()) Minecraft.m_91087_().m_91106_().m_120399_(l);
                for (LoopSound l : WIND_LOOPS.values()) Minecraft.m_91087_().m_91106_().m_120399_(l);
                JET_LOOPS.clear();
                SPIN_LOOPS.clear();
                WIND_LOOPS.clear();
                STRIDE.clear();
                WATCH.clear();
                SKULLS.clear();
        }

        // ============================ rendering ============================

        public static void render(RenderLevelStageEvent e) {
                // Everything is drawn at the after-particles stage; any other stage returns at
                // once.
                if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91073_ == null) return;
                float pt = e.getPartialTick();
                Vec3 cam = e.getCamera().m_90583_();
                PoseStack ps = e.getPoseStack();
                // All geometry goes into the game's shared buffer source, which the code flushes
                // itself after each group.
                MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

                // only robots in flight within 128 blocks
                List<HamsterRobot> lit = new ArrayList<>();
                List<SpeakerHimsRobot> spinning = new ArrayList<>();
                // Robots are gathered first, so each render type is opened once and flushed once
                // per frame rather than once per robot.
                for (Entity ent : mc.f_91073_.m_104735_()) {
                        if (!(ent instanceof HamsterRobot r)) continue;
                        // Grounded robots and those 128 blocks or farther away are skipped, using
                        // squared distance.
                        if (r.flightPhase() == 0 || r.m_20238_(cam) >= 128.0 * 128.0) continue;
                        // A speaker robot can land in both lists: the plume and the beam are
                        // independent.
                        if (plumeLength(r, pt) > 0.05f) lit.add(r);
                        if (r instanceof SpeakerHimsRobot s && s.flightPhase() == 13) spinning.add(s);
                }

                if (!lit.isEmpty()) {
                        // Plumes use the PLUME texture through the m_110488_ render type.
                        RenderType type = RenderType.m_110488_(PLUME);
                        VertexConsumer vc = buffers.m_6299_(type);
                        // One flick value per frame is shared by all plumes, so they pulse in step
                        // rather than each on its own.
                        float flick = 0.9f + 0.1f * Mth.m_14031_((mc.f_91073_.m_46467_() + pt) * 2.7f);
                        for (HamsterRobot r : lit) {
                                float len = plumeLength(r, pt) * flick;
                                float[] c = plumeColour(r);
                                for (Vec3 n : nozzles(r, pt)) {
                                        // Positions are relative to the camera, because the pose
                                        // stack is camera-relative at this stage. a is the nozzle
                                        // and z is len blocks straight down.
                                        Vec3 a = n.m_82546_(cam), z = a.m_82520_(0, -len, 0);
                                        // Each plume is 0.24 wide at the nozzle and widens to 0.42
                                        // at its tail.
                                        billboard(ps, vc, a, z, cam, n, 0.24f, 0.42f, len, c, 1f);
                                }
                        }
                        // Flushes the plume type right after drawing, before the beam type is
                        // requested.
                        buffers.m_109912_(type);
                }

                if (!spinning.isEmpty()) {
                        // The beam uses the SPIN_BEAM texture through a different render type than
                        // the plumes.
                        RenderType type = RenderType.m_234338_(SPIN_BEAM);
                        VertexConsumer vc = buffers.m_6299_(type);
                        for (SpeakerHimsRobot s : spinning) {
                                float t = s.flightTicks(pt);
                                Vec3 from = spinCore(s, pt, t);
                                Vec3 to = spinEnd(mc.f_91073_, from, spinDir(s, pt, t), s);
                                // The beam's half-width varies with the spin time around 0.30, by
                                // up to 0.04 either way.
                                float w = 0.30f + 0.04f * Mth.m_14031_(t * 1.9f); // beam breathes
                                Vec3 a = from.m_82546_(cam), z = to.m_82546_(cam);
                                // two crossed quads = the classic full-width beam from any angle
                                Vec3 dir = z.m_82546_(a).m_82541_();
                                // A helper axis is picked away from the beam: when the beam is
                                // nearly vertical, the Y axis is swapped for X so the cross
                                // product below does not collapse.
                                Vec3 up = Math.abs(dir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
                                // s1 and s2 are perpendicular to the beam and to each other, each
                                // scaled to w. The two quads built from them cross like a plus
                                // sign seen down the beam.
                                Vec3 s1 = dir.m_82537_(up).m_82541_().m_82490_(w);
                                Vec3 s2 = dir.m_82537_(s1).m_82541_().m_82490_(w);
                                // The v coordinate spans len/4, tying texture length to beam
                                // length; a 20-block beam gets v up to 5.
                                float len = (float) from.m_82554_(to);
                                float[] white = {1f, 1f, 1f};
                                quad(ps, vc, a, z, s1, s1, len / 4f, white, 1f);
                                quad(ps, vc, a, z, s2, s2, len / 4f, white, 1f);
                                // a translucent red sheet between the beam and the end of
                                // a beam pitched down at 84 degrees
                                Vec3 near = spinEnd(mc.f_91073_, from, spinDir(s, pt, t, 84f), s).m_82546_(cam);
                                float[] red = {1f, 0.22f, 0.16f};
                                float sheet = 0.26f + 0.06f * Mth.m_14031_(t * 3.1f);
                                // Two fans cover the triangle from the beam origin to both end
                                // points. The second call swaps the edge order, so a face points
                                // each way.
                                fan(ps, vc, a, z, near, red, sheet);
                                fan(ps, vc, a, near, z, red, sheet);
                        }
                        // Flushes the beam type after all spinning robots are drawn.
                        buffers.m_109912_(type);
                }

                // the tumbling skulls
                if (!SKULLS.isEmpty()) {
                        for (Skull s : SKULLS) {
                                // Skull position is blended between the last two ticks by pt.
                                Vec3 p = s.prev.m_165921_(s.pos, pt);
                                // A resting skull shrinks from full size at rest age 60 to nothing
                                // at 70. For example, restAge 65 with pt 0 gives 0.5.
                                float shrink = s.restAge > 60 ? Math.max(0f, 1f - (s.restAge - 60 + pt) / 10f) : 1f;
                                ps.m_85836_();
                                // The item is lifted 0.25 above the tracked point, which sits on
                                // the hit surface.
                                ps.m_85837_(p.f_82479_ - cam.f_82479_, p.f_82480_ - cam.f_82480_ + 0.25,
                                                p.f_82481_ - cam.f_82481_);
                                // Yaw and roll are blended by pt like the position, so the tumble
                                // looks smooth between ticks.
                                ps.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14179_(pt, s.prevYaw, s.yaw)));
                                ps.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(pt, s.prevRoll, s.roll)));
                                ps.m_85841_(0.9f * shrink, 0.9f * shrink, 0.9f * shrink);
                                // Light is sampled at the skull's block, so skulls darken in shade
                                // like the world around them.
                                int light = LevelRenderer.m_109541_(mc.f_91073_,
                                                BlockPos.m_274446_(p));
                                // The head item is drawn in the fixed display context into the
                                // shared buffers.
                                mc.m_91291_().m_269128_(s.stack, ItemDisplayContext.FIXED,
                                                light, OverlayTexture.f_118083_, ps, buffers, mc.f_91073_, 0);
                                ps.m_85849_();
                        }
                        // Skulls may use several item render types, so this flushes the whole
                        // buffer source through m_109911_ instead of a single type.
                        buffers.m_109911_();
                }

        }

        // ---- spin geometry (rebuilt from the spin time) ----

        /** The laser's origin. */
        static Vec3 spinCore(SpeakerHimsRobot s, float pt, float t) {
                // The laser origin circles the robot: body yaw plus the spin angle at time t picks
                // a point 1.25 blocks out and 3.11 up.
                float yaw = Mth.m_14189_(pt, s.f_20884_, s.f_20883_) + SpeakerHimsRobot.spinAngle(t);
                return s.m_20318_(pt).m_82549_(CineCam.yawDir(yaw).m_82490_(1.25))
                                .m_82520_(0, 3.11, 0);
        }

        /** The laser's aim at time t. */
        static Vec3 spinDir(SpeakerHimsRobot s, float pt, float t) {
                // Uses the pitch SpeakerHimsRobot gives for time t; render's sheet calls the
                // four-argument form with a fixed pitch.
                return spinDir(s, pt, t, SpeakerHimsRobot.spinPitch(t));
        }

        static Vec3 spinDir(SpeakerHimsRobot s, float pt, float t, float pitchDeg) {
                float yaw = Mth.m_14189_(pt, s.f_20884_, s.f_20883_) + SpeakerHimsRobot.spinAngle(t);
                double pitch = Math.toRadians(pitchDeg);
                // Pitch is measured downward: 0 is level and 90 is straight down. For example, 84
                // degrees gives a horizontal part of about 0.10 and a drop of about 0.99.
                return CineCam.yawDir(yaw).m_82490_(Math.cos(pitch)).m_82520_(0, -Math.sin(pitch), 0).m_82541_();
        }

        /** World end: the laser stops at the first collider within 40 blocks. */
        static Vec3 spinEnd(Level level, Vec3 from, Vec3 dir, Entity self) {
                // The unobstructed end is exactly 40 blocks along dir, which is expected to be a
                // unit vector.
                Vec3 to = from.m_82549_(dir.m_82490_(40.0));
                // The robot is passed as the clip context entity, and fluids are ignored, so the
                // beam passes through water.
                BlockHitResult hit = level.m_45547_(new ClipContext(from, to,
                                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self));
                // A hit ends the beam at the hit point; a miss keeps the full 40-block end.
                return hit.m_6662_() != HitResult.Type.MISS ? hit.m_82450_() : to;
        }

        // ---- billboard geometry ----

        private static void billboard(PoseStack ps, VertexConsumer vc, Vec3 a, Vec3 z, Vec3 cam,
                        Vec3 world, float w0, float w1, float len, float[] c, float alpha) {
                // Draws a camera-facing strip along the segment from a to z, widths w0 at a and w1
                // at z; cam, world and len are not used inside.
                Vec3 axis = z.m_82546_(a).m_82541_();
                // a is camera-relative, so negating it points from the start of the strip toward
                // the camera.
                Vec3 toCam = a.m_82490_(-1);
                Vec3 side = axis.m_82537_(toCam);
                // When the axis points at the camera the cross product is near zero, and the x
                // axis is used instead of normalising that tiny vector.
                side = side.m_82556_() < 1e-6 ? new Vec3(1, 0, 0) : side.m_82541_();
                quad(ps, vc, a, z, side.m_82490_(w0), side.m_82490_(w1), 1f, c, alpha);
                // faint second plane so it reads from the side too
                Vec3 side2 = axis.m_82537_(side).m_82541_();
                quad(ps, vc, a, z, side2.m_82490_(w0 * 0.8), side2.m_82490_(w1 * 0.8), 1f, c, alpha * 0.6f);
        }

        private static void quad(PoseStack ps, VertexConsumer vc, Vec3 a, Vec3 z, Vec3 sa,
                        Vec3 sz, float vLen, float[] c, float alpha) {
                // Vertices are transformed by the current pose, so callers must have pushed any
                // translation they want first.
                Matrix4f m = ps.m_85850_().m_252922_();
                Matrix3f n = ps.m_85850_().m_252943_();
                // Corners go a-sa, a+sa, z+sz, z-sz, with u running 0 to 1 across and v running 0
                // to vLen along the strip.
                v(vc, m, n, a.m_82546_(sa), 0, 0, c, alpha);
                v(vc, m, n, a.m_82549_(sa), 1, 0, c, alpha);
                v(vc, m, n, z.m_82549_(sz), 1, vLen, c, alpha);
                v(vc, m, n, z.m_82546_(sz), 0, vLen, c, alpha);
        }

        /** A triangle (apex doubled into a quad) for the laser sheet. */
        private static void fan(PoseStack ps, VertexConsumer vc, Vec3 apex, Vec3 b, Vec3 c,
                        float[] col, float alpha) {
                Matrix4f m = ps.m_85850_().m_252922_();
                Matrix3f n = ps.m_85850_().m_252943_();
                // The apex is emitted twice, turning the four-vertex quad into a triangle.
                v(vc, m, n, apex, 0.5f, 0f, col, alpha);
                v(vc, m, n, apex, 0.5f, 0f, col, alpha);
                // The far corners take 55% of the apex alpha, so the sheet fades away from the
                // beam origin.
                v(vc, m, n, b, 0.5f, 1f, col, alpha * 0.55f);
                v(vc, m, n, c, 0.5f, 1f, col, alpha * 0.55f);
        }

        private static void v(VertexConsumer vc, Matrix4f m, Matrix3f n, Vec3 p, float u,
                        float vv, float[] c, float alpha) {
                // Every vertex gets the same fixed light value and an upward normal, so shading
                // does not vary with world light or facing.
                vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                                .m_85950_(c[0], c[1], c[2], alpha).m_7421_(u, vv)
                                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                                .m_252939_(n, 0, 1, 0).m_5752_();
        }

        /** Scales a particle count; the fractional part becomes one more particle at random. */
        private static int count(float base, float scale) {
                // For example, base 2.2 at scale 0.5 gives 1.1: one particle, plus a second 10% of
                // the time. A scale of 0 always yields 0.
                float v = base * scale;
                int i = (int) v;
                return i + (RND.m_188501_() < v - i ? 1 : 0); // 0.6 particles: 60% it's 1
        }

        /**
         * One shared random source drives every particle spread, chance roll and skull spin in
         * this class.
         */
        private static final RandomSource RND = RandomSource.m_216327_();
        private static final ResourceLocation PLUME
                        = new ResourceLocation("hamstermod", "textures/entity/jet_plume.png");
        private static final ResourceLocation SPIN_BEAM
                        = new ResourceLocation("hamstermod", "textures/entity/final_core_laser.png");
        /**
         * Stride state per robot id, laid out as described in sprintStep.
         */
        private static final Map<Integer, double[]> STRIDE = new HashMap<>();
        /** Watched targets: target id -> {robot id, watch-until game time}. */
        private static final Map<Integer, long[]> WATCH = new HashMap<>();
        /**
         * Live skulls in spawn order; skullPos relies on that order to find the newest one.
         */
        private static final List<Skull> SKULLS = new ArrayList<>();

        /** Distance down to the first collider below, or max if none is hit. */
        static double groundGap(Level level, Vec3 from, double max) {
                // The ray starts 0.1 above from, so a point lying on a surface still hits it.
                // Fluids count as hits here, unlike in spinEnd.
                BlockHitResult hit = level.m_45547_(new ClipContext(from.m_82520_(0, 0.1, 0),
                                from.m_82492_(0, max, 0), ClipContext.Block.COLLIDER,
                                ClipContext.Fluid.ANY, null));
                // A miss returns max. A hit returns the drop to it, clamped at 0 because the ray
                // begins slightly above from.
                return hit.m_6662_() == HitResult.Type.MISS ? max : Math.max(0, from.f_82480_ - hit.m_82450_().f_82480_);
        }

        /** A looping jet (0), spin-laser (1) or wind (2) sound that follows a robot and fades out. */
        static final class LoopSound extends AbstractTickableSoundInstance {
                /**
                 * The followed robot; its phase each tick decides whether the loop wants to keep
                 * playing.
                 */
                private final HamsterRobot robot;
                /**
                 * Which loop this is: 0 jet, 1 spin laser, 2 wind, as passed in by ensureLoops.
                 */
                private final int kind;
                /**
                 * Fade level from 0 to 1, raised or lowered each tick and used as the base of the
                 * volume.
                 */
                private float fade;

                LoopSound(SoundEvent ev, HamsterRobot robot, int kind) {
                        super(ev, robot.m_5720_(), SoundInstance.m_235150_());
                        this.robot = robot;
                        this.kind = kind;
                        this.f_119578_ = true;
                        this.f_119579_ = 0;
                        // This field starts at 0.05 and is rewritten from fade on every tick, so
                        // the sound enters quietly.
                        this.f_119573_ = 0.05f;
                        this.f_119580_ = SoundInstance.Attenuation.LINEAR;
                        this.f_119575_ = robot.m_20185_();
                        this.f_119576_ = robot.m_20186_() + 2.0; // the "thruster" belly
                        this.f_119577_ = robot.m_20189_();
                }

                @Override
                public boolean m_7784_() {
                        return true;
                }

                @Override
                public void m_7788_() {
                        // A robot that reports m_213877_ stops the sound at once, with no fade.
                        if (robot.m_213877_()) { m_119609_(); return; }
                        int ph = robot.flightPhase();
                        // The jet keeps wanting sound while lit and through the first 8 airbrake
                        // ticks, matching the airbrake plume. Wind wants phase 21, and the spin
                        // laser wants phase 13.
                        boolean want = kind == 0
                                        ? (robot.jetpackLit() || (ph == 6
                                                        && robot.flightTicks(0) < 8))
                                        : kind == 2
                                        ? ph == 21
                                        : ph == 13;
                        // Fades in over four ticks in steps of 0.25, capped at 1, and out over
                        // about 15 ticks in steps of 0.07, so a brief phase change does not cut
                        // the sound.
                        fade = want ? Math.min(1, fade + 0.25f) : fade - 0.07f;
                        // Stops only once fully faded and still unwanted; a phase that comes back
                        // mid-fade ramps up again instead.
                        if (fade <= 0 && !want) { m_119609_(); return; }
                        // The floor of 0.001 keeps a fading sound just above zero.
                        f_119573_ = Math.max(0.001f, fade);
                        if (kind == 2) { // the fall climbs with the acceleration
                                // k climbs from 0 to 1 over 40 ticks of falling. At tick 20, for
                                // example, the level factor is 0.675 and the second field 1.05.
                                float k = Mth.m_14036_(robot.flightTicks(0) / 40f, 0, 1);
                                f_119573_ = Math.max(0.001f, fade * (0.35f + 0.65f * k));
                                f_119574_ = 0.8f + 0.5f * k;
                        } else if (kind == 0) {
                                // The jet's second field is 1.08 on launch, 0.92 while strafing or
                                // airbraking, and 1.0 otherwise.
                                f_119574_ = switch (ph) {
                                        case 3 -> 1.08f;
                                        case 5, 6 -> 0.92f;
                                        default -> 1.0f;
                                };
                        }
                        // The position follows the robot each tick, 2 blocks above its base.
                        f_119575_ = robot.m_20185_();
                        f_119576_ = robot.m_20186_() + 2.0;
                        f_119577_ = robot.m_20189_();
                }
        }

        /**
         * The speaker robot's space-launch sting, played at the listener: full
         * volume for the rider, otherwise fading with distance to a small hint.
         */
        static final class StingSound extends AbstractTickableSoundInstance {
                private final HamsterRobot robot;
                private final boolean rider;

                StingSound(HamsterRobot robot, boolean rider) {
                        // The sting event comes from SpeakerHimsRobot.spaceSting and plays once,
                        // without repeating.
                        super(SpeakerHimsRobot.spaceSting(), robot.m_5720_(), SoundInstance.m_235150_());
                        this.robot = robot;
                        this.rider = rider;
                        this.f_119578_ = false;
                        this.f_119579_ = 0;
                        this.f_119582_ = true; // position relative to the listener
                        this.f_119580_ = SoundInstance.Attenuation.NONE;
                        // A zero offset combined with the relative flag and no attenuation places
                        // the sound at the listener itself.
                        this.f_119575_ = 0;
                        this.f_119576_ = 0;
                        this.f_119577_ = 0;
                        // The volume is set before the first tick, so the sting starts at the
                        // right loudness.
                        this.f_119573_ = wantedVolume();
                }

                /** Full volume for the rider; otherwise falls from 1 at 16 blocks to 0.05 at 80. */
                private float wantedVolume() {
                        // Example: at 48 blocks, 1-(48-16)/64 gives 0.5. Within 16 blocks it is 1,
                        // and from about 76.8 blocks on the 0.05 floor holds.
                        if (rider) return 1.0f;
                        Vec3 cam = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
                        double d = Math.sqrt(robot.m_20238_(cam));
                        return (float) Mth.m_14008_(1.0 - (d - 16.0) / 64.0, 0.05, 1.0);
                }

                @Override
                public void m_7788_() {
                        int ph = robot.flightPhase();
                        // The sting lasts only through phases 19 and 20, and it stops when the
                        // robot reports m_213877_.
                        if (robot.m_213877_() || (ph != 19
                                        && ph != 20)) {
                                m_119609_(); // re-entry (space fall) takes over with its own wind loop
                                return;
                        }
                        // Volume is recomputed each tick, so it follows the listener moving toward
                        // or away from the robot.
                        f_119573_ = wantedVolume();
                }
        }

        /** A dropped head bouncing to rest on the ground. */
        static final class Skull {
                /**
                 * Id of the robot whose throw produced this skull, used by skullPos and the
                 * cinematic.
                 */
                final int robotId;
                final ItemStack stack;
                /**
                 * prev keeps last tick's position for render's blending; vel is in blocks per
                 * tick.
                 */
                Vec3 pos, prev, vel;
                /**
                 * yaw and roll are in degrees, with prev values for blending. spin is degrees per
                 * tick added to yaw, and 0.6 of it to roll.
                 */
                float yaw, prevYaw, roll, prevRoll, spin;
                /**
                 * age counts all ticks. restAge is 0 while moving and counts up from 1 once
                 * settled. bounces counts ground hits.
                 */
                int age, restAge, bounces;

                Skull(int robotId, ItemStack stack, Vec3 pos, Vec3 vel, float yaw) {
                        this.robotId = robotId;
                        this.stack = stack;
                        this.prev = this.pos = pos;
                        this.vel = vel;
                        this.prevYaw = this.yaw = yaw;
                        // The initial spin is random, between -15 and 15 degrees per tick.
                        this.spin = (RND.m_188501_() - 0.5f) * 30f;
                }

                void tick(Level level) {
                        // prev values are copied before any change, so render can blend last tick
                        // with this one.
                        age++;
                        prev = pos;
                        prevYaw = yaw;
                        prevRoll = roll;
                        // A resting skull only ages; position and rotation stay frozen.
                        if (restAge > 0) { restAge++; return; }
                        // Gravity takes 0.06 blocks per tick from the vertical speed every tick.
                        vel = vel.m_82520_(0, -0.06, 0); // gravity
                        Vec3 next = pos.m_82549_(vel);
                        // The ray reaches 0.05 below the next position, so the skull lands on a
                        // surface just before it would sink in.
                        BlockHitResult hit = level.m_45547_(new ClipContext(pos,
                                        next.m_82520_(0, -0.05, 0), ClipContext.Block.COLLIDER,
                                        ClipContext.Fluid.ANY, null));
                        // Only downward motion counts as a landing; a hit while still rising lets
                        // the skull pass on.
                        if (hit.m_6662_() != HitResult.Type.MISS && vel.f_82480_ < 0) {
                                // The skull is placed 0.02 above the hit point, so it rests on the
                                // surface.
                                pos = new Vec3(hit.m_82450_().f_82479_, hit.m_82450_().f_82480_ + 0.02,
                                                hit.m_82450_().f_82481_);
                                // Settles on the fourth landing, or sooner when the impact speed
                                // is under 0.18. For example, a -0.5 impact bounces up at 0.175
                                // and settles on its next landing.
                                if (++bounces > 3 || Math.abs(vel.f_82480_) < 0.18) {
                                        restAge = 1; // settles with the roll snapped to a quarter turn
                                        // Rounds roll to the nearest multiple of 90. For example,
                                        // 130 becomes 90 and 140 becomes 180.
                                        roll = Math.round(roll / 90f) * 90f;
                                } else {
                                        // A bounce keeps 55% of the horizontal speed and reflects
                                        // 35% of the vertical speed upward.
                                        vel = new Vec3(vel.f_82479_ * 0.55, -vel.f_82480_ * 0.35,
                                                        vel.f_82481_ * 0.55);
                                        // Each bounce halves the spin, so the tumble slows toward
                                        // rest.
                                        spin *= 0.5f;
                                        level.m_7106_(ParticleTypes.f_123762_, pos.f_82479_,
                                                        pos.f_82480_ + 0.1, pos.f_82481_, 0, 0.02, 0);
                                }
                        } else {
                                pos = next;
                        }
                        yaw += spin;
                        roll += spin * 0.6f;
                        // A particle trails the skull every second tick while it moves; resting
                        // skulls returned earlier and emit none.
                        if (age % 2 == 0)
                                level.m_7106_(ParticleTypes.f_123746_, pos.f_82479_,
                                                pos.f_82480_ + 0.3, pos.f_82481_, 0, 0.02, 0);
                }
        }
}
