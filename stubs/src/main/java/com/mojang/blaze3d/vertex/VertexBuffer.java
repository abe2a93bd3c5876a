// Stand-in for Minecraft's VertexBuffer: only what the mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.ShaderInstance;

/** Holds the vertex count of the last upload; counts the vertices drawn. */
public class VertexBuffer implements AutoCloseable {
    public static VertexBuffer bound;
    public final Usage usage;
    public int vertexCount;
    public long drawnVertices;

    public VertexBuffer(Usage usage) { this.usage = usage; }

    public void m_85921_() { bound = this; } // bind

    public static void m_85931_() { bound = null; } // unbind

    public void m_231221_(BufferBuilder.RenderedBuffer buffer) { // upload
        if (bound != this) throw new IllegalStateException("VertexBuffer not bound");
        vertexCount = buffer.vertexCount();
    }

    public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) { // drawWithShader
        if (bound != this) throw new IllegalStateException("VertexBuffer not bound");
        drawnVertices += vertexCount;
    }

    @Override
    public void close() {
        vertexCount = 0;
        if (bound == this) bound = null;
    }

    public enum Usage { STATIC, DYNAMIC }
}
