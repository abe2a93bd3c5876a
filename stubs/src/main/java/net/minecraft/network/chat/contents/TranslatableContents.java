// Stand-in for Minecraft's TranslatableContents: only what the mod calls.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String m_237508_() { return key; } // getKey

    /** The current language's text for the key with %s / %1$s / %% filled in (the raw text if malformed). */
    @Override public String resolve() {
        Language lang = Language.m_128107_();
        String format = fallback != null ? lang.m_118919_(key, fallback) : lang.m_6834_(key);
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(format);
        int pos = 0, next = 0;
        while (m.find()) {
            // This stub copies a stray % that the pattern does not match as text. For example, "%s
            // at 100% now" with arg x gives "x at 100% now", whereas Minecraft treats it as
            // malformed and shows the raw text.
            out.append(format, pos, m.start());
            pos = m.end();
            String type = m.group(2);
            if ("%".equals(type) && m.group(1) == null) { out.append('%'); continue; }
            if (!"s".equals(type)) return format;
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (i < 0 || i >= args.length) return format;
            out.append(args[i] instanceof FormattedText t ? t.getString() : String.valueOf(args[i]));
        }
        return out.append(format.substring(pos)).toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && java.util.Objects.equals(t.fallback, fallback)
                && Arrays.equals(t.args, args);
    }
    @Override public int hashCode() { return key.hashCode() * 31 + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
