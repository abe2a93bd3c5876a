// Stand-in for Minecraft's Inventory: only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A player's 36 slots (0-8 the hotbar), 4 armour slots and the offhand. */
public class Inventory {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_)); // items
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_)); // armor
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_)); // offhand
    public int f_35977_; // selected
    public final Player f_35978_; // player

    public Inventory(Player player) { f_35978_ = player; }

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); } // getSelected
    public boolean m_36054_(ItemStack stack) { // add: merges into matching stacks, then the first empty slot
        if (stack.m_41619_()) return false;
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            ItemStack s = f_35974_.get(i);
            int max = s.m_41720_().m_41459_();
            if (!s.m_41619_() && s.m_41720_() == stack.m_41720_() && java.util.Objects.equals(s.m_41783_(), stack.m_41783_()) && s.m_41613_() < max) {
                int n = Math.min(stack.m_41613_(), max - s.m_41613_());
                s.m_41764_(s.m_41613_() + n);
                stack.m_41774_(n);
            }
        }
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) { f_35974_.set(i, stack.m_41777_()); stack.m_41764_(0); }
        }
        return stack.m_41619_();
    }
}
