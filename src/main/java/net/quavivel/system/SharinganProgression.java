/*
 * Keeps the tomoe count, progression XP and emotional-gate count in the tag of the player's own
 * natural Sharingan stack, which is found through DojutsuSlotInventory with the active slot
 * checked first. Damage taken and emotional triggers add XP and gates, each with its own game-time
 * cooldown. Every change goes through promoteIfReady, which raises tomoe to 2 or 3 once both the
 * XP and gate thresholds are met, then saves and syncs the inventory. Other Sharingan items count
 * as three tomoe and only play a part in the dodge chance. The debug setters fill in gates so that
 * XP alone can drive promotion.
 */
package net.quavivel.system;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemSharingan;

/**
 * Tomoe progression for the natural Sharingan.
 *
 * A promotion needs two things at once:
 *
 * 1. enough emotional shocks ("emotional gates"), and
 * 2. enough cumulative XP.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public final class SharinganProgression {
	public static final String TOMOE_KEY = "NYDOSharinganTomoe";
	public static final String XP_KEY = "NYDOSharinganXp";
	public static final String EMOTIONAL_GATES_KEY = "NYDOSharinganEmotionalGates";

	/**
	 * Game times of the last combat XP award and the last counted stress trigger, used for the
	 * 20-tick and 200-tick cooldowns.
	 */
	private static final String LAST_COMBAT_XP_TICK_KEY = "NYDOSharinganLastCombatXpTick";
	private static final String LAST_STRESS_TICK_KEY = "NYDOSharinganLastStressTick";

	/**
	 * Thresholds are cumulative totals; promotion spends neither XP nor gates.
	 */
	public static final int TWO_TOMOE_XP = 200;
	public static final int THREE_TOMOE_XP = 700;
	private static final int TWO_TOMOE_GATES = 1;
	private static final int THREE_TOMOE_GATES = 2;

	public enum EmotionalTrigger {
		CRITICAL_DANGER,
		NAMED_PET_DEATH,
		UCHIHA_CLAN_DEATH
	}

	private SharinganProgression() {
	}

	/**
	 * The natural helmet reads its stored tomoe kept within 1..3, defaulting to 1 when the key is
	 * absent; any other Sharingan item counts as 3; empty or unrelated stacks give 0.
	 */
	public static int getTomoe(ItemStack stack) {
		if (stack == null || stack.m_41619_())
			return 0;
		if (stack.m_150930_(ModItems.SHARINGAN_HELMET.get()))
			return Mth.m_14045_(stack.m_41784_().m_128441_(TOMOE_KEY) ? stack.m_41784_().m_128451_(TOMOE_KEY) : 1, 1, 3);
		if (stack.m_41720_() instanceof ItemSharingan.Base)
			return 3;
		return 0;
	}

	public static int getTomoe(Player player) {
		DojutsuSlotInventory.StackRef ref = naturalSharinganRef(player);
		return ref == null ? 0 : getTomoe(ref.get());
	}

	public static int getXp(ItemStack stack) {
		return stack == null || stack.m_41619_() ? 0 : Math.max(0, stack.m_41784_().m_128451_(XP_KEY));
	}

	public static int getXp(Player player) {
		DojutsuSlotInventory.StackRef ref = naturalSharinganRef(player);
		return ref == null ? 0 : getXp(ref.get());
	}

	public static int getEmotionalGates(Player player) {
		DojutsuSlotInventory.StackRef ref = naturalSharinganRef(player);
		return ref == null ? 0 : Math.max(0, ref.get().m_41784_().m_128451_(EMOTIONAL_GATES_KEY));
	}

	public static boolean hasThreeTomoe(Player player) {
		return getTomoe(player) >= 3;
	}

	/**
	 * Highest dodge chance among the passive, unblocked Sharingan stacks. The
	 * natural Sharingan scales with its tomoe; other Sharingan items use the
	 * full chance.
	 */
	public static float dodgeChance(Player player) {
		float best = 0F;
		for (ItemStack stack : DojutsuSlotInventory.getPassiveDojutsuStacks(player)) {
			if (!(stack.m_41720_() instanceof ItemSharingan.Base) || ItemSharingan.isVisionBlocked(stack))
				continue;
			// Only the natural helmet scales: 1 tomoe gives 0.15, 2 gives 0.35 and 3 falls to the
			// default 0.60. A 2-tomoe helmet worn with another Sharingan item still gives 0.60,
			// because the best value wins.
			float value = !stack.m_150930_(ModItems.SHARINGAN_HELMET.get()) ? 0.60F : switch (getTomoe(stack)) {
				case 1 -> 0.15F;
				case 2 -> 0.35F;
				default -> 0.60F;
			};
			best = Math.max(best, value);
		}
		return best;
	}

	/**
	 * Adds progression XP to the natural Sharingan and promotes it when ready.
	 */
	public static void addXp(ServerPlayer player, int amount) {
		DojutsuSlotInventory.StackRef ref = naturalSharinganRef(player);
		if (ref == null || amount <= 0)
			return;
		ItemStack stack = ref.get();
		// Stored XP is kept within 0..1,000,000.
		stack.m_41784_().m_128405_(XP_KEY, Mth.m_14045_(stack.m_41784_().m_128451_(XP_KEY) + amount, 0, 1_000_000));
		ref.set(stack);
		promoteIfReady(player, ref);
	}

	/**
	 * Debug helper: raises XP by the given amount through {@link #debugSetXp}.
	 */
	public static boolean debugAddXp(ServerPlayer player, int amount) {
		DojutsuSlotInventory.StackRef ref = naturalSharinganRef(player);
		if (ref == null || amount <= 0)
			return false;
		// The sum is kept within the same cap before it is passed on as an absolute value.
		return debugSetXp(player, Mth.m_14045_(getXp(ref.get()) + amount, 0, 1_000_000));
	}

	public static boolean debugSetXp(ServerPlayer player, int amount) {
		DojutsuSlotInventory.StackRef ref = naturalSharinganRef(player);
		if (ref == null)
			return false;
		ItemStack stack = ref.get();
		stack.m_41784_().m_128405_(XP_KEY, Mth.m_14045_(amount, 0, 1_000_000));
		// Gates are filled in before promoteIfReady runs, so that check already sees them.
		fillDebugGatesForXp(stack);
		ref.set(stack);
		promoteIfReady(player, ref);
		return true;
	}

	/**
	 * Raises the stored emotional gates to the minimum the current XP needs for
	 * promotion, so debug XP promotes automatically.
	 */
	private static void fillDebugGatesForXp(ItemStack stack) {
		int xp = getXp(stack);
		// XP of 750 needs 2 gates, 300 needs 1 and 100 needs none; the stored count is only ever
		// raised, never lowered.
		int required = xp >= THREE_TOMOE_XP ? THREE_TOMOE_GATES
				: xp >= TWO_TOMOE_XP ? TWO_TOMOE_GATES : 0;
		stack.m_41784_().m_128405_(EMOTIONAL_GATES_KEY,
				Math.max(stack.m_41784_().m_128451_(EMOTIONAL_GATES_KEY), required));
	}

	/**
	 * @return true if the three-tomoe line was already unlocked before this
	 *         event.
	 */
	public static boolean recordEmotionalTrigger(ServerPlayer player, EmotionalTrigger trigger) {
		DojutsuSlotInventory.StackRef ref = naturalSharinganRef(player);
		if (ref == null)
			return false;
		ItemStack stack = ref.get();
		// Read before any update, so a trigger that itself promotes to three tomoe still returns
		// false.
		boolean wasMangekyoReady = getTomoe(stack) >= 3;
		long now = player.m_9236_().m_46467_();
		long last = stack.m_41784_().m_128454_(LAST_STRESS_TICK_KEY);
		// Light repeated danger should not spam progress; major shocks always count.
		if (last == 0L || now - last >= 200L || trigger != EmotionalTrigger.CRITICAL_DANGER) {
			stack.m_41784_().m_128356_(LAST_STRESS_TICK_KEY, now);
			// Gates are capped at 100.
			stack.m_41784_().m_128405_(EMOTIONAL_GATES_KEY, Mth.m_14045_(
					stack.m_41784_().m_128451_(EMOTIONAL_GATES_KEY) + 1, 0, 100));
			// Emotional trauma also directly feeds the three-tomoe XP bar.
			stack.m_41784_().m_128405_(XP_KEY, Mth.m_14045_(
					stack.m_41784_().m_128451_(XP_KEY) + emotionalXp(trigger), 0, 1_000_000));
			ref.set(stack);
			promoteIfReady(player, ref);
		}
		return wasMangekyoReady;
	}

	private static int emotionalXp(EmotionalTrigger trigger) {
		// For example, two named pet deaths give 180 XP and 2 gates, which is still short of the
		// 200 XP needed for two tomoe.
		return switch (trigger) {
			case CRITICAL_DANGER -> 30;
			case NAMED_PET_DEATH -> 90;
			case UCHIHA_CLAN_DEATH -> 140;
		};
	}

	private static void promoteIfReady(ServerPlayer player, DojutsuSlotInventory.StackRef ref) {
		ItemStack stack = ref.get();
		int oldTomoe = getTomoe(stack);
		int xp = stack.m_41784_().m_128451_(XP_KEY);
		int gates = stack.m_41784_().m_128451_(EMOTIONAL_GATES_KEY);
		int newTomoe = oldTomoe;
		// Both checks run in order, so a stack with 700 XP and 2 gates goes from 1 straight to 3
		// in one call. Tomoe is only ever raised.
		if (newTomoe < 2 && xp >= TWO_TOMOE_XP && gates >= TWO_TOMOE_GATES)
			newTomoe = 2;
		if (newTomoe < 3 && xp >= THREE_TOMOE_XP && gates >= THREE_TOMOE_GATES)
			newTomoe = 3;
		// Callers have already written XP or gates into the stack, so it is saved and synced even
		// when tomoe stays the same.
		if (newTomoe == oldTomoe) {
			ref.save();
			sync(player);
			return;
		}
		stack.m_41784_().m_128405_(TOMOE_KEY, newTomoe);
		ref.set(stack);
		ref.save();
		sync(player);
		// The chat message and sound play only on a real promotion, with a lower pitch for the
		// third tomoe.
		player.m_213846_(Component.m_237110_("chattext.quavivel.sharingan.tomoe_awakened", newTomoe)
				.m_130940_(ChatFormatting.RED));
		player.m_284548_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12049_, SoundSource.PLAYERS, 1F,
				newTomoe == 3 ? 0.72F : 0.9F);
	}

	private static void sync(ServerPlayer player) {
		DojutsuSlotInventory.markDirty(player);
		DojutsuSlotInventory.syncToClient(player);
	}

	@Nullable
	public static DojutsuSlotInventory.StackRef naturalSharinganRef(Player player) {
		if (player == null)
			return null;
		DojutsuSlotInventory.StackRef active = DojutsuSlotInventory.getActiveRef(player);
		if (isNaturalOwnedSharingan(active, player))
			return active;
		for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player)) {
			if (isNaturalOwnedSharingan(ref, player))
				return ref;
		}
		return null;
	}

	/**
	 * Requires the natural helmet item, not vision-blocked, as an ItemDojutsu.Base whose owner
	 * UUID matches the player; a stack with no owner does not qualify.
	 */
	private static boolean isNaturalOwnedSharingan(@Nullable DojutsuSlotInventory.StackRef ref, Player player) {
		if (ref == null)
			return false;
		ItemStack stack = ref.get();
		if (!stack.m_150930_(ModItems.SHARINGAN_HELMET.get()) || ItemSharingan.isVisionBlocked(stack)
				|| !(stack.m_41720_() instanceof ItemDojutsu.Base base))
			return false;
		UUID owner = base.getOwnerId(stack);
		return owner != null && owner.equals(player.m_20148_());
	}

	@SubscribeEvent
	public static void onHurt(LivingHurtEvent event) {
		// Zero or negative damage earns nothing.
		if (!(event.getEntity() instanceof ServerPlayer player) || event.getAmount() <= 0F)
			return;
		DojutsuSlotInventory.StackRef ref = naturalSharinganRef(player);
		if (ref == null || !DojutsuSlotInventory.isEnabled(player))
			return;
		ItemStack stack = ref.get();
		long now = player.m_9236_().m_46467_();
		long last = stack.m_41784_().m_128454_(LAST_COMBAT_XP_TICK_KEY);
		// Combat XP is awarded at most once per 20 ticks: twice the damage, rounded to an int, and
		// never less than 1.
		if (last == 0L || now - last >= 20L) {
			stack.m_41784_().m_128356_(LAST_COMBAT_XP_TICK_KEY, now);
			stack.m_41784_().m_128405_(XP_KEY, Mth.m_14045_(
					stack.m_41784_().m_128451_(XP_KEY) + Math.max(1, Mth.m_14167_(event.getAmount() * 2F)), 0, 1_000_000));
			ref.set(stack);
			promoteIfReady(player, ref);
		}
		// Dropping to a quarter of max health or below counts as critical danger.
		float brinkOfDeath = player.m_21223_() - event.getAmount();
		if (brinkOfDeath <= player.m_21233_() * 0.25F)
			recordEmotionalTrigger(player, EmotionalTrigger.CRITICAL_DANGER);
	}
}
