/*
 * Builds five fixed keyframe animation definitions, WALK, ATTACK, ARM_RIP, SWAT and FLEE_RUN, for
 * a model whose parts are keyed by the strings body, head, right_arm, left_arm, right_leg,
 * left_leg and cape. Each definition is created once, when the class is initialized, and is held
 * in a static final field. Every definition goes through the same builder chain. It first calls
 * m_232275_ with a length, then m_232279_ once per part with a channel of timed keyframes, and
 * ends with m_232282_. WALK and FLEE_RUN also call m_232274_ and use f_232230_ on their keyframes,
 * while the other three use f_232229_.
 */
package com.melvazo.hamstermod.client;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * The class holds no instance state. Its only members are the five public static final
 * definitions, which every caller shares. Because the class itself has package access, these
 * public fields can be reached only from code in com.melvazo.hamstermod.client. In all five
 * definitions, every channel lists its keyframes in ascending time and starts and ends on the same
 * values. Each channel also puts its last keyframe at exactly the length passed to m_232275_, so
 * any edit to a length must move every channel's final keyframe along with it.
 */
class KingZombieAnimations {

    /**
     * Runs over 1.2, split into quarters of 0.3, and every channel is back at 0,0,0 at 0.0, 0.6
     * and 1.2. The legs mirror each other: at 0.3 right_leg holds 28 on its first component and
     * left_leg holds -28, and at 0.9 the signs swap. Each arm swings opposite to the leg on its
     * own side with a size of 8, so right_arm is at -8 when right_leg is at 28. The cape reaches 4
     * at both 0.3 and 0.9, giving two sways per leg cycle. The body tilts on its third component
     * by 3 and -3.
     */
    public static final AnimationDefinition WALK = AnimationDefinition.Builder.m_232275_(1.2F)
            .m_232274_()
            .m_232279_("right_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(28.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.6F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.9F, KeyframeAnimations.m_253186_(-28.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(1.2F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
            ))
            .m_232279_("left_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(-28.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.6F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.9F, KeyframeAnimations.m_253186_(28.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(1.2F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
            ))
            .m_232279_("right_arm", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(-8.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.6F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.9F, KeyframeAnimations.m_253186_(8.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(1.2F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
            ))
            .m_232279_("left_arm", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(8.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.6F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.9F, KeyframeAnimations.m_253186_(-8.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(1.2F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
            ))
            .m_232279_("cape", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(4.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.6F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.9F, KeyframeAnimations.m_253186_(4.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(1.2F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
            ))
            .m_232279_("body", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 3.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.6F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.9F, KeyframeAnimations.m_253186_(0.0F, 0.0F, -3.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(1.2F, KeyframeAnimations.m_253186_(0.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
            ))
            .m_232282_();

    /**
     * Lasts 0.7 and, unlike WALK, skips m_232274_ and uses f_232229_ on every keyframe. Both arms
     * wind up to -90 on the first component by 0.25 and then swing 160 to reach 70 by 0.4. That
     * swing takes 0.15, against 0.25 for the wind-up. The arms hold 70 until 0.55, since both keys
     * carry that value, and return to 0 at 0.7. The arms mirror each other on the third component,
     * -30 against 30. Body and cape have no key at 0.55, so they go from their 0.4 values straight
     * to 0 at 0.7. The cape moves against the body, reaching 20 while the body is at -10.
     */
    public static final AnimationDefinition ATTACK = AnimationDefinition.Builder.m_232275_(0.7F)
            .m_232279_("right_arm", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,  0.0F),   AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253186_(-90.0F, 0.0F, -30.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F,  KeyframeAnimations.m_253186_(70.0F,  0.0F,  30.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.55F, KeyframeAnimations.m_253186_(70.0F,  0.0F,  30.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.7F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,  0.0F),   AnimationChannel.Interpolations.f_232229_)
            ))
            .m_232279_("left_arm", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,  0.0F),   AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253186_(-90.0F, 0.0F,  30.0F),  AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F,  KeyframeAnimations.m_253186_(70.0F,  0.0F, -30.0F),  AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.55F, KeyframeAnimations.m_253186_(70.0F,  0.0F, -30.0F),  AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.7F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,  0.0F),   AnimationChannel.Interpolations.f_232229_)
            ))
            .m_232279_("body", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F, 0.0F),  AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253186_(-10.0F, 0.0F, 0.0F),  AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F,  KeyframeAnimations.m_253186_(15.0F,  0.0F, 0.0F),  AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.7F,  KeyframeAnimations.m_253186_(0.0F,   0.0F, 0.0F),  AnimationChannel.Interpolations.f_232229_)
            ))
            .m_232279_("cape", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253186_(20.0F,  0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F,  KeyframeAnimations.m_253186_(-5.0F,  0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.7F,  KeyframeAnimations.m_253186_(0.0F,   0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_)
            ))
            .m_232282_();

    /**
     * Lasts 1.0, uses f_232229_ keys and makes no m_232274_ call. It has channels for body, head,
     * right_arm, both legs and cape, but none for left_arm, so left_arm gets nothing from this
     * definition. Most motion peaks early, at 0.1 or 0.15, and then settles toward 0,0,0 at 1.0.
     * For example, body reaches -15,15,10 at 0.1 and passes -8,10,5 at 0.4, and right_arm reaches
     * 20,0,60 at 0.15 and passes -30,0,40 at 0.5. The legs have only three keys each. They split
     * to -15 and 20 at 0.15 and then have no further key until 0 at 1.0.
     */
    public static final AnimationDefinition ARM_RIP = AnimationDefinition.Builder.m_232275_(1.0F)
            .m_232279_("body", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,   0.0F),  AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.1F,  KeyframeAnimations.m_253186_(-15.0F, 15.0F,  10.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F,  KeyframeAnimations.m_253186_(-8.0F,  10.0F,  5.0F),  AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,   0.0F),  AnimationChannel.Interpolations.f_232229_)
            ))
            .m_232279_("head", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,  0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.1F,  KeyframeAnimations.m_253186_(-30.0F, 20.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_(-10.0F, 10.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,  0.0F), AnimationChannel.Interpolations.f_232229_)
            ))
            .m_232279_("right_arm", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,  0.0F),   AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.15F, KeyframeAnimations.m_253186_(20.0F,  0.0F,  60.0F),  AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_(-30.0F, 0.0F,  40.0F),  AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,  0.0F),   AnimationChannel.Interpolations.f_232229_)
            ))
            .m_232279_("right_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.15F, KeyframeAnimations.m_253186_(-15.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_)
            ))
            .m_232279_("left_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,  0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.15F, KeyframeAnimations.m_253186_(20.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_(0.0F,  0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_)
            ))
            .m_232279_("cape", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0.0F,  0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.1F, KeyframeAnimations.m_253186_(35.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F, KeyframeAnimations.m_253186_(10.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F, KeyframeAnimations.m_253186_(0.0F,  0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_)
            ))
            .m_232282_();

    /**
     * Lasts 0.6, with channels only for right_arm, body and head. The arm's second component
     * sweeps from -40 at 0.2 to 50 at 0.35, a change of 90 in 0.15. It keeps going to 60 at 0.45
     * and returns to 0 at 0.6. Over the same span from 0.2 to 0.35, the body's second component
     * moves the other way, from 20 to -25, so body and arm turn against each other. The head holds
     * -25 from 0.2 to 0.4 because both keys carry that value, and then takes the remaining 0.2 to
     * return to 0.
     */
    public static final AnimationDefinition SWAT = AnimationDefinition.Builder.m_232275_(0.6F)
            .m_232279_("right_arm", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,    0.0F),  AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.2F,  KeyframeAnimations.m_253186_(-80.0F, -40.0F, -60.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.35F, KeyframeAnimations.m_253186_(-80.0F, 50.0F,   40.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.45F, KeyframeAnimations.m_253186_(-60.0F, 60.0F,   40.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,    0.0F),  AnimationChannel.Interpolations.f_232229_)
            ))
            .m_232279_("body", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,  0.0F,  0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.2F,  KeyframeAnimations.m_253186_(-5.0F, 20.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.35F, KeyframeAnimations.m_253186_(-5.0F, -25.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253186_(0.0F,  0.0F,  0.0F), AnimationChannel.Interpolations.f_232229_)
            ))
            .m_232279_("head", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.2F,  KeyframeAnimations.m_253186_(-25.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F,  KeyframeAnimations.m_253186_(-25.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253186_(0.0F,   0.0F, 0.0F), AnimationChannel.Interpolations.f_232229_)
            ))
            .m_232282_();

    /**
     * Like WALK, this calls m_232274_ and uses f_232230_, but its cycle is 0.6, half of WALK's
     * 1.2, split into quarters of 0.15. Several channels sit on nonzero bases instead of 0. Body
     * stays at 30 on its first component and sways by 4 and -4 on the third. Head holds -20 across
     * five identical keys, so changing that pose means editing all five. right_arm moves around
     * 80, reaching 110 at 0.15 and 50 at 0.45, and the cape moves around 40 in step with it,
     * between 50 and 30. The legs mirror each other at 45 and -45, and there is no left_arm
     * channel.
     */
    public static final AnimationDefinition FLEE_RUN = AnimationDefinition.Builder.m_232275_(0.6F)
            .m_232274_()
            .m_232279_("body", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(30.0F, 0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.15F, KeyframeAnimations.m_253186_(30.0F, 0.0F, 4.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3F,  KeyframeAnimations.m_253186_(30.0F, 0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.45F, KeyframeAnimations.m_253186_(30.0F, 0.0F, -4.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253186_(30.0F, 0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_)
            ))
            .m_232279_("head", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(-20.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.15F, KeyframeAnimations.m_253186_(-20.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3F,  KeyframeAnimations.m_253186_(-20.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.45F, KeyframeAnimations.m_253186_(-20.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253186_(-20.0F, 0.0F, 0.0F), AnimationChannel.Interpolations.f_232230_)
            ))
            .m_232279_("right_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,  0.0F),   AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.15F, KeyframeAnimations.m_253186_(45.0F,  0.0F,  0.0F),   AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,  0.0F),   AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.45F, KeyframeAnimations.m_253186_(-45.0F, 0.0F,  0.0F),   AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253186_(0.0F,   0.0F,  0.0F),   AnimationChannel.Interpolations.f_232230_)
            ))
            .m_232279_("left_leg", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0.0F,   0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.15F, KeyframeAnimations.m_253186_(-45.0F, 0.0F, 0.0F),   AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3F,  KeyframeAnimations.m_253186_(0.0F,   0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.45F, KeyframeAnimations.m_253186_(45.0F,  0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.6F, KeyframeAnimations.m_253186_(0.0F,   0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_)
            ))
            .m_232279_("right_arm", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(80.0F,  0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.15F, KeyframeAnimations.m_253186_(110.0F, 0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(80.0F,  0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.45F, KeyframeAnimations.m_253186_(50.0F,  0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.6F, KeyframeAnimations.m_253186_(80.0F,  0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_)
            ))
            .m_232279_("cape", new AnimationChannel(AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(40.0F, 0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.15F, KeyframeAnimations.m_253186_(50.0F, 0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(40.0F, 0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.45F, KeyframeAnimations.m_253186_(30.0F, 0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.6F, KeyframeAnimations.m_253186_(40.0F, 0.0F, 0.0F),  AnimationChannel.Interpolations.f_232230_)
            ))
            .m_232282_();
}
