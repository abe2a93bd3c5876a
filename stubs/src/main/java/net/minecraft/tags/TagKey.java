// Stand-in for Minecraft's TagKey: only what the mod calls.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A tag: its vanilla members plus every data/&lt;ns&gt;/tags/&lt;registry&gt;/&lt;path&gt;.json on the classpath. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> BUILTIN = new HashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> RESOLVED = new HashMap<>();
    private static final Set<String> PLURAL_DIRS = Set.of("block", "item", "entity_type", "fluid", "game_event");

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { // create
        return new TagKey<>(registry, location);
    }

    public static <T> TagKey<T> builtin(ResourceKey<? extends Registry<T>> registry, String id, List<String> members) {
        TagKey<T> key = m_203882_(registry, new ResourceLocation(id));
        Set<ResourceLocation> set = new HashSet<>();
        for (String m : members) set.add(new ResourceLocation(m));
        BUILTIN.put(key, set);
        return key;
    }

    /** Whether the entry with this id is in the tag. */
    public boolean contains(ResourceLocation id) { return members(this).contains(id); }

    /**
     * Members are resolved on the first query and cached for the rest of the run, unlike the game,
     * which binds tags when data packs load and rebuilds them on reload. A referenced tag that has
     * no file resolves to empty here, where the game reports it as missing.
     */
    private static synchronized Set<ResourceLocation> members(TagKey<?> tag) {
        Set<ResourceLocation> done = RESOLVED.get(tag);
        if (done != null) return done;
        Set<ResourceLocation> out = new HashSet<>(BUILTIN.getOrDefault(tag, Set.of()));
        RESOLVED.put(tag, out); // guards against tags that include each other
        String dir = tag.registry.m_135782_().m_135815_();
        ResourceLocation loc = tag.location;
        String path = "data/" + loc.m_135827_() + "/tags/" + (PLURAL_DIRS.contains(dir) ? dir + "s" : dir) + "/" + loc.m_135815_() + ".json";
        try {
            Enumeration<URL> files = TagKey.class.getClassLoader().getResources(path);
            while (files.hasMoreElements()) {
                try (InputStreamReader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    var json = JsonParser.parseReader(r).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        // An object entry's "required" flag is ignored, so its id is always added.
                        String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (v.startsWith("#")) out.addAll(members(new TagKey<>(tag.registry, new ResourceLocation(v.substring(1)))));
                        else out.add(new ResourceLocation(v));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
