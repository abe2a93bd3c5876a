// Stand-in for Minecraft's LevelChunk: only what the mod calls.
// (no chunk system: a chunk is just its position)
package net.minecraft.world.level.chunk;

public class LevelChunk {
    public final int x, z;

    public LevelChunk(int x, int z) { this.x = x; this.z = z; }
}
