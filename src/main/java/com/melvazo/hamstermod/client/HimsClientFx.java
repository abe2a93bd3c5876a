package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModSounds;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** All of the Hims cinematic client state (boss bar + intro banner +
 *  camera cutscene + shockwave rings + impact shake + slash + fade flash
 *  + music requests). Events are routed to handle() by (kind, ticks, strength, x, y, z). */
public final class HimsClientFx {

    private HimsClientFx() {}

    /** ============================================================
     *  INTRO BANNER — drawn just above the hotbar. 200x24, shown for
     *  BANNER_SHOW ticks, then fades out over BANNER_FADE ticks.
     *============================================================= */
    static final ResourceLocation BANNER = new ResourceLocation("hamstermod", "textures/gui/memory_banner.png");
    /**
     * Banner stays fully visible for 400 ticks, then fades over 20, so it is on screen for 420
     * ticks (21 seconds at 20 ticks per second).
     */
    public static final int BANNER_SHOW = 400, BANNER_FADE = 20;
    /**
     * World game time at which the banner started; -1 means no banner.
     */
    private static long bannerStart = -1;

    /** ============================================================
     *  FLASH — timed full-screen blue fade.
     *============================================================= */
    private static int flashLeft, flashTotal;

    /** ============================================================
     *  SHAKE + RINGS.
     *============================================================= */
    private static int shakeTicks, shakeTotal;
    private static float shakeStrength;
    static final ResourceLocation SHOCKWAVE = new ResourceLocation("hamstermod", "textures/entity/titan_shockwave.png");
    /**
     * start is the world game time at spawn and life is in ticks; radius is how far the ring grows
     * beyond its 0.5 base.
     */
    private record Ring(double x, double y, double z, float radius, int life, long start) {}
    private static final List<Ring> RINGS = new ArrayList<>();

    /** ============================================================
     *  TITAN BOSS BAR — the stock bar is CANCELLED for the titan zombie
     *  and we draw our own from the bar texture (frame, fill, icon slot).
     *============================================================= */
    static final ResourceLocation BOSSBAR = new ResourceLocation("hamstermod", "textures/gui/titan_bossbar.png");

    /** ============================================================
     *  INTRO CUTSCENE — client half.
     *
     *  The CAMERA is an invisible ArmorStand the client views through
     *  while the shots run; the HUD is hidden for the duration.
     *
     *  Message: 5 = start (x = target id, ticks = length), 6 = shot
     *  change (x = target id, ticks = shot), 7 = slash (x), 8 = flash
     *  (ticks = length).
     *============================================================= */

    /** Battle music is a client-tickable sound: the wrapper can fade it out
     *  (its volume eases to 0 over the fade ticks) and then fully stop it. */
    static final class BattleMusic extends AbstractTickableSoundInstance {
        /**
         * fadeLeft of -1 means no fade is running; fadeTotal keeps the length the fade started
         * with.
         */
        private int fadeLeft = -1, fadeTotal;
        BattleMusic(SoundEvent sound) {
            super(sound, ModSounds.MUSIC_SOURCE, RandomSource.m_216327_());
            this.f_119578_ = true; this.f_119579_ = 0; this.f_119582_ = true; this.f_119573_ = 1.0F;
            // No attenuation, so the music does not fall off with distance from the listener.
            this.f_119580_ = SoundInstance.Attenuation.NONE;
        }
        /**
         * A second call during a running fade is ignored, so later requests cannot restart or
         * lengthen it; only cancelFade re-arms it.
         */
        void fadeOut(int ticks) { if (fadeLeft < 0) { fadeLeft = fadeTotal = ticks; } }
        /** Stop immediately — no fade. */
        void halt() { m_119609_(); }
        /** Cancel a running fade and snap back to full volume. */
        void cancelFade() { fadeLeft = -1; this.f_119573_ = 1.0F; }
        /**
         * With fadeOut(20), volume steps 20/20, 19/20 ... 0/20 over 21 ticks, and the tick that
         * reaches 0 also stops the sound.
         */
        @Override public void m_7788_() {
            if (fadeLeft >= 0) {
                this.f_119573_ = Math.max(0f, (float) fadeLeft / fadeTotal);
                if (fadeLeft-- <= 0) m_119609_();
            }
        }
    }

    private static ArmorStand camera;
    /**
     * shotStart holds the cutsceneLeft value when the current shot began, so shotStart -
     * cutsceneLeft is the shot's elapsed ticks. cutsceneHeli of -1 means no target.
     */
    private static int cutsceneHeli = -1, cutsceneLeft, cutsceneTotal, cutsceneShot,
            shotStart;
    /** Where the camera cinematic STARTED (the player's position) —
     *  several shots are placed relative to it. */
    private static Vec3 shotOrigin;
    /**
     * prev/cur pairs let rendering interpolate between ticks; look is the delayed gaze point.
     */
    private static Vec3 prevPos, curPos, look;
    private static float prevYaw, curYaw, prevPitch, curPitch;
    /** The player's hideGui setting from before the cutscene hid the HUD. */
    private static boolean savedHideGui;
    /**
     * Forces the next moveCamera to jump to its pose with no gaze lag or interpolation.
     */
    private static boolean snapNext;

    public static boolean inCutscene() { return cutsceneLeft > 0; }

    /** True while a cutscene is running on shot 2. */
    public static boolean darkShot() { return cutsceneLeft > 0 && cutsceneShot == 2; }

    /** Interpolated camera yaw and pitch of the running cutscene; null
     *  = no override this frame. */
    public static float[] cameraAngles(float pt) {
        // Null when no cutscene is running, so the caller keeps the normal camera.
        if (cutsceneLeft > 0 && camera != null)
            return new float[] { Mth.m_14179_(pt, prevYaw, curYaw),
                    Mth.m_14179_(pt, prevPitch, curPitch) };
        return null;
    }

    private static void startCutscene(int targetHeli, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Save the HUD setting only when no scene is running; a restart mid-scene would otherwise
        // save the forced "hidden" value and leave the HUD hidden afterwards.
        if (cutsceneLeft <= 0) savedHideGui = mc.f_91066_.f_92062_;
        // shotStart equals the full length, so shot 0's elapsed time counts from the start.
        cutsceneHeli = targetHeli; shotStart = ticks; cutsceneTotal = ticks;
        cutsceneLeft = ticks; cutsceneShot = 0;
        shotOrigin = mc.f_91074_.m_20182_();
        // An existing camera is reused when a scene restarts.
        if (camera == null) {
            camera = new ArmorStand(EntityType.f_20529_, mc.f_91073_);
            camera.m_6842_(true); camera.f_19794_ = true;
        }
        snapNext = true;
        // The camera must have a valid pose before the view is switched to it.
        moveCamera();
        mc.m_91118_(camera);
        mc.f_91066_.f_92062_ = true; // no HUD during the cinematic (the player's setting is restored after)
        ModLog.event("[cutscene] client camera start: {} ticks, target {}", ticks, targetHeli);
    }

    private static void switchShot(int targetHeli, int shot) {
        if (cutsceneLeft <= 0) return;
        cutsceneHeli = targetHeli; cutsceneShot = shot;
        // Resetting shotStart restarts the eased t from 0 for the new shot.
        shotStart = cutsceneLeft; snapNext = true; // hard cut, like film
        ModLog.event("[cutscene] shot {} on target {}", shot, targetHeli);
    }

    /** Clear ALL local fx. */
    public static void reset() {
        Minecraft mc = Minecraft.m_91087_();
        // Restore only if a scene was active, so resetting outside a cutscene does not overwrite
        // the player's current setting with a stale saved value.
        if (cutsceneLeft > 0 || camera != null) mc.f_91066_.f_92062_ = savedHideGui;
        cutsceneLeft = 0; camera = null; cutsceneHeli = -1;
        if (mc.f_91074_ != null && mc.m_91288_() != mc.f_91074_) mc.m_91118_(mc.f_91074_);
        ClientMusic.reset();
        bannerStart = -1; shakeTicks = 0; flashLeft = 0; RINGS.clear();
    }

    private static void endCutscene() {
        Minecraft mc = Minecraft.m_91087_();
        cutsceneLeft = 0;
        if (mc.f_91074_ != null) mc.m_91118_(mc.f_91074_);
        mc.f_91066_.f_92062_ = savedHideGui; // back to the player's own HUD pref
        camera = null;
        ModLog.event("[cutscene] client camera end");
    }

    /**
     * Requires world, player and camera to be non-null. Both callers check this first.
     */
    private static void moveCamera() {
        Minecraft mc = Minecraft.m_91087_();
        Entity e = mc.f_91073_.m_6815_(cutsceneHeli);
        // Track one block above the target; with no target, fall back to the player.
        Vec3 tgt = e != null ? e.m_20318_(1.0F).m_82520_(0, 1.0D, 0) : mc.f_91074_.m_20182_();
        // t ramps over the first 70 ticks of a shot, then holds at 1. For example, 35 ticks
        // elapsed gives 0.5, and smoothstep keeps it at 0.5.
        float t = Math.min(1F, (shotStart - cutsceneLeft) / 70F);
        t = t * t * (3 - 2 * t); // smoothstep — the camera CRANES, doesn't snap
        Vec3 p;
        switch (cutsceneShot) {
            case 0 -> { // high and behind the starting spot, sinking slowly
                p = shotOrigin.m_82520_(-10, 14 - 2 * t, -10);
            }
            case 1 -> { // low orbit sweeping across the front
                tgt = tgt.m_82520_(0, -2.5D, 0);
                // Sweeps from -40° to +40° around the target at radius 7.
                double a = Math.toRadians(-40 + 80 * t);
                p = tgt.m_82520_(Math.sin(a) * 7, 0.5, Math.cos(a) * 7);
            }
            case 4 -> { // from behind the starting spot, moving toward the target
                tgt = tgt.m_82520_(0, 4.0D, 0);
                // dn is the horizontal unit direction from the starting spot to the target. Camera
                // runs from 3 blocks behind the start to 1 block past it.
                Vec3 dn = tgt.m_82546_(shotOrigin).m_82542_(1, 0, 1).m_82541_();
                p = shotOrigin.m_82549_(dn.m_82490_(-3 + 4 * t)).m_82520_(0, 2.0D, 0);
            }
            case 5 -> { // orbit at a distance of 10
                tgt = tgt.m_82520_(0, 4.5D, 0);
                // Swings from 60° to 110° around the target.
                double a = Math.toRadians(60 + 50 * t);
                p = tgt.m_82520_(Math.sin(a) * 10, 0.5, Math.cos(a) * 10);
            }
            case 7 -> { // pull back from the starting spot while rising
                tgt = tgt.m_82520_(0, 4.0D, 0);
                Vec3 dn = tgt.m_82546_(shotOrigin).m_82542_(1, 0, 1).m_82541_();
                // Backs off from 2 to 6 blocks behind the start while rising from 3.5 to 4.5
                // blocks.
                p = shotOrigin.m_82549_(dn.m_82490_(-2 - 4 * t)).m_82520_(0, 3.5D + 1.0D * t, 0);
            }
            case 3 -> { // SPOTTED — wide orbit, HIGH, stalking
                tgt = tgt.m_82520_(0, 2.0D, 0);
                // ~140deg swing over 160 ticks
                double a = Math.toRadians(20 + 140 * Math.min(1F, (shotStart - cutsceneLeft) / 160F));
                p = tgt.m_82520_(Math.sin(a) * 12, 3.5 + 2 * t, Math.cos(a) * 12);
            }
            case 6 -> { // side-on view from 20 blocks out, closing in slightly
                tgt = tgt.m_82520_(0, 5.5D, 0);
                Vec3 dn = tgt.m_82546_(shotOrigin).m_82542_(1, 0, 1).m_82541_();
                // dn rotated 90° in the horizontal plane.
                Vec3 side = new Vec3(-dn.f_82481_, 0, dn.f_82479_);
                p = tgt.m_82549_(side.m_82490_(20 - 3 * t)).m_82549_(dn.m_82490_(-6)).m_82520_(0, 1.0D, 0);
            }
            // Also covers shot 2 and any unlisted number. Moves from 4 blocks behind the start to
            // 2 blocks toward the target, 4.5 blocks up.
            default -> { p = shotOrigin.m_82549_(tgt.m_82546_(shotOrigin).m_82542_(1, 0, 1).m_82541_().m_82490_(-4F + 6F * t)).m_82520_(0, 4.5, 0); } // from behind the starting spot toward the target
        }
        // Each tick the gaze covers 35% of the remaining distance to the target; cuts snap it.
        if (snapNext || look == null) look = tgt; else look = look.m_82549_(tgt.m_82546_(look).m_82490_(0.35)); // the GAZE follows, delayed (weight)
        Vec3 dv = look.m_82546_(p);
        // Yaw of 0 faces +Z. A target due +X gives atan2(-1, 0) = -90°. Pitch comes out negative
        // when looking up.
        float ny = (float) (Math.atan2(-dv.f_82479_, dv.f_82481_) * 180 / Math.PI);
        float np = (float) (-(Math.atan2(dv.f_82480_, Math.sqrt(dv.f_82479_ * dv.f_82479_ + dv.f_82481_ * dv.f_82481_))) * 180 / Math.PI);
        if (snapNext || curPos == null) {
            curPos = p; prevPos = p; curYaw = ny; prevYaw = ny; curPitch = np; prevPitch = np; snapNext = false;
        } else {
            prevPos = curPos; curPos = p;
            // Adding the wrapped difference keeps yaw continuous across ±180. From 170 toward -170
            // it moves +20 to 190 instead of spinning back. curYaw may therefore leave ±180.
            prevYaw = curYaw; curYaw += Mth.m_14177_(ny - curYaw); prevPitch = curPitch; curPitch = np;
        }
        // Set both previous and current position/rotation so rendering interpolates between ticks.
        camera.f_19854_ = camera.f_19790_ = prevPos.f_82479_; camera.f_19855_ = camera.f_19791_ = prevPos.f_82480_; camera.f_19856_ = camera.f_19792_ = prevPos.f_82481_;
        camera.m_20343_(curPos.f_82479_, curPos.f_82480_, curPos.f_82481_);
        camera.f_19859_ = prevYaw; camera.m_146922_(curYaw);
        camera.f_19860_ = prevPitch; camera.m_146926_(curPitch);
        camera.f_20885_ = camera.f_20886_ = curYaw;
    }

    /** Music and the cutscene/shake/flash counters advance here, once per client tick. */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // Music advances every tick, even with no cutscene or world.
        King2Music.tick();
        ClientMusic.tick();
        if (flashLeft > 0) flashLeft--;
        if (shakeTicks > 0) shakeTicks--;
        if (cutsceneLeft > 0) {
            // A scene must END whenever its world, player or camera is gone.
            if (mc.f_91073_ == null || mc.f_91074_ == null || camera == null) { cutsceneLeft = 0; camera = null; }
            else if (--cutsceneLeft <= 0) { endCutscene(); }
            else {
                moveCamera();
                if (mc.m_91288_() != camera) mc.m_91118_(camera); // take the view back if something else set it
            }
        }
        // The banner is cleared whenever there is no world.
        if (mc.f_91073_ == null) { bannerStart = -1; /* banner is world-scoped */ }
    }

    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress e) {
        Component name = e.getBossEvent().m_18861_();
        // Matched by translation key only; bars with literal names keep the stock look.
        if (!(name.m_214077_() instanceof TranslatableContents tc)
                || !tc.m_237508_().equals("entity.hamstermod.titan_zombie")) return;
        e.setCanceled(true); // hide the stock colored bar
        GuiGraphics g = e.getGuiGraphics();
        Minecraft mc = Minecraft.m_91087_();
        int x = e.getX(), y = e.getY(), bw = 182, bh = 12;
        RenderSystem.enableBlend();
        // background frame, then the fill from the second texture row
        g.m_280163_(BOSSBAR, x, y, 0.0F, 0.0F, bw, bh, 256, 64);
        // Progress 0..1 scaled to pixels; 0.5 gives 91 of 182. A zero width is skipped.
        int pw = (int) (e.getBossEvent().m_142717_() * bw);
        if (pw > 0) g.m_280163_(BOSSBAR, x, y, 0.0F, 12.0F, pw, bh, 256, 64);
        g.m_280163_(BOSSBAR, x - 14, y, 184.0F, 0.0F, 12, 12, 256, 64); // the icon slot
        RenderSystem.disableBlend();
        net.minecraft.client.gui.Font font = mc.f_91062_;
        // Name centred on screen, 9 pixels above the bar.
        g.m_280614_(font, name, (g.m_280182_() - font.m_92852_(name)) / 2, y - 9, 0xFFFFFF, true);
        e.setIncrement(23); // spacing so following bars don't overlap this one
    }

    public static void renderRings(RenderLevelStageEvent e) {
        // The event fires for every stage; rings draw only once, after particles.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || RINGS.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) { RINGS.clear(); return; } // rings are world-scoped
        Vec3 cam = e.getCamera().m_90583_();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        RenderType rt = RenderType.m_234338_(SHOCKWAVE);
        VertexConsumer vc = buf.m_6299_(rt);
        PoseStack pose = e.getPoseStack();
        // Same clock as Ring.start: world ticks plus the partial tick.
        float now = mc.f_91073_.m_46467_() + e.getPartialTick();
        // Expired rings are pruned before drawing, so k never exceeds 1 and alpha never goes
        // negative.
        RINGS.removeIf(r -> now - r.start() > r.life());
        for (Ring r : RINGS) {
            // Clamped at 0 in case a ring's start lies ahead of the interpolated clock.
            float k = Math.max(0, (now - r.start()) / r.life());
            // At k=0.5 the ring has covered 75% of its growth: 0.5 + 0.75 × radius.
            float rad = 0.5F + (r.radius()) * (1 - (1 - k) * (1 - k)); // ease-out wavefront
            int a = (int) (255 * (1 - k));
            pose.m_85836_();
            // Level poses are camera-relative, so positions are offset by the camera.
            pose.m_85837_(r.x() - cam.f_82479_, r.y() - cam.f_82480_, r.z() - cam.f_82481_);
            Matrix4f m = pose.m_85850_().m_252922_();
            Matrix3f n = pose.m_85850_().m_252943_();
            // Corners of a flat quad with UVs; y is 0, so it lies in the horizontal plane.
            float[][] v = { {-rad, -rad, 0, 0}, {-rad, rad, 0, 1}, {rad, rad, 1, 1}, {rad, -rad, 1, 0} };
            // double-sided so culling never eats the ring on any approach
            for (int side = 0; side < 2; side++) for (int i = 0; i < 4; i++) {
                // The second pass reverses vertex order, flipping the winding.
                float[] q = v[side == 0 ? i : 3 - i];
                // Full-bright light and an upward normal, so brightness ignores the surroundings.
                vc.m_252986_(m, q[0], 0, q[1]).m_6122_(255, 255, 255, a).m_7421_(q[2], q[3])
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(0xF000F0).m_252939_(n, 0, 1, 0).m_5752_();
            }
            pose.m_85849_();
        }
        // The ring batch is flushed immediately.
        buf.m_109912_(rt);
    }

    public static final IGuiOverlay BANNER_OVERLAY = (gui, g, pt, w, h) -> {
        Minecraft mc = Minecraft.m_91087_();
        // Hidden whenever the HUD is hidden, which includes the cutscene.
        if (bannerStart < 0 || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
        float t = (float) (mc.f_91073_.m_46467_() - bannerStart) + pt;
        if (t > BANNER_SHOW + BANNER_FADE) { if (t > 0) bannerStart = -1; return; }
        if (t < 0) return; // start lies ahead of the client clock — hold off until time catches up
        // At t=410, alpha is 1 - 10/20 = 0.5.
        float a = t <= BANNER_SHOW ? 1F : 1F - (t - BANNER_SHOW) / BANNER_FADE;
        // Fade in over 6 ticks; t=3 gives 0.5.
        a = Math.min(a, Math.min(1F, t / 6F)); // quick fade-in at the start
        int bw = 200, bh = 24, px = (w - bw) / 2, py = h - 59 - bh; // just above the hotbar
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.m_280246_(1F, 1F, 1F, a); // FADE the bg WITH the text
        g.m_280163_(BANNER, px, py, 0.0F, 0.0F, bw, bh, bw, bh);
        g.m_280246_(1F, 1F, 1F, 1F);
        // The font draws alpha values under 4 fully opaque, so the floor of 5 keeps faded text
        // from flashing back.
        int al = Math.max(5, (int) (a * 255)) << 24;
        Component name =
                Component.m_237115_("hud.hamstermod.memory");
        g.m_280614_(mc.f_91062_, name, (w - mc.f_91062_.m_92852_(name)) / 2, py + (bh - 8) / 2, 0xFFF4D8 | al, true);
        RenderSystem.disableBlend();
    };

    public static final IGuiOverlay FLASH_OVERLAY = (gui, g, pt, w, h) -> {
        if (flashLeft <= 0) return;
        // flashTotal is at least 1 (see handle). Halfway through, a is 0.5, giving alpha 100 of a
        // 200 maximum.
        float a = Math.max(0, (flashLeft - pt) / flashTotal);
        RenderSystem.enableBlend();
        g.m_280509_(0, 0, w, h, ((int) (a * 200) << 24) | 0x3FA9FF); // blue flash
        RenderSystem.disableBlend();
    };

    public static float[] shake(float pt) {
        if (shakeTicks <= 0 || Minecraft.m_91087_().f_91073_ == null) return null;
        // Amplitude falls linearly to 0. With strength 1 at the start, it is 2.5.
        float k = (float) (shakeTicks - pt) / shakeTotal * shakeStrength * 2.5F;
        // Phase follows world time, so the wobble stays continuous between frames. The three axes
        // use different frequencies and scales.
        float t = (float) (Minecraft.m_91087_().f_91073_.m_46467_() + pt) * 2.3F;
        return new float[] { Mth.m_14031_(t) * k,
                Mth.m_14089_(t * 1.7F) * k * 0.6F,
                Mth.m_14031_(t * 1.3F) * k * 0.8F };
    }

    /**
     * Kinds 0 to 10; any other kind is ignored.
     */
    public static void handle(int kind, int ticks, float strength, double x, double y, double z) {
        Minecraft mc = Minecraft.m_91087_();
        switch (kind) {
            case 0 -> bannerStart = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : -1; // kind=0: intro banner
            case 1 -> { // music requests DON'T stomp a boss theme already playing
                if (!ClientMusic.ARBITER.playing("boss_music")) ClientMusic.request("battle_music", "hims_memory");
            }
            // Fade length is at least one tick.
            case 2 -> ClientMusic.release("battle_music", Math.max(1, ticks)); // kind=2: battle theme out
            case 3 -> { shakeTotal = ticks; shakeTicks = ticks; shakeStrength = strength; } // kind=3: impact shake
            case 4 -> { if (mc.f_91073_ != null) RINGS.add(new Ring(x, y, z, strength, ticks, mc.f_91073_.m_46467_())); } // kind=4: shockwave ring
            // x carries an entity id, rounded to int.
            case 5 -> startCutscene(Math.round((float) x), ticks); // kind=5: cutscene start
            case 6 -> switchShot((int) Math.round(x), ticks); // kind=6: shot switch
            case 7 -> RobotFx.addSlash((int) Math.round(x)); // kind=7: slash
            case 8 -> flashLeft = flashTotal = Math.max(1, ticks); // kind=8: flash
            case 9 -> ClientMusic.request("boss_music", "king"); // kind=9: the King's boss theme
            case 10 -> ClientMusic.release("boss_music", Math.max(1, ticks)); // kind=10: boss theme out
            default -> {}
        }
    }

}
