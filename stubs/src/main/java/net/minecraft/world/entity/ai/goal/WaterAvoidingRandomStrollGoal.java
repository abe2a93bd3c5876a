// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: only what the mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

/** A random stroll (the flat world has no water to avoid). */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speed) { super(mob, speed); }
}
