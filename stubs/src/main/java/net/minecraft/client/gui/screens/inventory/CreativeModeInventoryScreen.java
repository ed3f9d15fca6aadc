// Stand-in for net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen (Minecraft 1.20.1): the creative screen and its item picker menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * scrollTo only stores the offset; Minecraft's also refills the visible slots from the item list.
 */
public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    public CreativeModeInventoryScreen(ItemPickerMenu menu, Inventory inventory) {
        super(menu, inventory, Component.m_237119_());
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    public static class ItemPickerMenu extends AbstractContainerMenu {
        /** items */
        public NonNullList<ItemStack> f_98639_;
        private float scrollOffs;

        /** scrollTo */
        public void m_98642_(float pos) {
            this.scrollOffs = pos;
        }
    }
}
