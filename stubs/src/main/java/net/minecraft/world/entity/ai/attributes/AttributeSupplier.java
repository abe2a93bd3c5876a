// Stand-in for Minecraft's AttributeSupplier: only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes a kind of entity has, with their base values. */
public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) { this.values = Map.copyOf(values); }
    public Map<Attribute, Double> values() { return values; }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder() {}
        public Builder m_22266_(Attribute a) { values.put(a, a.m_22082_()); return this; } // add
        public Builder m_22268_(Attribute a, double v) { values.put(a, v); return this; } // add
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); } // build
    }
}
