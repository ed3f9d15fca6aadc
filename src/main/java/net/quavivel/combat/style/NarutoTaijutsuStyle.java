/*
 * Defines the naruto style's six-hit light chain, three heavies and two dashes, and registers
 * every attack with CombatAttackRegistry while the static arrays are built. attackForContext maps
 * an input onto one of these prebuilt attacks: lights cycle by the state's combo index, and
 * heavies and dashes come from CombatContextualAttackSelector. How much of each array is reachable
 * depends on the TaijutsuSkill ids NYCombatProgression reports for the player, so unlocks widen
 * the pool without creating new attacks.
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

public final class NarutoTaijutsuStyle implements CombatStyle {
	/**
	 * Passed into every light attack; it stays 6 even when availableLightCount limits the
	 * reachable chain to 4 or 5.
	 */
	private static final int LIGHT_COMBO_SIZE = 6;
	/**
	 * Position matters: the light case indexes this array directly, so the first four entries are
	 * the chain a player with no unlocks cycles through.
	 */
	private static final CombatAttack[] LIGHTS = new CombatAttack[] {
		light(1, "combat/nydo/naruto/pressure_strike", 4.25F, 1.42F, 3.05, 50.0D, 2, 2, 9, 0.19F, 0.05F, 12, 0.12D, 1, CombatImpactType.PUNCH),
		light(2, "combat/nydo/naruto/centerline_strike", 4.35F, 1.44F, 3.05, 50.0D, 2, 2, 9, 0.21F, 0.05F, 13, 0.12D, 1, CombatImpactType.PUNCH),
		light(3, "combat/nydo/naruto/palm_check", 4.70F, 1.38F, 3.15, 62.0D, 2, 3, 10, 0.30F, 0.07F, 16, 0.13D, 1, CombatImpactType.BLUNT),
		light(4, "combat/nydo/naruto/elbow_drive", 5.05F, 1.34F, 3.02, 56.0D, 2, 3, 10, 0.34F, 0.08F, 18, 0.11D, 1, CombatImpactType.BLUNT),
		light(5, "combat/nydo/naruto/knee_drive", 5.45F, 1.30F, 3.10, 58.0D, 3, 3, 11, 0.46F, 0.18F, 21, 0.13D, 1, CombatImpactType.KICK),
		light(6, "combat/nydo/naruto/barrage_finish", 5.85F, 1.36F, 3.35, 86.0D, 3, 4, 13, 0.58F, 0.16F, 24, 0.17D, 2, CombatImpactType.BLUNT)
	};
	/**
	 * Unlocked in array order: the count handed to the selector is 1 with no skills, 2 with
	 * NARUTO_BARRAGE and 3 with NARUTO_OVERWHELM.
	 */
	private static final CombatAttack[] HEAVIES = new CombatAttack[] {
		heavy("body_check", "combat/nydo/naruto/heavy_drive", 7.70F, 1.24F, 3.38, 78.0D, 4, 3, 7, 15, 0.78F, 0.16F, 38, 0.16D, 2, CombatImpactType.BLUNT),
		heavy("barrage", "combat/nydo/naruto/heavy_chain", 8.45F, 1.32F, 3.55, 94.0D, 4, 4, 8, 18, 0.68F, 0.26F, 46, 0.18D, 3, CombatImpactType.BLUNT),
		heavy("overwhelm", "combat/nydo/naruto/shoulder_check", 8.90F, 1.26F, 3.75, 118.0D, 5, 4, 9, 20, 0.92F, 0.22F, 52, 0.16D, 4, CombatImpactType.BLUNT)
	};
	private static final CombatAttack[] DASHES = new CombatAttack[] {
		dash("rush", "combat/nydo/naruto/rush_entry", 7.15F, 1.58F, 4.35, 64.0D, 2, 3, 7, 14, 0.70F, 0.14F, 34, 0.96D, 2),
		dash("feint_rush", "combat/nydo/naruto/feint_entry", 7.35F, 1.48F, 4.20, 92.0D, 3, 3, 8, 16, 0.62F, 0.18F, 38, 0.82D, 2)
	};
	/**
	 * Placed after the three arrays because static fields initialise in textual order; declared
	 * earlier, it would be handed null arrays.
	 */
	private static final CombatStyleActions ACTIONS = CombatStyleActions.of(LIGHTS, HEAVIES, DASHES);

	@Override
	public String id() {
		return "naruto";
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
		// The switch expression has no default branch, so a new NYCombatInputType constant needs
		// its own case here.
		return switch (input) {
			// The modulo wraps the combo index into the unlocked prefix of LIGHTS, e.g. combo
			// index 5 with 4 lights unlocked gives 5 % 4 = 1, centerline_strike.
			case LIGHT -> LIGHTS[state.getComboIndex(player.m_9236_().m_46467_()) % this.availableLightCount(player)];
			case HEAVY -> HEAVIES[CombatContextualAttackSelector.heavyIndex(state, direction, this.availableHeavyCount(player))];
			case DASH -> DASHES[CombatContextualAttackSelector.dashIndex(state, direction, this.availableDashCount(player))];
		};
	}

	/**
	 * The strongest unlock is checked first, so NARUTO_BARRAGE alone yields all 6 lights; the
	 * result is at least 4, so the modulo never divides by zero.
	 */
	private int availableLightCount(ServerPlayer player) {
		if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_BARRAGE.id())) {
			return LIGHTS.length;
		}

		if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_CENTERLINE.id())) {
			return 5;
		}

		return 4;
	}

	private int availableHeavyCount(ServerPlayer player) {
		if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_OVERWHELM.id())) {
			return HEAVIES.length;
		}

		// The same NARUTO_BARRAGE skill that completes the light chain also opens the second
		// heavy.
		if (NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_BARRAGE.id())) {
			return 2;
		}

		return 1;
	}

	private int availableDashCount(ServerPlayer player) {
		return NYCombatProgression.hasSkill(player, TaijutsuSkill.NARUTO_UNPREDICTABLE_RUSH.id()) ? DASHES.length : 1;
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
		int maxTargets,
		CombatImpactType impactType
	) {
		// The fixed 2 sits where heavy and dash pass activeTicks, so startupTicks + 2 matches the
		// dash's startup-plus-active value (pressure_strike: 2 + 2 = 4). index >= 5 gives
		// knee_drive and barrage_finish 5 instead of 3 in that slot.
		return CombatAttackRegistry.register(new CombatAttack(
			"naruto_light_" + index,
			animationId,
			animationSpeed,
			baseDamage,
			reach,
			sweep,
			1.48D,
			4,
			18,
			startupTicks,
			2,
			recoveryTicks,
			durationTicks,
			horizontalKnockback,
			upwardKnockback,
			index >= 5 ? 5 : 3,
			selfTirednessCost,
			false,
			true,
			forwardImpulse,
			maxTargets,
			LIGHT_COMBO_SIZE,
			impactType,
			startupTicks + 2,
			11,
			0.26D,
			0.30D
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
		// The derived value adds 2 ticks beyond startup and active, e.g. body_check gives 4 + 3 +
		// 2 = 9.
		return CombatAttackRegistry.register(new CombatAttack(
			"naruto_heavy_" + actionId,
			animationId,
			animationSpeed,
			baseDamage,
			reach,
			sweep,
			1.70D,
			11,
			13,
			startupTicks,
			activeTicks,
			recoveryTicks,
			durationTicks,
			horizontalKnockback,
			upwardKnockback,
			11,
			selfTirednessCost,
			true,
			true,
			forwardImpulse,
			maxTargets,
			1,
			impactType,
			startupTicks + activeTicks + 2,
			10,
			0.42D,
			0.32D
		));
	}

	/**
	 * Takes no impact type, because every dash is built with CombatImpactType.DASH.
	 */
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
		// Unlike the heavy, this derived value has no extra ticks: rush gives 2 + 3 = 5.
		return CombatAttackRegistry.register(new CombatAttack(
			"naruto_dash_" + actionId,
			animationId,
			animationSpeed,
			baseDamage,
			reach,
			sweep,
			1.58D,
			9,
			11,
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
			0.54D,
			0.42D
		));
	}
}
