/*
 * Keeps client-only effect state in static collections: a map from entity ids to expiry ticks,
 * lists of blasts and rings, and flash counters. handle and slam fill these, stamping each entry
 * with the level's current tick as its birth time. onClientTick expires entries, emits particles
 * from them and counts the flash down. onRenderStage draws blasts as nested textured spheres and
 * rings as flat annuli, using the partial tick to smooth age between ticks. onRenderLiving wraps
 * marked entities in sprite quads, FLASH_OVERLAY tints the screen, and clear empties everything
 * when the level is gone or the player logs out.
 */
package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.network.RobotFxPacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side visual effects: blue burning on marked entities, blast
 * fireballs, shock rings, ground dust and the screen flash.
 */
@Mod.EventBusSubscriber(modid = "hamstermod", value = Dist.CLIENT)
public final class ClientFx152 {
    /**
     * Everything is static, so the private constructor keeps the class from being instantiated.
     */
    private ClientFx152() {}

    /**
     * born is the tick of creation and life the duration in ticks. ground is the top of the floor
     * found below at, or null. handle floors radius at 1 and uses BLAST_LIFE when the packet gives
     * no positive tick count.
     */
    private record Blast(Vec3 at, float radius, long born, Vec3 ground, int life) {}

    /**
     * born may be set a few ticks after now to stagger rings; until then age is negative and both
     * the tick loop and the renderer skip the ring. style picks the colour through ringColour,
     * makes 4 and 6 upright, and makes 3 spray grit in onClientTick.
     */
    private record Ring(Vec3 at, float radius, long born, int life, int style) {}

    static final ResourceLocation FIREBALL =
            new ResourceLocation("hamstermod", "textures/entity/blast_fireball.png");
    static final ResourceLocation RING_TEX =
            new ResourceLocation("hamstermod", "textures/entity/shock_ring.png");
    /** Vanilla soul-fire sprites (flame-cloak wrap). */
    private static final ResourceLocation SOUL_0 =
            new ResourceLocation("minecraft", "block/soul_fire_0");
    private static final ResourceLocation SOUL_1 =
            new ResourceLocation("minecraft", "block/soul_fire_1");

    /** Fireball render timeline, in ticks. */
    static final int FIREBALL_GROW = 5;
    /**
     * Blasts whose life does not exceed BLAST_LIFE grow for FIREBALL_GROW ticks, hold full alpha
     * until FIREBALL_HOLD and fade to zero at FIREBALL_END. Longer-lived blasts skip the hold and
     * fade across their whole life.
     */
    static final int FIREBALL_HOLD = 10;
    static final int FIREBALL_END = 36;
    /**
     * This is the default life, and also the value onClientTick compares against to decide whether
     * the last-25-tick emission cutoff applies.
     */
    static final int BLAST_LIFE = 90;

    /**
     * Maps an entity id to the tick at which its blue burning ends. Entries are removed by a
     * packet with ticks <= 0, or by the tick loop once expired or once the entity is gone.
     */
    private static final Map<Integer, Long> BLUE = new HashMap<>();
    /**
     * Appended by handle and slam, pruned by age in onClientTick, and iterated by both the tick
     * and render handlers.
     */
    private static final List<Blast> BLASTS = new ArrayList<>();
    private static final List<Ring> RINGS = new ArrayList<>();
    /**
     * flashLeft counts down once per unpaused client tick. flashTotal is its starting value, used
     * to normalise the fade, and flashPeak is the maximum alpha fraction.
     */
    private static int flashLeft;
    private static int flashTotal;
    private static float flashPeak;

    /**
     * A single shared random source for all jitter and for the fractional rounding in scaledCount.
     */
    private static final RandomSource RND = RandomSource.m_216327_();

    /** Applies a RobotFxPacket. */
    public static void handle(RobotFxPacket p) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        long now = mc.f_91073_.m_46467_();
        switch (p.kind()) {
            case 0 -> {
                // A repeated packet replaces the stored expiry with now + ticks, so it can shorten
                // the burn as well as extend it.
                if (p.ticks() <= 0) {
                    BLUE.remove(p.entityId());
                } else {
                    BLUE.put(p.entityId(), now + p.ticks());
                }
            }
            case 1 -> {
                Vec3 at = new Vec3(p.x(), p.y(), p.z());
                // Only the stored radius is floored at 1; the ground search, flash distance and
                // rings use the raw value a.
                BLASTS.add(new Blast(at, Math.max(1F, p.a()), now,
                        groundBelow(mc.f_91073_, at, p.a()),
                        p.ticks() > 0 ? p.ticks() : BLAST_LIFE));
                // Screen flash, scaled down with camera distance.
                double d = mc.f_91063_.m_109153_().m_90583_().m_82554_(at);
                // s falls linearly from 1 at the blast to 0 at 7×a blocks. For example, a = 10
                // with the camera 35 blocks away gives s = 1 − 35/70 = 0.5 and a peak of 0.425. A
                // flash starts only when s > 0.05 (closer than 6.65×a), and a new one restarts the
                // 14-tick countdown over any running flash.
                float s = (float) Mth.m_14008_(1D - d / (p.a() * 7D), 0D, 1D);
                if (s > 0.05F) {
                    flashTotal = 14;
                    flashLeft = 14;
                    flashPeak = 0.85F * s;
                }
                // Two staggered rings on the ground below, if any.
                Vec3 g = BLASTS.get(BLASTS.size() - 1).ground();
                RINGS.add(new Ring(new Vec3(at.f_82479_,
                        g != null ? g.f_82480_ + 0.15 : at.f_82480_, at.f_82481_),
                        p.a(), now, 18, 5));
                RINGS.add(new Ring(new Vec3(at.f_82479_,
                        g != null ? g.f_82480_ + 0.25 : at.f_82480_, at.f_82481_),
                        p.a(), now + 3, 22, 5));
                // Upright ring at the blast centre.
                RINGS.add(new Ring(at, p.a(), now + 1, 14, 6));
            }
            case 2 -> {
                Vec3 at = new Vec3(p.x(), p.y(), p.z());
                // Style 0 rings live 12 ticks and every other style 10.
                RINGS.add(new Ring(at, p.a(),
                        now, p.ticks() == 0 ? 12 : 10, p.ticks()));
                // Dust on the floor under the ring (style rides in ticks).
                groundDust(mc.f_91073_, at, p.a(), p.ticks());
            }
            // The flight kinds are forwarded with the whole packet; this class keeps no state for
            // them.
            case 3, 4 -> RobotFlightFx.handle(p);
            default -> {
            }
        }
    }

    /** Landing slam: two rings at the floor contact plus block chips and
     *  dust kicked up in a widening burst. */
    static void slam(Vec3 at, float radius) {
        // The ground search starts half a block above at and checks four block positions, because
        // groundBelow steps ceil(3) + 1 times. The contact point c is 0.12 above the found floor,
        // or 0.12 above at when none is found.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        long now = mc.f_91073_.m_46467_();
        Vec3 g = groundBelow(mc.f_91073_, at.m_82520_(0, 0.5, 0), 3F);
        Vec3 c = g != null ? g.m_82520_(0, 0.12, 0) : at.m_82520_(0, 0.12, 0);
        RINGS.add(new Ring(c, radius * 1.4F, now, 14, 2)); // outer dust ring
        RINGS.add(new Ring(c, radius, now + 2, 18, 3)); // inner ring with grit spray
        groundDust(mc.f_91073_, c, radius, 2); // scaled by the particle setting
        float ps = particleScale();
        BlockState ground =
                mc.f_91073_.m_8055_(BlockPos.m_274561_(c.f_82479_, c.f_82480_ - 0.5, c.f_82481_));
        // Gives about 40 pieces at the full particle setting, about 18 at decreased and about 6 at
        // minimal. When m_60795_ is false for the floor, even i throw chips up and out from the
        // centre and odd i place slow puffs on a 0.8-block circle; otherwise every piece is a
        // puff.
        for (int i = scaledCount(40, ps); i > 0; i--) {
            double a = RND.m_188500_() * Math.PI * 2;
            double v = 0.15 + RND.m_188500_() * 0.35;
            if (!ground.m_60795_() && i % 2 == 0) {
                mc.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                        c.f_82479_, c.f_82480_ + 0.2, c.f_82481_,
                        Math.cos(a) * v, 0.35 + RND.m_188500_() * 0.4, Math.sin(a) * v);
            } else {
                mc.f_91073_.m_7106_(ParticleTypes.f_123777_,
                        c.f_82479_ + Math.cos(a) * 0.8, c.f_82480_ + 0.2,
                        c.f_82481_ + Math.sin(a) * 0.8,
                        Math.cos(a) * v * 0.2, 0.06, Math.sin(a) * v * 0.2);
            }
        }
        mc.f_91073_.m_7106_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_ + 0.5,
                c.f_82481_, 0, 0, 0);
    }

    /**
     * True only while a mark exists and the current tick is before its end; false with no level
     * loaded. Expired entries stay in BLUE until the next tick prunes them, which is why ticks are
     * compared here rather than relying on presence.
     */
    public static boolean isBlueBurning(Entity e) {
        Minecraft mc = Minecraft.m_91087_();
        Long end = BLUE.get(e.m_19879_());
        return end != null && mc.f_91073_ != null && mc.f_91073_.m_46467_() < end;
    }

    /** Top of the first solid block at or below `at` (within maxDown blocks);
     *  null when none is found. */
    private static Vec3 groundBelow(Level level, Vec3 at, float maxDown) {
        // Walks down one block per step from the block containing at, checking ceil(maxDown) + 1
        // positions. A block counts when m_60795_ is false, its render shape is not INVISIBLE and
        // m_60804_ holds. The result keeps at's x and z and lies on that block's top face.
        BlockPos.MutableBlockPos p = BlockPos.m_274446_(at).m_122032_();
        for (int i = 0; i <= (int) Math.ceil(maxDown); i++) {
            BlockState s = level.m_8055_(p);
            if (!s.m_60795_() && s.m_60799_() != RenderShape.INVISIBLE
                    && s.m_60804_(level, p)) {
                return new Vec3(at.f_82479_, p.m_123342_() + 1.0, at.f_82481_);
            }
            p.m_122184_(0, -1, 0);
        }
        return null;
    }

    // === particle-quality scaling + impact-site ground dust ===

    /** 1.0 all, 0.45 decreased, 0.15 minimal. */
    static float particleScale() {
        Minecraft mc = Minecraft.m_91087_();
        ParticleStatus st = mc.f_91066_.m_231929_().m_231551_();
        // Any status other than ALL or DECREASED falls through to the minimal 0.15.
        return st == ParticleStatus.ALL ? 1F : st == ParticleStatus.DECREASED ? 0.45F : 0.15F;
    }

    /** Whole part plus the fractional part as the chance of one more. */
    private static int scaledCount(float base, float scale) {
        // The average result equals base × scale, so low settings still emit now and then. For
        // example, base 1.6 at scale 0.45 gives v = 0.72, returning 1 with a 72% chance and 0
        // otherwise.
        float v = base * scale;
        int i = (int) v;
        return i + (RND.m_188501_() < v - i ? 1 : 0);
    }

    // === ambient: per-tick particles (frozen with the pause screen) ===

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Acts only in the END phase. With no level, all state is wiped so nothing carries into
        // the next world. While paused it returns before the flash countdown, so the flash freezes
        // instead of running out.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            clear();
            return;
        }
        if (mc.m_91104_()) {
            return; // single-player pause: effects resume with the world
        }
        if (flashLeft > 0) {
            flashLeft--;
        }
        long now = mc.f_91073_.m_46467_();
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        float ps = particleScale();
        // Blue cloak flames on marked entities.
        Iterator<Map.Entry<Integer, Long>> it = BLUE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Long> en = it.next();
            Entity ent = mc.f_91073_.m_6815_(en.getKey());
            // A mark is dropped when no entity is found for the id, when m_6084_ is false, or when
            // the expiry tick is reached.
            if (ent == null || !ent.m_6084_() || now >= en.getValue()) {
                it.remove();
                continue;
            }
            // Compares squared distance, so only entities within 64 blocks emit. At full setting
            // that is 1 or 2 particles per tick, and about one in five uses the first particle
            // type.
            if (ent.m_20238_(cam) < 64 * 64) {
                for (int i = scaledCount(1.6F, ps); i > 0; i--) {
                    double x = ent.m_20208_(0.7);
                    double y = ent.m_20186_() + RND.m_188500_() * ent.m_20206_();
                    double z = ent.m_20262_(0.7);
                    mc.f_91073_.m_7106_(
                            RND.m_188503_(5) == 0 ? ParticleTypes.f_123746_
                                    : ParticleTypes.f_123745_,
                            x, y, z, 0, 0.03, 0);
                }
            }
        }
        // Blast particles over each blast's lifetime.
        BLASTS.removeIf(b -> now - b.born() > b.life());
        // Blasts are removed once age exceeds life, so each one is ticked for ages 0 to life
        // inclusive.
        for (Blast b : BLASTS) {
            if (b.life() != BLAST_LIFE && now - b.born() >= b.life() - 25) {
                continue; // custom-life blasts stop emitting in their last 25 ticks
            }
            tickBlast(mc.f_91073_, b, (int) (now - b.born()), cam, ps);
        }
        // Shock rings: style 3 sprays grit and dust outward along its edge.
        RINGS.removeIf(r -> now - r.born() > r.life() + 2);
        // Rings stay listed two ticks past their life, but this loop and the renderer both skip
        // ages beyond life, so those ticks draw nothing.
        for (Ring r : RINGS) {
            int age = (int) (now - r.born());
            if (r.style() != 3 || age < 0 || age > r.life() || r.at().m_82554_(cam) >= 160) {
                continue;
            }
            // Grit follows the eased ring edge. At age 9 of an 18-tick life, k = ease(0.5) = 0.875
            // of the radius.
            float k = ease((float) age / r.life());
            double rad = r.radius() * k;
            // About 22 particles per tick at full setting; every third uses the other type and
            // rises more slowly.
            int count = Math.min(28, scaledCount(22, ps));
            for (int i = 0; i < count; i++) {
                double a = RND.m_188500_() * Math.PI * 2;
                double x = r.at().f_82479_ + Math.cos(a) * rad;
                double z = r.at().f_82481_ + Math.sin(a) * rad;
                mc.f_91073_.m_7106_(
                        i % 3 == 0 ? ParticleTypes.f_123777_ : ParticleTypes.f_123759_,
                        x, r.at().f_82480_ + 0.2, z,
                        Math.cos(a) * 0.12, i % 3 == 0 ? 0.015 : 0.05, Math.sin(a) * 0.12);
            }
        }
    }

    /**
     * Blasts farther than 192 blocks from the camera are skipped. Emission is split by age:
     * detonation at 0, one repeat particle at 1, an inner shell over 1–9, a rising fill over 8–70
     * and a falling layer over 6–40. Every count passes through scaledCount with the density s.
     */
    private static void tickBlast(Level level, Blast b, int age, Vec3 cam, float ps) {
        double d = cam.m_82554_(b.at());
        if (d > 192 || age < 0) {
            return;
        }
        float radius = b.radius();
        // Particle fill grows with the square root of the radius, clamped.
        float size = (float) Mth.m_14008_(Math.sqrt(radius / 16.0), 0.6, 1.25);
        float s = ps * size * (d > 96 ? 0.5F : 1F); // distance thins the fill
        Vec3 c = b.at();
        if (age == 0) {
            level.m_7106_(ParticleTypes.f_123747_, c.f_82479_, c.f_82480_, c.f_82481_, 0, 0, 0);
            level.m_7106_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_, c.f_82481_,
                    1, 0, 0);
            // Detonation: nested dust shells plus three more bursts.
            burst(level, c, radius * 0.15, new DustParticleOptions(
                    new Vector3f(1F, 0.95F, 0.6F), 4F), scaledCount(70, s), 0.9 * radius / 16);
            burst(level, c, radius * 0.2, new DustParticleOptions(
                    new Vector3f(1F, 0.8F, 0.12F), 4F), scaledCount(110, s), 0.75 * radius / 16);
            burst(level, c, radius * 0.25, new DustParticleOptions(
                    new Vector3f(1F, 0.55F, 0.08F), 3.2F), scaledCount(80, s), 0.55 * radius / 16);
            // Speeds scale with radius/16. At radius 32, the first shell spawns within 4.8 blocks
            // and moves at up to 1.8. The final burst has speed 0, so it only gets burst's 0.02
            // upward drift.
            burst(level, c, radius * 0.1, ParticleTypes.f_123744_, scaledCount(90, s),
                    0.55 * radius / 16);
            burst(level, c, radius * 0.1, ParticleTypes.f_123815_, scaledCount(50, s),
                    0.7 * radius / 16);
            burst(level, c, radius * 0.3, ParticleTypes.f_123756_, scaledCount(28, s), 0);
        } else if (age == 1) {
            level.m_7106_(ParticleTypes.f_123747_, c.f_82479_, c.f_82480_, c.f_82481_, 0, 0, 0);
        }
        // First ticks: particles inside the blast and a widening gold shell.
        if (age >= 1 && age <= 9) {
            for (int i = scaledCount(3, s); i > 0; i--) {
                Vec3 p = c.m_82549_(randomIn(radius * 0.45));
                level.m_7106_(ParticleTypes.f_123813_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0);
            }
            // The shell's spawn radius widens by 0.05×radius per tick, from 0.2×radius at age 1 to
            // 0.6×radius at age 9.
            burst(level, c, radius * (0.15 + 0.05 * age),
                    new DustParticleOptions(new Vector3f(1F, 0.72F, 0.1F), 3.5F),
                    scaledCount(12, s), 0.25 * radius / 16);
        }
        if (age >= 8 && age <= 70) {
            // k runs from 0 at age 8 to 1 at age 70. Over that span the base count per tick drops
            // from 4 to 1.6, the spawn ball grows from 0.35 to 0.6 of the radius, and its centre
            // rises by up to 0.15×radius.
            float k = (age - 8) / 62F;
            for (int i = scaledCount(4 * (1F - 0.6F * k), s); i > 0; i--) {
                Vec3 p = c.m_82549_(randomIn(radius * (0.35 + 0.25 * k)))
                        .m_82520_(0, radius * 0.15 * k, 0);
                level.m_7106_(ParticleTypes.f_123755_, p.f_82479_, p.f_82480_, p.f_82481_,
                        RND.m_188583_() * 0.02, 0.06 + 0.04 * RND.m_188500_(),
                        RND.m_188583_() * 0.02);
            }
            // Every fourth tick adds one or two slow rising particles near the centre.
            if (age % 4 == 0) {
                for (int i = scaledCount(1.5F, s); i > 0; i--) {
                    Vec3 p = c.m_82549_(randomIn(radius * 0.3));
                    level.m_7106_(ParticleTypes.f_123777_, p.f_82479_, p.f_82480_, p.f_82481_,
                            0, 0.05, 0);
                }
            }
        }
        // Slowly falling particles and orange dust above the centre.
        if (age >= 6 && age <= 40) {
            // Spawns in a ball of 0.55×radius centred 0.2×radius above the blast, sinking at 0.02.
            // Even i use the first type and odd i use orange dust.
            for (int i = scaledCount(3, s); i > 0; i--) {
                Vec3 p = c.m_82549_(randomIn(radius * 0.55)).m_82520_(0, radius * 0.2, 0);
                level.m_7106_(i % 2 == 0 ? ParticleTypes.f_123790_
                        : new DustParticleOptions(new Vector3f(1F, 0.6F, 0.1F), 1.2F),
                        p.f_82479_, p.f_82480_, p.f_82481_, 0, -0.02, 0);
            }
        }
    }

    /**
     * Uses rejection sampling: it draws points in the cube [-1,1]³ until one lies inside the unit
     * ball, then scales it by r. This yields a uniform point in a ball of radius r and needs about
     * 1.9 draws on average (the ratio 6/π).
     */
    private static Vec3 randomIn(double r) {
        Vec3 v;
        do {
            v = new Vec3(RND.m_188500_() * 2 - 1, RND.m_188500_() * 2 - 1,
                    RND.m_188500_() * 2 - 1);
        } while (v.m_82556_() > 1);
        return v.m_82490_(r);
    }

    private static void burst(Level level, Vec3 c, double r, ParticleOptions type,
            int count, double speed) {
        for (int i = 0; i < count; i++) {
            Vec3 off = randomIn(r);
            // Particles move away from c along their offset. An offset too close to zero to
            // normalise is sent straight up instead.
            Vec3 dir = off.m_82556_() < 1e-4 ? new Vec3(0, 1, 0) : off.m_82541_();
            // Each particle gets 40% to 100% of speed, plus a constant 0.02 upward.
            double v = speed * (0.4 + 0.6 * RND.m_188500_());
            level.m_7106_(type, c.f_82479_ + off.f_82479_, c.f_82480_ + off.f_82480_,
                    c.f_82481_ + off.f_82481_, dir.f_82479_ * v, dir.f_82480_ * v + 0.02,
                    dir.f_82481_ * v);
        }
    }

    /** Block chips of the floor under `at` thrown outward, mixed with dust;
     *  style 0 adds red dust. */
    private static void groundDust(Level level, Vec3 at, float radius, int style) {
        // Pieces land on a band 0.3 to 0.7×radius around at. There are 50 for style 0 and 36
        // otherwise at full setting, capped at 60. When m_60795_ is false for the floor block,
        // even i throw its chips. Otherwise puffs are used, and for style 0 those whose i is
        // divisible by 3 become red dust.
        float ps = particleScale();
        BlockPos below = BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_);
        BlockState ground = level.m_8055_(below);
        int count = Math.min(60, scaledCount(style == 0 ? 50F : 36F, ps));
        for (int i = 0; i < count; i++) {
            double a = RND.m_188500_() * Math.PI * 2;
            double r = radius * (0.3 + 0.4 * RND.m_188500_());
            double x = at.f_82479_ + Math.cos(a) * r;
            double z = at.f_82481_ + Math.sin(a) * r;
            double v = 0.18 + 0.2 * RND.m_188500_();
            if (!ground.m_60795_() && i % 2 == 0) {
                level.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                        x, at.f_82480_ + 0.1, z, Math.cos(a) * v, 0.15, Math.sin(a) * v);
            } else {
                level.m_7106_(style == 0 && i % 3 == 0
                                ? new DustParticleOptions(new Vector3f(1F, 0.18F, 0.15F), 1.8F)
                                : ParticleTypes.f_123759_,
                        x, at.f_82480_ + 0.15, z,
                        Math.cos(a) * v * 0.6, 0.04, Math.sin(a) * v * 0.6);
            }
        }
    }

    // === render: fireball spheres, shock rings, soul wrap ===

    @SubscribeEvent
    public static void onRenderStage(RenderLevelStageEvent e) {
        // Draws only at the AFTER_PARTICLES stage, and only when something is queued. Age uses
        // level tick + partial tick, so growth and fading move smoothly between ticks.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || BLASTS.isEmpty() && RINGS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        float pt = e.getPartialTick();
        double now = mc.f_91073_.m_46467_() + pt;
        Vec3 cam = e.getCamera().m_90583_();
        PoseStack ps = e.getPoseStack();
        // Each texture gets its own render type; that batch is ended with m_109912_ right after
        // its loop.
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();

        if (!BLASTS.isEmpty()) {
            RenderType type = RenderType.m_234338_(FIREBALL);
            VertexConsumer vc = buffers.m_6299_(type);
            for (Blast b : BLASTS) {
                double age = now - b.born();
                // Blasts longer than BLAST_LIFE have no hold and fade across their whole life. At
                // the default, age 23 gives fade = 1 − 13/26 = 0.5. A blast with life under 36 is
                // cut off at its life, while its fade is still measured against end.
                boolean longLife = b.life() > BLAST_LIFE;
                double hold = longLife ? 0 : FIREBALL_HOLD;
                double end = longLife ? b.life() : FIREBALL_END;
                if (age < 0 || age > Math.min(end, b.life())) {
                    continue;
                }
                float radius = b.radius();
                // Growth eases over the first 5 ticks; at age 2.5, t = 0.5 gives 0.875 of the full
                // radius.
                float grow = ease((float) Math.min(1D, age / FIREBALL_GROW));
                // Full alpha during the hold, then fading out until the end.
                float fade = age < hold ? 1F
                        : 1F - (float) ((age - hold) / (end - hold));
                fade = Mth.m_14036_(fade, 0F, 1F);
                // Cool-down shifts the colour toward red over the lifetime.
                float cool = Mth.m_14036_((float) (age / end), 0F, 1F);
                // The fireball rises from 0 at the end of the hold to 0.12×radius at the end, for
                // example 2.4 blocks for radius 20.
                float rise = (float) (radius * 0.12 * Math.max(0, age - hold)
                        / (end - hold));
                ps.m_85836_();
                ps.m_85837_(b.at().f_82479_ - cam.f_82479_,
                        b.at().f_82480_ + rise - cam.f_82480_,
                        b.at().f_82481_ - cam.f_82481_);
                ps.m_252781_(Axis.f_252436_.m_252977_((float) age * 4F));
                // Three nested spinning spheres: outer orange, middle lighter,
                // inner near-white core.
                sphere(ps, vc, radius * grow, 1F, 0.8F - 0.08F * cool, 0.16F,
                        0.5F * fade * fade, (float) age * 0.02F);
                sphere(ps, vc, radius * 0.72F * grow, 1F, 0.93F - 0.06F * cool, 0.3F,
                        0.62F * fade * fade, -(float) age * 0.028F);
                // The core fades with fade cubed and the outer shells with fade squared. At fade
                // 0.5 the alphas are 0.125 outer, 0.155 middle and about 0.119 core. The core also
                // shrinks to 70% as cool reaches 1, and alternating scroll signs spin the layers'
                // textures against each other.
                sphere(ps, vc, radius * 0.42F * grow * (1F - 0.3F * cool),
                        1F, 1F, 0.8F - 0.25F * cool, 0.95F * fade * fade * fade,
                        -(float) age * 0.035F);
                ps.m_85849_();
            }
            buffers.m_109912_(type);
        }

        if (!RINGS.isEmpty()) {
            RenderType type = RenderType.m_234338_(RING_TEX);
            VertexConsumer vc = buffers.m_6299_(type);
            for (Ring r : RINGS) {
                double age = now - r.born();
                if (age < 0 || age > r.life()) {
                    continue;
                }
                // The ring widens with ease(k) while alpha falls as (1 − k)^1.4. At k = 0.5, the
                // radius is 0.875 of full and the alpha is about 0.38. The band's inner edge is
                // always 80% of its outer edge.
                float k = (float) (age / r.life());
                float rad = r.radius() * ease(k);
                float alpha = (float) Math.pow(1 - k, 1.4);
                float[] col = ringColour(r.style());
                ps.m_85836_();
                ps.m_85837_(r.at().f_82479_ - cam.f_82479_, r.at().f_82480_ - cam.f_82480_,
                        r.at().f_82481_ - cam.f_82481_);
                if (r.style() == 4 || r.style() == 6) {
                    // Styles 4 and 6 stand upright, turned toward the camera.
                    ps.m_252781_(Axis.f_252436_.m_252977_(-e.getCamera().m_90590_()));
                    ps.m_252781_(Axis.f_252529_.m_252977_(90F));
                }
                annulus(ps, vc, rad * 0.8F, rad, col, alpha);
                ps.m_85849_();
            }
            buffers.m_109912_(type);
        }
    }

    /**
     * A new array is returned on each call. Styles 5 and 6 share a colour, 3 and 4 have equal
     * values, and 1, 2 or any other style gets the default.
     */
    private static float[] ringColour(int style) {
        return switch (style) {
            case 0 -> new float[] {1F, 0.35F, 0.3F};
            case 6, 5 -> new float[] {1F, 0.92F, 0.28F};
            case 4 -> new float[] {1F, 0.85F, 0.35F};
            case 3 -> new float[] {1F, 0.85F, 0.35F};
            default -> new float[] {0.85F, 0.82F, 0.78F};
        };
    }

    /**
     * A cubic ease-out on the clamped input: 0 maps to 0, 0.5 to 0.875 and 1 to 1, so change is
     * fast early and slow near the end.
     */
    static float ease(float k) {
        float t = Mth.m_14036_(k, 0, 1);
        return 1 - (1 - t) * (1 - t) * (1 - t);
    }

    /** Flat textured ring between r0 and r1 in the local XZ plane, 48 segments. */
    private static void annulus(PoseStack ps, VertexConsumer vc, float r0, float r1,
            float[] c, float alpha) {
        // Each of the 48 segments emits one quad as four vertices. u wraps the texture 8 times
        // around the ring, and v runs from 1 on the inner edge to 0 on the outer.
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();
        int seg = 48;
        for (int i = 0; i < seg; i++) {
            double a0 = Math.PI * 2 * i / seg;
            double a1 = Math.PI * 2 * (i + 1) / seg;
            float u0 = (float) i / seg * 8, u1 = (float) (i + 1) / seg * 8;
            vertex(vc, m, nm, (float) Math.cos(a0) * r0, 0, (float) Math.sin(a0) * r0,
                    u0, 1, c, alpha);
            vertex(vc, m, nm, (float) Math.cos(a0) * r1, 0, (float) Math.sin(a0) * r1,
                    u0, 0, c, alpha);
            vertex(vc, m, nm, (float) Math.cos(a1) * r1, 0, (float) Math.sin(a1) * r1,
                    u1, 0, c, alpha);
            vertex(vc, m, nm, (float) Math.cos(a1) * r0, 0, (float) Math.sin(a1) * r0,
                    u1, 1, c, alpha);
        }
    }

    /** Textured sphere with scrolling u. LOD: fewer segments at small
     *  radius, more above 18 blocks. */
    private static void sphere(PoseStack ps, VertexConsumer vc, float rad, float r,
            float g, float b, float alpha, float scroll) {
        // Very small or nearly invisible spheres emit nothing. Otherwise it draws 14×24 = 336
        // quads, or 18×32 = 576 when the radius exceeds 18.
        if (rad <= 0.01F || alpha <= 0.003F) {
            return;
        }
        Matrix4f m = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();
        int lat = rad > 18 ? 18 : 14;
        int lon = rad > 18 ? 32 : 24;
        float[] c = {r, g, b};
        for (int i = 0; i < lat; i++) {
            // Pitch runs from −π/2 to π/2, so v goes from 0 at the bottom pole to 1 at the top. u
            // spans 2 around the sphere and is offset by scroll.
            double pitch0 = -Math.PI / 2 + Math.PI * i / lat;
            double pitch1 = -Math.PI / 2 + Math.PI * (i + 1) / lat;
            for (int j = 0; j < lon; j++) {
                double a0 = Math.PI * 2 * j / lon;
                double a1 = Math.PI * 2 * (j + 1) / lon;
                float u0 = (float) j / lon * 2 + scroll;
                float u1 = (float) (j + 1) / lon * 2 + scroll;
                float v0 = (float) i / lat;
                float v1 = (float) (i + 1) / lat;
                spherePoint(vc, m, nm, rad, pitch0, a0, u0, v0, c, alpha);
                spherePoint(vc, m, nm, rad, pitch1, a0, u0, v1, c, alpha);
                spherePoint(vc, m, nm, rad, pitch1, a1, u1, v1, c, alpha);
                spherePoint(vc, m, nm, rad, pitch0, a1, u1, v0, c, alpha);
            }
        }
    }

    private static void spherePoint(VertexConsumer vc, Matrix4f m, Matrix3f nm,
            float rad, double pitch, double yaw, float u, float v, float[] c, float alpha) {
        // Converts pitch (from horizontal) and yaw to a point on the sphere with y up.
        vertex(vc, m, nm, (float) (rad * Math.cos(pitch) * Math.cos(yaw)),
                (float) (rad * Math.sin(pitch)),
                (float) (rad * Math.cos(pitch) * Math.sin(yaw)), u, v, c, alpha);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f nm, float x, float y,
            float z, float u, float v, float[] c, float alpha) {
        // Every vertex gets fixed overlay and light values and the normal (0,1,0) transformed by
        // nm. Alpha is clamped to [0,1].
        vc.m_252986_(m, x, y, z).m_85950_(c[0], c[1], c[2],
                        Mth.m_14036_(alpha, 0, 1))
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                .m_252939_(nm, 0, 1, 0).m_5752_();
    }

    /** Soul-fire wrap like vanilla's burning overlay: two alternating sprites
     *  stacked up the entity's height, mirrored every second pair. */
    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Post<?, ?> e) {
        LivingEntity ent = e.getEntity();
        // The isEmpty check skips the map lookup for every rendered entity when nothing is marked;
        // entities for which m_5833_ is true are also skipped.
        if (BLUE.isEmpty() || !isBlueBurning(ent) || ent.m_5833_()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        TextureAtlas atlas = mc.m_91304_().m_119428_(TextureAtlas.f_118259_);
        TextureAtlasSprite s0 = atlas.m_118316_(SOUL_0);
        TextureAtlasSprite s1 = atlas.m_118316_(SOUL_1);
        PoseStack ps = e.getPoseStack();
        ps.m_85836_();
        // h is the entity height in scaled units, and each layer uses up 0.45 of it, giving
        // ceil(h/0.45) layers. For width 0.6 and height 1.8: scale 0.84, h ≈ 2.14, so 5 layers.
        float scale = ent.m_20205_() * 1.4F; // oversized relative to the entity width
        ps.m_85841_(scale, scale, scale);
        float half = 0.5F;
        float h = ent.m_20206_() / scale;
        float yOff = 0F;
        ps.m_252781_(Axis.f_252436_.m_252977_(-mc.f_91063_.m_109153_().m_90590_()));
        // The wrap is shifted 0.3 back along z, less 0.02 for each whole unit of h.
        ps.m_252880_(0F, 0F, -0.3F + (int) h * 0.02F);
        float z = 0F;
        VertexConsumer vc = e.getMultiBufferSource().m_6299_(Sheets.m_110790_());
        PoseStack.Pose pose = ps.m_85850_();
        for (int i = 0; h > 0F; i++) {
            TextureAtlasSprite sprite = i % 2 == 0 ? s0 : s1;
            float u0 = sprite.m_118409_(), v0 = sprite.m_118411_();
            float u1 = sprite.m_118410_(), v1 = sprite.m_118412_();
            // i / 2 % 2 mirrors u on layers 0–1, 4–5 and so on, so consecutive pairs alternate
            // between mirrored and plain.
            if (i / 2 % 2 == 0) {
                float t = u1;
                u1 = u0;
                u0 = t;
            }
            fire(pose, vc, half, -yOff, z, u1, v1);
            fire(pose, vc, -half, -yOff, z, u0, v1);
            fire(pose, vc, -half, 1.4F - yOff, z, u0, v0);
            fire(pose, vc, half, 1.4F - yOff, z, u1, v0);
            // Each 1.4-tall quad starts 0.45 higher than the last, is 10% narrower and sits 0.03
            // further along z.
            h -= 0.45F;
            yOff -= 0.45F;
            half *= 0.9F;
            z += 0.03F;
        }
        ps.m_85849_();
    }

    private static void fire(PoseStack.Pose pose, VertexConsumer vc, float x, float y, float z,
            float u, float v) {
        // Each vertex is full white with fixed overlay and light values and an upward normal
        // transformed by the pose.
        vc.m_252986_(pose.m_252922_(), x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_7122_(0, 10).m_85969_(240).m_252939_(pose.m_252943_(), 0, 1, 0).m_5752_();
    }

    // === screen flash after nearby blasts ===

    public static final IGuiOverlay FLASH_OVERLAY = (gui, g, partial, w, h) -> {
        if (flashLeft <= 0) {
            return;
        }
        // The remaining fraction is interpolated with the partial tick, and alpha falls off
        // quadratically. With peak 0.85 and flashLeft 7 of 14 at partial 0: k = 0.5, so a = 255 ×
        // 0.85 × 0.25 ≈ 54. The result goes into the top byte of the fill colour.
        float k = Math.max(0, (flashLeft - partial) / flashTotal);
        int a = (int) (255 * flashPeak * k * k);
        if (a <= 0) {
            return;
        }
        RenderSystem.enableBlend();
        g.m_280509_(0, 0, w, h, a << 24 | 0xFFE9A0);
        RenderSystem.disableBlend();
    };

    // === lifecycle ===

    public static void clear() {
        // Zeroing flashLeft alone stops the overlay, since flashTotal and flashPeak are read only
        // while it is positive.
        BLUE.clear();
        BLASTS.clear();
        RINGS.clear();
        flashLeft = 0;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Clears state on logout, in addition to the tick handler clearing once the level is gone.
        clear();
    }

    /** Number of live blasts. */
    public static int activeBlasts() {
        // Counts every listed blast, including ones whose fireball has faded but which have not
        // yet been pruned.
        return BLASTS.size();
    }
}
