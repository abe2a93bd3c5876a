// Stand-in for Minecraft's ClientboundRotateHeadPacket: only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** yHeadRot in 1/256 turns. */
public record ClientboundRotateHeadPacket(int id, byte yHeadRot) implements Packet<ClientGamePacketListener> {
    public ClientboundRotateHeadPacket(Entity e, byte yHeadRot) { this(e.m_19879_(), yHeadRot); }
}
