package com.melvazo.hamstermod.client;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

import org.joml.Vector3f;

/**
 * STANDUP's first keyframes equal COLLAPSE's last ones (body 12 and -13, head 24,0,6, arms
 * 25,0,∓15, hands 20, legs -88,∓12 and -9), so going from lying down to standing starts without a
 * jump. Edit both tables together.
 */
public final class SpeakerHimsAnimations {
    private SpeakerHimsAnimations() {}
    /**
     * Packs one keyframe as {time in seconds, x, y, z}. rot and pos read exactly these four slots
     * by index, so the order must not change.
     */
    private static float[] k(float s, float x, float y, float z) { return new float[]{s, x, y, z}; }
    /**
     * Builds a rotation channel from k(...) entries in the order given. Every table here lists
     * times in ascending order, starting at 0.
     */
    private static AnimationChannel rot(float[]... ks) {
        Keyframe[] o = new Keyframe[ks.length];
        for (int i = 0; i < ks.length; i++) {
            float[] f = ks[i];
            // Every keyframe in the channel uses the same interpolation. Only the channel target
            // and the vector conversion set rot apart from pos.
            o[i] = new Keyframe(f[0], KeyframeAnimations.m_253186_(f[1], f[2], f[3]), AnimationChannel.Interpolations.f_232229_);
        }
        return new AnimationChannel(AnimationChannel.Targets.f_232251_, o);
    }
    /**
     * Same as rot, but for a position channel. A part may take both kinds, as body and the legs
     * do, each added as its own channel under the same part name.
     */
    private static AnimationChannel pos(float[]... ks) {
        Keyframe[] o = new Keyframe[ks.length];
        for (int i = 0; i < ks.length; i++) {
            float[] f = ks[i];
            Vector3f v = KeyframeAnimations.m_253126_(f[1], f[2], f[3]);
            // Each time must lie within the definition's length; the last keyframe of each phase
            // sits exactly at that length.
            o[i] = new Keyframe(f[0], v, AnimationChannel.Interpolations.f_232229_);
        }
        return new AnimationChannel(AnimationChannel.Targets.f_232250_, o);
    }

    /** Phase 1 (2.8 s): charging bow — body and head pitch forward, the arms
     *  swing out and back, the legs splay slightly and the chest hatch opens
     *  at the end. */
    public static final AnimationDefinition CHARGE = AnimationDefinition
            .Builder.m_232275_(2.8f)
            .m_232279_("body",
                    rot(k(0,0,0,0), k(1.2f,-4,0,0), k(2.6f,-9,0,0), k(2.8f,-11,0,0)))
            .m_232279_("body",
                    pos(k(0,0,0,0), k(1.0f,0,-1,0), k(2.8f,0,-1.5f,0.5f)))
            .m_232279_("head",
                    rot(k(0,0,0,0), k(1.5f,-6,0,0), k(2.8f,-10,0,0)))
            .m_232279_("left_arm",
                    rot(k(0,0,0,0), k(0.8f,-35,0,35), k(2.8f,-45,0,55)))
            .m_232279_("right_arm",
                    rot(k(0,0,0,0), k(0.8f,-35,0,-35), k(2.8f,-45,0,-55)))
            .m_232279_("left_leg",
                    rot(k(0,0,0,0), k(0.8f,0,0,-6), k(2.8f,0,0,-8)))
            .m_232279_("right_leg",
                    rot(k(0,0,0,0), k(0.8f,0,0,6), k(2.8f,0,0,8)))
            .m_232279_("chest_hatch",
                    rot(k(0,0,0,0), k(2.5f,0,0,0), k(2.8f,12,0,0)))
            .m_232282_();

    /** Phase 2 (3.5 s): collapse. A short recoil, a return to rest, then the
     *  body tips and sinks to the ground while the legs fold up and the head
     *  rolls to the side. The last frame is the pose held while down. */
    public static final AnimationDefinition COLLAPSE = AnimationDefinition
            .Builder.m_232275_(3.5f)
            .m_232279_("body",
                    rot(k(0f,0,0,0), k(0.15f,-14,0,0), k(0.5f,-8,0,0), k(1.2f,-3,0,0), k(1.5f,0,0,0), k(2.6f,7,0,0), k(3.5f,12,0,0)))
            .m_232279_("body",
                    pos(k(0f,0,0,0), k(0.15f,0,0,1.5f), k(0.6f,0,0,0), k(1.5f,0,0,0), k(2.2f,0,-2,0), k(2.8f,0,-6,0), k(3.3f,0,-13.5f,0), k(3.5f,0,-13.0f,0)))
            .m_232279_("head",
                    rot(k(0f,0,0,0), k(0.15f,-10,0,0), k(0.6f,0,0,0), k(1.2f,0,0,0), k(2.5f,14,0,0), k(3.5f,24,0,6)))
            .m_232279_("left_arm",
                    rot(k(0f,0,0,0), k(0.15f,-30,0,25), k(0.6f,0,0,0), k(1.5f,0,0,0), k(3.5f,25,0,-15)))
            .m_232279_("right_arm",
                    rot(k(0f,0,0,0), k(0.15f,-30,0,-25), k(0.6f,0,0,0), k(1.5f,0,0,0), k(3.5f,25,0,15)))
            // hands curl in as the body goes down
            .m_232279_("left_hand",
                    rot(k(0f,0,0,0), k(1.5f,0,0,0), k(3.5f,20,0,0)))
            .m_232279_("right_hand",
                    rot(k(0f,0,0,0), k(1.5f,0,0,0), k(3.5f,20,0,0)))
            // legs stay straight until 1.5 s, then fold up to ~90° and sink
            .m_232279_("left_leg",
                    rot(k(0f,0,0,0), k(1.5f,0,0,0), k(2.2f,-30,0,0), k(2.8f,-60,-6,0), k(3.3f,-90,-12,0), k(3.5f,-88,-12,0)))
            .m_232279_("right_leg",
                    rot(k(0f,0,0,0), k(1.5f,0,0,0), k(2.2f,-30,0,0), k(2.8f,-60,6,0), k(3.3f,-90,12,0), k(3.5f,-88,12,0)))
            .m_232279_("left_leg",
                    pos(k(0f,0,0,0), k(2.2f,0,0,0), k(2.8f,0,-3,0), k(3.3f,0,-9,0), k(3.5f,0,-9,0)))
            .m_232279_("right_leg",
                    pos(k(0f,0,0,0), k(2.2f,0,0,0), k(2.8f,0,-3,0), k(3.3f,0,-9,0), k(3.5f,0,-9,0)))
            .m_232282_();

    /** Phase 4 (3.0 s): standing up. Starts from the final collapse pose,
     *  holds it for 1.5 s, then rises back to the rest pose. */
    public static final AnimationDefinition STANDUP = AnimationDefinition
            .Builder.m_232275_(3.0f)
            .m_232279_("body",
                    rot(k(0f,12,0,0), k(1.5f,12,0,0), k(2.4f,4,0,0), k(2.7f,-3,0,0), k(3.0f,0,0,0)))
            .m_232279_("body",
                    pos(k(0f,0,-13,0), k(1.5f,0,-13,0), k(2.0f,0,-6,0), k(2.4f,0,-2,0), k(2.7f,0,0.5f,0), k(3.0f,0,0,0)))
            .m_232279_("head",
                    rot(k(0f,24,0,6), k(1.5f,24,0,6), k(2.2f,6,0,0), k(2.6f,-8,0,0), k(3.0f,0,0,0)))
            .m_232279_("left_arm",
                    rot(k(0f,25,0,-15), k(1.5f,25,0,-15), k(2.4f,-20,0,20), k(3.0f,0,0,0)))
            .m_232279_("right_arm",
                    rot(k(0f,25,0,15), k(1.5f,25,0,15), k(2.4f,-20,0,-20), k(3.0f,0,0,0)))
            .m_232279_("left_hand",
                    rot(k(0f,20,0,0), k(1.5f,20,0,0), k(2.4f,0,0,0)))
            .m_232279_("right_hand",
                    rot(k(0f,20,0,0), k(1.5f,20,0,0), k(2.4f,0,0,0)))
            // hold the fold, then straighten the legs by 2.8 s
            .m_232279_("left_leg",
                    rot(k(0f,-88,-12,0), k(1.5f,-88,-12,0), k(2.0f,-60,-6,0), k(2.4f,-30,0,0), k(2.8f,0,0,0)))
            .m_232279_("right_leg",
                    rot(k(0f,-88,12,0), k(1.5f,-88,12,0), k(2.0f,-60,6,0), k(2.4f,-30,0,0), k(2.8f,0,0,0)))
            .m_232279_("left_leg",
                    pos(k(0f,0,-9,0), k(1.5f,0,-9,0), k(2.0f,0,-3,0), k(2.4f,0,0,0)))
            .m_232279_("right_leg",
                    pos(k(0f,0,-9,0), k(1.5f,0,-9,0), k(2.0f,0,-3,0), k(2.4f,0,0,0)))
            .m_232282_();
}
