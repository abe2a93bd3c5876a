// Stand-in for Minecraft's DefaultRandomPos: only what the mod calls.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random walk target around a mob, inside its restriction if it has one; null when none was found. */
public class DefaultRandomPos {
    @Nullable public static Vec3 m_148403_(PathfinderMob mob, int h, int v) { // getPos
        RandomSource r = mob.m_217043_();
        for (int i = 0; i < 10; i++) {
            BlockPos p = BlockPos.m_274561_(mob.m_20185_() + r.m_188503_(2 * h + 1) - h, mob.m_20186_() + r.m_188503_(2 * v + 1) - v, mob.m_20189_() + r.m_188503_(2 * h + 1) - h);
            if (!mob.m_21536_() || mob.m_21444_(p)) return Vec3.m_82539_(p);
        }
        return null;
    }
}
