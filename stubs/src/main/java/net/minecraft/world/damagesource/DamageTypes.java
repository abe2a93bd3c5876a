// Stand-in for Minecraft's DamageTypes: only what the mod calls.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    private DamageTypes() {}

    /** The vanilla types the stand-in knows, by path: message id and exhaustion. */
    static final Map<String, DamageType> VANILLA = new HashMap<>();

    public static final ResourceKey<DamageType> f_268612_ = vanilla("in_wall", "inWall", 0.0F); // IN_WALL
    public static final ResourceKey<DamageType> f_268613_ = vanilla("cramming", "cramming", 0.0F); // CRAMMING
    public static final ResourceKey<DamageType> f_268576_ = vanilla("fly_into_wall", "flyIntoWall", 0.0F); // FLY_INTO_WALL
    public static final ResourceKey<DamageType> FALL = vanilla("fall", "fall", 0.0F);
    public static final ResourceKey<DamageType> ON_FIRE = vanilla("on_fire", "onFire", 0.0F);
    public static final ResourceKey<DamageType> GENERIC = vanilla("generic", "generic", 0.0F);
    public static final ResourceKey<DamageType> GENERIC_KILL = vanilla("generic_kill", "genericKill", 0.0F);
    public static final ResourceKey<DamageType> FELL_OUT_OF_WORLD = vanilla("out_of_world", "outOfWorld", 0.0F);
    public static final ResourceKey<DamageType> MOB_ATTACK = vanilla("mob_attack", "mob", 0.1F);
    public static final ResourceKey<DamageType> PLAYER_ATTACK = vanilla("player_attack", "player", 0.1F);
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = vanilla("indirect_magic", "indirectMagic", 0.0F);
    public static final ResourceKey<DamageType> THROWN = vanilla("thrown", "thrown", 0.1F);
    public static final ResourceKey<DamageType> EXPLOSION = vanilla("explosion", "explosion", 0.1F);

    /**
     * Minecraft's DamageTypes only declares registry keys, the types themselves coming from
     * registry data; this stub also puts each type's message id and exhaustion into VANILLA as the
     * key is made.
     */
    private static ResourceKey<DamageType> vanilla(String path, String msgId, float exhaustion) {
        VANILLA.put(path, new DamageType(msgId, exhaustion));
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(path));
    }
}
