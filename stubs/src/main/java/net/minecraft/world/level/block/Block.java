// Stand-in for Minecraft's Block: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    // The stand-in's block kinds: what collides, what hides its neighbours, what a placement may replace.
    public final float hardness, resistance; // destroy time (-1: unbreakable), explosion resistance
    public final boolean collides, opaque, replaceable, fluid, seeThrough;
    ResourceLocation id; // set by Blocks
    private final BlockState defaultState = new BlockState(this);

    /** kind: "solid", "clear" (full collider, not opaque), "glass" (also empty visual shape), "plant" (no collider,
     *  replaceable), "fluid" (water), "air". */
    public Block(String kind, float hardness, float resistance) {
        this.hardness = hardness;
        this.resistance = resistance;
        this.collides = kind.equals("solid") || kind.equals("clear") || kind.equals("glass");
        this.opaque = kind.equals("solid");
        this.seeThrough = kind.equals("glass");
        this.replaceable = kind.equals("plant") || kind.equals("fluid") || kind.equals("air");
        this.fluid = kind.equals("fluid");
    }

    public BlockState m_49966_() { return defaultState; } // defaultBlockState

    public ResourceLocation id() { return id; }

    @Override public Item m_5456_() { return Items.byBlock(this); } // asItem
}
