package com.melvazo.hamstermod.client;

import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

final class CineCam {
    private static final float BAR = 0.12f;

    /**
     * Hidden fake "player" the view is attached to, plus its smoothed camera pose.
     */
    @Nullable private ArmorStand camera;
    private Vec3 prevPos = Vec3.f_82478_, curPos = Vec3.f_82478_;
    @Nullable private Vec3 look;
    private float prevYaw, curYaw, prevPitch, curPitch;
    private boolean snap = true;
    private boolean sneakWasDown;

    int elapsed;
    private int fadeOutLeft = -1, fadeOutTotal = 1;
    private final int fadeIn;

    private float shakeAmp;
    private int shakeLeft, shakeTotal = 1;

    /** Smoothed field-of-view pinch: targets snap up, decay, the display eases toward it. */
    private float fovKick, prevFovKick, fovTarget;

    /** White flash that decays over the shot (rendered over everything, under the bars). */
    private int flashLeft, flashTotal = 1;
    private float flashPeak;

    @Nullable private Component title;
    private int titleColor = 0xFFFFFF;
    /** Ticks in which the title is visible; {@code 0,0} = hold until the next {@code title()} call or cinematic end. */
    private int titleStart, titleEnd;
    @Nullable private Component subtitle;
    private int subtitleStart, subtitleEnd;
    /** Big dramatic on-screen text that pops hard and lingers briefly. */
    @Nullable private Component bigText;
    private int bigColor = 0xFFFFFF;
    private int bigStart, bigEnd;

    /** No key skip for this cinematic. */
    boolean noSkip;
    /** No on-screen skip hint at all. */
    boolean hideHint;
    /** Letterbox bars breathe while true: edge wobble + impact bulge. */
    boolean dynamicBars;
    /** Bar bulge raised by {@link #shake}, decays in {@link #tickTimers}. */
    private float impact, prevImpact;

    CineCam(int fadeIn) {
        // Clamped to at least 1 because bars() divides by it.
        this.fadeIn = Math.max(1, fadeIn);
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    /** Spawns the fake subject and resets the cinematic state. */
    boolean begin() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a level and player the camera stays null, so running() stays false.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return false;
        camera = new ArmorStand(EntityType.f_20529_, mc.f_91073_);
        camera.m_6842_(true);
        camera.f_19794_ = true;
        elapsed = 0;
        dynamicBars = false;
        noSkip = false;
        hideHint = false;
        prevImpact = 0f;
        impact = 0f;
        fadeOutLeft = -1;
        snap = true;
        look = null;
        sneakWasDown = true; // ignore a sneak that is already held
        shakeLeft = 0;
        flashLeft = 0;
        fovTarget = 0f;
        prevFovKick = 0f;
        fovKick = 0f;
        subtitle = null;
        bigText = null;
        return true;
    }

    boolean running() {
        return camera != null;
    }

    /** Tears the cut down and gives the camera back to the real player. */
    void end() {
        Minecraft mc = Minecraft.m_91087_();
        camera = null;
        if (mc.f_91074_ != null && mc.m_91288_() != mc.f_91074_) {
            mc.m_91118_(mc.f_91074_);
        }
    }

    // -------------------------------------------------------------------------
    // Timing
    // -------------------------------------------------------------------------

    /** Starts the fade to clean screen (idempotent). */
    void fadeOut(int ticks) {
        if (fadeOutLeft < 0) {
            fadeOutLeft = fadeOutTotal = Math.max(1, ticks);
        }
    }

    /** Aborts an in-progress fade-out. */
    void cancelFadeOut() {
        fadeOutLeft = -1;
    }

    boolean fadingOut() {
        return fadeOutLeft >= 0;
    }

    /** A fresh (rising-edge) sneak skips — switched off by {@code noSkip}. */
    boolean skipPressed() {
        if (noSkip) return false;
        boolean sneak = Minecraft.m_91087_().f_91066_.f_92090_.m_90857_();
        // Presses in the first 10 ticks never skip. sneakWasDown is still updated then, so a key
        // held through that window must be released and pressed again.
        boolean fresh = sneak && !sneakWasDown && elapsed > 10;
        sneakWasDown = sneak;
        return fresh;
    }

    /** Advances timers and the fade; returns false once the fade-out is complete. */
    boolean tickTimers() {
        elapsed++;
        prevImpact = impact;
        // After 10 ticks, about 22% of the bulge is left.
        impact *= 0.86f; // the bar bulge springs back
        if (shakeLeft > 0) shakeLeft--;
        if (flashLeft > 0) flashLeft--;
        prevFovKick = fovKick;
        // The display chases the target by 35% per tick while the target loses 20%. A punch of 1
        // peaks near 0.55 on the third tick, not at 1.
        fovKick += (fovTarget - fovKick) * 0.35f;
        fovTarget *= 0.8f;
        // fadeOut(20) makes the 20th following call return false.
        if (fadeOutLeft >= 0 && --fadeOutLeft <= 0) return false;
        return true;
    }

    // -------------------------------------------------------------------------
    // Action: shake / title
    // -------------------------------------------------------------------------

    /** Hard on-camera cut: the next frame snaps instead of easing. */
    void cut() {
        snap = true;
    }

    /** Camera shake: amplitude (degrees-ish) decaying to nothing over the duration. */
    void shake(float amp, int ticks) {
        // The bulge is capped at 1, so an amp of 0.5 gives 0.7 and anything from about 0.72 up
        // gives the full bulge.
        if (dynamicBars) impact = Math.max(impact, Math.min(1f, amp * 1.4f));
        // A new shake replaces the running one only if it is at least as strong as what is left of
        // it, judged linearly. For example, with amp 2 and 5 of 10 ticks left, the remainder
        // counts as 1: an amp of 1.5 takes over, 0.8 is ignored. With no shake running, any
        // non-negative amp wins.
        if (amp >= shakeAmp * (shakeLeft / (float) shakeTotal)) {
            shakeAmp = amp;
            shakeLeft = shakeTotal = Math.max(1, ticks);
        }
    }

    /** Sharp FOV pinch that eases back. */
    void fovPunch(float k) {
        fovTarget = k;
    }

    /** White strobe: full brightness decays over the duration, under the letterbox bars. */
    void flash(int ticks, float peak) {
        // Unlike shake, a new flash always restarts, even over a brighter one.
        flashLeft = flashTotal = Math.max(1, ticks);
        flashPeak = peak;
    }

    /** Shows a title held until replaced. */
    void title(@Nullable Component c, int color) {
        title(c, color, 0);
    }

    /** Shows a title; {@code ticks > 0} makes it fade in, hold and fade out. */
    void title(@Nullable Component c, int color, int ticks) {
        title = c;
        titleColor = color;
        // ticks ≤ 0 stores 0,0, which means hold.
        titleStart = ticks > 0 ? elapsed : 0;
        titleEnd = ticks > 0 ? elapsed + ticks : 0;
    }

    void subtitle(Component c, int ticks) {
        subtitle = c;
        subtitleStart = elapsed;
        // With ticks ≤ 0 the subtitle never shows.
        subtitleEnd = elapsed + ticks;
    }

    void bigText(Component c, int color, int ticks) {
        bigText = c;
        bigColor = color;
        bigStart = elapsed;
        bigEnd = elapsed + ticks;
    }

    // -------------------------------------------------------------------------
    // Camera
    // -------------------------------------------------------------------------

    /**
     * Moves the view one frame toward {@code target}-looking from {@code pos}, by the given 0-1
     * follow factors.
     */
    void frame(Vec3 pos, Vec3 target, float follow, float lookFollow) {
        Minecraft mc = Minecraft.m_91087_();
        if (camera == null || mc.f_91073_ == null) return;

        // Pull the shot in front of walls: ray from the look target to the desired position.
        // Skipped when the look target is INSIDE a block —
        // otherwise the ray starts embedded and snaps the camera to the target every frame.
        BlockPos tb = BlockPos.m_274446_(target);
        boolean lookBuried = !mc.f_91073_.m_8055_(tb)
                .m_60771_(mc.f_91073_, tb, CollisionContext.m_82749_()).m_83281_();
        BlockHitResult hit = lookBuried ? null : mc.f_91073_.m_45547_(new ClipContext(
                target, pos, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, camera));
        if (hit != null && hit.m_6662_() != HitResult.Type.MISS) {
            Vec3 back = pos.m_82546_(target);
            // A zero-length offset would have no direction, so no back-off is applied then.
            back = back.m_82556_() < 1e-6 ? Vec3.f_82478_ : back.m_82541_();
            // Backs 0.4 blocks off the hit toward the target so the near plane does not clip into
            // the wall.
            pos = hit.m_82450_().m_82546_(back.m_82490_(0.4));
        }

        if (!snap && look != null) {
            look = look.m_82549_(target.m_82546_(look).m_82490_(lookFollow));
        } else {
            look = target;
        }
        // After a cut the pose jumps to pos. Otherwise each frame closes the given fraction of the
        // remaining gap.
        Vec3 p = snap ? pos : curPos.m_82549_(pos.m_82546_(curPos).m_82490_(follow));
        Vec3 d = look.m_82546_(p);
        // Yaw is 0 looking toward +Z and -90 toward +X. Pitch is negative when looking up: d = (0,
        // 1, 1) gives -45.
        float yaw = (float) (Math.atan2(-d.f_82479_, d.f_82481_) * 180.0 / Math.PI);
        float pitch = (float) (-Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))
                * 180.0 / Math.PI);

        // Setting prev equal to cur keeps interpolation from sweeping across a cut.
        if (snap) {
            curPos = p;
            prevPos = p;
            curYaw = yaw;
            prevYaw = yaw;
            curPitch = pitch;
            prevPitch = pitch;
            snap = false;
        } else {
            prevPos = curPos;
            curPos = p;
            prevYaw = curYaw;
            // curYaw is never wrapped, so interpolating from prevYaw never spins the long way past
            // ±180.
            curYaw += Mth.m_14177_(yaw - curYaw); // shortest rotation path
            prevPitch = curPitch;
            curPitch = pitch;
        }

        ArmorStand c = camera;
        double eye = c.m_20192_();
        // The render camera interpolates from the PREVIOUS position, so previous must be set directly.
        c.f_19854_ = c.f_19790_ = prevPos.f_82479_;
        // curPos is an eye position, while the entity position is at its feet, so eye height is
        // taken off.
        c.f_19855_ = c.f_19791_ = prevPos.f_82480_ - eye; // feet-based previous y
        c.f_19856_ = c.f_19792_ = prevPos.f_82481_;
        c.m_20343_(curPos.f_82479_, curPos.f_82480_ - eye, curPos.f_82481_);
        c.f_19859_ = prevYaw;
        c.m_146922_(curYaw);
        c.f_19860_ = prevPitch;
        c.m_146926_(curPitch);
        c.f_20885_ = c.f_20886_ = curYaw;

        // end() hands the view back only when this stand is still not the player.
        if (mc.m_91288_() != c) {
            mc.m_91118_(c);
        }
    }

    Vec3 position() {
        return curPos;
    }

    /** Interpolated {yaw, pitch, roll} plus shake in degrees. */
    float[] angles(float pt) {
        float yaw = Mth.m_14179_(pt, prevYaw, curYaw);
        float pitch = Mth.m_14179_(pt, prevPitch, curPitch);
        float roll = 0f;
        Minecraft mc = Minecraft.m_91087_();
        if (shakeLeft > 0 && mc.f_91073_ != null) {
            // Quadratic decay: with 10 of 20 ticks left the offset is 0.25 × amp. Subtracting pt
            // keeps it shrinking smoothly between ticks.
            float k = (shakeLeft - pt) / shakeTotal;
            k = k * k * shakeAmp;
            float t = (mc.f_91073_.m_46467_() + pt) * 2.1f;
            pitch += Mth.m_14031_(t) * 1.6f * k;
            yaw += Mth.m_14089_(t * 1.37f) * 1.1f * k;
            roll += Mth.m_14031_(t * 0.91f) * 1.4f * k;
        }
        // Global shake is mixed in at half weight. Null means none.
        float[] s = HimsClientFx.shake(pt);
        if (s != null) { pitch += s[0] * 0.5f; yaw += s[1] * 0.5f; roll += s[2] * 0.5f; }
        return new float[]{yaw, pitch, roll};
    }

    /** FOV multiplier (the kick punches it down). */
    float fovMultiplier(float pt) {
        // A full kick of 1 gives 0.82.
        return 1f - 0.18f * Mth.m_14179_(pt, prevFovKick, fovKick);
    }

    // -------------------------------------------------------------------------
    // Overlay
    // -------------------------------------------------------------------------

    /** Bars easing 0 (clean screen) .. 1 (full, static) — shared by all overlay elements. */
    float bars(float pt) {
        // The smoothstep of the weaker of fade-in and fade-out. With fadeIn 20 at tick 10, a = 0.5
        // and the eased value is 0.5.
        float in = Mth.m_14036_((elapsed + pt) / fadeIn, 0f, 1f);
        float out = fadeOutLeft >= 0 ? Mth.m_14036_((fadeOutLeft - pt) / fadeOutTotal, 0f, 1f) : 1f;
        float a = Math.min(in, out);
        return a * a * (3 - 2 * a);
    }

    /** Letterbox bar height in pixels: 12% in steady state, easing in from 0 and out to 0. */
    int barHeight(int h, float pt) {
        // For h = 480 at steady state this is 58 px.
        return Math.round(h * BAR * bars(pt) * barScale(pt));
    }

    /** Size multiplier: quiet breathing sinusoids plus the impact bulge. */
    float barScale(float pt) {
        if (!dynamicBars) return 1f;
        float t = elapsed + pt;
        // Breathing moves the bars by at most ±7.5%, and a full impact adds 45%.
        return 1f + 0.05f * Mth.m_14031_(t * 0.09f) + 0.025f * Mth.m_14031_(t * 0.23f + 1.3f)
                + 0.45f * Mth.m_14179_(pt, prevImpact, impact);
    }

    /** Black bars, flash, title/subtitle, skip hint and big text — screen coordinates. */
    void renderOverlay(GuiGraphics g, int w, int h, float pt) {
        Minecraft mc = Minecraft.m_91087_();
        float a = bars(pt);
        int bar = Math.round(h * BAR * a * barScale(pt));
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        // Strobe first so the bars frame it.
        if (flashLeft > 0) {
            float k = Math.max(0f, (flashLeft - pt) / flashTotal);
            // The flash fades quadratically: peak 0.8 halfway through gives alpha 51.
            int fa = (int) (255f * flashPeak * k * k);
            if (fa > 0) g.m_280509_(0, 0, w, h, (fa << 24) | 0xFFFFFF);
        }
        if (dynamicBars && bar > 2) {
            // The edges wobble in waves and bounce with the impact.
            float tt = elapsed + pt;
            // The wobble is at most 2.2 px, rising to 2.5× that at full impact.
            float amp = Math.min(2.2f, bar * 0.08f) * (1f + 1.5f * Mth.m_14179_(pt, prevImpact, impact));
            int step = 4;
            for (int x = 0; x < w; x += step) {
                float ph = x * 0.018f;
                int top = bar + Math.round(amp * Mth.m_14031_(ph + tt * 0.11f));
                int bot = bar + Math.round(amp * Mth.m_14031_(ph * 1.3f - tt * 0.09f + 2f));
                g.m_280509_(x, 0, Math.min(w, x + step), Math.max(0, top), 0xFF000000);
                g.m_280509_(x, h - Math.max(0, bot), Math.min(w, x + step), h, 0xFF000000);
            }
        } else {
            g.m_280509_(0, 0, w, bar, 0xFF000000);
            g.m_280509_(0, h - bar, w, h, 0xFF000000);
        }
        // The hint and title are drawn centred inside the bars, so they need bars taller than 10
        // px.
        if (bar > 10) {
            if (elapsed > 20 && !noSkip && !hideHint) {
                Component hint = Component.m_237115_("hud.hamstermod.cinematic_skip");
                g.m_280614_(mc.f_91062_, hint, w - mc.f_91062_.m_92852_(hint) - 8, h - bar / 2 - 4, 0x8C8C8C, false);
            }
            if (title != null) {
                float tt = elapsed + pt;
                // A timed title fades in over 8 ticks and out over its last 15. A held title fades
                // in from tick 6 to tick 20 of the cinematic, not of the call, so one set later
                // shows at full strength at once.
                float fade = titleEnd > 0
                        ? Mth.m_14036_((tt - titleStart) / 8f, 0f, 1f) * Mth.m_14036_((titleEnd - tt) / 15f, 0f, 1f)
                        : Mth.m_14036_((tt - 6f) / 14f, 0f, 1f);
                int alpha = (int) (255f * fade * a);
                // The font renderer draws colours with a nearly zero alpha byte as opaque, so very
                // faint frames are skipped instead.
                if (alpha > 8) {
                    g.m_280614_(mc.f_91062_, title, (w - mc.f_91062_.m_92852_(title)) / 2, bar / 2 - 4,
                            titleColor | (alpha << 24), false);
                }
            }
        }
        if (subtitle != null && elapsed < subtitleEnd) {
            float t = (elapsed - subtitleStart) + pt;
            float k = Math.min(Mth.m_14036_(t / 6f, 0f, 1f), Mth.m_14036_((subtitleEnd - elapsed - pt) / 6f, 0f, 1f));
            int alpha = (int) (255f * k * Math.max(a, 0f));
            if (alpha > 8) {
                // Sits 16 px above the bottom bar, keeping a 12 px margin when the bars are thin.
                int y = h - Math.max(bar, 12) - 16;
                int tw = mc.f_91062_.m_92852_(subtitle);
                g.m_280509_((w - tw) / 2 - 4, y - 3, (w + tw) / 2 + 4, y + 11, (alpha / 2) << 24);
                g.m_280614_(mc.f_91062_, subtitle, (w - tw) / 2, y, 0xFFFFFF | (alpha << 24), false);
            }
        }
        if (bigText != null && elapsed < bigEnd) {
            float t = (elapsed - bigStart) + pt;
            // Quick ease in (a pop), short fade out.
            float k = Math.min(Mth.m_14036_(t / 2f, 0f, 1f), Mth.m_14036_((bigEnd - elapsed - pt) / 6f, 0f, 1f));
            int alpha = (int) (255f * k);
            if (alpha > 8) {
                // The base scale is w / 90 in integer steps, clamped to 2..5, and it shrinks from
                // 1.5× over the first 5 ticks. For w = 360 that is 4, starting at 6.
                float scale = Math.max(2, Math.min(5, w / 90)) * (1f + 0.5f * Math.max(0f, 1f - t / 5f)); // hard pop
                int tw = mc.f_91062_.m_92852_(bigText);
                g.m_280168_().m_85836_();
                // Drawing at the origin after translating makes the scale grow around the text
                // centre.
                g.m_280168_().m_252880_(w / 2f, h * 0.36f, 0f);
                g.m_280168_().m_85841_(scale, scale, 1f);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) { // dark outline
                        if (dx != 0 || dy != 0) {
                            g.m_280614_(mc.f_91062_, bigText, -tw / 2 + dx, -4 + dy, 0x200000 | (alpha << 24), false);
                        }
                    }
                }
                g.m_280614_(mc.f_91062_, bigText, -tw / 2, -4, bigColor | (alpha << 24), false);
                g.m_280168_().m_85849_();
            }
        }
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
    }

    /**
     * The same smoothstep curve that bars() uses.
     */
    static float smooth(float k) {
        k = Mth.m_14036_(k, 0f, 1f);
        return k * k * (3 - 2 * k);
    }

    /** Horizontal unit vector facing the given yaw. */
    static Vec3 yawDir(float yawDeg) {
        float r = yawDeg * 0.017453292f;
        // Follows frame()'s yaw convention: 0 gives +Z, 90 gives -X.
        return new Vec3(-Mth.m_14031_(r), 0, Mth.m_14089_(r));
    }

    /** Horizontal unit vector to the left of the given yaw. */
    static Vec3 yawLeft(float yawDeg) {
        float r = yawDeg * 0.017453292f;
        // Yaw 0 gives +X.
        return new Vec3(Mth.m_14089_(r), 0, Mth.m_14031_(r));
    }
}
