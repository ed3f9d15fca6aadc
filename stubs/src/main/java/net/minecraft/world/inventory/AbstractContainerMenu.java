// Stand-in for net.minecraft.world.inventory.AbstractContainerMenu (Minecraft 1.20.1): an open menu's slots, the
// stack on the cursor, and vanilla's stack-moving helper used by shift-clicks.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    public final int f_38840_;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    /** A menu with no type and id 0 (as the creative picker makes itself). */
    protected AbstractContainerMenu() { this(null, 0); }

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }


    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }
    /** Fails when the container is smaller than the menu needs. */
    protected static void m_38869_(Container container, int size) {
        if (container.m_6643_() < size) throw new IllegalArgumentException("Container size " + container.m_6643_() + " is smaller than expected " + size);
    }

    /** Shift-click on a slot; menus that move stacks override this. */
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
    public boolean m_6875_(Player player) { return true; }
    /**
     * Vanilla drops the carried stack for a dead or disconnected player; this stub always returns
     * it to the inventory.
     */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            player.m_150109_().m_150079_(carried);
            carried = ItemStack.f_41583_;
        }
    }
    /** Gives the container's contents back to the player (dropped at its feet if it is dead). */
    protected void m_150411_(Player player, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8016_(i);
            if (stack.m_41619_()) continue;
            // Vanilla also drops for a disconnected player; here only death drops.
            if (player.m_6084_()) player.m_150109_().m_150079_(stack);
            else player.m_36176_(stack, false);
        }
    }

    /** Tells the viewers what changed; there are no clients to tell on this host. */
    public void m_38946_() { }

    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack stack) { carried = stack; }

    /** Moves as much of the stack as fits into the slots [start, end): first onto equal stacks, then into empty slots. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.m_41753_()) {
            while (!stack.m_41619_() && (reverse ? i >= start : i < end)) {
                Slot slot = f_38839_.get(i);
                ItemStack in = slot.m_7993_();
                if (!in.m_41619_() && ItemStack.m_150942_(stack, in)) {
                    int total = in.m_41613_() + stack.m_41613_();
                    int max = slot.m_5866_(in);
                    if (total <= max) {
                        stack.m_41764_(0);
                        in.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (in.m_41613_() < max) {
                        stack.m_41774_(max - in.m_41613_());
                        in.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    int max = slot.m_5866_(stack);
                    slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), max)));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
