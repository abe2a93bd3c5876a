// Stand-in for Minecraft's ResourceKey: only what the mod calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = new ResourceLocation("root");
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation loc) { // create
        // Makes a new object on each call, while Minecraft interns keys so that equal pairs share
        // one instance; compare with equals, not ==.
        return new ResourceKey<>(registry.location, loc);
    }
    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation loc) { // createRegistryKey
        return new ResourceKey<>(ROOT, loc);
    }

    public ResourceLocation m_135782_() { return location; } // location
    public ResourceLocation m_211136_() { return registry; } // registry

    @Override public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }
    @Override public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
