// Stand-in for Minecraft's Language (with Forge's getLanguageData): only what the mod calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public abstract class Language {
    private static final Pattern UNSUPPORTED_FORMAT = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    /** Tables read for the default language, when on the classpath. */
    private static final String[] DEFAULT_TABLES = {"/assets/minecraft/lang/en_us.json", "/assets/hamstermod/lang/en_us.json"};
    /** The vanilla texts the stand-in itself shows (vanilla's en_us.json is not on the classpath). */
    private static final Map<String, String> VANILLA = Map.of("gui.done", "Done", "menu.returnToGame", "Back to Game",
            "chat.type.advancement.task", "%s has made the advancement %s", "entity.minecraft.zombie", "Zombie",
            "entity.minecraft.pig", "Pig", "entity.minecraft.player", "Player");
    private static volatile Language instance = loadDefault();

    public static Language m_128107_() { return instance; } // getInstance
    public static void m_128114_(Language language) { instance = language; } // inject

    /** loadFromJson: every string entry of the JSON object, with %d/%f turned into %s. */
    public static void m_128108_(InputStream in, BiConsumer<String, String> out) {
        JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            out.accept(e.getKey(), UNSUPPORTED_FORMAT.matcher(e.getValue().getAsString()).replaceAll("%$1s"));
        }
    }

    private static Language loadDefault() {
        Map<String, String> table = new HashMap<>();
        // The game's own default language reads only the vanilla en_us.json. Here a few fixed
        // texts are seeded first, and both listed tables are read over them, so later entries
        // replace earlier ones.
        table.putAll(VANILLA);
        for (String path : DEFAULT_TABLES) {
            try (InputStream in = Language.class.getResourceAsStream(path)) {
                if (in != null) m_128108_(in, table::put);
            } catch (IOException e) {
                // The game logs a table it cannot read and goes on. Here a read error is thrown
                // instead, and a JSON parse error also passes up uncaught.
                throw new UncheckedIOException(e);
            }
        }
        Map<String, String> data = Collections.unmodifiableMap(table);
        return new Language() {
            @Override public String m_118919_(String key, String fallback) { return data.getOrDefault(key, fallback); }
            @Override public boolean m_6722_(String key) { return data.containsKey(key); }
            @Override public boolean m_6627_() { return false; }
            @Override public FormattedCharSequence m_5536_(FormattedText text) { return text::getString; }
            @Override public Map<String, String> getLanguageData() { return data; }
        };
    }

    public String m_6834_(String key) { return m_118919_(key, key); } // getOrDefault

    public abstract String m_118919_(String key, String fallback); // getOrDefault
    public abstract boolean m_6722_(String key); // has
    public abstract boolean m_6627_(); // isDefaultRightToLeft
    public abstract FormattedCharSequence m_5536_(FormattedText text); // getVisualOrder
    public abstract Map<String, String> getLanguageData();
}
