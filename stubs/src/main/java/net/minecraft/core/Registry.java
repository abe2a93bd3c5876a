// Stand-in for Minecraft's Registry: only what the mod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    Holder.Reference<T> m_246971_(ResourceKey<T> key); // getHolderOrThrow

    /** A map of holders; missing entries are asked from the loader (e.g. data JSON on the classpath). */
    static <T> Registry<T> of(Function<ResourceKey<T>, T> loader) {
        Map<ResourceKey<T>, Holder.Reference<T>> map = new LinkedHashMap<>();
        return key -> {
            Holder.Reference<T> h = map.get(key);
            if (h == null) {
                T v = loader.apply(key);
                if (v == null) throw new IllegalStateException("Missing key in " + key.m_211136_() + ": " + key);
                map.put(key, h = new Holder.Reference<>(key, v));
            }
            return h;
        };
    }
}
