// Stand-in for Minecraft's LootParams: only what the mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    public final ServerLevel level;
    public final Map<LootContextParam<?>, Object> params;

    private LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) { this.level = level; this.params = params; }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        public <T> Builder m_287286_(LootContextParam<T> p, T value) { params.put(p, value); return this; } // withParameter

        public LootParams m_287235_(LootContextParamSet set) { // create
            // Checks only required ones and names just the first missing; Minecraft also rejects
            // parameters the set disallows.
            for (LootContextParam<?> p : set.required)
                if (!params.containsKey(p)) throw new IllegalArgumentException("Missing required parameters: " + p);
            return new LootParams(level, params);
        }
    }
}
