/*
 * Client-to-server report of whether the player is watching a robot's cutscene. The server records
 * the flag through Cutscenes.watch and, when the flag is false, also treats it as a skip.
 */
package com.melvazo.hamstermod.network;

import com.melvazo.hamstermod.event.Cutscenes;
import com.melvazo.hamstermod.event.HandshakeStrike;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record CutsceneViewPacket(int robotId, boolean watching) {

    public void encode(FriendlyByteBuf b) {
        b.m_130130_(robotId);
        b.writeBoolean(watching);
    }

    public static CutsceneViewPacket decode(FriendlyByteBuf b) {
        return new CutsceneViewPacket(b.m_130242_(), b.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer p = ctx.get().getSender();
        if (p != null) {
            Cutscenes.watch(p, robotId, watching);
            // A false flag doubles as a skip notice, so HandshakeStrike is told only after
            // Cutscenes has been updated.
            if (!watching) HandshakeStrike.skipped(p, robotId);
        }
        ctx.get().setPacketHandled(true);
    }
}
