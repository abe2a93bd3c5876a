/*
 * Serverbound message with no payload: decoding always yields a fresh empty record, and handling
 * queues work on the main thread that fires the sender's HamsterVehicle, when m_20202_ returns
 * one, passing that player.
 */
package com.melvazo.hamstermod.network;

import com.melvazo.hamstermod.entity.HamsterVehicle;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Serverbound: the rider of a vehicle presses attack; the vehicle fires. */
public record VehicleFirePacket() {
    public void encode(FriendlyByteBuf buf) { /* empty */ }

    public static VehicleFirePacket decode(FriendlyByteBuf buf) { return new VehicleFirePacket(); }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            // A null sender or any other m_20202_ result ends the work without effect.
            if (p != null && p.m_20202_() instanceof HamsterVehicle v) v.fire(p);
        });
        ctx.get().setPacketHandled(true);
    }
}
