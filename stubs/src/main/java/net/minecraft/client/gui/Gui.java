// Stand-in for Minecraft's Gui: only what the mod calls.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;

public class Gui {
    protected final Minecraft minecraft;
    /** The boss bars the player sees (the boss health overlay's events). */
    public final Map<UUID, LerpingBossEvent> bossEvents = new LinkedHashMap<>();
    public Component overlayMessageString;
    public int overlayMessageTime;

    public Gui(Minecraft minecraft) { this.minecraft = minecraft; }

    /** setOverlayMessage: the action-bar text above the hotbar, shown 60 ticks. */
    public void m_93063_(Component message, boolean animate) {
        overlayMessageString = message;
        overlayMessageTime = 60;
    }

    public void tick() {
        if (overlayMessageTime > 0) overlayMessageTime--;
    }
}
