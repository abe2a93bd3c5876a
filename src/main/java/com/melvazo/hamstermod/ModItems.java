/*
 * Registers the mod's items in one Forge DeferredRegister under the "hamstermod" namespace. Spawn
 * eggs are ForgeSpawnEggItem instances that take a ModEntities RegistryObject and two hex colour
 * ints. Vehicle and robot items are built with Properties on which m_41487_(1) is called. Every
 * item is created inside a supplier, so the entity RegistryObjects it holds are only resolved by
 * the item code after both registers have run.
 */
package com.melvazo.hamstermod;

import com.melvazo.hamstermod.item.HamsterRobotItem;
import com.melvazo.hamstermod.item.HamsterRobotRemoteItem;
import com.melvazo.hamstermod.item.HamsterVehicleItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static registry holder; declaring the fields here fills ITEMS with suppliers in declaration
 * order.
 */
public final class ModItems {

    /**
     * Private so the holder is never instantiated.
     */
    private ModItems() {}

    /**
     * Must be attached to the mod event bus alongside ModEntities.ENTITIES, because the items here
     * hold references to entity types from that register.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "hamstermod");

    /**
     * ForgeSpawnEggItem receives the RegistryObject itself rather than a resolved EntityType. The
     * two ints are its egg colours, and the spawn eggs use default Properties with no m_41487_
     * call.
     */
    public static final RegistryObject<Item> HAMSTER_SPAWN_EGG = ITEMS.register("hamster_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.HAMSTER, 0xa8a8a8, 0x5e5e5e, new Item.Properties()));

    public static final RegistryObject<Item> TITAN_ZOMBIE_SPAWN_EGG = ITEMS.register("titan_zombie_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.TITAN_ZOMBIE, 0x3f5f33, 0xff5a28, new Item.Properties()));

    /**
     * The three zombie eggs share 0x3f5f33 as their first colour and differ only in the second
     * value, 0xff5a28, 0xe8b830 or 0xffd700.
     */
    public static final RegistryObject<Item> KING_ZOMBIE_SPAWN_EGG = ITEMS.register("king_zombie_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.KING_ZOMBIE, 0x3f5f33, 0xe8b830, new Item.Properties()));

    public static final RegistryObject<Item> KING_ZOMBIE2_SPAWN_EGG = ITEMS.register("king_zombie2_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.KING_ZOMBIE2, 0x3f5f33, 0xffd700, new Item.Properties()));

    public static final RegistryObject<Item> WARRIOR_HIMS_SPAWN_EGG = ITEMS.register("warrior_hims_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.WARRIOR_HIMS, 0x96969b, 0xaa5af0, new Item.Properties()));

    /**
     * Both HamsterVehicleItem entries pass the entity RegistryObject plus Properties with
     * m_41487_(1). Only the target type differs, HAMSTER_HELICOPTER here and HAMSTER_TANK below.
     */
    public static final RegistryObject<Item> HAMSTER_HELICOPTER_ITEM = ITEMS.register("hamster_helicopter_item",
            () -> new HamsterVehicleItem(ModEntities.HAMSTER_HELICOPTER,
                    new Item.Properties().m_41487_(1)));

    // Tank vehicle item
    public static final RegistryObject<Item> HAMSTER_TANK_ITEM = ITEMS.register("hamster_tank_item",
            () -> new HamsterVehicleItem(ModEntities.HAMSTER_TANK,
                    new Item.Properties().m_41487_(1)));

    /**
     * The only HamsterRobotItem built without an entity argument; the three robot items below each
     * pass a specific ModEntities type.
     */
    public static final RegistryObject<Item> HAMSTER_ROBOT_ITEM = ITEMS.register("hamster_robot_item",
            () -> new HamsterRobotItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> SPEAKER_HIMS_ROBOT_ITEM = ITEMS.register("speaker_hims_robot_item",
            () -> new HamsterRobotItem(ModEntities.SPEAKER_HIMS_ROBOT,
                    new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> MINI_HAMSTER_ROBOT_ITEM = ITEMS.register("mini_hamster_robot_item",
            () -> new HamsterRobotItem(ModEntities.MINI_HAMSTER_ROBOT,
                    new Item.Properties().m_41487_(1)));
    /**
     * The field is named MINI_SPEAKER_HIMS_ITEM, but its registry id is "mini_speaker_hims_item",
     * which is the name any assets keyed by this item follow.
     */
    public static final RegistryObject<Item> MINI_SPEAKER_HIMS_ITEM = ITEMS.register("mini_speaker_hims_item",
            () -> new HamsterRobotItem(ModEntities.MINI_SPEAKER_HIMS_ROBOT,
                    new Item.Properties().m_41487_(1)));

    /**
     * Second colour 0x5ad8ff, first 0xeeeef2.
     */
    public static final RegistryObject<Item> SCIENTIST_HIMS_SPAWN_EGG = ITEMS.register("scientist_hims_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SCIENTIST_HIMS, 0xeeeef2, 0x5ad8ff, new Item.Properties()));

    // Robot remote
    public static final RegistryObject<Item> HAMSTER_ROBOT_REMOTE = ITEMS.register("hamster_robot_remote",
            () -> new HamsterRobotRemoteItem(
                    new Item.Properties().m_41487_(1)));

}
