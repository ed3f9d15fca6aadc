/*
 * Lets a toad sage sense living entities once per sage activation, at least five ticks after it.
 * The timestamp of the activation already handled is kept in the player's persistent data and
 * erased once the player is no longer a toad sage, so a new activation senses again.
 */
package net.quavivel.system.sage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.quavivel.SageModeState;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureSync;

public final class ToadSageRuntimeHandler {
	private static final String LAST_SENSING_ACTIVATION_KEY = "QuavivelToadSageSensingActivation";
	private static final int SENSING_DELAY_TICKS = 5;
	private static final int SENSING_GLOW_TICKS = 160;
	private static final double SENSING_RADIUS = 42.0D;

	private ToadSageRuntimeHandler() {
	}

	public static void tick(ServerPlayer player) {
		if (player == null)
			return;
		if (!SageModeCombatRules.isToadSage(player)) {
			player.getPersistentData().m_128473_(LAST_SENSING_ACTIVATION_KEY);
			return;
		}

		long activatedAt = SageModeState.getActivatedAt(player);
		// A non-positive timestamp means no activation is recorded; with activation at 1000, game
		// time 1004 waits and 1005 proceeds.
		if (activatedAt <= 0L || player.m_9236_().m_46467_() - activatedAt < SENSING_DELAY_TICKS)
			return;
		// Sense only once per sage mode activation
		if (player.getPersistentData().m_128454_(LAST_SENSING_ACTIVATION_KEY) == activatedAt)
			return;

		player.getPersistentData().m_128356_(LAST_SENSING_ACTIVATION_KEY, activatedAt);
		revealNearbyLiving(player);
	}

	private static void revealNearbyLiving(ServerPlayer player) {
		// The search area is a box grown by 42 on every side of the player's bounding box, not a
		// sphere.
		AABB area = player.m_20191_().m_82400_(SENSING_RADIUS);
		for (LivingEntity target : player.m_284548_().m_6443_(LivingEntity.class, area, candidate -> candidate != player && candidate.m_6084_() && ItemJutsu.canTarget(candidate))) {
			// Players for whom m_7500_ or m_5833_ is true are skipped; each remaining target gets
			// a 160-tick glow packet sent to the sensing player only.
			if (target instanceof Player targetPlayer && (targetPlayer.m_7500_() || targetPlayer.m_5833_()))
				continue;
			ProcedureSync.SetGlowing.send(player, target, SENSING_GLOW_TICKS);
		}
	}
}
