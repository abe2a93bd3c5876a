// Stand-in for Minecraft's Mth: only what the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /**
     * These use Math.sin and Math.cos exactly, while the game reads a 65536-entry lookup table, so
     * results can differ slightly.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); } // sin
    public static float m_14089_(float a) { return (float) Math.cos(a); } // cos
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); } // atan2
    public static float m_14154_(float v) { return Math.abs(v); } // abs

    public static int m_14107_(double v) { return (int) Math.floor(v); } // floor
    public static int m_14143_(float v) { return (int) Math.floor(v); } // floor

    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); } // clamp
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); } // clamp
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); } // clamp

    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); } // lerp
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); } // lerp

    public static float m_14177_(float deg) { // wrapDegrees: into [-180, 180)
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
    public static float m_14189_(float delta, float start, float end) { return start + delta * m_14177_(end - start); } // rotLerp

    public static float m_14148_(float current, float target, float maxDelta) { // approachDegrees
        float limit = current + m_14177_(target - current);
        maxDelta = Math.abs(maxDelta);
        return current < limit ? m_14036_(current + maxDelta, current, limit) : m_14036_(current - maxDelta, limit, current);
    }
}
