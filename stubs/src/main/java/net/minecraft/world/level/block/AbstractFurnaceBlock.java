// Stand-in for Minecraft's AbstractFurnaceBlock: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class AbstractFurnaceBlock extends Block {
    public static final Property<Direction> f_48683_ = new Property<>("facing"); // FACING

    public AbstractFurnaceBlock(float hardness, float resistance) { super("solid", hardness, resistance); }
}
