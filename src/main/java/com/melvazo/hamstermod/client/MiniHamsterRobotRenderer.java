/*
 * Draws HamsterRobot with the mini model and texture at 1.1 scale and a 0.7 shadow radius.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class MiniHamsterRobotRenderer extends HamsterRobotRenderer {

    private static final ResourceLocation MINI =
            new ResourceLocation("hamstermod", "textures/entity/mini_hamster_robot.png");

    /** Render scale of the mini robot. */
    public static final float SCALE = 1.1f;

    public MiniHamsterRobotRenderer(EntityRendererProvider.Context ctx) {
        // The shadow field is set again after super, so it is 0.7 whatever the parent constructor
        // does with the passed value.
        super(ctx, new MiniHamsterRobotModel(ctx.m_174023_(MiniHamsterRobotModel.LAYER)), 0.7f);
        // Fixed shadow radius.
        this.f_114477_ = 0.7f;
    }

    @Override
    protected void m_7546_(HamsterRobot entity, PoseStack pose, float partialTick) {
        // Uniform scaling before the model draws; a 16-unit-tall part shows about 17.6 units tall.
        pose.m_85841_(SCALE, SCALE, SCALE);
    }

    @Override
    public ResourceLocation m_5478_(HamsterRobot entity) {
        // The same texture for every robot this renderer draws.
        return MINI;
    }
}
