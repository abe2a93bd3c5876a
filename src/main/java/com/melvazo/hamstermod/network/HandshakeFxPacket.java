/*
 * Server-to-client effect message for handshake and army sequences: kind picks the effect, and a,
 * b, ticks, a position and yaw carry its data. The handler chosen by kind reads these fields on
 * the client. Encode and decode keep the same fixed field order.
 */
package com.melvazo.hamstermod.network;

import com.melvazo.hamstermod.client.ArmyClient;
import com.melvazo.hamstermod.client.HandshakeClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record HandshakeFxPacket(int kind, int a, int b, int ticks,
                                double x, double y, double z, float yaw) {
    public static final int START = 0, COUNTDOWN = 1, BLAST = 2, END = 3, FIRE = 4, LASER = 5;
    public static final int ARMY_START = 10, ARMY_END = 11;

    public void encode(FriendlyByteBuf buf) {
        // kind goes out as one byte and comes back through signed readByte, so only codes from
        // -128 to 127 survive the trip; the current codes 0 to 11 all fit.
        buf.writeByte(kind);
        buf.m_130130_(a);
        buf.m_130130_(b);
        buf.m_130130_(ticks);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(yaw);
    }

    public static HandshakeFxPacket decode(FriendlyByteBuf buf) {
        return new HandshakeFxPacket(buf.readByte(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
        // ARMY_START and ARMY_END go to ArmyClient and every other code goes to HandshakeClient;
        // on a dedicated server neither of them runs.
        if (kind == ARMY_START || kind == ARMY_END) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ArmyClient.handle(this));
        } else {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> HandshakeClient.handle(this));
        }
    }
}
