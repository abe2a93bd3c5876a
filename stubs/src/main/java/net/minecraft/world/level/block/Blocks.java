// Stand-in for Minecraft's Blocks: only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

public class Blocks {
    /**
     * Blocks get their id set directly, with no registry, and only the blocks listed here exist.
     * Minecraft registers every vanilla block in the block registry.
     */
    private static Block reg(String name, Block b) { b.id = new ResourceLocation(name); return b; }
    private static Block reg(String name, String kind, float hardness, float resistance) {
        return reg(name, new Block(kind, hardness, resistance));
    }

    public static final Block f_50016_ = reg("air", "air", 0f, 0f); // AIR
    public static final Block f_50083_ = reg("fire", "plant", 0f, 0f); // FIRE
    public static final Block BEDROCK = reg("bedrock", "solid", -1f, 3600000f); // the flat world's floor (not named by the mod)
    public static final Block f_49990_ = reg("water", "fluid", 100f, 100f); // WATER
    public static final Block f_49992_ = reg("sand", "solid", 0.5f, 0.5f); // SAND
    public static final Block f_49994_ = reg("gravel", "solid", 0.6f, 0.6f); // GRAVEL
    public static final Block f_50000_ = reg("spruce_log", "solid", 2f, 2f); // SPRUCE_LOG
    public static final Block f_50050_ = reg("oak_leaves", "clear", 0.2f, 0.2f); // OAK_LEAVES
    public static final Block f_50051_ = reg("spruce_leaves", "clear", 0.2f, 0.2f); // SPRUCE_LEAVES
    public static final Block f_50069_ = reg("stone", "solid", 1.5f, 6f); // STONE
    public static final Block f_50075_ = reg("iron_block", "solid", 5f, 6f); // IRON_BLOCK
    public static final Block f_50078_ = reg("bookshelf", "solid", 1.5f, 1.5f); // BOOKSHELF
    public static final Block f_50091_ = reg("crafting_table", "solid", 2.5f, 2.5f); // CRAFTING_TABLE
    public static final Block f_50127_ = reg("snow_block", "solid", 0.2f, 0.2f); // SNOW_BLOCK
    public static final Block f_50180_ = reg("brown_mushroom_block", "solid", 0.2f, 0.2f); // BROWN_MUSHROOM_BLOCK
    public static final Block f_50181_ = reg("red_mushroom_block", "solid", 0.2f, 0.2f); // RED_MUSHROOM_BLOCK
    public static final Block f_50182_ = reg("mushroom_stem", "solid", 0.2f, 0.2f); // MUSHROOM_STEM
    public static final Block f_50183_ = reg("iron_bars", "clear", 5f, 6f); // IRON_BARS
    public static final Block f_50191_ = reg("vine", "plant", 0.2f, 0.2f); // VINE
    public static final Block f_50203_ = reg("light_blue_stained_glass", "glass", 0.3f, 0.3f); // LIGHT_BLUE_STAINED_GLASS
    public static final Block f_50222_ = reg("stone_bricks", "solid", 1.5f, 6f); // STONE_BRICKS
    public static final Block f_50255_ = reg("brewing_stand", "clear", 0.5f, 0.5f); // BREWING_STAND
    public static final Block f_50256_ = reg("cauldron", "clear", 2f, 2f); // CAULDRON
    public static final Block f_50322_ = reg("anvil", "clear", 5f, 1200f); // ANVIL
    public static final Block f_50330_ = reg("redstone_block", "solid", 5f, 6f); // REDSTONE_BLOCK
    public static final Block f_50334_ = reg("andesite", "solid", 1.5f, 6f); // ANDESITE
    public static final Block f_50386_ = reg("sea_lantern", "solid", 0.3f, 0.3f); // SEA_LANTERN
    public static final Block f_50387_ = reg("polished_andesite", "solid", 1.5f, 6f); // POLISHED_ANDESITE
    public static final Block f_50440_ = reg("grass_block", "solid", 0.6f, 0.6f); // GRASS_BLOCK
    public static final Block f_50493_ = reg("dirt", "solid", 0.5f, 0.5f); // DIRT
    public static final Block f_50519_ = reg("green_concrete_powder", "solid", 0.5f, 0.5f); // GREEN_CONCRETE_POWDER
    public static final Block f_50542_ = reg("white_concrete", "solid", 1.8f, 1.8f); // WHITE_CONCRETE
    public static final Block f_50545_ = reg("light_blue_concrete", "solid", 1.8f, 1.8f); // LIGHT_BLUE_CONCRETE
    public static final Block f_50620_ = reg("blast_furnace", new FurnaceBlock(3.5f, 3.5f)); // BLAST_FURNACE
    public static final Block f_50625_ = reg("smithing_table", "solid", 2.5f, 2.5f); // SMITHING_TABLE
    public static final Block f_50652_ = reg("cobblestone", "solid", 2f, 6f); // COBBLESTONE
    public static final Block f_50681_ = reg("lantern", "clear", 3.5f, 3.5f); // LANTERN
    public static final Block f_50717_ = reg("bee_nest", "solid", 0.3f, 0.3f); // BEE_NEST
    public static final Block f_152481_ = reg("dirt_path", "solid", 0.65f, 0.65f); // DIRT_PATH
}
