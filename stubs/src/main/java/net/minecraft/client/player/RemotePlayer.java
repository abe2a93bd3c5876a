// Stand-in for Minecraft's RemotePlayer: another player as the client sees it (ClientboundAddPlayerPacket).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class RemotePlayer extends Player {
    public RemotePlayer(ClientLevel level, GameProfile profile) { super(level, new BlockPos(0, 0, 0), 0.0F, profile); }
}
