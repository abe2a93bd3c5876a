// Stand-in for Minecraft's Explosion: only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/** Vanilla's two steps: explode() finds the blocks (rays losing strength to block resistance) and hurts and pushes
 *  the entities in range (after Forge's ExplosionEvent.Detonate); finalizeExplosion() removes the blocks. */
public class Explosion {
    private final Level level;
    @Nullable private final Entity source;
    private final DamageSource damageSource;
    private final double x, y, z;
    private final float radius;
    private final BlockInteraction interaction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource,
                     @Nullable ExplosionDamageCalculator calculator, double x, double y, double z, float radius,
                     boolean fire, BlockInteraction interaction) {
        // The calculator and fire arguments go unused; vanilla takes block resistance through the
        // calculator and places fire when fire is true.
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius;
        this.interaction = interaction;
        this.damageSource = damageSource != null ? damageSource : level.m_269111_().m_269264_();
    }

    public List<BlockPos> m_46081_() { return toBlow; } // getToBlow

    public void m_46061_() { // explode
        Set<BlockPos> blocks = new HashSet<>();
        for (int i = 0; i < 16; i++) for (int j = 0; j < 16; j++) for (int k = 0; k < 16; k++) {
            if (i != 0 && i != 15 && j != 0 && j != 15 && k != 0 && k != 15) continue;
            double dx = i / 15.0 * 2 - 1, dy = j / 15.0 * 2 - 1, dz = k / 15.0 * 2 - 1;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            dx /= len; dy /= len; dz /= len;
            double px = x, py = y, pz = z;
            for (float f = radius * (0.7f + level.f_46441_.m_188501_() * 0.6f); f > 0; f -= 0.225f) {
                BlockPos p = BlockPos.m_274561_(px, py, pz);
                BlockState s = level.m_8055_(p);
                if (p.m_123342_() < level.m_141937_() || p.m_123342_() >= level.m_151558_()) break;
                // Only the block's resistance counts; vanilla also weighs the fluid's, so here
                // water shields no more than air.
                if (!s.m_60795_()) f -= (s.m_60734_().resistance + 0.3f) * 0.3f;
                if (f > 0 && !s.m_60795_()) blocks.add(p);
                px += dx * 0.3; py += dy * 0.3; pz += dz * 0.3;
            }
        }
        toBlow.addAll(blocks);

        double q = radius * 2;
        AABB box = new AABB(Math.floor(x - q - 1), Math.floor(y - q - 1), Math.floor(z - q - 1),
                Math.floor(x + q + 1), Math.floor(y + q + 1), Math.floor(z + q + 1));
        List<Entity> hit = level.m_6249_(source, box, e -> true);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, hit));
        Vec3 center = new Vec3(x, y, z);
        // Vanilla skips entities that ignore explosions and cuts knockback for Blast Protection;
        // neither happens here.
        for (Entity e : hit) {
            double dist = Math.sqrt(e.m_20238_(center)) / q;
            if (dist > 1) continue;
            double dx = e.m_20185_() - x, dy = e.m_146892_().f_82480_ - y, dz = e.m_20189_() - z;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (d == 0) continue;
            double impact = (1 - dist) * m_46064_(center, e);
            e.m_6469_(damageSource, (float) (int) ((impact * impact + impact) / 2 * 7 * q + 1));
            e.m_20256_(e.m_20184_().m_82520_(dx / d * impact, dy / d * impact, dz / d * impact));
        }
    }

    /** finalizeExplosion: the collected blocks become air (unless the interaction is KEEP); no fire, no drops. */
    public void m_46075_(boolean spawnParticles) {
        // No sound or particles, whatever spawnParticles says; vanilla plays the explosion sound
        // and shows particles.
        if (interaction == BlockInteraction.KEEP) return;
        List<BlockPos> order = new ArrayList<>(toBlow);
        Collections.shuffle(order);
        for (BlockPos p : order) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
    }

    /** getSeenPercent: the share of sample points on the entity's box with a clear line to the centre. */
    public static float m_46064_(Vec3 center, Entity e) {
        AABB bb = e.m_20191_();
        double sx = 1 / ((bb.f_82291_ - bb.f_82288_) * 2 + 1), sy = 1 / ((bb.f_82292_ - bb.f_82289_) * 2 + 1),
                sz = 1 / ((bb.f_82293_ - bb.f_82290_) * 2 + 1);
        double ox = (1 - Math.floor(1 / sx) * sx) / 2, oz = (1 - Math.floor(1 / sz) * sz) / 2;
        int clear = 0, all = 0;
        for (double a = 0; a <= 1; a += sx) for (double b = 0; b <= 1; b += sy) for (double c = 0; c <= 1; c += sz) {
            Vec3 p = new Vec3(bb.f_82288_ + a * (bb.f_82291_ - bb.f_82288_) + ox, bb.f_82289_ + b * (bb.f_82292_ - bb.f_82289_),
                    bb.f_82290_ + c * (bb.f_82293_ - bb.f_82290_) + oz);
            if (e.m_9236_().m_45547_(new ClipContext(p, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e))
                    .m_6662_() == HitResult.Type.MISS) clear++;
            all++;
        }
        return all == 0 ? 0 : (float) clear / all;
    }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY }
}
