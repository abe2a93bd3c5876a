// Stand-in for Minecraft's LerpingBossEvent: only what the mod calls.
package net.minecraft.client.gui.components;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** The client's copy of a boss bar. */
public class LerpingBossEvent extends BossEvent {
    /**
     * Progress is kept as given; the game's version eases it toward new values.
     */
    public LerpingBossEvent(UUID id, Component name, float progress, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
        this.progress = progress;
    }
}
