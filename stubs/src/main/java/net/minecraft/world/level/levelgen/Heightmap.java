// Stand-in for Minecraft's Heightmap: only what the mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Whether a block counts for this heightmap (the height is the first y above the topmost such block). */
        public boolean isOpaque(BlockState s) {
            boolean blocksMotion = s.m_60734_().collides || s.m_60734_().fluid;
            return switch (this) {
                case WORLD_SURFACE -> !s.m_60795_();
                case OCEAN_FLOOR -> s.m_60734_().collides;
                case MOTION_BLOCKING -> blocksMotion;
                case MOTION_BLOCKING_NO_LEAVES -> blocksMotion && !s.m_204336_(BlockTags.f_13035_);
            };
        }
    }
}
