/*
 * Builds a menu with one crow slot above the player's 27 inventory slots and 9 hotbar slots. The
 * client constructor backs the crow slot with a fresh one-slot SimpleContainer and no crow, while
 * the other constructor binds a given container and crow. The container is opened on construction
 * and closed when the menu is removed, and shift-click moves stacks between the crow slot and the
 * player area.
 */
package net.quavivel.gui;

import javax.annotation.Nullable;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntitySharinganCrow;
import net.quavivel.init.ModMenus;

public class SharinganCrowMenu extends AbstractContainerMenu {
    /**
     * Menu slot 0 is the crow's; slots 1-27 are the inventory and 28-36 the hotbar, so HOTBAR_END
     * is 37.
     */
    private static final int CROW_SLOT_COUNT = 1;
    private static final int PLAYER_INV_START = CROW_SLOT_COUNT;
    private static final int PLAYER_INV_END = PLAYER_INV_START + 27;
    private static final int HOTBAR_END = PLAYER_INV_END + 9;

    private final Container crowInventory;
    @Nullable private final EntitySharinganCrow crow;

    public SharinganCrowMenu(int id, Inventory playerInventory) {
        this(id, playerInventory, new SimpleContainer(CROW_SLOT_COUNT), null);
    }

    public SharinganCrowMenu(int id, Inventory playerInventory, Container crowInventory, @Nullable EntitySharinganCrow crow) {
        super(ModMenus.SHARINGAN_CROW.get(), id);
        m_38869_(crowInventory, CROW_SLOT_COUNT);
        this.crowInventory = crowInventory;
        this.crow = crow;
        this.crowInventory.m_5856_(playerInventory.f_35978_);

        m_38897_(new Slot(this.crowInventory, 0, 80, 20));

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 51 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(playerInventory, column, 8 + column * 18, 109));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // && binds tighter than ||. With no crow the menu is always valid; otherwise the crow must
        // be alive and owned by the player.
        return crow == null || crow.m_6084_() && crow.isOwnedBy(player);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        crowInventory.m_5785_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return result;
        }
        ItemStack stack = slot.m_7993_();
        result = stack.m_41777_();
        if (index == 0) {
            if (!m_38903_(stack, PLAYER_INV_START, HOTBAR_END, true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, 0, CROW_SLOT_COUNT, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return result;
    }
}
