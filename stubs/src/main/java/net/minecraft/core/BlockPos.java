// Stand-in for Minecraft's BlockPos: only what the mod calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.Mth;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public static BlockPos m_274561_(double x, double y, double z) { // containing
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }
    public static BlockPos m_274446_(Position p) { return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_()); } // containing

    public long m_121878_() { // asLong: x 26 bits, z 26 bits, y 12 bits
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }
    public static BlockPos m_122022_(long l) { // of
        return new BlockPos((int) (l >> 38), (int) (l << 52 >> 52), (int) (l << 26 >> 38));
    }

    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); } // offset
    public BlockPos m_7494_() { return m_6630_(1); } // above
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); } // above(n)
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); } // below
    public BlockPos m_121945_(Direction d) { return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_()); } // relative
    public BlockPos m_7949_() { return this; } // immutable
    public MutableBlockPos m_122032_() { return new MutableBlockPos(x, y, z); } // mutable

    /** betweenClosed: every position of the box, as fresh immutable positions. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        // All positions are built at once into a list, with y outermost and x innermost.
        // Minecraft's betweenClosed instead yields one reused mutable position lazily, x fastest,
        // then y, then z, so its callers must copy each with immutable().
        List<BlockPos> out = new ArrayList<>();
        for (int yy = Math.min(a.y, b.y); yy <= Math.max(a.y, b.y); yy++)
            for (int zz = Math.min(a.z, b.z); zz <= Math.max(a.z, b.z); zz++)
                for (int xx = Math.min(a.x, b.x); xx <= Math.max(a.x, b.x); xx++) out.add(new BlockPos(xx, yy, zz));
        return out;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos m_122178_(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; } // set
        public MutableBlockPos m_122184_(int dx, int dy, int dz) { return m_122178_(x + dx, y + dy, z + dz); } // move
        @Override public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }
}
