/*
 * Provides the menu for editing a jutsu pouch item kept in the player's inventory: nine pouch
 * slots above the 27 main inventory and 9 hotbar slots. PouchContainer copies the pouch contents
 * out of the ItemStack via ItemJutsuPouch.getStack when built, and writes all nine slots back via
 * setStack whenever its m_6596_ runs, including once more when the menu closes. The inventory slot
 * holding the pouch becomes a LockedSlot, and m_6875_ ends the menu once that slot no longer holds
 * the same stack object. Shift-click in m_7648_ sends allowed items into the pouch and others
 * between inventory and hotbar.
 */
package net.quavivel.gui;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.quavivel.init.ModMenus;
import net.quavivel.item.ItemJutsuPouch;

public class GuiJutsuPouch {
	private GuiJutsuPouch() {
	}

	public static class Menu extends AbstractContainerMenu {
		/**
		 * Menu slot indices are 0-8 pouch, 9-35 main inventory and 36-44 hotbar; the END values
		 * are exclusive as passed to m_38903_.
		 */
		private static final int POUCH_SLOT_COUNT = 9;
		private static final int PLAYER_INV_START = POUCH_SLOT_COUNT;
		private static final int PLAYER_INV_END = PLAYER_INV_START + 27;
		private static final int HOTBAR_START = PLAYER_INV_END;
		private static final int HOTBAR_END = HOTBAR_START + 9;

		private final Inventory playerInventory;
		private final int pouchInventorySlot;
		private final ItemStack pouchStack;
		private final PouchContainer pouchContainer;

		public Menu(int id, Inventory playerInventory, FriendlyByteBuf data) {
			this(id, playerInventory, data.m_130242_());
		}

		public Menu(int id, Inventory playerInventory, int pouchInventorySlot) {
			super(ModMenus.JUTSU_POUCH.get(), id);
			this.playerInventory = playerInventory;
			// A slot index from the buffer that is outside the inventory falls back to f_35977_
			// instead of failing.
			int safeSlot = pouchInventorySlot >= 0 && pouchInventorySlot < playerInventory.m_6643_()
					? pouchInventorySlot
					: playerInventory.f_35977_;
			this.pouchInventorySlot = safeSlot;
			this.pouchStack = playerInventory.m_8020_(safeSlot);
			this.pouchContainer = new PouchContainer(this.pouchStack);
			this.m_38869_(this.pouchContainer, POUCH_SLOT_COUNT);

			this.pouchContainer.m_5856_(playerInventory.f_35978_);
			for (int col = 0; col < POUCH_SLOT_COUNT; col++) {
				this.m_38897_(new PouchSlot(this.pouchContainer, col, 8 + col * 18, 51));
			}

			for (int row = 0; row < 3; row++) {
				for (int col = 0; col < 9; col++) {
					// Main inventory rows use Inventory indices 9-35 and land on menu slots 9-35,
					// but the hotbar below uses Inventory 0-8 as menu slots 36-44, so the two
					// numberings differ there.
					int slotIndex = col + row * 9 + POUCH_SLOT_COUNT;
					this.m_38897_(this.playerSlot(playerInventory, slotIndex, 8 + col * 18, 84 + row * 18));
				}
			}

			for (int col = 0; col < 9; col++) {
				this.m_38897_(this.playerSlot(playerInventory, col, 8 + col * 18, 142));
			}
		}

		private Slot playerSlot(Inventory inventory, int index, int x, int y) {
			// Only the slot holding the open pouch gets a LockedSlot, which returns false from
			// both m_5857_ and m_8010_.
			return index == this.pouchInventorySlot ? new LockedSlot(inventory, index, x, y) : new Slot(inventory, index, x, y);
		}

		@Override
		public boolean m_6875_(Player player) {
			// The stack check is by reference, so replacing the stack in pouchInventorySlot, even
			// with an equal copy, invalidates the menu.
			return player != null
					&& player.m_6084_()
					&& this.pouchInventorySlot >= 0
					&& this.pouchInventorySlot < player.m_150109_().m_6643_()
					&& player.m_150109_().m_8020_(this.pouchInventorySlot) == this.pouchStack
					&& this.pouchStack.m_41720_() instanceof ItemJutsuPouch;
		}

		@Override
		public void m_6877_(Player player) {
			super.m_6877_(player);
			// m_6596_ after closing writes all nine slots back into pouchStack one final time.
			this.pouchContainer.m_5785_(player);
			this.pouchContainer.m_6596_();
		}

		@Override
		public ItemStack m_7648_(Player player, int index) {
			ItemStack result = ItemStack.f_41583_;
			Slot slot = this.f_38839_.get(index);
			if (slot != null && slot.m_6657_()) {
				ItemStack stack = slot.m_7993_();
				result = stack.m_41777_();
				// From the pouch, items go to menu slots 9-44 filled from the end; from the player
				// side, allowed items go only to the pouch, so when it has no room the move fails
				// rather than shifting between inventory and hotbar.
				if (index < POUCH_SLOT_COUNT) {
					if (!this.m_38903_(stack, PLAYER_INV_START, HOTBAR_END, true)) {
						return ItemStack.f_41583_;
					}
					slot.m_40234_(stack, result);
				} else if (ItemJutsuPouch.isAllowedInPouch(stack)) {
					if (!this.m_38903_(stack, 0, POUCH_SLOT_COUNT, false)) {
						return ItemStack.f_41583_;
					}
				} else if (index < PLAYER_INV_END) {
					if (!this.m_38903_(stack, HOTBAR_START, HOTBAR_END, false)) {
						return ItemStack.f_41583_;
					}
				} else if (!this.m_38903_(stack, PLAYER_INV_START, HOTBAR_START, false)) {
					return ItemStack.f_41583_;
				}

				if (stack.m_41619_()) {
					slot.m_5852_(ItemStack.f_41583_);
				} else {
					slot.m_6654_();
				}
			}
			return result;
		}

		private static class PouchContainer extends SimpleContainer {
			private final ItemStack pouchStack;
			/**
			 * Set while the constructor fills slots, so any m_6596_ raised by super.m_6836_
			 * returns before writing back and cannot save the slots not yet read as empty over the
			 * stored items.
			 */
			private boolean loading;

			PouchContainer(ItemStack pouchStack) {
				super(POUCH_SLOT_COUNT);
				this.pouchStack = pouchStack;
				this.loading = true;
				for (int i = 0; i < POUCH_SLOT_COUNT; i++) {
					super.m_6836_(i, ItemJutsuPouch.getStack(pouchStack, i));
				}
				this.loading = false;
			}

			@Override
			public boolean m_7013_(int slot, ItemStack stack) {
				return ItemJutsuPouch.isAllowedInPouch(stack);
			}

			@Override
			public void m_6596_() {
				super.m_6596_();
				if (this.loading) {
					return;
				}
				for (int i = 0; i < POUCH_SLOT_COUNT; i++) {
					ItemJutsuPouch.setStack(this.pouchStack, i, this.m_8020_(i));
				}
			}
		}

		private static class PouchSlot extends Slot {
			PouchSlot(Container container, int slot, int x, int y) {
				super(container, slot, x, y);
			}

			@Override
			public boolean m_5857_(ItemStack stack) {
				return ItemJutsuPouch.isAllowedInPouch(stack);
			}

			@Override
			public int m_6641_() {
				// Returns 1 for every pouch slot, whatever the stack.
				return 1;
			}
		}

		private static class LockedSlot extends Slot {
			LockedSlot(Container container, int slot, int x, int y) {
				super(container, slot, x, y);
			}

			@Override
			public boolean m_5857_(ItemStack stack) {
				return false;
			}

			@Override
			public boolean m_8010_(Player player) {
				return false;
			}
		}
	}
}
