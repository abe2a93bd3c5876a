/*
 * Draws WarriorHims with the model baked from WarriorHimsModel.LAYER and one fixed texture,
 * enlarging it by half and, while it climbs a ladder, tilting it onto the ladder.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.WarriorHims;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class WarriorHimsRenderer extends MobRenderer<WarriorHims, WarriorHimsModel<WarriorHims>> {
    static final ResourceLocation TEXTURE = new ResourceLocation("hamstermod", "textures/entity/warrior_hims.png");

    public WarriorHimsRenderer(EntityRendererProvider.Context ctx) {
        // 0.4 is the shadow radius passed to MobRenderer.
        super(ctx, new WarriorHimsModel<>(ctx.m_174023_(WarriorHimsModel.LAYER)), 0.4F);
    }

    @Override
    public ResourceLocation m_5478_(WarriorHims entity) {
        return TEXTURE;
    }

    @Override
    protected void m_7546_(WarriorHims entity, PoseStack ps, float partialTick) {
        ps.m_85841_(1.5F, 1.5F, 1.5F);
    }

    @Override
    protected void m_7523_(WarriorHims entity, PoseStack ps, float bob, float yRot, float partialTick) {
        // Super's rotations go first so the climbing lift and tilt land on top of the normal
        // facing; translating before rotating makes the turn pivot about the lifted point.
        super.m_7523_(entity, ps, bob, yRot, partialTick);
        if (entity.isClimbingLadder()) {
            // Lift the body and tip it back onto the ladder face while climbing
            ps.m_85837_(0.0D, 0.3D, 0.2D);
            ps.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        }
    }
}
