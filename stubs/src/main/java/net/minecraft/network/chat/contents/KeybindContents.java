// Stand-in for Minecraft's KeybindContents: only what the mod calls.
package net.minecraft.network.chat.contents;

import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record KeybindContents(String name) implements ComponentContents {
    /** Set by the client (as KeybindResolver): key mapping name -> its bound key's display name. */
    public static Function<String, Supplier<Component>> keyResolver = name -> () -> Component.m_237113_(name);

    @Override public String resolve() { return keyResolver.apply(name).get().getString(); }
}
