/*
 * Keeps each player's current and maximum chakra in persistent data, or defers to
 * NinshuChakraBridge whenever its shouldUse check is true, and pushes the values to the client
 * through V6Network. canUseChakra gates both spending and regeneration: a dojutsu in the slot or
 * helmet, or one of the listed items in either hand. Local spending also raises the maximum, ticks
 * regenerate and resync, clones carry the values over, and login seeds new players. initialize
 * runs before local reads and clamps stored values, so they always stay within
 * STARTING_CHAKRA..MAXIMUM_CHAKRA and 0..maximum.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.compat.NinshuChakraBridge;
import com.sysalix.voidscythe.v6.item.DojutsuItem;
import com.sysalix.voidscythe.v6.network.V6Network;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;

public final class ChakraSystem {
	public static final int STARTING_CHAKRA = 100;
	public static final int MAXIMUM_CHAKRA = 50_000;
	private static final String CURRENT = "V6Chakra";
	private static final String MAXIMUM = "V6ChakraMaximum";

	private ChakraSystem() {
	}

	public static boolean isWearingDojutsu(Player player) {
		// An item in the active dojutsu slot is enough, whatever is in the head slot.
		if (!DojutsuSlotInventory.getActiveDojutsu(player).m_41619_()) return true;
		Item head = player.m_6844_(EquipmentSlot.HEAD).m_41720_();
		return head instanceof DojutsuItem || head instanceof ItemDojutsu.Base;
	}

	public static boolean isHoldingChakraRelease(Player player) {
		return isChakraRelease(player.m_21205_()) || isChakraRelease(player.m_21206_());
	}

	private static boolean isChakraRelease(ItemStack stack) {
		ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
		// An item counts only when its registry namespace is "voidscythe" and its path is one of
		// the twelve names below. An unregistered item, which has a null key, fails.
		return id != null && id.m_135827_().equals("voidscythe") && (
		id.m_135815_().equals("nine_tails_chakra")
		|| id.m_135815_().equals("menma_release")
		|| id.m_135815_().equals("shun_shun_rikka")
		|| id.m_135815_().equals("idle_transfiguration")
		|| id.m_135815_().equals("six_eyes_limitless")
		|| id.m_135815_().equals("king_of_curses")
		|| id.m_135815_().equals("ten_shadows")
		|| id.m_135815_().equals("malevolent_limitless_release")
		|| id.m_135815_().equals("asta_demon_slayer")
		|| id.m_135815_().equals("asta_demon_slasher_katana")
		|| id.m_135815_().equals("rimuru_release")
		|| id.m_135815_().equals("blood_chain_zangetsu"));
	}

	public static boolean canUseChakra(Player player) {
		return isWearingDojutsu(player) || isHoldingChakraRelease(player);
	}

	public static boolean spend(ServerPlayer player, int amount) {
		return spendExact(player, amount);
	}

	public static boolean spendExact(ServerPlayer player, double amount) {
		// Ineligible players are refused silently: no message and no sync.
		if (!canUseChakra(player)) return false;

		// Fractional costs round up and negatives become 0. For example, 2.1 requires 3 and -4
		// requires 0.
		int required = Math.max(0, (int) Math.ceil(amount));
		if (NinshuChakraBridge.shouldUse()) {
			int current = NinshuChakraBridge.current(player);
			if (current < required) {
				// A negative bridge value is shown as "unavailable" rather than as a shortfall.
				player.m_5661_(Component.m_237113_(current < 0
				? "Ninshu chakra is temporarily unavailable."
				: "Not enough chakra (" + current + "/" + required + ")."), true);
				sync(player, true);
				return false;
			}
			// On the bridge path, spending never grows the maximum.
			boolean spent = NinshuChakraBridge.spend(player, required);
			sync(player, true);
			return spent;
		}

		initialize(player);

		int current = current(player);
		if (current < required) {
			player.m_5661_(Component.m_237113_("Not enough chakra (" + current + "/" + required + ")."), true);
			sync(player, true);
			return false;
		}

		int maximum = maximum(player);

		// A modest learning curve that does not remove the limit.
		int growth = required == 0 ? 0 : Math.max(1, (required + 9) / 10);

		// For example, spending 25 leaves current minus 25 and raises the maximum by (25 + 9) / 10
		// = 3, capped at MAXIMUM_CHAKRA. Growth does not refill current.
		player.getPersistentData().m_128405_(CURRENT, current - required);
		player.getPersistentData().m_128405_(MAXIMUM, Math.min(MAXIMUM_CHAKRA, maximum + growth));
		sync(player, true);
		return true;
	}

	public static int current(ServerPlayer player) {
		// A negative bridge value (unavailable) is reported as 0.
		if (NinshuChakraBridge.shouldUse()) return Math.max(0, NinshuChakraBridge.current(player));
		initialize(player);
		return player.getPersistentData().m_128451_(CURRENT);
	}

	public static int maximum(ServerPlayer player) {
		if (NinshuChakraBridge.shouldUse()) return Math.max(0, NinshuChakraBridge.maximum(player));
		initialize(player);
		return player.getPersistentData().m_128451_(MAXIMUM);
	}

	public static void restore(ServerPlayer player, int amount) {
		if (NinshuChakraBridge.shouldUse()) {
			NinshuChakraBridge.restore(player, amount);
			sync(player, true);
			return;
		}
		initialize(player);
		// Negative amounts restore nothing, and the result is capped at the maximum.
		player.getPersistentData().m_128405_(CURRENT, Math.min(maximum(player), current(player) + Math.max(0, amount)));
		sync(player, true);
	}

	public static void forceSync(ServerPlayer player) {
		// The bridge sync runs first, but local data is still initialized and sent. The values
		// sent come from the bridge when it is active, because current and maximum read it.
		if (NinshuChakraBridge.shouldUse()) NinshuChakraBridge.forceSync(player);
		initialize(player);
		sync(player, canUseChakra(player));
	}

	@SubscribeEvent
	public static void playerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;

		initialize(player);
		boolean visible = canUseChakra(player);
		// Local regeneration runs every 20 ticks while the player is eligible, gaining maximum /
		// 1000 (at least 1). For example, 1 at a maximum of 100 and 50 at 50,000.
		if (!NinshuChakraBridge.shouldUse() && visible && player.f_19797_ % 20 == 0) {
			int maximum = maximum(player);
			int current = current(player);
			if (current < maximum) {
				int regeneration = Math.max(1, maximum / 1_000);
				player.getPersistentData().m_128405_(CURRENT, Math.min(maximum, current + regeneration));
			}
		}
		// Ineligible players are still synced every 10 ticks, with visible set to false.
		if (player.f_19797_ % 10 == 0) sync(player, visible);
	}

	@SubscribeEvent
	public static void clonePlayer(PlayerEvent.Clone event) {
		if (!(event.getOriginal() instanceof ServerPlayer original) || !(event.getEntity() instanceof ServerPlayer replacement)) return;
		// The original's capabilities are revived only for the copy and invalidated again on both
		// paths.
		original.reviveCaps();
		if (NinshuChakraBridge.shouldUse()) {
			original.invalidateCaps();
			sync(replacement, canUseChakra(replacement));
			return;
		}
		initialize(original);
		replacement.getPersistentData().m_128405_(MAXIMUM, maximum(original));
		int restored = current(original);
		// On death with that game rule off, chakra is halved with a minimum of 1: 75 becomes 37,
		// and 1 stays 1.
		if (event.isWasDeath() && !replacement.m_9236_().m_46469_().m_46207_(GameRules.f_46133_))
		restored = Math.max(1, restored / 2);
		// The maximum was just copied, so this clamp keeps current within the new player's
		// maximum.
		replacement.getPersistentData().m_128405_(CURRENT, Math.min(restored, maximum(original)));
		original.invalidateCaps();
		sync(replacement, canUseChakra(replacement));
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			initialize(player);
			sync(player, canUseChakra(player));
		}
	}

	private static void initialize(ServerPlayer player) {
		// A missing maximum key marks a new player, who starts full at 100/100.
		if (!player.getPersistentData().m_128441_(MAXIMUM)) {
			player.getPersistentData().m_128405_(MAXIMUM, STARTING_CHAKRA);
			player.getPersistentData().m_128405_(CURRENT, STARTING_CHAKRA);
			return;
		}
		// Out-of-range stored values are clamped and written back, so later reads need no bounds
		// checks.
		int maximum = Math.max(STARTING_CHAKRA, Math.min(MAXIMUM_CHAKRA, player.getPersistentData().m_128451_(MAXIMUM)));
		int current = Math.max(0, Math.min(maximum, player.getPersistentData().m_128451_(CURRENT)));
		player.getPersistentData().m_128405_(MAXIMUM, maximum);
		player.getPersistentData().m_128405_(CURRENT, current);
	}

	private static void sync(ServerPlayer player, boolean visible) {
		// The values are read through current and maximum, so bridge values are sent whenever the
		// bridge is active.
		V6Network.sendChakra(player, current(player), maximum(player), visible);
	}
}
