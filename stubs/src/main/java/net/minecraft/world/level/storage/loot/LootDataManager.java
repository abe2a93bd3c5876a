// Stand-in for Minecraft's LootDataManager: only what the mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Loot tables read from data/&lt;ns&gt;/loot_tables/&lt;path&gt;.json on the classpath; a missing one is empty. */
public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootTable m_278676_(ResourceLocation id) { // getLootTable
        return tables.computeIfAbsent(id, LootDataManager::read);
    }

    private static LootTable read(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/loot_tables/" + id.m_135815_() + ".json";
        try (InputStream in = LootDataManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return LootTable.f_79105_;
            // Malformed JSON throws on first lookup here, whereas Minecraft logs a bad table at
            // reload and leaves it out.
            return LootTable.fromJson(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
