// Stand-in for Minecraft's Criterion: only what the mod calls.
package net.minecraft.advancements;

/** A criterion by its trigger id (e.g. "minecraft:impossible"). */
public record Criterion(String trigger) {
}
