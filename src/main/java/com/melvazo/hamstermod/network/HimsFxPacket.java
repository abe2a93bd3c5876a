/*
 * Carries a numbered client effect (banner, music, shake, shockwave, cutscene, camera target,
 * slash, flash or boss music) with a tick count, a strength and a position, and hands all six
 * values to HimsClientFx on the client.
 */
package com.melvazo.hamstermod.network;

import com.melvazo.hamstermod.client.HimsClientFx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record HimsFxPacket(int kind, int ticks, float strength, double x, double y, double z) {
    public static final int BANNER = 0, MUSIC_START = 1, MUSIC_STOP = 2, SHAKE = 3, SHOCKWAVE = 4, CUTSCENE = 5, CAM_TARGET = 6, SLASH = 7, FLASH = 8,
            BOSS_MUSIC_START = 9, BOSS_MUSIC_STOP = 10;

    /**
     * Short form for effects that have no position; the three doubles are set to zero.
     */
    public HimsFxPacket(int kind, int ticks, float strength) {
        this(kind, ticks, strength, 0, 0, 0);
    }

    /**
     * Encode and decode must keep the same six-field order; kind and ticks are written with
     * m_130130_ and read with m_130242_.
     */
    public void encode(FriendlyByteBuf b) { b.m_130130_(kind); b.m_130130_(ticks); b.writeFloat(strength); b.writeDouble(x); b.writeDouble(y); b.writeDouble(z); }
    public static HimsFxPacket decode(FriendlyByteBuf b) { return new HimsFxPacket(b.m_130242_(), b.m_130242_(), b.readFloat(), b.readDouble(), b.readDouble(), b.readDouble()); }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                HimsClientFx.handle(kind, ticks, strength, x, y, z));
    }
}
