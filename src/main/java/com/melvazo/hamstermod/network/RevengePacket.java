/*
 * Carries a tick count from server to client, where it goes to RevengeClient.window. The nested
 * Activate record carries no data; on the server it hands its sender to SpeakerRevenge.activate.
 * In each record, decode must read fields in the same order that encode writes them.
 */
package com.melvazo.hamstermod.network;

import com.melvazo.hamstermod.client.RevengeClient;
import com.melvazo.hamstermod.event.SpeakerRevenge;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Opens the client revenge window (server -&gt; client), plus the serverbound activation. */
public record RevengePacket(int ticks) {

    public void encode(FriendlyByteBuf buf) { buf.m_130130_(ticks); }

    public static RevengePacket decode(FriendlyByteBuf buf) {
        return new RevengePacket(buf.m_130242_());
    }

    /**
     * Marks the packet handled, then makes the client call only on the client side. The outer
     * supplier is invoked only there, so RevengeClient is not touched on a server.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> RevengeClient.window(ticks));
    }

    /** Serverbound: the player activates the revenge. */
    public record Activate() {
        public void encode(FriendlyByteBuf buf) { /* empty */ }

        public static Activate decode(FriendlyByteBuf buf) { return new Activate(); }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().setPacketHandled(true);
            ServerPlayer p = ctx.get().getSender();
            // getSender gives null when no player sent the packet, and activation is then skipped.
            if (p != null) SpeakerRevenge.activate(p);
        }
    }
}
