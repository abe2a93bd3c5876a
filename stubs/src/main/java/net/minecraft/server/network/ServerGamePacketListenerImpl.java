// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what the mod calls.
package net.minecraft.server.network;

import java.util.function.BiConsumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: packets sent go to the client side through {@link #toClient}. */
public class ServerGamePacketListenerImpl {
    public static BiConsumer<ServerPlayer, Packet<?>> toClient = (p, packet) -> {};

    public final ServerPlayer f_9743_; // player
    public int f_9737_; // aboveGroundTickCount

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.f_9743_ = player; }

    public void m_9829_(Packet<?> packet) { toClient.accept(f_9743_, packet); } // send
}
