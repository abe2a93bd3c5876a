/*
 * Builds and draws a single detached zombie arm, reusing the texture offset (72, 0), the 128x128
 * sheet and the texture file of the King Zombie's left arm so the boss skin maps onto it
 * unchanged. createBodyLayer defines the mesh, and the constructor keeps only the baked "left_arm"
 * child, which is the only part the render method draws.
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
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Lone zombie arm — left_arm from the mob model, spun mid-air before landing. */
public class KingZombieArmModel extends Model {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(new ResourceLocation("hamstermod", "king_zombie_arm"), "main");
    public static final ResourceLocation TEXTURE =
            new ResourceLocation("hamstermod", "textures/entity/king_zombie.png");

    private final ModelPart arm;

    public KingZombieArmModel(ModelPart root) {
        super(RenderType::m_110458_);
        this.arm = root.m_171324_("left_arm");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The box spans -6 to 6 along its 12-unit length, so the pivot sits at the arm's middle
        // and the renderer's spins tumble it about its centre rather than its shoulder end.
        mesh.m_171576_().m_171599_("left_arm",
                CubeListBuilder.m_171558_().m_171514_(72, 0).m_171481_(-2, -6, -2, 4, 12, 4),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    @Override
    public void m_7695_(PoseStack ps, VertexConsumer vc, int light, int overlay,
                        float r, float g, float b, float a) {
        // Colour and alpha arguments pass straight through to the part.
        arm.m_104306_(ps, vc, light, overlay, r, g, b, a);
    }
}
