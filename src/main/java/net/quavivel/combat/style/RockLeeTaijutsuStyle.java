/*
 * Supplies the rock_lee style: six light attacks, three heavies and two dashes, each registered
 * with CombatAttackRegistry as the static arrays initialise. Input handling follows one path:
 * attackFor forwards a NEUTRAL direction to attackForContext, which indexes LIGHTS by combo index
 * modulo the unlocked count and hands the unlocked heavy or dash count to
 * CombatContextualAttackSelector. The unlocked counts come from three LEE_ skill checks against
 * NYCombatProgression, and several animations are shared with basic entries.
 */
package net.quavivel.combat.style;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.weapon.WeaponProfile;

public final class RockLeeTaijutsuStyle implements CombatStyle {
	private static final int LIGHT_COMBO_SIZE = 6;
	/**
	 * A player with no unlocks loops over the first four lights, ending on roundhouse_right;
	 * cyclone_kick and combo_breaker need further skills.
	 */
	private static final CombatAttack[] LIGHTS = new CombatAttack[] {
		light(1, "combat/nydo/rock_lee/rapid_strike", 4.20F, 1.45F, 3.05, 56.0D, 2, 2, 9, 0.20F, 0.08F, 10, 0.14D, CombatImpactType.PUNCH),
		light(2, "combat/nydo/basic/roundhouse_left", 4.80F, 1.48F, 3.20, 60.0D, 2, 2, 9, 0.30F, 0.13F, 12, 0.16D, CombatImpactType.KICK),
		light(3, "combat/nydo/basic/cross_left", 4.50F, 1.50F, 3.10, 58.0D, 2, 2, 9, 0.24F, 0.09F, 11, 0.15D, CombatImpactType.PUNCH),
		light(4, "combat/nydo/basic/roundhouse_right", 5.10F, 1.52F, 3.30, 64.0D, 2, 3, 10, 0.40F, 0.18F, 14, 0.18D, CombatImpactType.KICK),
		light(5, "combat/nydo/basic/cyclone_kick", 5.90F, 1.72F, 3.55, 116.0D, 3, 3, 12, 0.58F, 0.24F, 20, 0.22D, CombatImpactType.KICK),
		light(6, "combat/nydo/rock_lee/combo_breaker", 6.20F, 1.54F, 3.45, 80.0D, 3, 4, 13, 0.62F, 0.34F, 22, 0.24D, CombatImpactType.BLUNT)
	};
	/**
	 * leaf_hurricane and lee_combo open as LEE_LEAF_HURRICANE and LEE_DYNAMIC_ENTRY are learned;
	 * uppercut is the only heavy counted without either.
	 */
	private static final CombatAttack[] HEAVIES = new CombatAttack[] {
		heavy("uppercut", "combat/nydo/rock_lee/heavy_chain", 8.00F, 1.32F, 3.35, 64.0D, 4, 3, 7, 15, 0.44F, 0.95F, 38, 0.12D, 1, CombatImpactType.BLUNT),
		heavy("leaf_hurricane", "combat/nydo/basic/cyclone_kick", 8.80F, 1.70F, 3.85, 132.0D, 4, 4, 7, 16, 0.90F, 0.38F, 42, 0.20D, 3, CombatImpactType.KICK),
		heavy("lee_combo", "combat/nydo/rock_lee/aerial_breaker", 9.20F, 1.42F, 3.55, 72.0D, 5, 4, 8, 18, 0.78F, 0.72F, 45, 0.12D, 1, CombatImpactType.BLUNT)
	};
	/**
	 * leaf_hurricane reuses the cyclone_kick animation that the fifth light and the second heavy
	 * also play.
	 */
	private static final CombatAttack[] DASHES = new CombatAttack[] {
		dash("dynamic_entry", "combat/nydo/basic/flying_entry", 8.20F, 1.76F, 4.55, 54.0D, 2, 4, 7, 15, 0.92F, 0.42F, 34, 1.06D, 1),
		dash("leaf_hurricane", "combat/nydo/basic/cyclone_kick", 7.40F, 1.82F, 4.15, 108.0D, 3, 4, 7, 16, 0.78F, 0.30F, 32, 0.88D, 2)
	};
	/**
	 * Must follow the arrays it wraps, since static initialisers run top to bottom.
	 */
	private static final CombatStyleActions ACTIONS = CombatStyleActions.of(LIGHTS, HEAVIES, DASHES);

	@Override
	public String id() {
		return "rock_lee";
	}

	@Override
	public CombatStyleActions authoredActions() {
		return ACTIONS;
	}

	@Override
	public boolean canUse(ServerPlayer player) {
		return NYCombatProgression.canUseStyle(player, id());
	}

	@Override
	public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
		return this.attackForContext(player, state, input, weaponProfile, CombatInputDirection.NEUTRAL);
	}

	@Override
	public CombatAttack attackForContext(
		ServerPlayer player,
		NYCombatState state,
		NYCombatInputType input,
		WeaponProfile weaponProfile,
		CombatInputDirection direction
	) {
		return switch (input) {
			// Example: combo index 7 with LEE_LEAF_HURRICANE (5 lights) gives 7 % 5 = 2, the
			// cross_left attack.
			case LIGHT -> LIGHTS[state.getComboIndex(player.m_9236_().m_46467_()) % this.availableLightCount(player)];
			case HEAVY -> HEAVIES[CombatContextualAttackSelector.heavyIndex(state, direction, this.availableHeavyCount(player))];
			case DASH -> DASHES[CombatContextualAttackSelector.dashIndex(state, direction, this.availableDashCount(player))];
		};
	}

	/**
	 * LEE_RELENTLESS_COMBO opens the whole chain even without LEE_LEAF_HURRICANE; neither skill
	 * means 4, so the divisor in the light case is never zero.
	 */
	private int availableLightCount(ServerPlayer player) {
		if (NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_RELENTLESS_COMBO.id())) {
			return LIGHTS.length;
		}

		if (NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_LEAF_HURRICANE.id())) {
			return 5;
		}

		return 4;
	}

	/**
	 * LEE_RELENTLESS_COMBO plays no part here, so a player can own all six lights yet still have
	 * one heavy.
	 */
	private int availableHeavyCount(ServerPlayer player) {
		if (NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_DYNAMIC_ENTRY.id())) {
			return HEAVIES.length;
		}

		if (NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_LEAF_HURRICANE.id())) {
			return 2;
		}

		return 1;
	}

	/**
	 * LEE_DYNAMIC_ENTRY unlocks both dashes as well as the third heavy.
	 */
	private int availableDashCount(ServerPlayer player) {
		return NYCombatProgression.hasSkill(player, TaijutsuSkill.LEE_DYNAMIC_ENTRY.id()) ? DASHES.length : 1;
	}

	private static CombatAttack light(
		int index,
		String animationId,
		float baseDamage,
		float animationSpeed,
		double reach,
		double sweep,
		int startupTicks,
		int recoveryTicks,
		int durationTicks,
		float horizontalKnockback,
		float upwardKnockback,
		int selfTirednessCost,
		double forwardImpulse,
		CombatImpactType impactType
	) {
		// The index decides two slots: lights 5 and 6 pass 6 rather than 3, and 2 rather than 1 as
		// the maximum target count. The fixed 2 in the active slot makes startupTicks + 2 the
		// startup-plus-active value, e.g. rapid_strike 2 + 2 = 4.
		return CombatAttackRegistry.register(new CombatAttack(
			"rock_lee_light_" + index,
			animationId,
			animationSpeed,
			baseDamage,
			reach,
			sweep,
			1.45D,
			3,
			17,
			startupTicks,
			2,
			recoveryTicks,
			durationTicks,
			horizontalKnockback,
			upwardKnockback,
			index >= 5 ? 6 : 3,
			selfTirednessCost,
			false,
			true,
			forwardImpulse,
			index >= 5 ? 2 : 1,
			LIGHT_COMBO_SIZE,
			impactType,
			startupTicks + 2,
			10,
			0.22D,
			0.26D
		));
	}

	private static CombatAttack heavy(
		String actionId,
		String animationId,
		float baseDamage,
		float animationSpeed,
		double reach,
		double sweep,
		int startupTicks,
		int activeTicks,
		int recoveryTicks,
		int durationTicks,
		float horizontalKnockback,
		float upwardKnockback,
		int selfTirednessCost,
		double forwardImpulse,
		int maxTargets,
		CombatImpactType impactType
	) {
		// Adds 2 ticks after startup and active, e.g. uppercut 4 + 3 + 2 = 9; maxTargets comes
		// straight from the caller, unlike the light helper.
		return CombatAttackRegistry.register(new CombatAttack(
			"rock_lee_heavy_" + actionId,
			animationId,
			animationSpeed,
			baseDamage,
			reach,
			sweep,
			1.72D,
			10,
			13,
			startupTicks,
			activeTicks,
			recoveryTicks,
			durationTicks,
			horizontalKnockback,
			upwardKnockback,
			12,
			selfTirednessCost,
			true,
			true,
			forwardImpulse,
			maxTargets,
			1,
			impactType,
			startupTicks + activeTicks + 2,
			10,
			0.36D,
			0.18D
		));
	}

	private static CombatAttack dash(
		String actionId,
		String animationId,
		float baseDamage,
		float animationSpeed,
		double reach,
		double sweep,
		int startupTicks,
		int activeTicks,
		int recoveryTicks,
		int durationTicks,
		float horizontalKnockback,
		float upwardKnockback,
		int selfTirednessCost,
		double forwardImpulse,
		int maxTargets
	) {
		// Impact type is fixed to DASH and the derived value is only startup plus active, e.g.
		// dynamic_entry 2 + 4 = 6.
		return CombatAttackRegistry.register(new CombatAttack(
			"rock_lee_dash_" + actionId,
			animationId,
			animationSpeed,
			baseDamage,
			reach,
			sweep,
			1.55D,
			8,
			12,
			startupTicks,
			activeTicks,
			recoveryTicks,
			durationTicks,
			horizontalKnockback,
			upwardKnockback,
			8,
			selfTirednessCost,
			false,
			true,
			forwardImpulse,
			maxTargets,
			1,
			CombatImpactType.DASH,
			startupTicks + activeTicks,
			9,
			0.48D,
			0.42D
		));
	}
}
