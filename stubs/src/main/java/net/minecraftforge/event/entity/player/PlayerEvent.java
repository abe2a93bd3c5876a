// Stand-in for Forge's PlayerEvent: only what the mod calls.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    private final Player player;
    public PlayerEvent(Player player) { super(player); this.player = player; }
    @Override public Player getEntity() { return player; }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }
    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }
    public static class StartTracking extends PlayerEvent {
        private final net.minecraft.world.entity.Entity target;
        public StartTracking(Player player, net.minecraft.world.entity.Entity target) { super(player); this.target = target; }
        public net.minecraft.world.entity.Entity getTarget() { return target; }
    }
}
