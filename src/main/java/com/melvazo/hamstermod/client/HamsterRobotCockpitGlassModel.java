/*
 * Builds and renders the cockpit glass as one part holding four boxes that are flat in one axis,
 * so each box is a single plane. createBodyLayer describes the mesh for the layer keyed by LAYER.
 * The constructor receives the baked root part, and m_7695_ draws that root with whatever vertex
 * consumer and colour the caller passes.
 */
package com.melvazo.hamstermod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Kokpitin dort cam paneli (on, arka ve iki yan). */
public class HamsterRobotCockpitGlassModel extends Model {

    /**
     * Key under which createBodyLayer's mesh is registered and later baked; RobotCockpit3D looks
     * the layer up by this key.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("hamstermod", "robot_cockpit_glass"), "main");
    public static final ResourceLocation TEXTURE = new ResourceLocation("hamstermod",
            "textures/entity/robot_cockpit_glass.png");

    private final ModelPart root;

    public HamsterRobotCockpitGlassModel(ModelPart root) {
        super(RenderType::m_110473_);
        this.root = root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The front and back panes sit at z -14 and z 8, and the side panes at x 13 and -13
        // spanning z -13 to 7; all are 33 tall, from y -17 to 16. Every pane maps from UV 0,0, so
        // they all share one texture region.
        root.m_171599_("panes", CubeListBuilder.m_171558_()
                        // Ön camı
                        .m_171514_(0, 0).m_171481_(-12.0F, -17.0F, -14.0F, 24.0F, 33.0F, 0.0F)
                        // Arka camı
                        .m_171514_(0, 0).m_171481_(-12.0F, -17.0F, 8.0F, 24.0F, 33.0F, 0.0F)
                        // Sağ yan cam
                        .m_171514_(0, 0).m_171481_(13.0F, -17.0F, -13.0F, 0.0F, 33.0F, 20.0F)
                        // Sol yan cam
                        .m_171514_(0, 0).m_171481_(-13.0F, -17.0F, -13.0F, 0.0F, 33.0F, 20.0F),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public void m_7695_(PoseStack ps, VertexConsumer vc, int light, int overlay,
                               float r, float g, float b, float a) {
        root.m_104306_(ps, vc, light, overlay, r, g, b, a);
    }
}
