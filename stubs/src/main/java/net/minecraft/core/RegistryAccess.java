// Stand-in for Minecraft's RegistryAccess: only what the mod calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public interface RegistryAccess {
    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key); // registryOrThrow

    /** The data-driven registries the stand-in knows: damage types (vanilla built in, the rest from JSON). */
    RegistryAccess BUILTIN = new RegistryAccess() {
        private final Map<ResourceLocation, Registry<?>> registries = new HashMap<>();
        { registries.put(Registries.f_268580_.m_135782_(), Registry.<DamageType>of(DamageType::load)); }

        @Override @SuppressWarnings("unchecked")
        public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> r = registries.get(key.m_135782_());
            if (r == null) throw new IllegalStateException("Missing registry: " + key);
            return (Registry<E>) r;
        }
    };
}
