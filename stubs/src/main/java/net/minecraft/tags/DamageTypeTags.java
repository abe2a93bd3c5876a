// Stand-in for Minecraft's DamageTypeTags: only what the mod calls.
package net.minecraft.tags;

import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageType;

/**
 * Members are fixed in code here; in Minecraft, tag contents are loaded from data packs, which can
 * change them.
 */
public final class DamageTypeTags {
    private DamageTypeTags() {}

    public static final TagKey<DamageType> f_268549_ = TagKey.builtin(Registries.f_268580_, "is_fall", List.of("fall", "stalagmite")); // IS_FALL
    public static final TagKey<DamageType> f_268745_ = TagKey.builtin(Registries.f_268580_, "is_fire", List.of("in_fire", "on_fire", "lava",
            "hot_floor", "unattributed_fireball", "fireball")); // IS_FIRE
    public static final TagKey<DamageType> f_268490_ = TagKey.builtin(Registries.f_268580_, "bypasses_armor", List.of("on_fire", "in_wall",
            "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath", "starve", "fall", "freeze", "stalagmite", "magic",
            "indirect_magic", "out_of_world", "generic_kill", "sonic_boom", "outside_border", "dry_out")); // BYPASSES_ARMOR
    public static final TagKey<DamageType> f_268738_ = TagKey.builtin(Registries.f_268580_, "bypasses_invulnerability", List.of("out_of_world", "generic_kill")); // BYPASSES_INVULNERABILITY
}
