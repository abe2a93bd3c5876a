/*
 * Holds twelve keyframe animations for a hamster robot model as static constants. Each is built
 * once by an AnimationDefinition.Builder chain: a length in seconds, then one AnimationChannel per
 * named model part, then a final build call. Part names are plain strings, so the compiler does
 * not check them. In every channel the keyframe times rise from 0 to exactly the clip's length, so
 * each clip ends on a defined pose. PUT_DOWN, PLACE_ON_SHOULDER and PLACE_ON_HEAD start with the
 * arms at (-35, 0, ±10) and the hands at 40, which is the pose PICK_UP ends on, so these four
 * clips must be changed together.
 */
package com.melvazo.hamstermod.client;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Hamster robot modelinin doğrudan Java kodu ile tanımlanmış animasyonları.
 */
public final class HamsterRobotAnimations {

    /**
     * The constructor is private and empty, so nothing outside this class can create an instance,
     * and all access goes through the static fields. Those fields are initialised once, in
     * declaration order, when the class is first used, so every caller shares the same definition
     * objects. Most clips end in the neutral pose: zero rotation and offset, and unit scale on the
     * scaled parts. SHIELD instead ends with its last keyframe held, and PICK_UP ends in the carry
     * pose that the three placing clips start from.
     */
    private HamsterRobotAnimations() {}

    // --- Binme/inme animasyonları ------------------------------

    /** Operatör robota binerken (~1.5 sn). */
    public static final AnimationDefinition MOUNT = AnimationDefinition.Builder.m_232275_(1.5F)
            // Göğüs kapağı açılır, bir süre açık kalır ve kapanır
            .m_232279_("chest_hatch", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F,  KeyframeAnimations.m_253186_(90, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253186_(90, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F,  KeyframeAnimations.m_253186_(8, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253186_(8, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232250_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253126_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F,  KeyframeAnimations.m_253126_(0, -1.0F, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253126_(0, -1.0F, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253126_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232282_();

    /** Robottan inerken (~1.5 sn). */
    public static final AnimationDefinition DISMOUNT = AnimationDefinition.Builder.m_232275_(1.5F)
            .m_232279_("chest_hatch", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F,  KeyframeAnimations.m_253186_(90, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253186_(90, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F,  KeyframeAnimations.m_253186_(12, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253186_(12, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232250_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253126_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F,  KeyframeAnimations.m_253126_(0, -1.5F, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253126_(0, -1.5F, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253126_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232282_();

    // --- Hareket ve eylem animasyonları -------------------------------

    /** Hareket/yürüme animasyonu — döngüsel yürüme (~1.0 sn). */
    public static final AnimationDefinition WALK = AnimationDefinition.Builder.m_232275_(1.0F).m_232274_()
            .m_232279_("left_leg", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_( 0,   0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253186_(30,   0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_( 0,   0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(-30,  0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_( 0,   0, 0),
                            AnimationChannel.Interpolations.f_232230_)))
            .m_232279_("right_leg", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_( 0,   0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253186_(-30,  0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_( 0,   0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(30,   0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_( 0,   0, 0),
                            AnimationChannel.Interpolations.f_232230_)))
            .m_232279_("left_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0,   0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253186_(-15, 0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_(0,   0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(15,  0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_(0,   0, 0),
                            AnimationChannel.Interpolations.f_232230_)))
            .m_232279_("right_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0,   0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253186_(15,  0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_(0,   0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(-15, 0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_(0,   0, 0),
                            AnimationChannel.Interpolations.f_232230_)))
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0, 0,  0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253186_(0, 0,  4),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_(0, 0,  0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(0, 0, -4),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_(0, 0,  0),
                            AnimationChannel.Interpolations.f_232230_)))
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232250_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253126_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.25F, KeyframeAnimations.m_253126_(0, 1.0F, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253126_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253126_(0, 1.0F, 0),
                            AnimationChannel.Interpolations.f_232230_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253126_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232230_)))
            .m_232282_();

    /** Yerden alma animasyonu (~1.5 sn). */
    public static final AnimationDefinition PICK_UP = AnimationDefinition.Builder.m_232275_(1.5F)
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0,  0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_(45, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(45, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0,  0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("left_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(  0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_(-55, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(-55, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(-35, 0, 10),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(  0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_(-55, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(-55, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(-35, 0, -10),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("left_hand", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0,  0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_(0,  0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_hand", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0,  0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_(0,  0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232282_();

    /** Yükseltme (Upgrade) animasyonu; zırh parçaları ölçeklenerek belirir (~2.0 sn). */
    public static final AnimationDefinition UPGRADE = AnimationDefinition.Builder.m_232275_(2.0F)
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232250_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253126_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F, KeyframeAnimations.m_253126_(0, 2.0F, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.6F, KeyframeAnimations.m_253126_(0, 2.0F, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2.0F, KeyframeAnimations.m_253126_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0,  0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.4F, KeyframeAnimations.m_253186_(-6, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.6F, KeyframeAnimations.m_253186_(-6, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2.0F, KeyframeAnimations.m_253186_(0,  0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("left_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0,    0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F, KeyframeAnimations.m_253186_(-150, 0, 20),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F, KeyframeAnimations.m_253186_(-150, 0, 20),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2.0F, KeyframeAnimations.m_253186_(0,    0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0,     0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F, KeyframeAnimations.m_253186_(-150,  0, -20),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F, KeyframeAnimations.m_253186_(-150,  0, -20),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2.0F, KeyframeAnimations.m_253186_(0,     0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            // upgrade overlay'ları: sıfır ölçekten büyüyerek görünür olur
            .m_232279_("iron_armor", new AnimationChannel(
                    AnimationChannel.Targets.f_232252_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253004_(1.1F,1.1F,1.1F),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2.0F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("iron_pauldron_l", new AnimationChannel(
                    AnimationChannel.Targets.f_232252_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253004_(1.1F,1.1F,1.1F),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2.0F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("iron_pauldron_r", new AnimationChannel(
                    AnimationChannel.Targets.f_232252_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253004_(1.1F,1.1F,1.1F),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2.0F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("iron_knee_l", new AnimationChannel(
                    AnimationChannel.Targets.f_232252_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253004_(1.1F,1.1F,1.1F),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2.0F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("iron_knee_r", new AnimationChannel(
                    AnimationChannel.Targets.f_232252_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253004_(1.1F,1.1F,1.1F),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2.0F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("upgrade_armor", new AnimationChannel(
                    AnimationChannel.Targets.f_232252_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253004_(1.1F,1.1F,1.1F),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.2F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2.0F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("visor", new AnimationChannel(
                    AnimationChannel.Targets.f_232252_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.3F,  KeyframeAnimations.m_253004_(1.1F,1.1F,1.1F),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2.0F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("energy_sword", new AnimationChannel(
                    AnimationChannel.Targets.f_232252_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.3F,  KeyframeAnimations.m_253004_(0,   0,   0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.7F,  KeyframeAnimations.m_253004_(1,   1.2F,1),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.9F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(2.0F,  KeyframeAnimations.m_253004_(1,   1,   1),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232282_();

    // --- Saldırı animasyonları ----------------------------------------

    /** Kılıç savurma — sağ kolun keskin hamlesi (~0.6 sn). */
    public static final AnimationDefinition SLASH = AnimationDefinition.Builder.m_232275_(0.6F)
            .m_232279_("right_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0,    0,  0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.2F,  KeyframeAnimations.m_253186_(-160,  0, -40),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.35F, KeyframeAnimations.m_253186_(-40, -30,  30),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.45F, KeyframeAnimations.m_253186_(10, -40,  40),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253186_(0,    0,  0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_hand", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0,   0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.2F,  KeyframeAnimations.m_253186_(-20, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.35F, KeyframeAnimations.m_253186_(10,  0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253186_(0,   0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0,  0,  0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.2F,  KeyframeAnimations.m_253186_(-4, 20, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.35F, KeyframeAnimations.m_253186_(6, -25, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.45F, KeyframeAnimations.m_253186_(6, -30, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253186_(0,  0,  0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232282_();

    /** Kalkan pozu — her iki kol öne kalkar ve öyle kalır (~1.0 sn). */
    public static final AnimationDefinition SHIELD = AnimationDefinition.Builder.m_232275_(1.0F)
            .m_232279_("left_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0,    0,  0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(-70,  0, 70),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F, KeyframeAnimations.m_253186_(-70,  0, 70),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0,    0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(-70,  0, -70),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F, KeyframeAnimations.m_253186_(-70,  0, -70),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0,  0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(-8, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F, KeyframeAnimations.m_253186_(-8, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232250_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253126_(0, 0,    0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253126_(0, -1.0F, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F, KeyframeAnimations.m_253126_(0, -1.0F, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232282_();

    /** Çekirdek patlatma — gövde ve uzuvlar gerilir, çekirdek büyüyüp söner (~1.0 sn). */
    public static final AnimationDefinition CORE_BLAST = AnimationDefinition.Builder.m_232275_(1.0F)
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0,    0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(-10,  0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F, KeyframeAnimations.m_253186_(-10,  0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.7F, KeyframeAnimations.m_253186_(6,    0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F, KeyframeAnimations.m_253186_(0,    0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232250_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253126_(0, 0,    0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253126_(0, -1.5F, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.7F, KeyframeAnimations.m_253126_(0, -1.5F, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F, KeyframeAnimations.m_253126_(0, 0,    0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("left_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0,   0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(-20, 0, 60),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.7F, KeyframeAnimations.m_253186_(-20, 0, 60),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F, KeyframeAnimations.m_253186_(0,   0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0,    0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(-20,  0, -60),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.7F, KeyframeAnimations.m_253186_(-20, 0, -60),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F, KeyframeAnimations.m_253186_(0,   0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("left_leg", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0,    0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(-15,  0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.7F, KeyframeAnimations.m_253186_(-15,  0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F, KeyframeAnimations.m_253186_(0,    0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_leg", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253186_(0,    0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F, KeyframeAnimations.m_253186_(15,   0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.7F, KeyframeAnimations.m_253186_(15,   0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F, KeyframeAnimations.m_253186_(0,    0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("core", new AnimationChannel(
                    AnimationChannel.Targets.f_232252_,
                    new Keyframe(0.0F, KeyframeAnimations.m_253004_(1,    1,    1),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F, KeyframeAnimations.m_253004_(1.4F, 1.4F, 1.4F),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.65F,KeyframeAnimations.m_253004_(0.9F, 0.9F, 0.9F),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F, KeyframeAnimations.m_253004_(1.1F, 1.1F, 1.1F),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F, KeyframeAnimations.m_253004_(1,    1,    1),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232282_();

    /** Yumruk — hızlı sağ kol savuruşu (~0.5 sn). */
    public static final AnimationDefinition PUNCH = AnimationDefinition.Builder.m_232275_(0.5F)
            .m_232279_("right_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0,   0,  0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.1F,  KeyframeAnimations.m_253186_(20,  0,  0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.2F,  KeyframeAnimations.m_253186_(-95, 0, 10),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F,  KeyframeAnimations.m_253186_(-95, 0, 10),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_(0,   0,  0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_hand", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0,  0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.1F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_(0,  0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0,  0,  0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.1F,  KeyframeAnimations.m_253186_(0,  8,  0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.2F,  KeyframeAnimations.m_253186_(4, -12, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.3F,  KeyframeAnimations.m_253186_(4, -12, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.5F,  KeyframeAnimations.m_253186_(0,  0,  0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232282_();

    // --- Operatörü Robotun Omuzuna / Başına Koyma ------------------

    /** Operatörü bırakma (robotun eline alındıktan sonra yere koyma) (~1.5 sn). */
    public static final AnimationDefinition PUT_DOWN = AnimationDefinition.Builder.m_232275_(1.5F)
            .m_232279_("body", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(45, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_(45, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("left_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(-35, 0, 10),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(-55, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_(-55, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0,   0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(-35, 0, -10),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(-55, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_(-55, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0,   0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("left_hand", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_hand", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.75F, KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.0F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232282_();

    /** Operatörü omuza oturtma (~1.5 sn). */
    public static final AnimationDefinition PLACE_ON_SHOULDER = AnimationDefinition.Builder.m_232275_(1.5F)
            .m_232279_("left_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(-35, 0, 10),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F,  KeyframeAnimations.m_253186_(-200, 0, 50),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253186_(-200, 0, 50),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(-35, 0, -10),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F,  KeyframeAnimations.m_253186_(-200, 0, 60),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253186_(-200, 0, 60),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("left_hand", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_hand", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232282_();

    /** Operatörü Başa koyma (~1.5 sn). */
    public static final AnimationDefinition PLACE_ON_HEAD = AnimationDefinition.Builder.m_232275_(1.5F)
            .m_232279_("head", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.6F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("left_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(-35, 0, 10),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F,  KeyframeAnimations.m_253186_(-150, 0, -20),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253186_(-150, 0, -20),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_arm", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(-35, 0, -10),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F,  KeyframeAnimations.m_253186_(-150, 0, 20),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253186_(-150, 0, 20),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("left_hand", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232279_("right_hand", new AnimationChannel(
                    AnimationChannel.Targets.f_232251_,
                    new Keyframe(0.0F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(0.8F,  KeyframeAnimations.m_253186_(40, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.1F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_),
                    new Keyframe(1.5F,  KeyframeAnimations.m_253186_(0, 0, 0),
                            AnimationChannel.Interpolations.f_232229_)))
            .m_232282_();

}
