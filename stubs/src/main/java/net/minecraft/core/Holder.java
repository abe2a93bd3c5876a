// Stand-in for Minecraft's Holder: only what the mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_(); // value

    /** A registered value with its key. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        public ResourceKey<T> key() { return key; }
        @Override public T m_203334_() { return value; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
