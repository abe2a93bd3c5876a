// Stand-in for Minecraft's Style: only what the mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Immutable: color (RGB or null) and the format flags (null = inherit). */
public record Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null); // EMPTY

    public Style m_178520_(int rgb) { return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated); } // withColor
    public Style m_131136_(Boolean b) { return new Style(color, b, italic, underlined, strikethrough, obfuscated); } // withBold

    public Style m_131157_(ChatFormatting f) { // applyFormat
        return switch (f) {
            case BOLD -> m_131136_(true);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true);
            case RESET -> f_131099_;
            default -> m_178520_(f.color());
        };
    }
}
