/*
 * Keeps one client-side meteor set at a time. start lays the MeteorSet blocks out around an origin
 * and direction, splitting them into a carvable path map and a static map. tick counts down the
 * set's lifetime and removes path blocks near the tracked robot, with particles and sound. render
 * draws both maps from cached vertex buffers after solid blocks. All state is static and shared:
 * clear ends the set and frees the buffers, and the dirty flag plus rebuildCooldown link tick's
 * edits to render's rebuilds.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.event.MeteorSet;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

/**
 * Client-side meteor set effect: renders the set's blocks from its own
 * VertexBuffers and carves path blocks away around the robot as it moves.
 */
public final class MeteorSetFx {

    /**
     * Null while no set is active; active, tick and render all report inactive or return early on
     * null.
     */
    @Nullable private static Vec3 origin;
    private static Vec3 dir = new Vec3(1, 0, 0);
    private static int robotId = -1;
    /**
     * start files each set block into one of these two maps by lane; path blocks disappear as the
     * robot passes, static ones stay until clear.
     */
    private static final Map<BlockPos, BlockState> PATH = new HashMap<>();
    private static final Map<BlockPos, BlockState> STATIC = new HashMap<>();
    /**
     * Closed and nulled by clear; render builds staticVbo once per set and rebuilds pathVbo in
     * place after carving.
     */
    @Nullable private static VertexBuffer pathVbo, staticVbo;
    /**
     * One builder reused by every build call across sets, created on first use with a 1 << 20
     * (1,048,576) initial size.
     */
    @Nullable private static BufferBuilder sharedBuf;
    private static boolean dirty;
    /**
     * life drops by one per tick and ends the set at zero; rebuildCooldown is set to 2 after each
     * path rebuild, counted down by tick, and zeroed by carving.
     */
    private static int rebuildCooldown, life, carvedTotal;
    /**
     * Returned by SetGetter for every color query, so any tinted block in the set gets this one
     * color.
     */
    private static final int GRASS_TINT = 0x79C05A;

    private MeteorSetFx() {}

    public static boolean active() { return origin != null; }
    public static int blockCount() { return PATH.size() + STATIC.size(); }
    public static int carved() { return carvedTotal; }

    /**
     * PATH is checked before STATIC; a position in neither map yields the fallback block's default
     * state.
     */
    static BlockState at(BlockPos p) {
        BlockState s = PATH.get(p);
        if (s == null) s = STATIC.get(p);
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    /**
     * Replaces any running set, since clear closes the old buffers first. A block is carvable when
     * b[2] has absolute value under 8 and b[3] is not 4: b[2] = -7 goes to PATH, while b[2] = 8 or
     * b[3] = 4 goes to STATIC.
     */
    public static void start(Vec3 o, Vec3 dir, int robotId, int ticks) {
        clear();
        origin = o;
        MeteorSetFx.dir = dir;
        MeteorSetFx.robotId = robotId;
        life = ticks;
        for (int[] b : MeteorSet.blocks()) {
            BlockState s = MeteorSet.surfaceState(b[3]);
            boolean pathLane = Math.abs(b[2]) < 8 && b[3] != 4;
            (pathLane ? PATH : STATIC).put(MeteorSet.at(o, dir, b), s);
        }
        dirty = true;
    }

    /**
     * Leaves life, dirty and rebuildCooldown untouched; start sets the first two again, and render
     * treats null buffers as needing a build.
     */
    public static void clear() {
        origin = null;
        robotId = -1;
        PATH.clear();
        STATIC.clear();
        carvedTotal = 0;
        if (pathVbo != null) { pathVbo.close(); pathVbo = null; }
        if (staticVbo != null) { staticVbo.close(); staticVbo = null; }
    }

    /**
     * The set ends when the level is gone or life reaches zero; start with ticks = 100 ends on the
     * 100th call. While the robot is missing, the countdown still runs but nothing is carved.
     */
    public static void tick() {
        if (origin == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || --life <= 0) { clear(); return; }
        if (rebuildCooldown > 0) rebuildCooldown--;

        Entity robot = mc.f_91073_.m_6815_(robotId);
        if (robot == null) return;
        // The carve center is 1.5 blocks above the robot, and the scan box covers offsets -2..2
        // horizontally and -1..3 vertically around it.
        BlockPos c = BlockPos.m_274446_(robot.m_20182_().m_82520_(0, 1.5, 0));

        int gone = 0;
        for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-2, -1, -2), c.m_7918_(2, 3, 2))) {
            BlockState s = PATH.get(p);
            if (s == null) continue;
            BlockPos gk = p.m_7949_();
            PATH.remove(gk);
            gone++;
            // Four debris particles per removed block, textured with its state and started at
            // random points inside it. Their horizontal speed is dir*0.5 plus up to ±0.35 of
            // jitter, and their upward speed is 0.15 to 0.6.
            for (int i = 0; i < 4; i++)
                mc.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, s),
                        gk.m_123341_() + Math.random(), gk.m_123342_() + Math.random(),
                        gk.m_123343_() + Math.random(),
                        dir.f_82479_ * 0.5 + (Math.random() - 0.5) * 0.7,
                        0.15 + Math.random() * 0.45, dir.f_82481_ * 0.5 + (Math.random() - 0.5) * 0.7);
        }
        // Zeroing the cooldown makes render rebuild pathVbo on its next call instead of waiting
        // out the 2-tick gap.
        if (gone > 0) {
            carvedTotal += gone;
            dirty = true;
            rebuildCooldown = 0;
            mc.f_91073_.m_7106_(ParticleTypes.f_123813_, c.m_123341_() + 0.5, c.m_123342_() + 0.5,
                    c.m_123343_() + 0.5, 0, 0, 0);
            // Six rounds, each spawning one particle 1.5 blocks ahead along dir at a random height
            // up to 2, and one 1 block ahead with up to ±0.3 sideways and 0.4 upward speed.
            for (int i = 0; i < 6; i++) {
                mc.f_91073_.m_7106_(ParticleTypes.f_123777_,
                        c.m_123341_() + 0.5 + dir.f_82479_ * 1.5, c.m_123342_() + Math.random() * 2,
                        c.m_123343_() + 0.5 + dir.f_82481_ * 1.5,
                        (Math.random() - 0.5) * 0.08, 0.04, (Math.random() - 0.5) * 0.08);
                mc.f_91073_.m_7106_(ParticleTypes.f_123797_, c.m_123341_() + 0.5 + dir.f_82479_,
                        c.m_123342_() + 0.5 + Math.random(), c.m_123343_() + 0.5 + dir.f_82481_,
                        (Math.random() - 0.5) * 0.6, Math.random() * 0.4, (Math.random() - 0.5) * 0.6);
            }
            // Sound plays only when m_46467_ returns a multiple of 4, so steady carving sounds at
            // most once per four ticks.
            if (mc.f_91073_.m_46467_() % 4 == 0)
                mc.f_91073_.m_7785_(c.m_123341_(), c.m_123342_(), c.m_123343_(),
                        SoundEvents.f_12442_, SoundSource.BLOCKS, 1.6F, 0.6F, false);
        }
    }

    /**
     * Block view handed to the block renderer. Block and fluid states come from the set through
     * at(), so neighbour checks see set blocks rather than the world. Shade, light and height
     * bounds come from the real level, and no position has a block entity.
     */
    private static final class SetGetter implements BlockAndTintGetter {
        private final Level level;
        SetGetter(Level level) { this.level = level; }
        @Override public float m_7717_(Direction d, boolean s) { return level.m_7717_(d, s); }
        @Override public LevelLightEngine m_5518_() { return level.m_5518_(); }
        @Override public int m_6171_(BlockPos p, ColorResolver r) { return GRASS_TINT; } // planted grass
        @Override public @Nullable BlockEntity m_7702_(BlockPos p) { return null; }
        @Override public BlockState m_8055_(BlockPos p) { return at(p); }
        @Override public FluidState m_6425_(BlockPos p) { return at(p).m_60819_(); }
        @Override public int m_141928_() { return level.m_141928_(); }
        @Override public int m_141937_() { return level.m_141937_(); }
    }

    /**
     * Draws every block of one map into the shared builder, placed relative to origin, then
     * uploads the result. The upload goes into vbo, or into a new STATIC buffer when vbo is null.
     * Water gets a hand-made top quad; every other state goes through the block renderer. Needs
     * origin and a client level to be set.
     */
    private static VertexBuffer build(Minecraft mc, Map<BlockPos, BlockState> blocks, @Nullable VertexBuffer vbo) {
        BufferBuilder buf = sharedBuf != null ? sharedBuf : (sharedBuf = new BufferBuilder(1 << 20));
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85811_);
        BlockRenderDispatcher brd = mc.m_91289_();
        SetGetter getter = new SetGetter(mc.f_91073_);
        PoseStack pose = new PoseStack();
        // Fixed seed, so each build starts the random sequence from the same point.
        RandomSource rnd = RandomSource.m_216335_(0xA1);
        // render rounds origin the same way, so these offsets line up with its translation; a
        // block at (105, 64, -20) with origin block (100, 60, -20) is drawn at (5, 4, 0).
        BlockPos o = BlockPos.m_274446_(origin);
        TextureAtlasSprite waterSprite = brd.m_110907_().m_110882_(Blocks.f_49990_.m_49966_());
        for (var e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            float lx = p.m_123341_() - o.m_123341_();
            float ly = p.m_123342_() - o.m_123342_();
            float lz = p.m_123343_() - o.m_123343_();
            if (e.getValue().m_60713_(Blocks.f_49990_)) {
                // Flat water surface only, never a cube.
                float y = ly + 0.875f;
                float u0 = waterSprite.m_118409_(), u1 = waterSprite.m_118410_();
                float v0 = waterSprite.m_118411_(), v1 = waterSprite.m_118412_();
                buf.m_5483_(lx, y, lz).m_6122_(63, 118, 228, 255).m_7421_(u0, v0)
                        .m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
                buf.m_5483_(lx, y, lz + 1).m_6122_(63, 118, 228, 255).m_7421_(u0, v1)
                        .m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
                buf.m_5483_(lx + 1, y, lz + 1).m_6122_(63, 118, 228, 255).m_7421_(u1, v1)
                        .m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
                buf.m_5483_(lx + 1, y, lz).m_6122_(63, 118, 228, 255).m_7421_(u1, v0)
                        .m_85969_(15728880).m_5601_(0, 1, 0).m_5752_();
                continue;
            }
            // Push and pop keep each block's translation from carrying into the next.
            pose.m_85836_();
            pose.m_252880_(lx, ly, lz);
            brd.m_234355_(e.getValue(), p, getter, pose, buf, true, rnd);
            pose.m_85849_();
        }
        if (vbo == null) vbo = new VertexBuffer(VertexBuffer.Usage.STATIC);
        // Bound for the upload and unbound afterwards, the same bind/unbind pairing render uses.
        vbo.m_85921_();
        vbo.m_231221_(buf.m_231175_());
        VertexBuffer.m_85931_();
        return vbo;
    }

    /**
     * Static geometry is built once per set. Path geometry is built when missing, or when carving
     * has marked it dirty and the cooldown is over; later rebuilds then wait 2 ticks unless more
     * carving zeroes the cooldown.
     */
    public static void render(RenderLevelStageEvent event) {
        if (origin == null) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        if (staticVbo == null) staticVbo = build(mc, STATIC, null);
        if (pathVbo == null || (dirty && rebuildCooldown <= 0)) {
            pathVbo = build(mc, PATH, pathVbo);
            dirty = false;
            rebuildCooldown = 2;
        }

        BlockPos o = BlockPos.m_274446_(origin);
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Vertices are origin-relative, so the pose moves to the origin block minus the camera
        // position; origin block x 100 with camera x 98.5 shifts x by 1.5.
        pose.m_85837_(o.m_123341_() - cam.f_82479_, o.m_123342_() - cam.f_82480_, o.m_123343_() - cam.f_82481_);
        // The render type's setup and clear calls bracket both draws, so they share its state.
        RenderType rt = RenderType.m_110457_();
        rt.m_110185_();
        // Static first, then path, both with the same model-view matrix, projection and shader.
        for (VertexBuffer vbo : new VertexBuffer[]{staticVbo, pathVbo}) {
            vbo.m_85921_();
            vbo.m_253207_(pose.m_85850_().m_252922_(), event.getProjectionMatrix(), GameRenderer.m_172643_());
        }
        VertexBuffer.m_85931_();
        rt.m_110188_();
        pose.m_85849_();
    }
}
