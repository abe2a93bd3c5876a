// Stand-in for Minecraft's PlayerList: only what the mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** Puts the player into the overworld and posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer p) {
        CompoundTag saved = NbtIo.read(dataFile(p));
        if (saved != null) p.m_20258_(saved);
        players.add(p);
        // Always the overworld in this stub; Minecraft places the player in the dimension its
        // saved data names.
        server.m_129783_().m_7967_(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    /** remove: posts PlayerLoggedOutEvent and takes the player out of its level. */
    public void m_11286_(ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.m_129783_().entities.remove(p);
        players.remove(p);
        NbtIo.write(p.m_20240_(new CompoundTag()), dataFile(p));
    }

    /** <world>/playerdata/<uuid>.dat: read at login, written at logout. */
    private java.nio.file.Path dataFile(ServerPlayer p) {
        return server.worldDir.resolve("playerdata").resolve(p.m_20148_() + ".dat");
    }

    public void removeAll() { for (ServerPlayer p : new ArrayList<>(players)) m_11286_(p); }

    public List<ServerPlayer> m_11314_() { return players; } // getPlayers

    @Nullable public ServerPlayer m_11259_(UUID id) { // getPlayer
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
}
