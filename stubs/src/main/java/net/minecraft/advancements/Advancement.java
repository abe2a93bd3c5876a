// Stand-in for Minecraft's Advancement: only what the mod calls.
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    @Nullable private final Component title;
    private final boolean announceToChat;
    private final Map<String, Criterion> criteria;
    private final String[][] requirements;

    public Advancement(ResourceLocation id, @Nullable Component title, boolean announceToChat, Map<String, Criterion> criteria, String[][] requirements) {
        this.id = id;
        this.title = title;
        this.announceToChat = announceToChat;
        this.criteria = criteria;
        this.requirements = requirements;
    }

    /** From data/&lt;ns&gt;/advancements/&lt;path&gt;.json: display title, criteria, requirements (default: all criteria). */
    public static Advancement fromJson(ResourceLocation id, JsonObject json) {
        Map<String, Criterion> criteria = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("criteria").entrySet()) {
            // Only each criterion's trigger name is kept and its conditions are ignored, unlike
            // Minecraft, which deserializes them through the trigger; parent and rewards are not
            // read either.
            criteria.put(e.getKey(), new Criterion(e.getValue().getAsJsonObject().get("trigger").getAsString()));
        }
        List<String[]> req = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                group.getAsJsonArray().forEach(n -> names.add(n.getAsString()));
                req.add(names.toArray(new String[0]));
            }
        } else {
            for (String name : criteria.keySet()) req.add(new String[]{name});
        }
        Component title = null;
        boolean announce = false;
        if (json.has("display")) {
            JsonObject display = json.getAsJsonObject("display");
            JsonObject t = display.getAsJsonObject("title");
            // Only a translate key or plain text is read, unlike Minecraft's full component
            // parsing; other forms, such as a title given as a bare string, throw here.
            title = t.has("translate") ? Component.m_237115_(t.get("translate").getAsString()) : Component.m_237113_(t.get("text").getAsString());
            announce = !display.has("announce_to_chat") || display.get("announce_to_chat").getAsBoolean();
        }
        return new Advancement(id, title, announce, criteria, req.toArray(new String[0][]));
    }

    public Map<String, Criterion> m_138325_() { return criteria; } // getCriteria
    public String[][] m_138329_() { return requirements; } // getRequirements
    @Nullable public Component title() { return title; }
    public boolean announceToChat() { return announceToChat; }

    @Override public String toString() { return "Advancement{" + id + "}"; }
}
