/*
 * Builds the toad_sage style from nine animations fetched by position from
 * CombatAnimationCatalog.TOAD_SAGE: four lights, two heavies and two dashes, all registered with
 * CombatAttackRegistry during static initialisation. Unlike the taijutsu styles, access is decided
 * solely by SageModeCombatRules.isToadSage, and every attack in every array is reachable once the
 * style is usable. Each attack also carries a CombatTargetingMode, set per entry for lights and
 * heavies and derived from the action id for dashes.
 */
package net.quavivel.combat.style;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.animation.CombatAnimationCatalog;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.attack.CombatTargetingMode;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.system.sage.SageModeCombatRules;

public final class ToadSageStyle implements CombatStyle {
	/**
	 * Equals LIGHTS.length, so the light modulo below covers exactly the four authored lights.
	 */
	private static final int LIGHT_COMBO_SIZE = 4;
	/**
	 * These constants depend on catalog order: positions 0 to 3 feed the lights, 4 is fetched but
	 * not used by any attack here, 5 and 6 the heavies, 7 and 8 the dashes.
	 */
	private static final String TOAD_PUNCH_1 = CombatAnimationCatalog.TOAD_SAGE.get(0);
	private static final String TOAD_PUNCH_2 = CombatAnimationCatalog.TOAD_SAGE.get(1);
	private static final String TOAD_PUNCH_3 = CombatAnimationCatalog.TOAD_SAGE.get(2);
	private static final String TOAD_PUNCH_4 = CombatAnimationCatalog.TOAD_SAGE.get(3);
	private static final String TOAD_KICK_1 = CombatAnimationCatalog.TOAD_SAGE.get(4);
	private static final String TOAD_HEAVY_STRIKE = CombatAnimationCatalog.TOAD_SAGE.get(5);
	private static final String TOAD_MOUNTAIN_PALM = CombatAnimationCatalog.TOAD_SAGE.get(6);
	private static final String TOAD_LEAPING_KICK = CombatAnimationCatalog.TOAD_SAGE.get(7);
	private static final String TOAD_KUMITE_ENTRY = CombatAnimationCatalog.TOAD_SAGE.get(8);
	/**
	 * frog_kumite is the odd entry: lowest damage, longest reach, four targets and AREA targeting,
	 * while the others are FOCUSED or CLEAVE.
	 */
	private static final CombatAttack[] LIGHTS = new CombatAttack[] {
		light(1, "iron_fist", TOAD_PUNCH_1, 6.25F, 1.22F, 3.35D, 62.0D, 3, 3, 12, 0.42F, 0.06F, 18, 0.12D, 1, CombatImpactType.PUNCH, CombatTargetingMode.FOCUSED),
		light(2, "palm_break", TOAD_PUNCH_2, 6.70F, 1.18F, 3.50D, 70.0D, 3, 3, 13, 0.56F, 0.08F, 22, 0.12D, 1, CombatImpactType.BLUNT, CombatTargetingMode.FOCUSED),
		light(3, "frog_kumite", TOAD_PUNCH_3, 4.65F, 1.12F, 5.05D, 74.0D, 4, 4, 15, 0.34F, 0.07F, 18, 0.08D, 4, CombatImpactType.CHAKRA, CombatTargetingMode.AREA),
		light(4, "powerhouse_finisher", TOAD_PUNCH_4, 8.40F, 1.08F, 3.85D, 96.0D, 5, 5, 18, 0.88F, 0.18F, 34, 0.15D, 2, CombatImpactType.BLUNT, CombatTargetingMode.CLEAVE)
	};
	private static final CombatAttack[] HEAVIES = new CombatAttack[] {
		heavy("frog_strike", TOAD_HEAVY_STRIKE, 10.20F, 0.98F, 3.95D, 82.0D, 6, 4, 9, 19, 1.02F, 0.18F, 42, 0.12D, 1, CombatImpactType.BLUNT, CombatTargetingMode.FOCUSED),
		heavy("mountain_palm", TOAD_MOUNTAIN_PALM, 9.55F, 1.04F, 4.20D, 112.0D, 6, 4, 10, 20, 0.86F, 0.14F, 38, 0.14D, 3, CombatImpactType.BLUNT, CombatTargetingMode.CLEAVE)
	};
	private static final CombatAttack[] DASHES = new CombatAttack[] {
		dash("leaping_kick", TOAD_LEAPING_KICK, 8.10F, 1.18F, 4.65D, 72.0D, 4, 3, 8, 15, 0.78F, 0.22F, 30, 0.74D, 2),
		dash("frog_kumite_entry", TOAD_KUMITE_ENTRY, 6.60F, 1.10F, 5.15D, 78.0D, 5, 4, 9, 18, 0.45F, 0.10F, 24, 0.54D, 4)
	};
	/**
	 * Must stay below the arrays, because static fields initialise in textual order.
	 */
	private static final CombatStyleActions ACTIONS = CombatStyleActions.of(LIGHTS, HEAVIES, DASHES);

	@Override
	public String id() {
		return "toad_sage";
	}

	@Override
	public CombatStyleActions authoredActions() {
		return ACTIONS;
	}

	@Override
	public boolean canUse(ServerPlayer player) {
		// Ignores NYCombatProgression and skills; the sage-mode check is the only gate.
		return SageModeCombatRules.isToadSage(player);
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
			// No skill caps apply, so combo index 6 gives 6 % 4 = 2, the frog_kumite attack.
			case LIGHT -> LIGHTS[state.getComboIndex(player.m_9236_().m_46467_()) % LIGHT_COMBO_SIZE];
			// The full HEAVIES length is passed, so both heavies can be selected without any
			// unlock.
			case HEAVY -> HEAVIES[CombatContextualAttackSelector.heavyIndex(state, direction, HEAVIES.length)];
			case DASH -> DASHES[CombatContextualAttackSelector.dashIndex(state, direction, DASHES.length)];
		};
	}

	private static CombatAttack light(
		int index,
		String actionId,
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
		CombatImpactType impactType,
		CombatTargetingMode targetingMode
	) {
		// Registry ids combine index and action, e.g. toad_sage_light_3_frog_kumite. The active
		// slot is fixed at 3, so startupTicks + 3 is startup plus active (iron_fist: 3 + 3 = 6),
		// and only index 4, powerhouse_finisher, gets 9 instead of 5.
		return CombatAttackRegistry.register(new CombatAttack(
			"toad_sage_light_" + index + "_" + actionId,
			animationId,
			animationSpeed,
			baseDamage,
			reach,
			sweep,
			1.85D,
			5,
			18,
			startupTicks,
			3,
			recoveryTicks,
			durationTicks,
			horizontalKnockback,
			upwardKnockback,
			index >= 4 ? 9 : 5,
			selfTirednessCost,
			false,
			true,
			forwardImpulse,
			maxTargets,
			4,
			impactType,
			startupTicks + 3,
			10,
			0.34D,
			0.38D,
			targetingMode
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
		CombatImpactType impactType,
		CombatTargetingMode targetingMode
	) {
		// Derived value is startup plus active plus 2, e.g. frog_strike 6 + 4 + 2 = 12; targeting
		// mode comes from the caller.
		return CombatAttackRegistry.register(new CombatAttack(
			"toad_sage_heavy_" + actionId,
			animationId,
			animationSpeed,
			baseDamage,
			reach,
			sweep,
			2.05D,
			13,
			14,
			startupTicks,
			activeTicks,
			recoveryTicks,
			durationTicks,
			horizontalKnockback,
			upwardKnockback,
			13,
			selfTirednessCost,
			true,
			true,
			forwardImpulse,
			maxTargets,
			1,
			impactType,
			startupTicks + activeTicks + 2,
			10,
			0.48D,
			0.35D,
			targetingMode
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
		// Targeting is chosen by the action id string, so frog_kumite_entry gets AREA and
		// leaping_kick gets CLEAVE; renaming that id silently changes its targeting. Derived
		// value: leaping_kick 4 + 3 = 7.
		return CombatAttackRegistry.register(new CombatAttack(
			"toad_sage_dash_" + actionId,
			animationId,
			animationSpeed,
			baseDamage,
			reach,
			sweep,
			1.85D,
			10,
			12,
			startupTicks,
			activeTicks,
			recoveryTicks,
			durationTicks,
			horizontalKnockback,
			upwardKnockback,
			9,
			selfTirednessCost,
			false,
			true,
			forwardImpulse,
			maxTargets,
			1,
			CombatImpactType.DASH,
			startupTicks + activeTicks,
			9,
			0.42D,
			0.44D,
			"frog_kumite_entry".equals(actionId) ? CombatTargetingMode.AREA : CombatTargetingMode.CLEAVE
		));
	}
}
