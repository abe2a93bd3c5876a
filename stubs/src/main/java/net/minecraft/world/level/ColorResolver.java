// Stand-in for Minecraft's ColorResolver: only what the mod calls.
// (the stand-in's one biome has fixed colours)
package net.minecraft.world.level;

public interface ColorResolver {
}
