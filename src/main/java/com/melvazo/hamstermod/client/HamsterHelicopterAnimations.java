/*
 * Holds four prebuilt keyframe animations for the helicopter model, each addressed to model parts
 * by name, so those names must match the parts of the model they run on. The ladder drop pairs a
 * scale channel with a rotation channel on the same "ladder" part. The rotor and firing animations
 * use rotation only, and hovering mixes position channels with rotation channels. ROTOR and HOVER
 * carry the extra looping builder call and repeat, while LADDER_DROP (1 s) and FIRE (0.4 s) play
 * once. Every keyframe uses the same interpolation, and decimals such as 0.10000000149011612 are
 * float values like 0.1f written as doubles.
 */
package com.melvazo.hamstermod.client;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframe animations of the hamster helicopter: ladder drop, rotor spin ({@link #ROTOR}),
 * firing recoil ({@link #FIRE}) and hovering ({@link #HOVER}).
 */
class HamsterHelicopterAnimations {

    /**
     * Ladder drop: the ladder stretches from 0.1x to an overshoot of 1.1x length and settles at
     * 1.0x, swinging slightly on the way.
     */
    public static final AnimationDefinition LADDER_DROP = AnimationDefinition.Builder.m_232275_(1f)
        .m_232279_("ladder", new AnimationChannel(AnimationChannel.Targets.f_232252_,
            new Keyframe(0f, KeyframeAnimations.m_253004_(1d, 0.10000000149011612d, 1d),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.6f, KeyframeAnimations.m_253004_(1d, 0.800000011920929d, 1d),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.8f, KeyframeAnimations.m_253004_(1d, 1.100000023841858, 1.0d),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(1f, KeyframeAnimations.m_253004_(1d, 1d, 1d),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232279_("ladder", new AnimationChannel(AnimationChannel.Targets.f_232251_,
            new Keyframe(0f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.6f, KeyframeAnimations.m_253186_(8f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.8f, KeyframeAnimations.m_253186_(-4f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(1f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232282_();

    /**
     * The loop lasts 0.2 s and has keyframes every 0.05 s in 90-degree steps. The main rotor turns
     * about Y and the tail rotor about X, so each makes a full turn per loop, which is five turns
     * per second. The last keyframe at 360 degrees is the same pose as 0 degrees, so the loop
     * restarts without a jump. Fewer keyframes, such as only 0 and 360, would interpolate between
     * identical poses and show no spin.
     */
    public static final AnimationDefinition ROTOR = AnimationDefinition.Builder.m_232275_(0.2f).m_232274_()
        .m_232279_("main_rotor", new AnimationChannel(AnimationChannel.Targets.f_232251_,
            new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.05F, KeyframeAnimations.m_253186_(0.0F, 90.0F, 0.0F),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.1F, KeyframeAnimations.m_253186_(0.0F, 180.0F, 0.0F),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.15F, KeyframeAnimations.m_253186_(0.0F, 270.0F, 0.0F),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.2F, KeyframeAnimations.m_253186_(0.0F, 360.0F, 0.0F),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232279_("tail_rotor", new AnimationChannel(AnimationChannel.Targets.f_232251_,
            new Keyframe(0F, KeyframeAnimations.m_253186_(0F, 0F, 0F),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.05F, KeyframeAnimations.m_253186_(90F, 0F, 0F),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.1F, KeyframeAnimations.m_253186_(180F, 0F, 0F),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.15F, KeyframeAnimations.m_253186_(270F, 0F, 0F),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.2F, KeyframeAnimations.m_253186_(360F, 0F, 0F),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232282_();

    /**
     * A single 0.4 s recoil in which every part reaches its peak at 0.05 s and is back at 0 by 0.4
     * s. The head tilts to -12 degrees about X, eases to -6 at 0.15 s and then returns. The body
     * dips to -5 degrees, and both front legs swing to -25 together. Because the peaks are so
     * early, the kick reads as almost instant while the recovery takes the remaining 0.35 s. No
     * channel loops, so the pose rests at zero once the animation ends.
     */
    public static final AnimationDefinition FIRE = AnimationDefinition.Builder.m_232275_(0.4f)
        .m_232279_("head", new AnimationChannel(AnimationChannel.Targets.f_232251_,
            new Keyframe(0f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.05f, KeyframeAnimations.m_253186_(-12f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.15f, KeyframeAnimations.m_253186_(-6f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.4f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232279_("body", new AnimationChannel(AnimationChannel.Targets.f_232251_,
            new Keyframe(0f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.05f, KeyframeAnimations.m_253186_(-5f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.4f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232279_("left_front_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
            new Keyframe(0f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.05f, KeyframeAnimations.m_253186_(-25f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.4f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232279_("right_front_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
            new Keyframe(0f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.05f, KeyframeAnimations.m_253186_(-25f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.4f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232282_();

    /**
     * The loop lasts 2 s. Body and head rise together to 0.5 on Y at 1 s and sink back, so they
     * move as one unit. The legs paddle about X in quarter-cycle steps of 0.5 s. The left front
     * leg goes +10, 0, -10, 0, the right front leg mirrors it, and the hind legs do the same with
     * ±8, the left hind leg running opposite to the left front leg. Each channel ends on its
     * starting value, keeping the repeat seamless.
     */
    public static final AnimationDefinition HOVER = AnimationDefinition.Builder.m_232275_(2f).m_232274_()
        .m_232279_("body", new AnimationChannel(AnimationChannel.Targets.f_232250_,
            new Keyframe(0f, KeyframeAnimations.m_253126_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(1f, KeyframeAnimations.m_253126_(0f, 0.5f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(2f, KeyframeAnimations.m_253126_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232279_("head", new AnimationChannel(AnimationChannel.Targets.f_232250_,
            new Keyframe(0f, KeyframeAnimations.m_253126_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(1f, KeyframeAnimations.m_253126_(0f, 0.5f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(2f, KeyframeAnimations.m_253126_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232279_("left_front_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
            new Keyframe(0f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.5f, KeyframeAnimations.m_253186_(10f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(1f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(1.5f, KeyframeAnimations.m_253186_(-10f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(2f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232279_("right_front_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
            new Keyframe(0f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.5f, KeyframeAnimations.m_253186_(-10f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(1f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(1.5f, KeyframeAnimations.m_253186_(10f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(2f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232279_("left_hind_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
            new Keyframe(0f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.5f, KeyframeAnimations.m_253186_(-8f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(1f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(1.5f, KeyframeAnimations.m_253186_(8f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(2f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232279_("right_hind_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
            new Keyframe(0f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.5f, KeyframeAnimations.m_253186_(8f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(1f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(1.5f, KeyframeAnimations.m_253186_(-8f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_),
            new Keyframe(2f, KeyframeAnimations.m_253186_(0f, 0f, 0f),
                AnimationChannel.Interpolations.f_232229_)))
        .m_232282_();

}
