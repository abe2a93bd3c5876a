// Stand-in for Minecraft's BlockState: only what the mod calls.
// (with BlockBehaviour.BlockStateBase / StateHolder)
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block) { this(block, Map.of()); }

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public Block m_60734_() { return block; } // getBlock
    public boolean m_60713_(Block b) { return block == b; } // is
    public boolean m_204336_(TagKey<Block> tag) { return tag.contains(block.id()); } // is
    public boolean m_60795_() { return block == Blocks.f_50016_; } // isAir
    public boolean m_247087_() { return block.replaceable; } // canBeReplaced
    public RenderShape m_60799_() { return m_60795_() ? RenderShape.INVISIBLE : RenderShape.MODEL; } // getRenderShape
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return block.opaque; } // isSolidRender
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.hardness; } // getDestroySpeed
    public FluidState m_60819_() { return block.fluid ? FluidState.WATER : FluidState.EMPTY; } // getFluidState

    /**
     * Only a full cube or an empty shape is possible here. Minecraft gives blocks such as iron
     * bars or lanterns their own partial shapes.
     */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { // getCollisionShape
        return block.collides ? Shapes.m_83144_() : Shapes.m_83040_();
    }
    public VoxelShape m_60771_(BlockGetter level, BlockPos pos, CollisionContext ctx) { // getVisualShape
        return block.collides && !block.seeThrough ? Shapes.m_83144_() : Shapes.m_83040_();
    }
    /** The outline shape (what ClipContext.Block.OUTLINE hits): every block but air and fluids. */
    public boolean hasOutline() { return !m_60795_() && !block.fluid; }


    /**
     * Any property is accepted, even one the block does not have. Minecraft throws for a property
     * the state lacks.
     */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> p, V v) { // setValue
        Map<Property<?>, Comparable<?>> copy = new HashMap<>(values);
        copy.put(p, v);
        return new BlockState(block, copy);
    }

    @Override public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    @Override public String toString() { return "Block{" + block.id() + "}" + (values.isEmpty() ? "" : values); }
}
