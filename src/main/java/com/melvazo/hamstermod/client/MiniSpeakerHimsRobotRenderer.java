/*
 * Renders the mini hamster robot exactly as its parent renderer does, with its own separate red
 * texture in place of the parent's.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.HamsterRobot;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Mini Speaker Hims robot: the mini robot with its own red texture. */
public class MiniSpeakerHimsRobotRenderer extends MiniHamsterRobotRenderer {
    private static final ResourceLocation RED =
            new ResourceLocation("hamstermod", "textures/entity/mini_speaker_hims_robot.png");

    public MiniSpeakerHimsRobotRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    /**
     * Ignores the robot argument, so every robot drawn by this renderer gets the same texture.
     */
    @Override
    public ResourceLocation m_5478_(HamsterRobot robot) {
        return RED;
    }
}
