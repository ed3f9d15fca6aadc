// Stand-in for net.minecraft.world.entity.player.Inventory (Minecraft 1.20.1): a player's 36 item slots, 4 armour slots and off hand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_); // items
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);  // armor
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);  // offhand
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;         // selected
    public final Player f_35978_; // player

    public Inventory(Player player) { this.f_35978_ = player; }

    public static int m_36059_() { return 9; }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    public ItemStack m_8020_(int slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    public void m_6836_(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) { list.set(slot, stack); return; }
            slot -= list.size();
        }
    }

    public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        return stack.m_41620_(count);
    }

    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    public boolean m_7983_() {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_()) return false;
        return true;
    }

    public void m_6596_() { }
    public boolean m_6542_(Player player) { return !f_35978_.m_213877_(); }
    public void m_6211_() { for (NonNullList<ItemStack> list : compartments) list.clear(); }

    /** Adds the stack: first onto matching stacks, then into free slots. The stack shrinks by what was added. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack s = f_35974_.get(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41613_() < s.m_41741_()) {
                int move = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.m_41769_(move);
                stack.m_41774_(move);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        return stack.m_41619_();
    }

    public void m_150079_(ItemStack stack) {
        if (!m_36054_(stack) && !stack.m_41619_()) f_35978_.m_36176_(stack, false);
    }

    /** Counts matching stacks; removes up to max of them (all when max is -1, none when 0). Also looks in the crafting container. */
    public int m_36022_(java.util.function.Predicate<ItemStack> filter, int max, Container crafting) {
        int found = 0;
        boolean removeAll = max == -1;
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack s = m_8020_(i);
            if (s.m_41619_() || !filter.test(s)) continue;
            int take = removeAll ? s.m_41613_() : Math.min(max - found, s.m_41613_());
            found += max == 0 ? s.m_41613_() : take;
            if (max != 0) {
                s.m_41774_(take);
                if (s.m_41619_()) m_6836_(i, ItemStack.f_41583_);
                if (!removeAll && found >= max) return found;
            }
        }
        if (crafting != null) {
            for (int i = 0; i < crafting.m_6643_(); i++) {
                ItemStack s = crafting.m_8020_(i);
                if (s.m_41619_() || !filter.test(s)) continue;
                int take = removeAll ? s.m_41613_() : Math.min(max - found, s.m_41613_());
                found += max == 0 ? s.m_41613_() : take;
                if (max != 0) {
                    s.m_41774_(take);
                    if (!removeAll && found >= max) return found;
                }
            }
        }
        return found;
    }

    public boolean m_36063_(ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) return true;
        return false;
    }
}
