// Stand-in for Minecraft's ParticleTypes: only what the mod calls.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    private ParticleTypes() {}

    /**
     * Unlike the game, which registers each particle type in its built-in particle type registry,
     * these are plain objects carrying only their id and are registered nowhere.
     */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(new ResourceLocation("block")); // BLOCK
    public static final ParticleType<DustParticleOptions> f_123811_ = new ParticleType<>(new ResourceLocation("dust")); // DUST
    public static final SimpleParticleType f_123744_ = simple("flame"); // FLAME
    public static final SimpleParticleType f_123745_ = simple("soul_fire_flame"); // SOUL_FIRE_FLAME
    public static final SimpleParticleType f_123746_ = simple("soul"); // SOUL
    public static final SimpleParticleType f_123747_ = simple("flash"); // FLASH
    public static final SimpleParticleType f_123748_ = simple("happy_villager"); // HAPPY_VILLAGER
    public static final SimpleParticleType f_123755_ = simple("large_smoke"); // LARGE_SMOKE
    public static final SimpleParticleType f_123756_ = simple("lava"); // LAVA
    public static final SimpleParticleType f_123759_ = simple("poof"); // POOF
    public static final SimpleParticleType f_123762_ = simple("smoke"); // SMOKE
    public static final SimpleParticleType f_123772_ = simple("bubble_pop"); // BUBBLE_POP
    public static final SimpleParticleType f_123777_ = simple("campfire_cosy_smoke"); // CAMPFIRE_COSY_SMOKE
    public static final SimpleParticleType f_123778_ = simple("campfire_signal_smoke"); // CAMPFIRE_SIGNAL_SMOKE
    public static final SimpleParticleType f_123789_ = simple("reverse_portal"); // REVERSE_PORTAL
    public static final SimpleParticleType f_123790_ = simple("white_ash"); // WHITE_ASH
    public static final SimpleParticleType f_123796_ = simple("cloud"); // CLOUD
    public static final SimpleParticleType f_123797_ = simple("crit"); // CRIT
    public static final SimpleParticleType f_123810_ = simple("end_rod"); // END_ROD
    public static final SimpleParticleType f_123812_ = simple("explosion_emitter"); // EXPLOSION_EMITTER
    public static final SimpleParticleType f_123813_ = simple("explosion"); // EXPLOSION
    public static final SimpleParticleType f_123815_ = simple("firework"); // FIREWORK
    public static final SimpleParticleType f_175827_ = simple("glow"); // GLOW
    public static final SimpleParticleType f_175830_ = simple("electric_spark"); // ELECTRIC_SPARK

    private static SimpleParticleType simple(String name) { return new SimpleParticleType(new ResourceLocation(name)); }
}
