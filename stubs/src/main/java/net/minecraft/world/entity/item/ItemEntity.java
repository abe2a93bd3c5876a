// Stand-in for Minecraft's ItemEntity: only what the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.Event;

/** A dropped stack: falls, lies, despawns after five minutes. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age, pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_146922_(f_19796_.m_188501_() * 360F);
        m_20334_(f_19796_.m_188500_() * 0.2 - 0.1, 0.2, f_19796_.m_188500_() * 0.2 - 0.1);
        item = stack;
        pickupDelay = 10;
    }

    public void m_32060_() { pickupDelay = 10; } // setDefaultPickUpDelay

    @Override public void m_6123_(Player p) { // playerTouch: the pickup event, then into the inventory
        if (m_9236_().f_46443_ || pickupDelay > 0) return;
        EntityItemPickupEvent e = new EntityItemPickupEvent(p, this);
        if (MinecraftForge.EVENT_BUS.post(e)) return;
        if (e.getResult() == Event.Result.ALLOW || item.m_41619_() || p.m_150109_().m_36054_(item)) { if (item.m_41619_()) m_146870_(); }
    }
    @Override protected void m_8097_() {}
    /**
     * Unlike vanilla, this never merges with nearby stacks and never floats in water.
     */
    @Override public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0) pickupDelay--;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0, -0.04, 0));
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82542_(m_20096_() ? 0.6 : 0.98, 0.98, m_20096_() ? 0.6 : 0.98));
        if (++age >= 6000 && !m_9236_().f_46443_) m_146870_();
    }
    /**
     * Only Age and Item are saved; vanilla also saves the pickup delay, health and thrower.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128405_("Age", age); tag.m_128365_("Item", item.m_41739_(new CompoundTag())); }
    @Override protected void m_7378_(CompoundTag tag) { age = tag.m_128451_("Age"); if (tag.m_128441_("Item")) item = ItemStack.m_41712_(tag.m_128469_("Item")); }
}
