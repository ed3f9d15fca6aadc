package net.quavivel.procedure;

import net.minecraft.world.entity.LivingEntity;
import net.quavivel.ModConfig;
import net.quavivel.Particles;

/**
 * Each tick of the Amaterasu flame effect: the entity keeps burning and, once a second (or at the
 * configured interval when burn damage scales with the target's health), takes the black flames'
 * damage; black smoke rises from it.
 */
public class ProcedureAmaterasuFlameOnPotionActiveTick {
	/** Burn damage per hit before scaling: 4, plus 2 per amplifier level. */
	private static final float BASE_BURN_DAMAGE = 4.0F;

	public static void execute(LivingEntity entity, int amplifier) {
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		// Fire that is nearly out is topped up, so the entity burns for as long as the effect
		// lasts.
		if (entity.m_20094_() < 20)
			entity.m_20254_(2);
		// The interval is at least 1, so the modulo below never divides by zero.
		int interval = ModConfig.scaleAmaterasuBurnDamage() ? Math.max(1, ModConfig.getAmaterasuScaledBurnDamageIntervalTicks()) : 20;
		if (entity.f_19797_ % interval == 0) {
			// A negative amplifier counts as 0. Amplifier 1 gives 6 before config scaling.
			float damage = ModConfig.getAmaterasuBurnDamage(entity, BASE_BURN_DAMAGE + 2.0F * Math.max(0, amplifier));
			// Clearing the hurt cooldown lets this damage land even right after another hit.
			entity.f_19802_ = 0;
			entity.m_6469_(entity.m_269291_().m_269425_(), damage);
		}
		if (entity.f_19797_ % 4 == 0)
			Particles.spawnParticle(entity.m_9236_(), Particles.Types.SMOKE, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_(),
					3, entity.m_20205_() * 0.3D, entity.m_20206_() * 0.3D, entity.m_20205_() * 0.3D, 0.0D, 0.05D, 0.0D, new int[] { 0xD0101010, 30, 20 });
	}
}
