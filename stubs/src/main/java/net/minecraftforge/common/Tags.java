// Stand-in for Forge's Tags: only what the mod calls.
package net.minecraftforge.common;

import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class Tags {
    private Tags() {}

    public static final class Items {
        private Items() {}

        /**
         * Fixed members here; Forge fills it from data packs.
         */
        public static final TagKey<Item> SEEDS = TagKey.builtin(Registries.f_256913_, "forge:seeds",
                List.of("wheat_seeds", "melon_seeds", "pumpkin_seeds", "beetroot_seeds", "torchflower_seeds"));
    }
}
