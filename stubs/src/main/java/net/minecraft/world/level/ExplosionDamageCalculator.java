// Stand-in for Minecraft's ExplosionDamageCalculator: only what the mod calls.
// (the default rules)
package net.minecraft.world.level;

public class ExplosionDamageCalculator {
}
