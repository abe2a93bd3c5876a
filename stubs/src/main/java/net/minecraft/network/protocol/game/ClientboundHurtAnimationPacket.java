// Stand-in for Minecraft's ClientboundHurtAnimationPacket: only what the mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.LivingEntity;

public record ClientboundHurtAnimationPacket(int id, float yaw) implements Packet<ClientGamePacketListener> {
    public ClientboundHurtAnimationPacket(LivingEntity e) { this(e.m_19879_(), e.m_264297_()); }
}
