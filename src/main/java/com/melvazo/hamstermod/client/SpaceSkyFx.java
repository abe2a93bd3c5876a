package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.SpeakerHimsRobot;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;

import org.joml.Matrix4f;

/**
 * The sky of the Space Sacrifice: as the Speaker robot climbs, the fog fades
 * to black and stars come out around the camera.
 */
public final class SpaceSkyFx {
    private SpaceSkyFx() {}

    private static final int STARS = 120;

    /** 0..1 how far into space the filmed robot is. */
    static float space(float pt) {
        SpeakerHimsRobot r = JetpackCinematic.spaceRobot();
        return r == null ? 0f : r.spaceAltitude(pt);
    }

    static void onFogColor(ViewportEvent.ComputeFogColor e) {
        float k = 1f - space((float) e.getPartialTick());
        if (k < 1f) {
            e.setRed(e.getRed() * k);
            e.setGreen(e.getGreen() * k);
            e.setBlue(e.getBlue() * k);
        }
    }

    /** Stars as small quads on a sphere around the camera, brighter with altitude. */
    static void onRenderStage(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        float k = space(e.getPartialTick());
        if (k <= 0.2f) return;
        int a = Math.round(255 * Mth.m_14036_((k - 0.2f) / 0.5f, 0f, 1f));
        PoseStack ps = e.getPoseStack();
        Matrix4f m = ps.m_85850_().m_252922_();
        VertexConsumer vc = Minecraft.m_91087_().m_91269_().m_110104_().m_6299_(RenderType.m_110502_());
        for (int i = 0; i < STARS; i++) {
            // a fixed pseudo-random direction per star
            float yaw = i * 2.3999632f, y = 1f - 2f * (i + 0.5f) / STARS, r = (float) Math.sqrt(1f - y * y);
            float x = Mth.m_14089_(yaw) * r * 100f, z = Mth.m_14031_(yaw) * r * 100f, yy = y * 100f, s = 0.3f;
            vc.m_252986_(m, x - s, yy - s, z).m_6122_(255, 255, 255, a).m_5752_();
            vc.m_252986_(m, x + s, yy - s, z).m_6122_(255, 255, 255, a).m_5752_();
            vc.m_252986_(m, x + s, yy + s, z).m_6122_(255, 255, 255, a).m_5752_();
            vc.m_252986_(m, x - s, yy + s, z).m_6122_(255, 255, 255, a).m_5752_();
        }
    }
}
