// Stand-in for Minecraft's StructureManager: only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A flat world generates no structures. */
public class StructureManager {
    /**
     * Always false in this stub, unlike Minecraft, which reports whether any structure covers the
     * position.
     */
    public boolean m_220486_(BlockPos pos) { return false; } // hasAnyStructureAt
}
