// Stand-in for Minecraft's MultiBufferSource: only what the mod calls.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.resources.ResourceLocation;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type); // getBuffer

    /**
     * Counting buffer source: one counting VertexConsumer per RenderType. endBatch moves the
     * pending vertices of a type to its drawn total.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Counter> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return buffers.computeIfAbsent(type, Counter::new);
        }

        public void m_109911_() { buffers.keySet().forEach(this::m_109912_); } // endBatch

        public void m_109912_(RenderType type) { // endBatch(type)
            Counter c = buffers.get(type);
            if (c != null) {
                c.drawn += c.pending;
                c.pending = 0;
                c.batches++;
            }
        }

        /** The render types written to so far, in first-use order. */
        public Iterable<RenderType> types() { return buffers.keySet(); }

        /** All vertices written for this type (drawn or still pending). */
        public long vertices(RenderType type) {
            Counter c = buffers.get(type);
            return c == null ? 0 : c.drawn + c.pending;
        }

        public long drawnVertices(RenderType type) {
            Counter c = buffers.get(type);
            return c == null ? 0 : c.drawn;
        }

        /** Vertex totals by texture of the render types (types without texture are left out). */
        public Map<ResourceLocation, Long> verticesByTexture() {
            Map<ResourceLocation, Long> m = new LinkedHashMap<>();
            buffers.forEach((t, c) -> {
                if (t.texture != null) m.merge(t.texture, c.drawn + c.pending, Long::sum);
            });
            return m;
        }

        /** Vertex totals by render type name. */
        public Map<String, Long> verticesByName() {
            Map<String, Long> m = new LinkedHashMap<>();
            buffers.forEach((t, c) -> m.merge(t.name, c.drawn + c.pending, Long::sum));
            return m;
        }

        public long totalVertices() {
            return buffers.values().stream().mapToLong(c -> c.drawn + c.pending).sum();
        }

        /** The positions written for this type (none when it was not written to). */
        public java.util.List<double[]> positions(RenderType type) {
            Counter c = buffers.get(type);
            return c == null ? java.util.List.of() : c.positions;
        }

        public void clear() { buffers.clear(); }
    }

    /** Counts complete vertices (endVertex calls) and keeps the positions and the last color written. */
    final class Counter implements VertexConsumer {
        public final RenderType type;
        long pending, drawn;
        int batches;
        public double x, y, z;
        /** x, y, z of each vertex written, in order. */
        public final java.util.List<double[]> positions = new java.util.ArrayList<>();
        public int r, g, b, a;

        Counter(RenderType type) { this.type = type; }

        @Override public VertexConsumer m_5483_(double x, double y, double z) {
            this.x = x; this.y = y; this.z = z;
            positions.add(new double[] {x, y, z});
            return this;
        }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { this.r = r; this.g = g; this.b = b; this.a = a; return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override public void m_5752_() { pending++; }
        @Override public void m_7404_(int r, int g, int b, int a) { }
        @Override public void m_141991_() { }
    }
}
