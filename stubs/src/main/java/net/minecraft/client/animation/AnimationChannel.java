// Stand-in for Minecraft's AnimationChannel: only what the mod calls.
package net.minecraft.client.animation;

import org.joml.Vector3f;

import net.minecraft.client.model.geom.ModelPart;

public record AnimationChannel(Target target, Keyframe... keyframes) {

    public interface Target {
        void apply(ModelPart part, Vector3f value);
    }

    public interface Interpolation {
        Vector3f apply(Vector3f dest, float alpha, Keyframe[] keyframes, int current, int target, float scale);
    }

    public static class Targets {
        public static final Target f_232250_ = ModelPart::offsetPos;      // POSITION
        public static final Target f_232251_ = ModelPart::offsetRotation; // ROTATION
        public static final Target f_232252_ = ModelPart::offsetScale;    // SCALE
    }

    public static class Interpolations {
        public static final Interpolation f_232229_ = (dest, alpha, k, cur, tgt, scale) -> // LINEAR
                k[cur].target().lerp(k[tgt].target(), alpha, dest).mul(scale);

        public static final Interpolation f_232230_ = (dest, alpha, k, cur, tgt, scale) -> { // CATMULLROM
            Vector3f a = k[Math.max(0, cur - 1)].target(), b = k[cur].target();
            Vector3f c = k[tgt].target(), d = k[Math.min(k.length - 1, tgt + 1)].target();
            return dest.set(catmullrom(alpha, a.x, b.x, c.x, d.x) * scale,
                    catmullrom(alpha, a.y, b.y, c.y, d.y) * scale,
                    catmullrom(alpha, a.z, b.z, c.z, d.z) * scale);
        };

        private static float catmullrom(float t, float a, float b, float c, float d) {
            return 0.5F * (2.0F * b + (c - a) * t + (2.0F * a - 5.0F * b + 4.0F * c - d) * t * t
                    + (3.0F * b - a - 3.0F * c + d) * t * t * t);
        }
    }
}
