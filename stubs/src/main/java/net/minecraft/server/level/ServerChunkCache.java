// Stand-in for Minecraft's ServerChunkCache: only what the mod calls.
// (no chunks: the light engine and packets)
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ThreadedLevelLightEngine lightEngine;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.lightEngine = new ThreadedLevelLightEngine(level);
    }

    public ThreadedLevelLightEngine m_7827_() { return lightEngine; } // getLightEngine

    /** broadcast: sends the packet to every player tracking the entity (all players of its level but itself). */
    public void m_8445_(Entity e, Packet<?> packet) {
        for (ServerPlayer p : level.m_6907_()) if (p != e && p.f_8906_ != null) p.f_8906_.m_9829_(packet);
    }
}
