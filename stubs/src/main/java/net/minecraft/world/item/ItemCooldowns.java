// Stand-in for Minecraft's ItemCooldowns: only what the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Cooldowns counted in ticks; the owner calls {@link #tick()} once per tick. */
public class ItemCooldowns {
    private final Map<Item, Integer> ends = new HashMap<>();
    private int tickCount;

    public void m_41524_(Item item, int ticks) { ends.put(item, tickCount + ticks); } // addCooldown
    public boolean m_41519_(Item item) { return ends.getOrDefault(item, 0) > tickCount; } // isOnCooldown

    public void m_41518_() { // tick
        tickCount++;
        ends.values().removeIf(end -> end <= tickCount);
    }
}
