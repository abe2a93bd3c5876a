// Stand-in for Minecraft's Level: only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

/**
 * One flat world: bedrock at y=-64, dirt -63..-62, grass -61 (surface at y=-60), air above; every block set
 * is kept in {@link #blocks}. Holds its entities in {@link #entities}.
 */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = // OVERWORLD
            ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    public static final int MIN_Y = -64, HEIGHT = 384, GRASS_Y = -61;

    public final boolean f_46443_; // isClientSide
    public final RandomSource f_46441_ = RandomSource.m_216327_(); // random
    public final BlockMap blocks;
    public final List<Entity> entities = new ArrayList<>();
    @Nullable protected final MinecraftServer server;
    protected long gameTime;
    private final GameRules gameRules;
    private final Scoreboard scoreboard;
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    private final DamageSources damageSources = new DamageSources(m_9598_());

    /** The blocks set in a world, with the highest non-air y (the client level shares the server level's map). */
    public static final class BlockMap extends HashMap<BlockPos, BlockState> {
        int topY = GRASS_Y;

        public int topY() { return topY; }

        @Override public BlockState put(BlockPos p, BlockState s) {
            if (!s.m_60795_()) topY = Math.max(topY, p.m_123342_());
            return super.put(p, s);
        }
    }

    /** The client level passes the server level's {@link #blocks} (it sees the same blocks). */
    public Level(boolean clientSide, @Nullable MinecraftServer server, BlockMap blocks) {
        this.f_46443_ = clientSide;
        this.server = server;
        this.blocks = blocks;
        this.gameRules = server != null && !clientSide ? server.gameRules : new GameRules(); // the client has its own
        this.scoreboard = server != null && !clientSide ? server.scoreboard : new Scoreboard();
    }

    public boolean m_5776_() { return f_46443_; } // isClientSide
    public ResourceKey<Level> m_46472_() { return f_46428_; } // dimension
    public long m_46467_() { return gameTime; } // getGameTime
    public GameRules m_46469_() { return gameRules; } // getGameRules
    public Scoreboard m_6188_() { return scoreboard; } // getScoreboard
    public RegistryAccess m_9598_() { return RegistryAccess.BUILTIN; } // registryAccess
    public DamageSources m_269111_() { return damageSources; } // damageSources
    @Override public RandomSource m_213780_() { return f_46441_; } // getRandom
    @Override @Nullable public MinecraftServer m_7654_() { return server; } // getServer
    @Override public Difficulty m_46791_() { return server != null ? server.difficulty : Difficulty.NORMAL; } // getDifficulty
    @Override public DifficultyInstance m_6436_(BlockPos pos) { // getCurrentDifficultyAt
        // The chunk inhabited time and moon brightness are always 0 here. Minecraft reads both
        // from the world.
        return new DifficultyInstance(m_46791_(), gameTime, 0L, 0f);
    }
    /**
     * The spawn is fixed at (0, -60, 0) in this stub. Minecraft takes it from the level data.
     */
    public BlockPos m_220360_() { return new BlockPos(0, GRASS_Y + 1, 0); } // getSharedSpawnPos

    // ---- blocks ----
    @Override public BlockState m_8055_(BlockPos p) { // getBlockState
        BlockState s = blocks.get(p);
        if (s != null) return s;
        int y = p.m_123342_();
        // Positions never set fall back to fixed flat-world layers here. Minecraft reads the state
        // from the loaded chunk instead.
        return (y == MIN_Y ? Blocks.BEDROCK : y < GRASS_Y && y > MIN_Y ? Blocks.f_50493_
                : y == GRASS_Y ? Blocks.f_50440_ : Blocks.f_50016_).m_49966_();
    }

    /**
     * The flags argument is ignored in this stub, so no neighbour updates or client sync follow a
     * change. Minecraft acts on those flags.
     */
    public boolean m_7731_(BlockPos p, BlockState state, int flags) { // setBlock
        int y = p.m_123342_();
        if (y < MIN_Y || y >= MIN_Y + HEIGHT || m_8055_(p).equals(state)) return false;
        blocks.put(new BlockPos(p.m_123341_(), y, p.m_123343_()), state);
        return true;
    }

    public boolean m_46597_(BlockPos p, BlockState state) { return m_7731_(p, state, 3); } // setBlockAndUpdate

    public boolean m_46961_(BlockPos p, boolean drop) { return m_46953_(p, drop, null); } // destroyBlock

    /** destroyBlock: the block becomes air, dropping its item (if it has one) as an item entity. */
    public boolean m_46953_(BlockPos p, boolean drop, @Nullable Entity breaker) {
        BlockState s = m_8055_(p);
        if (s.m_60795_()) return false;
        ItemStack stack = new ItemStack(s.m_60734_());
        if (drop && !f_46443_ && !stack.m_41619_())
            m_7967_(new ItemEntity(this, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, stack));
        return m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
    }

    @Override public FluidState m_6425_(BlockPos p) { return m_8055_(p).m_60819_(); } // getFluidState
    /**
     * This always gives null, so no position ever has a block entity. Minecraft returns the block
     * entity stored there.
     */
    @Override @Nullable public BlockEntity m_7702_(BlockPos p) { return null; } // getBlockEntity: no block entities
    @Override public int m_141928_() { return HEIGHT; } // getHeight
    @Override public int m_141937_() { return MIN_Y; } // getMinBuildHeight
    public int m_151558_() { return MIN_Y + HEIGHT; } // getMaxBuildHeight
    /**
     * Every position counts as loaded in this stub. Minecraft checks whether the chunk is actually
     * loaded.
     */
    public boolean m_46805_(BlockPos p) { return true; } // hasChunkAt: the whole world is loaded
    /**
     * Each call builds a new LevelChunk from the chunk coordinates. Minecraft returns the already
     * loaded chunk object.
     */
    public LevelChunk m_46745_(BlockPos p) { return new LevelChunk(p.m_123341_() >> 4, p.m_123343_() >> 4); } // getChunkAt

    public int m_6924_(Heightmap.Types type, int x, int z) { // getHeight
        for (int y = blocks.topY; y >= MIN_Y; y--)
            if (type.isOpaque(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        return MIN_Y;
    }

    @Override public LevelLightEngine m_5518_() { return lightEngine; } // getLightEngine
    @Override public float m_7717_(Direction d, boolean shade) { // getShade
        if (!shade) return 1f;
        return switch (d) { case DOWN -> 0.5f; case UP -> 1f; case NORTH, SOUTH -> 0.8f; default -> 0.6f; };
    }
    /**
     * The tint is one fixed colour whatever the position or resolver. Minecraft computes it from
     * the biome at that spot.
     */
    @Override public int m_6171_(BlockPos p, ColorResolver r) { return 0x91BD59; } // getBlockTint: plains everywhere

    /** noCollision: no colliding block inside the box. */
    public boolean m_45772_(AABB box) {
        // Any block with the collides flag counts as a full cube here, and entities are not
        // checked. Minecraft uses each block's own collision shape.
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++)
                    if (m_8055_(new BlockPos(x, y, z)).m_60734_().collides) return false;
        return true;
    }
    public boolean m_45756_(@Nullable Entity e, AABB box) { return m_45772_(box); } // noCollision
    public boolean m_45786_(Entity e) { return m_45772_(e.m_20191_()); } // noCollision

    // ---- entities ----
    /** addFreshEntity: only the server level takes new entities. */
    public boolean m_7967_(Entity e) { return false; }

    @Nullable public Entity m_6815_(int id) { // getEntity
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) { // getEntities
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && intersects(e.m_20191_(), box) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) { // getEntitiesOfClass
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && intersects(e.m_20191_(), box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { // getEntitiesOfClass
        return m_6443_(type, box, e -> !e.m_5833_());
    }

    public List<? extends Player> m_6907_() { // players
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    @Nullable public Player m_46003_(UUID id) { // getPlayerByUUID
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    @Nullable public Player m_45930_(Entity from, double range) { // getNearestPlayer (not spectators; range < 0: any)
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            double d = p.m_20280_(from);
            if (!p.m_5833_() && (range < 0 || d < range * range) && d < bestD) { best = p; bestD = d; }
        }
        return best;
    }

    /**
     * A negative range acts like its absolute value here. In Minecraft a negative range matches an
     * alive non-spectator player at any distance.
     */
    @Override public boolean m_45914_(double x, double y, double z, double range) { // hasNearbyAlivePlayer
        for (Player p : m_6907_())
            if (!p.m_5833_() && p.m_6084_()) {
                double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z;
                if (dx * dx + dy * dy + dz * dz < range * range) return true;
            }
        return false;
    }

    /** Ticks every entity that is not riding (then its passengers), drops removed ones. */
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_() || e.m_20159_()) continue;
            e.m_8119_();
            tickPassengers(e);
        }
        entities.removeIf(Entity::m_213877_);
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : new ArrayList<>(vehicle.m_20197_())) {
            if (p.m_213877_() || p.m_20202_() != vehicle) continue;
            p.m_6083_();
            tickPassengers(p);
        }
    }

    static boolean intersects(AABB a, AABB b) {
        return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_ && a.f_82289_ < b.f_82292_ && a.f_82292_ > b.f_82289_
                && a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
    }

    // ---- effects: the server level sends them to the players, the client level shows them ----
    @Override public void m_7106_(ParticleOptions p, double x, double y, double z, double vx, double vy, double vz) {} // addParticle
    /**
     * playSound and playLocalSound do nothing in this stub, so no sound is sent to players or
     * played.
     */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {} // playSound
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {} // playLocalSound
    public void m_7605_(Entity e, byte event) {} // broadcastEntityEvent
    @Override public void m_142346_(@Nullable Entity e, GameEvent event, BlockPos pos) {} // gameEvent: no listeners here
}
