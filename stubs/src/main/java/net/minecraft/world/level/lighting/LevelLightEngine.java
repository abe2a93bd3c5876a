// Stand-in for Minecraft's LevelLightEngine: only what the mod calls.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Sky light only (no light-emitting blocks): 15 where no opaque block is above, else 0. */
public class LevelLightEngine {
    protected final Level level;

    public LevelLightEngine(Level level) { this.level = level; }

    public int skyLight(BlockPos p) {
        for (int y = level.blocks.topY(); y > p.m_123342_(); y--)
            if (level.m_8055_(new BlockPos(p.m_123341_(), y, p.m_123343_())).m_60734_().opaque) return 0;
        return 15;
    }

    public void m_7174_(BlockPos pos) {} // checkBlock: nothing is cached, light is read from the blocks each time
}
