package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.network.LaserBeamPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Client-side store of the laser beams the robots fire. Each beam is drawn as two crossed
 *  quads with its kind's texture (see {@link LaserBeamPacket#TEXTURES}), width and lifetime,
 *  fading out over that lifetime and then dropped. */
public final class RobotBeams {
    private RobotBeams() {}

    public static final ResourceLocation TEXTURE =
            new ResourceLocation("hamstermod", "textures/entity/hamster_beam.png");

    /** The per-kind textures, index-aligned with the server's kind byte. */
    private static final ResourceLocation[] TEX = Arrays.stream(LaserBeamPacket.TEXTURES)
            .map(RobotBeams::tex).toArray(ResourceLocation[]::new);

    private static ResourceLocation tex(String n) {
        return new ResourceLocation("hamstermod", "textures/entity/" + n + ".png");
    }

    /** Half-width per kind. */
    private static final float[] WIDTH =
            {0.12f, 0.45f, 0.07f, 0.28f, 0.15f, 0.95f, 0.45f, 0.12f, 0.07f, 0.12f, 0.60f, 0.10f, 0.26f};
    /** Lifetime per kind, in milliseconds. */
    private static final long[] LIFE =
            {300, 650, 250, 650, 400, 1600, 650, 300, 250, 300, 650, 350, 500};

    private record Beam(Vec3 from, Vec3 to, long born, int kind) {}

    /**
     * A plain list with no locking, so add, clear and render must all run on the same thread.
     */
    private static final List<Beam> BEAMS = new ArrayList<>();

    public static void clear() {
        BEAMS.clear();
    }

    /** Beam of kind 0. */
    public static void add(Vec3 from, Vec3 to) {
        add(from, to, 0);
    }

    /** Typed beam: kind selects texture, width and lifetime, clamped to the known kinds. */
    public static void add(Vec3 from, Vec3 to, int kind) {
        // Kind is clamped against TEX only, and WIDTH and LIFE are read with the same index. Both
        // arrays need at least as many entries as the texture list. An out-of-range kind draws as
        // the nearest end kind.
        BEAMS.add(new Beam(from, to, System.currentTimeMillis(), Math.max(0, Math.min(TEX.length - 1, kind))));
    }

    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || BEAMS.isEmpty()) return;
        long now = System.currentTimeMillis();
        // Beams are pruned only here, and only while at least one beam exists.
        BEAMS.removeIf(b -> now - b.born() > LIFE[b.kind()]); // self-clearing — no packet
        Camera cam = e.getCamera();
        Vec3 camPos = cam.m_90583_();
        PoseStack ps = e.getPoseStack();
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        // One batch per kind: all beams of a kind go into one buffer, flushed once.
        for (int k = 0; k < TEX.length; k++) {
            RenderType type = RenderType.m_234338_(TEX[k]);
            VertexConsumer vc = null;
            for (Beam b : BEAMS) {
                if (b.kind() != k) continue;
                if (vc == null) vc = buffers.m_6299_(type);
                // Fades linearly over the kind's lifetime.
                float alpha = 1.0f - (float) (now - b.born()) / LIFE[k];
                // Some kinds also narrow as they fade.
                float w = WIDTH[k] * (k == 1 || k == 6 || k == 10 || k == 12 ? 0.6f + 0.4f * alpha : k == 5
                        ? 0.35f + 0.65f * alpha * alpha : 1.0f);
                // Vertices are placed relative to the camera position.
                Vec3 s = b.from().m_82546_(camPos);
                Vec3 tEnd = b.to().m_82546_(camPos);
                Vec3 dir = tEnd.m_82546_(s).m_82541_();
                // For a near-vertical beam, the cross product with world up would be almost zero,
                // so the x axis is used instead.
                Vec3 up = Math.abs(dir.f_82480_) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
                // Two perpendicular planes -> an X cross-section, never invisible edge-on.
                Vec3 s1 = dir.m_82537_(up).m_82541_().m_82490_(w);
                Vec3 s2 = dir.m_82537_(s1).m_82541_().m_82490_(w);
                // v runs along the beam's length.
                float len = (float) b.from().m_82554_(b.to());
                quad(ps, vc, s, tEnd, s1, len, alpha);
                quad(ps, vc, s, tEnd, s2, len, alpha);
            }
            // Each kind is flushed once after all its beams. Kinds with no live beams neither
            // fetch nor flush a buffer.
            if (vc != null) buffers.m_109912_(type);
        }
    }

    private static void quad(PoseStack ps, VertexConsumer vc, Vec3 s, Vec3 e, Vec3 side, float len, float alpha) {
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f normal = ps.m_85850_().m_252943_();
        // Full-bright light, so beams look the same in dark and lit areas.
        int light = 0xF000F0;
        // The texture repeats every 4 blocks along the beam.
        v(vc, pose, normal, s.m_82546_(side), 0, 0, alpha, light);
        v(vc, pose, normal, s.m_82549_(side), 1, 0, alpha, light);
        // For example, a 10-block beam ends at v 2.5.
        v(vc, pose, normal, e.m_82549_(side), 1, len / 4, alpha, light);
        v(vc, pose, normal, e.m_82546_(side), 0, len / 4, alpha, light);
    }

    private static void v(VertexConsumer vc, Matrix4f pose, Matrix3f normal, Vec3 p, float u, float vCoord,
                          float alpha, int light) {
        // White vertex color: the texture keeps its own colors, only the alpha fades.
        vc.m_252986_(pose, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(1f, 1f, 1f, alpha)
                .m_7421_(u, vCoord).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light).m_252939_(normal, 0, 1, 0).m_5752_();
    }
}
