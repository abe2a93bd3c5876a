// Stand-in for Minecraft's Font: only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

/** The default font's glyph advances (in GUI pixels, spacing included); § codes take no room. */
public class Font {
    public final int f_92710_ = 9; // lineHeight

    public int m_92895_(String text) { // width
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') i++;
            else w += advance(c);
        }
        return w;
    }

    public int m_92852_(FormattedText text) { return m_92895_(text.getString()); } // width

    static int advance(char c) {
        return switch (c) {
            case 'i', '!', '.', ',', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case ' ', 'I', 't', '[', ']', '(', ')', '{', '}', '"', '*' -> 4;
            case 'f', 'k', '<', '>' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }
}
