package com.melvazo.hamstermod.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Pure geometry for the Speaker's meteor strike scene: terrain heights, the drag and flight
 * paths and the block list, all in cam space (along, up, sideways) relative to an anchor.
 */
public final class MeteorSet {
    private MeteorSet() {}

    // {alongCam, sideCam, radius, peakHeight} for the mountains along the traverse.
    public static final double[][] MOUNTAINS = {
            {18, 1.5, 9, 27},
            {40, -1.5, 10, 33},
            {62, 1, 9, 29},
    };
    // Extra peaks around the wider map, so the ground off the traverse isn't flat.
    // {alongCam, sideCam, radius, peakHeight}
    public static final double[][] PEAKS = {
            {-12, 30, 17, 46},
            { 22, -34, 19, 52},
            { 52, 34, 18, 47},
            { 86, -30, 17, 42},
            { 92, 27, 15, 38},
            { 4, -31, 14, 36},
            { 38, 37, 14, 35},
            {108, 0, 18, 44},
    };
    // Height of the flight path above the anchor.
    public static final double PATH_Y = 10;

    // Extent of the built floor in cam space.
    public static final int FLOOR_HALF_WIDTH = 46;
    public static final int START = -30;
    public static final int LENGTH = 104;
    // Water level of the pond in the ground hollows.
    public static final int WATER = 2;

    public static final double ALTITUDE = 130;
    // Along-range of the drag path, in front of the origin (along 0).
    public static final double DRAG_FROM = -26;
    public static final double DRAG_TO = -3;

    public static final int K_STONE = 0, K_SNOW = 1, K_GRASS = 2, K_DIRT = 3,
            K_WATER = 4, K_SAND = 5, K_LOG = 6, K_LEAVES = 7, K_ANDESITE = 8,
            K_GRAVEL = 9;

    public static final double HIT_K = 0.6;

    // Sky anchor height above the ground, kept below the build limit.
    public static double originY(double speakerY, int worldTopY) {
        // Caps the anchor 70 blocks under the world top. A speaker at y 64 with top 320 gives
        // min(194, 250) = 194.
        return Math.min(speakerY + ALTITUDE, worldTopY - 70);
    }

    public static Vec3 side(Vec3 dirFlat) {
        return new Vec3(-dirFlat.f_82481_, 0, dirFlat.f_82479_);
    }

    /** A cam-space point mapped to a world position. */
    public static Vec3 world(Vec3 anchor, Vec3 dirFlat, double along, double up, double side) {
        return anchor.m_82549_(dirFlat.m_82490_(along)).m_82549_(side(dirFlat).m_82490_(side)).m_82520_(0, up, 0);
    }

    /**
     * Deterministic mix of three coordinates, so the same cell always gets the same jitter, snow
     * line, block choice and tree roll on every call.
     */
    private static long hash(int alongI, int y, int sideI) {
        long h = alongI * 73856093L ^ y * 19349663L ^ sideI * 83492791L;
        h ^= h >>> 13;
        h *= 25214903917L;
        return h ^ (h >>> 17);
    }

    /**
     * Returns 0 outside the radius. Inside, the height falls from about mt[3] * (0.88 to 1.0) at
     * the summit to 0 at the rim, plus jitter of ±1.2, so it can dip below 0 near the rim.
     */
    private static double peak(double[] mt, int along, int side, int salt) {
        double d = Math.sqrt((along - mt[0]) * (along - mt[0]) + (side - mt[1]) * (side - mt[1]));
        if (d > mt[2]) return 0;
        // Per-cell jitter so the flanks come out rough.
        long h = hash(along, side, salt);
        // Four bits give 0..15, mapped to -0.5..0.5.
        double rough = ((h >>> 5) & 0xF) / 15.0 - 0.5;
        // A mild ripple around the summit, giving the faces some ridges.
        double ang = Math.atan2(side - mt[1], along - mt[0]);
        // This ranges from 0 to 0.12. |sin(3 * ang)| gives six ridges, and salt shifts them so
        // each mountain differs.
        double ridge = 0.12 * Math.abs(Math.sin(ang * 3 + salt));
        return mt[3] * Math.pow(1 - d / mt[2], 1.05) * (0.88 + ridge) + 2.4 * rough;
    }

    /** Height of mountain {@code m} at a cam column (0 = outside it). */
    public static int height(int m, int along, int side) {
        double h = peak(MOUNTAINS[m], along, side, m);
        // Non-positive means outside. Any positive value rounds to at least 1 (0.3 gives 1), so a
        // column inside the mountain never reads as outside.
        return h <= 0 ? 0 : (int) Math.max(1, Math.round(h));
    }

    /** The rolling ground from layered sine swells. */
    public static double valley(int a, int s) {
        // The base is 3 and the amplitudes sum to 4.6, so the raw swell spans about -1.6 to 7.6.
        double v = 3.0 + 2.2 * Math.sin(a * 0.11 + 0.7) * Math.cos(s * 0.13) + 1.6 * Math.sin(a * 0.05 + s * 0.09) + 0.8 * Math.cos(s * 0.31 - a * 0.07);
        // Keep the centre strip low.
        if (Math.abs(s) < 9) v = Math.min(v, 6.0);
        // A ramp along the drag lane, high at its start and falling towards its end.
        if (a >= -32 && a <= -1 && Math.abs(s) < 12) {
            // k is 0 at DRAG_FROM and 1 at DRAG_TO, clamped, so columns -32..-26 stay at 16 and
            // -3..-1 at 4.
            double k = Math.max(0, Math.min(1, (a - DRAG_FROM) / (DRAG_TO - DRAG_FROM)));
            double slope = 16.0 - 12.0 * k; // 16 at DRAG_FROM down to 4 at DRAG_TO
            // Blend the ramp out towards the lane edges.
            double w = 1 - Math.max(0, (Math.abs(s) - 5) / 7.0);
            // Max, so the ramp only raises ground and never cuts into higher swells.
            v = Math.max(v, slope * w + v * (1 - w));
        }
        return v;
    }

    /** Ground height: the valley raised by every mountain and peak. */
    public static int terrain(int a, int s) {
        // Overlaps take the maximum rather than adding. Mountains use salts 0..2, as in height(),
        // so height() matches the mountain part of this surface; peaks use 10..17.
        double h = valley(a, s);
        for (int i = 0; i < MOUNTAINS.length; i++) {
            h = Math.max(h, peak(MOUNTAINS[i], a, s, i));
        }
        for (int i = 0; i < PEAKS.length; i++) {
            h = Math.max(h, peak(PEAKS[i], a, s, 10 + i));
        }
        return (int) Math.round(h);
    }

    /** World point on the drag path at progress k, one block above the interpolated ground. */
    public static Vec3 dragPoint(Vec3 anchor, Vec3 dirFlat, double k) {
        // a runs linearly from -26 to -3, e.g. k = 0.5 gives -14.5.
        double a = DRAG_FROM + (DRAG_TO - DRAG_FROM) * k;
        int ai = (int) Math.floor(a);
        // Interpolates between neighbouring centre-line columns so the point glides instead of
        // stepping per block.
        double h = terrain(ai, 0) + (terrain(ai + 1, 0) - terrain(ai, 0)) * (a - ai);
        return world(anchor, dirFlat, a, h + 1, 0);
    }

    public static int dragKind(double k) {
        int a = (int) Math.floor(DRAG_FROM + (DRAG_TO - DRAG_FROM) * k);
        return surfaceKind(a, 0, terrain(a, 0));
    }

    static int surfaceKind(int a, int s, int h) {
        // The snow line varies from 24 to 27 per column, so the snow edge is ragged.
        int snowLine = 24 + (int) ((hash(a, s, 99) >>> 7) & 3);
        if (h >= snowLine) return K_SNOW;
        if (h <= WATER) return K_SAND;
        int steep = 0;
        // steep is the largest drop to a four-neighbour. It costs four extra terrain() calls per
        // column.
        for (int[] n : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            steep = Math.max(steep, h - terrain(a + n[0], s + n[1]));
        }
        // Roughly one in four steep cells is andesite.
        if (steep >= 3) return ((hash(a, s, 7) >>> 9) & 3) == 0 ? K_ANDESITE : K_STONE;
        return h > 18 ? (((hash(a, s, 8) >>> 4) & 1) == 0 ? K_STONE : K_GRAVEL) : K_GRASS;
    }

    public static BlockState surfaceState(int kind) {
        return switch (kind) {
            case K_SNOW -> Blocks.f_50127_.m_49966_();
            case K_GRASS -> Blocks.f_50440_.m_49966_();
            case K_DIRT -> Blocks.f_50493_.m_49966_();
            case K_WATER -> Blocks.f_49990_.m_49966_();
            case K_SAND -> Blocks.f_49992_.m_49966_();
            case K_LOG -> Blocks.f_50000_.m_49966_();
            case K_LEAVES -> Blocks.f_50051_.m_49966_();
            case K_ANDESITE -> Blocks.f_50334_.m_49966_();
            case K_GRAVEL -> Blocks.f_49994_.m_49966_();
            default -> Blocks.f_50069_.m_49966_();
        };
    }

    /**
     * Point on the flight path over mountain {@code i} at progress k: from the previous mountain's
     * far side to this one's front face, then straight across past its far side.
     */
    public static Vec3 path(Vec3 anchor, Vec3 dirFlat, int i, double k) {
        double[] mt = MOUNTAINS[i];
        // This equals the previous segment's exit, and startS equals that segment's final side
        // offset, so consecutive segments join. For i = 1: start 29, enter 30.5, exit 52.
        double startA = (i == 0) ? 0.0 : MOUNTAINS[i - 1][0] + MOUNTAINS[i - 1][2] + 2.0;
        double startS = (i == 0) ? 0.0 : MOUNTAINS[i - 1][1];
        double enter = mt[0] - mt[2] + 0.5; // front edge of the mountain
        double exit = mt[0] + mt[2] + 2.0;  // just past the far edge
        double a;
        // Quadratic approach up to the front face, then a linear crossing.
        if (k < 0.6) {
            // u runs 0..1 over the first 60%. At k = 0.6, a reaches enter exactly, so the linear
            // part continues without a jump.
            double u = k / 0.6;
            a = startA + (enter - startA) * u * u;
        } else {
            a = enter + (exit - enter) * ((k - 0.6) / 0.4);
        }
        // The sideways shift happens only during the approach and is held at mt[1] while crossing.
        double s = startS + (mt[1] - startS) * Math.min(1, k / 0.6);
        return world(anchor, dirFlat, a, PATH_Y, s);
    }

    /** Every block of the site as {along, y, side, kind}, with heights from terrain(). */
    public static List<int[]> blocks() {
        List<int[]> out = new ArrayList<>();
        int s0 = -FLOOR_HALF_WIDTH, s1 = FLOOR_HALF_WIDTH;
        int a0 = START, a1 = START + LENGTH;
        // Grid width with a one-cell margin each side: 92 + 3 = 95; rows 104 + 3 = 107.
        int w = s1 - s0 + 3;
        int[] hs = new int[(a1 - a0 + 3) * w];
        for (int a = a0 - 1; a <= a1 + 1; a++) {
            for (int s = s0 - 1; s <= s1 + 1; s++) {
                hs[(a - a0 + 1) * w + (s - s0 + 1)] = Math.max(0, terrain(a, s));
            }
        }
        for (int a = a0; a <= a1; a++) {
            for (int s = s0; s <= s1; s++) {
                int h = hs[(a - a0 + 1) * w + (s - s0 + 1)];
                // Fill each column down to its lowest neighbour so no side is left open.
                int lowest = h;
                for (int[] n : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    int na = a + n[0], ns = s + n[1];
                    // Neighbours outside the floor are ignored, so edge columns are not filled
                    // down on their outer side.
                    if (na >= a0 && na <= a1 && ns >= s0 && ns <= s1) {
                        lowest = Math.min(lowest, hs[(na - a0 + 1) * w + (ns - s0 + 1)]);
                    }
                }
                int top = surfaceKind(a, s, h);
                // The fill starts one above the lowest neighbour, never below 0 or above h. With h
                // = 10 and lowest = 6, it covers y 7..10; a column lower than all neighbours gets
                // only its top.
                for (int y = Math.max(0, Math.min(lowest + 1, h)); y <= h; y++) {
                    int kind;
                    if (y == h) {
                        kind = top;
                    } else if (top == K_GRASS && y >= h - 3) {
                        kind = K_DIRT;
                    } else if (top == K_SNOW && y >= h - 1) {
                        kind = K_SNOW;
                    } else {
                        // One in eight buried blocks is andesite.
                        kind = ((hash(a, y, s) >>> 11) & 7) == 0 ? K_ANDESITE : K_STONE;
                    }
                    out.add(new int[]{a, y, s, kind});
                }
                // This places a single water block at WATER, not a filled column.
                if (h < WATER) {
                    out.add(new int[]{a, WATER, s, K_WATER});
                }
                // Stone under the flight path near the centre line where the column was left hollow.
                boolean onPath = false;
                for (int i = 0; i < MOUNTAINS.length; i++) onPath |= height(i, a, s) > 0;
                if (onPath && Math.abs(s) < 6) {
                    // Fills only levels 8..13 lying below where the column fill began.
                    for (int y = 8; y <= 13 && y < Math.min(lowest + 1, h); y++) {
                        out.add(new int[]{a, y, s, K_STONE});
                    }
                }
                // Occasional trees on grass away from the lane.
                if (top == K_GRASS && Math.abs(s) > 9 && (hash(a, s, 3) >>> 6) % 23 == 0) {
                    // & 2 yields 0 or 2, so trunks are 5 or 7 tall.
                    int th = 5 + (int) ((hash(a, s, 4) >>> 3) & 2);
                    for (int y = 1; y <= th; y++) {
                        out.add(new int[]{a, h + y, s, K_LOG});
                    }
                    for (int y = 2; y <= th + 1; y++) {
                        // The crown radius is 0 on the top layer (th + 1) and 1 at th; below that
                        // it alternates 2 on even y and 1 on odd. For th = 5: y 2..6 get radii 2,
                        // 1, 2, 1, 0.
                        int r = (y == th + 1) ? 0 : (y >= th) ? 1 : ((y % 2 == 0) ? 2 : 1);
                        for (int da = -r; da <= r; da++) {
                            for (int ds = -r; ds <= r; ds++) {
                                // Leaves the trunk cells free. The top layer sits above the trunk
                                // and keeps its centre.
                                if (da == 0 && ds == 0 && y <= th) continue;
                                // r = 2 gives a 13-cell diamond, r = 1 the full 3x3, and r = 0
                                // only the centre.
                                if (Math.abs(da) + Math.abs(ds) <= Math.max(1, r + (r == 2 ? 0 : 1))) {
                                    // Leaves can fall outside the floor or on positions already
                                    // listed; entries are not deduplicated.
                                    out.add(new int[]{a + da, h + y, s + ds, K_LEAVES});
                                }
                            }
                        }
                    }
                }
            }
        }
        return out;
    }

    public static BlockPos at(Vec3 anchor, Vec3 dirFlat, int[] b) {
        // The half-block offsets map the cell centre, so each block lands on its own cell after
        // rotation.
        return BlockPos.m_274446_(world(anchor, dirFlat, b[0] + 0.5, b[1] + 0.5, b[2] + 0.5));
    }
}
