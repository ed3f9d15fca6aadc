package net.quavivel.procedure;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.Chakra;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.entity.EntitySusanooClothed;
import net.quavivel.entity.EntitySusanooSkeleton;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.susanoo.SusanooAbilitySystem;
import net.quavivel.susanoo.SusanooMastery;
import net.quavivel.susanoo.SusanooPhase;

/**
 * Summons and dismisses the player's Susanoo. The Susanoo comes in the highest form the source
 * eye's mastery unlocks, the player rides it, and its id is kept (and synced) in the player's data.
 */
public class ProcedureSusanoo {
	public static final String SUMMONED_ID = "summonedSusanooID";
	public static final String ACTIVATED = "susanoo_activated";
	public static final String TICKS = "susanoo_ticks";
	/** Chakra to manifest the cage; each further form costs this much more. */
	private static final double BASE_SUMMON_CHAKRA = 50.0D;

	public static int getSummonedSusanooId(Player player) {
		// Returns 0 when there is no player or no id recorded.
		return player == null ? 0 : player.getPersistentData().m_128451_(SUMMONED_ID);
	}

	/** Toggles the Susanoo summoned from the active dojutsu (or the helmet when none is set). */
	public static void execute(Player player) {
		DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getActiveRef(player);
		// A filled dojutsu slot takes precedence over the helmet.
		if (ref != null && !ref.isEmpty())
			execute(player, ref.get(), ref.slot());
		else
			execute(player, player.m_6844_(EquipmentSlot.HEAD), -1);
	}

	/**
	 * Dismisses the player's Susanoo if there is one, otherwise manifests one from {@code eye}
	 * ({@code slot} is its dojutsu slot, -1 for the helmet).
	 */
	public static void execute(Player player, ItemStack eye, int slot) {
		// Server only; spectators cannot toggle.
		if (!(player instanceof ServerPlayer serverPlayer) || player.m_5833_())
			return;
		EntitySusanooBase existing = SusanooAbilitySystem.resolveOwnedSusanoo(player);
		// A Susanoo the player already owns is dismissed whatever eye is passed.
		if (existing != null) {
			dismiss(serverPlayer, existing);
			return;
		}
		if (eye == null || eye.m_41619_())
			return;
		SusanooPhase phase = SusanooMastery.highestUnlocked(eye);
		// Winged falls back to humanoid when this eye does not allow wings.
		if (phase == SusanooPhase.WINGED && !SusanooMastery.isWingedAllowed(eye))
			phase = SusanooPhase.HUMANOID;
		// The cost follows SusanooPhase declaration order: the first phase costs 50, the second
		// 100, and so on.
		double cost = BASE_SUMMON_CHAKRA * (phase.ordinal() + 1);
		// Creative players pay nothing.
		if (!player.m_7500_() && !Chakra.pathway(player).consume(cost)) {
			Chakra.pathway(player).warningDisplay();
			return;
		}
		EntitySusanooBase susanoo = create(serverPlayer, phase);
		susanoo.setSharinganSource(eye, serverPlayer);
		susanoo.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
		if (!player.m_9236_().m_7967_(susanoo)) {
			// Refunds the chakra when the world refuses the spawn.
			Chakra.pathway(player).consume(-cost);
			return;
		}
		// The player mounts and the id is recorded only after a successful spawn.
		player.m_7998_(susanoo, true);
		CompoundTag state = new CompoundTag();
		state.m_128379_(ACTIVATED, true);
		state.m_128405_(TICKS, 0);
		state.m_128405_(SUMMONED_ID, susanoo.m_19879_());
		// All three keys go out in one packet.
		ProcedureSync.EntityNBTTag.setAndSync(player, state);
	}

	private static EntitySusanooBase create(ServerPlayer player, SusanooPhase phase) {
		return switch (phase) {
			case CAGE -> new EntitySusanooSkeleton.EntityCustom(player, false);
			case SKELETON -> new EntitySusanooSkeleton.EntityCustom(player, true);
			case CLOTHED -> new EntitySusanooClothed.EntityCustom(player, false);
			case ARMORED -> new EntitySusanooClothed.EntityCustom(player, true);
			case HUMANOID -> new EntitySusanooWinged.EntityCustom(player, false);
			case WINGED -> new EntitySusanooWinged.EntityCustom(player, true);
		};
	}

	private static void dismiss(ServerPlayer player, EntitySusanooBase susanoo) {
		// Abilities are cancelled before the entity is removed.
		SusanooAbilitySystem.cancelAll(player);
		// The player is dismounted only when riding this Susanoo.
		if (player.m_20202_() == susanoo)
			player.m_8127_();
		susanoo.m_146870_();
		// With the id removed, getSummonedSusanooId returns 0 again.
		ProcedureSync.EntityNBTTag.removeAndSync(player, ACTIVATED, TICKS, SUMMONED_ID);
		player.m_5661_(Component.m_237115_("chattext.quavivel.susanoo.released"), true);
	}

	/** Clears the sword and projectile the player's Susanoo has manifested. */
	public static void removeManifestedWeapons(Player player) {
		EntitySusanooBase susanoo = SusanooAbilitySystem.resolveOwnedSusanoo(player);
		if (susanoo == null)
			return;
		susanoo.setShowSword(false);
		susanoo.killBullet();
	}

	/**
	 * Puts {@code newEntity} in place of {@code oldEntity} (a form change): same position and
	 * facing, the old one removed, the player riding the new one and its id recorded.
	 */
	public static void changeEntity(Player player, @Nullable Entity oldEntity, Entity newEntity) {
		if (oldEntity != null) {
			// Pitch is copied too, unlike a fresh summon, which uses 0.
			newEntity.m_7678_(oldEntity.m_20185_(), oldEntity.m_20186_(), oldEntity.m_20189_(), oldEntity.m_146908_(), oldEntity.m_146909_());
			if (player.m_20202_() == oldEntity)
				player.m_8127_();
			oldEntity.m_146870_();
		}
		if (!player.m_9236_().m_7967_(newEntity))
			return;
		player.m_7998_(newEntity, true);
		// These are sent as two separate updates.
		ProcedureSync.EntityNBTTag.setAndSync(player, SUMMONED_ID, newEntity.m_19879_());
		ProcedureSync.EntityNBTTag.setAndSync(player, ACTIVATED, true);
	}
}
