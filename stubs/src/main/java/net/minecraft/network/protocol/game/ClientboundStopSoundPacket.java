// Stand-in for Minecraft's ClientboundStopSoundPacket: only what the mod calls.
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** Stops the named sound (null = all) in the source (null = all). */
public record ClientboundStopSoundPacket(@Nullable ResourceLocation name, @Nullable SoundSource source) implements Packet<ClientGamePacketListener> {
}
