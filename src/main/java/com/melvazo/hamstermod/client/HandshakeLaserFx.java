/*
 * Draws a timed laser effect in the world after particles have rendered. fire stores a start tick,
 * duration, ground point, height and ship id in static fields, and render reads them on each
 * render-stage event until the duration passes. The beam runs from a point above the ground, or
 * just below the ship entity when it is loaded and alive, down to the ground. It is drawn as three
 * stacked strips and three camera-facing orbs whose width and alpha fade in and out. Geometry is
 * built relative to the camera and sent through quad, which writes each quad in both windings via
 * v. A separate sphere timer set by begin feeds age and the visibility windows, and reset clears
 * both timers.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.entity.StrikeCraft;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Client-side drawing of the handshake laser: glowing strips and
 * camera-facing orbs built from quads.
 */
public final class HandshakeLaserFx {

    // sphere animation: start tick, centre and the ship found near it
    private static long start = -1;
    private static Vec3 center = Vec3.f_82478_;
    private static int shipId = -1;
    // the laser
    private static long laserStart = -1;
    /**
     * Laser lifetime in ticks; fire clamps it to at least 1.
     */
    private static int laserTicks;
    private static Vec3 laserGround = Vec3.f_82478_;
    /**
     * Fallback height of the beam's top above laserGround, used when the ship entity cannot be
     * found.
     */
    private static float laserHeight;
    /**
     * Entity id looked up every frame so the beam's top can follow the ship.
     */
    private static int laserShip = -1;
    /** Number of frames the laser actually drew. */
    public static int framesDrawn;

    private HandshakeLaserFx() {
    }

    /** Starts the sphere animation around the given centre. */
    public static void begin(Vec3 c) {
        Minecraft mc = Minecraft.m_91087_();
        // With no world loaded, start stays -1, which age reports as inactive.
        start = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : -1;
        center = c;
        shipId = -1;
    }

    /**
     * Stops both timers: render and laserActive check laserStart < 0, and age checks start < 0.
     */
    public static void reset() {
        start = -1;
        shipId = -1;
        laserStart = -1;
    }

    /** Starts the laser from the ship down to the given ground position. */
    public static void fire(int ship, Vec3 ground, float height, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        laserStart = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : -1;
        // A zero or negative duration still gives a laser lasting one tick.
        laserTicks = Math.max(1, ticks);
        laserGround = ground;
        laserHeight = height;
        laserShip = ship;
        framesDrawn = 0;
        ModLog.event(
                "[handshake] client: laser at {} from {} blocks up for {} ticks", ground, height, ticks);
    }

    public static boolean laserActive() {
        Minecraft mc = Minecraft.m_91087_();
        // Counts whole ticks only, with laserTicks inclusive: laserTicks 40 fired at tick 100
        // stays active through tick 140. Unlike render, it never clears laserStart.
        return laserStart >= 0 && mc.f_91073_ != null && mc.f_91073_.m_46467_() - laserStart <= laserTicks;
    }

    /** Animation age in client ticks, or -1 inactive. */
    public static float age(float pt) {
        Minecraft mc = Minecraft.m_91087_();
        // Adds the partial tick to the whole-tick difference so the age moves smoothly between
        // ticks; 10 ticks elapsed with pt 0.5 gives 10.5.
        return start >= 0 && mc.f_91073_ != null ? (float) (mc.f_91073_.m_46467_() - start) + pt : -1f;
    }

    /** Whether the charge orb shows at the given animation age. */
    public static boolean chargeVisible(float a) {
        // This window overlaps beamVisible's, so for ages from 95 up to 97 both return true.
        return a >= 35 && a < 97;
    }

    public static boolean beamVisible(float a) {
        return a >= 95 && a < 160;
    }

    private static StrikeCraft ship() {
        Minecraft mc = Minecraft.m_91087_();
        if (shipId >= 0 && mc.f_91073_.m_6815_(shipId) instanceof StrikeCraft.MothershipHims s && s.m_6084_()) return s;
        StrikeCraft best = null;
        double bd = Double.MAX_VALUE;
        for (StrikeCraft.MothershipHims s : mc.f_91073_.m_45976_(StrikeCraft.MothershipHims.class,
                new AABB(center, center).m_82400_(320))) {
            double d = s.m_20238_(center);
            if (d < bd) {
                bd = d;
                best = s;
            }
        }
        shipId = best != null ? best.m_19879_() : -1;
        return best;
    }

    public static void render(RenderLevelStageEvent event) {
        // The event fires for every stage, and only this one draws.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (laserStart < 0) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            // Clearing the start keeps a laser fired before the world went away from resuming
            // later.
            laserStart = -1;
            return;
        }

        float pt = event.getPartialTick();

        float fa = (float) (mc.f_91073_.m_46467_() - laserStart) + pt;
        // Once the fractional age passes laserTicks, the state is cleared, so later frames return
        // at the laserStart check.
        if (fa > laserTicks) {
            laserStart = -1;
            return;
        }
        Vec3 core = laserGround.m_82520_(0, laserHeight, 0);
        // A present, alive ship overrides the fallback top with its position for this partial
        // tick, 4 blocks lower.
        if (mc.f_91073_.m_6815_(laserShip) instanceof StrikeCraft.MothershipHims s && s.m_6084_()) {
            core = s.m_20318_(pt).m_82520_(0, -4, 0);
        }
        Vec3 ground = laserGround;
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack ps = event.getPoseStack();
        // Vertices collect in the shared buffer source and are flushed for this render type at the
        // end, so they draw this frame.
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110502_());
        Matrix4f m = ps.m_85850_().m_252922_();
        float time = mc.f_91073_.m_46467_() + pt;
        // Ramps from 0 to 1 over the first 3 ticks and back to 0 over the last 20. For laserTicks
        // 60: fa 1.5 gives 0.5, fa 30 gives 1, and fa 50 gives (60-50)/20 = 0.5.
        float fade = fa < 3 ? fa / 3f : (fa > laserTicks - 20 ? Math.max(0, (laserTicks - fa) / 20f) : 1f);
        // Scales the outer widths by up to 12 percent either way over time.
        float wob = 1f + 0.12f * Mth.m_14031_(time * 2.3f);
        // the beam: thick cyan shell, bright core, white-hot centre
        beam(vc, m, cam, core, ground, 5.0f * wob * fade, 0.2f, 0.7f, 1.0f, 0.35f * fade);
        beam(vc, m, cam, core, ground, 2.8f * wob * fade, 0.45f, 0.9f, 1.0f, 0.6f * fade);
        // The innermost strip skips the wobble, so the centre line keeps a steady width.
        beam(vc, m, cam, core, ground, 1.2f * fade, 1.0f, 1.0f, 1.0f, 0.95f * fade);
        // ship-end orb and ground impact bloom
        orb(vc, m, cam, core, 7.0f * wob * fade, 0.5f, 0.9f, 1.0f, 0.7f * fade);
        // Both ground orbs sit 1 block above the impact point.
        orb(vc, m, cam, ground.m_82520_(0, 1, 0), 9.0f * wob * fade, 0.6f, 0.95f, 1.0f, 0.75f * fade);
        orb(vc, m, cam, ground.m_82520_(0, 1, 0), 4.0f * fade, 1.0f, 1.0f, 1.0f, 0.9f * fade);
        buf.m_109912_(RenderType.m_110502_());
        // Counted only after a full draw, not on frames that return early.
        framesDrawn++;
    }

    private static void orb(VertexConsumer vc, Matrix4f m, Vec3 cam, Vec3 p, float s, float r, float g, float b, float a) {
        // Builds two axes of length s that are perpendicular to the line of sight, so the quad
        // faces the camera. Past 0.95 vertical, the reference switches to the x axis so the cross
        // product does not collapse to zero.
        Vec3 view = p.m_82546_(cam).m_82541_();
        Vec3 up = Math.abs(view.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 x = view.m_82537_(up).m_82541_().m_82490_(s);
        Vec3 y = view.m_82537_(x).m_82541_().m_82490_(s);
        Vec3 c = p.m_82546_(cam);
        quad(vc, m, c.m_82546_(x).m_82546_(y), c.m_82549_(x).m_82546_(y),
                c.m_82549_(x).m_82549_(y), c.m_82546_(x).m_82549_(y), r, g, b, a);
        // second quad turned 45 degrees for a star-shaped flare
        Vec3 x2 = x.m_82549_(y).m_82490_(0.7071), y2 = y.m_82546_(x).m_82490_(0.7071);
        // Scaling the sum and difference of x and y by 0.7071 keeps their length at s, so both
        // quads span the same size.
        quad(vc, m, c.m_82546_(x2).m_82546_(y2), c.m_82549_(x2).m_82546_(y2),
                c.m_82549_(x2).m_82549_(y2), c.m_82546_(x2).m_82549_(y2), r, g, b, a);
    }

    private static void beam(VertexConsumer vc, Matrix4f m, Vec3 cam, Vec3 a, Vec3 b, float w, float r, float g, float bl, float al) {
        // Skips strips that have faded to almost nothing near the end of the laser.
        if (w <= 0.01f) return;
        Vec3 dir = b.m_82546_(a).m_82541_();
        Vec3 mid = a.m_82549_(b).m_82490_(0.5);
        // The offset is perpendicular to both the beam and the view of its midpoint, so the strip,
        // 2w wide, turns toward the camera around its own axis.
        Vec3 side = dir.m_82537_(mid.m_82546_(cam)).m_82541_().m_82490_(w);
        Vec3 ca = a.m_82546_(cam), cb = b.m_82546_(cam);
        quad(vc, m, ca.m_82546_(side), ca.m_82549_(side), cb.m_82549_(side), cb.m_82546_(side), r, g, bl, al);
    }

    private static void ring(VertexConsumer vc, Matrix4f m, Vec3 cam, Vec3 c, float rad, float w, float rot,
                              float r, float g, float b, float a) {
        Vec3 cc = c.m_82546_(cam);
        int n = 16;
        for (int i = 0; i < n; i++) {
            double a0 = rot + i * Math.PI * 2 / n;
            double a1 = rot + (i + 1) * Math.PI * 2 / n;
            Vec3 p0 = cc.m_82520_(Math.cos(a0) * rad, 0, Math.sin(a0) * rad);
            Vec3 p1 = cc.m_82520_(Math.cos(a1) * rad, 0, Math.sin(a1) * rad);
            Vec3 up = new Vec3(0, w, 0);
            quad(vc, m, p0.m_82546_(up), p1.m_82546_(up), p1.m_82549_(up), p0.m_82549_(up), r, g, b, a);
        }
    }

    private static void quad(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float r, float g, float bl, float al) {
        // emitted in both windings so the quad shows from either side
        v(vc, m, a, r, g, bl, al);
        // Corners must come in order around the quad, as orb and beam pass them.
        v(vc, m, b, r, g, bl, al);
        v(vc, m, c, r, g, bl, al);
        v(vc, m, d, r, g, bl, al);
        v(vc, m, d, r, g, bl, al);
        v(vc, m, c, r, g, bl, al);
        v(vc, m, b, r, g, bl, al);
        v(vc, m, a, r, g, bl, al);
    }

    private static void v(VertexConsumer vc, Matrix4f m, Vec3 p, float r, float g, float b, float a) {
        // Coordinates are camera-relative before being narrowed to float, so they stay small. The
        // call chain writes position through the pose matrix, then colour, then ends the vertex.
        vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(r, g, b, a).m_5752_();
    }
}
