// Stand-in for Minecraft's CreativeModeTab: only what the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Builder b) { title = b.title; icon = b.icon; generator = b.generator; }

    public static Builder builder() { return new Builder(); } // Forge's builder()

    public Component m_40786_() { return title; } // getDisplayName
    public ItemStack m_40787_() { return icon.get(); } // getIconItem

    /** buildContents: the items the tab shows, in the generator's order. */
    public List<ItemStack> m_261235_() {
        List<ItemStack> out = new ArrayList<>();
        // Duplicates are kept here, while vanilla throws when the same stack is added twice; the
        // parameters carry no feature flags or permission.
        generator.accept(new ItemDisplayParameters(), item -> out.add(new ItemStack(item)));
        return out;
    }

    public static class Builder {
        private Component title = Component.m_237113_("");
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (p, o) -> {};

        public Builder m_257941_(Component title) { this.title = title; return this; } // title
        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; } // icon
        public Builder m_257501_(DisplayItemsGenerator g) { this.generator = g; return this; } // displayItems
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); } // build
    }

    public interface Output {
        void m_246326_(ItemLike item); // accept
    }

    public record ItemDisplayParameters() {}

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters params, Output out); // accept
        default void accept(ItemDisplayParameters params, Output out) { m_257865_(params, out); }
    }
}
