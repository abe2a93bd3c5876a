// Stand-in for Minecraft's Items: only what the mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    private static final Map<ResourceLocation, Item> BY_ID = new HashMap<>();
    private static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private static Item reg(String name, int stacksTo) {
        Item item = new Item(new Item.Properties().m_41487_(stacksTo));
        item.id = new ResourceLocation(name);
        BY_ID.put(item.id, item);
        return item;
    }
    private static Item reg(String name) { return reg(name, 64); }
    private static Item reg(Block block) {
        Item item = reg(block.id().m_135815_());
        BY_BLOCK.put(block, item);
        return item;
    }

    public static final Item f_41852_ = reg("air"); // AIR
    public static final Item f_41913_ = reg(Blocks.f_50075_); // IRON_BLOCK
    public static final Item f_42594_ = reg(Blocks.f_50652_); // COBBLESTONE
    public static final Item f_42404_ = reg("wheat_seeds"); // WHEAT_SEEDS
    public static final Item f_42577_ = reg("pumpkin_seeds"); // PUMPKIN_SEEDS
    public static final Item f_42578_ = reg("melon_seeds"); // MELON_SEEDS
    public static final Item f_42733_ = reg("beetroot_seeds"); // BEETROOT_SEEDS
    public static final Item f_271133_ = reg("torchflower_seeds"); // TORCHFLOWER_SEEDS
    public static final Item f_42407_ = reg("leather_helmet", 1); // LEATHER_HELMET
    public static final Item f_42415_ = reg("diamond"); // DIAMOND
    public static final Item f_42416_ = reg("iron_ingot"); // IRON_INGOT
    public static final Item f_42417_ = reg("gold_ingot"); // GOLD_INGOT
    public static final Item f_42525_ = reg("glowstone_dust"); // GLOWSTONE_DUST
    public static final Item f_42678_ = reg("skeleton_skull"); // SKELETON_SKULL
    public static final Item f_42680_ = reg("player_head"); // PLAYER_HEAD
    public static final Item f_42681_ = reg("zombie_head"); // ZOMBIE_HEAD
    public static final Item f_42683_ = reg("dragon_head"); // DRAGON_HEAD

    /** The block's item (AIR for blocks without one). */
    public static Item byBlock(Block b) { return BY_BLOCK.getOrDefault(b, f_41852_); }

    /** An item by id: the mod's from its registry; a vanilla one the mod's code does not name (e.g. from a loot
     *  table) is made on first ask as a plain item; unknown ids give AIR. */
    public static synchronized Item byId(ResourceLocation id) {
        Item item = BY_ID.get(id);
        if (item == null) item = ForgeRegistries.ITEMS.getValue(id);
        // A vanilla item made here always stacks to 64, even where Minecraft caps it at 1 or 16.
        if (item == null && id.m_135827_().equals("minecraft")) item = reg(id.m_135815_());
        return item != null ? item : f_41852_;
    }
}
