// Stand-in for Minecraft's RenderType: only what the mod calls.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

/** A named render type with its texture; one instance per (name, texture), as the game memoizes them. */
public class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

    public final String name;
    public final ResourceLocation texture;
    /** Set between setupRenderState and clearRenderState. */
    public boolean active;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(name + "|" + texture, k -> new RenderType(name, texture));
    }

    public static RenderType m_110457_() { return of("cutout_mipped", TextureAtlas.f_118259_); } // cutoutMipped

    public static RenderType m_110458_(ResourceLocation t) { return of("entity_cutout_no_cull", t); } // entityCutoutNoCull

    public static RenderType m_110470_(ResourceLocation t) { return of("entity_translucent_cull", t); } // entityTranslucentCull

    public static RenderType m_110473_(ResourceLocation t) { return of("entity_translucent", t); } // entityTranslucent

    public static RenderType m_110488_(ResourceLocation t) { return of("eyes", t); } // eyes

    public static RenderType m_110502_() { return of("lightning", null); } // lightning

    public static RenderType m_234338_(ResourceLocation t) { return of("entity_translucent_emissive", t); } // entityTranslucentEmissive

    public void m_110185_() { active = true; }  // setupRenderState

    public void m_110188_() { active = false; } // clearRenderState

    @Override
    public String toString() { return name + (texture == null ? "" : "[" + texture + "]"); }
}
