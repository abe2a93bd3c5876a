// Stand-in for Minecraft's FluidState: only what the mod calls.
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(), WATER = new FluidState();

    public boolean m_76178_() { return this == EMPTY; } // isEmpty
}
