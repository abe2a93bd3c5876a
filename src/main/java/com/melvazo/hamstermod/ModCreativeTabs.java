/*
 * Defines the mod's own creative tab through a deferred register that HamsterMod attaches to the
 * mod bus. The tab uses the translation key itemGroup.hamstermod and shows the hamster robot item
 * as its icon. It fills its contents from a fixed list of ModItems entries. Every item reference
 * sits inside a lambda, so ModItems entries are resolved only when the tab is built or shown,
 * after item registration has run, rather than while this class initializes.
 */
package com.melvazo.hamstermod;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's own creative tab.
 */
public final class ModCreativeTabs {
    private ModCreativeTabs() {}

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, HamsterMod.MOD_ID);

    /**
     * Registered under the id main, so the tab's full id is hamstermod:main.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = TABS.register("main", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup." + HamsterMod.MOD_ID))
                    .m_257737_(() -> new ItemStack(ModItems.HAMSTER_ROBOT_ITEM.get()))
                    // explicit display order
                    .m_257501_((params, out) -> {
                        // Items appear in exactly this order. An item missing from this list does
                        // not show in this tab, whatever ModItems registers.
                        out.m_246326_(ModItems.HAMSTER_ROBOT_ITEM.get());
                        out.m_246326_(ModItems.SPEAKER_HIMS_ROBOT_ITEM.get());
                        // mini robots
                        out.m_246326_(ModItems.MINI_HAMSTER_ROBOT_ITEM.get());
                        out.m_246326_(ModItems.MINI_SPEAKER_HIMS_ITEM.get());
                        out.m_246326_(ModItems.SCIENTIST_HIMS_SPAWN_EGG.get());
                        out.m_246326_(ModItems.HAMSTER_ROBOT_REMOTE.get());
                        out.m_246326_(ModItems.HAMSTER_HELICOPTER_ITEM.get());
                        out.m_246326_(ModItems.HAMSTER_TANK_ITEM.get());
                        out.m_246326_(ModItems.HAMSTER_SPAWN_EGG.get());
                        out.m_246326_(ModItems.WARRIOR_HIMS_SPAWN_EGG.get());
                        out.m_246326_(ModItems.TITAN_ZOMBIE_SPAWN_EGG.get());
                        out.m_246326_(ModItems.KING_ZOMBIE_SPAWN_EGG.get());
                        out.m_246326_(ModItems.KING_ZOMBIE2_SPAWN_EGG.get());
                    })
                    .m_257652_());
}
