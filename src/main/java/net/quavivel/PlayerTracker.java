/*
 * Tracks each player's ninja progression in persistent data: battle XP, the powers-unlocked flag
 * and one-time grant flags. Server tick, login, dimension-change, respawn, damage and clone events
 * in PlayerHook read and adjust those keys, derive a health modifier from battle XP, and push the
 * current XP and unlock state to the owning client as a BattleXpMessage. The tick handler runs its
 * steps in a fixed order so that start-as-ninja flags are set before the achievement bonus and
 * nature assignment check them.
 */
package net.quavivel;

import java.util.Locale;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.ClientPacketHandlers;
import net.quavivel.init.ModGameRules;
import net.quavivel.item.ItemEightGates;
import net.quavivel.item.ItemJutsu;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.procedure.ProcedureKGDistribution;
import net.quavivel.progression.NinjaXpProgression;
import net.quavivel.progression.nature.BaseNatureProgression;
import net.quavivel.system.clan.ClanData;

public class PlayerTracker {
	public static final String BATTLEXP = "battle_experience";
	public static final String POWERS_UNLOCKED = "ninja_powers_unlocked";
	/**
	 * Set when base natures are handed out; carried across a death only when ninja XP is kept.
	 */
	private static final String NATURES_ASSIGNED = "quavivel:base_natures_assigned";
	/**
	 * One-time guard for the 100 XP achievement bonus; start-as-ninja sets it too, so a starter
	 * ninja never also receives the bonus.
	 */
	private static final String NINJA_ACHIEVEMENT_BONUS_GRANTED = "quavivel:ninja_achievement_battle_xp_bonus";
	private static final String START_AS_NINJA_GRANTED = "quavivel:start_as_ninja_granted";
	private static final String CHAKRA_DATAKEY = "ChakraPathwaySystem";
	private static final String CHAKRA_PERSISTED_PLAYER_TAG = "PlayerPersisted";
	/**
	 * Repair thresholds: chakra evidence must reach 200 before anything is changed, and a repaired
	 * player with no XP is raised to 400 (after the cap).
	 */
	private static final double NINJA_REPAIR_MIN_CHAKRA = 200.0;
	private static final double NINJA_REPAIR_MIN_BATTLE_XP = 400.0;
	/**
	 * Fixed id so the same health modifier can be found, removed and replaced on later ticks
	 * instead of stacking.
	 */
	private static final UUID HP_UUID = UUID.fromString("8d3a1f02-4b6c-4d2e-9a11-0a1b2c3d4e5f");

	public static boolean keepNinjaXp(Level level) {
		return ModConfig.KEEP_NINJA_XP || ModGameRules.keepChakra(level);
	}

	/**
	 * A player counts as a ninja only while the stored battle XP is above zero.
	 */
	public static boolean isNinja(Player player) {
		return player.getPersistentData().m_128459_(BATTLEXP) > 0;
	}

	public static boolean hasUnlockedPowers(Player player) {
		return player.getPersistentData().m_128471_(POWERS_UNLOCKED);
	}

	public static double getBattleXp(Player player) {
		return player.getPersistentData().m_128459_(BATTLEXP);
	}

	public static double getNinjaLevel(Player player) {
		return Mth.m_14116_((float) getBattleXp(player));
	}

	/**
	 * Always writes the capped total, shows the new total to the player and syncs at once; no
	 * check on the sign of xp, unlike addCombatBattleXp.
	 */
	public static void addBattleXp(Player entity, double xp) {
		double nv = ModConfig.capBattleXp(getBattleXp(entity) + xp);
		entity.getPersistentData().m_128347_(BATTLEXP, nv);
		if (entity instanceof ServerPlayer sp) {
			sp.m_5661_(Component.m_237115_("chattext.ninjaexperience").m_130946_(String.format("%.1f", nv)), true);
			syncToClient(sp);
		}
	}

	/**
	 * Rejects non-positive or non-finite gains and returns early when the cap leaves the total no
	 * higher than before. It does not sync; the 20-tick sync in the tick handler delivers the new
	 * value.
	 */
	public static void addCombatBattleXp(ServerPlayer entity, double xp) {
		if (xp <= 0 || !Double.isFinite(xp))
			return;
		double previous = getBattleXp(entity);
		double nv = ModConfig.capBattleXp(previous + xp);
		if (!(nv > previous))
			return;
		entity.getPersistentData().m_128347_(BATTLEXP, nv);
		long now = entity.m_9236_().m_46467_();
		String key = "quavivel:ninja_xp_feedback_tick";
		long previousFeedback = entity.getPersistentData().m_128454_(key);
		// Shows feedback when no tick is stored yet, when the clock has gone backwards, or after
		// at least 5 ticks: with the last feedback at 100, a gain at 103 is silent and one at 105
		// is shown.
		if (!entity.getPersistentData().m_128441_(key) || now < previousFeedback || now - previousFeedback >= 5L) {
			entity.getPersistentData().m_128356_(key, now);
			entity.m_5661_(Component.m_237115_("chattext.ninjaexperience").m_130946_(String.format("%.1f", nv)), true);
		}
	}

	public static void syncToClient(ServerPlayer player) {
		QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
				new BattleXpMessage(getBattleXp(player), hasUnlockedPowers(player)));
	}

	public static boolean hasNinjaAchievement(ServerPlayer player) {
		if (player.getPersistentData().m_128471_(START_AS_NINJA_GRANTED))
			return true;
		// Without the start-as-ninja flag, the player needs the quavivel:ninjaachievement
		// advancement to be loaded and done.
		Advancement adv = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("quavivel", "ninjaachievement"));
		return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
	}

	public static void logCombatTrainingXp(ServerPlayer entity) {
		ItemJutsu.logBattleXP(entity);
		ItemEightGates.logBattleXP(entity);
	}

	/**
	 * Grants 100 XP once per life while the player has the achievement; the flag is written before
	 * the add so the grant is not repeated.
	 */
	private static void grantNinjaAchievementBattleXpBonus(ServerPlayer player) {
		if (player.getPersistentData().m_128471_(NINJA_ACHIEVEMENT_BONUS_GRANTED))
			return;
		if (!hasNinjaAchievement(player))
			return;
		player.getPersistentData().m_128379_(NINJA_ACHIEVEMENT_BONUS_GRANTED, true);
		addBattleXp(player, 100.0);
	}

	private static void assignBaseNatureAffinities(ServerPlayer player) {
		if (!hasNinjaAchievement(player) || !isNinja(player))
			return;
		if (BaseNatureProgression.isAssigned(player))
			return;
		BaseNatureProgression.ensureForNinja(player, ClanData.getClan(player), true);
	}

	private static void enforceConfiguredBattleXpCap(ServerPlayer player) {
		double current = getBattleXp(player);
		double capped = ModConfig.capBattleXp(current);
		// Tolerance keeps float noise from rewriting and re-syncing every tick; only a real
		// change, such as a lowered configured cap, is written back.
		if (Math.abs(current - capped) > 1.0e-6) {
			player.getPersistentData().m_128347_(BATTLEXP, capped);
			syncToClient(player);
		}
	}

	/**
	 * Prefers the value nested under PlayerPersisted, then the top-level key, else 0.0.
	 */
	private static double storedChakraAmount(Player player) {
		CompoundTag persistent = player.getPersistentData();
		if (persistent.m_128425_(CHAKRA_PERSISTED_PLAYER_TAG, 10)) {
			CompoundTag persisted = persistent.m_128469_(CHAKRA_PERSISTED_PLAYER_TAG);
			if (persisted.m_128425_(CHAKRA_DATAKEY, 99))
				return persisted.m_128459_(CHAKRA_DATAKEY);
		}
		return persistent.m_128425_(CHAKRA_DATAKEY, 99) ? persistent.m_128459_(CHAKRA_DATAKEY) : 0.0;
	}

	private static boolean repairNinjaIdentityIfNeeded(ServerPlayer player, String reason) {
		if (player == null || !hasNinjaAchievement(player))
			return false;

		double battleXp = getBattleXp(player);
		double maxChakra = ModConfig.getPlayerMaxChakraFromBattleXp(battleXp);
		double storedChakra = storedChakraAmount(player);
		// Either the chakra implied by current XP or the stored chakra can prove past ninja
		// status: with 0 XP but 250 stored chakra the evidence is 250, which passes the 200 check.
		double chakraEvidence = Math.max(maxChakra, storedChakra);
		if (chakraEvidence < NINJA_REPAIR_MIN_CHAKRA)
			return false;

		boolean repaired = false;
		// Only a missing XP total is replaced; a positive but small total is left as it is.
		if (battleXp <= 0.0) {
			player.getPersistentData().m_128347_(BATTLEXP, ModConfig.capBattleXp(NINJA_REPAIR_MIN_BATTLE_XP));
			repaired = true;
		}
		if (!hasUnlockedPowers(player)) {
			player.getPersistentData().m_128379_(POWERS_UNLOCKED, true);
			NinjaPassives.primeNinjaPassives(player);
			repaired = true;
		}
		if (repaired) {
			Quavivel.LOGGER.warn(
					"Repaired ninja identity for {} during {} (advancement=true, chakraEvidence={}).",
					player.m_36316_().getName(), reason, String.format(Locale.ROOT, "%.1f", chakraEvidence));
			syncToClient(player);
			Chakra.forceSyncToClient(player);
		}
		// True only when XP or the unlock flag was written; the warning and both syncs happen only
		// then.
		return repaired;
	}

	private static void applyStartAsNinja(ServerPlayer player) {
		if (!ModConfig.startAsNinja() || player.getPersistentData().m_128471_(START_AS_NINJA_GRANTED))
			return;

		// The bonus flag is set here so grantNinjaAchievementBattleXpBonus later skips the extra
		// 100 XP for a starter ninja.
		player.getPersistentData().m_128379_(START_AS_NINJA_GRANTED, true);
		player.getPersistentData().m_128379_(NINJA_ACHIEVEMENT_BONUS_GRANTED, true);

		double starterXp = ModConfig.getStartingNinjaXp();
		// Raises XP to the starting amount but never lowers a larger existing total.
		if (getBattleXp(player) < starterXp)
			player.getPersistentData().m_128347_(BATTLEXP, ModConfig.capBattleXp(starterXp));

		if (ModConfig.startAsNinjaUnlockPowers()) {
			player.getPersistentData().m_128379_(POWERS_UNLOCKED, true);
			NinjaPassives.primeNinjaPassives(player);
		}

		if (ModConfig.startAsNinjaGiveBasicJutsu()) {
			BaseNatureProgression.ensureForNinja(player, ClanData.getClan(player), true);
		}

		Chakra.ensureMinimumStoredAmount(player, ModConfig.getStartingChakra());
		player.m_5661_(Component.m_237115_("chattext.start_as_ninja"), true);
		syncToClient(player);
	}

	public static class PlayerHook {
		@SubscribeEvent
		public void onPlayerTrackerTick(final TickEvent.PlayerTickEvent event) {
			if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
				applyStartAsNinja(player);
				enforceConfiguredBattleXpCap(player);
				grantNinjaAchievementBattleXpBonus(player);
				assignBaseNatureAffinities(player);
				ProcedureKGDistribution.tryDistribute(player);
				// Once a ninja's f_36078_ reaches 10, powers unlock permanently for this life and
				// passives are primed.
				if (isNinja(player) && player.f_36078_ >= 10 && !hasUnlockedPowers(player)) {
					player.getPersistentData().m_128379_(POWERS_UNLOCKED, true);
					syncToClient(player);
					NinjaPassives.primeNinjaPassives(player);
				}
				if (NinjaPassives.hasNinjaSkills(player)) {
					NinjaPassives.clearStaleAbilityFlight(player);
				}
				// Health bonus is 0.005 per battle XP point: 1000 XP gives 5.0.
				double d = getBattleXp(player) * 0.005;
				if (d > 0) {
					AttributeInstance maxHealth = player.m_21051_(Attributes.f_22276_);
					if (maxHealth != null) {
						AttributeModifier attr = maxHealth.m_22111_(HP_UUID);
						// The modifier is replaced only when the whole amount divided by 2
						// changes: an old 4.5 and a new 5.0 both give 2 and nothing changes, while
						// 6.0 gives 3 and triggers a swap.
						if (attr == null || (int) attr.m_22218_() / 2 != (int) d / 2) {
							if (attr != null)
								maxHealth.m_22120_(HP_UUID);
							maxHealth.m_22125_(
									new AttributeModifier(HP_UUID, "ninja.maxhealth", d, AttributeModifier.Operation.ADDITION));
							// Adds 0.1 to the value read back through m_21223_ right after the
							// modifier swap.
							player.m_21153_(player.m_21223_() + 0.1f);
						}
					}
				}
				// Periodic sync every 20th value of f_19797_, covering XP changes made without an
				// immediate sync.
				if (player.f_19797_ % 20 == 0) {
					syncToClient(player);
				}
			}
		}

		@SubscribeEvent
		public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
			if (event.getEntity() instanceof ServerPlayer sp) {
				applyStartAsNinja(sp);
				// Start-as-ninja runs before the repair, so a player newly flagged here is already
				// treated as having the achievement.
				repairNinjaIdentityIfNeeded(sp, "login");
				syncToClient(sp);
			}
		}

		@SubscribeEvent
		public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
			if (event.getEntity() instanceof ServerPlayer sp) {
				repairNinjaIdentityIfNeeded(sp, "dimension_change");
				syncToClient(sp);
			}
		}

		@SubscribeEvent
		public void onRespawnSync(PlayerEvent.PlayerRespawnEvent event) {
			if (event.getEntity() instanceof ServerPlayer sp)
				syncToClient(sp);
		}

		// Ninja XP growth hook; delegates each LivingDamageEvent to the XP progression.
		@SubscribeEvent(priority = EventPriority.LOW)
		public void onDamaged(LivingDamageEvent event) {
			NinjaXpProgression.onDamage(event);
		}

		/**
		 * Runs at lowest priority, and only for clones caused by death.
		 */
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public void onClone(PlayerEvent.Clone event) {
			if (event.isWasDeath()) {
				Player oldPlayer = event.getOriginal();
				double xp = oldPlayer.getPersistentData().m_128459_(BATTLEXP);
				boolean unlocked = oldPlayer.getPersistentData().m_128471_(POWERS_UNLOCKED);
				boolean gotNinjutsu = oldPlayer.getPersistentData().m_128471_(NATURES_ASSIGNED);
				boolean gotNinjaBonus = oldPlayer.getPersistentData().m_128471_(NINJA_ACHIEVEMENT_BONUS_GRANTED);
				boolean gotStarterNinja = oldPlayer.getPersistentData().m_128471_(START_AS_NINJA_GRANTED);
				// The starter flag survives every death, so start-as-ninja is never granted a
				// second time.
				if (gotStarterNinja)
					event.getEntity().getPersistentData().m_128379_(START_AS_NINJA_GRANTED, true);
				if (keepNinjaXp(event.getEntity().m_9236_())) {
					event.getEntity().getPersistentData().m_128347_(BATTLEXP, xp);
					if (unlocked) {
						event.getEntity().getPersistentData().m_128379_(POWERS_UNLOCKED, true);
					}
					if (gotNinjutsu)
						event.getEntity().getPersistentData().m_128379_(NATURES_ASSIGNED, true);
					BaseNatureProgression.copyIfPresent(oldPlayer, event.getEntity());
					if (gotNinjaBonus)
						event.getEntity().getPersistentData().m_128379_(NINJA_ACHIEVEMENT_BONUS_GRANTED, true);
				} else {
					// Resetting removes the bonus flag, so a player who still has the achievement
					// gets the 100 XP bonus again on the next tick.
					event.getEntity().getPersistentData().m_128347_(BATTLEXP, 0);
					event.getEntity().getPersistentData().m_128473_(POWERS_UNLOCKED);
					event.getEntity().getPersistentData().m_128473_(NATURES_ASSIGNED);
					if (event.getEntity() instanceof ServerPlayer resetPlayer)
						BaseNatureProgression.clearForNewNinjaLife(resetPlayer);
					event.getEntity().getPersistentData().m_128473_(NINJA_ACHIEVEMENT_BONUS_GRANTED);
				}
				if (event.getEntity() instanceof ServerPlayer sp)
					syncToClient(sp);
			}
		}
	}

	/**
	 * Carries battle XP and the unlock flag from server to client.
	 */
	public static class BattleXpMessage {
		public final double xp;
		public final boolean unlocked;

		public BattleXpMessage(double xp, boolean unlocked) {
			this.xp = xp;
			this.unlocked = unlocked;
		}

		/**
		 * Reads fields in the same order toBytes writes them: the double, then the boolean.
		 */
		public BattleXpMessage(FriendlyByteBuf buf) {
			this.xp = buf.readDouble();
			this.unlocked = buf.readBoolean();
		}

		public static void toBytes(BattleXpMessage msg, FriendlyByteBuf buf) {
			buf.writeDouble(msg.xp);
			buf.writeBoolean(msg.unlocked);
		}

		public static void handle(BattleXpMessage msg, Supplier<NetworkEvent.Context> ctx) {
			// Work is queued onto the main thread and only runs on the client side.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleBattleXpMessage(msg)));
			ctx.get().setPacketHandled(true);
		}
	}
}
