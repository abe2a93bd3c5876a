// Stand-in for Minecraft's GameRules: only what the mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> f_46132_ = new Key<>("mobGriefing", true); // RULE_MOBGRIEFING

    private final Map<Key<?>, Object> values = new HashMap<>();

    public boolean m_46207_(Key<BooleanValue> key) { // getBoolean
        return (Boolean) values.getOrDefault(key, key.defaultValue);
    }

    /** What /gamerule <name> <value> does. */
    public void setBoolean(Key<BooleanValue> key, boolean value) { values.put(key, value); }

    /**
     * Keys match by identity here; Minecraft's Key compares and hashes by id.
     */
    public static final class Key<T> {
        public final String id;
        final Object defaultValue;

        Key(String id, Object defaultValue) { this.id = id; this.defaultValue = defaultValue; }

        @Override public String toString() { return id; }
    }

    public static final class BooleanValue {}
}
