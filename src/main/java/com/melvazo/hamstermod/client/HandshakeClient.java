/*
 * Runs the client half of the handshake strike from server packets: handle() sends each packet
 * kind to the HUD timers, the robot animation map or the cut-scene camera, and tick() advances all
 * of these on each call while the game is not paused. The state lives in static fields shared by
 * the packet handler, tick(), the two camera shot functions, the model hook applyArm and the HUD
 * overlay, so there is one set per client rather than one per strike. Two scenes can own the
 * camera: the strike scene, framed by frame() from strikeT, and the blast scene, framed by
 * frame2() from fireT. Either scene starts only when no other cinematic holds the camera. The HUD
 * draws the countdown, a fading white flash and a key hint, and renderFlashFallback draws the
 * flash on frames where the overlay did not.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.event.HandshakeStrike;
import com.melvazo.hamstermod.network.HandshakeFxPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Client side of the handshake strike: cut-scene camera, arm animation,
 * jet particles and the HUD (countdown, blast flash, hint).
 */
public final class HandshakeClient {

    /**
     * Path part of the overlay id; isOverlay pairs it with the mod's namespace.
     */
    public static final String OVERLAY = "handshake_hud";

    /** Whether the given overlay id is this HUD. */
    public static boolean isOverlay(net.minecraft.resources.ResourceLocation id) {
        // Both parts of the id must match, so an id from another namespace with the same path is
        // rejected.
        return "hamstermod".equals(id.m_135827_()) && OVERLAY.equals(id.m_135815_());
    }

    private static final CineCam CAM = new CineCam(10);

    /** Animation age per robot taking part in the strike. */
    private static final Map<Integer, Integer> ARMS = new HashMap<>();

    /**
     * Entity ids of the two robots in the current strike, -1 before any strike; robotA is also the
     * id given to SharedCutscenes and used in the music key.
     */
    private static int robotA = -1;
    private static int robotB = -1;
    /**
     * Strike tick, counted up by tick() from 0 and set back to -1 after tick 1025; any value of 0
     * or more hides the key hint.
     */
    private static int strikeT = -1;
    /**
     * Length of the running cut-scene in ticks, taken from the packet and never below 20; the
     * camera fades out from camLen - 15 and is released after camLen + 2.
     */
    private static int camLen = 535;
    /** Tick of the blast cut-scene, -1 when it is not running. */
    private static int fireT = -1;
    /**
     * Strike centre and facing from the last start or fire packet; every camera position is built
     * from these two values.
     */
    private static Vec3 center = Vec3.f_82478_;
    private static float yaw = 0f;

    /**
     * Remaining ticks of the countdown HUD and of the blast flash, plus the flash's full length;
     * flashTotal is never below 1.
     */
    private static int countdownLeft = 0;
    private static int flashLeft = 0;
    private static int flashTotal = 1;

    private HandshakeClient() {
    }

    /**
     * True only while this class holds the camera, not for the whole time a strike runs.
     */
    public static boolean active() {
        return CAM.running();
    }

    // ---- packet ----
    public static void handle(HandshakeFxPacket p) {
        // Packets that arrive with no level or no local player are dropped, so no state changes
        // before a world is loaded.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null)
            return;
        switch (p.kind()) {
            // Kind 1 sends the ticks remaining in the countdown, and tick() then counts them down
            // locally.
            case 1 -> countdownLeft = p.ticks();
            case 2 -> {
                countdownLeft = 0;
                // Kind 2 ends the countdown and starts the flash, raising a zero or negative
                // length to one tick; a running camera also gets its own full-strength flash.
                flashTotal = Math.max(1, p.ticks());
                flashLeft = flashTotal;
                if (CAM.running())
                    CAM.flash(flashTotal, 1.0f);
                ModLog.event("[handshake] client: blast flash {} ticks (camera {})",
                        flashTotal, CAM.running());
            }
            case 3 -> {
                // Kind 3 removes both robots from the animation map so their models are no longer
                // posed, and clears the countdown.
                ARMS.remove(p.a());
                ARMS.remove(p.b());
                countdownLeft = 0;
            }
            case 0 -> start(p);
            case 4 -> startFire(p);
            // Kind 5 passes the robot id, position, yaw and tick count straight to the laser
            // effect; unknown kinds do nothing.
            case 5 -> HandshakeLaserFx.fire(p.a(),
                    new Vec3(p.x(), p.y(), p.z()), p.yaw(), p.ticks());
            default -> {
            }
        }
    }

    private static void start(HandshakeFxPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        // Both robots restart at age 0, so a robot that is already animating begins again.
        ARMS.put(p.a(), 0);
        ARMS.put(p.b(), 0);
        robotA = p.a();
        robotB = p.b();
        strikeT = 0;
        // A packet asking for 5 ticks still gives a 20-tick scene.
        camLen = Math.max(20, p.ticks());
        center = new Vec3(p.x(), p.y(), p.z());
        yaw = p.yaw();

        // strike music; other cinematics stop being viewed
        ClientMusic.request("handshake_strike", "handshake:" + robotA);
        if (SpeakerCinematic.isViewing()) SpeakerCinematic.stopViewing();
        if (JetpackCinematic.isViewing()) JetpackCinematic.reset();

        // Only one cut-scene camera at a time.
        if (!HimsClientFx.inCutscene() && !SpeakerCinematic.active()
                && !JetpackCinematic.active() && !CAM.running() && CAM.begin()) {
            // CAM.begin() is the last test, so it is only called when no other cut-scene holds the
            // camera; if the camera is refused, the robots still animate and the music still
            // plays.
            SharedCutscenes.report(robotA, true);
            // Clears any title left over from an earlier scene.
            CAM.title(null, 0);
            // Places the first shot at once instead of waiting for the next tick.
            frame();
        }
        ModLog.event("[handshake] client: strike started, robots {} + {}", robotA, robotB);
    }

    /**
     * Blast start: the laser effect begins at the packet position, and if no other
     * camera is running, the rest plays as the blast cut-scene.
     */
    private static void startFire(HandshakeFxPacket p) {
        countdownLeft = 0; // countdown HUD stops
        // The laser effect starts whether or not the camera can be taken.
        HandshakeLaserFx.begin(new Vec3(p.x(), p.y(), p.z()));
        center = new Vec3(p.x(), p.y(), p.z());
        yaw = p.yaw();
        if (CAM.running() || HimsClientFx.inCutscene() || SpeakerCinematic.active()
                || JetpackCinematic.active() || !CAM.begin())
            return; // only the laser effect
        // Only robotA is replaced here; robotB keeps its value from the last start packet.
        robotA = p.a();
        // A non-negative fireT makes tick() run the blast scene through frame2() instead of
        // frame().
        fireT = 0;
        camLen = Math.max(20, p.ticks());
        SharedCutscenes.report(robotA, true);
        CAM.title(null, 0);
        frame2();
    }

    /**
     * Order matters here: animation ages and jet smoke first, then the HUD timers, then the
     * camera.
     */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            // Leaving the world drops the camera, every animation, the laser effect and the
            // timers.
            reset();
            return;
        }
        // While paused, nothing advances, so animations, the countdown and the cut-scene freeze.
        if (mc.m_91104_())
            return;

        // Ages rise before the smoke loop, so the first smoke after a start uses age 1.
        ARMS.replaceAll((id, age) -> age + 1);
        
        // jet smoke under the nozzles of a hovering speaker
        for (java.util.Map.Entry<Integer, Integer> e : ARMS.entrySet()) {
            // Entries whose hover is not positive, or whose entity is not a loaded speaker robot,
            // emit nothing.
            float hover = HandshakeStrike.speakerHover(e.getValue());
            if (hover <= 0f) continue;
            if (!(mc.f_91073_.m_6815_(e.getKey()) instanceof com.melvazo.hamstermod.entity.SpeakerHimsRobot sp)) continue;
            // push is the rise in hover height over the next tick and is added to the downward
            // smoke speed; e.g. with push 0.05 and a zero random part, the vertical speed is 0.05
            // - 0.06 = -0.01.
            double push = HandshakeStrike.speakerHover(e.getValue() + 1) - hover;
            for (Vec3 n : jetNozzles(sp, e.getValue(), hover)) {
                // Two particles per nozzle each tick, each spread up to 0.06 blocks either way
                // horizontally.
                for (int i = 0; i < 2; i++) {
                    mc.f_91073_.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123744_,
                            n.f_82479_ + (FX_RND.nextDouble() - 0.5) * 0.12,
                            n.f_82480_ - 0.05,
                            n.f_82481_ + (FX_RND.nextDouble() - 0.5) * 0.12,
                            (FX_RND.nextDouble() - 0.5) * 0.02,
                            push - 0.06 - 0.04 * FX_RND.nextDouble(),
                            (FX_RND.nextDouble() - 0.5) * 0.02);
                }
                // On about one tick in four, a second particle type is added 0.6 blocks below the
                // nozzle.
                if (FX_RND.nextInt(4) == 0)
                    mc.f_91073_.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123762_,
                            n.f_82479_, n.f_82480_ - 0.6, n.f_82481_, 0.0, -0.03, 0.0);
            }
        }
        // A robot is dropped once its age passes 540, unless a kind 3 packet or reset() removes it
        // first.
        ARMS.values().removeIf(v -> v > 540);

        if (flashLeft > 0)
            flashLeft--;
        if (countdownLeft > 0)
            countdownLeft--;
        if (strikeT >= 0) {
            strikeT++;
            // strikeT keeps counting after the camera ends and resets only past 1025, which keeps
            // the hint hidden for that long.
            if (strikeT > 1025)
                strikeT = -1;
        }

        if (!CAM.running())
            return;
        // Skipping ends only the camera; the animations and strikeT keep running.
        if (CAM.skipPressed()) {
            ModLog.event("[handshake] client: cinematic skipped at tick {}", strikeT);
            end();
            return;
        }
        // the blast cut-scene timer takes precedence over the strike timer
        final int camTick = fireT >= 0 ? fireT : strikeT;
        // The scene ends when CAM.tickTimers() returns false or the tick passes camLen + 2; e.g.
        // with camLen 535 the fade starts at tick 520 and the camera is released when the tick
        // reaches 538.
        if (CAM.tickTimers() && camTick <= camLen + 2) {
            if (camTick == camLen - 15)
                CAM.fadeOut(15);
            if (fireT >= 0) {
                // fireT advances here, after the check, whereas strikeT was already advanced
                // above.
                fireT++;
                frame2();
            } else
                frame();
        } else {
            end();
        }
    }

    /** Cut-scene is over: camera released. */
    private static void end() {
        // Clearing fireT makes a later strike scene use strikeT again; strikeT and the robot
        // animations are left running.
        CAM.end();
        fireT = -1;
        SharedCutscenes.report(robotA, false);
    }

    public static void reset() {
        // end() runs only if the camera was taken, so SharedCutscenes is not told about a scene
        // this client never showed.
        if (CAM.running())
            end();
        ARMS.clear();
        HandshakeLaserFx.reset();
        strikeT = -1;
        countdownLeft = 0;
        flashLeft = 0;
    }

    // ---- camera ----
    @Nullable
    public static float[] cameraAngles(float pt) {
        // Returns null so the caller keeps the normal camera angles.
        return active() ? CAM.angles(pt) : null;
    }

    public static float fov(float pt) {
        // A multiplier of 1 leaves the field of view unchanged.
        return active() ? CAM.fovMultiplier(pt) : 1f;
    }

    private static float progress(int t, int a, int b) {
        // Maps t linearly from a..b onto 0..1 and clamps the result; max(1, b - a) avoids a zero
        // divisor. E.g. progress(230, 222, 250) = 8 / 28 ≈ 0.29, and any t before 222 gives 0.
        return Mth.m_14036_((float) (t - a) / Math.max(1, b - a), 0f, 1f);
    }

    /**
     * Camera shots of the strike cut-scene, chosen by the strike tick.
     */
    private static void frame() {
        Minecraft mc = Minecraft.m_91087_();
        Vec3 fwd = CineCam.yawDir(yaw);
        Vec3 lft = CineCam.yawLeft(yaw);
        // The blast point is 24 blocks ahead of the centre along the facing, and the fleet is 34
        // blocks above it.
        Vec3 blast = center.m_82549_(fwd.m_82490_(24.0));
        Vec3 fleet = blast.m_82520_(0, 34.0, 0);

        // robotB is framed as the speaker and robotA as the hamster; a robot that is not loaded
        // falls back to the centre.
        Entity sp = mc.f_91073_.m_6815_(robotB);
        Entity hm = mc.f_91073_.m_6815_(robotA);
        Vec3 spk = sp != null ? sp.m_20182_() : center;
        Vec3 ham = hm != null ? hm.m_20182_() : center;
        Vec3 hd = spk.m_82546_(ham);
        // hdir is the horizontal direction from hamster to speaker, falling back to the strike
        // facing when the two are within about 0.1 blocks horizontally; hside is hdir turned a
        // quarter turn in the horizontal plane.
        Vec3 hdir = hd.m_165925_() > 0.01
                ? new Vec3(hd.f_82479_, 0, hd.f_82481_).m_82541_()
                : fwd;
        Vec3 hside = new Vec3(-hdir.f_82481_, 0, hdir.f_82479_);

        // Shots follow strikeT ranges: lift-off until 155, swing until 208, kick until 250, impact
        // until 283, fleet pan until 420, then the handshake to the end; every range after the
        // first opens with CAM.cut().
        if (strikeT < 155) {
            // speaker lifts off; the camera tilts down from the sky onto it
            if (strikeT == 2)
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.handshake.zombie"), 50);
            float h = HandshakeStrike.speakerHover(strikeT);
            // The view target eases from 30 blocks above the speaker down to just over its hover
            // height during the first 60 ticks, then stays there because progress clamps.
            float e = CineCam.smooth(progress(strikeT, 0, 60));
            Vec3 pos = spk.m_82549_(fwd.m_82490_(11)).m_82549_(lft.m_82490_(-4)).m_82520_(0, 3 + h * 0.8, 0);
            Vec3 at = spk.m_82520_(0, 30, 0).m_165921_(spk.m_82520_(0, 3 + h, 0), e);
            CAM.frame(pos, at, 0.4f, 0.35f);
        } else if (strikeT < 208) {
            // side view of the hamster's swing
            if (strikeT == 155) CAM.cut();
            if (strikeT == 182) {
                CAM.shake(0.4f, 8);
                CAM.fovPunch(0.5f);
            }
            Vec3 pos = ham.m_82549_(hdir.m_82490_(2.4)).m_82520_(0, 3.6, 0)
                    .m_82549_(hside.m_82490_(7.5)).m_82549_(hdir.m_82490_(-1)).m_82520_(0, 0.6, 0);
            Vec3 at = ham.m_82549_(hdir.m_82490_(2.4)).m_82520_(0, 3.6, 0);
            CAM.frame(pos, at, 0.5f, 0.5f);
        } else if (strikeT < 250) {
            // low shot of the kick
            if (strikeT == 208) CAM.cut();
            if (strikeT == 222) { CAM.shake(0.7f, 10); CAM.fovPunch(0.7f); }
            Vec3 fist = ham.m_82549_(hdir.m_82490_(2.6)).m_82520_(0, 1.0, 0);
            // e stays 0 until the hit at 222 and reaches 1 at 250, so during this shot the camera
            // rises 2 blocks and the target climbs 8.
            float e = CineCam.smooth(progress(strikeT, 222, 250));
            // camera rises and the view follows upwards after the hit
            Vec3 pos = fist.m_82549_(hside.m_82490_(-8)).m_82549_(hdir.m_82490_(-2)).m_82520_(0, 0.5 + e * 2, 0);
            Vec3 at = fist.m_82549_(hdir.m_82490_(4 * e)).m_82520_(0, 8 * e, 0);
            CAM.frame(pos, at, 0.45f, 0.4f);
        } else if (strikeT < 283) {
            // impact shot in front of the center
            if (strikeT == 250) CAM.cut();
            if (strikeT == 275) {
                CAM.shake(1.0f, 18);
                CAM.fovPunch(0.9f);
                CAM.flash(6, 0.4f);
            }
            Vec3 pos = center.m_82549_(fwd.m_82490_(14)).m_82549_(lft.m_82490_(7)).m_82520_(0, 5, 0);
            CAM.frame(pos, center.m_82549_(fwd.m_82490_(4)).m_82520_(0, 2.5, 0), 0.45f, 0.35f);
        } else if (strikeT < 420) {
            // view pans from the horizon to the arriving fleet
            if (strikeT == 283) {
                CAM.cut();
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.handshake.arrive"), 60);
            }
            float e = CineCam.smooth(progress(strikeT, 283, 420));
            Vec3 pos = center.m_82549_(fwd.m_82490_(-11)).m_82549_(lft.m_82490_(-4))
                    .m_82520_(0, 3 + e * 2, 0);
            Vec3 far = center.m_82549_(fwd.m_82490_(110)).m_82520_(0, 26, 0);
            // The target eases from a point 110 blocks ahead and 26 up toward the fleet over ticks
            // 283 to 420.
            CAM.frame(pos, far.m_165921_(fleet, e), 0.35f, 0.25f);
        } else {
            // the handshake
            if (strikeT == 420) {
                CAM.cut();
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.handshake.shake"), 60);
            }
            if (strikeT == 485) {
                CAM.shake(0.5f, 10);
                CAM.fovPunch(0.6f);
                CAM.title(Component.m_237115_("cinematic.hamstermod.handshake.title"), 0xFFD040);
            }
            // Recomputed every tick from live positions, so the shot follows the robots as they
            // move.
            Vec3 mid = ham.m_165921_(spk, 0.5);
            Vec3 axis = spk.m_82546_(ham);
            Vec3 side = new Vec3(-axis.f_82481_, 0, axis.f_82479_).m_82541_();
            if (side.m_82526_(hside) < 0)
                side = side.m_82490_(-1); // stay on the same side as the earlier shots
            // e runs over ticks 420 to 485; at e = 1 the camera is 5.5 blocks to the side and 7
            // blocks up from the midpoint.
            float e = CineCam.smooth(progress(strikeT, 420, 485));
            // close in slightly and lower
            Vec3 pos = mid.m_82549_(side.m_82490_(8 - 2.5 * e)).m_82520_(0, 8.5 - 1.5 * e, 0);
            CAM.frame(pos, mid.m_82520_(0, 3.2, 0), 0.4f, 0.5f);
        }
    }

    /**
     * Blast cut-scene: a charging shot of the fleet, then a wide side view of the
     * laser and the detonation.
     */
    private static void frame2() {
        Vec3 fwd = CineCam.yawDir(yaw);
        Vec3 lft = CineCam.yawLeft(yaw);
        Vec3 blast = center.m_82549_(fwd.m_82490_(24.0));
        Vec3 fleet = blast.m_82520_(0, 34.0, 0);
        final int FIRE_T = 95; // laser fires
        final int BLAST_FX = 145; // detonation
        if (fireT < FIRE_T) {
            if (fireT == 2)
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.handshake.arrive"), 35);
            if (fireT == 35)
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.handshake.charge"), 60);
            // A light shake every 8 ticks that grows toward the laser shot; e.g. at fireT 48 its
            // strength is 0.1 + 14.4 / 95 ≈ 0.25.
            if (fireT % 8 == 0)
                CAM.shake(0.1f + 0.30f * fireT / FIRE_T, 10);
            float e = CineCam.smooth(progress(fireT, 0, FIRE_T));
            // Over the charge the camera slides 5 blocks forward while staying 26 blocks to the
            // side and 11 below the fleet.
            Vec3 pos = fleet.m_82549_(fwd.m_82490_(-22 + 5 * e)).m_82549_(lft.m_82490_(26)).m_82520_(0, -11, 0);
            CAM.frame(pos, fleet.m_82520_(0, -3, 0), 0.4f, 0.4f);
        } else {
            // wide side view of the laser and the blast
            if (fireT == FIRE_T) {
                CAM.cut();
                CAM.fovPunch(0.8f);
                CAM.shake(0.6f, 20);
            }
            if (fireT == BLAST_FX) {
                CAM.shake(1.4f, 40);
                CAM.fovPunch(1.2f);
            }
            // e runs from the laser shot to camLen; if camLen is 95 or less, the divisor becomes 1
            // and e jumps from 0 to 1 within one tick.
            float e = CineCam.smooth(progress(fireT, FIRE_T, camLen));
            Vec3 pos = blast.m_82549_(fwd.m_82490_(-16 - 4 * e)).m_82549_(lft.m_82490_(56 + 4 * e)).m_82520_(0, 16 + 3 * e, 0);
            // Aims 0.58 of the way from the blast point to the fleet, about 19.7 blocks above the
            // blast point.
            CAM.frame(pos, blast.m_165921_(fleet, 0.58), 0.4f, 0.3f);
        }
    }

    // =====================================================================
    // FX
    // =====================================================================
    private static final Random FX_RND = new Random();

    /**
     * Positions of the speaker's two jet nozzles (behind it, left and right),
     * following its hover height and spin.
     */
    public static Vec3[] jetNozzles(com.melvazo.hamstermod.entity.SpeakerHimsRobot sp, float age, float hover) {
        // The facing adds the strike spin for this age to the body yaw, so the nozzles turn with
        // the spinning model.
        float yaw = sp.f_20883_ + com.melvazo.hamstermod.event.HandshakeStrike.speakerSpin(age);
        Vec3 fwd = CineCam.yawDir(yaw);
        Vec3 lft = CineCam.yawLeft(yaw);
        double up = 1.75 + hover;
        // Both nozzles sit 1.1875 blocks behind the robot and 1.75 plus the hover height up, then
        // 0.5625 to either side.
        Vec3 base = sp.m_20182_().m_82549_(fwd.m_82490_(-1.1875)).m_82520_(0, up, 0);
        double hs = 0.5625;
        return new Vec3[]{base.m_82549_(lft.m_82490_(hs)), base.m_82549_(lft.m_82490_(-hs))};
    }

    // =====================================================================
    // Arm animation
    // =====================================================================

    public static void applyArm(HamsterRobotModel<?> model, HamsterRobot entity, float idleAge) {
        // Only robots in ARMS are posed; others keep the pose the model already set.
        Integer start = ARMS.get(entity.m_19879_());
        if (start == null) return;
        // The stored whole-tick age is offset by idleAge minus the entity's tick counter, so the
        // pose can change between ticks.
        float armT = start + (idleAge - entity.f_19797_);

        if (entity instanceof com.melvazo.hamstermod.entity.SpeakerHimsRobot) {
            // speaker: hovers and spins, arms follow the flight phase
            float hover = HandshakeStrike.speakerHover(armT);
            if (hover > 0f) {
                // The root part is moved by -8 model units per block of hover, and the spin is
                // turned from degrees to radians.
                model.m_142109_().f_104201_ = -hover * 8f;
                model.m_142109_().f_104204_ = HandshakeStrike.speakerSpin(armT) * 0.017453292f;
                // Arms are held forward from 55 to 170, raised before 55 and lowered from 250;
                // between 170 and 250 the model's own arm pose is kept.
                if (armT >= 55 && armT < 170) {
                    model.rightArm.f_104203_ = -1.7f;
                    model.leftArm.f_104203_ = -1.7f;
                    model.rightArm.f_104204_ = -0.3f;
                    model.leftArm.f_104204_ = 0.3f;
                    model.rightArm.f_104205_ = 0f;
                    model.leftArm.f_104205_ = 0f;
                } else if (armT < 55) {
                    model.rightArm.f_104203_ = -2.6f; // arms raised during takeoff
                    model.leftArm.f_104203_ = -2.6f;
                } else if (armT >= 250) {
                    // arms lower back over 25 ticks
                    model.rightArm.f_104203_ = -2.8f + 2.4f * Math.min(1f, (armT - 250) / 25f);
                    // The left arm copies the right, which goes from -2.8 at tick 250 to -1.6 at
                    // 262.5 and stays at -0.4 from 275.
                    model.leftArm.f_104203_ = model.rightArm.f_104203_;
                }
            }
        } else if (armT >= 155 && armT < 250) {
            // sword is shown until tick 209
            model.energySword.f_104207_ = armT < 209;

            // right arm: raise, swing down, swing back
            float leg = -0.3f;
            // From 155 to 170 the right arm eases from the model's pose to 0.9; from 170 it swings
            // down to the leg angle -0.3 over 12 ticks while the body leans further forward; from
            // 205 it eases back over 8 ticks.
            if (armT < 170) {
                float e = CineCam.smooth((armT - 155) / 15f);
                model.rightArm.f_104203_ = Mth.m_14179_(e, model.rightArm.f_104203_, 0.9f);
                model.rightArm.f_104204_ = Mth.m_14179_(e, model.rightArm.f_104204_, 0f);
                model.rightArm.f_104205_ = Mth.m_14179_(e, model.rightArm.f_104205_, 0f);
            } else if (armT < 205) {
                float e = CineCam.smooth((armT - 170) / 12f);
                model.rightArm.f_104203_ = Mth.m_14179_(e, 0.9f, leg);
                model.rightArm.f_104204_ = 0f;
                model.rightArm.f_104205_ = 0f;
                model.body.f_104203_ += 0.15f * e; // lean into the swing
            } else {
                // back to the previous pose
                float withdraw = CineCam.smooth((armT - 205) / 8f);
                // Blending from leg toward the model's own current angle returns the arm to the
                // pose it had before this animation overrode it.
                model.rightArm.f_104203_ = Mth.m_14179_(withdraw, leg, model.rightArm.f_104203_);
            }
            // kick: right leg draws back, snaps forward, then returns
            if (armT >= 210) {
                // Right-leg angle goes from 0 to 0.7 over ticks 210 to 219, snaps linearly to
                // -1.55 over 219 to 222, then returns toward 0 with a 14-tick ease whose count
                // starts at 228.
                float bend;
                if (armT < 219) bend = Mth.m_14179_(CineCam.smooth(
                        (armT - 210) / 9f), 0f, 0.7f);
                else if (armT < 222) bend = Mth.m_14179_(
                        (armT - 219) / 3f, 0.7f, -1.55f);
                else bend = Mth.m_14179_(CineCam.smooth(
                        (armT - 222 - 6) / 14f), -1.55f, 0f);
                model.rightLeg.f_104203_ = bend;
                // The left leg counters a quarter of the bend, and the body tilts by 0.12 of it on
                // top of any swing lean.
                model.leftLeg.f_104203_ = -bend * 0.25f;
                model.body.f_104203_ += -bend * 0.12f;
            }
        }

        // Applied to both robot kinds after their own poses, so the handshake overrides them; an
        // extension of 0 or less leaves the pose as set above.
        float ext = HandshakeStrike.armExtension(entity instanceof com.melvazo.hamstermod.entity.SpeakerHimsRobot, armT);
        if (ext <= 0f) return;
        // handshake pose; from tick 485 the other limbs are fully neutral
        float falling = armT >= 485 ? 1f : ext;
        // The arm's angle first relaxes toward 0 by falling, then blends toward -1.5 by ext; e.g.
        // at ext 0.5 before tick 485, an angle of 0.9 becomes lerp(0.5, 0.45, -1.5) = -0.525.
        model.rightArm.f_104203_ = Mth.m_14179_(ext, Mth.m_14179_(falling, model.rightArm.f_104203_, 0f), -1.5f);
        model.rightArm.f_104204_ = Mth.m_14179_(ext, model.rightArm.f_104204_, -0.85f);
        model.rightArm.f_104205_ = Mth.m_14179_(ext, model.rightArm.f_104205_, 0f);
        
        model.leftArm.f_104203_ = Mth.m_14179_(falling, model.leftArm.f_104203_, 0f);
        model.leftArm.f_104205_ = Mth.m_14179_(falling, model.leftArm.f_104205_, 0f);
        model.rightLeg.f_104203_ = Mth.m_14179_(falling, model.rightLeg.f_104203_, 0f);
        model.leftLeg.f_104203_ = Mth.m_14179_(falling, model.leftLeg.f_104203_, 0f);
        // Body pitch and yaw follow ext, not falling, so after tick 485 they stay partly blended
        // until ext reaches 1.
        model.body.f_104203_ = Mth.m_14179_(ext, model.body.f_104203_, 0f);
        model.body.f_104204_ = Mth.m_14179_(ext, model.body.f_104204_, 0f);
    }

    // =====================================================================
    // HUD: countdown overlay + camera flash
    // =====================================================================

    private static void drawCentered(GuiGraphics g, Component text, int w, int y, float scale, int color) {
        Minecraft mc = Minecraft.m_91087_();
        g.m_280168_().m_85836_();
        // Translating before scaling keeps y in screen units while the half-width offset scales
        // with the text, so the text stays centred at any scale.
        g.m_280168_().m_252880_(w / 2f, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280614_(mc.f_91062_, text, -mc.f_91062_.m_92852_(text) / 2, 0, color, true);
        g.m_280168_().m_85849_();
    }

    private static void drawNumber(GuiGraphics g, int n, int w, int y, float scale) {
        Minecraft mc = Minecraft.m_91087_();
        String s = Integer.toString(n);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(w / 2f, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        // Centred the same way as drawCentered, drawn as a plain white string.
        g.m_280056_(mc.f_91062_, s, -mc.f_91062_.m_92895_(s) / 2, 0, 0xFFFFFF, true);
        g.m_280168_().m_85849_();
    }

    /**
     * Set by renderFlash and cleared by renderFlashFallback each frame, so the fallback must run
     * after the overlay in the same frame.
     */
    private static boolean flashOverlayDrawn;

    /**
     * Full-screen white flash of the blast, fading out over its remaining ticks.
     */
    static void renderFlash(GuiGraphics g, int w, int h, float pt) {
        if (flashLeft <= 0)
            return;
        // Fraction of the flash left, measured over flashTotal - 6 ticks; e.g. with flashTotal 30
        // the divisor is 24, so the screen is fully white while flashLeft - pt is at least 20,
        // then alpha falls linearly to 0.
        float t = Math.min(1f, Math.max(0f, (flashLeft - pt) / Math.max(1, flashTotal - 6)));
        int a = (int) (Math.min(1f, t * 1.2f) * 255f);
        if (a > 0) {
            // drawn over everything
            com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            // Alpha goes in the top byte of the ARGB colour, over opaque white.
            g.m_280509_(0, 0, w, h, (a << 24) | 0xFFFFFF);
            g.m_280262_();
            com.mojang.blaze3d.systems.RenderSystem.disableBlend();
            com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        }
        // Marked even when alpha rounds to 0, so the fallback does not draw the same flash again.
        flashOverlayDrawn = true;
    }

    /**
     * Draws the flash if the HUD overlay did not draw it this frame.
     */
    public static void renderFlashFallback(net.minecraft.client.gui.GuiGraphics g, float pt) {
        // Draws only when the overlay skipped the flash this frame, using the window's size; the
        // flag is cleared afterwards either way.
        if (!flashOverlayDrawn && flashLeft > 0) {
            Minecraft mc = Minecraft.m_91087_();
            renderFlash(g, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_(), pt);
        }
        flashOverlayDrawn = false;
    }

    public static int flashTicksLeft() {
        return flashLeft;
    }

    /**
     * Draws, in order, the camera overlay, the countdown, the flash and the hint, so the flash
     * covers the countdown.
     */
    public static final IGuiOverlay HUD = (gui, g, pt, w, h) -> {
        Minecraft mc = Minecraft.m_91087_();

        if (CAM.running())
            CAM.renderOverlay(g, w, h, pt);

        // countdown
        if (countdownLeft > 0) {
            int sec = HandshakeStrike.countdownSeconds(countdownLeft);
            // The title scale pulses by up to 8 percent with a sine of the remaining ticks,
            // smoothed by the partial tick.
            float pulse = 1.0f + 0.08f * Mth.m_14031_((countdownLeft - pt) * 0.6f);
            drawCentered(g, Component.m_237115_("hud.hamstermod.handshake.run"), w, 8, 3.0f * pulse, 0xFF3030);
            drawNumber(g, sec, w, 40, 2.5f);
        }

        // blast flash
        if (flashLeft > 0)
            renderFlash(g, w, h, pt);

        // hint: while driving, no cut-scene, HUD visible, no strike running, partner in range
        HamsterRobot r = ClientForgeEvents.driving();
        if (r != null && !CAM.running() && !ArmyClient.active() && !mc.f_91066_.f_92062_
                && strikeT < 0) {
            // The partner search uses the configured range and runs only when the handshake is
            // enabled in the config.
            double range = ModServerConfig.get(ModServerConfig.HANDSHAKE_RANGE);
            if (ModServerConfig.b(ModServerConfig.HANDSHAKE_ENABLED)
                    && HandshakeStrike.partnerOf(r, range) != null) {
                // The name of the key currently bound is inserted into the translated hint.
                net.minecraft.network.chat.Component key = ClientEvents.HANDSHAKE.m_90863_();
                drawCentered(g, Component.m_237110_("hud.hamstermod.handshake.hint", key),
                        w, h - 72, 1.0f, 0xFFD040);
            }
        }
    };

    /** Whether the entity is in the handshake animation. */
    public static boolean animating(Entity e) {
        // True from a start packet until the robot's age passes 540, a kind 3 packet arrives or
        // reset() runs.
        return ARMS.containsKey(e.m_19879_());
    }
}
