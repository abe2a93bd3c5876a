// Stand-in for Forge's ForgeRegistries: only what the mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    /** Every registry, in the order the loader fires their RegisterEvent (vanilla order). */
    public static final List<ForgeRegistry<?>> ALL = new ArrayList<>();
    private static final Map<Object, ForgeRegistry<?>> BY_KEY = new HashMap<>();

    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("sound_event");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type");
    public static final IForgeRegistry<Item> ITEMS = make("item");

    private static <V> ForgeRegistry<V> make(String name) {
        ForgeRegistry<V> r = new ForgeRegistry<>(name);
        ALL.add(r);
        BY_KEY.put(r, r);
        return r;
    }

    /** The registry for a vanilla registry key (e.g. Registries.CREATIVE_MODE_TAB), made on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> forKey(Object key) {
        return (ForgeRegistry<V>) BY_KEY.computeIfAbsent(key, k -> {
            ForgeRegistry<V> r = new ForgeRegistry<>(String.valueOf(k));
            ALL.add(r);
            return r;
        });
    }
}
