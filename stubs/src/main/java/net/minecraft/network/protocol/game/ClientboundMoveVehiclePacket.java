// Stand-in for Minecraft's ClientboundMoveVehiclePacket: only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundMoveVehiclePacket(double x, double y, double z, float yRot, float xRot) implements Packet<ClientGamePacketListener> {
    public ClientboundMoveVehiclePacket(Entity e) { this(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_()); }
}
