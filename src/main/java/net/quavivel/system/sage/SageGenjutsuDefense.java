/*
 * Intercepts an ocular genjutsu aimed at a player in active sage mode, replacing it with a short
 * blindness and, for a server-side target with a known caster, a particle packet that carries the
 * caster's m_19879_ value.
 */
package net.quavivel.system.sage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.quavivel.procedure.ProcedureSync;
import net.quavivel.system.NydoBlindness;

public final class SageGenjutsuDefense {
	private static final int BASE_BLINDNESS_TICKS = 80;

	private SageGenjutsuDefense() {
	}

	public static boolean handleOcularGenjutsu(Player caster, LivingEntity target, int requestedDuration) {
		if (!(target instanceof Player playerTarget) || !SageModeCombatRules.isActiveSage(playerTarget))
			return false;
		// Halves the requested duration and clamps it to 40..80 ticks, so 300 gives 80 and 60
		// gives 40.
		int blindnessTicks = Math.max(40, Math.min(BASE_BLINDNESS_TICKS, requestedDuration / 2));
		NydoBlindness.apply(target, blindnessTicks, 0, false, true);
		if (target instanceof ServerPlayer serverTarget && caster != null)
			ProcedureSync.MobAppearanceParticle.send(serverTarget, caster.m_19879_());
		return true;
	}
}
