// Stand-in for Minecraft's RenderSystem: only what the mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;
import org.joml.Matrix4f;

/** No GL: it keeps the state the mod sets, so it can be read back. */
public final class RenderSystem {
    public static boolean blend;
    public static boolean depthTest = true;
    public static final float[] shaderColor = {1, 1, 1, 1};
    public static Matrix4f projectionMatrix = new Matrix4f();
    public static int clears;

    private RenderSystem() {}

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }

    public static void defaultBlendFunc() {}

    public static void enableDepthTest() { depthTest = true; }

    public static void disableDepthTest() { depthTest = false; }

    public static void clear(int mask, boolean checkError) { clears++; }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) { projectionMatrix = new Matrix4f(matrix); }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }
}
