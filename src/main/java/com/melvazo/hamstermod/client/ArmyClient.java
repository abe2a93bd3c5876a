/*
 * Client side of the army summon cinematic. handle() takes a HandshakeFxPacket and either stops
 * the arm pose on both robots or starts their summon clocks, the cutscene tick t and, if no other
 * cinematic holds the screen, the CineCam shot. tick() advances these clocks each client tick and
 * ends the filming on skip, timeout or fade. frame() places the camera for the current t. The
 * robot model's setupAnim calls applyArm(), the HUD overlay draws either the camera overlay or a
 * key hint, and the view code reads cameraAngles() and fov().
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.event.HandshakeStrike;
import com.melvazo.hamstermod.network.HandshakeFxPacket;

import java.util.HashMap;
import java.util.Map;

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
 * The Hims' Army cinematic: a scripted camera sequence around the summon point, plus
 * an arm-raise pose on both robots.
 *
 * <p>This client-only class keeps a summon-tick counter per robot and, from the model's
 * setupAnim, blends the arms/legs/body toward the hold pose directly, with a smooth
 * blend in and out.</p>
 */
public final class ArmyClient {

    public static final String OVERLAY = "army_hud";

    private static final CineCam CAM = new CineCam(10);

    /** Entity id → summon tick, for both robots while they're posing. */
    private static final Map<Integer, Integer> ARMS = new HashMap<>();
    /** The two robots being filmed (-1 = none). */
    private static int robotA = -1;
    private static int robotB = -1;
    private static int t = -1;
    private static int camLen = 300;
    private static Vec3 center = Vec3.f_82478_;
    private static float yaw;

    private ArmyClient() {
    }

    /**
     * True only while the camera shot runs; arm poses and t can continue after it ends.
     */
    public static boolean active() {
        return CAM.running();
    }

    public static boolean isOverlay(ResourceLocation id) {
        return "hamstermod".equals(id.m_135827_()) && OVERLAY.equals(id.m_135815_());
    }

    /** The cutscene tick (-1 when idle). */
    public static int tickNow() {
        return t;
    }

    /**
     * Nothing is stored when the world or player is missing. Kind 11 only removes the two pose
     * clocks and leaves t and the camera as they are.
     */
    public static void handle(HandshakeFxPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (p.kind() == 11) {
            // Stop posing both robots.
            ARMS.remove(p.a());
            ARMS.remove(p.b());
            return;
        }
        ARMS.put(p.a(), 0);
        ARMS.put(p.b(), 0);
        robotA = p.a();
        robotB = p.b();
        t = 0;
        // Floor of 20 ticks, so a packet with 0 ticks still gives a 20-tick shot.
        camLen = Math.max(20, p.ticks());
        center = new Vec3(p.x(), p.y(), p.z());
        yaw = p.yaw();
        ClientMusic.request("hims_army", "army:" + robotA);

        // Leave the speaker and jetpack cameras before the shot begins.
        if (SpeakerCinematic.isViewing()) SpeakerCinematic.stopViewing();
        if (JetpackCinematic.isViewing()) JetpackCinematic.reset();
        // The arms pose and t runs even when this check fails. Only the filming needs a free
        // screen and a true result from CAM.begin().
        if (!HimsClientFx.inCutscene() && !SpeakerCinematic.active() && !JetpackCinematic.active()
                && !HandshakeClient.active() && !CAM.running() && CAM.begin()) {
            SharedCutscenes.report(robotA, true);
            CAM.title(null, 0); // no title at the start
            frame();
        }
        ModLog.event("[army] client: cinematic started, robots {} + {}", robotA, robotB);
    }

    /**
     * Order matters: pose clocks and t advance before any camera check, so they keep running after
     * a skip or when no shot began.
     */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            reset();
            return;
        }
        // While m_91104_() is true, no clock advances, so poses and the shot resume where they
        // stopped.
        if (mc.m_91104_()) return;

        // Arm-pose clocks run regardless of the camera (e.g. a skipped cinematic still
        // poses) and clear themselves after 310 ticks.
        ARMS.replaceAll((k, v) -> v + 1);
        ARMS.values().removeIf(v -> v > 310);

        if (t >= 0) {
            t++;
            // t counts 0..320, then goes back to -1; the HUD hint stays hidden for this whole
            // window.
            if (t > 320) t = -1;
        }

        if (!CAM.running()) return;
        if (CAM.skipPressed()) {
            ModLog.event("[army] client: cinematic skipped at tick {}", t);
            end();
            return;
        }
        // With camLen 300 the shot ends at t 303; a camLen above 318 ends when t wraps to -1 after
        // tick 320.
        if (!CAM.tickTimers() || t > camLen + 2 || t < 0) {
            end();
            return;
        }
        // Starts a 15-tick fade so it finishes as t reaches camLen; with camLen 300 it starts at
        // tick 285.
        if (t == camLen - 15) CAM.fadeOut(15);
        frame();
    }

    /** Ends just the filming (the arm-pose clocks self-clear). */
    private static void end() {
        CAM.end();
        SharedCutscenes.report(robotA, false);
    }

    /**
     * Clears every pose clock, not only those of the current pair.
     */
    public static void reset() {
        if (CAM.running()) end();
        ARMS.clear();
        t = -1;
    }

    @Nullable
    public static float[] cameraAngles(float partialTick) {
        return active() ? CAM.angles(partialTick) : null;
    }

    public static float fov(float partialTick) {
        // 1.0 leaves the field of view unchanged.
        return active() ? CAM.fovMultiplier(partialTick) : 1.0F;
    }

    /**
     * Fraction of the span s..e reached at tick, passed to Mth.m_14036_ with bounds 0 and 1.
     * Example: tick 92 in 55..130 gives 37/75 ≈ 0.49. Math.max(1, e - s) keeps the divisor at
     * least 1, which matters when camLen is below 240.
     */
    private static float progress(int tick, int s, int e) {
        return Mth.m_14036_((float) (tick - s) / Math.max(1, e - s), 0.0F, 1.0F);
    }

    /**
     * Four shots chosen by t: 0–54, 55–129, 130–239 and 240 onward. The last shot eases over
     * 240..camLen. Subtitles, shakes, cuts and the title fire once, on the exact tick a shot
     * begins.
     */
    private static void frame() {
        Vec3 fwd = CineCam.yawDir(yaw);
        Vec3 left = CineCam.yawLeft(yaw);

        if (t < 55) {
            if (t == 2) CAM.subtitle(Component.m_237115_("cinematic.hamstermod.army.point"), 50);
            if (t == 18) {
                CAM.shake(0.3F, 8);
                CAM.fovPunch(0.4F);
            }
            // Eases over ticks 0–50, so the last ticks of this shot, 51–54, use the value for tick
            // 50 or later.
            float e = CineCam.smooth(progress(t, 0, 50));
            Vec3 pos = center.m_82549_(fwd.m_82490_(10.0 - 2.0 * e)).m_82549_(left.m_82490_(-9.0 + 1.0 * e)).m_82520_(0, 3, 0);
            CAM.frame(pos, center.m_82549_(fwd.m_82490_(1.5)).m_82520_(0, 4, 0), 0.4F, 0.4F);
        } else if (t < 130) {
            if (t == 55) {
                CAM.cut();
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.army.air"), 60);
            }
            float e = CineCam.smooth(progress(t, 55, 130));
            Vec3 pos = center.m_82549_(fwd.m_82490_(-9.0)).m_82549_(left.m_82490_(5.0)).m_82520_(0, 7, 0);
            Vec3 from = center.m_82549_(fwd.m_82490_(-40.0)).m_82520_(0, 34, 0);
            Vec3 to = center.m_82549_(fwd.m_82490_(16.0)).m_82520_(0, 14, 0);
            // Camera position stays fixed, while the look target moves from a point high behind
            // the center to one ahead of it as e goes 0→1.
            CAM.frame(pos, from.m_165921_(to, e), 0.35F, 0.25F);
        } else if (t < 240) {
            if (t == 130) {
                CAM.cut();
                CAM.subtitle(Component.m_237115_("cinematic.hamstermod.army.ground"), 70);
            }
            float e = CineCam.smooth(progress(t, 130, 240));
            Vec3 pos = center.m_82549_(fwd.m_82490_(4.0 + 4.0 * e)).m_82549_(left.m_82490_(22.0)).m_82520_(0, 4 + 2.0 * e, 0);
            CAM.frame(pos, center.m_82549_(fwd.m_82490_(6.0 + 4.0 * e)).m_82520_(0, 2, 0), 0.35F, 0.3F);
        } else {
            if (t == 240) {
                CAM.cut();
                CAM.shake(0.5F, 10);
                CAM.fovPunch(0.6F);
                // Title appears only here; handle() passes null at the start.
                CAM.title(Component.m_237115_("cinematic.hamstermod.army.title"), 0x60E060);
            }
            float e = CineCam.smooth(progress(t, 240, camLen));
            Vec3 pos = center.m_82549_(fwd.m_82490_(-11.0 - 3.0 * e)).m_82549_(left.m_82490_(3.0)).m_82520_(0, 11 + 2.0 * e, 0);
            CAM.frame(pos, center.m_82549_(fwd.m_82490_(14.0)).m_82520_(0, 4, 0), 0.35F, 0.35F);
        }
    }

    /**
     * Blends the arms, legs and body of a posing robot toward the hold pose
     * (right arm raised), easing in and back out over its summon clock.
     */
    public static void applyArm(HamsterRobotModel<?> model, HamsterRobot entity, float ageInTicks) {
        // The key is the entity id that handle() stored; robots without a clock keep the model's
        // own pose.
        Integer start = ARMS.get(entity.m_19879_());
        if (start == null) return;
        // The stored clock plus the difference between ageInTicks and entity.f_19797_.
        float age = start + (ageInTicks - entity.f_19797_);
        // Raise over ticks 10–20, lower over ticks 288–300.
        float raise = CineCam.smooth((age - 10.0F) / 10.0F);
        float lower = 1.0F - CineCam.smooth((age - 288.0F) / 12.0F);
        // The smaller of the two weights is used, so the pose fades in near age 10–20 and out near
        // 288–300; the clock itself lasts to 310 before tick() drops it.
        float k = Math.min(raise, lower);
        // Returns with the model unchanged when neither weight is positive.
        if (k <= 0.0F) return;
        // Only the right arm's first angle gets a nonzero target (-1.62); the other listed parts
        // go to 0 by weight k.
        model.rightArm.f_104203_ = Mth.m_14179_(k, model.rightArm.f_104203_, -1.62F);
        model.rightArm.f_104204_ = Mth.m_14179_(k, model.rightArm.f_104204_, 0.0F);
        model.rightArm.f_104205_ = Mth.m_14179_(k, model.rightArm.f_104205_, 0.0F);
        model.leftArm.f_104203_ = Mth.m_14179_(k, model.leftArm.f_104203_, 0.0F);
        model.rightLeg.f_104203_ = Mth.m_14179_(k, model.rightLeg.f_104203_, 0.0F);
        model.leftLeg.f_104203_ = Mth.m_14179_(k, model.leftLeg.f_104203_, 0.0F);
        model.body.f_104203_ = Mth.m_14179_(k, model.body.f_104203_, 0.0F);
    }

    public static boolean animating(Entity entity) {
        return ARMS.containsKey(entity.m_19879_());
    }

    private static void drawCentered(GuiGraphics g, Component text, int screenWidth, int y, int rgb) {
        Minecraft mc = Minecraft.m_91087_();
        // Centers horizontally: x = (screenWidth − text width) / 2, so 40-wide text on a 320-wide
        // screen starts at 140.
        g.m_280614_(mc.f_91062_, text, (screenWidth - mc.f_91062_.m_92852_(text)) / 2, y, rgb, true);
    }

    public static final IGuiOverlay HUD = (gui, g, partialTick, screenWidth, screenHeight) -> {
        Minecraft mc = Minecraft.m_91087_();
        // While filming, only the camera overlay draws and the hint is skipped.
        if (ArmyClient.CAM.running()) {
            ArmyClient.CAM.renderOverlay(g, screenWidth, screenHeight, partialTick);
            return;
        }
        // Gate first, look second: the partner search runs only when the HUD would
        // actually show the hint (driving, GUI not hidden, not filming, ...).
        HamsterRobot driving = ClientForgeEvents.driving();
        if (driving == null || mc.f_91066_.f_92062_
                || ArmyClient.t >= 0 || HandshakeClient.active()) return;
        double range = ModServerConfig.get(ModServerConfig.HANDSHAKE_RANGE);
        if (!ModServerConfig.b(ModServerConfig.HIMS_ARMY_ENABLED)
                || HandshakeStrike.partnerOf(driving, range) == null) return;

        Component key = ClientEvents.HIMS_ARMY.m_90863_();
        // Drawn 60 pixels above the bottom of the screen, with the bound key's name inserted into
        // the hint text.
        drawCentered(g, Component.m_237110_("hud.hamstermod.army.hint", key),
                screenWidth, screenHeight - 60, 0x80FF80);
    };
}
