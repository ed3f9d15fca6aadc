/*
 * Runs a server-side menu in which button 0 fuses a donor eye item owned by another player into
 * the player's own active eye item. The button handler forwards to the open Menu, whose ritual
 * picks one of two paths from the active eye stack: a Byakugan or Tenseigan stack is advanced in
 * place, and anything else goes down the eternal Mangekyo path. Both paths check advancements,
 * find a foreign donor in the dojutsu slots, write the result into the active slot, remove the
 * donor and then sync to the client. The menu holds no slots of its own, only the player's
 * inventory.
 */
package net.quavivel.gui;

import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModMenus;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemSharingan;

public class GuiMedicalScroll {
	public static final int GUIID = 5;

	private static final ResourceLocation MEDICAL_GENIN =
			new ResourceLocation("quavivel", "achievementmedicalgenin");
	private static final ResourceLocation MANGEKYO_OPENED =
			new ResourceLocation("quavivel", "mangekyosharinganopened");
	private static final ResourceLocation ETERNAL_MANGEKYO =
			new ResourceLocation("quavivel", "eternalmangekyoachieved");
	private static final ResourceLocation BYAKUGAN_OPENED =
			new ResourceLocation("quavivel", "byakuganopened");
	private static final ResourceLocation TENSEIGAN_ACHIEVED =
			new ResourceLocation("quavivel", "tenseigan_achieved");

	/**
	 * Acts only for button 0, and only when the player's currently open menu is this Menu, so a
	 * stray button packet for another screen does nothing.
	 */
	public static void handleButtonAction(ServerPlayer player, int buttonId) {
		if (buttonId != 0 || !(player.f_36096_ instanceof Menu menu))
			return;

		menu.performMedicalRitual(player);
	}

	/**
	 * An advancement id the server has not loaded yields null and counts as not earned.
	 */
	private static boolean hasAdvancement(ServerPlayer player, ResourceLocation advancementId) {
		Advancement advancement = player.f_8924_.m_129889_().m_136041_(advancementId);
		return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
	}

	/**
	 * Awards every criterion still remaining, which completes the advancement; an unknown id makes
	 * this a no-op.
	 */
	private static void grantAdvancement(ServerPlayer player, ResourceLocation advancementId) {
		Advancement advancement = player.f_8924_.m_129889_().m_136041_(advancementId);
		if (advancement == null)
			return;
		AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
		for (String criterion : progress.m_8219_())
			player.m_8960_().m_135988_(advancement, criterion);
	}

	private static boolean isMangekyoFusionInput(ItemStack stack) {
		return stack.m_150930_(ModItems.MANGEKYO_SHARINGAN_HELMET.get()) ||
				stack.m_150930_(ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get());
	}

	private static UUID getDojutsuOwner(ItemStack stack) {
		return stack.m_41720_() instanceof ItemDojutsu.Base dojutsu ? dojutsu.getOwnerId(stack) : null;
	}

	/**
	 * True only for a Mangekyo or Obito Mangekyo stack whose stored owner is this player; an
	 * unowned stack fails here and in the foreign check below.
	 */
	private static boolean isPlayerNaturalMangekyo(Player player, ItemStack stack) {
		UUID owner = getDojutsuOwner(stack);
		return isMangekyoFusionInput(stack) && owner != null && owner.equals(player.m_20148_());
	}

	private static boolean isForeignMangekyoDonor(Player player, ItemStack stack) {
		UUID owner = getDojutsuOwner(stack);
		return isMangekyoFusionInput(stack) && owner != null && !owner.equals(player.m_20148_());
	}

	/**
	 * Prefers the slot of the eye opposite the active one, then scans every slot in order,
	 * skipping the active slot each time; -1 means no donor.
	 */
	private static int findForeignMangekyoDonorSlot(ServerPlayer player, int activeSlot) {
		DojutsuSlotInventory.Eye activeEye = DojutsuSlotInventory.getActiveEye(player);
		int oppositeEyeSlot = DojutsuSlotInventory.getEyeSlot(player, activeEye.opposite());
		if (oppositeEyeSlot != activeSlot && isForeignMangekyoDonor(player, DojutsuSlotInventory.getStack(player, oppositeEyeSlot)))
			return oppositeEyeSlot;

		for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player)) {
			if (ref.slot() != activeSlot && isForeignMangekyoDonor(player, ref.get()))
				return ref.slot();
		}
		return -1;
	}

	/**
	 * Builds a fresh eternal stack that takes a copy of the primary's tag, its custom name if any,
	 * and its owner, with damage reset to 0.
	 */
	private static ItemStack createEternalFromPrimary(ItemStack primary) {
		ItemStack result = new ItemStack(ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get());
		if (primary.m_41782_())
			result.m_41751_(primary.m_41783_().m_6426_());
		if (primary.m_41788_())
			result.m_41714_(primary.m_41786_().m_6881_());
		if (result.m_41720_() instanceof ItemSharingan.Base sharingan) {
			sharingan.copyOwner(result, primary);
			sharingan.forceDamage(result, 0);
		}
		return result;
	}

	private static boolean hasNaturalEternal(ServerPlayer player) {
		return DojutsuSlotInventory.hasOwnerMatchingItem(player, ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get());
	}

	private static boolean isByakuganFusionInput(ItemStack stack) {
		return stack.m_150930_(ModItems.BYAKUGAN_HELMET.get()) ||
				stack.m_150930_(ModItems.TENSEIGANHELMET.get());
	}

	/**
	 * Only a Byakugan counts as a donor here; a Tenseigan is accepted as a primary but never
	 * consumed as a donor.
	 */
	private static boolean isForeignByakuganDonor(Player player, ItemStack stack) {
		UUID owner = getDojutsuOwner(stack);
		return stack.m_150930_(ModItems.BYAKUGAN_HELMET.get()) && owner != null && !owner.equals(player.m_20148_());
	}

	private static int findForeignByakuganDonorSlot(ServerPlayer player, int activeSlot) {
		DojutsuSlotInventory.Eye activeEye = DojutsuSlotInventory.getActiveEye(player);
		int oppositeEyeSlot = DojutsuSlotInventory.getEyeSlot(player, activeEye.opposite());
		if (oppositeEyeSlot != activeSlot && isForeignByakuganDonor(player, DojutsuSlotInventory.getStack(player, oppositeEyeSlot)))
			return oppositeEyeSlot;

		for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player)) {
			if (ref.slot() != activeSlot && isForeignByakuganDonor(player, ref.get()))
				return ref.slot();
		}
		return -1;
	}

	/**
	 * Falls back to the opposite eye when the active eye has no slot (negative index), and returns
	 * null when neither eye has one.
	 */
	private static DojutsuSlotInventory.StackRef getSelectedActiveRef(ServerPlayer player) {
		DojutsuSlotInventory.Eye activeEye = DojutsuSlotInventory.getActiveEye(player);
		int slot = DojutsuSlotInventory.getEyeSlot(player, activeEye);
		if (slot < 0)
			slot = DojutsuSlotInventory.getEyeSlot(player, activeEye.opposite());
		return slot >= 0 ? DojutsuSlotInventory.getRef(player, slot) : null;
	}

	public static class Menu extends AbstractContainerMenu {
		/**
		 * With zero internal slots, the player inventory starts at menu index 0: indices 0 to 26
		 * are the main grid and 27 to 35 the hotbar.
		 */
		private static final int MEDICAL_SLOT_COUNT = 0;
		private static final int PLAYER_INV_START = MEDICAL_SLOT_COUNT;
		private static final int PLAYER_INV_END = PLAYER_INV_START + 27;
		private static final int HOTBAR_START = PLAYER_INV_END;
		private static final int HOTBAR_END = HOTBAR_START + 9;

		private final SimpleContainer internal;

		public Menu(int id, Inventory playerInventory) {
			this(id, playerInventory, new SimpleContainer(MEDICAL_SLOT_COUNT));
		}

		public Menu(int id, Inventory playerInventory, SimpleContainer internal) {
			super(ModMenus.MEDICAL_SCROLL.get(), id);
			m_38869_(internal, MEDICAL_SLOT_COUNT);
			this.internal = internal;
			this.internal.m_5856_(playerInventory.f_35978_);

			// Menu order follows rows, while inventory indices 9 to 35 hold the main grid, hence
			// the +9 offset; row 2, column 0 maps to inventory index 27 at y 211.
			for (int i = 0; i < 3; ++i) {
				for (int j = 0; j < 9; ++j)
					this.m_38897_(new Slot(playerInventory, j + i * 9 + 9, 43 + j * 18, 175 + i * 18));
			}
			// The hotbar sits at y 233, four pixels below the last grid row at 175 + 2 * 18 = 211
			// plus the 18-pixel row height.
			for (int i = 0; i < 9; ++i)
				this.m_38897_(new Slot(playerInventory, i, 43 + i * 18, 233));
		}

		@Override
		public boolean m_6875_(Player player) {
			return player != null && player.m_6084_();
		}

		@Override
		public void m_6877_(Player player) {
			super.m_6877_(player);
			internal.m_5785_(player);
			if (!player.m_9236_().m_5776_())
				this.m_150411_(player, internal);
		}

		/**
		 * An empty or missing active eye goes to the eternal path, which then reports that no
		 * active Mangekyo is selected.
		 */
		public void performMedicalRitual(ServerPlayer player) {
			DojutsuSlotInventory.StackRef activeRef = getSelectedActiveRef(player);
			if (activeRef != null && !activeRef.isEmpty() && isByakuganFusionInput(activeRef.get())) {
				createOrAdvanceTenseigan(player, activeRef);
				return;
			}
			createEternalMangekyo(player);
		}

		public void createOrAdvanceTenseigan(ServerPlayer player, DojutsuSlotInventory.StackRef activeRef) {
			// Creative-mode players skip both advancement checks on this path.
			if (!player.m_150110_().f_35937_ && !hasAdvancement(player, MEDICAL_GENIN)) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.medical_genin_required"), true);
				return;
			}

			ItemStack primary = activeRef.get();
			// An unowned eye item is claimed by this player first and then re-read from the slot,
			// so the ownership check below sees the stored result.
			if (!(primary.m_41720_() instanceof ItemDojutsu.Base dojutsu) || dojutsu.getOwnerId(primary) == null) {
				if (primary.m_41720_() instanceof ItemDojutsu.Base base)
					base.setOwner(primary, player);
				primary = activeRef.get();
			}

			UUID owner = getDojutsuOwner(primary);
			if (owner == null || !owner.equals(player.m_20148_())) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.primary_must_be_yours"), true);
				return;
			}
			if (!player.m_150110_().f_35937_ && !hasAdvancement(player, BYAKUGAN_OPENED)) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.byakugan_required"), true);
				return;
			}

			int donorSlot = findForeignByakuganDonorSlot(player, activeRef.slot());
			if (donorSlot < 0) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.no_foreign_byakugan"), true);
				return;
			}
			ItemStack donor = DojutsuSlotInventory.getStack(player, donorSlot);
			if (!isForeignByakuganDonor(player, donor)) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.no_foreign_byakugan"), true);
				return;
			}

			// Works on a copy of the primary; with no tag the count starts from 1.0, so the first
			// fusion stores 2.0, and each later one adds 1.0.
			ItemStack result = primary.m_41777_();
			double count = (result.m_41782_() ? result.m_41783_().m_128459_("ByakuganCount") : 1.0) + 1.0;
			result.m_41784_().m_128347_("ByakuganCount", count);
			if (result.m_150930_(ModItems.BYAKUGAN_HELMET.get())) {
				// Shorten the evolution timer, migrating the lower-case key to the current one
				final boolean hasCanonicalTimer = result.m_41784_().m_128441_("TenseiganEvolvedTime");
				final boolean hasLegacyTimer = result.m_41784_().m_128441_("tenseiganEvolvedTime");
				// The legacy key is read only when the current key is absent; with neither, the
				// timer starts at 2,073,600, so one fusion stores 1,728,000.
				final double previousTimer = hasCanonicalTimer
						? result.m_41784_().m_128459_("TenseiganEvolvedTime")
						: (hasLegacyTimer ? result.m_41784_().m_128459_("tenseiganEvolvedTime") : 2.0736E6D);
				final double evolveTime = previousTimer - 345600D;
				// The floor of 20 caps how far repeated fusions can go: six fusions from the
				// default reach 0 and are stored as 20.
				result.m_41784_().m_128347_("TenseiganEvolvedTime", Math.max(20D, evolveTime));
				result.m_41784_().m_128473_("tenseiganEvolvedTime");
			}

			// The result is written before the donor is removed and the client sync comes last, so
			// the synced view holds both changes.
			DojutsuSlotInventory.setStack(player, activeRef.slot(), result);
			DojutsuSlotInventory.remove(player, donorSlot);
			DojutsuSlotInventory.setActiveEye(player, DojutsuSlotInventory.getActiveEye(player));
			DojutsuSlotInventory.syncToClient(player);
			player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_12496_, SoundSource.NEUTRAL, 1, 1);
			// The result is a copy of the primary, so this grants the advancement only when the
			// primary was already a Tenseigan.
			if (result.m_150930_(ModItems.TENSEIGANHELMET.get()))
				grantAdvancement(player, TENSEIGAN_ACHIEVED);
			player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.tenseigan_fusion_success"), true);
			m_38946_();
		}

		public void createEternalMangekyo(ServerPlayer player) {
			// Creative mode skips only the genin check here; Mangekyo ownership, the
			// existing-eternal check and the donor search still apply.
			if (!player.m_150110_().f_35937_ && !hasAdvancement(player, MEDICAL_GENIN)) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.medical_genin_required"), true);
				return;
			}

			DojutsuSlotInventory.StackRef activeRef = getSelectedActiveRef(player);
			if (activeRef == null || activeRef.isEmpty()) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.no_active_mangekyo"), true);
				return;
			}

			ItemStack primary = activeRef.get();
			if (primary.m_41720_() instanceof ItemDojutsu.Base && getDojutsuOwner(primary) == null) {
				DojutsuSlotInventory.hasOwnerMatchingItem(player, primary.m_41720_());
				primary = activeRef.get();
			}
			if (!isPlayerNaturalMangekyo(player, primary)) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.primary_must_be_yours"), true);
				return;
			}

			// Refuses when the player already owns an eternal Mangekyo in the dojutsu slots, so
			// one player gets at most one through this path.
			if (hasNaturalEternal(player)) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.already_eternal"), true);
				return;
			}

			// The advancement is granted if missing, so the check that follows fails only when the
			// server has no such advancement loaded.
			if (!hasAdvancement(player, MANGEKYO_OPENED))
				grantAdvancement(player, MANGEKYO_OPENED);
			if (!hasAdvancement(player, MANGEKYO_OPENED)) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.mangekyo_required"), true);
				return;
			}

			int donorSlot = findForeignMangekyoDonorSlot(player, activeRef.slot());
			if (donorSlot < 0) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.no_foreign_donor"), true);
				return;
			}
			ItemStack donor = DojutsuSlotInventory.getStack(player, donorSlot);
			if (!isForeignMangekyoDonor(player, donor)) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.no_foreign_donor"), true);
				return;
			}

			// The primary's tag, name and owner carry over to the eternal stack while the donor
			// stack is discarded entirely.
			ItemStack result = createEternalFromPrimary(primary);
			DojutsuSlotInventory.setStack(player, activeRef.slot(), result);
			DojutsuSlotInventory.remove(player, donorSlot);
			DojutsuSlotInventory.setActiveEye(player, DojutsuSlotInventory.getActiveEye(player));
			DojutsuSlotInventory.syncToClient(player);
			player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
					SoundEvents.f_12496_, SoundSource.NEUTRAL, 1, 1);
			grantAdvancement(player, ETERNAL_MANGEKYO);
			player.m_5661_(Component.m_237115_("chattext.quavivel.medical_scroll.eternal_success"), true);
			m_38946_();
		}

		@Override
		public ItemStack m_7648_(Player player, int index) {
			ItemStack result = ItemStack.f_41583_;
			Slot slot = this.f_38839_.get(index);
			if (slot != null && slot.m_6657_()) {
				ItemStack stack = slot.m_7993_();
				result = stack.m_41777_();

				if (index < 0) {
					if (!this.m_38903_(stack, PLAYER_INV_START, HOTBAR_END, true))
						return ItemStack.f_41583_;
					slot.m_40234_(stack, result);
				} else if (index < PLAYER_INV_END) {
					if (!this.m_38903_(stack, HOTBAR_START, HOTBAR_END, false))
						return ItemStack.f_41583_;
				} else if (!this.m_38903_(stack, PLAYER_INV_START, PLAYER_INV_END, false)) {
					return ItemStack.f_41583_;
				}

				// A fully moved stack empties its source slot; a partly moved one only marks the
				// slot as changed.
				if (stack.m_41619_())
					slot.m_5852_(ItemStack.f_41583_);
				else
					slot.m_6654_();
			}
			return result;
		}
	}

	private GuiMedicalScroll() {
	}
}
