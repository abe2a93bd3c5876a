package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Client-side camera for the robot's jetpack grab, its drop kick, the space
 * shot and the Core Sacrifice. Each shot is picked from the robot's synced
 * flight phase as it changes, and the whole sequence is shown through
 * {@link CineCam} with a letterbox overlay.
 */
public final class JetpackCinematic {

    public static final String OVERLAY = "jetpack_letterbox";
    private static final int MAX_TICKS = 12 * 50;
    private static final CineCam CAM = new CineCam(8);
    /**
     * -1 while idle. robot() also returns -1 once the camera stops, even before reset() runs.
     */
    private static int robotId = -1;

    // --- phase replay ---
    private static int lastPhase = -1;
    /**
     * CAM.elapsed at the last change of lastPhase. t = CAM.elapsed - phaseStart counts ticks into
     * the current phase or beat.
     */
    private static int phaseStart;
    private static Vec3 lastRobotPos = Vec3.f_82478_;
    /** The heading the shots are laid out from. */
    private static float yaw;
    /** The camera's fixed point during the ascent: it stays put and lets the
     *  rising robot pass through the frame. */
    private static Vec3 ascendAnchor = Vec3.f_82478_;
    /** The grab's victim, so the fall can be framed. */
    private static int victimId = -1;
    /** The fixed point framing the falling victim, set once the drop starts. */
    @Nullable
    private static Vec3 fallCam;
    /** The tick the slam landed, or -1. */
    private static int slamAt = -1;
    /** The slam's impact point. */
    @Nullable
    private static Vec3 slamPos;
    /** The tick the skull shot began, or -1. */
    private static int skullAt = -1;
    private static float orbitStart;

    /** Which side the run-up shot plays from: ±1. Its angle around the target,
     *  its height and how far out it sits are found by a clear-shot search. */
    private static int runSide = 1, runPicked = -100, runBlocked;
    /**
     * The defaults match the first entries of the candidate tables, which score 0. runPicked of
     * -100 marks "no shot picked yet".
     */
    private static float runAngle = 55, runHeight = 4.5f, runOut = 1f;
    /** Candidate angles round the target's back, heights and distances for the
     *  run-up shot; the search prefers the first entries but takes any clear shot. */
    private static final float[] RUN_ANGLES = {55, 40, 70, 90, 110, 25, 10, 135, 165};
    private static final float[] RUN_HEIGHTS = {4.5f, 2.8f, 7f, 10f};
    /**
     * Multipliers on the run-up's distance out, which itself lies in 8..16.
     */
    private static final float[] RUN_OUTS = {1f, 0.72f, 0.5f};

    /** Whether this cinematic plays the drop kick rather than the ultimate. */
    private static boolean kick;
    private static int kickSide = 1;
    private static final int SPACE_MAX_TICKS = 1100;
    /** Whether this cinematic plays the space shot. */
    private static boolean space;
    private static int spaceSide = 1;
    /** Whether the faint cut of the space shot has fired. */
    private static boolean spaceFaceCut;
    /** The tick the space robot hit the ground after its fall, or -1. */
    private static int spaceImpactAt = -1;
    private static float spaceOrbit;
    /**
     * Starts at 3 on impact and only rises.
     */
    private static float spaceOrbitHeight = 4.5f;
    /** Whether this cinematic plays the Core Sacrifice. */
    private static boolean core;
    private static float coreOrbit;
    private static int coreSide = 1;
    /** The grabbed victim's last position while it was alive. */
    private static Vec3 coreVictimAt;
    /** The tick the grabbed victim was found dead, or -1. */
    private static int coreKillAt = -1;
    /** The fixed camera point for the end of the space fall. */
    @Nullable
    private static Vec3 spaceGround;
    /** The letterbox overlay, with the space and core HUDs drawn over it. */
    public static final IGuiOverlay LETTERBOX = (gui, g, partial, w, h) -> {
        if (active()) {
            CAM.renderOverlay(g, w, h, partial);
            SpeakerHimsRobot sr = spaceRobot();
            if (sr != null) {
                SpaceHud.render(g, w, h, partial, sr, CAM.barHeight(h, partial));
            }
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            if (core && mc.f_91073_ != null
                    && mc.f_91073_.m_6815_(robotId) instanceof HamsterRobot cr) {
                SpaceHud.renderCore(g, w, h, partial, cr, CAM.barHeight(h, partial));
            }
        }
    };
    /** Whether the local player only watches someone else's robot. */
    private static boolean viewer;
    /** The robot id last reported to {@link SharedCutscenes}, or -1. */
    private static int reported = -1;

    private JetpackCinematic() {
    }

    /** {@code true} while playing a cinematic the client only watches. */
    public static boolean isViewing() {
        return active() && viewer;
    }

    /** The robot being filmed, or {@code -1} when not playing. */
    public static int robot() {
        return active() ? robotId : -1;
    }

    private static boolean following(HamsterRobot r) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        // A watcher follows the robot while it has a driver or is still flying;
        // the driver follows it while riding it.
        return viewer ? r.getDriver() != null || r.flightPhase() != 0
                : mc.f_91074_.m_20202_() == r;
    }

    /** Ends a watched cinematic when the local player's own robot starts one. */
    private static boolean makeRoom(HamsterRobot r) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (isViewing() && r.getDriver() == mc.f_91074_) {
            ModLog.event("[cutscene] client: own cinematic replaces the one watched (robot {})", robotId);
            reset();
        }
        // Any start by the local driver also stops a watched speaker cinematic, whether or not
        // this class was playing.
        if (r.getDriver() == mc.f_91074_) {
            SpeakerCinematic.stopViewing();
        }
        return !active();
    }

    /**
     * The camera's running state is the one switch: every other field is only meaningful while
     * this is true.
     */
    public static boolean active() {
        return CAM.running();
    }

    /** The jetpack grab cinematic's switch, read from the server config. */
    public static boolean enabled() {
        // If the config cannot be read, the cinematic counts as enabled. The same holds for the
        // other switches.
        try {
            return ModServerConfig.b(ModServerConfig.JETPACK_GRAB_CUTSCENE);
        } catch (RuntimeException e) {
            return true; // config not loaded yet
        }
    }

    public static boolean coreEnabled() {
        try {
            return ModServerConfig.b(ModServerConfig.CORE_SACRIFICE_CUTSCENE);
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** The space shot's own switch, independent of the jetpack grab. */
    public static boolean spaceEnabled() {
        try {
            return ModServerConfig.b(ModServerConfig.SPACE_CUTSCENE);
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** The space robot being filmed, or {@code null} outside a space cinematic. */
    @Nullable
    public static SpeakerHimsRobot spaceRobot() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        return active() && space && mc.f_91073_ != null
                && mc.f_91073_.m_6815_(robotId) instanceof SpeakerHimsRobot s ? s : null;
    }

    /** Begin the cinematic for this robot: the space shot, the Core Sacrifice
     *  or the jetpack grab, whichever the robot runs. */
    public static void start(HamsterRobot r) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        boolean sp = r instanceof SpeakerHimsRobot;
        boolean cr = !sp && r.isCoreRun();
        // A SpeakerHimsRobot always takes the space switch, even when isCoreRun() would be true.
        // Only other robots can play the Core Sacrifice.
        if ((sp ? !spaceEnabled() : cr ? !coreEnabled() : !enabled())
                || !makeRoom(r) || HimsClientFx.inCutscene()
                || SpeakerCinematic.active() || mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        // When the camera refuses to begin, no state has been touched yet.
        if (!CAM.begin()) {
            return;
        }
        // robotId must be set before report(true), which reports the current robotId.
        robotId = r.m_19879_();
        viewer = r.getDriver() != mc.f_91074_;
        report(true);
        // All of this state is static and outlives the last cinematic, so every field a mode reads
        // is reset here.
        kick = false;
        space = sp;
        core = cr;
        coreOrbit = 0f;
        coreSide = 1;
        coreVictimAt = null;
        coreKillAt = -1;
        spaceSide = 1;
        spaceFaceCut = false;
        spaceGround = null;
        spaceImpactAt = -1;
        lastPhase = -1;
        runSide = 1;
        runOut = 1f;
        runPicked = -100;
        runBlocked = 0;
        victimId = -1;
        fallCam = null;
        slamAt = -1;
        slamPos = null;
        skullAt = -1;
        yaw = r.f_20883_;
        lastRobotPos = r.m_20182_();
        CAM.title(Component.m_237115_(sp ? "hud.hamstermod.space_title"
                        : cr ? "hud.hamstermod.core_sacrifice_title" : "hud.hamstermod.jetpack_ultimate"),
                sp ? 0xFF6050 : cr ? 0x5FC8FF : 0x7FD8FF);
        ModLog.event(sp ? "[space] client cinematic start for robot {}{}"
                        : cr ? "[core] client cinematic start for robot {}{}"
                        : "[jetpack] client cinematic start for robot {}{}", robotId,
                viewer ? " (watching " + (r.getDriver() != null ? r.getDriver().m_7755_().getString() : "?") + ")" : "");
        // Frame the opening at once rather than on the next tick.
        tick();
    }

    /** The drop kick's own switch, independent of the ultimate's. */
    public static boolean kickEnabled() {
        try {
            return ModServerConfig.b(ModServerConfig.DROPKICK_CUTSCENE);
        } catch (RuntimeException e) {
            return true;
        }
    }

    /** Begin the drop kick's cinematic for this robot. */
    public static void startKick(SpeakerHimsRobot r) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (!kickEnabled() || !makeRoom(r) || HimsClientFx.inCutscene()
                || SpeakerCinematic.active() || mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }
        if (!CAM.begin()) {
            return;
        }
        robotId = r.m_19879_();
        viewer = r.getDriver() != mc.f_91074_;
        report(true);
        // tickKick never reads the grab's victim, slam or skull state, so those are left as they
        // are.
        kick = true;
        space = false;
        core = false;
        lastPhase = -1;
        kickImpactSeen = false;
        kickLandAt = -1;
        yaw = r.m_146908_();
        lastRobotPos = r.m_20182_();
        // Film from the left unless that side is blocked.
        net.minecraft.world.phys.Vec3 mid = r.m_20182_().m_82520_(0, r.m_20206_() * 0.5, 0);
        // The left side is used when the line from a point 8 blocks left and 1 up reaches the
        // robot's middle. Otherwise the right side is used.
        kickSide = sees(mc.f_91073_, mid.m_82549_(CineCam.yawLeft(yaw).m_82490_(8)).m_82520_(0, 1, 0), mid) ? 1 : -1;
        CAM.title(Component.m_237115_("hud.hamstermod.dropkick_title"), 0xFF6050);
        ModLog.event("[dropkick] client cinematic start for robot {}{}", robotId, viewer ? " (watching)" : "");
        tick();
    }

    private static boolean kickImpactSeen;
    private static int kickLandAt = -1;

    private static void tickKick(SpeakerHimsRobot r, int ph) {
        net.minecraft.world.phys.Vec3 rp = r.m_20182_();
        // Phase 16 is framed as the wind-up and 17 and 18 as the arc. Any other phase fades out.
        if (ph != lastPhase) {
            if (ph == 17) {
                yaw = r.m_146908_();
                CAM.cut();
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.dropkick.leap"), 36);
            } else if (ph == 18) {
                kickLandAt = CAM.elapsed;
            } else if (ph == 0 && lastPhase >= 0) {
                CAM.fadeOut(8);
            }
            lastPhase = ph;
            phaseStart = CAM.elapsed;
        }
        int t = CAM.elapsed - phaseStart;
        net.minecraft.world.phys.Vec3 fwd = CineCam.yawDir(yaw);
        net.minecraft.world.phys.Vec3 left = CineCam.yawLeft(yaw).m_82490_(kickSide);
        net.minecraft.world.entity.Entity tgt = r.kickTargetEntity();

        // The title lands with the first hit on the target during the flight.
        if (!kickImpactSeen && tgt instanceof net.minecraft.world.entity.LivingEntity le
                && ph == 17 && le.f_20916_ > 0) {
            kickImpactSeen = true;
            CAM.bigText(Component.m_237115_("cinematic.hamstermod.dropkick.title"), 0xFFD040, 40);
            CAM.flash(4, 0.6f);
            CAM.shake(2.0f, 16);
            CAM.fovPunch(1.2f);
        }

        switch (ph) {
            case 16 -> {
                // Closing in from the side while the leap winds up.
                net.minecraft.world.phys.Vec3 c = rp.m_82549_(left.m_82490_(7.5 - 2.0 * CineCam.smooth(t / 36f)))
                        .m_82549_(fwd.m_82490_(3.4 - 0.6 * CineCam.smooth(t / 36f)))
                        .m_82520_(0, 1.5 - 0.6 * CineCam.smooth(t / 36f), 0);
                CAM.frame(c, rp.m_82549_(fwd.m_82490_(2.0)).m_82520_(0, 2.4 - 0.3 * CineCam.smooth(t / 36f), 0),
                        t == 0 ? 1f : 0.5f, 0.5f);
                if (t > 0 && t % 12 == 0) {
                    // Integer division steps the strength: 0.5 at tick 12, 0.65 at 24, 0.8 at 36.
                    CAM.shake(0.35f + 0.15f * (t / 12), 6);
                }
            }
            case 17, 18 -> {
                // The whole arc from the side, aimed between robot and target.
                net.minecraft.world.phys.Vec3 aim = tgt != null && tgt.m_6084_()
                        ? rp.m_82549_(tgt.m_20182_()).m_82490_(0.5).m_82520_(0, 2.2, 0)
                        : rp.m_82549_(fwd.m_82490_(2.0)).m_82520_(0, 2.4, 0);
                net.minecraft.world.phys.Vec3 c = aim.m_82549_(left.m_82490_(10)).m_82549_(fwd.m_82490_(-1.5)).m_82520_(0, 1.2, 0);
                CAM.frame(c, aim, 0.35f, 0.4f);
                // The fade starts 20 ticks after the landing phase began.
                if (kickLandAt >= 0 && CAM.elapsed - kickLandAt > 20) {
                    CAM.fadeOut(8);
                }
            }
            default -> CAM.fadeOut(6);
        }
    }

    /** The grab's victim: the fall re-frames onto them. */
    public static void onThrow(int robot, int victim) {
        if (active() && robot == robotId) {
            victimId = victim;
            // Cleared so the fall is framed afresh for this victim.
            fallCam = null;
        }
    }

    /** The slam landed: switch to the impact with a flash and a shake. */
    public static void onSlam(int victim, net.minecraft.world.phys.Vec3 at) {
        // With no thrown victim known, any slam is taken.
        if (active() && (victim == victimId || victimId < 0)) {
            slamAt = CAM.elapsed;
            slamPos = at;
            CAM.flash(4, 0.7f);
            CAM.shake(2.2f, 22);
            CAM.fovPunch(1.3f);
            CAM.subtitle(Component.m_237115_("cinematic.hamstermod.jetpack.slam"), 34);
        }
    }

    /** Start the skull shot for this robot, once. */
    public static void onSkull(int robot) {
        // skullAt < 0 keeps repeated events from restarting the shot.
        if (active() && robot == robotId && skullAt < 0) {
            skullAt = CAM.elapsed;
        }
    }

    /** End the cinematic early, on a key press. */
    public static void skip() {
        if (active()) {
            ModLog.event("[jetpack] client cinematic skipped at tick {}", CAM.elapsed);
            // Saved before reset() sets robotId to -1.
            int id = robotId;
            reset();
            // Remembered until cleared, so a late start for the same robot can be refused.
            skippedRobot = id;
        }
    }

    /** The robot whose cinematic was last skipped, or -1. */
    private static int skippedRobot = -1;

    public static boolean skipped(int id) {
        // -1, the cleared value, never matches.
        return id >= 0 && id == skippedRobot;
    }

    public static void clearSkip(int id) {
        // A negative id clears unconditionally.
        if (id < 0 || id == skippedRobot) {
            skippedRobot = -1;
        }
    }

    public static void reset() {
        // Safe to call when idle: the camera is only ended while running, and report(false) only
        // acts after a report.
        if (CAM.running()) {
            CAM.end();
        }
        report(false);
        viewer = false;
        robotId = -1;
        kick = false;
        space = false;
        core = false;
    }

    /** Tells {@link SharedCutscenes} whether this client watches the robot's cinematic. */
    private static void report(boolean watching) {
        // reported keeps the id so the closing report goes to the same robot even after robotId
        // changes.
        if (watching) {
            reported = robotId;
            SharedCutscenes.report(robotId, true);
        } else if (reported >= 0) {
            SharedCutscenes.report(reported, false);
            reported = -1;
        }
    }

    /** The cinematic camera's angles, or {@code null} when not playing. */
    @Nullable
    public static float[] cameraAngles(float pt) {
        return active() ? CAM.angles(pt) : null;
    }

    public static float fov(float pt) {
        return active() ? CAM.fovMultiplier(pt) : 1f;
    }

    /** Whether {@code id} names this class's letterbox overlay. */
    public static boolean isOverlay(net.minecraft.resources.ResourceLocation id) {
        return "hamstermod".equals(id.m_135827_()) && OVERLAY.equals(id.m_135815_());
    }

    public static void tick() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (!CAM.running()) {
            return;
        }
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            reset();
            return;
        }
        // Skip is checked before the timers, so a pressed skip records skippedRobot even on the
        // last tick.
        if (CAM.skipPressed()) {
            skip();
            return;
        }
        // CAM.elapsed caps: 600 for the grab and the kick, 800 for the core, 1100 for the space
        // shot.
        if (!CAM.tickTimers() || CAM.elapsed > (space ? SPACE_MAX_TICKS : core ? MAX_TICKS + 200 : MAX_TICKS)) {
            reset();
            return;
        }
        HamsterRobot raw = mc.f_91073_.m_6815_(robotId) instanceof HamsterRobot hr ? hr : null;

        // The space shot keeps playing after the attachment ends while the robot is falling (phase
        // 21) or after the impact.
        if (space) {
            // The fall and the impact outlive the attachment.
            if (!(raw instanceof SpeakerHimsRobot s) || !(following(s)
                    || lastPhase == 21 || spaceImpactAt >= 0)) {
                CAM.fadeOut(6);
                return;
            }
            lastRobotPos = raw.m_20182_();
            tickSpace(mc.f_91073_, s);
            return;
        }

        if (core) {
            // Keeps playing through the faint and the sacrifice after the attachment ends.
            if (!(raw != null && (following(raw) || raw.faintPhase() != 0
                    || raw.isCoreSacrificing()))) {
                CAM.fadeOut(6);
                return;
            }
            lastRobotPos = raw.m_20182_();
            tickCore(raw);
            return;
        }

        if (!(raw != null && following(raw))) {
            CAM.fadeOut(6);
            return;
        }
        HamsterRobot r = raw;
        lastRobotPos = r.m_20182_();

        int ph = r.flightPhase();
        if (kick) {
            if (r instanceof SpeakerHimsRobot s) {
                tickKick(s, ph);
            } else {
                CAM.fadeOut(6);
            }
            return;
        }
        // The entry handler runs before phaseStart moves, so t is 0 on the first tick of the new
        // phase.
        if (ph != lastPhase) {
            onPhase(r, lastPhase, ph);
            lastPhase = ph;
            phaseStart = CAM.elapsed;
        }
        int t = CAM.elapsed - phaseStart;

        net.minecraft.world.phys.Vec3 fwd = CineCam.yawDir(yaw);
        net.minecraft.world.phys.Vec3 left = CineCam.yawLeft(yaw);
        net.minecraft.world.phys.Vec3 rp = r.m_20182_();
        double lift = r instanceof SpeakerHimsRobot ? 0.0 : 0.0;

        // After the slam, a slow push towards the impact point.
        if (slamAt >= 0 && slamPos != null) {
            int s = CAM.elapsed - slamAt;
            net.minecraft.world.phys.Vec3 at = slamPos;
            net.minecraft.world.phys.Vec3 base = fallCam != null ? fallCam
                    : at.m_82549_(left.m_82490_(7)).m_82520_(0, 1.5, 0);
            // Over about 30 ticks, the camera slides at most 18% of the way from its base towards
            // a point 1 above the impact.
            net.minecraft.world.phys.Vec3 camPos = base.m_165921_(at.m_82520_(0, 1.0, 0), 0.18 * CineCam.smooth(s / 30f));
            CAM.frame(camPos, at.m_82520_(0, 0.9 + 0.4 * CineCam.smooth(s / 20f), 0), 0.5f, 0.35f);
            if (s >= (skullAt >= 0 ? 34 : 26)) {
                CAM.fadeOut(8);
            }
            return;
        }

        // The skull shot with no victim: framed from the ground below the skull.
        if (skullAt >= 0 && victimId < 0) {
            net.minecraft.world.phys.Vec3 sk = RobotFlightFx.skullPos(robotId);
            net.minecraft.world.phys.Vec3 target = sk != null ? sk : rp.m_82520_(0, 2, 0);
            net.minecraft.world.phys.Vec3 ground = groundBelow(mc.f_91073_, target, 24);
            CAM.frame(ground.m_82549_(left.m_82490_(4.5)).m_82549_(fwd.m_82490_(2.0))
                    .m_82520_(0, 1.2, 0), target, 0.3f, 0.45f);
            if (CAM.elapsed - skullAt >= 34) {
                CAM.fadeOut(8);
            }
            return;
        }

        switch (ph) {
            case 1 -> {
                yaw = Mth.m_14148_(yaw, r.f_20883_, 6.0F);
                runUp(mc.f_91073_, r, t, lift);
            }
            case 2 -> {
                // Alongside the robot as it launches.
                net.minecraft.world.phys.Vec3 pos = rp.m_82549_(left.m_82490_(3.4 * runSide))
                        .m_82549_(fwd.m_82490_(2.6)).m_82520_(0, 1.5, 0);
                CAM.frame(pos, rp.m_82549_(fwd.m_82490_(1.6)).m_82520_(0, 2.1 + lift, 0), 1.0f, 0.6f);
            }
            case 3 -> {
                // Fixed lift point, robot passing through the frame.
                CAM.frame(ascendAnchor.m_82520_(0, 0.25 * CineCam.smooth(t / 30f), 0),
                        rp.m_82520_(0, 2.2 + lift, 0), 0.6f, 0.55f);
            }
            case 4 -> {
                // A slow orbit round the held victim's head.
                net.minecraft.world.entity.Entity held = r.getHeld();
                if (held != null) {
                    net.minecraft.world.phys.Vec3 head = held.m_146892_();
                    float k = CineCam.smooth(t / 100f);
                    // Sweeps from orbitStart (-55° from phase entry) to +15° over about 100 ticks
                    // and closes in by 0.4.
                    float a = orbitStart + 70f * k;
                    net.minecraft.world.phys.Vec3 dir = CineCam.yawDir(yaw + a);
                    // A big carry is filmed from further out: with m_20205_() at 2 the distance is
                    // 2.7 + 2.6 = 5.3.
                    double dist = HamsterRobot.isBigCarry(held) ? 2.7 + held.m_20205_() * 1.3 : 2.7;
                    net.minecraft.world.phys.Vec3 pos = head.m_82549_(dir.m_82490_(dist - 0.4 * k))
                            .m_82520_(0, 0.55, 0);
                    CAM.frame(pos, head.m_82520_(0, 0.1, 0), t == 0 ? 1.0f : 0.3f, 0.4f);
                } else {
                    // Nothing held: keep the camera where it is and look at the robot.
                    CAM.frame(CAM.position(), rp.m_82520_(0, 2, 0), 0.2f, 0.3f);
                }
            }
            case 5, 6, 7 -> {
                net.minecraft.world.entity.Entity v = victimId >= 0
                        ? mc.f_91073_.m_6815_(victimId) : null;
                if (v != null) {
                    // Set once, from the ground under the victim, so the fall is one shot.
                    if (fallCam == null) {
                        net.minecraft.world.phys.Vec3 g = groundBelow(mc.f_91073_, v.m_20182_(), 32);
                        fallCam = g.m_82549_(left.m_82490_(7.5)).m_82549_(fwd.m_82490_(-1.5)).m_82520_(0, 1.3, 0);
                        CAM.cut();
                        CAM.subtitle(Component.m_237115_("cinematic.hamstermod.jetpack.throw"), 30);
                    }
                    CAM.frame(fallCam, v.m_20182_().m_82520_(0, v.m_20206_() * 0.5, 0), 1.0f, 0.6f);
                } else {
                    // No victim known yet: a pulled-back shot on the robot.
                    net.minecraft.world.phys.Vec3 pos = rp.m_82549_(fwd.m_82490_(-3.4)).m_82549_(left.m_82490_(2.2))
                            .m_82520_(0, 6.4 + lift, 0);
                    CAM.frame(pos, rp.m_82549_(fwd.m_82490_(1.8)).m_82520_(0, 0.6, 0), 0.5f, 0.5f);
                    // In phase 5 with no known victim, the fade starts after 30 ticks. Phase 7
                    // holds this shot.
                    if (ph != 7 && t > 30) {
                        CAM.fadeOut(8);
                    }
                }
                // Phase 6 always ends 12 ticks in, whether or not a victim is framed.
                if (ph == 6 && t > 12) {
                    CAM.fadeOut(8);
                }
            }
            default -> CAM.fadeOut(6); // the flight is over
        }
    }

    /** Cuts and captions on entering each phase of the jetpack grab. */
    private static void onPhase(HamsterRobot r, int from, int to) {
        net.minecraft.world.phys.Vec3 rp = r.m_20182_();
        net.minecraft.world.phys.Vec3 fwd = CineCam.yawDir(yaw);
        net.minecraft.world.phys.Vec3 left = CineCam.yawLeft(yaw);
        switch (to) {
            case 1 -> {
                CAM.cut();
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.jetpack.sprint"), 30);
            }
            case 2 -> {
                yaw = r.f_20883_;
                CAM.cut();
                CAM.flash(3, 0.55f);
                CAM.fovPunch(1.0f);
                CAM.shake(1.3f, 10);
            }
            case 3 -> {
                yaw = r.f_20883_;
                fwd = CineCam.yawDir(yaw);
                left = CineCam.yawLeft(yaw);
                // The anchor is 3 blocks to the right, 3.2 ahead and 0.35 up, using the heading
                // just re-read. That is why fwd and left are recomputed first.
                ascendAnchor = rp.m_82549_(left.m_82490_(-3.0)).m_82549_(fwd.m_82490_(3.2)).m_82520_(0, 0.35, 0);
                CAM.cut();
                CAM.shake(1.0f, 12);
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.jetpack.lift"), 30);
            }
            case 4 -> {
                orbitStart = -55f;
                CAM.cut();
                CAM.subtitle(Component.m_237115_(r.coreFiresFlame() ? "cinematic.hamstermod.jetpack.burn"
                        : "cinematic.hamstermod.jetpack.burn_laser"), 50);
            }
            case 7 -> {
                CAM.cut();
                CAM.fovPunch(0.6f);
            }
            default -> { }
        }
    }

    /** Pulls a camera point towards {@code aim} and up until it sees the aim
     *  and is clear of blocks, giving up after six tries. */
    private static net.minecraft.world.phys.Vec3 clearOrPull(Level level, net.minecraft.world.phys.Vec3 pos,
            net.minecraft.world.phys.Vec3 aim) {
        // Each failed try moves a quarter of the way towards aim and then 0.5 up, so the distance
        // shrinks to about 0.75 of itself per try. The point returned after the sixth pull is not
        // tested again.
        for (int i = 0; i < 6; i++) {
            if (sees(level, pos, aim) && level.m_45772_(
                    new net.minecraft.world.phys.AABB(pos, pos).m_82400_(0.3))) {
                return pos;
            }
            pos = pos.m_165921_(aim, 0.25).m_82520_(0, 0.5, 0);
        }
        return pos;
    }

    private static void tickCore(HamsterRobot r) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        int ph = r.flightPhase();
        int faint = r.faintPhase();
        // Faint phases are keyed from 100 so they never collide with flight phases.
        int key = faint != 0 ? 100 + faint : ph;
        if (key != lastPhase) {
            onCorePhase(r, lastPhase, key);
            lastPhase = key;
            phaseStart = CAM.elapsed;
        }
        int t = CAM.elapsed - phaseStart;
        net.minecraft.world.phys.Vec3 fwd = CineCam.yawDir(yaw);
        net.minecraft.world.phys.Vec3 left = CineCam.yawLeft(yaw);
        net.minecraft.world.phys.Vec3 rp = r.m_20182_();
        var grabbed = r.getHeld();
        // During beat 23, the victim's last living position is frozen.
        if (grabbed != null && grabbed.m_6084_() && key != 23) {
            coreVictimAt = grabbed.m_20182_();
        }
        switch (key) {
            case 1 -> {
                yaw = Mth.m_14148_(yaw, r.f_20883_, 6.0F);
                runUp(mc.f_91073_, r, t, 0);
            }
            case 2 -> {
                net.minecraft.world.phys.Vec3 pos = rp.m_82549_(left.m_82490_(3.4 * runSide))
                        .m_82549_(fwd.m_82490_(2.6)).m_82520_(0, 1.5, 0);
                CAM.frame(pos, rp.m_82549_(fwd.m_82490_(1.6)).m_82520_(0, 2.1, 0), 1.0f, 0.6f);
            }
            case 3 -> CAM.frame(ascendAnchor.m_82520_(0, 0.25 * CineCam.smooth(t / 30f), 0),
                    rp.m_82520_(0, 2.2, 0), 0.6f, 0.55f);
            case 22 -> {
                net.minecraft.world.entity.Entity held = r.getHeld();
                // The victim died in the grip: mark the kill once.
                if ((held == null || !held.m_6084_()) && coreVictimAt != null && coreKillAt < 0) {
                    coreKillAt = CAM.elapsed;
                    CAM.shake(1.0f, 10);
                }
                // A slow orbit round the robot and its victim.
                float k = CineCam.smooth(t / 120f);
                // With coreSide 1, the orbit runs from -35° to +25° over about 120 ticks while the
                // distance closes from 9.5 to 7.
                float a = coreOrbit + 60f * k * coreSide;
                net.minecraft.world.phys.Vec3 mid = held != null
                        ? rp.m_82549_(fwd.m_82490_(1.6)).m_82520_(0, 3.0, 0)
                                .m_165921_(held.m_20182_().m_82520_(0, held.m_20206_() * 0.5, 0), 0.35)
                        : rp.m_82549_(fwd.m_82490_(1.6)).m_82520_(0, 3.0, 0);
                double dist = 9.5 - 2.5 * k + (held != null && HamsterRobot.isBigCarry(held)
                        ? held.m_20205_() : 0);
                net.minecraft.world.phys.Vec3 pos = mid.m_82549_(CineCam.yawDir(yaw + a).m_82490_(dist))
                        .m_82520_(0, 0.6 + 1.2 * k, 0);
                pos = clearOrPull(mc.f_91073_, pos, mid);
                CAM.frame(pos, mid, t == 0 ? 1.0f : 0.25f, 0.4f);
                // Shakes at t = 1, 13, 25 … 109 and grow with the orbit's progress.
                if (t > 0 && t % 12 == 1 && t < 120) {
                    CAM.shake(0.5f + 0.6f * k, 8);
                }
            }
            case 23, 101, 102 -> {
                // After a kill, the faint beats cut to the victim's spot for a while.
                if (key != 23 && coreKillAt >= 0 && coreVictimAt != null && t >= 34 && t < 62) {
                    skullShot(mc.f_91073_, r, fwd, left);
                } else {
                    int side = r.faintPhase() != 0 ? r.faintSide() : 1;
                    net.minecraft.world.phys.Vec3 aim = rp.m_82520_(0, 2.2, 0);
                    net.minecraft.world.phys.Vec3 pos = rp.m_82549_(fwd.m_82490_(10))
                            .m_82549_(left.m_82490_(-3.5 * side)).m_82520_(0, 3.0, 0);
                    pos = clearOrPull(mc.f_91073_, pos, aim);
                    CAM.frame(pos, aim, 0.3f, 0.35f);
                    // Beat 101 fades after 66 ticks with a kill, or 40 without. Beat 102 fades
                    // after 16 or 6.
                    if (key == 101 && t > 22 + (coreKillAt >= 0 ? 44 : 18)
                            || key == 102 && t > (coreKillAt >= 0 ? 16 : 6)) {
                        CAM.fadeOut(10);
                    }
                }
            }
            case 24 -> {
                // Set once, from the ground below the falling robot.
                if (fallCam == null) {
                    net.minecraft.world.phys.Vec3 g = groundBelow(mc.f_91073_, rp, 96);
                    fallCam = g.m_82549_(fwd.m_82490_(9)).m_82549_(left.m_82490_(-4.0 * coreSide)).m_82520_(0, 1.4, 0);
                    fallCam = clearOrPull(mc.f_91073_, fallCam, rp.m_82520_(0, 2.0, 0));
                }
                CAM.frame(fallCam, rp.m_82520_(0, 2.2, 0), t == 0 ? 1.0f : 0.6f, 0.6f);
            }
            case 25 -> {
                // Closing in on the core as it charges.
                float k = CineCam.smooth(t / 100f);
                net.minecraft.world.phys.Vec3 core = r.corePos();
                // Over about 100 ticks, the shot swings from 40° to 15° off the heading and closes
                // from 8 to 4.5 blocks.
                net.minecraft.world.phys.Vec3 dir = CineCam.yawDir(yaw + coreSide * (40f - 25f * k));
                net.minecraft.world.phys.Vec3 pos = core.m_82549_(dir.m_82490_(8.0 - 3.5 * k)).m_82520_(0, 0.8 - 0.4 * k, 0);
                pos = clearOrPull(mc.f_91073_, pos, core);
                CAM.frame(pos, core.m_82520_(0, 0.2, 0), t == 0 ? 1.0f : 0.3f, 0.4f);
                if (t > 0 && t % 25 == 0) {
                    CAM.shake(0.3f + 0.6f * k, 8);
                }
            }
            default -> CAM.fadeOut(6);
        }
    }

    /** A low shot on the ground where the grabbed victim was last seen. */
    private static void skullShot(Level level, HamsterRobot r,
            net.minecraft.world.phys.Vec3 fwd, net.minecraft.world.phys.Vec3 left) {
        net.minecraft.world.phys.Vec3 g = groundBelow(level, coreVictimAt, 16);
        net.minecraft.world.phys.Vec3 pos = g.m_82549_(fwd.m_82490_(3.2))
                .m_82549_(left.m_82490_(1.4 * coreSide)).m_82520_(0, 1.1, 0);
        pos = clearOrPull(level, pos, g.m_82520_(0, 0.3, 0));
        CAM.frame(pos, g.m_82549_(fwd.m_82490_(-0.6)).m_82520_(0, 0.5, 0), 0.5f, 0.4f);
    }

    /** Cuts and captions on entering each beat of the Core Sacrifice. */
    private static void onCorePhase(HamsterRobot r, int from, int to) {
        switch (to) {
            case 1 -> {
                CAM.cut();
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.core.sprint"), 30);
            }
            case 2 -> {
                yaw = r.f_20883_;
                CAM.cut();
                CAM.flash(3, 0.55f);
                CAM.fovPunch(1.0f);
                CAM.shake(1.3f, 10);
            }
            case 3 -> {
                yaw = r.f_20883_;
                net.minecraft.world.phys.Vec3 rp = r.m_20182_();
                ascendAnchor = rp.m_82549_(CineCam.yawLeft(yaw).m_82490_(-3)).m_82549_(CineCam.yawDir(yaw).m_82490_(3.2))
                        .m_82520_(0, 0.35, 0);
                CAM.cut();
                CAM.shake(1.0f, 12);
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.jetpack.lift"), 30);
            }
            case 22 -> {
                yaw = r.f_20883_;
                // The core shots stay on the side the run-up settled on.
                coreSide = runSide >= 0 ? 1 : -1;
                coreOrbit = -35f * coreSide; // out to the side the run-up came from
                CAM.cut();
                CAM.flash(4, 0.5f);
                CAM.fovPunch(1.1f);
                CAM.shake(1.6f, 16);
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.core.burn"), 50);
            }
            case 23 -> CAM.cut();
            case 24 -> {
                fallCam = null; // framed fresh for the fall
                CAM.cut();
                CAM.shake(0.8f, 10);
            }
            case 25 -> {
                yaw = r.f_20883_;
                coreSide = runSide >= 0 ? 1 : -1;
                CAM.cut();
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.core.charge"), 50);
            }
            case 101 -> CAM.subtitle(Component.m_237115_("cinematic.hamstermod.core.faint"), 50);
            default -> { }
        }
    }

    /** The space shot: the run-up, the launch, the climb, the faint in thin
     *  air, the fall, and the orbit over the crash after the impact. */
    private static void tickSpace(Level level, SpeakerHimsRobot r) {
        int ph = r.flightPhase();
        if (ph != lastPhase) {
            onSpacePhase(level, r, lastPhase, ph);
            lastPhase = ph;
            phaseStart = CAM.elapsed;
        }
        // From the impact on, every tick is the crash shot, whatever phase the robot reports.
        if (spaceImpactAt >= 0) {
            afterImpact(level, r);
            return;
        }
        int t = CAM.elapsed - phaseStart;
        net.minecraft.world.phys.Vec3 fwd = CineCam.yawDir(yaw);
        net.minecraft.world.phys.Vec3 left = CineCam.yawLeft(yaw).m_82490_(spaceSide);
        net.minecraft.world.phys.Vec3 rp = r.m_20182_();
        double h = r.m_20206_();
        switch (ph) {
            case 1 -> {
                yaw = Mth.m_14148_(yaw, r.f_20883_, 6.0F);
                runUp(level, r, t, 0);
            }
            case 2 -> {
                net.minecraft.world.phys.Vec3 l = CineCam.yawLeft(yaw);
                net.minecraft.world.phys.Vec3 pos = rp.m_82549_(l.m_82490_(3.4 * runSide))
                        .m_82549_(fwd.m_82490_(2.6)).m_82520_(0, 1.5, 0);
                CAM.frame(pos, rp.m_82549_(fwd.m_82490_(1.6)).m_82520_(0, 2.1, 0), 1.0f, 0.6f);
            }
            // The climb: first from the fixed anchor, then a cut to a low flank shot.
            case 19 -> {
                // The anchor holds for 26 ticks, then there is one cut to the flank shot at
                // exactly t == 26.
                if (t < 26) {
                    CAM.frame(ascendAnchor, rp.m_82520_(0, h * 0.5, 0), 0.6f, 0.55f);
                } else {
                    if (t == 26) {
                        CAM.cut();
                    }
                    net.minecraft.world.phys.Vec3 pos = rp.m_82549_(left.m_82490_(8)).m_82549_(fwd.m_82490_(4.5))
                            .m_82520_(0, -2.5, 0);
                    CAM.frame(pos, rp.m_82520_(0, h * 0.65, 0),
                            t == 26 ? 1.0f : 0.6f, 0.5f);
                }
            }
            // A short swing round the held victim, then the robot's face.
            case 20 -> {
                net.minecraft.world.entity.Entity held = r.getHeld();
                // The swing round the victim lasts at most 36 ticks, or ends as soon as the victim
                // dies or is let go.
                if (held != null && held.m_6084_() && t < 36) {
                    net.minecraft.world.phys.Vec3 head = held.m_146892_();
                    float a = -45f + 50f * CineCam.smooth(t / 36f);
                    net.minecraft.world.phys.Vec3 dir = CineCam.yawDir(yaw + a);
                    double dist = HamsterRobot.isBigCarry(held)
                            ? 2.7 + held.m_20205_() * 1.3 : 2.8;
                    CAM.frame(head.m_82549_(dir.m_82490_(dist)).m_82520_(0, 0.45, 0), head,
                            t == 0 ? 1f : 0.3f, 0.4f);
                } else {
                    if (!spaceFaceCut) {
                        spaceFaceCut = true;
                        CAM.cut();
                        CAM.subtitle(Component.m_237115_("cinematic.hamstermod.space.faint"), 50);
                    }
                    net.minecraft.world.phys.Vec3 head = rp.m_82520_(0, h * 0.82, 0);
                    net.minecraft.world.phys.Vec3 pos = head.m_82549_(fwd.m_82490_(5.2))
                            .m_82549_(left.m_82490_(1.6)).m_82520_(0, 0.7, 0);
                    CAM.frame(pos, head, 0.5f, 0.4f);
                }
            }
            // The fall: above the robot while it is high, then a fixed shot from the ground.
            case 21 -> {
                // Above the robot while it is more than 48 blocks over spaceBaseY. The ground shot
                // is chosen once, below that.
                if (spaceGround == null && r.m_20186_() - r.spaceBaseY() > 48) {
                    net.minecraft.world.phys.Vec3 pos = rp.m_82549_(left.m_82490_(3))
                            .m_82549_(fwd.m_82490_(-2.5)).m_82520_(0, h + 4.5, 0);
                    CAM.frame(pos, rp.m_82520_(0, 0.5, 0), 1.0f, 0.7f);
                } else {
                    if (spaceGround == null) {
                        spaceGround = groundShot(level, r,
                                new net.minecraft.world.phys.Vec3(rp.f_82479_, r.spaceBaseY(), rp.f_82481_), fwd);
                        CAM.cut();
                        CAM.subtitle(Component.m_237115_("cinematic.hamstermod.space.fall"), 40);
                    }
                    CAM.frame(spaceGround, rp.m_82520_(0, h * 0.5, 0), 1.0f, 0.55f);
                }
            }
            default -> CAM.fadeOut(6);
        }
    }

    /** Cuts and captions on entering each beat of the space shot, and the
     *  impact when the fall ends. */
    private static void onSpacePhase(Level level, SpeakerHimsRobot r,
            int from, int to) {
        net.minecraft.world.phys.Vec3 rp = r.m_20182_();
        switch (to) {
            case 1 -> {
                CAM.cut();
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.space.sprint"), 30);
            }
            case 2 -> {
                yaw = r.f_20883_;
                CAM.cut();
                CAM.flash(3, 0.55f);
                CAM.fovPunch(1.0f);
                CAM.shake(1.3f, 10);
            }
            case 19 -> {
                yaw = r.f_20883_;
                net.minecraft.world.phys.Vec3 fwd = CineCam.yawDir(yaw);
                net.minecraft.world.phys.Vec3 left = CineCam.yawLeft(yaw);
                net.minecraft.world.phys.Vec3 mid = rp.m_82520_(0, r.m_20206_() * 0.5, 0);
                // The side is picked once here and kept for the rest of the shot.
                spaceSide = sees(level, mid.m_82549_(left.m_82490_(8)), mid) ? 1 : -1;
                ascendAnchor = rp.m_82549_(left.m_82490_(-3.0 * spaceSide)).m_82549_(fwd.m_82490_(3.4)).m_82520_(0, 0.35, 0);
                CAM.cut();
                CAM.shake(1.5f, 16);
                CAM.fovPunch(0.8f);
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.space.lift"), 40);
            }
            case 20 -> {
                CAM.cut();
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.space.no_air"), 40);
                spaceFaceCut = false;
            }
            case 21 -> {
                CAM.cut();
                CAM.fovPunch(0.8f);
                spaceGround = null; // the ground shot is picked fresh during the fall
            }
            default -> {
                // The fall ended on the ground: the impact.
                if (from == 21 && to == 0) {
                    spaceImpactAt = CAM.elapsed;
                    spaceOrbit = yaw + 60f;
                    spaceOrbitHeight = 3.0f;
                    // The fall may end before the ground shot was chosen.
                    if (spaceGround == null) {
                        spaceGround = groundShot(level, r, rp, CineCam.yawDir(yaw));
                    }
                    CAM.cut();
                    CAM.flash(10, 0.9f);
                    CAM.shake(2.4f, 34);
                    CAM.fovPunch(1.4f);
                    CAM.subtitle(Component.m_237115_("cinematic.hamstermod.space.impact"), 40);
                }
            }
        }
    }

    /** After the crash: hold on the lying robot from the ground shot, then a
     *  slow orbit over it that rises when its view is blocked. */
    private static void afterImpact(Level level, SpeakerHimsRobot r) {
        int a = CAM.elapsed - spaceImpactAt;
        net.minecraft.world.phys.AABB lying = r.lyingBox(r.fallSide());
        net.minecraft.world.phys.Vec3 centre = new net.minecraft.world.phys.Vec3(lying.m_82399_().f_82479_,
                r.m_20186_() + 0.8, lying.m_82399_().f_82481_);
        // For the first 34 ticks, hold on the crash from the ground shot.
        if (a < 34) {
            net.minecraft.world.phys.Vec3 pos = spaceGround != null ? spaceGround
                    : centre.m_82549_(CineCam.yawLeft(yaw).m_82490_(14.0)).m_82520_(0, 4.0, 0);
            CAM.frame(pos, centre.m_82520_(0, 1.5, 0), 1.0f, 0.4f);
            return;
        }
        if (a == 34) {
            CAM.cut();
            CAM.subtitle(Component.m_237115_("cinematic.hamstermod.space.honour"), 90);
        }
        // The orbit turns 0.3° per tick: by tick 260 it has turned 67.8°.
        float ang = spaceOrbit + 0.3f * (a - 34);
        net.minecraft.world.phys.Vec3 pos = centre.m_82549_(CineCam.yawDir(ang).m_82490_(8.0))
                .m_82520_(0, spaceOrbitHeight, 0);
        // Every 5 ticks a blocked view raises the orbit 2.5. It stops once at or past 14, so from
        // 3 it tops out at 15.5.
        if (a % 5 == 0 && !sees(level, pos, centre) && spaceOrbitHeight < 14f) {
            spaceOrbitHeight += 2.5f;
        }
        CAM.frame(pos, centre, a == 34 ? 1.0f : 0.15f, 0.25f);
        if (a >= 260) {
            CAM.fadeOut(20);
        }
    }

    /** A camera point to one flank of the crash spot, tried at several heights
     *  on both sides: the first that is clear of blocks and sees above the spot
     *  wins, else a high point to the left. */
    private static net.minecraft.world.phys.Vec3 groundShot(Level level,
            SpeakerHimsRobot r, net.minecraft.world.phys.Vec3 spot, net.minecraft.world.phys.Vec3 fwd) {
        net.minecraft.world.phys.Vec3 look = spot.m_82520_(0, 6, 0);
        // Heights are the outer loop, so a low point on the far side beats a higher one on the
        // preferred side.
        for (double up : new double[]{2.0, 5.0, 9.0}) {
            for (int side : new int[]{spaceSide, -spaceSide}) {
                net.minecraft.world.phys.Vec3 left = CineCam.yawLeft(yaw).m_82490_(side);
                net.minecraft.world.phys.Vec3 p = spot.m_82549_(left.m_82490_(14)).m_82549_(fwd.m_82490_(5));
                // The ground is searched from 12 above the flank point, down at most 30 blocks.
                net.minecraft.world.phys.Vec3 g = groundBelow(level, p.m_82520_(0, 12, 0), 30).m_82520_(0, up, 0);
                BlockPos bp = BlockPos.m_274446_(g);
                if (level.m_8055_(bp).m_60812_(level, bp).m_83281_() && sees(level, g, look)) {
                    return g;
                }
            }
        }
        // No tested point was clear: 14 to the left of the spot and 10 up, untested.
        return spot.m_82549_(CineCam.yawLeft(yaw).m_82490_(14)).m_82520_(0, 10, 0);
    }

    /**
     * The run-up shot: placed behind and to the side of the robot's run towards
     * its target, and only used while a clear shot to both is proven by ray
     * casts. When the current shot is blocked, every candidate side, angle,
     * height and distance is scored and the best clear one taken; with none
     * clear, a close, low fallback is used.
     */
    private static void runUp(Level level, HamsterRobot r, int t, double lift) {
        net.minecraft.world.phys.Vec3 rp = r.m_20182_();
        double h = r.m_20206_();
        net.minecraft.world.phys.Vec3 robotMid = rp.m_82520_(0, h * 0.55 + lift, 0);
        net.minecraft.world.phys.Vec3 robotHead = rp.m_82520_(0, h * 0.9 + lift, 0);
        net.minecraft.world.entity.Entity tgt = r.jetTargetEntity();
        net.minecraft.world.phys.Vec3 fwd = CineCam.yawDir(yaw);
        net.minecraft.world.phys.Vec3 target = tgt != null
                ? tgt.m_20191_().m_82399_()
                : rp.m_82549_(fwd.m_82490_(8)).m_82520_(0, 1, 0);
        net.minecraft.world.phys.Vec3 run = new net.minecraft.world.phys.Vec3(
                target.f_82479_ - rp.f_82479_, 0, target.f_82481_ - rp.f_82481_);
        double dist = run.m_82553_();
        // A target within 0.5 blocks horizontally gives no usable run direction, so the laid-out
        // heading is used instead of dividing by a near-zero length.
        net.minecraft.world.phys.Vec3 u = dist > 0.5 ? run.m_82490_(1.0 / dist) : fwd;
        // The aim sits 40% of the way from the robot's middle to the target, so both stay in
        // frame.
        net.minecraft.world.phys.Vec3 aim = robotMid.m_82549_(target.m_82546_(robotMid).m_82490_(0.4));
        double tH = tgt != null ? tgt.m_20206_() : 2.0;
        // The distance out grows with the run length and the taller of the two and is clamped to
        // 8..16. For example, a run of 10 with heights 2 and 2 gives 4.5 + 2.2 + 3 = 9.7.
        double out = Mth.m_14008_(dist * 0.45 + Math.max(h, tH) * 1.1 + 3.0, 8.0, 16.0);
        // The floor for shot heights: the robot's feet, or the target's middle if that is higher.
        double baseY = Math.max(rp.f_82480_, target.f_82480_ - tH * 0.5);
        // runPicked below -50 means no run-up shot has been picked since start() set it to -100,
        // so the first tick always searches. After that, t - runPicked >= 5 forces a fresh
        // clear-shot test and, if blocked, a new search every 5 ticks of the phase.
        boolean recheck = runPicked < -50 || t - runPicked >= 5;
        // Only tested when a shot exists. With none picked, ok is false and the search below runs.
        boolean ok = runPicked >= -50 && clearShot(level, r, tgt,
                runPos(aim, u, runSide, runAngle, runHeight, out * runOut, baseY),
                robotHead, robotMid, rp.m_82520_(0, 1 + lift, 0), target, aim);
        // Counts consecutive ticks the current shot was blocked. Two in a row force a new search
        // even between the 5-tick rechecks.
        runBlocked = ok ? 0 : runBlocked + 1;
        // Once a shot has been picked and the target is within 4.5 blocks horizontally, the search
        // is skipped and the current shot is kept even when blocked.
        boolean closing = runPicked >= -50 && dist < 4.5;
        if (!closing && (runPicked < -50 || runBlocked >= 2
                || (recheck && !ok))) {
            int oldSide = runSide;
            boolean first = runPicked < -50;
            float bestScore = Float.MAX_VALUE;
            int bs = runSide;
            float ba = runAngle, bh = runHeight, bo = runOut;
            for (float k : RUN_OUTS) {
                for (int side : new int[]{runSide, -runSide}) {
                    for (float a : RUN_ANGLES) {
                        for (float hh : RUN_HEIGHTS) {
                            // Lower is better. The first entries of every table and the current
                            // side score 0. A 40° angle at 2.8 high and 0.72 out scores 1 + 0.68 +
                            // 2.24 = 3.92, and the other side adds 2 more.
                            float score = Math.abs(a - 55f) / 15f
                                    + Math.abs(hh - 4.5f) / 2.5f
                                    + (side != runSide ? 2f : 0f)
                                    + (1f - k) * 8f;
                            // Candidates that cannot beat the best clear score so far are never
                            // ray-cast, which keeps the search cheap once an early, low-scoring
                            // shot is found.
                            if (score >= bestScore) {
                                continue;
                            }
                            if (clearShot(level, r, tgt,
                                    runPos(aim, u, side, a, hh, out * k, baseY),
                                    robotHead, robotMid, rp.m_82520_(0, 1 + lift, 0),
                                    target, aim)) {
                                bestScore = score;
                                bs = side; ba = a; bh = hh; bo = k;
                            }
                        }
                    }
                }
            }
            // Float.MAX_VALUE left unchanged means no candidate passed clearShot.
            if (bestScore < Float.MAX_VALUE) {
                runSide = bs; runAngle = ba; runHeight = bh; runOut = bo;
                runBlocked = 0;
                // Only a change of side cuts. A new angle, height or distance on the same side is
                // reached through the camera's easing.
                if (!first && bs != oldSide) {
                    CAM.cut();
                }
            } else {
                // No candidate was clear: a close, low shot, 10° off the run, 2.5 above the
                // robot's height and half the distance out. runSide is kept.
                runAngle = 10f;
                runHeight = (float) (h + 2.5);
                runOut = 0.5f;
            }
            runPicked = t;
            ModLog.event("[jetpack] run-up shot: {} side {} angle {} height {} distance {}",
                    bestScore < Float.MAX_VALUE ? "clear" : "fallback", runSide, runAngle, runHeight,
                    String.format("%.1f", out * runOut));
        } else if (recheck) {
            runPicked = t;
        }
        net.minecraft.world.phys.Vec3 pos = runPos(aim, u, runSide, runAngle, runHeight, out * runOut, baseY);
        CAM.frame(pos, aim, 0.2f, 0.3f);
    }

    private static net.minecraft.world.phys.Vec3 runPos(
            net.minecraft.world.phys.Vec3 aim, net.minecraft.world.phys.Vec3 u,
            int side, float angle, float height, double out, double baseY) {
        // Rotates the vector pointing back along the run by the angle around the vertical axis,
        // mirrored by side. An angle of 0 puts the camera straight behind the aim point.
        double a = -Math.toRadians(angle) * side;
        net.minecraft.world.phys.Vec3 back = u.m_82490_(-1);
        net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(
                back.f_82479_ * Math.cos(a) + back.f_82481_ * Math.sin(a), 0,
                -back.f_82479_ * Math.sin(a) + back.f_82481_ * Math.cos(a));
        // The height is measured from baseY, not from the aim point. The camera sits out blocks
        // from the aim horizontally.
        return new net.minecraft.world.phys.Vec3(
                aim.f_82479_ + d.f_82479_ * out, baseY + height, aim.f_82481_ + d.f_82481_ * out);
    }

    /** Whether a camera at {@code cam} is outside both entities, clear of
     *  blocks around it, not looking through the robot at the target, and
     *  sees the aim, the target and the robot's head, middle and low point. */
    private static boolean clearShot(Level level, HamsterRobot r,
            @Nullable net.minecraft.world.entity.Entity tgt, net.minecraft.world.phys.Vec3 cam,
            net.minecraft.world.phys.Vec3 robotHead, net.minecraft.world.phys.Vec3 robotMid, net.minecraft.world.phys.Vec3 robotLow,
            net.minecraft.world.phys.Vec3 target, net.minecraft.world.phys.Vec3 aim) {
        // The camera may not stand inside the robot's box grown by 1.5 or the target's box grown
        // by 1.0.
        if (r.m_20191_().m_82400_(1.5).m_82390_(cam)
                || (tgt != null && tgt.m_20191_().m_82400_(1.0).m_82390_(cam))) {
            return false;
        }
        // Samples the camera point and ±0.35 along each axis, seven points in all. Every one must
        // have an empty collision shape.
        for (int i = 0; i < 7; i++) {
            net.minecraft.world.phys.Vec3 p = i == 0 ? cam : cam.m_82520_(
                    i == 1 ? 0.35 : i == 2 ? -0.35 : 0,
                    i == 3 ? 0.35 : i == 4 ? -0.35 : 0,
                    i == 5 ? 0.35 : i == 6 ? -0.35 : 0);
            BlockPos bp = BlockPos.m_274446_(p);
            if (!level.m_8055_(bp).m_60771_(
                    level, bp, net.minecraft.world.phys.shapes.CollisionContext
                    .m_82749_()).m_83281_()) {
                return false;
            }
        }
        // Rejects a camera whose line to the target passes within 0.2 of the robot's box, so the
        // robot never hides the target.
        if (tgt != null && r.m_20191_().m_82400_(0.2)
                .m_82371_(cam, target).isPresent()) {
            return false;
        }
        // The target is also checked at 90% of its height, so its head is in view.
        return sees(level, cam, aim) && sees(level, cam, target)
                && sees(level, cam, robotMid) && sees(level, cam, robotHead)
                && sees(level, cam, robotLow) && (tgt == null || sees(level, cam,
                new net.minecraft.world.phys.Vec3(target.f_82479_,
                        tgt.m_20186_() + tgt.m_20206_() * 0.9, target.f_82481_)));
    }

    /** Whether no block interrupts the line between the two points. */
    private static boolean sees(Level level,
            net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        // Fluids are ignored and only visual block shapes block the line. While mc.f_91074_ is
        // null, every line counts as clear.
        return mc.f_91074_ == null || level.m_45547_(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.VISUAL,
                net.minecraft.world.level.ClipContext.Fluid.NONE, mc.f_91074_))
                .m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    /** The top of the first solid block below {@code at}, searched at most
     *  {@code max} blocks down. */
    private static net.minecraft.world.phys.Vec3 groundBelow(Level level,
            net.minecraft.world.phys.Vec3 at, double max) {
        BlockPos.MutableBlockPos p = BlockPos.m_274446_(at).m_122032_();
        // Tests max + 1 positions, starting at the block containing at. If that block is solid,
        // its own top is returned.
        for (int i = 0; i <= (int) max; i++) {
            if (!level.m_8055_(p).m_60812_(level, p).m_83281_()) {
                return new net.minecraft.world.phys.Vec3(at.f_82479_, p.m_123342_() + 1.0, at.f_82481_);
            }
            p.m_122184_(0, -1, 0);
        }
        // Nothing solid was found: the point max blocks below at, which may still be in the air.
        return at.m_82492_(0, max, 0);
    }
}
