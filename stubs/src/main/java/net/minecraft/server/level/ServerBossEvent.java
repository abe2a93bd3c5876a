// Stand-in for Minecraft's ServerBossEvent: only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    /** Called when a player is added or removed, or the bar they see changes; the client side sets it. */
    public static BiConsumer<ServerPlayer, ServerBossEvent> toClient = (p, bar) -> {};

    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(UUID.randomUUID(), name, color, overlay); }

    public void m_6543_(ServerPlayer p) { if (!players.contains(p)) { players.add(p); toClient.accept(p, this); } } // addPlayer
    public void m_6539_(ServerPlayer p) { if (players.remove(p)) toClient.accept(p, this); } // removePlayer
    public Collection<ServerPlayer> m_8324_() { return Collections.unmodifiableList(players); } // getPlayers

    @Override public void m_142711_(float progress) { super.m_142711_(progress); update(); } // setProgress
    @Override public void m_6456_(Component name) { super.m_6456_(name); update(); } // setName

    private void update() { for (ServerPlayer p : players) toClient.accept(p, this); }
}
