// Stand-in for Minecraft's DamageSource: only what the mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;
    @Nullable private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity direct, @Nullable Entity causing, @Nullable Vec3 pos) {
        this.type = type;
        this.directEntity = direct;
        this.causingEntity = causing;
        this.damageSourcePosition = pos;
    }
    public DamageSource(Holder<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) { this(type, direct, causing, null); }
    public DamageSource(Holder<DamageType> type, Vec3 pos) { this(type, null, null, pos); }
    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }

    public String m_19385_() { return type.m_203334_().msgId(); } // getMsgId
    /** getLocalizedDeathMessage: "death.attack.&lt;msgId&gt;" with the victim and the attacker (".player" with the kill credit). */
    public net.minecraft.network.chat.Component m_6157_(net.minecraft.world.entity.LivingEntity victim) {
        String key = "death.attack." + m_19385_();
        Entity by = causingEntity != null ? causingEntity : directEntity;
        // Unlike the game, this never gives the ".item" form that names the attacker's
        // custom-named held item.
        if (by != null) return net.minecraft.network.chat.Component.m_237110_(key, victim.m_5446_(), by.m_5446_());
        Entity credit = victim.m_21232_();
        return credit != null ? net.minecraft.network.chat.Component.m_237110_(key + ".player", victim.m_5446_(), credit.m_5446_())
                : net.minecraft.network.chat.Component.m_237110_(key, victim.m_5446_());
    }
    @Nullable public Entity m_7639_() { return causingEntity; } // getEntity
    @Nullable public Entity m_7640_() { return directEntity; } // getDirectEntity

    public boolean m_269533_(TagKey<DamageType> tag) { // is(tag)
        return type instanceof Holder.Reference<DamageType> r && tag.contains(r.key().m_135782_());
    }
    public boolean m_276093_(ResourceKey<DamageType> key) { // is(key)
        return type instanceof Holder.Reference<DamageType> r && r.key().equals(key);
    }

    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
