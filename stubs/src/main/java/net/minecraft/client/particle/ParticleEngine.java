// Stand-in for Minecraft's ParticleEngine: only what the mod calls.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;

/** Keeps no particles alive: it counts those created, by type, and lists the ones created this tick. */
public class ParticleEngine {
    public record Created(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {}

    public final Map<ParticleType<?>, Integer> counts = new LinkedHashMap<>();
    public final List<Created> thisTick = new ArrayList<>();

    public void createParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        counts.merge(options.m_6012_(), 1, Integer::sum);
        thisTick.add(new Created(options, x, y, z, dx, dy, dz));
    }

    public int count(ParticleType<?> type) { return counts.getOrDefault(type, 0); }

    public void tick() { thisTick.clear(); }
}
