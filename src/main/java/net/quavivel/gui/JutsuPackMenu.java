/*
 * Builds the jutsu pack menu for one player: 21 pack slots (6 quick, then 15 storage), the 27
 * inventory slots, the 9 hotbar slots and the offhand. PackContainer loads its stacks from
 * JutsuScrollInventory when it is created and writes the whole list back on every change. Closing
 * the menu ends the container's use and, for a server player, syncs the scroll inventory if it is
 * dirty. Shift-click moves pack items to the player area and lets only ItemJutsu.Base items into
 * the pack.
 */
package net.quavivel.gui;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.quavivel.init.ModMenus;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuScrollInventory;

/**
 * 忍具背包菜单：第一行为六个快捷槽，其下为 15 个存储槽；左手槽只接受忍具。
 */
public class JutsuPackMenu extends AbstractContainerMenu {
    /**
     * Index of the offhand within the player Inventory.
     */
    public static final int OFFHAND_INVENTORY_SLOT = 40;
    /**
     * Menu slot ranges: 0-5 quick, 6-20 storage, 21-47 inventory, 48-56 hotbar, 57 offhand.
     */
    private static final int PACK_END = 21;
    private static final int PLAYER_INV_END = PACK_END + 27;
    private static final int HOTBAR_END = PLAYER_INV_END + 9;
    private static final int OFFHAND_END = HOTBAR_END + 1;

    public static final int STORAGE_COLUMNS = 6;
    public static final int STORAGE_TOP = 52;
    public static final int STORAGE_ROWS = 3;
    public static final int PLAYER_INV_TOP = 122;
    public static final int PLAYER_HOTBAR_TOP = PLAYER_INV_TOP + 58;
    /**
     * The hotbar row sits at y 180 and the panel is 204 tall.
     */
    public static final int PANEL_HEIGHT = PLAYER_HOTBAR_TOP + 24;

    private final Player player;
    private final PackContainer container;

    public JutsuPackMenu(int id, Inventory inventory, FriendlyByteBuf ignored) { this(id, inventory); }

    public JutsuPackMenu(int id, Inventory inventory) {
        super(ModMenus.JUTSU_PACK.get(), id);
        player = inventory.f_35978_;
        container = new PackContainer(player);
        // Opens the container for the player; the matching close call is made in m_6877_.
        container.m_5856_(player);
        for (int column = 0; column < 6; column++) {
            m_38897_(new QuickSlot(container, column, 8 + column * 18, 20));
        }
        for (int storage = 0; storage < 15; storage++) {
            // Storage slots follow the six quick slots in the pack. Storage 7 becomes pack slot
            // 13, drawn at x 26 (column 1) and y 70 (row 1).
            int packSlot = 6 + storage;
            m_38897_(new StorageSlot(container, packSlot,
                    8 + storage % STORAGE_COLUMNS * 18,
                    STORAGE_TOP + storage / STORAGE_COLUMNS * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, PLAYER_INV_TOP + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, PLAYER_HOTBAR_TOP));
        }
        // The offhand slot is placed to the right of the hotbar at x 176.
        m_38897_(new OffhandSlot(inventory, OFFHAND_INVENTORY_SLOT, 176, PLAYER_HOTBAR_TOP));
    }

    @Override
    public boolean m_6875_(Player player) { return player.m_6084_(); }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
        if (player instanceof ServerPlayer serverPlayer) {
            JutsuScrollInventory.syncIfDirty(serverPlayer);
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        if (index < PACK_END) {
            if (!m_38903_(stack, PACK_END, HOTBAR_END, true)) return ItemStack.f_41583_;
        } else {
            if (!(stack.m_41720_() instanceof ItemJutsu.Base)) return ItemStack.f_41583_;
            if (!m_38903_(stack, 0, 6, false)
                    && !m_38903_(stack, 6, PACK_END, false)) return ItemStack.f_41583_;
        }
        // Emptying a pack slot goes through the container's m_6836_, which writes the list back to
        // JutsuScrollInventory.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return original;
    }

    public Player owner() { return player; }

    public boolean isPackSlotEnabled(int packSlot) { return JutsuScrollInventory.isSlotEnabled(player, packSlot); }

    private static final class PackContainer implements Container {
        private final Player player;
        /**
         * A local copy of the pack, sized PACK_END, loaded slot by slot from JutsuScrollInventory.
         */
        private final NonNullList<ItemStack> items = NonNullList.m_122780_(PACK_END, ItemStack.f_41583_);

        private PackContainer(Player player) {
            this.player = player;
            for (int index = 0; index < PACK_END; index++) {
                items.set(index, JutsuScrollInventory.getStack(player, index));
            }
        }

        @Override public int m_6643_() { return PACK_END; }
        @Override public boolean m_7983_() {
            for (ItemStack stack : items) if (!stack.m_41619_()) return false;
            return true;
        }
        @Override public ItemStack m_8020_(int index) {
            // Indices rejected by JutsuScrollInventory.isSlot read as empty.
            return JutsuScrollInventory.isSlot(index) ? items.get(index) : ItemStack.f_41583_;
        }
        @Override public ItemStack m_7407_(int index, int amount) {
            // The write-back happens only when something was actually removed.
            ItemStack removed = ContainerHelper.m_18969_(items, index, amount);
            if (!removed.m_41619_()) m_6596_();
            return removed;
        }
        @Override public ItemStack m_8016_(int index) {
            ItemStack removed = ContainerHelper.m_18966_(items, index);
            if (!removed.m_41619_()) m_6596_();
            return removed;
        }
        @Override public void m_6836_(int index, ItemStack stack) {
            // Writes to indices rejected by isSlot are ignored.
            if (!JutsuScrollInventory.isSlot(index)) return;
            items.set(index, stack);
            m_6596_();
        }
        /**
         * Every mutation ends here, replacing the stored pack with this whole list.
         */
        @Override public void m_6596_() { JutsuScrollInventory.replaceStacks(player, items); }
        /**
         * Only the owning player, while alive, may use the container.
         */
        @Override public boolean m_6542_(Player other) { return other == player && player.m_6084_(); }
        @Override public void m_6211_() { items.clear(); m_6596_(); }
        /**
         * Each pack slot holds at most one item.
         */
        @Override public int m_6893_() { return 1; }
    }

    private static final class QuickSlot extends Slot {
        private final Player player;
        private QuickSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
            player = ((PackContainer) container).player;
        }
        @Override public boolean m_5857_(ItemStack stack) {
            // Placement is decided by canPlaceInQuick using this slot's container index, 0-5. The
            // Player check below uses isSlotEnabled for the viewing player.
            return JutsuScrollInventory.canPlaceInQuick(player, m_150661_(), stack);
        }
        @Override public boolean m_8010_(Player viewer) { return JutsuScrollInventory.isSlotEnabled(viewer, m_150661_()); }
        @Override public int m_6641_() { return 1; }
    }

    private static final class StorageSlot extends Slot {
        private final Player player;
        private StorageSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
            player = ((PackContainer) container).player;
        }
        @Override public boolean m_5857_(ItemStack stack) {
            // Same as QuickSlot, but for container indices 6-20 and checked by canPlaceInStorage.
            return JutsuScrollInventory.canPlaceInStorage(player, m_150661_(), stack);
        }
        @Override public boolean m_8010_(Player viewer) { return JutsuScrollInventory.isSlotEnabled(viewer, m_150661_()); }
        @Override public int m_6641_() { return 1; }
    }

    private static final class OffhandSlot extends Slot {
        private OffhandSlot(Inventory inventory, int slot, int x, int y) { super(inventory, slot, x, y); }
        /**
         * The offhand accepts only an empty stack or an ItemJutsu.Base item.
         */
        @Override public boolean m_5857_(ItemStack stack) { return stack.m_41619_() || stack.m_41720_() instanceof ItemJutsu.Base; }
    }
}
