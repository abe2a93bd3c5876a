// Stand-in for Forge's EntityAttributeCreationEvent: only what the mod calls.
package net.minecraftforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event: each living entity type's attributes are put here (stored in DefaultAttributes). */
public class EntityAttributeCreationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map;

    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> map) { this.map = map; }
    public EntityAttributeCreationEvent() { this(new java.util.HashMap<>()); }

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        if (DefaultAttributes.m_22301_(type) && map.containsKey(type)) throw new IllegalStateException("Duplicate DefaultAttributes entry: " + type);
        map.put(type, supplier);
        DefaultAttributes.put(type, supplier);
    }
}
