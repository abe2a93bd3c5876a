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
