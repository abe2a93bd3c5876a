// Stand-in for Minecraft's LootTable: only what the mod calls.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Pools of weighted item/empty entries with set_count functions and random_chance conditions. */
public class LootTable {
    public static final LootTable f_79105_ = new LootTable(new JsonObject()); // EMPTY

    private final JsonObject json;

    private LootTable(JsonObject json) { this.json = json; }

    static LootTable fromJson(JsonObject json) { return new LootTable(json); }

    public List<ItemStack> m_287195_(LootParams params) { // getRandomItems
        RandomSource r = params.level.m_213780_();
        List<ItemStack> out = new ArrayList<>();
        if (!json.has("pools")) return out;
        for (JsonElement pe : json.getAsJsonArray("pools")) {
            JsonObject pool = pe.getAsJsonObject();
            if (!passes(pool, r)) continue;
            int rolls = number(pool.get("rolls"), r);
            for (int i = 0; i < rolls; i++) roll(pool, r, out);
        }
        return out;
    }

    private static void roll(JsonObject pool, RandomSource r, List<ItemStack> out) {
        List<JsonObject> entries = new ArrayList<>();
        int total = 0;
        for (JsonElement ee : pool.getAsJsonArray("entries")) {
            JsonObject e = ee.getAsJsonObject();
            if (passes(e, r)) { entries.add(e); total += weight(e); }
        }
        if (total <= 0) return;
        int pick = r.m_188503_(total);
        for (JsonObject e : entries) {
            if ((pick -= weight(e)) >= 0) continue;
            // Only entries whose type ends in "item" can give a stack. Every other entry type
            // gives nothing here, unlike Minecraft's tag, nested-table and group entries.
            if (!e.get("type").getAsString().endsWith("item")) return; // "empty"
            Item item = Items.byId(new ResourceLocation(e.get("name").getAsString()));
            int count = 1;
            if (e.has("functions"))
                for (JsonElement fe : e.getAsJsonArray("functions")) {
                    JsonObject f = fe.getAsJsonObject();
                    // Only set_count functions have an effect; all other item functions are
                    // ignored in this stub.
                    if (f.get("function").getAsString().endsWith("set_count")) count = number(f.get("count"), r);
                }
            if (item == Items.f_41852_) return;
            int max = item.m_41459_();
            for (; count > 0; count -= max) out.add(new ItemStack(item, Math.min(count, max)));
            return;
        }
    }

    private static int weight(JsonObject e) { return e.has("weight") ? e.get("weight").getAsInt() : 1; }

    private static boolean passes(JsonObject o, RandomSource r) {
        if (!o.has("conditions")) return true;
        for (JsonElement ce : o.getAsJsonArray("conditions")) {
            JsonObject c = ce.getAsJsonObject();
            // Only random_chance conditions are evaluated; every other condition passes here.
            // Minecraft tests each condition.
            if (c.get("condition").getAsString().endsWith("random_chance") && r.m_188501_() >= c.get("chance").getAsFloat())
                return false;
        }
        return true;
    }

    /** A number provider: a constant or {"min","max"} (uniform). */
    private static int number(JsonElement n, RandomSource r) {
        if (n == null) return 1;
        if (n.isJsonPrimitive()) return (int) n.getAsFloat();
        JsonObject o = n.getAsJsonObject();
        if (o.has("value")) return (int) o.get("value").getAsFloat();
        int min = (int) o.get("min").getAsFloat(), max = (int) o.get("max").getAsFloat();
        return min + r.m_188503_(max - min + 1);
    }
}
