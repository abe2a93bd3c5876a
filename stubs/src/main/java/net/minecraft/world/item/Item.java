// Stand-in for Minecraft's Item: only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;
    ResourceLocation id; // vanilla items: set by Items; mod items: their registry name

    public Item(Properties p) { this.maxStackSize = p.maxStackSize; }

    @Override public Item m_5456_() { return this; } // asItem
    public int m_41459_() { return maxStackSize; } // getMaxStackSize
    public ResourceLocation id() { return id != null ? id : ForgeRegistries.ITEMS.getKey(this); }

    public InteractionResult m_6225_(UseOnContext ctx) { return InteractionResult.PASS; } // useOn

    /**
     * Never starts eating; vanilla's use starts using edible items.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { // use
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /**
     * Gives the full id, or "null"; vanilla gives only the path.
     */
    @Override public String toString() { return String.valueOf(id()); }

    public static class Properties {
        int maxStackSize = 64;

        public Properties m_41487_(int n) { maxStackSize = n; return this; } // stacksTo
    }
}
