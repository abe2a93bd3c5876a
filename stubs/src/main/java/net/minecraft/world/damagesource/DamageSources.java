// Stand-in for Minecraft's DamageSources: only what the mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess access) { damageTypes = access.m_175515_(Registries.f_268580_); }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(damageTypes.m_246971_(key)); }
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(damageTypes.m_246971_(key), direct, causing);
    }

    /**
     * Each call builds a new source, where the game hands out one cached instance for these fixed
     * kinds, so comparing sources by identity behaves differently.
     */
    public DamageSource m_269264_() { return source(DamageTypes.GENERIC); } // generic
    public DamageSource m_287172_() { return source(DamageTypes.GENERIC_KILL); } // genericKill
    public DamageSource m_269549_() { return source(DamageTypes.ON_FIRE); } // onFire
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD); }
    public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); } // mobAttack
    public DamageSource m_269075_(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); } // playerAttack
    public DamageSource m_269390_(Entity thrown, @Nullable Entity thrower) { return source(DamageTypes.THROWN, thrown, thrower); } // thrown
    public DamageSource m_269104_(Entity direct, @Nullable Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); } // indirectMagic
}
