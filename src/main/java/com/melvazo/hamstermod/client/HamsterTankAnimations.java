/*
 * Builds two keyframe animations for the hamster tank model: a half-second leg cycle for driving
 * and a 0.4 s recoil for firing. In the drive cycle, the left front and right hind legs get
 * leg(30f) while the other two get leg(-30f), so diagonal pairs always swing against each other.
 * In the recoil, the barrel's offset and the body's x value jump within 0.05 s and ease back to
 * zero by 0.4 s.
 */
package com.melvazo.hamstermod.client;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframe animations of the hamster tank: the drive cycle of its four
 * stubby legs ({@link #DRIVE}) and the firing recoil ({@link #FIRE}).
 */
class HamsterTankAnimations {

    /** Legs paddle in pairs while the tank drives. */
    public static final AnimationDefinition DRIVE = AnimationDefinition.Builder.m_232275_(0.5f).m_232274_()
        .m_232279_("left_front_leg", leg(30f))
        .m_232279_("right_hind_leg", leg(30f))
        .m_232279_("right_front_leg", leg(-30f))
        .m_232279_("left_hind_leg", leg(-30f))
        .m_232282_();

    /** The barrel kicks back and the body rocks with the shot. */
    public static final AnimationDefinition FIRE = AnimationDefinition.Builder.m_232275_(0.4f)
        .m_232279_("barrel", new AnimationChannel(AnimationChannel.Targets.f_232250_,
            new Keyframe(0f, KeyframeAnimations.m_253126_(0f, 0f, 0f), AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.05f, KeyframeAnimations.m_253126_(0f, 0f, 2f), AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.4f, KeyframeAnimations.m_253126_(0f, 0f, 0f), AnimationChannel.Interpolations.f_232229_)))
        .m_232279_("body", new AnimationChannel(AnimationChannel.Targets.f_232251_,
            new Keyframe(0f, KeyframeAnimations.m_253186_(0f, 0f, 0f), AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.05f, KeyframeAnimations.m_253186_(-5f, 0f, 0f), AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.4f, KeyframeAnimations.m_253186_(0f, 0f, 0f), AnimationChannel.Interpolations.f_232229_)))
        .m_232282_();

    /**
     * One leg's channel: three keyframes going swing, -swing, swing at 0, 0.25 and 0.5 s. With
     * leg(30f) that is 30, -30, 30 on x. The last key equals the first and falls at the 0.5 s
     * length set for DRIVE, so each repeat of the cycle starts where the previous one ended.
     */
    private static AnimationChannel leg(float swing) {
        return new AnimationChannel(AnimationChannel.Targets.f_232251_,
            new Keyframe(0f, KeyframeAnimations.m_253186_(swing, 0f, 0f), AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.25f, KeyframeAnimations.m_253186_(-swing, 0f, 0f), AnimationChannel.Interpolations.f_232229_),
            new Keyframe(0.5f, KeyframeAnimations.m_253186_(swing, 0f, 0f), AnimationChannel.Interpolations.f_232229_));
    }
}
