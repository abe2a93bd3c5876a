/*
 * Carries one speaker effect from server to client: a kind, an entity id, a tick count and a
 * position. On the client only, these are unpacked field by field into SpeakerCinematic.handle.
 */
package com.melvazo.hamstermod.network;

import com.melvazo.hamstermod.client.SpeakerCinematic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -&gt; client speaker effects. */
public record SpeakerFxPacket(int kind, int entityId, int ticks, double x, double y, double z) {

    /**
     * Values for kind. They are sent unchecked, and only the client handler acts on them.
     */
    public static final int CINEMATIC = 0;
    public static final int MUSIC = 1;
    public static final int PRELUDE = 2;

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(kind);
        buf.m_130130_(entityId);
        buf.m_130130_(ticks);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
    }

    /**
     * Reads the fields back in encode's order: three ints, then x, y and z.
     */
    public static SpeakerFxPacket decode(FriendlyByteBuf buf) {
        return new SpeakerFxPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SpeakerCinematic
                        .handle(kind, entityId, ticks, x, y, z));
    }
}
