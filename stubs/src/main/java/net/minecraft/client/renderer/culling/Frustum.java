// Stand-in for Minecraft's Frustum: only what the mod calls.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

/** The view volume; nothing is culled here (every box counts as visible). */
public class Frustum {
    public boolean m_113029_(AABB box) { return true; } // isVisible
}
