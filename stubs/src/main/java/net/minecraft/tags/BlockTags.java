// Stand-in for Minecraft's BlockTags: only what the mod calls.
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {}

    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"};

    /**
     * The vanilla members are listed in code here, while the game reads every tag only from
     * data-pack tag files.
     */
    public static final TagKey<Block> f_13106_ = TagKey.builtin(Registries.f_256747_, "logs", logs()); // LOGS
    public static final TagKey<Block> f_13035_ = TagKey.builtin(Registries.f_256747_, "leaves", leaves()); // LEAVES
    public static final TagKey<Block> f_184228_ = TagKey.builtin(Registries.f_256747_, "animals_spawnable_on", List.of("grass_block")); // ANIMALS_SPAWNABLE_ON

    private static List<String> logs() {
        List<String> out = new ArrayList<>(List.of("crimson_stem", "stripped_crimson_stem", "crimson_hyphae", "stripped_crimson_hyphae",
                "warped_stem", "stripped_warped_stem", "warped_hyphae", "stripped_warped_hyphae"));
        for (String w : WOODS) out.addAll(List.of(w + "_log", w + "_wood", "stripped_" + w + "_log", "stripped_" + w + "_wood"));
        return out;
    }
    private static List<String> leaves() {
        List<String> out = new ArrayList<>(List.of("azalea_leaves", "flowering_azalea_leaves"));
        for (String w : WOODS) out.add(w + "_leaves");
        return out;
    }
}
