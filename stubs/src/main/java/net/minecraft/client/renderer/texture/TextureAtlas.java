// Stand-in for Minecraft's TextureAtlas: only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** An atlas laid out as a 32x32 grid: each sprite asked for gets the next free cell. */
public class TextureAtlas {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png"); // LOCATION_BLOCKS
    private static final int GRID = 32;

    public final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) { this.location = location; }

    public TextureAtlasSprite m_118316_(ResourceLocation name) { // getSprite
        return sprites.computeIfAbsent(name, n -> {
            int i = sprites.size();
            float u = (i % GRID) / (float) GRID, v = (i / GRID % GRID) / (float) GRID, s = 1.0F / GRID;
            return new TextureAtlasSprite(n, u, u + s, v, v + s);
        });
    }
}
