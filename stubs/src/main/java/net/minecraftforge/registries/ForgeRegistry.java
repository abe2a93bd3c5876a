// Stand-in for Forge's ForgeRegistry: a name <-> object map.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final String name;
    private final Map<ResourceLocation, V> byName = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    ForgeRegistry(String name) { this.name = name; }

    @Override
    public void register(ResourceLocation key, V value) {
        if (byName.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        byName.put(key, value);
        byValue.put(value, key);
    }

    @Override
    public V getValue(ResourceLocation key) { return byName.get(key); }

    @Override
    public ResourceLocation getKey(V value) { return byValue.get(value); }

    /**
     * Returns a live, modifiable view of the names map, unlike Forge, whose key set is read-only.
     */
    @Override
    public Set<ResourceLocation> getKeys() { return byName.keySet(); }

    @Override
    public String toString() { return "Registry[" + name + "]"; }
}
