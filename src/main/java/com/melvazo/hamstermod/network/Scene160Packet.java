/*
 * Carries one scene instruction from server to client. op says what to do and scene picks the
 * scene, alongside an id, two ints a and b, a duration, a position, a yaw, an extra int and a
 * string key. On the client only, the whole record is handed to Scene160Client.handle. The nested
 * Skip record travels the other way, carrying an id that the server passes with the sending player
 * to Scenes160.skipped.
 */
package com.melvazo.hamstermod.network;

import com.melvazo.hamstermod.client.Scene160Client;
import com.melvazo.hamstermod.event.Scenes160;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -&gt; client scene packet; {@link #op} values drive {@code Scene160Client}.
 * {@link Skip} is the serverbound reply.
 */
public record Scene160Packet(int op, int scene, int id, int a, int b, int ticks,
                             double x, double y, double z, float yaw, int arg,
                             String key) {

    // ---- scene ids ----
    public static final int GIFT = 1;
    public static final int MINI_BURN = 2;
    public static final int MINI_CLING = 3;
    public static final int METEOR = 4;
    public static final int MOTHERSHIP = 5;
    public static final int MINI_PIN = 6;
    public static final int RAGE = 7;
    public static final int LAZER = 8;
    public static final int KING2 = 9;
    public static final int KING2_FINISH = 10;
    public static final int MINI_REVENGE = 11;
    public static final int MINI_DEATH = 12;

    // ---- ops ----
    public static final int START = 0;
    public static final int ORBIT = 1;
    public static final int FIXED = 2;
    public static final int TEXT = 3;
    public static final int SHAKE = 4;
    public static final int FLASH = 5;
    public static final int ENERGY = 6;
    public static final int END = 7;
    public static final int SET = 8;
    public static final int SELECT = 9;
    public static final int SELECT_END = 10;

    /** Convenience constructor: a and b are -1, the other payload fields zero, key empty. */
    public static Scene160Packet of(int op, int scene, int id) {
        // For example, of(START, GIFT, 42) gives op 0, scene 1, id 42, a and b set to -1, ticks,
        // position, yaw and arg set to 0, and an empty key.
        return new Scene160Packet(op, scene, id, -1, -1, 0, 0, 0, 0, 0, 0, "");
    }

    public void encode(FriendlyByteBuf buf) {
        // op and scene each go out as one byte, and readByte returns them signed, so both must
        // stay within -128..127; every id and op above does.
        buf.writeByte(op);
        buf.writeByte(scene);
        buf.m_130130_(id);
        buf.m_130130_(a);
        buf.m_130130_(b);
        buf.m_130130_(ticks);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(yaw);
        buf.m_130130_(arg);
        // The 128 limit given here is also passed in decode, and the two must stay equal.
        buf.m_130072_(key, 128);
    }

    public static Scene160Packet decode(FriendlyByteBuf buf) {
        return new Scene160Packet(buf.readByte(), buf.readByte(), buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(),
                buf.m_130242_(), buf.m_130136_(128));
    }

    /**
     * Because the whole record is passed on, any new field must be added to the constructor,
     * encode and decode together.
     */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> Scene160Client.handle(this));
    }

    /** Serverbound: the player skips the scene. */
    public record Skip(int id) {

        public void encode(FriendlyByteBuf buf) { buf.m_130130_(id); }

        public static Skip decode(FriendlyByteBuf buf) { return new Skip(buf.m_130242_()); }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ctx.get().setPacketHandled(true);
            ServerPlayer p = ctx.get().getSender();
            // A null sender means no player sent this, so the skip is ignored.
            if (p != null) Scenes160.skipped(p, id);
        }
    }
}
