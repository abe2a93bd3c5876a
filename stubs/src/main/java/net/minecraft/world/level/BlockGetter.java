// Stand-in for Minecraft's BlockGetter: only what the mod calls.
// (with LevelHeightAccessor)
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos); // getBlockState
    @Nullable BlockEntity m_7702_(BlockPos pos); // getBlockEntity
    FluidState m_6425_(BlockPos pos); // getFluidState
    int m_141928_(); // getHeight
    int m_141937_(); // getMinBuildHeight

    /** clip: walks the ray block by block (all shapes are full cubes or empty) and returns the first face hit. */
    default BlockHitResult m_45547_(ClipContext c) {
        double ax = c.from.f_82479_, ay = c.from.f_82480_, az = c.from.f_82481_;
        double dx = c.to.f_82479_ - ax, dy = c.to.f_82480_ - ay, dz = c.to.f_82481_ - az;
        BlockPos end = BlockPos.m_274446_(c.to);
        // A zero-length ray misses facing UP here; Minecraft's nearest-direction lookup gives
        // NORTH for a zero vector.
        if (dx == 0 && dy == 0 && dz == 0) return BlockHitResult.m_82426_(c.to, nearest(0, 1, 0), end);
        int x = (int) Math.floor(ax), y = (int) Math.floor(ay), z = (int) Math.floor(az);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tx = next(x, sx, ax, dx), ty = next(y, sy, ay, dy), tz = next(z, sz, az, dz);
        double t = 0;
        Direction face = null;
        while (true) {
            BlockPos p = new BlockPos(x, y, z);
            if (c.stopsAt(m_8055_(p), this, p)) {
                if (face == null) // the ray starts inside the block
                    return new BlockHitResult(new Vec3(ax + dx * 0.001, ay + dy * 0.001, az + dz * 0.001),
                            nearest(-dx, -dy, -dz), p, true);
                return new BlockHitResult(new Vec3(face.m_122429_() != 0 ? p.m_123341_() + (face.m_122429_() + 1) / 2 : ax + dx * t,
                        face.m_122430_() != 0 ? p.m_123342_() + (face.m_122430_() + 1) / 2 : ay + dy * t,
                        face.m_122431_() != 0 ? p.m_123343_() + (face.m_122431_() + 1) / 2 : az + dz * t), face, p, false);
            }
            t = Math.min(tx, Math.min(ty, tz));
            if (t > 1) break;
            if (t == tx) { x += sx; tx = next(x, sx, ax, dx); face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (t == ty) { y += sy; ty = next(y, sy, ay, dy); face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { z += sz; tz = next(z, sz, az, dz); face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        return BlockHitResult.m_82426_(c.to, nearest(-dx, -dy, -dz), end);
    }

    /** The ray parameter where it leaves block coordinate c along one axis. */
    private static double next(int c, int step, double start, double d) {
        return step == 0 ? Double.MAX_VALUE : ((step > 0 ? c + 1 : c) - start) / d;
    }

    /**
     * Ties favour x, then y: (1, 1, 0) gives EAST here, while Minecraft's Direction.getNearest
     * keeps the first best of DOWN, UP, NORTH, SOUTH, WEST, EAST and gives UP.
     */
    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
