// Stand-in for Minecraft's DefaultVertexFormat: only what the mod calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * Holds only a name; Minecraft's BLOCK format lists its vertex elements.
     */
    public static final VertexFormat f_85811_ = new VertexFormat("BLOCK"); // BLOCK
}
