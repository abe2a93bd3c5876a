// Stand-in for Minecraft's VertexSorting: only what the mod calls.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    /**
     * An empty marker here; Minecraft's ORTHOGRAPHIC_Z sorts vertices by z.
     */
    VertexSorting f_276633_ = new VertexSorting() { }; // ORTHOGRAPHIC_Z
}
