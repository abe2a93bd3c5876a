package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * The client side of the speaker robot's attack: a two-act cinematic.
 *
 * <p>Act one is the charge prelude: a wide shot of the robot, then a close
 * push onto its core with growing shake.</p>
 *
 * <p>Act two starts with the blast flash, then follows the robot as it
 * powers down, shows its eyes, tips over to its fall side and ends on a slow
 * pull-up over the downed robot.</p>
 *
 * <p>While the robot charges, the rider's own look is held where it was when
 * the charge began.</p>
 */
public final class SpeakerCinematic {
    private SpeakerCinematic() {}

    /** Client overlay id. */
    public static final String OVERLAY = "speaker_letterbox";

    private static final CineCam CAM = new CineCam(10);

    // Shot boundaries: prelude tick where the core close-up starts, and the
    // blast ticks where each following shot starts.
    private static final int P_CORE = 16;
    private static final int B_LOW = 28;
    private static final int B_EYES = 74;
    private static final int B_TIP = 100;
    private static final int B_PULL = 140;

    private static int robotId = -1;
    // tick of the charge preamble, -1 when no preamble is running
    private static int preludeTick = -1;
    private static int preludeLen = 56;
    // -1 while we are still in the charge preamble, 0+ once the blast fired
    private static int blastTick = -1;
    private static int totalTicks = 240;
    private static Vec3 impact = Vec3.f_82478_;
    private static Vec3 center = Vec3.f_82478_;
    private static float baseYaw;
    private static int side = 1;

    private static int skippedRobot = -1;
    private static long skippedUntil;

    // Aim-lock: hold the rider's look while the robot charges.
    private static boolean aimLocked;
    private static float lockYaw;
    private static float lockPitch;

    /** The letterbox overlay, drawn while the cinematic runs. */
    public static final IGuiOverlay LETTERBOX = (gui, g, partial, sw, sh) -> {
        if (active()) CAM.renderOverlay(g, sw, sh, partial);
    };

    private static boolean viewer;

    public static boolean active() {
        return CAM.running();
    }

    // ------------------------------------------------------ server messages

    public static void handle(int kind, int entityId, int ticks,
                              double ix, double iy, double iz) {
        // Kind 0 is the blast, 1 the music and 2 the charge prelude. Other kinds are ignored.
        if (kind == 0) startBlast(entityId, ticks, new Vec3(ix, iy, iz));
        else if (kind == 1) playMusic(entityId);
        else if (kind == 2) startPrelude(entityId, ticks, new Vec3(ix, iy, iz));
    }

    /**
     * Stops a watched jetpack cinematic; true if another cutscene still holds
     * the camera.
     */
    private static boolean blockedByOther() {
        // A watched jetpack cinematic gives way here, but an active one of the player's own still
        // blocks this one.
        if (JetpackCinematic.isViewing()) JetpackCinematic.reset();
        return HimsClientFx.inCutscene() || JetpackCinematic.active();
    }

    /** Whether a cinematic is running for a robot the local player is not riding. */
    public static boolean isViewing() {
        return active() && viewer;
    }

    /** Ends a watched cinematic so the player's own cinematic can take over. */
    public static void stopViewing() {
        if (!isViewing()) return;
        ModLog.event("[speaker] client cinematic (watched) replaced by the player's own cinematic");
        end();
    }

    // Notes whether this client only watches the robot, and reports the
    // cutscene as started.
    private static void began(int id) {
        Minecraft mc = Minecraft.m_91087_();
        // viewer is true unless the local player is riding the robot with this id. That includes
        // the case where there is no player.
        viewer = mc.f_91074_ == null || mc.f_91074_.m_20202_() == null
                || mc.f_91074_.m_20202_().m_19879_() != id;
        SharedCutscenes.report(id, true);
    }

    private static void startPrelude(int id, int ticks, Vec3 aim) {
        Minecraft mc = Minecraft.m_91087_();
        // A prelude never restarts a cinematic that is already running.
        if (mc.f_91073_ == null || mc.f_91074_ == null
                || blockedByOther() || active()) return;
        Entity e = mc.f_91073_.m_6815_(id);
        // If the camera refuses to begin, none of the state below is touched.
        if (!(e instanceof SpeakerHimsRobot) || !CAM.begin()) return;
        robotId = id;
        preludeTick = 0;
        blastTick = -1;
        began(id);
        // At least 1. If preludeLen is at most P_CORE, progress() clamps the core push to 1 at
        // once.
        preludeLen = Math.max(1, ticks);
        impact = aim;
        center = e.m_20182_();
        baseYaw = e.m_146908_();
        side = 1;
        // A freshly shown charge lifts any earlier skip suppression.
        skippedRobot = -1;
        CAM.title(null, 0);
        ModLog.event("[speaker] client cinematic prelude: {} ticks, robot {}", preludeLen, id);
        frame();
    }

    private static void startBlast(int id, int ticks, Vec3 at) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // A blast for a robot whose charge was skipped is ignored until the game time stored by
        // skip() passes.
        if (id == skippedRobot && mc.f_91073_.m_46467_() < skippedUntil) return;
        // Keeps the pull-up shot at least 30 ticks long, so the fade at totalTicks - 20 always
        // starts after B_PULL. For example, ticks = 100 gives 170 and the fade starts at blast
        // tick 150.
        totalTicks = Math.max(B_PULL + 30, ticks);
        impact = at;

        Entity e = mc.f_91073_.m_6815_(id);
        // The same robot's charge is already on camera, so CAM.begin() is not called again.
        // Setting blastTick to 0 switches frame() from the prelude to the blast.
        if (active() && id == robotId) {
            // The charge was already on camera: run straight into the action.
            blastTick = 0;
        } else {
            if (blockedByOther() || active()
                    || !CAM.begin()) return;
            robotId = id;
            preludeTick = -1;
            blastTick = 0;
            began(id);
            // If the robot is not loaded, the shots are framed around the local player instead.
            center = e != null ? e.m_20182_() : mc.f_91074_.m_20182_();
            baseYaw = e != null ? e.m_146908_() : mc.f_91074_.m_146908_();
        }
        // An unloaded or other entity tips to side 1.
        side = e instanceof SpeakerHimsRobot hims ? hims.fallSide() : 1;
        if (e != null) center = e.m_20182_();
        CAM.cut();
        CAM.flash(10, 0.85f);
        CAM.fovPunch(1.0f);
        CAM.shake(1.1f, 30);
        CAM.subtitle(Component.m_237115_("cinematic.hamstermod.speaker.blast"), 30);
        ModLog.event("[speaker] client cinematic blast: {} ticks, robot {}", totalTicks, id);
        frame();
    }

    private static void playMusic(int robot) {
        ClientMusic.request("hero_farewell", "robot:" + robot);
    }

    /** Whether the farewell track is still playing. */
    public static boolean musicPlaying() {
        return ClientMusic.ARBITER.playing("hero_farewell");
    }

    /** Skip the cinematic: sight only, the music is untouched. */
    public static void skip() {
        if (!active()) return;
        Minecraft mc = Minecraft.m_91087_();
        ModLog.event("[speaker] client cinematic skipped at prelude tick {} / blast tick {}",
                preludeTick, blastTick);
        // Skipping the charge also suppresses this robot's blast cinematic for a while.
        if (blastTick < 0 && mc.f_91073_ != null) {
            skippedRobot = robotId;
            // The window is the charge length plus 40 ticks. For example, preludeLen 56 suppresses
            // the blast for 96 ticks of game time.
            skippedUntil = mc.f_91073_.m_46467_() + preludeLen + 40;
        }
        end();
    }

    private static void end() {
        CAM.end();
        // Must run before robotId is cleared, so the report names the robot that had the cutscene.
        SharedCutscenes.report(robotId, false);
        viewer = false;
        robotId = -1;
        preludeTick = -1;
        blastTick = -1;
    }

    public static void reset() {
        Minecraft.m_91087_();
        if (CAM.running()) end();
        aimLocked = false;
        skippedRobot = -1;
        ClientMusic.reset();
    }

    // ----------------------------------------------------------- the shots

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // Runs before the running check, so the aim lock holds even when no cinematic is on
        // camera.
        tickAimLock();
        if (!CAM.running()) return;
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            end();
            return;
        }
        if (CAM.skipPressed()) {
            skip();
            return;
        }
        // The cinematic ends when the camera timers report that they are done.
        if (!CAM.tickTimers()) {
            end();
            return;
        }

        if (blastTick >= 0) {
            blastTick++;
            if (blastTick == totalTicks - 20) CAM.fadeOut(20);
            // The cinematic ends two ticks after totalTicks so the 20-tick fade can finish. With
            // 240 it fades from tick 220 and ends on tick 243.
            if (blastTick > totalTicks + 2) {
                end();
                return;
            }
        } else {
            preludeTick++;
            // Fade out if the blast does not follow the charge in time.
            if (preludeTick > preludeLen + 30) CAM.fadeOut(8);
        }
        frame();
    }

    // ------------------------------------------------------------ aim lock

    private static void tickAimLock() {
        Minecraft mc = Minecraft.m_91087_();
        boolean charging = mc.f_91074_ != null
                && mc.f_91074_.m_20202_() instanceof SpeakerHimsRobot robot
                && robot.getDriver() == mc.f_91074_
                && robot.getPhase() == 1;
        // The look is captured only on the first charging tick and kept until charging stops.
        if (charging && !aimLocked) {
            aimLocked = true;
            lockYaw = mc.f_91074_.m_146908_();
            lockPitch = mc.f_91074_.m_146909_();
        } else if (!charging) {
            aimLocked = false;
        }
        applyAimLock();
    }

    /** Pins the rider's own view (camera and body) onto the locked look. */
    static void applyAimLock() {
        Minecraft mc = Minecraft.m_91087_();
        if (!aimLocked || mc.f_91074_ == null) return;
        mc.f_91074_.m_146922_(lockYaw);
        mc.f_91074_.f_19859_ = lockYaw;
        mc.f_91074_.m_146926_(lockPitch);
        mc.f_91074_.f_19860_ = lockPitch;
        mc.f_91074_.m_5616_(lockYaw);
    }

    // ---------------------------------------------------------- camera hooks

    @Nullable
    public static float[] cameraAngles(float partial) {
        return active() ? CAM.angles(partial) : null;
    }

    public static float fov(float partial) {
        return active() ? CAM.fovMultiplier(partial) : 1f;
    }

    public static boolean isOverlay(ResourceLocation id) {
        return "hamstermod".equals(id.m_135827_()) && OVERLAY.equals(id.m_135815_());
    }

    // ------------------------------------------------------------- framing

    private static float progress(int t, int start, int end) {
        // The result is clamped to [0, 1], and the span is at least 1 to avoid dividing by zero.
        // For example, t=36, start=16, end=56 gives 0.5.
        return Mth.m_14036_((t - start) / (float) Math.max(1, end - start), 0f, 1f);
    }

    private static void frame() {
        Minecraft mc = Minecraft.m_91087_();
        Entity robotEntity = mc.f_91073_.m_6815_(robotId);
        // From B_TIP on, center stops following the robot, so the tip-over and pull-up are framed
        // around the robot's last position from before the tip.
        if (robotEntity != null && blastTick < B_TIP) center = robotEntity.m_20182_();
        // baseYaw is fixed when the cinematic starts, so every offset keeps the robot's facing
        // from that moment.
        Vec3 fwd = CineCam.yawDir(baseYaw);
        Vec3 lft = CineCam.yawLeft(baseYaw);
        Vec3 core = center.m_82549_(fwd.m_82490_(1.2)).m_82520_(0, 3.11, 0);
        Vec3 eyes = center.m_82549_(fwd.m_82490_(0.9)).m_82520_(0, 4.75, 0);
        if (blastTick < 0) prelude(fwd, lft, core);
        else blast(fwd, lft, core, eyes);
    }

    /**
     * Charge preamble: 0…{@link #P_CORE} a wide shot of the robot glancing
     * toward the impact point, {@link #P_CORE} onward a close push onto the
     * core with growing shake.
     */
    private static void prelude(Vec3 fwd, Vec3 lft, Vec3 core) {
        if (preludeTick < P_CORE) {
            float k = CineCam.smooth(progress(preludeTick, 0, P_CORE));
            Vec3 eye = center.m_82549_(fwd.m_82490_(10.0 - 1.5 * k)).m_82549_(lft.m_82490_(7.0)).m_82520_(0, 2.6 + 0.4 * k, 0);
            Vec3 look = center.m_82520_(0, 3.4, 0).m_165921_(impact, 0.12);
            CAM.frame(eye, look, 0.5f, 0.4f);
            // The subtitle appears at prelude tick 4 and stays for 44 ticks.
            if (preludeTick == 4)
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.speaker.charge"), 44);
        } else {
            if (preludeTick == P_CORE) CAM.cut();
            float c = progress(preludeTick, P_CORE, preludeLen);
            Vec3 eye = core.m_82549_(fwd.m_82490_(2.6 - 0.9 * CineCam.smooth(c))).m_82549_(lft.m_82490_(0.7)).m_82520_(0, -0.35, 0);
            CAM.frame(eye, core, 1.0f, 1.0f);
            // Shake is renewed every 6 ticks and grows with the square of the push. At c=0.5 the
            // strength is 0.12 + 0.55 * 0.25 = 0.2575.
            if (preludeTick % 6 == 0) CAM.shake(0.12f + 0.55f * c * c, 10);
            // Punch the FOV just before the charge ends; the blast brings the flash.
            if (preludeTick == preludeLen - 6) CAM.fovPunch(0.7f);
        }
    }

    /**
     * Act two – 0…{@link #B_LOW} the blast, {@link #B_LOW}…{@link #B_EYES}
     * the power-down, {@link #B_EYES}…{@link #B_TIP} the eyes,
     * {@link #B_TIP}…{@link #B_PULL} the tip-over, {@link #B_PULL}… the
     * wide pull-up.
     */
    private static void blast(Vec3 fwd, Vec3 lft, Vec3 core, Vec3 eyes) {
        double s = side;
        if (blastTick < B_LOW) {
            // The blast: high behind the robot, the look swinging from the
            // core to the impact point.
            float f = progress(blastTick, 0, B_LOW);
            Vec3 eye = center.m_82549_(fwd.m_82490_(-4.2 + 0.8 * f)).m_82549_(lft.m_82490_(3.2 * s)).m_82520_(0, 7.4 + 0.3 * f, 0);
            // The look swings from the core to the impact point over the first 12 ticks only.
            Vec3 look = core.m_165921_(impact, CineCam.smooth(progress(blastTick, 0, 12)));
            // The first blast frame uses 1.0, which differs from the 0.25 used afterwards.
            CAM.frame(eye, look, blastTick == 0 ? 1.0f : 0.25f, 0.35f);
        } else if (blastTick < B_EYES) {
            // Low shot from the front, looking up as the robot powers down.
            if (blastTick == B_LOW) {
                CAM.cut();
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.speaker.power_down"), 40);
            }
            float k = CineCam.smooth(progress(blastTick, B_LOW, B_EYES));
            Vec3 eye = center.m_82549_(fwd.m_82490_(6.8 - 1.2 * k)).m_82549_(lft.m_82490_(-2.4 * s)).m_82520_(0, 0.45, 0);
            CAM.frame(eye, center.m_82520_(0, 4.0 - 0.6 * k, 0), 0.5f, 0.5f);
        } else if (blastTick < B_TIP) {
            // Close on the eyes.
            if (blastTick == B_EYES) {
                CAM.cut();
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.speaker.eyes"), 26);
            }
            float k = CineCam.smooth(progress(blastTick, B_EYES, B_TIP));
            Vec3 mid = eyes.m_165921_(core, 0.45);
            Vec3 eye = mid.m_82549_(fwd.m_82490_(4.0 - 0.6 * k)).m_82549_(lft.m_82490_(0.8 * s)).m_82520_(0, 0.1, 0);
            CAM.frame(eye, mid, 0.6f, 0.6f);
        } else if (blastTick < B_PULL) {
            // Wide shot as the robot tips over to its fall side, with a jolt
            // when it lands.
            if (blastTick == B_TIP) CAM.cut();
            // The jolt lands exactly when the 24-tick tip motion below reaches 1.
            if (blastTick == B_TIP + 24) CAM.shake(0.9f, 18);
            float k = CineCam.smooth(progress(blastTick, B_TIP, B_TIP + 24));
            Vec3 aim = center.m_82549_(lft.m_82490_(s * 3.0 * k)).m_82520_(0, 3.2 - 2.0 * k, 0);
            Vec3 eye = center.m_82549_(fwd.m_82490_(11.0)).m_82549_(lft.m_82490_(-s * 4.0)).m_82520_(0, 1.1, 0);
            CAM.frame(eye, aim, 0.5f, 0.3f);
        } else {
            // The hold: a slow look over the downed robot and away.
            if (blastTick == B_PULL)
                CAM.title(Component.m_237115_("hud.hamstermod.speaker_farewell"), 0xFF5050);
            if (blastTick == B_PULL + 12)
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.speaker.rest"), 64);
            float k = CineCam.smooth(progress(blastTick, B_PULL, totalTicks));
            Vec3 aim = center.m_82549_(lft.m_82490_(s * 3.3)).m_82520_(0, 1.0, 0);
            // a equals the tip shot's eye, so the pull-up starts with no jump in camera position.
            Vec3 a = center.m_82549_(fwd.m_82490_(11.0)).m_82549_(lft.m_82490_(-s * 4.0)).m_82520_(0, 1.1, 0);
            Vec3 b = aim.m_82549_(fwd.m_82490_(14.0)).m_82549_(lft.m_82490_(-s * 6.0)).m_82520_(0, 9.5, 0);
            // The camera glides from a to b over the rest of the cinematic, from B_PULL to
            // totalTicks.
            CAM.frame(a.m_165921_(b, k), aim, 0.35f, 0.25f);
        }
    }
}
