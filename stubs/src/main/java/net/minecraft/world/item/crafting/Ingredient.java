// Stand-in for Minecraft's Ingredient: only what the mod calls.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Matches a stack by item or item tag; Forge's merge joins several. */
public class Ingredient implements Predicate<ItemStack> {
    private final Predicate<ItemStack> test;

    private Ingredient(Predicate<ItemStack> test) { this.test = test; }

    public static Ingredient m_43929_(ItemLike... items) { // of
        return new Ingredient(s -> {
            for (ItemLike i : items) if (s.m_150930_(i.m_5456_())) return true;
            return false;
        });
    }

    public static Ingredient m_204132_(TagKey<Item> tag) { return new Ingredient(s -> s.m_204117_(tag)); } // of

    public static Ingredient merge(Collection<Ingredient> parts) {
        return new Ingredient(s -> parts.stream().anyMatch(p -> p.test(s)));
    }

    /**
     * Unlike Minecraft, an ingredient of no items does not match an empty stack.
     */
    @Override public boolean test(@Nullable ItemStack s) { return s != null && !s.m_41619_() && test.test(s); }
}
