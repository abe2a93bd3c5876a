// Stand-in for Minecraft's ServerLevel: only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerLevel extends Level implements ServerLevelAccessor {
    /** What the server sends its players; the client side sets these hooks. */
    public record Particles(ServerPlayer player, ParticleOptions options, boolean force, double x, double y, double z,
                            int count, double dx, double dy, double dz, double speed) {}
    public record Sound(ServerPlayer player, SoundEvent sound, SoundSource source, double x, double y, double z,
                        float volume, float pitch) {}
    public static Consumer<Particles> particlesToClient = p -> {};
    public static Consumer<Sound> soundToClient = s -> {};
    public static BiConsumer<Entity, Byte> entityEventToClient = (e, b) -> {};

    /** Particles sent (by type, summed counts) and sounds played (by sound id), for anyone who asks. */
    public final Map<Object, Integer> particleCounts = new HashMap<>();
    public final Map<Object, Integer> soundCounts = new HashMap<>();

    /**
     * Fixed at 10 chunks here, where the game takes the view distance from the server's settings.
     */
    private static final int VIEW_DISTANCE = 10; // chunks
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;
    private final StructureManager structureManager = new StructureManager();

    public ServerLevel(MinecraftServer server) {
        super(false, server, new BlockMap());
        dataStorage = new DimensionDataStorage(server.worldDir.resolve("data"));
    }

    public ServerChunkCache m_7726_() { return chunkSource; } // getChunkSource
    @Override public LevelLightEngine m_5518_() { return chunkSource.m_7827_(); } // getLightEngine
    public DimensionDataStorage m_8895_() { return dataStorage; } // getDataStorage
    public StructureManager m_215010_() { return structureManager; } // structureManager
    public long m_7328_() { return server.seed; } // getSeed
    /**
     * Always true here, where the game answers true only inside chunks that are loaded for entity
     * ticking.
     */
    public boolean m_143340_(BlockPos p) { return true; } // isPositionEntityTicking: everything is loaded

    /** One tick: game time, then every entity, with Forge's level tick events around it. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this));
        // Only game time and entities advance here, while the game's level tick also runs weather,
        // day time, block ticks and chunk ticks.
        gameTime++;
        tickEntities();
        updateTracking();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this));
    }

    /** Entity tracking: a player starts seeing an entity within its type's tracking range (startSeenByPlayer, then
     *  Forge's PlayerEvent.StartTracking) and stops when out of range or when either one leaves the level. */
    private void updateTracking() {
        List<ServerPlayer> players = m_6907_();
        for (Entity e : new ArrayList<>(entities)) {
            Set<ServerPlayer> seen = seenBy.computeIfAbsent(e, k -> new HashSet<>());
            double range = Math.min(e.m_6095_().m_20681_(), VIEW_DISTANCE) * 16.0;
            for (ServerPlayer p : players) {
                double dx = p.m_20185_() - e.m_20185_(), dz = p.m_20189_() - e.m_20189_();
                boolean in = p != e && dx * dx + dz * dz <= range * range;
                if (in && seen.add(p)) {
                    e.m_6457_(p);
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
                } else if (!in && seen.remove(p)) e.m_6452_(p);
            }
            seen.removeIf(p -> { if (players.contains(p)) return false; e.m_6452_(p); return true; });
        }
        seenBy.entrySet().removeIf(en -> {
            if (entities.contains(en.getKey())) return false;
            for (ServerPlayer p : en.getValue()) en.getKey().m_6452_(p);
            return true;
        });
    }

    /** addFreshEntity: adds it unless it is removed, its UUID is taken or EntityJoinLevelEvent is cancelled. */
    @Override public boolean m_7967_(Entity e) {
        if (e.m_213877_() || m_8791_(e.m_20148_()) != null) return false;
        e.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        entities.add(e);
        return true;
    }

    @Override public void m_47205_(Entity e) { // addFreshEntityWithPassengers
        m_7967_(e);
        for (Entity p : e.m_20197_()) m_47205_(p);
    }

    @Nullable public Entity m_8791_(UUID id) { // getEntity
        for (Entity e : entities) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    /**
     * This gives a new list on each call, where the game hands back the level's own player list.
     */
    @Override public List<ServerPlayer> m_6907_() { // players
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** sendParticles to every player within 32 blocks; returns how many were reached. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                    double dx, double dy, double dz, double speed) {
        int reached = 0;
        for (ServerPlayer p : m_6907_())
            if (m_8624_(p, type, false, x, y, z, count, dx, dy, dz, speed)) reached++;
        return reached;
    }

    /** sendParticles to one player (within 32 blocks, or 512 with force). */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T type, boolean force, double x, double y,
                                                        double z, int count, double dx, double dy, double dz, double speed) {
        double range = force ? 512 : 32;
        if (player.m_9236_() != this || player.m_20238_(new net.minecraft.world.phys.Vec3(x, y, z)) >= range * range)
            return false;
        particleCounts.merge(type.m_6012_(), Math.max(1, count), Integer::sum);
        particlesToClient.accept(new Particles(player, type, force, x, y, z, count, dx, dy, dz, speed));
        return true;
    }

    /** playSound: heard by every player in range but {@code except}. */
    @Override public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound,
                                  SoundSource source, float volume, float pitch) {
        // Unlike the game, no Forge PlayLevelSoundEvent is posted first, so listeners can neither
        // cancel nor change the sound.
        soundCounts.merge(sound.m_11660_(), 1, Integer::sum);
        double range = volume > 1 ? 16.0 * volume : 16.0;
        for (ServerPlayer p : m_6907_())
            if (p != except && p.m_20238_(new net.minecraft.world.phys.Vec3(x, y, z)) < range * range)
                soundToClient.accept(new Sound(p, sound, source, x, y, z, volume, pitch));
    }

    @Override public void m_7605_(Entity e, byte event) { entityEventToClient.accept(e, event); } // broadcastEntityEvent
}
