/*
 * Defines a single rock part made of one central cube and four smaller knobs on a 32 × 32 texture,
 * and draws it in one call with the caller's pose, light, overlay and tint.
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

/**
 * A small rock model: a central cube with four smaller knobs.
 */
public class TitanRockModel extends Model {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("hamstermod",
            "titan_rock"), "main");
    public static final ResourceLocation TEXTURE = new ResourceLocation("hamstermod",
            "textures/entity/titan_rock.png");

    private final ModelPart rock;

    public TitanRockModel(ModelPart root) {
        // The render type factory given to the base model maps a texture to the render type its
        // callers use.
        super(RenderType::m_110458_);
        // The child name must match the one registered in createBodyLayer.
        this.rock = root.m_171324_("rock");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition part = mesh.m_171576_();
        // Each texture offset sets the UV origin of the next box. The 6-pixel cube needs a 24 × 12
        // UV block, filling 0–24 × 0–12. The 2-pixel knobs need 8 × 4 each, placed at x 0, 8 and
        // 16 on row 12. The 3 × 2 × 3 knob needs 12 × 5 at row 16, so every box stays inside the
        // 32 × 32 sheet.
        part.m_171599_("rock", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-3.0F, -3.0F, -3.0F, 6.0F, 6.0F, 6.0F)
                .m_171514_(0, 12).m_171481_(-4.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F)
                .m_171514_(8, 12).m_171481_(1.0F, -4.0F, -2.0F, 2.0F, 2.0F, 2.0F)
                .m_171514_(16, 12).m_171481_(0.0F, 0.0F, 2.0F, 2.0F, 2.0F, 2.0F)
                .m_171514_(0, 16).m_171481_(-2.0F, 2.0F, -2.5F, 3.0F, 2.0F, 3.0F),
                PartPose.f_171404_);
        // These texture dimensions must match the size of the rock texture file.
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay,
            float r, float g, float b, float a) {
        // Applies no transform of its own; any positioning comes from the pose the caller passes
        // in.
        this.rock.m_104306_(pose, vc, light, overlay, r, g, b, a);
    }
}
