/*
 * Draws client-side combat effects into the world after particles: translucent spherical shells
 * around shielding robots, and brief arc-shaped slashes in front of robots. addSlash records a
 * robot id with the wall-clock time, and render later looks that id up in the level. render finds
 * shields by scanning all loaded entities and finds slashes from the recorded list, which it
 * prunes once entries are older than SLASH_MS. Each effect is drawn in two passes, default texture
 * first and then the red one for SpeakerHimsRobot instances. sphere and arc emit quads through
 * vertex, inside the camera-relative pose that render sets up.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;
import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Pure client-side combat effects — nothing here is an entity.
 *
 *  - Shield Skill: a translucent shell around every shielding robot.
 *  - Main-weapon slash: a short-lived 3D energy arc in front of the robot.
 */
public final class RobotFx {

    private RobotFx() {}

    static final ResourceLocation SHIELD =
            new ResourceLocation("hamstermod", "textures/entity/energy_shield.png");
    static final ResourceLocation SLASH =
            new ResourceLocation("hamstermod", "textures/entity/energy_slash.png");
    /** Red variants, used for the speaker robot. */
    static final ResourceLocation SHIELD_RED =
            new ResourceLocation("hamstermod", "textures/entity/energy_shield_red.png");
    static final ResourceLocation SLASH_RED =
            new ResourceLocation("hamstermod", "textures/entity/energy_slash_red.png");

    /**
     * Slash lifetime in wall-clock milliseconds, so it does not depend on tick rate or partial
     * ticks.
     */
    private static final long SLASH_MS = 320;

    /**
     * robotId is resolved again every frame, so a slash whose robot has left the level is skipped
     * but stays listed until it expires.
     */
    private record Slash(int robotId, long born) {}

    /**
     * Holds slashes from addSlash until render drops them after SLASH_MS.
     */
    private static final List<Slash> SLASHES = new ArrayList<>();

    /** Drops all pending slashes. */
    public static void clear() {
        SLASHES.clear();
    }

    /**
     * Only the id and creation time are stored, with no reference to the entity.
     */
    public static void addSlash(int robotId) {
        SLASHES.add(new Slash(robotId, System.currentTimeMillis()));
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        // Without a level, no robot can be looked up, so pending slashes are discarded.
        if (mc.f_91073_ == null) { SLASHES.clear(); return; }

        float partial = event.getPartialTick();
        // Subtracted from every interpolated robot position, so the pose translations are relative
        // to the camera.
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        // --- Shield shells ---
        for (int pass = 0; pass < 2; pass++) {
        // Pass 0 draws non-speaker robots and pass 1 draws SpeakerHimsRobot. The buffer is fetched
        // lazily, so a pass with no matching robot neither opens nor ends its render type.
        boolean red = pass == 1;
        RenderType shieldType = RenderType.m_234338_(red ? SHIELD_RED : SHIELD);
        VertexConsumer c = null;
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof HamsterRobot robot)) continue;
            if (!robot.isShielding(partial) || (robot instanceof SpeakerHimsRobot) != red) continue;
            if (c == null) c = buffers.m_6299_(shieldType);
            // Fades in at the start and out at the end of the shield time, flickering.
            float main = robot.shieldTicksLeft(partial);
            // main is the shield ticks left. At 95 left, fade = 1 × 5/6 ≈ 0.83, and at 5 left it
            // is 0.5 × 1 = 0.5. The flicker factor below then scales this by 0.43 to 0.67.
            float fade = Math.min(1f, main / 10f) * Math.min(1f, (100f - main) / 6f);
            fade *= 0.55f + 0.12f * Mth.m_14031_((robot.f_19797_ + partial) * 0.4f);

            // Interpolates between the previous and current tick position. The +2.8 lifts the
            // shell centre above the robot's feet.
            double x = Mth.m_14139_(partial, robot.f_19854_, robot.m_20185_()) - cam.f_82479_;
            double y = Mth.m_14139_(partial, robot.f_19855_, robot.m_20186_()) + 2.8 - cam.f_82480_;
            double z = Mth.m_14139_(partial, robot.f_19856_, robot.m_20189_()) - cam.f_82481_;
            pose.m_85836_();
            pose.m_85837_(x, y, z);
            // Uses radius 4.2. The spin term scrolls the V texture coordinate slowly with age.
            sphere(pose, c, 4.2f, fade, (robot.f_19797_ + partial) * 0.01f);
            pose.m_85849_();
        }
        // Ends this texture's batch before the next pass switches texture.
        if (c != null) buffers.m_109912_(shieldType);
        }

        // --- Lingering slashes (3D energy arcs) ---
        long now = System.currentTimeMillis();
        // Prunes before drawing, so t below stays within 0..1.
        SLASHES.removeIf(s -> now - s.born > SLASH_MS);
        // Skipped entirely when nothing is left. Unlike the shields, a buffer is opened in each
        // pass even if no slash matches.
        for (int pass = 0; pass < 2 && !SLASHES.isEmpty(); pass++) {
            boolean red = pass == 1;
            RenderType slashType = RenderType.m_234338_(red ? SLASH_RED : SLASH);
            VertexConsumer sc = buffers.m_6299_(slashType);
            for (Slash s : SLASHES) {
                if (!(mc.f_91073_.m_6815_(s.robotId) instanceof HamsterRobot robot)) continue;
                if (robot instanceof SpeakerHimsRobot != red) continue;
                // At 160 ms old, t = 0.5, fade = 0.5 and spread = 15, so the arc spans -65° to
                // 95°.
                float t = (now - s.born) / (float) SLASH_MS; // 0..1
                float fade = 1f - t;
                double px = Mth.m_14139_(partial, robot.f_19854_, robot.m_20185_()) - cam.f_82479_;
                double py = Mth.m_14139_(partial, robot.f_19855_, robot.m_20186_()) + 2.6 - cam.f_82480_;
                double pz = Mth.m_14139_(partial, robot.f_19856_, robot.m_20189_()) - cam.f_82481_;
                pose.m_85836_();
                pose.m_85837_(px, py, pz);
                // Turn the arc to face along the robot's yaw.
                pose.m_252781_(com.mojang.math.Axis.f_252436_
                        .m_252977_(-robot.m_146908_()));
                // As the slash ages the arc sweeps sideways and fades out.
                float spread = 30f * t;
                // The inner radius is 1.5 and the outer radius is 6.5, measured from the robot's
                // raised centre.
                arc(pose, sc, 1.5f, 6.5f, -80f + spread, 80f + spread, fade);
                pose.m_85849_();
            }
            buffers.m_109912_(slashType);
        }
    }

    /** UV sphere as a short-lived energy shell. */
    private static void sphere(PoseStack pose, VertexConsumer c, float r, float alpha, float spin) {
        // 10 rings × 18 segments gives 180 quads per shell.
        int rings = 10, segs = 18;
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nm = pose.m_85850_().m_252943_();
        for (int i = 0; i < rings; i++) {
            // Pitch runs from -22.5° at i = 0 up to 90° at i = rings, so the shell is open below
            // that latitude.
            float p0 = (-0.25f + i / (float) rings * 1.25f) * 1.5707964f; // from below the equator up to the top pole
            float p1 = (-0.25f + (i + 1) / (float) rings * 1.25f) * 1.5707964f;
            for (int j = 0; j < segs; j++) {
                float y0 = j / (float) segs * 6.2831855f;
                float y1 = (j + 1) / (float) segs * 6.2831855f;
                // The texture wraps 3 times around the sphere horizontally and 2 times from bottom
                // to pole.
                float u0 = j / (float) segs * 3f, u1 = (j + 1) / (float) segs * 3f;
                float v0 = i / (float) rings * 2f + spin, v1 = (i + 1) / (float) rings * 2f + spin;
                vertex(c, mat, nm, point(r, p0, y0), u0, v0, alpha);
                vertex(c, mat, nm, point(r, p1, y0), u0, v1, alpha);
                vertex(c, mat, nm, point(r, p1, y1), u1, v1, alpha);
                vertex(c, mat, nm, point(r, p0, y1), u1, v0, alpha);
            }
        }
    }

    /**
     * Spherical to Cartesian conversion with y up. yaw is measured in the x–z plane starting from
     * +x.
     */
    private static float[] point(float r, float pitch, float yaw) {
        return new float[] {
                r * Mth.m_14089_(pitch) * Mth.m_14089_(yaw),
                r * Mth.m_14031_(pitch),
                r * Mth.m_14089_(pitch) * Mth.m_14031_(yaw)};
    }

    /** Flat arc segment: inner edge short, outer edge far (→ it looks like a slash). */
    private static void arc(PoseStack pose, VertexConsumer c, float r0, float r1,
                            float deg0, float deg1, float alpha) {
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nm = pose.m_85850_().m_252943_();
        int segs = 12;
        for (int i = 0; i < segs; i++) {
            // Splits the range into 12 equal steps. For the 160° span used by render, each step is
            // about 13.3°.
            float a0 = deg0 + (deg1 - deg0) * i / segs;
            float a1 = deg0 + (deg1 - deg0) * (i + 1) / segs;
            float u0 = i / (float) segs, u1 = (i + 1) / (float) segs;
            // The arc is drawn in the local frame: yaw is applied in the caller.
            float s0 = (float) Math.toRadians(a0), s1 = (float) Math.toRadians(a1);
            // Slants the arc: at -80° the point rises by about 0.59, and at +80° it drops by the
            // same amount.
            float tilt0 = 0.6f * Mth.m_14031_(s0), tilt1 = 0.6f * Mth.m_14031_(s1);
            // Inner-edge vertices take v = 1 and outer-edge vertices v = 0, so the texture runs
            // along the radius.
            vertex(c, mat, nm, new float[] {Mth.m_14031_(s0) * r0, -tilt0, Mth.m_14089_(s0) * r0}, u0, 1f, alpha);
            vertex(c, mat, nm, new float[] {Mth.m_14031_(s0) * r1, -tilt0, Mth.m_14089_(s0) * r1}, u0, 0f, alpha);
            vertex(c, mat, nm, new float[] {Mth.m_14031_(s1) * r1, -tilt1, Mth.m_14089_(s1) * r1}, u1, 0f, alpha);
            vertex(c, mat, nm, new float[] {Mth.m_14031_(s1) * r0, -tilt1, Mth.m_14089_(s1) * r0}, u1, 1f, alpha);
        }
    }

    private static void vertex(VertexConsumer c, Matrix4f mat, Matrix3f nm,
                               float[] p, float u, float v, float alpha) {
        // Full-bright light and a fixed up normal make the effect ignore world lighting. Alpha is
        // clamped at 0 so a negative fade never reaches the colour.
        c.m_252986_(mat, p[0], p[1], p[2])
                .m_85950_(1f, 1f, 1f, Math.max(0f, alpha))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(nm, 0f, 1f, 0f)
                .m_5752_();
    }
}
