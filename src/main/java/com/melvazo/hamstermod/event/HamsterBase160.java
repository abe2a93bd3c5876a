/*
 * Places one base structure near the world spawn the first time a player logs in while the base
 * config flag is on. The login handler calls placeNearSpawn, which scores candidate centres on up
 * to three rings around spawn with siteScore, builds at the lowest score, spawns residents and
 * records placement in Data, so later logins skip it. A relight is queued in static fields and run
 * by the server tick handler 40 ticks later. Data also keeps a set of player UUIDs marked as
 * gifted.
 */
package com.melvazo.hamstermod.event;

import com.melvazo.hamstermod.ModEntities;
import com.melvazo.hamstermod.ModLog;
import com.melvazo.hamstermod.ModServerConfig;
import com.melvazo.hamstermod.entity.BaseGuard;
import com.melvazo.hamstermod.entity.Hamster;
import com.melvazo.hamstermod.entity.ScientistHims;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "hamstermod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HamsterBase160 {

    private HamsterBase160() {
    }

    /**
     * Persisted per-server state. Its fields are package-private, so placeNearSpawn writes placed
     * and pos directly and then calls m_77762_ itself.
     */
    public static final class Data extends SavedData {
        boolean placed;
        @Nullable
        BlockPos pos;
        final Set<UUID> gifted = new HashSet<>();

        public boolean placed() {
            return this.placed;
        }

        @Nullable
        public BlockPos pos() {
            return this.pos;
        }

        public boolean gifted(UUID id) {
            return this.gifted.contains(id);
        }

        /**
         * m_77762_ runs only when the id was newly added, so a duplicate id leaves the data
         * untouched.
         */
        public void markGifted(UUID id) {
            if (this.gifted.add(id)) {
                this.m_77762_();
            }
        }

        /**
         * Clearing placed lets the next login place a new base.
         */
        public void resetForTests() {
            this.gifted.clear();
            this.placed = false;
            this.pos = null;
            this.m_77762_();
        }

        /**
         * BasePlaced is always written and BasePos only when pos is non-null. Gifted is written as
         * a list of UUID tags even when empty, and load reads back the same three keys.
         */
        @Override
        public CompoundTag m_7176_(CompoundTag n) {
            n.m_128379_("BasePlaced", this.placed);
            if (this.pos != null) {
                n.m_128365_("BasePos", NbtUtils.m_129224_(this.pos));
            }
            ListTag l = new ListTag();
            for (UUID u : this.gifted) {
                l.add(NbtUtils.m_129226_(u));
            }
            n.m_128365_("Gifted", l);
            return n;
        }

        /**
         * A missing BasePos key loads as null. The list is read with element type 11, so only
         * entries of that tag type are returned.
         */
        static Data load(CompoundTag n) {
            Data d = new Data();
            d.placed = n.m_128471_("BasePlaced");
            d.pos = n.m_128441_("BasePos") ? NbtUtils.m_129239_(n.m_128469_("BasePos")) : null;
            for (Tag t : n.m_128437_("Gifted", 11)) {
                d.gifted.add(NbtUtils.m_129233_(t));
            }
            return d;
        }
    }

    /**
     * Returns the stored instance under "hamstermod_v160" from the level given by m_129783_, using
     * load for existing data and the no-argument constructor when none exists.
     */
    public static Data data(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(Data::load, Data::new, "hamstermod_v160");
    }

    /**
     * HALF gives the walled house a 15-block-wide footprint (offsets -7..7), and YARD gives the
     * cleared yard 23 blocks (offsets -11..11).
     */
    public static final int HALF = 7;
    public static final int YARD = 11;
    public static final int WALL_H = 5;

    /**
     * Lower scores are better. Samples run on a 5-by-5 grid at offsets -11, -6, -1, 4 and 9,
     * giving 25 columns.
     */
    static int siteScore(ServerLevel level, int x, int z) {
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int wet = 0;
        int trees = 0;
        int built = 0;
        for (int dx = -YARD; dx <= YARD; dx += 5) {
            for (int dz = -YARD; dz <= YARD; dz += 5) {
                int y = surface(level, x + dx, z + dz);
                if (y < minY) {
                    minY = y;
                }
                if (y > maxY) {
                    maxY = y;
                }
                BlockPos p = new BlockPos(x + dx, y - 1, z + dz);
                BlockState under = level.m_8055_(p);
                // A sample counts as wet if either the block under the surface or the block at
                // surface height fails the m_76178_ check on its m_60819_ state.
                if (!under.m_60819_().m_76178_() || !level.m_8055_(p.m_7494_()).m_60819_().m_76178_()) {
                    wet++;
                }
                // surface skips leaves and steps down through foliage, so a MOTION_BLOCKING height
                // above y+1 means something stands over the ground there.
                if (level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x + dx, z + dz) > y + 1) {
                    trees++;
                }
                if (structureAt(level, p)) {
                    built++;
                }
            }
        }
        // Example: a height spread of 4, no wet samples, 2 covered samples and no structure score
        // 4 + 6 = 10. One wet sample or any structure outweighs most terrain.
        return (maxY - minY) + wet * 100 + trees * 3 + (built > 0 ? 1000 : 0);
    }

    /**
     * Every block placement in this class goes through this helper with flag 2, so changing the
     * flag affects all of them.
     */
    static void set(ServerLevel level, BlockPos p, BlockState s) {
        level.m_7731_(p, s, 2);
    }

    public static final int GUARDS = 4;
    public static final int SCIENTISTS = 2;
    public static final int HIMS = 3;

    /**
     * Only one relight can be pending at a time, and scheduling again overwrites both the position
     * and the countdown.
     */
    @Nullable
    private static BlockPos relightAt;
    private static int relightIn;

    static void scheduleRelight(BlockPos c) {
        relightAt = c;
        relightIn = 40;
    }

    /**
     * Only END-phase ticks count down. With relightIn at 40, the relight runs on the 40th such
     * tick. The position is cleared before relight runs, so it fires once.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || relightAt == null) {
            return;
        }
        if (--relightIn > 0) {
            return;
        }
        BlockPos c = relightAt;
        relightAt = null;
        relight(e.getServer().m_129783_(), c);
    }

    /**
     * Covers 31 by 31 columns around the centre (offsets -15..15) and heights -2..13, which makes
     * 15376 calls to m_7174_.
     */
    public static void relight(ServerLevel level, BlockPos c) {
        ThreadedLevelLightEngine le = level.m_7726_().m_7827_();
        for (int dx = -(HALF + 8); dx <= HALF + 8; dx++) {
            for (int dz = -(HALF + 8); dz <= HALF + 8; dz++) {
                for (int dy = -2; dy <= WALL_H + 8; dy++) {
                    le.m_7174_(c.m_7918_(dx, dy, dz));
                }
            }
        }
    }

    /**
     * Stops for non-ServerPlayer entities, a null server, the config flag off or a base already
     * placed. The message is sent only when placeNearSpawn returns a position.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        if (p.m_20194_() == null || !ModServerConfig.b(ModServerConfig.BASE_ENABLED)) {
            return;
        }
        Data d = data(p.m_20194_());
        if (d.placed) {
            return;
        }
        BlockPos at = placeNearSpawn(p.m_20194_().m_129783_());
        if (at != null) {
            p.m_5661_(Component.m_237110_("message.hamstermod.base.built", at.m_123341_(), at.m_123342_(), at.m_123343_()), false);
        }
    }

    /**
     * The placed check is repeated because this method is public and can be called without the
     * login handler.
     */
    @Nullable
    public static BlockPos placeNearSpawn(ServerLevel level) {
        Data d = data(level.m_7654_());
        if (d.placed) {
            return null;
        }
        BlockPos spawn = level.m_220360_();
        int dist = ModServerConfig.i(ModServerConfig.BASE_DISTANCE);
        BlockPos best = null;
        int bestScore = Integer.MAX_VALUE;
        // floorMod keeps the starting direction index in 0..7, so the eight 45-degree candidates
        // on each ring start at a direction taken from m_7328_.
        int start = (int) Math.floorMod(level.m_7328_(), 8);
        outer:
        for (double ring : new double[]{1.0, 0.7, 1.4}) {
            // Ring radii are clamped to 24..180. Example: a distance of 64 gives 64, 44 (44.8
            // truncated) and 89 (89.6). A distance of 10 gives 24 on all three rings.
            int rd = (int) Math.min(180, Math.max(24, dist * ring));
            for (int k = 0; k < 8; k++) {
                double a = (start + k) * Math.PI / 4;
                int x = spawn.m_123341_() + (int) Math.round(Math.cos(a) * rd);
                int z = spawn.m_123343_() + (int) Math.round(Math.sin(a) * rd);
                int score = siteScore(level, x, z);
                if (score < bestScore) {
                    bestScore = score;
                    best = new BlockPos(x, 0, z);
                }
                // Any score below 6 ends the search across all rings. Otherwise all 24 candidates
                // are scored.
                if (score < 6) {
                    break outer;
                }
            }
        }
        // siteScore stays far below Integer.MAX_VALUE, so the first candidate always sets best.
        // The stored y of 0 is replaced here by the surface height.
        BlockPos c = new BlockPos(best.m_123341_(), surface(level, best.m_123341_(), best.m_123343_()), best.m_123343_());
        build(level, c);
        // Blocks and residents are placed before placed is set and m_77762_ runs.
        scheduleRelight(c);
        d.placed = true;
        d.pos = c;
        d.m_77762_();
        // Spawn is moved to the base's height before m_123331_, so the logged distance covers only
        // the horizontal offset.
        ModLog.event("[base] Hamster Base built at {} ({} blocks from spawn {}), site score {}",
                c, (int) Math.sqrt(c.m_123331_(new BlockPos(spawn.m_123341_(), c.m_123342_(), spawn.m_123343_()))), spawn, bestScore);
        return c;
    }

    /**
     * m_46745_ is called on the column before the heightmap is read. The loop then steps down
     * while the block below counts as foliage, stopping one above m_141937_.
     */
    public static int surface(ServerLevel level, int x, int z) {
        level.m_46745_(new BlockPos(x, 0, z));
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        while (y > level.m_141937_() + 1 && foliage(level.m_8055_(new BlockPos(x, y - 1, z)))) {
            y--;
        }
        return y;
    }

    public static boolean foliage(BlockState s) {
        return s.m_204336_(BlockTags.f_13106_) || s.m_204336_(BlockTags.f_13035_)
                || s.m_60713_(Blocks.f_50191_) || s.m_60713_(Blocks.f_50717_) || s.m_60713_(Blocks.f_50182_)
                || s.m_60713_(Blocks.f_50181_) || s.m_60713_(Blocks.f_50180_) || s.m_247087_();
    }

    /**
     * Any RuntimeException counts as no structure, so that sample adds nothing to built.
     */
    static boolean structureAt(ServerLevel level, BlockPos p) {
        try {
            return level.m_215010_().m_220486_(p);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Works in four passes: strip foliage, prepare the yard, raise the walls and roof, then place
     * fixed blocks and residents. The first pass covers 29 by 29 columns and heights -1..32, and
     * replaces only blocks that fail m_60795_, count as foliage and pass the m_76178_ check.
     */
    public static void build(ServerLevel level, BlockPos c) {
        int y0 = c.m_123342_();
        final BlockState air = Blocks.f_50016_.m_49966_();
        final BlockState floor = Blocks.f_50387_.m_49966_();
        final BlockState wall = Blocks.f_50542_.m_49966_();
        final BlockState trim = Blocks.f_50545_.m_49966_();
        final BlockState glass = Blocks.f_50203_.m_49966_();
        final BlockState light = Blocks.f_50386_.m_49966_();

        for (int dx = -HALF - 7; dx <= HALF + 7; dx++) {
            for (int dz = -HALF - 7; dz <= HALF + 7; dz++) {
                for (int dy = -1; dy <= WALL_H + 27; dy++) {
                    BlockPos p = c.m_7918_(dx, dy, dz);
                    BlockState s = level.m_8055_(p);
                    if (!s.m_60795_() && foliage(s) && s.m_60819_().m_76178_()) {
                        set(level, p, air);
                    }
                }
            }
        }
        for (int dx = -YARD; dx <= YARD; dx++) {
            for (int dz = -YARD; dz <= YARD; dz++) {
                int x = c.m_123341_() + dx;
                int z = c.m_123343_() + dz;
                // Fills downward with f_50222_ at most 8 blocks, stopping at the first block that
                // passes m_60804_. Ground under the yard stays as it is.
                for (int dy = -1; dy >= -8; dy--) {
                    BlockPos p = new BlockPos(x, y0 + dy, z);
                    if (level.m_8055_(p).m_60804_(level, p)) {
                        break;
                    }
                    set(level, p, Blocks.f_50222_.m_49966_());
                }
                for (int dy = 0; dy <= WALL_H + 6; dy++) {
                    set(level, new BlockPos(x, y0 + dy, z), air);
                }
                // The path is a 3-wide strip on the negative-z side outside the house. Example: dx
                // 0, dz -9 gets the path block, and dx 0, dz -7 gets the floor.
                boolean path = Math.abs(dx) <= 1 && dz < -HALF;
                set(level, new BlockPos(x, y0 - 1, z),
                        path ? Blocks.f_152481_.m_49966_() : Math.abs(dx) <= HALF && Math.abs(dz) <= HALF ? floor : Blocks.f_50440_.m_49966_());
            }
        }
        // Walls go on the footprint edge for heights 0..4. The roof layer at WALL_H spans the
        // whole footprint, with light blocks where both offsets are multiples of 4 inside the
        // walls, nine in total.
        for (int dx = -HALF; dx <= HALF; dx++) {
            for (int dz = -HALF; dz <= HALF; dz++) {
                boolean edge = Math.abs(dx) == HALF || Math.abs(dz) == HALF;
                boolean corner = Math.abs(dx) == HALF && Math.abs(dz) == HALF;
                if (edge) {
                    for (int dy = 0; dy < WALL_H; dy++) {
                        BlockPos p = c.m_7918_(dx, dy, dz);
                        // The door is a 3-wide, 3-tall gap in the negative-z wall, in line with
                        // the path.
                        boolean door = dz == -HALF && Math.abs(dx) <= 1 && dy < 3;
                        // Example: dx 3, dz 7, dy 2 gives glass. Corners and the top row (dy 4)
                        // give trim. Windows are kept out of the door wall within 2 columns of its
                        // centre.
                        boolean window = !corner && (dy == 2 || dy == 3) && (Math.abs(dx) % 3 == 0 || Math.abs(dz) % 3 == 0)
                                && !door && !(dz == -HALF && Math.abs(dx) <= 2);
                        set(level, p, door ? air : corner || dy == WALL_H - 1 ? trim : window ? glass : wall);
                    }
                }
                set(level, c.m_7918_(dx, WALL_H, dz), dx % 4 == 0 && dz % 4 == 0 && !edge ? light : wall);
            }
        }

        set(level, c.m_7918_(-5, 0, 4), Blocks.f_50091_.m_49966_());
        set(level, c.m_7918_(-4, 0, 5), Blocks.f_50255_.m_49966_());
        set(level, c.m_7918_(-5, 0, 5), Blocks.f_50625_.m_49966_());
        set(level, c.m_7918_(5, 0, 5), Blocks.f_50322_.m_49966_());
        set(level, c.m_7918_(4, 0, 5), Blocks.f_50620_.m_49966_().m_61124_(FurnaceBlock.f_48683_, Direction.NORTH));
        set(level, c.m_7918_(0, 0, 4), Blocks.f_50075_.m_49966_());
        set(level, c.m_7918_(1, 0, 4), Blocks.f_50075_.m_49966_());
        set(level, c.m_7918_(-1, 0, 4), Blocks.f_50075_.m_49966_());
        set(level, c.m_7918_(5, 0, -4), Blocks.f_50078_.m_49966_());
        set(level, c.m_7918_(5, 1, -4), Blocks.f_50078_.m_49966_());
        set(level, c.m_7918_(-5, 0, -4), Blocks.f_50256_.m_49966_());
        set(level, c.m_7918_(-3, 0, -9), Blocks.f_50183_.m_49966_());
        set(level, c.m_7918_(-3, 1, -9), Blocks.f_50681_.m_49966_());
        set(level, c.m_7918_(3, 0, -9), Blocks.f_50183_.m_49966_());
        set(level, c.m_7918_(3, 1, -9), Blocks.f_50681_.m_49966_());

        // Residents are spawned only after every block is placed.
        spawnResidents(level, c);
    }

    /**
     * Scientists stand at x -3 and 3 and get the centre as home. Hamsters get variants 0, 1 and 2
     * in a row at z -2. Guards get the centre as their post, not the position they spawn at. A
     * null from m_20615_ skips that resident.
     */
    static void spawnResidents(ServerLevel level, BlockPos c) {
        for (int i = 0; i < SCIENTISTS; i++) {
            ScientistHims s = (ScientistHims) ((EntityType<?>) ModEntities.SCIENTIST_HIMS.get()).m_20615_(level);
            if (s != null) {
                put(level, s, c.m_7918_(i == 0 ? -3 : 3, 0, 2));
                s.setHome(c);
            }
        }
        for (int i = 0; i < HIMS; i++) {
            Hamster h = (Hamster) ((EntityType<?>) ModEntities.HAMSTER.get()).m_20615_(level);
            if (h != null) {
                h.setVariant(i % 5);
                h.m_21530_();
                put(level, h, c.m_7918_(-2 + i * 2, 0, -2));
            }
        }
        // Two posts flank the path at z -10 and two sit outside the side walls. GUARDS must not
        // exceed the 4 entries here.
        int[][] posts = {{-3, -10}, {3, -10}, {-9, 0}, {9, 0}};
        for (int i = 0; i < GUARDS; i++) {
            BaseGuard g = (BaseGuard) ((EntityType<?>) ModEntities.BASE_GUARD.get()).m_20615_(level);
            if (g != null) {
                BlockPos p = c.m_7918_(posts[i][0], 0, posts[i][1]);
                put(level, g, p);
                g.setPost(c);
            }
        }
    }

    /**
     * Puts the mob at the block centre with a random yaw. It runs m_6518_ with
     * MobSpawnType.STRUCTURE and m_21530_, and only then adds the mob with m_7967_.
     */
    static void put(ServerLevel level, Mob m, BlockPos p) {
        m.m_7678_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        m.m_6518_(level, level.m_6436_(p), MobSpawnType.STRUCTURE, null, null);
        m.m_21530_();
        level.m_7967_(m);
    }
}
