/*
 * Names the mod's custom damage types as registry keys and builds damage sources from them. A key
 * only identifies a type. The type itself must exist in the level's damage type registry, which is
 * where source looks it up on every call.
 */
package com.melvazo.hamstermod;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The mod's custom damage types and a helper to build damage sources for them.
 */
public final class ModDamageTypes {
    private ModDamageTypes() {}

    /**
     * These keys carry no damage properties themselves, so each name must match a damage type
     * entry in the mod's data.
     */
    public static final ResourceKey<DamageType> SPEAKER_BLAST = key("speaker_blast");
    public static final ResourceKey<DamageType> JETPACK_SLAM = key("jetpack_slam");
    public static final ResourceKey<DamageType> SPACE_OXYGEN = key("space_oxygen");
    public static final ResourceKey<DamageType> SPACE_IMPACT = key("space_impact");
    public static final ResourceKey<DamageType> CORE_SACRIFICE = key("core_sacrifice");
    public static final ResourceKey<DamageType> CORE_IMPACT = key("core_impact");
    public static final ResourceKey<DamageType> CORE_BLAST = key("core_blast");
    @SuppressWarnings("unused")
    public static final ResourceKey<DamageType> HANDSHAKE_STRIKE = key("handshake_strike");

    /**
     * Every key is namespaced with MOD_ID, so speaker_blast becomes hamstermod:speaker_blast in
     * the damage type registry.
     */
    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(HamsterMod.MOD_ID, name));
    }

    /** Builds a damage source for the given type from the level's registry. */
    public static DamageSource source(Level level, ResourceKey<DamageType> type,
                                      Entity direct, @Nullable Entity attacker) {
        // The type holder is resolved from the level's registry access on each call, so the key
        // needs a matching entry in the loaded data. direct is the entity that delivered the hit.
        // attacker may be null when no entity is to be credited.
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(type), direct, attacker);
    }
}
