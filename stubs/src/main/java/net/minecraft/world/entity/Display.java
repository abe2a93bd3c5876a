// Stand-in for Minecraft's Display: only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A display entity: no physics, keeps the transformation it was loaded with. */
public abstract class Display extends Entity {
    private CompoundTag transformation = new CompoundTag();

    protected Display(EntityType<?> type, Level level) { super(type, level); f_19794_ = true; f_19811_ = true; }

    /**
     * Defines no synched data, unlike Minecraft's Display, which syncs transformation,
     * interpolation, billboard and brightness values to clients.
     */
    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128441_("transformation")) transformation = tag.m_128469_("transformation").m_6426_(); }
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128365_("transformation", transformation.m_6426_()); }

    public static class ItemDisplay extends Display {
        private ItemStack item = ItemStack.f_41583_;
        private String itemDisplay = "none";

        public ItemDisplay(EntityType<?> type, Level level) { super(type, level); }
        @Override protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            if (tag.m_128441_("item")) item = ItemStack.m_41712_(tag.m_128469_("item"));
            if (tag.m_128441_("item_display")) itemDisplay = tag.m_128461_("item_display");
        }
        @Override protected void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128365_("item", item.m_41739_(new CompoundTag()));
            tag.m_128359_("item_display", itemDisplay);
        }
    }
}
