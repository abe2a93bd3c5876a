// Stand-in for Minecraft's MobEffects: only what the mod calls.
package net.minecraft.world.effect;

public final class MobEffects {
    private MobEffects() {}

    public static final MobEffect f_19591_ = new MobEffect("effect.minecraft.slow_falling"); // SLOW_FALLING
    public static final MobEffect f_19607_ = new MobEffect("effect.minecraft.fire_resistance"); // FIRE_RESISTANCE
}
