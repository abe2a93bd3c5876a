// Stand-in for Minecraft's SimpleParticleType: only what the mod calls.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(ResourceLocation id) { super(id); }

    @Override public SimpleParticleType m_6012_() { return this; }
}
