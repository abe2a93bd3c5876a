/*
 * Both colour entry points, the float-based full-vertex call and the int colour call, apply the
 * opacity factor; every other call is forwarded unchanged to the delegate.
 */
package com.melvazo.hamstermod.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Vertex sink that scales the alpha of every vertex written through it
 * before passing it on to the wrapped consumer.
 */
final class AlphaConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    /**
     * Multiplier applied to alpha; the product is not clamped before forwarding.
     */
    private final float opacity;

    AlphaConsumer(VertexConsumer delegate, float opacity) {
        this.delegate = delegate;
        this.opacity = opacity;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) { return delegate.m_7421_(u, v); }

    @Override
    public void m_5954_(float x, float y, float z, float r, float g, float b,
                          float a, float u, float v, int overlay, int light,
                          float nx, float ny, float nz) {
        // Only a is scaled: with a = 0.8 and opacity 0.5 the delegate receives 0.4, while colour,
        // light and overlay pass through.
        delegate.m_5954_(x, y, z, r, g, b, a * opacity, u, v, overlay, light, nx, ny, nz);
    }

    /**
     * Forwarding methods return the delegate's own result, so calls chained on that return value
     * reach the delegate directly, not this wrapper.
     */
    @Override public VertexConsumer m_5483_(double x, double y, double z) { return delegate.m_5483_(x, y, z); }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
        // The int cast truncates: a = 255 with opacity 0.5 gives 127.5, sent as 127.
        return delegate.m_6122_(r, g, b, (int) (a * opacity));
    }
    @Override public VertexConsumer m_7122_(int u, int v) { return delegate.m_7122_(u, v); }
    @Override public VertexConsumer m_7120_(int u, int v) { return delegate.m_7120_(u, v); }
    @Override public VertexConsumer m_5601_(float nx, float ny, float nz) { return delegate.m_5601_(nx, ny, nz); }
    @Override public void m_5752_() { delegate.m_5752_(); }
    @Override public void m_7404_(int x, int y, int z, int w) { delegate.m_7404_(x, y, z, w); }
    @Override public void m_141991_() { delegate.m_141991_(); }
}
