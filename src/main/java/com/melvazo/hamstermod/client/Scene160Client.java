package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.HamsterMod;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.melvazo.hamstermod.event.Scenes160;
import com.melvazo.hamstermod.network.ModNetwork;
import com.melvazo.hamstermod.network.Scene160Packet;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Client-side playback of scene-160 cutscenes: the server sends timed beats that
 * drive the camera, captions and HUD. Lazer-select messages are handled even
 * mid-scene.
 */
public final class Scene160Client {
    public static final String OVERLAY = "scene160_hud";

    private Scene160Client() {}

    /** Scenes that play without captions. */
    public static boolean noText(int ty) {
        return ty == 9 || ty == 10 || ty == 12 || ty == 11 || ty == 7;
    }

    private static final CineCam CAM = new CineCam(10);

    private static int sceneId = -1;
    private static int type;
    private static int elapsed = -1;
    /** How often the theme has been restarted during this scene. */
    private static int musicRestarts;
    private static int len;

    /** True while a caption-less scene owns the camera. */
    public static boolean wordless() {
        return CAM.running() && noText(type);
    }
    /** Energy bar target (0..100), -1 while hidden. */
    private static int energy = -1;
    private static float energyShown = 1f;
    /** 1 = orbit (moving), 2 = fixed seat. */
    private static int shot = 1;
    private static int idA = -1, idB = -1;
    private static double dist = 8.0, height = 2.0;
    private static float speed, angle;
    private static Vec3 fixedPos = Vec3.f_82478_, anchor = Vec3.f_82478_;
    @Nullable private static Vec3 fixedLook;
    /** Robot whose right arm is raised during this scene. */
    private static int armRobot = -1;

    /** True while the scene camera runs. */
    public static boolean active() {
        return CAM.running();
    }

    /** Whether {@code id} names this class's HUD overlay. */
    public static boolean isOverlay(ResourceLocation id) {
        return "hamstermod".equals(id.m_135827_()) && OVERLAY.equals(id.m_135815_());
    }

    /** Scene clock in ticks, -1 when idle. */
    public static int tickNow() {
        return elapsed;
    }

    /**
     * Strength of the meteor scene's space vignette, computed locally from the
     * scene tick.
     */
    public static float meteorSpace() {
        if (type != 4 || elapsed < 0) return 0;
        int s = 270, e = 410;
        if (elapsed < s || elapsed >= e) return 0;
        // The vignette ramps in over 8 ticks and out over the last 12, capped at 1. For example,
        // tick 270 gives 1/8 = 0.125, tick 404 gives 6/12 = 0.5, and ticks 278 to 398 give 1.
        return Math.min(1f, Math.min((elapsed - s + 1) / 8f, (e - elapsed) / 12f));
    }

    /** True while the scene camera owns pitch/yaw. */
    public static boolean cameraActive() {
        return CAM.running();
    }

    public static int energyNow() {
        return energy;
    }


    /** Music track for each scene type. */
    static String track(int type) {
        return switch (type) {
            case 1 -> "scientist_gift";
            case 2 -> "mini_blue_burn";
            case 3 -> "mini_cling";
            case 4 -> "robot_meteor";
            case 5 -> "mothership_strike";
            case 6 -> "mini_pin";
            case 7 -> "rage";
            case 8 -> "lazer_modu";
            case 9 -> "king_zombie2_cutscene";
            case 10 -> "king_zombie2_boss";
            case 11, 12 -> "mini_speaker_rage";
            default -> "mothership_strike";
        };
    }

    public static void handle(Scene160Packet p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        // Ops 9 and 10 are handled before the scene id check, so lazer-select messages apply even
        // during a scene with another id.
        if (p.op() == 9) { LazerSelectClient.add(p.a(), p.b(), p.ticks()); return; }
        if (p.op() == 10) { LazerSelectClient.clear(); return; }

        if (p.op() == 0) {
            sceneId = p.id(); type = p.scene(); elapsed = 0;
            // A scene lasts at least 20 ticks, so a packet with 5 ticks still runs for 20. The end
            // checks at len + 20 and len + 40 rely on this length.
            len = Math.max(20, p.ticks()); energy = -1;
            anchor = new Vec3(p.x(), p.y(), p.z());
            idA = p.a(); idB = p.b(); shot = 1;
            // The orbit starts on the far side of the given yaw, so the camera faces back along
            // it.
            dist = 8.0; height = 2.0; speed = 0.5f; angle = p.yaw() + 180f;
            // Only scene 5 raises a robot arm, and that robot is subject A.
            armRobot = type == 5 ? p.a() : -1;
            musicRestarts = 0;
            // Owner key: the mini-speaker scenes share one, every other scene is
            // keyed by its own id.
            ClientMusic.request(track(type), type == 12 || type == 11 ? "scene160:minispeaker" : "scene160:" + sceneId);
            // A scene stops any speaker or jetpack replay being viewed.
            if (SpeakerCinematic.isViewing()) SpeakerCinematic.stopViewing();
            if (JetpackCinematic.isViewing()) JetpackCinematic.reset();
            // The camera is only taken if no other cutscene owns it.
            if (!HimsClientFx.inCutscene() && !SpeakerCinematic.active() && !JetpackCinematic.active()
                    && !HandshakeClient.active() && !ArmyClient.active()) {
                // Start the camera right away; bars carried over from a running
                // dynamic-bar scene cancel their fade-out.
                boolean carry = CAM.running() && CAM.dynamicBars;
                // A camera that is already running is reused as it is. Otherwise begin() must
                // succeed before the shot is set up.
                if (!CAM.running() ? CAM.begin() : true) {
                    if (carry) CAM.cancelFadeOut();
                    CAM.cut();
                    CAM.title(null, 0);
                    // The mini-speaker scenes cannot be skipped.
                    CAM.noSkip = type == 11 || type == 12;
                    CAM.hideHint = noText(type);
                    CAM.dynamicBars = type == 9 || type == 10 || type == 11 || type == 12;
                    frame();
                }
            }
            ModLog.event("[scene160] client: scene {} #{} started ({} ticks)", type, sceneId, len);
            return;
        }

        // Beats whose id does not match the current scene are dropped, so late beats from an
        // earlier scene cannot steer this one.
        if (p.id() != sceneId) return;
        switch (p.op()) {
            case 1 -> {
                shot = 1; idA = p.a(); idB = p.b();
                // For an orbit beat, x, y and z carry distance, height and degrees per tick, not a
                // position.
                dist = p.x(); height = p.y(); speed = (float) p.z(); angle = p.yaw();
                CAM.cut();
            }
            case 2 -> {
                shot = 2;
                // Timed shots glide slowly, instant ones ease fast.
                fixedEase = p.ticks() > 0 ? 0.07f : 0.5f;
                idA = p.a(); fixedPos = new Vec3(p.x(), p.y(), p.z()); fixedLook = null;
                // Without a subject the key may carry an explicit look-at point as "x;y;z".
                if (p.a() < 0 && !p.key().isEmpty()) {
                    // A key with fewer than three parts or a value that is not a number throws.
                    // The throw is swallowed and fixedLook stays null, so the shot falls back to
                    // subject A or the anchor.
                    String[] v = p.key().split(";");
                    try { fixedLook = new Vec3(Double.parseDouble(v[0]), Double.parseDouble(v[1]),
                            Double.parseDouble(v[2])); } catch (RuntimeException ignored) {}
                }
                // An instant shot is a hard cut.
                if (p.ticks() <= 0) CAM.cut();
            }
            case 3 -> {
                // Caption-less scenes ignore text beats.
                if (noText(type)) break;
                Component c = Component.m_237115_(p.key());
                // arg 1 is a title, arg 2 is big text and anything else is a subtitle. Only scenes
                // 9 and 10 give titles a duration.
                if (p.arg() == 1) CAM.title(c,
                        type == 9 || type == 10 ? 0xFFE030 :
                        type == 11 || type == 12 ? 0xFF2030 :
                        type == 2 ? 0x50A0FF : type == 5 || type == 7 ? 0xFF2020 : 0xFFC830,
                        type == 9 || type == 10 ? p.ticks() : 0);
                else if (p.arg() == 2)
                    CAM.bigText(c,
                        type == 9 || type == 10 ? 0xFFE030 :
                        type == 11 || type == 12 ? 0xFF2030 :
                        type == 2 || type == 3 ? 0x60C8FF : 0xFFB020, p.ticks());
                else CAM.subtitle(c, p.ticks());
            }
            case 4 -> CAM.shake(p.yaw(), p.ticks());
            case 5 -> CAM.flash(p.ticks(), p.yaw());
            // An arg below 0 hides the bar. The HUD treats any value of 0 or more as shown.
            case 6 -> energy = p.arg();
            case 7 -> {
                if (type == 4) MeteorSetFx.clear();
                // Scene 9 keeps its music playing past the end.
                if (type != 9) ClientMusic.release(track(type), 50);
                // The fade-out only starts once, even if the end beat arrives twice.
                if (CAM.running() && !CAM.fadingOut()) CAM.fadeOut(12);
                energy = -1; armRobot = -1;
            }
            case 8 -> MeteorSetFx.start(new Vec3(p.x(), p.y(), p.z()),
                    Vec3.m_82498_(0f, p.yaw()), p.a(), p.ticks());
            default -> { }
        }
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) { reset(); return; }
        // While the game is paused the scene clock and camera freeze.
        if (mc.m_91104_()) return;

        if (elapsed >= 0) {
            elapsed++;
            // Scene 11 restarts its theme every 10 ticks while it is not playing;
            // with no track current at all, only twice.
            if (type == 11 && elapsed > 2 && elapsed < len - 20 && elapsed % 10 == 0
                    && CAM.running() && !CAM.fadingOut()
                    && !ClientMusic.ARBITER.playing("mini_speaker_rage")
                    && (ClientMusic.ARBITER.current() != null || musicRestarts < 2)) {
                musicRestarts++;
                HamsterMod.LOGGER.info("[music] revenge theme was not playing at t={} (now: {}), restarting it", elapsed, ClientMusic.ARBITER.current());
                ClientMusic.ARBITER.forgetSuperseded();
                ClientMusic.request("mini_speaker_rage", "scene160:minispeaker");
            }
            // The clock outlives the camera, which ends at len + 20, by 20 ticks. For those ticks
            // tickNow() and the arm pose still see a running scene.
            if (elapsed > len + 40) { elapsed = -1; armRobot = -1; }
        }
        if (!CAM.running()) return;

        if (CAM.skipPressed()) {
            ModLog.event("[scene160] client: skipped scene #{} at tick {}", sceneId, elapsed);
            // If sending fails, the scene still ends locally.
            try { ModNetwork.CHANNEL.sendToServer(new Scene160Packet.Skip(sceneId)); } catch (RuntimeException ignored) { }
            end();
            return;
        }
        // The camera ends when its own timers stop, the clock goes idle, or len + 20 is passed.
        if (!CAM.tickTimers() || elapsed < 0 || elapsed > len + 20) { end(); return; }
        angle += speed;
        // The shown energy moves 25% of the way to the target each tick, and a hidden bar eases
        // toward full. For example, going from 1.0 toward 0.4 gives 0.85 and then 0.7375.
        energyShown += ((energy < 0 ? 1f : energy / 100f) - energyShown) * 0.25f;
        frame();
    }

    private static void end() {
        CAM.end(); energy = -1;
    }

    public static void reset() {
        // end() only runs for a running camera. The clock, arm and flying set are cleared either
        // way.
        if (CAM.running()) end();
        elapsed = -1; armRobot = -1;
        Scenes160.Client.FLYING.clear();
    }

    // ---- Camera ----

    @Nullable
    private static Entity ent(int id) {
        Minecraft mc = Minecraft.m_91087_();
        // An id below 0 means no subject, so -1 never looks up an entity.
        if (id < 0 || mc.f_91073_ == null) return null;
        return mc.f_91073_.m_6815_(id);
    }

    /** Ease factor of the fixed-seat shot. */
    private static float fixedEase = 0.5f;

    private static void frame() {
        Entity ea = ent(idA);
        if (shot == 2) {
            Vec3 look = fixedLook != null ? fixedLook
                    : ea != null ? ea.m_20182_().m_82520_(0, ea.m_20206_() * 0.6, 0) : anchor;
            // Rotation eases at twice the position rate, capped at 0.35.
            CAM.frame(fixedPos, look, fixedEase, Math.min(0.35f, fixedEase * 2f));
            return;
        }
        // The orbit re-centres on subject A every frame and looks at B.
        Vec3 c = ea != null ? ea.m_20182_().m_82520_(0, ea.m_20206_() * 0.5, 0) : anchor.m_82520_(0, 1, 0);
        Entity eb = ent(idB);
        Vec3 look = eb != null ? eb.m_20182_().m_82520_(0, eb.m_20206_() * 0.5, 0) : c;
        double r = Math.toRadians(angle);
        // The angle runs on the x/z plane, so angle 0 with distance 8 puts the camera 8 blocks
        // along +x and height blocks up.
        Vec3 pos = c.m_82520_(Math.cos(r) * dist, height, Math.sin(r) * dist);
        CAM.frame(pos, look, 0.35f, 0.35f);
    }

    /** Camera angles while the scene runs, otherwise null. */
    @Nullable
    public static float[] cameraAngles(float pt) {
        return active() ? CAM.angles(pt) : null;
    }

    public static float fov(float pt) {
        return active() ? CAM.fovMultiplier(pt) : 1f;
    }

    /** Raises the right arm of the scene's robot. */
    public static void applyArm(SpeakerHimsRobotModel m, SpeakerHimsRobot e, float ageInTicks) {
        if (e.m_19879_() != armRobot || elapsed < 0) return;
        // k weights the blend from the animated pose toward the raised pose. At 0 or below, the
        // model is left untouched.
        float k = Scenes160.raiseArm(elapsed);
        if (k <= 0) return;
        m.rightArm.f_104203_ = Mth.m_14179_(k, m.rightArm.f_104203_, -3.0f);
        m.rightArm.f_104204_ = Mth.m_14179_(k, m.rightArm.f_104204_, 0f);
        m.rightArm.f_104205_ = Mth.m_14179_(k, m.rightArm.f_104205_, 0.15f);
    }

    // ---- HUD ----

    public static final IGuiOverlay HUD = (gui, g, partial, w, h) -> {
        if (!CAM.running()) return;
        CAM.renderOverlay(g, w, h, partial);
        // The energy bar is only drawn while the scene camera runs.
        if (energy >= 0) drawEnergy(g, w, h);
    };

    private static void drawEnergy(GuiGraphics g, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        // The bar takes half the screen width, at most 200. For example, w = 320 gives bw = 160
        // and x = 80.
        int bw = Math.min(200, w / 2), x = (w - bw) / 2;
        // Placed just below the top cinematic bar.
        int y = CAM.barHeight(h, 0) + 8;
        float k = Mth.m_14036_(energyShown, 0f, 1f);
        // Green above half, amber above a quarter, red below that.
        int col = k > 0.5f ? 0xFF40E060 : k > 0.25f ? 0xFFFFC030 : 0xFFFF4030;
        g.m_280509_(x - 2, y - 2, x + bw + 2, y + 10, 0xC0000000);
        g.m_280509_(x, y, x + Math.round(bw * k), y + 8, col);
        // The label shows the target value, while the bar length follows the eased one.
        Component label = Component.m_237110_("hud.hamstermod.meteor.energy", Math.max(0, energy));
        g.m_280614_(mc.f_91062_, label, (w - mc.f_91062_.m_92852_(label)) / 2, y + 12, 0xFFFFFF, true);
    }
}
