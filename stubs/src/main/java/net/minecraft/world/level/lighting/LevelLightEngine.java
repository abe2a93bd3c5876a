// Stand-in for Minecraft's LevelLightEngine: only what the mod calls.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/** Sky light only (no light-emitting blocks): 15 at and above the motion-blocking height, 0 below it. */
public class LevelLightEngine {
    protected final Level level;

    public LevelLightEngine(Level level) { this.level = level; }

    public int skyLight(BlockPos p) {
        return p.m_123342_() >= level.m_6924_(Heightmap.Types.MOTION_BLOCKING, p.m_123341_(), p.m_123343_()) ? 15 : 0;
    }

    public void m_7174_(BlockPos pos) {} // checkBlock: nothing is cached, light is read from the blocks each time
}
