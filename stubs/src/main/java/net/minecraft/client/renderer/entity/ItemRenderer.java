// Stand-in for Minecraft's ItemRenderer: only what the mod calls.
package net.minecraft.client.renderer.entity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws a non-empty item as a flat two-sided unit quad (8 vertices) centred on the pose. */
public class ItemRenderer {
    public static final RenderType ITEM = RenderType.of("item_entity_translucent_cull", TextureAtlas.f_118259_);

    /**
     * The display context, level and seed are ignored in this stub; Minecraft draws the item's
     * baked model, transformed for the display context.
     */
    public void m_269128_(ItemStack stack, ItemDisplayContext ctx, int light, int overlay, PoseStack pose, // renderStatic
                          MultiBufferSource buffers, Level level, int seed) {
        if (stack.m_41619_()) return;
        VertexConsumer vc = buffers.m_6299_(ITEM);
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        float[][] c = {{-0.5F, -0.5F}, {0.5F, -0.5F}, {0.5F, 0.5F}, {-0.5F, 0.5F}};
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 4; i++) {
                float[] p = c[side == 0 ? i : 3 - i];
                vc.m_252986_(m, p[0], p[1], 0.0F).m_6122_(255, 255, 255, 255).m_7421_(p[0] + 0.5F, 0.5F - p[1])
                        .m_86008_(overlay).m_85969_(light).m_252939_(n, 0, 0, side == 0 ? 1 : -1).m_5752_();
            }
        }
    }
}
