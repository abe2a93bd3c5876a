package com.melvazo.hamstermod.client;

import com.melvazo.hamstermod.ModClientConfig;
import com.melvazo.hamstermod.ModLang;
import com.melvazo.hamstermod.ModLog;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * The mod's own language switch. The choice lives in the mod's config, and this shim makes
 * the game honor it.
 *
 * <p>It swaps the client's {@link Language} object for a thin wrapper that answers a key with
 * the mod's translation when it has one, and with the previous language's answer when it does
 * not. Everything else ({@code m_6627_}, text ordering) is delegated to the wrapped language.
 *
 * <p>{@link #apply()} re-derives the right wrapper from the CURRENT {@link Language} object and
 * the setting, so it is safe to call repeatedly -- double wrapping cannot happen, because an
 * existing wrapper is always unwrapped first -- and {@link #tick()} calls it whenever the
 * current language object no longer matches the setting.
 */
public final class ModLanguageOverride extends Language {

    private final Language base;
    private final Map<String, String> table;
    final ModLang.Mode mode;
    /**
     * Built on first request and kept for this wrapper's lifetime. A changed base or mode installs
     * a new wrapper, which starts with no cache.
     */
    private Map<String, String> merged;

    private ModLanguageOverride(Language base, Map<String, String> table, ModLang.Mode mode) {
        this.base = base;
        this.table = table;
        this.mode = mode;
    }

    /** The configured language, defaulting to AUTO (no override) if reading the config fails. */
    public static ModLang.Mode mode() {
        try {
            return ModClientConfig.MOD_LANGUAGE.get();
        } catch (RuntimeException e) {
            return ModLang.Mode.AUTO;
        }
    }

    /** Make the game language match the setting. Idempotent, silent in the log when nothing
     *  changes. */
    public static void apply() {
        Language cur = Language.m_128107_();
        // Unwrap first so the new wrapper always sits directly on the game's language, never on
        // another wrapper.
        Language base = cur instanceof ModLanguageOverride o ? o.base : cur;
        ModLang.Mode m = mode();
        Map<String, String> t = ModLang.table(m);
        // A null table means there is nothing to override. Restore the bare base only when a
        // wrapper is actually installed, so repeat calls do nothing and log nothing.
        if (t == null) {
            if (cur != base) {
                Language.m_128114_(base);
                ModLog.event("[lang] mod language: AUTO (game language)");
            }
        } else if (!(cur instanceof ModLanguageOverride o) || o.mode != m || o.base != base) {
            Language.m_128114_(new ModLanguageOverride(base, t, m));
            ModLog.event("[lang] mod language: {}", m);
        }
    }

    /** The client-tick entry point: re-applies only when something is out of sync, so the common
     *  case costs two field reads and no allocation. */
    public static void tick() {
        ModLang.Mode m = mode();
        Language cur = Language.m_128107_();
        // AUTO is in sync when no wrapper is installed. Any other mode needs a wrapper of that
        // same mode.
        boolean synced = m == ModLang.Mode.AUTO
                ? !(cur instanceof ModLanguageOverride)
                : cur instanceof ModLanguageOverride o && o.mode == m;
        if (!synced) apply();
    }

    @Override
    public String m_118919_(String key, String fallback) {
        // Mod entries win. A key the table lacks falls through to the base with the caller's
        // fallback unchanged.
        String v = table.get(key);
        return v != null ? v : base.m_118919_(key, fallback);
    }

    @Override
    public boolean m_6722_(String key) {
        return table.containsKey(key) || base.m_6722_(key);
    }

    @Override
    public boolean m_6627_() {
        return base.m_6627_();
    }

    // Delegated so the base language's text ordering still applies.
    @Override
    public FormattedCharSequence m_5536_(FormattedText text) {
        return base.m_5536_(text);
    }

    @Override
    public Map<String, String> getLanguageData() {
        if (merged == null) {
            // Copied so the base's map is left as it is. putAll lets mod entries replace base
            // entries with the same key.
            Map<String, String> all = new HashMap<>(base.getLanguageData());
            all.putAll(table);
            merged = all;
        }
        return merged;
    }
}
