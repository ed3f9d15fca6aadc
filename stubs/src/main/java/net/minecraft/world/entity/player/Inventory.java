// Stand-in for net.minecraft.world.entity.player.Inventory (Minecraft 1.20.1): a player's 36 main slots (0-8 the
// hotbar), 4 armour slots and the offhand, addressed 0-40 as one container.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }

    /** The number of hotbar slots. */
    public static int m_36059_() { return 9; }

    /** The stack in the selected hotbar slot. */
    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }

    /** Adds the stack: first onto matching stacks, then into free main slots. The stack is reduced by what fitted. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        // Unlike Minecraft, matching stacks are topped up in slot order from 0, without first
        // trying the selected slot or the offhand.
        if (stack.m_41753_()) {
            for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
                ItemStack in = f_35974_.get(i);
                if (!in.m_41619_() && ItemStack.m_150942_(in, stack)) {
                    int room = Math.min(in.m_41741_(), m_6893_()) - in.m_41613_();
                    int n = Math.min(room, stack.m_41613_());
                    if (n > 0) { in.m_41769_(n); stack.m_41774_(n); }
                }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int n = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_()));
                f_35974_.set(i, stack.m_41620_(n));
            }
        }
        // Minecraft counts a creative player's stack that fits nowhere as used up and returns
        // true; here it stays and false is returned.
        return stack.m_41613_() < before;
    }

    /** Each stack's inventory tick, then (Forge) the armour tick of each worn piece. */
    public void m_36068_() {
        for (List<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++)
                if (!list.get(i).m_41619_()) list.get(i).m_41666_(f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
        for (ItemStack stack : f_35975_) stack.m_41720_().onArmorTick(stack, f_35978_.m_9236_(), f_35978_);
    }

    /** Puts the stack back into the inventory; what does not fit is dropped at the player. */
    public void m_150079_(ItemStack stack) {
        m_36054_(stack);
        if (!stack.m_41619_()) f_35978_.m_36176_(stack.m_41620_(stack.m_41613_()), false);
    }

    public boolean m_36063_(ItemStack stack) {
        for (List<ItemStack> list : compartments)
            for (ItemStack s : list) if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) return true;
        return false;
    }

    /** Removes up to max items matching the filter (from here, the cursor and the craft slots); returns how many. */
    public int m_36022_(Predicate<ItemStack> filter, int max, Container craftSlots) {
        int removed = 0;
        boolean countOnly = max == 0;
        // Craft slots are searched before the inventory here; Minecraft searches the inventory
        // first, which matters once max is reached.
        for (int i = 0; i < craftSlots.m_6643_(); i++) {
            removed += take(craftSlots.m_8020_(i), filter, max - removed, countOnly);
        }
        for (int i = 0; i < m_6643_(); i++) {
            removed += take(m_8020_(i), filter, max - removed, countOnly);
        }
        ItemStack carried = f_35978_.f_36096_.m_142621_();
        removed += take(carried, filter, max - removed, countOnly);
        if (carried.m_41619_()) f_35978_.f_36096_.m_142503_(ItemStack.f_41583_);
        return removed;
    }

    private static int take(ItemStack s, Predicate<ItemStack> filter, int left, boolean countOnly) {
        if (s.m_41619_() || !filter.test(s)) return 0;
        int n = countOnly ? s.m_41613_() : Math.min(left, s.m_41613_());
        if (!countOnly) s.m_41774_(n);
        return n;
    }

    @Override public int m_6643_() { return 41; }
    @Override public boolean m_7983_() {
        for (List<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_()) return false;
        return true;
    }
    @Override public ItemStack m_8020_(int index) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index < list.size()) return list.get(index);
            index -= list.size();
        }
        return ItemStack.f_41583_;
    }
    @Override public ItemStack m_7407_(int index, int count) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index < list.size()) return ContainerHelper.m_18969_(list, index, count);
            index -= list.size();
        }
        return ItemStack.f_41583_;
    }
    @Override public ItemStack m_8016_(int index) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index < list.size()) return ContainerHelper.m_18966_(list, index);
            index -= list.size();
        }
        return ItemStack.f_41583_;
    }
    @Override public void m_6836_(int index, ItemStack stack) {
        for (NonNullList<ItemStack> list : compartments) {
            if (index < list.size()) { list.set(index, stack); return; }
            index -= list.size();
        }
    }
    /**
     * Empty here; Minecraft's version bumps a change counter.
     */
    @Override public void m_6596_() { }
    /**
     * Minecraft instead allows any player within 8 blocks while this inventory's player is not
     * removed.
     */
    @Override public boolean m_6542_(Player player) { return f_35978_.m_6084_() && player == f_35978_; }
    @Override public void m_6211_() { for (NonNullList<ItemStack> list : compartments) list.clear(); }
}
