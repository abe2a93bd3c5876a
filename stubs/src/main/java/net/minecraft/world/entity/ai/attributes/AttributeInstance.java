// Stand-in for Minecraft's AttributeInstance: only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

/** Base value plus modifiers: value = (base + adds) * (1 + sum of base multipliers) * product of (1 + total multipliers). */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<UUID, Boolean> permanent = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.baseValue = attribute.m_22082_(); }

    public Attribute m_22099_() { return attribute; } // getAttribute
    public double m_22115_() { return baseValue; } // getBaseValue
    /**
     * Nothing is notified in this stub; Minecraft's instance calls back its map when it changes.
     */
    public void m_22100_(double v) { baseValue = v; } // setBaseValue
    @Nullable public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); } // getModifier
    public void m_22118_(AttributeModifier m) { // addTransientModifier
        if (modifiers.putIfAbsent(m.m_22209_(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }
    public void m_22125_(AttributeModifier m) { m_22118_(m); permanent.put(m.m_22209_(), true); } // addPermanentModifier
    public void m_22120_(UUID id) { modifiers.remove(id); permanent.remove(id); } // removeModifier

    public double m_22135_() { // getValue
        double v = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) v += m.m_22218_();
        double r = v;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) r += v * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) r *= 1 + m.m_22218_();
        return attribute.m_6740_(r);
    }

    /** The base value and the permanent modifiers, as the entity's save holds them. */
    public Collection<AttributeModifier> permanentModifiers() { return modifiers.values().stream().filter(m -> permanent.containsKey(m.m_22209_())).toList(); }
}
