// Stand-in for Minecraft's BufferBuilder: only what the mod calls.
package com.mojang.blaze3d.vertex;

/** Counts the vertices written between begin() and end(). */
public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private int vertices;
    private boolean building;

    /**
     * The capacity is ignored in this stub, unlike Minecraft, which allocates a byte buffer for
     * the vertex data.
     */
    public BufferBuilder(int capacity) { }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { // begin
        if (building) throw new IllegalStateException("Already building!");
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
        this.building = true;
    }

    public RenderedBuffer m_231175_() { // end
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new RenderedBuffer(mode, format, vertices);
    }

    /**
     * Attribute values are dropped here, unlike Minecraft, which writes them into its buffer; only
     * the count of ended vertices survives.
     */
    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { vertices++; }
    @Override public void m_7404_(int r, int g, int b, int a) { }
    @Override public void m_141991_() { }

    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) { }
}
