// Stand-in for Minecraft's VoxelShape: only what the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** A shape as the boxes it is made of (block-local coordinates). */
public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); } // isEmpty
}
