// Stand-in for Minecraft's Component: only what the mod calls.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    ComponentContents m_214077_(); // getContents
    List<Component> m_7360_(); // getSiblings

    /** The text in the current language: the contents, then every sibling. */
    @Override default String getString() {
        StringBuilder sb = new StringBuilder(m_214077_().resolve());
        for (Component c : m_7360_()) sb.append(c.getString());
        return sb.toString();
    }

    static MutableComponent m_237113_(String text) { return new MutableComponent(new LiteralContents(text)); } // literal
    static MutableComponent m_237115_(String key) { return new MutableComponent(new TranslatableContents(key, null, new Object[0])); } // translatable
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, null, args)); } // translatable
    static MutableComponent m_237117_(String name) { return new MutableComponent(new KeybindContents(name)); } // keybind
}
