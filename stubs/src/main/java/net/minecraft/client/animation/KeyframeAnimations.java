// Stand-in for Minecraft's KeyframeAnimations: only what the mod calls.
package net.minecraft.client.animation;

import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;

public class KeyframeAnimations {

    /** Applies every channel of the animation at the given time (ms) on top of the parts' current pose. */
    public static void m_232319_(HierarchicalModel<?> model, AnimationDefinition def, long ms, float scale, // animate
                                 Vector3f cache) {
        float t = ms / 1000.0F;
        if (def.looping()) t = t % def.f_232255_();
        for (Map.Entry<String, List<AnimationChannel>> e : def.boneAnimations().entrySet()) {
            ModelPart part = model.m_233393_(e.getKey()).orElse(null);
            if (part == null) continue;
            for (AnimationChannel ch : e.getValue()) {
                Keyframe[] k = ch.keyframes();
                // Linear scan where the game binary-searches; both pick the same keyframe only
                // while timestamps ascend.
                int next = 0;
                while (next < k.length && t > k[next].timestamp()) next++;
                int i = Math.max(0, next - 1);
                int j = Math.min(k.length - 1, i + 1);
                float alpha = j != i ? clamp((t - k[i].timestamp()) / (k[j].timestamp() - k[i].timestamp())) : 0.0F;
                k[j].interpolation().apply(cache, alpha, k, i, j, scale);
                ch.target().apply(part, cache);
            }
        }
    }

    private static float clamp(float f) { return f < 0 ? 0 : Math.min(f, 1); }

    public static Vector3f m_253126_(float x, float y, float z) { return new Vector3f(x, -y, z); } // posVec

    public static Vector3f m_253186_(float x, float y, float z) { // degreeVec
        return new Vector3f(x * (float) (Math.PI / 180), y * (float) (Math.PI / 180), z * (float) (Math.PI / 180));
    }

    public static Vector3f m_253004_(double x, double y, double z) { // scaleVec
        return new Vector3f((float) (x - 1.0), (float) (y - 1.0), (float) (z - 1.0));
    }
}
