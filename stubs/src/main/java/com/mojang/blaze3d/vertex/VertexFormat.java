// Stand-in for Minecraft's VertexFormat: only what the mod calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public final String name;

    public VertexFormat(String name) { this.name = name; }

    /**
     * Minecraft's Mode has further values, such as TRIANGLE_STRIP and TRIANGLE_FAN.
     */
    public enum Mode { LINES, TRIANGLES, QUADS }
}
