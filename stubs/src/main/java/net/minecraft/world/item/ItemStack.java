// Stand-in for Minecraft's ItemStack: only what the mod calls.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null); // EMPTY

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(@Nullable ItemLike item) { this(item, 1); }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; } // isEmpty
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; } // getItem
    public int m_41613_() { return m_41619_() ? 0 : count; } // getCount
    public void m_41764_(int n) { count = n; } // setCount
    public void m_41774_(int n) { count -= n; } // shrink
    public boolean m_150930_(Item i) { return m_41720_() == i; } // is
    public boolean m_204117_(TagKey<Item> t) { return t.contains(m_41720_().id()); } // is
    @Nullable public CompoundTag m_41783_() { return tag; } // getTag
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; } // getOrCreateTag

    public ItemStack m_41777_() { // copy
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, count);
        if (tag != null) s.tag = tag.m_6426_();
        return s;
    }

    /**
     * Errors while reading propagate, where Minecraft catches them and returns EMPTY.
     */
    public static ItemStack m_41712_(CompoundTag tag) { // of
        ItemStack s = new ItemStack(Items.byId(new ResourceLocation(tag.m_128461_("id"))), tag.m_128445_("Count"));
        if (tag.m_128441_("tag")) s.tag = tag.m_128469_("tag").m_6426_();
        return s;
    }

    public CompoundTag m_41739_(CompoundTag out) { // save
        out.m_128359_("id", String.valueOf(m_41720_().id()));
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
