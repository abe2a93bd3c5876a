// Stand-in for Minecraft's BlockRenderDispatcher: only what the mod calls.
package net.minecraft.client.renderer.block;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Draws every block as a full cube: 4 vertices per face, faces towards a non-air neighbour culled. */
public class BlockRenderDispatcher {
    private final BlockModelShaper shaper;

    // Per face: neighbour offset, then 4 corners (x,y,z) counter-clockwise seen from outside.
    private static final int[][] FACES = {
            {0, -1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1},
            {0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
            {0, 0, -1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0},
            {0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1},
            {-1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1},
            {1, 0, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0}};

    public BlockRenderDispatcher(TextureAtlas blocks) { this.shaper = new BlockModelShaper(blocks); }

    public BlockModelShaper m_110907_() { return shaper; } // getBlockModelShaper

    public void m_234355_(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack pose, // renderBatched
                          VertexConsumer vc, boolean checkSides, RandomSource random) {
        if (state.m_60795_()) return;
        TextureAtlasSprite s = shaper.m_110882_(state);
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        float[] us = {s.m_118409_(), s.m_118409_(), s.m_118410_(), s.m_118410_()};
        float[] vs = {s.m_118411_(), s.m_118412_(), s.m_118412_(), s.m_118411_()};
        for (int[] f : FACES) {
            if (checkSides && !level.m_8055_(pos.m_7918_(f[0], f[1], f[2])).m_60795_()) continue;
            for (int i = 0; i < 4; i++) {
                // Colour is fixed at white and light at full brightness (0xF000F0) in this stub,
                // whereas Minecraft draws the block's baked model with the level's light and tint.
                vc.m_252986_(m, f[3 + i * 3], f[4 + i * 3], f[5 + i * 3]).m_6122_(255, 255, 255, 255)
                        .m_7421_(us[i], vs[i]).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                        .m_252939_(n, f[0], f[1], f[2]).m_5752_();
            }
        }
    }
}
