/*
 * Carries one robot effect from server to client: a kind, an entity id, a tick count, a position
 * and one float. On the client only, the whole record is passed to ClientFx152.handle.
 */
package com.melvazo.hamstermod.network;

import com.melvazo.hamstermod.client.ClientFx152;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -&gt; client robot effects. */
public record RobotFxPacket(int kind, int entityId, int ticks, double x, double y, double z, float a) {

    /**
     * Values for kind. The record passes kind along unchecked, so the client handler alone acts on
     * it.
     */
    public static final int BLUE_FLAME = 0;
    public static final int BIG_BLAST = 1;
    public static final int RING = 2;
    public static final int THROW = 3;
    public static final int SLAM = 4;

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(kind);
        buf.m_130130_(entityId);
        buf.m_130130_(ticks);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(a);
    }

    /**
     * Reads the three ints, three doubles and the float in the order encode wrote them, so any
     * change to one side must be made to the other.
     */
    public static RobotFxPacket decode(FriendlyByteBuf buf) {
        return new RobotFxPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientFx152.handle(this));
    }
}
