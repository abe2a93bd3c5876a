// Stand-in for Minecraft's BlockModelShaper: only what the mod calls.
package net.minecraft.client.renderer.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/** Gives each block state its own sprite in the block atlas. */
public class BlockModelShaper {
    private final TextureAtlas atlas;
    private final Map<BlockState, TextureAtlasSprite> sprites = new HashMap<>();

    public BlockModelShaper(TextureAtlas atlas) { this.atlas = atlas; }

    public TextureAtlasSprite m_110882_(BlockState state) { // getParticleIcon
        return sprites.computeIfAbsent(state,
                b -> atlas.m_118316_(new ResourceLocation("block/b" + sprites.size())));
    }
}
