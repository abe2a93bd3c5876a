/*
 * Quick-time-event traffic between server and client. The server sends QtePacket, with op SHOW,
 * RESULT or CLEAR plus prompt data, to QteClient on the client. The client answers with the nested
 * Press, which the server passes to King2Qte.press along with the sending player.
 */
package com.melvazo.hamstermod.network;

import com.melvazo.hamstermod.client.QteClient;
import com.melvazo.hamstermod.event.King2Qte;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record QtePacket(int op, int id, int key, int ticks, int index, int total, int style) {

    public static final int SHOW = 0, RESULT = 1, CLEAR = 2;
    /**
     * KEYS and GLFW are parallel six-entry arrays that pair a label with a code by position.
     */
    public static final String[] KEYS = {"W", "A", "S", "D", "E", "SPACE"};
    public static final int[] GLFW = {87, 65, 83, 68, 69, 32};

    public void encode(FriendlyByteBuf b) {
        // op, key, index, total and style go out as single bytes and come back signed, so each
        // must stay within -128 to 127; id and ticks use m_130130_.
        b.writeByte(op);
        b.m_130130_(id);
        b.writeByte(key);
        b.m_130130_(ticks);
        b.writeByte(index);
        b.writeByte(total);
        b.writeByte(style);
    }

    public static QtePacket decode(FriendlyByteBuf b) {
        return new QtePacket(b.readByte(), b.m_130242_(), b.readByte(), b.m_130242_(), b.readByte(), b.readByte(), b.readByte());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> QteClient.handle(this));
    }

    /** Oyuncunun bastığı QTE tuşu. */
    public record Press(int id, int key) {

        public void encode(FriendlyByteBuf b) {
            b.m_130130_(id);
            b.writeByte(key);
        }

        public static Press decode(FriendlyByteBuf b) {
            return new Press(b.m_130242_(), b.readByte());
        }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().setPacketHandled(true);
            ServerPlayer p = ctx.get().getSender();
            // A Press with no sender is dropped; otherwise id and key go to King2Qte exactly as
            // received.
            if (p != null) King2Qte.press(p, id, key);
        }
    }
}
