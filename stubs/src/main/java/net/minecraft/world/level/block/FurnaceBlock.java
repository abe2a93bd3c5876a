// Stand-in for Minecraft's FurnaceBlock: only what the mod calls.
package net.minecraft.world.level.block;

public class FurnaceBlock extends AbstractFurnaceBlock {
    public FurnaceBlock(float hardness, float resistance) { super(hardness, resistance); }
}
