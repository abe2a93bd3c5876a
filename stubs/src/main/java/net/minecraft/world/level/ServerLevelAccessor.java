// Stand-in for Minecraft's ServerLevelAccessor: only what the mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    void m_47205_(Entity e); // addFreshEntityWithPassengers
}
