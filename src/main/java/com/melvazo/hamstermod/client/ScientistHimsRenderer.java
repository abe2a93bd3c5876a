/*
 * Draws the scientist with the warrior renderer's model and behaviour, swapping in its own texture
 * and scaling it up before drawing.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.entity.WarriorHims;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class ScientistHimsRenderer extends WarriorHimsRenderer {
    static final ResourceLocation SCIENTIST = new ResourceLocation("hamstermod", "textures/entity/scientist_hims.png");

    public ScientistHimsRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation m_5478_(WarriorHims e) {
        return SCIENTIST;
    }

    /** The scientist is drawn 1.35 times larger. */
    @Override
    protected void m_7546_(WarriorHims e, PoseStack pose, float partial) {
        // No super call, so the parent's m_7546_ does not run here; a uniform 1.35 keeps the
        // model's proportions.
        pose.m_85841_(1.35f, 1.35f, 1.35f);
    }
}
