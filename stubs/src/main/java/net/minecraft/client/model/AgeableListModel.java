// Stand-in for Minecraft's AgeableListModel: only what the mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
    /** The baby head scaling these values drive is not done here: baby models render at full size. */
    protected AgeableListModel(boolean scaleHead, float babyYHeadOffset, float babyZHeadOffset) { }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
        for (ModelPart p : m_5607_()) p.m_104306_(pose, vc, light, overlay, r, g, b, a);
        for (ModelPart p : m_5608_()) p.m_104306_(pose, vc, light, overlay, r, g, b, a);
    }

    protected abstract Iterable<ModelPart> m_5607_(); // headParts

    protected abstract Iterable<ModelPart> m_5608_(); // bodyParts
}
