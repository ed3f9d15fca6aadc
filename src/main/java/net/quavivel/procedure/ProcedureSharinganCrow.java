/*
 * Runs a server-side action that summons one owned crow entity or, if one already exists, toggles
 * control of it or opens its inventory. Both public entry points find the crow through
 * getExistingCrow. It reads a UUID and last known coordinates from the player's persistent data,
 * then rebinds or clears them. Before spending chakra, damaging the eye and writing the next
 * cooldown tick, summoning must pass every gate in order: an equipped eye with unblocked vision
 * and at least three tomoe, no live or still-registered crow, an expired cooldown, and enough
 * chakra.
 */
package net.quavivel.procedure;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.entity.EntitySharinganCrow;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemSharingan;
import net.quavivel.system.SharinganProgression;

public final class ProcedureSharinganCrow {
	/**
	 * Holds an absolute game tick, not a remaining count, and is compared against
	 * level.getGameTime().
	 */
	private static final String COOLDOWN_KEY = "SharinganCrowCooldown";
	private static final double CHAKRA_USAGE = 50;
	private static final int COOLDOWN = 200;
	private static final double CONTROL_RANGE = 9;

	public static void execute(Player player) {
		if (player == null || player.level().isClientSide())
			return;

		if (player.isSpectator())
			return;

		if (!(player instanceof ServerPlayer serverPlayer))
			return;

		// With no active slot reference the eye becomes EMPTY and fails the item check below.
		DojutsuSlotInventory.StackRef activeRef = DojutsuSlotInventory.getActiveRef(player);
		ItemStack visibleEye = activeRef != null ? activeRef.get() : ItemStack.EMPTY;
		if (!visibleEye.is(ModItems.SHARINGAN_HELMET.get()) || !(visibleEye.getItem() instanceof ItemDojutsu.Base))
			return;

		if (ItemSharingan.isVisionBlocked(visibleEye))
			return;

		int currentTomoe = SharinganProgression.getTomoe(visibleEye);
		if (currentTomoe < 3) {
			player.displayClientMessage(Component.translatable("chattext.quavivel.sharingan.requires_tomoe", 3), true);
			return;
		}

		EntitySharinganCrow existing = getExistingCrow(player);
		if (existing != null && existing.isAlive()) {
			// Shift picks the inventory in both branches below; otherwise the press toggles
			// control.
			boolean wantsInventory = player.isShiftKeyDown();

			if (existing.isControlledBy(player)) {
				if (wantsInventory) {
					existing.openCrowInventory(serverPlayer);
				} else {
					existing.stopControl(serverPlayer);
				}
				return;
			}

			if (isLookingAtOwnCrow(player, existing)) {
				if (wantsInventory) {
					existing.openCrowInventory(serverPlayer);
				} else {
					existing.startControl(serverPlayer);
				}
				return;
			}

			player.displayClientMessage(Component.literal("Mira tu cuervo Sharingan y presiona F para controlarlo o Shift + F para abrir su slot."), true);
			return;
		}

		// A stored UUID at this point means getExistingCrow kept the reference although the entity
		// was not found, even after loading its chunk, so no second crow is summoned.
		if (hasStoredCrowReference(player)) {
			player.displayClientMessage(Component.literal("Tu cuervo Sharingan sigue registrado, pero está fuera de los chunks cargados. Acércate a su zona para recuperarlo; no se invocará otro para evitar duplicados."), true);
			return;
		}

		Level level = player.level();
		long gameTime = level.getGameTime();
		long cooldownEnd = player.getPersistentData().getLong(COOLDOWN_KEY);

		// Creative players skip the cooldown, the chakra cost and the eye damage. Remaining ticks
		// are integer-divided by 20 into seconds, so 130 ticks left shows 6.
		if (!player.isCreative() && cooldownEnd > gameTime) {
			player.displayClientMessage(Component.translatable("chattext.cooldown.formatted", (cooldownEnd - gameTime) / 20), true);
			return;
		}

		boolean isOwner = ((ItemDojutsu.Base) visibleEye.getItem()).isOwner(visibleEye, player);
		// A non-owner pays triple, 150 instead of 50, and later takes 3 eye damage instead of 1.
		double chakraUsage = isOwner ? CHAKRA_USAGE : CHAKRA_USAGE * 3.0D;

		if (!player.isCreative() && Chakra.pathway(player).getAmount() < chakraUsage) {
			Chakra.pathway(player).warningDisplay();
			return;
		}

		// consume may still fail after the amount check; the same warning is then shown and
		// nothing spawns.
		if (!player.isCreative() && !Chakra.pathway(player).consume(chakraUsage)) {
			Chakra.pathway(player).warningDisplay();
			return;
		}

		EntitySharinganCrow crow = new EntitySharinganCrow(player);
		Vec3 spawn = EntitySharinganCrow.groundedSpawnPosition(player, crow);
		crow.moveTo(spawn.x, spawn.y, spawn.z, player.getYRot(), 0F);
		crow.setYBodyRot(player.getYRot());
		crow.setYHeadRot(player.getYRot());
		crow.setNoGravity(false);
		level.addFreshEntity(crow);

		// Only the UUID is written here; in this class the LastX/Y/Z keys are set only when
		// getExistingCrow rebinds a crow.
		player.getPersistentData().putUUID("SharinganCrowUUID", crow.getUUID());
		crow.playSummonSmoke();

		// Writing the damaged stack back through activeRef puts the change into the slot the eye
		// was read from.
		if (!player.isCreative() && visibleEye.getItem() instanceof ItemSharingan.Base sharingan) {
			sharingan.damageByJutsuUse(visibleEye, player, isOwner ? 1 : 3);
			if (activeRef != null) {
				activeRef.set(visibleEye);
			}
		}

		// The cooldown scales with the ninja-level modifier but is floored at 40 ticks. A modifier
		// of 0.5 gives 100 ticks, while 0.1 gives 20, which is raised to 40.
		long modifiedCooldown = Math.max(40L, Math.round(COOLDOWN * ProcedureUtils.getCDModifier(PlayerTracker.getNinjaLevel(player))));
		player.getPersistentData().putLong(COOLDOWN_KEY, gameTime + modifiedCooldown);
	}

	/**
	 * Returns true only when the inventory opened; unlike execute it checks neither eye, tomoe nor
	 * cooldown.
	 */
	public static boolean tryOpenInventory(Player player) {
		if (player == null || player.level().isClientSide() || player.isSpectator())
			return false;
		if (!(player instanceof ServerPlayer serverPlayer))
			return false;

		EntitySharinganCrow existing = getExistingCrow(player);
		if (existing == null || !existing.isAlive()) {
			player.displayClientMessage(Component.literal("Mira tu Crown/Cuervo Sharingan y presiona Shift + F para abrir su slot."), true);
			return false;
		}

		if (existing.isControlledBy(player) || isLookingAtOwnCrow(player, existing)) {
			existing.openCrowInventory(serverPlayer);
			return true;
		}

		player.displayClientMessage(Component.literal("Mira tu Crown/Cuervo Sharingan y presiona Shift + F para abrir su slot."), true);
		return false;
	}

	/**
	 * True only for the player's own crow within 9 blocks that is hit by the look trace or lies
	 * inside the fallback cone.
	 */
	private static boolean isLookingAtOwnCrow(Player player, EntitySharinganCrow crow) {
		if (!crow.isOwnedBy(player))
			return false;
		if (player.distanceToSqr(crow) > CONTROL_RANGE * CONTROL_RANGE)
			return false;

		HitResult hit = ProcedureUtils.objectEntityLookingAt(player, CONTROL_RANGE, 0.45D);
		if (hit instanceof EntityHitResult entityHit && entityHit.getEntity() == crow)
			return true;

		// Fallback: accept a narrow view cone towards the crow's center
		Vec3 eye = player.getEyePosition(1F);
		Vec3 look = player.getViewVector(1F).normalize();
		Vec3 toCrow = crow.getBoundingBox().getCenter().subtract(eye);
		double distance = toCrow.length();
		// A near-zero distance cannot be normalized into a direction, so it is rejected.
		if (distance <= 0.001D || distance > CONTROL_RANGE)
			return false;

		double dot = look.dot(toCrow.normalize());
		// The cosine threshold 0.985 accepts roughly 10 degrees off the look direction.
		return dot > 0.985D;
	}

	private static boolean hasStoredCrowReference(Player player) {
		return player.getPersistentData().hasUUID("SharinganCrowUUID");
	}

	/**
	 * Loads the chunk at the last recorded crow position so a second getEntity lookup can find it.
	 * Does nothing unless all three coordinates are stored.
	 */
	private static void tryLoadStoredCrowChunk(Player player, ServerLevel serverLevel) {
		if (!player.getPersistentData().contains("SharinganCrowLastX") || !player.getPersistentData().contains("SharinganCrowLastY")
				|| !player.getPersistentData().contains("SharinganCrowLastZ"))
			return;

		BlockPos pos = BlockPos.containing(player.getPersistentData().getDouble("SharinganCrowLastX"), player.getPersistentData().getDouble("SharinganCrowLastY"),
				player.getPersistentData().getDouble("SharinganCrowLastZ"));
		serverLevel.getChunkAt(pos);
	}

	/**
	 * With no UUID stored, this rebinds a loaded owned crow found nearby. With a UUID, it returns
	 * the entity if it is an owned crow and keeps the reference while the entity cannot be found.
	 * In every other case it clears all crow keys.
	 */
	private static EntitySharinganCrow getExistingCrow(Player player) {
		if (!hasStoredCrowReference(player)) {
			EntitySharinganCrow rebound = findLoadedOwnedCrow(player);
			if (rebound != null) {
				player.getPersistentData().putUUID("SharinganCrowUUID", rebound.getUUID());
				player.getPersistentData().putDouble("SharinganCrowLastX", rebound.getX());
				player.getPersistentData().putDouble("SharinganCrowLastY", rebound.getY());
				player.getPersistentData().putDouble("SharinganCrowLastZ", rebound.getZ());
			}
			return rebound;
		}

		UUID uuid = player.getPersistentData().getUUID("SharinganCrowUUID");
		if (player.level() instanceof ServerLevel serverLevel) {
			Entity entity = serverLevel.getEntity(uuid);
			if (entity instanceof EntitySharinganCrow crow && crow.isOwnedBy(player))
				return crow;

			// The entity is not found, so it retries once after loading the chunk. The reference
			// is kept even if the retry fails, so execute still refuses to summon.
			if (entity == null) {
				tryLoadStoredCrowChunk(player, serverLevel);
				entity = serverLevel.getEntity(uuid);
				if (entity instanceof EntitySharinganCrow crow && crow.isOwnedBy(player))
					return crow;
				return null;
			}
		}

		// Reached when the UUID resolves to something other than this player's crow, or the level
		// is not a ServerLevel; the control flag is cleared too.
		player.getPersistentData().remove("SharinganCrowUUID");
		player.getPersistentData().remove("SharinganCrowControl");
		player.getPersistentData().remove("SharinganCrowLastX");
		player.getPersistentData().remove("SharinganCrowLastY");
		player.getPersistentData().remove("SharinganCrowLastZ");
		return null;
	}

	/**
	 * Scans a box inflated by 96 blocks around the player and returns the first live owned crow,
	 * or null; with several matches, which is first is not fixed here.
	 */
	private static EntitySharinganCrow findLoadedOwnedCrow(Player player) {
		double radius = 96.0D;
		for (EntitySharinganCrow crow : player.level().getEntitiesOfClass(EntitySharinganCrow.class, player.getBoundingBox().inflate(radius),
				candidate -> candidate.isAlive() && candidate.isOwnedBy(player))) {
			return crow;
		}
		return null;
	}

	private ProcedureSharinganCrow() {}
}
