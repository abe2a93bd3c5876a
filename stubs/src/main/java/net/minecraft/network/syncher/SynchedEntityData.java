// Stand-in for Minecraft's SynchedEntityData: only what the mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Item<?>> items = new TreeMap<>();
    /**
     * One flag covers the whole object. Minecraft also marks each changed entry, so only those are
     * packed for sync; this stub keeps no record per entry.
     */
    private boolean dirty;

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId: the next id after the highest one of the class or its nearest superclass that has ids. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id = 0;
        if (ID_POOL.containsKey(clazz)) {
            id = ID_POOL.get(clazz) + 1;
        } else {
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (ID_POOL.containsKey(c)) { id = ID_POOL.get(c) + 1; break; }
            }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_POOL.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) { // define
        // Only duplicate ids are rejected here, while Minecraft also rejects serializers not
        // registered in EntityDataSerializers.
        if (items.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
        items.put(key.m_135015_(), new Item<>(key, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) { // get
        Item<?> item = items.get(key.m_135015_());
        if (item == null) throw new NullPointerException("Unknown data item " + key + " for " + entity);
        return (T) item.value;
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) { // set
        @SuppressWarnings("unchecked") Item<T> item = (Item<T>) items.get(key.m_135015_());
        if (item == null) throw new NullPointerException("Unknown data item " + key + " for " + entity);
        if (!Objects.equals(value, item.value)) {
            item.value = value;
            dirty = true;
            entity.m_7350_(key);
        }
    }

    public boolean m_135352_() { return dirty; } // isDirty

    public void clearDirty() { dirty = false; }

    /** The client mirror: takes over the other side's values; the owner hears of each one that changed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyFrom(SynchedEntityData other) {
        for (Item<?> o : other.items.values()) {
            Item<?> mine = items.get(o.key.m_135015_());
            if (mine == null) {
                items.put(o.key.m_135015_(), new Item(o.key, o.value));
                entity.m_7350_(o.key);
            } else if (!Objects.equals(mine.value, o.value)) {
                ((Item) mine).value = o.value;
                entity.m_7350_(o.key);
            }
        }
    }

    private static final class Item<T> {
        final EntityDataAccessor<T> key;
        T value;

        Item(EntityDataAccessor<T> key, T value) { this.key = key; this.value = value; }
    }
}
