// Stand-in for Forge's NetworkEvent: only what the mod calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The sending player for serverbound messages, null on the client. */
        @Nullable
        public ServerPlayer getSender() { return sender; }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }

        public boolean getPacketHandled() { return packetHandled; }

        /** Messages are handled on the game thread already, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
