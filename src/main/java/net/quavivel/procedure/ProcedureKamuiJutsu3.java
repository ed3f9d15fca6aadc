/*
 * Runs one of three Kamui actions chosen by a mode number, all sharing a single cooldown key. The
 * cooldown is checked first and then the chakra balance. Chakra is taken and the cooldown started
 * only after the chosen action reports success.
 */
package net.quavivel.procedure;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;

/**
 * Obito's Kamui, third key, by the eye's Kamui mode (cycled with the power key): mode 0 takes the
 * user into the Kamui dimension or back out, mode 1 warps the entity looked at, mode 2 warps a
 * block of terrain (the 7 by 7 by 5 area of charge stage 2) at the block looked at.
 */
public class ProcedureKamuiJutsu3 {
	public static final double RANGE = 30.0D;
	private static final String COOLDOWN_KEY = "KamuiJutsu3Cooldown";
	private static final double[] CHAKRA = { 100.0D, 150.0D, 250.0D };
	private static final long COOLDOWN = 100L;

	public static void execute(ServerPlayer player, ItemStack eye, int mode) {
		if (player == null || player.m_5833_() || !(player.m_9236_() instanceof ServerLevel level))
			return;
		// Any mode outside 0 to 2 falls back to 0, which also keeps the CHAKRA lookup in bounds.
		int kamuiMode = mode >= 0 && mode <= 2 ? mode : 0;
		long now = level.m_46467_();
		long until = player.getPersistentData().m_128454_(COOLDOWN_KEY);
		if (!player.m_7500_() && now < until) {
			player.m_5661_(Component.m_237110_("chattext.cooldown.formatted", (until - now) / 20.0D), true);
			return;
		}
		double cost = CHAKRA[kamuiMode];
		// This only checks the balance; payment waits until the action succeeds, so a miss costs
		// nothing.
		if (!player.m_7500_() && Chakra.pathway(player).getAmount() < cost) {
			Chakra.pathway(player).warningDisplay();
			return;
		}
		boolean done = switch (kamuiMode) {
			case 1 -> {
				HitResult hit = ProcedureUtils.objectEntityLookingAt(player, RANGE, 0.5D);
				yield hit instanceof EntityHitResult entityHit && ProcedureKamuiTeleportEntity.teleport(entityHit.m_82443_(),
						(int) Math.floor(entityHit.m_82443_().m_20185_()), (int) Math.floor(entityHit.m_82443_().m_20189_()));
			}
			case 2 -> {
				HitResult hit = ProcedureUtils.objectEntityLookingAt(player, RANGE, false);
				if (!(hit instanceof BlockHitResult blockHit) || hit.m_6662_() != HitResult.Type.BLOCK || !ProcedureUtils.canJutsuModifyTerrain(level))
					yield false;
				BlockPos center = blockHit.m_82425_();
				// This counts as success only when at least one block was actually moved.
				yield ProcedureKamuiTeleportEntity.teleportBlocks(level, center, 2) > 0;
			}
			default -> ProcedureKamuiTeleportEntity.teleportSelfInOut(player);
		};
		if (!done)
			return;
		if (!player.m_7500_())
			Chakra.pathway(player).consume(cost);
		// The cooldown is 100 ticks scaled by the ninja-level modifier and counted from the
		// current game time.
		player.getPersistentData().m_128356_(COOLDOWN_KEY,
				level.m_46467_() + Math.round(COOLDOWN * ProcedureUtils.getCDModifier(PlayerTracker.getNinjaLevel(player))));
	}
}
