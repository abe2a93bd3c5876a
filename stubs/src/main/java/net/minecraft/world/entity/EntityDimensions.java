// Stand-in for Minecraft's EntityDimensions: only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityDimensions {
    public final float f_20377_, f_20378_; // width, height
    public final boolean f_20379_; // fixed

    public EntityDimensions(float width, float height, boolean fixed) { f_20377_ = width; f_20378_ = height; f_20379_ = fixed; }
    public static EntityDimensions m_20395_(float w, float h) { return new EntityDimensions(w, h, false); } // scalable
    public EntityDimensions m_20388_(float f) { return f_20379_ || f == 1 ? this : m_20395_(f_20377_ * f, f_20378_ * f); } // scale
    public AABB m_20393_(Vec3 p) { return m_20384_(p.f_82479_, p.f_82480_, p.f_82481_); } // makeBoundingBox
    public AABB m_20384_(double x, double y, double z) { // makeBoundingBox
        double w = f_20377_ / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + f_20378_, z + w);
    }
}
