// Stand-in for Minecraft's Sheets: only what the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

public class Sheets {
    public static RenderType m_110790_() { return RenderType.of("entity_cutout", TextureAtlas.f_118259_); } // cutoutBlockSheet
}
