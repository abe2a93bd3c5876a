// Stand-in for Minecraft's AttributeMap: only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/** An entity's attribute instances, made from its type's supplier. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.values().forEach((a, v) -> { AttributeInstance i = new AttributeInstance(a); i.m_22100_(v); instances.put(a, i); });
    }
    public boolean m_22171_(Attribute a) { return instances.containsKey(a); } // hasAttribute
    @Nullable public AttributeInstance m_22146_(Attribute a) { return instances.get(a); } // getInstance
    public double m_22181_(Attribute a) { // getValue
        AttributeInstance i = instances.get(a);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + a);
        return i.m_22135_();
    }
    public Collection<AttributeInstance> all() { return instances.values(); }
}
