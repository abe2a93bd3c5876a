// Stand-in for Minecraft's ClipContext: only what the mod calls.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public class ClipContext {
    public final Vec3 from, to;
    public final Block block;
    public final Fluid fluid;
    @Nullable public final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }

    /** Whether the ray stops in this (full-cube or empty) block. */
    public boolean stopsAt(BlockState s, BlockGetter level, BlockPos p) {
        boolean shape = switch (block) {
            case COLLIDER -> !s.m_60812_(level, p).m_83281_();
            case VISUAL -> !s.m_60771_(level, p, CollisionContext.m_82749_()).m_83281_();
            case OUTLINE -> s.hasOutline();
        };
        // SOURCE_ONLY stops at any fluid here, like ANY; vanilla stops it only at source blocks.
        return shape || fluid != Fluid.NONE && !s.m_60819_().m_76178_();
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL }
    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
