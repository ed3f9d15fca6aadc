/*
 * Lets a player wearing a Sharingan with three or more tomoe copy a nearby player's elemental or
 * ninjutsu cast and replay it once, weaker, within a minute. observeSuccessfulCast stores the
 * caster's jutsu item id, jutsu name and expiry tick in each qualifying observer's eye stack.
 * handleCopyKey then runs a press-hold-release cycle whose start tick and slot live in the
 * player's persistent data. While the key is held, the charge is ticked as a virtual hand-sign
 * cast. On release, castStored rebuilds the jutsu from the eye's tag and fires it, and the copy is
 * cleared afterwards.
 */
package net.quavivel.item;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Chakra;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.system.SharinganProgression;

public final class SharinganCopySystem {
	/**
	 * The first three keys live on the eye stack's tag; the last three live on the player's
	 * persistent data.
	 */
	private static final String ITEM_KEY = "NYDOSharinganCopiedItem";
	private static final String JUTSU_KEY = "NYDOSharinganCopiedJutsu";
	private static final String EXPIRES_KEY = "NYDOSharinganCopiedExpires";
	private static final String PRESS_TICK_KEY = "NYDOSharinganCopyPressTick";
	private static final String PRESS_SLOT_KEY = "NYDOSharinganCopyPressSlot";
	/**
	 * Set only while a copied jutsu executes, so that cast is not itself observed and re-copied by
	 * bystanders.
	 */
	private static final String EXECUTING_KEY = "NYDOSharinganCopyExecuting";
	/**
	 * 20 ticks per second times 60 gives 1200 ticks of memory.
	 */
	private static final long MEMORY_TICKS = 20L * 60L; // 1 minute
	/**
	 * A copied jutsu can reach at most 60% of the original's max power; for example, a max of 10
	 * caps the copy at 6.
	 */
	private static final float COPIED_MAX_POWER_FACTOR = 0.6F;
	/**
	 * Passed to every Chakra.forceSyncToClient call in this class.
	 */
	private static final int COPY_CHAKRA_HUD_GUARD_TICKS = 16;
	/**
	 * Compared against squared distance to skip a square root; this equals 32 blocks.
	 */
	private static final double OBSERVATION_RANGE_SQR = 32.0D * 32.0D;
	private static final EnumSet<ItemJutsu.JutsuEnum.Type> COPYABLE_TYPES = EnumSet.of(
			ItemJutsu.JutsuEnum.Type.NINJUTSU,
			ItemJutsu.JutsuEnum.Type.KATON,
			ItemJutsu.JutsuEnum.Type.FUTON,
			ItemJutsu.JutsuEnum.Type.RAITON,
			ItemJutsu.JutsuEnum.Type.DOTON,
			ItemJutsu.JutsuEnum.Type.SUITON
	);

	private SharinganCopySystem() {
	}

	public static boolean isCopyable(ItemJutsu.JutsuEnum jutsu) {
		return jutsu != null && jutsu.getType() != null && COPYABLE_TYPES.contains(jutsu.getType());
	}

	/**
	 * Called after a caster's jutsu succeeds; records the jutsu into every eligible observer's
	 * Sharingan, overwriting any older copy.
	 */
	public static void observeSuccessfulCast(ServerPlayer caster, ItemStack source, ItemJutsu.JutsuEnum jutsu, float power) {
		if (caster.getPersistentData().m_128471_(EXECUTING_KEY)) {
			return;
		}
		// Only non-empty stacks whose item is an ItemJutsu.Base and whose jutsu type is in
		// COPYABLE_TYPES can be copied.
		if (source.m_41619_() || !(source.m_41720_() instanceof ItemJutsu.Base) || jutsu == null || jutsu.getType() == null || !COPYABLE_TYPES.contains(jutsu.getType())) {
			return;
		}

		ResourceLocation sourceId = ForgeRegistries.ITEMS.getKey(source.m_41720_());
		if (sourceId == null) {
			return;
		}

		// Observers must be other players, not excluded by the m_5833_ check, within 32 blocks,
		// with dojutsu slots enabled and a ready Sharingan equipped.
		for (ServerPlayer observer : caster.m_284548_().m_6907_()) {
			if (observer == caster || observer.m_5833_() || observer.m_20280_(caster) > OBSERVATION_RANGE_SQR) {
				continue;
			}
			if (!DojutsuSlotInventory.isEnabled(observer)) {
				continue;
			}
			DojutsuSlotInventory.StackRef ref = equippedThreeTomoeSharinganRef(observer);
			if (ref == null)
				continue;
			ItemStack eye = ref.get();
			// Only a check that returns false skips the observer; an exception falls through and
			// the copy is still stored.
			try {
				if (!observer.m_142582_(caster))
					continue;
			} catch (Throwable ignored) {
				// a failing line-of-sight check still counts as observed
			}

			eye.m_41784_().m_128359_(ITEM_KEY, sourceId.toString());
			eye.m_41784_().m_128359_(JUTSU_KEY, jutsu.unlocalizedName);
			// The copy is valid up to and including the tick now + 1200, measured on the
			// observer's world clock.
			eye.m_41784_().m_128356_(EXPIRES_KEY, observer.m_9236_().m_46467_() + MEMORY_TICKS);
			// The modified eye is written back through the ref and synced so the slot inventory
			// and the client see the new tag.
			ref.set(eye);
			ref.save();
			DojutsuSlotInventory.markDirty(observer);
			DojutsuSlotInventory.syncToClient(observer);
			observer.m_5661_(Component.m_237110_("chattext.quavivel.sharingan.observed_jutsu", caster.m_5446_(), jutsu.getName()).m_130940_(ChatFormatting.RED), true);
			SharinganProgression.addXp(observer, 3);
		}
	}

	/**
	 * Scans each eye side's slot and returns the first Sharingan helmet that is not vision-blocked
	 * and has at least three tomoe, or null.
	 */
	private static DojutsuSlotInventory.StackRef equippedThreeTomoeSharinganRef(ServerPlayer player) {
		if (player == null || !DojutsuSlotInventory.isEnabled(player)) {
			return null;
		}
		// Both eyes can map to the same slot; the set makes sure each slot is inspected once.
		Set<Integer> checked = new LinkedHashSet<>();
		for (DojutsuSlotInventory.Eye side : DojutsuSlotInventory.Eye.values()) {
			int slot = DojutsuSlotInventory.getEyeSlot(player, side);
			if (slot < 0 || !checked.add(slot)) {
				continue;
			}
			DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getRef(player, slot);
			if (ref == null) {
				continue;
			}
			ItemStack eye = ref.get();
			if (eye.m_150930_(ModItems.SHARINGAN_HELMET.get())
					&& !ItemSharingan.isVisionBlocked(eye)
					&& SharinganProgression.getTomoe(eye) >= 3) {
				return ref;
			}
		}
		return null;
	}

	/**
	 * Returns true when the key event is handled here and false when the active eye cannot copy,
	 * so the caller can use the key for something else.
	 */
	public static boolean handleCopyKey(ServerPlayer player, boolean isPressed) {
		long now = player.m_9236_().m_46467_();

		CompoundTag data = player.getPersistentData();
		// A stored press tick means a hold is in progress, so the eye from the remembered slot is
		// used, not the currently active one.
		if (data.m_128441_(PRESS_TICK_KEY)) {
			int heldSlot = data.m_128451_(PRESS_SLOT_KEY);
			DojutsuSlotInventory.StackRef heldRef = DojutsuSlotInventory.getRef(player, heldSlot);
			if (heldRef == null) {
				clearHoldState(player);
				return true;
			}
			ItemStack heldEye = heldRef.get();
			if (!isCopyReadySharingan(heldEye)) {
				clearHoldState(player);
				return true;
			}
			long start = data.m_128454_(PRESS_TICK_KEY);
			// Still held: the charge grows with the ticks since the press, so holding 100 ticks
			// charges with heldTicks 100.
			if (isPressed) {
				tickStoredCopyCharge(player, heldEye, clampHeldTicks(now - start));
				return true;
			}
			// Release ends the hold whether the copy fires or has faded.
			clearPressKeys(player);
			// The copy may expire while the key is held; then the tag is wiped and the hand-sign
			// cast is ended with no jutsu fired.
			if (!hasFreshCopy(heldEye, now)) {
				clearCopy(heldEye);
				saveEye(player, heldRef, heldEye);
				ItemJutsu.endHandSignCast(player);
				Chakra.forceSyncToClient(player, COPY_CHAKRA_HUD_GUARD_TICKS);
				player.m_5661_(Component.m_237115_("chattext.quavivel.sharingan.copy_faded"), true);
				return true;
			}
			castStored(player, heldEye, clampHeldTicks(now - start));
			saveEye(player, heldRef, heldEye);
			return true;
		}

		DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getActiveRef(player);
		if (ref == null) {
			return false;
		}
		ItemStack eye = ref.get();
		if (!isCopyReadySharingan(eye)) {
			return false;
		}
		// A release with no hold in progress is swallowed so it does nothing else.
		if (!isPressed) {
			return true;
		}
		if (!hasFreshCopy(eye, now)) {
			clearCopy(eye);
			saveEye(player, ref, eye);
			player.m_5661_(Component.m_237115_("chattext.quavivel.sharingan.copy_empty"), true);
			return true;
		}

		// The start tick and slot are stored even if no plan can be built; the next call then
		// reads them as a hold in progress.
		data.m_128356_(PRESS_TICK_KEY, now);
		data.m_128405_(PRESS_SLOT_KEY, ref.slot());
		CopiedJutsuPlan plan = buildPlan(player, eye);
		if (plan != null) {
			Chakra.forceSyncToClient(player, COPY_CHAKRA_HUD_GUARD_TICKS);
			ItemJutsu.beginVirtualHandSignCast(player, plan.template(), ItemJutsu.HandSignCastSource.SHARINGAN_COPY);
			// Sends an initial zero-charge tick so the charge display starts right away.
			tickCopiedJutsuCharge(player, plan, 0L);
		}
		return true;
	}

	private static boolean isCopyReadySharingan(ItemStack eye) {
		return eye.m_150930_(ModItems.SHARINGAN_HELMET.get())
				&& SharinganProgression.getTomoe(eye) >= 3
				&& !ItemSharingan.isVisionBlocked(eye);
	}

	/**
	 * True only while a hold is in progress and the remembered slot still holds a ready Sharingan
	 * with an unexpired copy.
	 */
	public static boolean isCopyCastActive(ServerPlayer player) {
		if (player == null || !player.m_6084_()) {
			return false;
		}
		CompoundTag data = player.getPersistentData();
		if (!data.m_128441_(PRESS_TICK_KEY)) {
			return false;
		}
		DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getRef(player, data.m_128451_(PRESS_SLOT_KEY));
		if (ref == null) {
			return false;
		}
		ItemStack eye = ref.get();
		return isCopyReadySharingan(eye) && hasFreshCopy(eye, player.m_9236_().m_46467_());
	}

	/**
	 * Ends any hold, clears the executing flag and the hand-sign cast; the client sync only
	 * happens for server players.
	 */
	public static void clearHoldState(Player player) {
		if (player == null) {
			return;
		}
		clearPressKeys(player);
		player.getPersistentData().m_128473_(EXECUTING_KEY);
		ItemJutsu.endHandSignCast(player);
		if (player instanceof ServerPlayer serverPlayer) {
			Chakra.forceSyncToClient(serverPlayer, COPY_CHAKRA_HUD_GUARD_TICKS);
		}
	}

	// Keeps the held duration within 0..72000 ticks
	private static long clampHeldTicks(long value) {
		return Math.max(0L, Math.min(72000L, value));
	}

	/**
	 * A copy counts as fresh only if both the item and jutsu strings are non-blank and the expiry
	 * tick has not passed.
	 */
	private static boolean hasFreshCopy(ItemStack eye, long now) {
		return eye.m_41782_()
				&& !eye.m_41783_().m_128461_(ITEM_KEY).isBlank()
				&& !eye.m_41783_().m_128461_(JUTSU_KEY).isBlank()
				&& eye.m_41783_().m_128454_(EXPIRES_KEY) >= now;
	}

	/**
	 * Fires the stored copy; the caller saves the eye afterwards, so tag changes made here
	 * persist.
	 */
	private static void castStored(ServerPlayer player, ItemStack eye, long heldTicks) {
		CopiedJutsuPlan plan = buildPlan(player, eye);
		if (plan == null) {
			clearCopy(eye);
			ItemJutsu.endHandSignCast(player);
			Chakra.forceSyncToClient(player, COPY_CHAKRA_HUD_GUARD_TICKS);
			return;
		}
		ItemJutsu.HandSignPlan handSigns = ItemJutsu.getActiveHandSignPlan(plan.template(), player);
		int elapsedTicks = ItemJutsu.getHandSignElapsedTicks(player);
		// Releasing before the hand-sign sequence finishes cancels the cast but keeps the copy for
		// another try.
		if (!handSigns.isSequenceComplete(elapsedTicks)) {
			ItemJutsu.endHandSignCast(player);
			Chakra.forceSyncToClient(player, COPY_CHAKRA_HUD_GUARD_TICKS);
			player.m_5661_(Component.m_237115_("chattext.quavivel.sharingan.copy_not_ready"), true);
			return;
		}
		float copiedPower = computeCopiedPower(plan, player, heldTicks);
		boolean consumed = false;
		player.getPersistentData().m_128379_(EXECUTING_KEY, true);
		try {
			// Set before executing, so the copy is cleared whether executeJutsu returns true,
			// returns false or throws.
			consumed = true;
			if (plan.base().executeJutsu(plan.template(), player, copiedPower)) {
				playCopiedFinishSound(player);
				SharinganProgression.addXp(player, 12);
				player.m_5661_(Component.m_237110_("chattext.quavivel.sharingan.copy_cast", plan.jutsu().getName()).m_130940_(ChatFormatting.DARK_RED), true);
			} else {
				player.m_5661_(Component.m_237115_("chattext.quavivel.sharingan.copy_failed"), true);
			}
		} finally {
			player.getPersistentData().m_128473_(EXECUTING_KEY);
			ItemJutsu.endHandSignCast(player);
			Chakra.forceSyncToClient(player, COPY_CHAKRA_HUD_GUARD_TICKS);
			if (consumed) {
				clearCopy(eye);
			}
		}
	}

	private static void playCopiedFinishSound(ServerPlayer player) {
		player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				ModSounds.ACTIVATE_FINISH.get(), SoundSource.PLAYERS, 0.65F, 0.95F + player.m_217043_().m_188501_() * 0.1F);
	}

	/**
	 * Restarts the virtual hand-sign cast if none is stored or the stored one is not virtual, then
	 * ticks the charge.
	 */
	private static void tickStoredCopyCharge(ServerPlayer player, ItemStack eye, long heldTicks) {
		CopiedJutsuPlan plan = buildPlan(player, eye);
		if (plan == null) {
			return;
		}
		if (!ItemJutsu.hasStoredHandSignCast(player) || !ItemJutsu.isVirtualHandSignCast(player)) {
			ItemJutsu.beginVirtualHandSignCast(player, plan.template(), ItemJutsu.HandSignCastSource.SHARINGAN_COPY);
		}
		tickCopiedJutsuCharge(player, plan, heldTicks);
	}

	private static void tickCopiedJutsuCharge(ServerPlayer player, CopiedJutsuPlan plan, long heldTicks) {
		// Converts held ticks into the remaining-use value a normal item use would report; with a
		// max duration of 72000 and 100 ticks held, timeLeft is 71900, never below 0.
		int timeLeft = Math.max(0, plan.base().getMaxUseDuration() - (int) Math.min(Integer.MAX_VALUE, heldTicks));
		float displayPower = computeCopiedPower(plan, player, heldTicks);
		plan.base().onVirtualCopyUseTick(player.m_9236_(), player, plan.template(), timeLeft, displayPower);
	}

	/**
	 * Power grows linearly with hold time and is capped by both the reduced original max and the
	 * player's own max for the template.
	 */
	private static float computeCopiedPower(CopiedJutsuPlan plan, ServerPlayer player, long heldTicks) {
		ItemJutsu.JutsuEnum copied = plan.jutsu();
		float basePower = Math.max(0.01F, copied.jutsu.getBasePower());
		float delay = copied.jutsu.getPowerupDelay();
		float rawPower = basePower;
		if (delay > 0.0F) {
			// With delay 20 and modifier 1, effectiveDelay is 20; the modifier is floored at 0.05
			// and the result at 1 to avoid tiny or zero divisors.
			float effectiveDelay = Math.max(1.0F, delay * Math.max(0.05F, plan.base().getModifier(plan.template(), player)));
			rawPower = basePower + (float) heldTicks / effectiveDelay;
		}
		float capFromOriginal = Math.max(0.01F, copied.jutsu.getMaxPower() * COPIED_MAX_POWER_FACTOR);
		float capFromChakra = Math.max(0.01F, plan.base().getMaxPower(plan.template(), player));
		// Example: base 1, delay 20, 40 ticks gives raw 3; original max 10 gives a cap of 6,
		// player max 5, so power is 3; after 200 ticks raw 11 is capped to 5.
		return Math.max(0.01F, Math.min(rawPower, Math.min(capFromOriginal, capFromChakra)));
	}

	/**
	 * Rebuilds a castable jutsu from the eye tag, returning null for an expired copy, an
	 * unparsable or non-jutsu item id, an unknown jutsu name or a non-copyable type.
	 */
	private static CopiedJutsuPlan buildPlan(ServerPlayer player, ItemStack eye) {
		if (eye == null || !eye.m_41782_() || !hasFreshCopy(eye, player.m_9236_().m_46467_())) {
			return null;
		}
		ResourceLocation id;
		try {
			// A malformed id string throws here and is treated as no copy.
			id = new ResourceLocation(eye.m_41783_().m_128461_(ITEM_KEY));
		} catch (RuntimeException badId) {
			return null;
		}
		Item item = ForgeRegistries.ITEMS.getValue(id);
		if (!(item instanceof ItemJutsu.Base base)) {
			return null;
		}
		String wanted = eye.m_41783_().m_128461_(JUTSU_KEY);
		ItemJutsu.JutsuEnum copied = null;
		// The jutsu name is matched against the item's own list, so a name the item no longer
		// offers yields no plan.
		for (ItemJutsu.JutsuEnum candidate : base.getJutsuList()) {
			if (candidate.unlocalizedName.equals(wanted)) {
				copied = candidate;
				break;
			}
		}
		if (copied == null || copied.getType() == null || !COPYABLE_TYPES.contains(copied.getType())) {
			return null;
		}
		// A fresh stack owned by the copier carries the jutsu selection, so the copier's stats
		// drive execution rather than the original caster's.
		ItemStack template = new ItemStack(item);
		base.setOwner(template, player);
		base.setCurrentJutsu(template, copied);
		return new CopiedJutsuPlan(base, template, copied);
	}

	private static void clearPressKeys(Player player) {
		player.getPersistentData().m_128473_(PRESS_TICK_KEY);
		player.getPersistentData().m_128473_(PRESS_SLOT_KEY);
	}

	/**
	 * Writes the eye back through its slot ref, saves it, marks the inventory dirty and syncs it
	 * to the client.
	 */
	private static void saveEye(ServerPlayer player, DojutsuSlotInventory.StackRef ref, ItemStack eye) {
		ref.set(eye);
		ref.save();
		DojutsuSlotInventory.markDirty(player);
		DojutsuSlotInventory.syncToClient(player);
	}

	/**
	 * Removes only the three copy keys; stacks without a tag are left untouched.
	 */
	private static void clearCopy(ItemStack eye) {
		if (!eye.m_41782_()) {
			return;
		}
		eye.m_41783_().m_128473_(ITEM_KEY);
		eye.m_41783_().m_128473_(JUTSU_KEY);
		eye.m_41783_().m_128473_(EXPIRES_KEY);
	}

	/**
	 * Bundles the jutsu item, the owned template stack built for the copier and the matched jutsu
	 * entry.
	 */
	private record CopiedJutsuPlan(ItemJutsu.Base base, ItemStack template, ItemJutsu.JutsuEnum jutsu) {
	}
}
