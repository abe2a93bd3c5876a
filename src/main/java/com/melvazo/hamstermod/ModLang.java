package com.melvazo.hamstermod;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.locale.Language;

/**
 * Language tables for the mod's language switcher.
 *
 * The Turkish table falls back to the English one for keys it does not define.
 */
public final class ModLang {

    public enum Mode {
        AUTO, ENGLISH, TURKISH;

        /**
         * Wraps around: TURKISH.next() is AUTO. Adding or reordering constants changes the cycle.
         */
        public Mode next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    public static final String EN = "en_us";
    public static final String TR = "tr_tr";

    /**
     * Loaded lazily and cached; only read or written inside the synchronized english() and
     * turkish().
     */
    @Nullable private static Map<String, String> en;
    @Nullable private static Map<String, String> tr;

    private ModLang() {}

    /** Read a shipped lang JSON from the jar (assets/hamstermod/lang/&lt;lang&gt;.json). */
    public static Map<String, String> load(String lang) {
        Map<String, String> out = new LinkedHashMap<>();
        // A missing resource gives an empty table, not an exception. A read error is logged, and
        // any entries read before it stay in the map.
        try (InputStream in = ModLang.class.getResourceAsStream("/assets/hamstermod/lang/" + lang + ".json")) {
            if (in != null) Language.m_128108_(in, out::put);
        } catch (Exception e) {
            HamsterMod.LOGGER.warn("[lang] could not read {}.json: {}", lang, e.toString());
        }
        return Collections.unmodifiableMap(out);
    }

    public static synchronized Map<String, String> english() {
        if (en == null) en = load(EN);
        return en;
    }

    public static synchronized Map<String, String> turkish() {
        if (tr == null) {
            // English is copied first so Turkish entries override it. Keys missing from tr_tr show
            // English text.
            Map<String, String> m = new LinkedHashMap<>(english());
            m.putAll(load(TR));
            tr = Collections.unmodifiableMap(m);
        }
        return tr;
    }

    /** The forced table for a mode, or null for AUTO. */
    @Nullable
    public static Map<String, String> table(Mode mode) {
        // AUTO has no forced table and returns null; callers must handle that.
        return switch (mode) {
            case ENGLISH -> english();
            case TURKISH -> turkish();
            case AUTO -> null;
        };
    }

    /** Lang code effectively shown in a mode; AUTO follows the game language. */
    public static String effective(Mode mode, @Nullable String gameLanguage) {
        return switch (mode) {
            case ENGLISH -> EN;
            case TURKISH -> TR;
            // Any game language starting with "tr", in any case, counts as Turkish. A null
            // language gives English.
            case AUTO -> gameLanguage != null && gameLanguage.toLowerCase(Locale.ROOT).startsWith("tr") ? TR : EN;
        };
    }

    /** Resolve a key in a mode, falling back to the key itself. */
    public static String resolve(Mode mode, @Nullable String gameLanguage, String key) {
        Map<String, String> t = TR.equals(effective(mode, gameLanguage)) ? turkish() : english();
        // An unknown key comes back unchanged, so a missing entry shows the raw key instead of
        // failing.
        return t.getOrDefault(key, key);
    }
}
