/*
 * Defines a fixed set of unarmed taijutsu attacks and turns player input and attacks into playable
 * combat actions. The static block builds nine attacks at class load, keeps them in a local
 * ordered map and also registers each with CombatAttackRegistry. neutralAttack picks an attack
 * from air-route state, footwork state, intent and direction, falling back to registry-defined
 * dash and light-chain attacks. definition turns any chosen attack into a CombatActionDefinition:
 * it classifies the attack into a CombatActionKind, overrides frame data for four aerial moves,
 * and derives whiff recovery, counter window, movement, hit groups, armor and follow-up
 * transitions that chain attacks into one another.
 */
package net.quavivel.combat.action;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.air.CombatAirManager;
import net.quavivel.combat.air.CombatAirRouteRules;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.attack.CombatTargetingMode;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.progression.TaijutsuSkill;

public final class BasicCombatActionCatalog {
	public static final String STYLE_ID = "basic_taijutsu";
	public static final String HEAVY_DIRECT = "basic_taijutsu_native_heavy_direct";
	public static final String LAUNCHER = "basic_taijutsu_native_launcher";
	public static final String GUARD_PRESSURE = "basic_taijutsu_native_guard_pressure";
	public static final String GUARD_BREAKER = "basic_taijutsu_native_guard_breaker";
	public static final String AIR_CHASE = "basic_taijutsu_native_air_chase";
	public static final String AIR_LIGHT = "basic_taijutsu_native_air_light";
	public static final String AIR_HEAVY = "basic_taijutsu_native_air_heavy";
	public static final String SLAM = "basic_taijutsu_native_slam";
	public static final String DASH_RETREAT = "basic_taijutsu_native_dash_retreat";
	public static final String DODGE_COUNTER = "basic_taijutsu_native_dodge_counter";

	/**
	 * Insertion-ordered map keyed by attack id, filled only by register() in the static block;
	 * get() reads only this map, so any id not registered here yields null from it.
	 */
	private static final Map<String, CombatAttack> NATIVE_ATTACKS = new LinkedHashMap<>();

	static {
		// Arguments follow attack() in order, with startup, active and recovery in positions ten
		// to twelve; for example HEAVY_DIRECT has startup 5, active 3 and recovery 8, so its total
		// action length is 16 ticks.
		register(attack(HEAVY_DIRECT, "combat/nydo/basic/cyclone_kick", 1.48F, 7.6F, 3.55D, 112.0D, 1.75D, 13, 14, 5, 3, 8, 0.78F, 0.26F, 12, 24, true, true, 0.12D, 3, CombatImpactType.KICK, 9, 10, 0.30D, 0.08D, CombatTargetingMode.CLEAVE));
		register(attack(LAUNCHER, "combat/nydo/basic/rising_fist", 1.20F, 6.8F, 3.15D, 64.0D, 1.85D, 14, 16, 5, 2, 10, 0.34F, 0.72F, 15, 24, true, true, 0.08D, 1, CombatImpactType.BLUNT, 8, 11, 0.22D, 0.08D, CombatTargetingMode.FOCUSED));
		register(attack(GUARD_PRESSURE, "combat/nydo/basic/cross_left", 1.38F, 3.4F, 2.90D, 58.0D, 1.35D, 8, 10, 2, 2, 7, 0.18F, 0.05F, 6, 10, false, true, 0.06D, 1, CombatImpactType.PUNCH, 5, 7, 0.14D, 0.08D, CombatTargetingMode.FOCUSED));
		register(attack(GUARD_BREAKER, "combat/nydo/basic/heel_stomp", 1.14F, 7.0F, 3.05D, 76.0D, 1.45D, 16, 14, 6, 2, 10, 0.54F, 0.10F, 13, 38, true, true, 0.0D, 1, CombatImpactType.GROUND, 10, 10, 0.18D, 0.04D, CombatTargetingMode.FOCUSED));
		register(attack(AIR_CHASE, "combat/nydo/basic/flying_entry", 1.42F, 3.6F, 3.45D, 52.0D, 2.60D, 11, 10, 2, 3, 7, 0.28F, 0.12F, 8, 12, false, true, 0.58D, 1, CombatImpactType.DASH, 5, 9, 0.30D, 0.10D, CombatTargetingMode.FOCUSED));
		register(attack(AIR_LIGHT, "combat/licensed_boundless/aerial_flip_kick", 1.22F, 4.0F, 3.15D, 68.0D, 2.80D, 9, 12, 2, 5, 7, 0.22F, 0.10F, 7, 11, false, true, 0.0D, 1, CombatImpactType.KICK, 6, 10, 0.24D, 0.10D, CombatTargetingMode.FOCUSED));
		register(attack(AIR_HEAVY, "combat/licensed_boundless/flying_drop_kick", 1.08F, 6.3F, 3.30D, 66.0D, 2.90D, 14, 12, 4, 3, 9, 0.48F, -0.10F, 12, 22, true, true, 0.20D, 1, CombatImpactType.KICK, 7, 10, 0.24D, 0.05D, CombatTargetingMode.FOCUSED));
		register(attack(SLAM, "combat/nydo/basic/downward_slam", 1.18F, 7.2F, 3.20D, 72.0D, 3.0D, 17, 12, 4, 3, 10, 0.34F, -0.75F, 15, 26, true, true, 0.0D, 1, CombatImpactType.GROUND, 8, 10, 0.22D, 0.04D, CombatTargetingMode.FOCUSED));
		register(attack(DASH_RETREAT, "combat/licensed_boundless/counter_kick", 1.28F, 5.6F, 3.50D, 58.0D, 1.60D, 12, 10, 3, 2, 8, 0.58F, 0.18F, 10, 18, false, true, 0.32D, 1, CombatImpactType.DASH, 6, 9, 0.22D, 0.04D, CombatTargetingMode.FOCUSED));
		register(attack(DODGE_COUNTER, "combat/licensed_boundless/counter_kick", 1.34F, 5.4F, 3.25D, 48.0D, 1.60D, 11, 10, 3, 1, 7, 0.52F, 0.14F, 10, 15, false, true, 0.22D, 1, CombatImpactType.KICK, 7, 7, 0.18D, 0.04D, CombatTargetingMode.FOCUSED));
	}

	private BasicCombatActionCatalog() {
	}

	/**
	 * Same as the five-argument overload with the default STYLE_ID.
	 */
	public static CombatAttack neutralAttack(ServerPlayer player, NYCombatState state, CombatIntentType intent, CombatInputDirection direction) {
		return neutralAttack(player, state, intent, direction, STYLE_ID);
	}

	/**
	 * The checks run in order and the first match wins, so the aerial branches take priority over
	 * the footwork counter and the ground heavy, dash and light branches.
	 */
	public static CombatAttack neutralAttack(ServerPlayer player, NYCombatState state, CombatIntentType intent, CombatInputDirection direction, String styleId) {
		boolean airLicensed = CombatAirRouteRules.isUnlocked(player, styleId);
		// The aerial light needs the style's air route unlocked, player.m_20096_() returning false
		// and an open air route window from CombatAirManager.
		if (intent == CombatIntentType.LIGHT && airLicensed && !player.m_20096_() && CombatAirManager.hasAirRouteWindow(player)) {
			return get(AIR_LIGHT);
		}
		if (intent == CombatIntentType.HEAVY && airLicensed && !player.m_20096_() && CombatAirManager.hasAirRouteWindow(player)) {
			// Forward gives AIR_HEAVY; every other direction, neutral included, gives SLAM.
			return direction == CombatInputDirection.FORWARD ? get(AIR_HEAVY) : get(SLAM);
		}
		// Reached only when no aerial branch matched; with a null state this check is skipped, and
		// a light input with perfect footwork becomes DODGE_COUNTER.
		if (intent == CombatIntentType.LIGHT && state != null && state.hasPerfectFootwork(player.m_9236_().m_46467_())) {
			return get(DODGE_COUNTER);
		}
		if (intent == CombatIntentType.HEAVY) {
			// Ground heavy: forward gives LAUNCHER, any other direction gives HEAVY_DIRECT.
			return direction == CombatInputDirection.FORWARD ? get(LAUNCHER) : get(HEAVY_DIRECT);
		}
		if (intent == CombatIntentType.DASH_ATTACK) {
			// An open chase window overrides the input direction.
			if (airLicensed && CombatAirManager.hasChaseWindow(player)) {
				return get(AIR_CHASE);
			}
			if (direction == CombatInputDirection.BACKWARD) {
				return get(DASH_RETREAT);
			}
			// Forward looks up the dynamic-entry dash and any other non-backward direction looks
			// up the flying-kick dash; if the registry has no such attack, AIR_CHASE is used
			// instead.
			CombatAttack dash = CombatAttackRegistry.get(direction == CombatInputDirection.FORWARD
					? "basic_taijutsu_dash_dynamic_entry"
					: "basic_taijutsu_dash_flying_kick");
			return dash == null ? get(AIR_CHASE) : dash;
		}
		// Without a state the chain always starts at index 0.
		int combo = state == null ? 0 : state.getComboIndex(player.m_9236_().m_46467_());
		// floorMod keeps the suffix in 1..7 for any combo value; for example combo 9 gives 9 mod 7
		// = 2, so light_3, and combo -1 gives 6, so light_7.
		CombatAttack light = CombatAttackRegistry.get("basic_taijutsu_light_" + (Math.floorMod(combo, 7) + 1));
		return light == null ? get(GUARD_PRESSURE) : light;
	}

	/**
	 * Native attacks are looked up first, so a registry entry with the same id is never returned
	 * here.
	 */
	public static CombatAttack resolve(String id) {
		CombatAttack attack = NATIVE_ATTACKS.get(id);
		return attack == null ? CombatAttackRegistry.get(id) : attack;
	}

	/**
	 * Seven of the nine native attacks, in a fixed immutable list; HEAVY_DIRECT, GUARD_PRESSURE
	 * and DASH_RETREAT are left out.
	 */
	public static List<CombatAttack> npcNativeActions() {
		return List.of(
				get(LAUNCHER),
				get(GUARD_BREAKER),
				get(AIR_CHASE),
				get(AIR_LIGHT),
				get(AIR_HEAVY),
				get(SLAM),
				get(DODGE_COUNTER)
		);
	}

	/**
	 * Same as the three-argument overload with the default STYLE_ID.
	 */
	public static CombatActionDefinition definition(CombatAttack attack, CombatIntentType intent) {
		return definition(attack, intent, STYLE_ID);
	}

	public static CombatActionDefinition definition(CombatAttack attack, CombatIntentType intent, String styleId) {
		// Classification goes by id first and by intent second.
		CombatActionKind kind = kind(attack.id(), intent);
		int startup = attack.startupTicks();
		// Active is raised to at least 1 and recovery to at least 0 before any timing is derived.
		int active = Math.max(1, attack.activeTicks());
		int recovery = Math.max(0, attack.recoveryTicks());
		int totalActionTicks;
		// For the four aerial moves the startup and active ticks are replaced, and recovery takes
		// whatever remains of the attack's total, so the overall length stays the same; AIR_LIGHT
		// totals 2+5+7 = 14 ticks, giving recovery 14-3-6 = 5.
		if (AIR_LIGHT.equals(attack.id())) {
			startup = 3;
			active = 6;
			totalActionTicks = Math.max(0, attack.totalActionTicks() - startup - active);
			recovery = totalActionTicks;
		} else if (AIR_HEAVY.equals(attack.id())) {
			startup = 13;
			active = 1;
			totalActionTicks = Math.max(0, attack.totalActionTicks() - startup - active);
			recovery = totalActionTicks;
		} else if (SLAM.equals(attack.id())) {
			startup = 6;
			active = 1;
			totalActionTicks = Math.max(0, attack.totalActionTicks() - startup - active);
			recovery = totalActionTicks;
		} else if (AIR_CHASE.equals(attack.id())) {
			startup = 4;
			active = 1;
			totalActionTicks = Math.max(0, attack.totalActionTicks() - startup - active);
			recovery = totalActionTicks;
		}
		// Last active tick, inclusive; AIR_LIGHT gives 3+6-1 = 8.
		int endTick = startup + active - 1;
		// Whiff recovery is clamped into a range per kind; AIR_LIGHT with recovery 5 gives 11,
		// while AIR_HEAVY with recovery 2 gives 8 and is raised to the floor of 10.
		int whiffTicks = switch (kind) {
			case LIGHT -> Math.max(2, Math.min(5, recovery));
			case AIR_LIGHT, AIR_HEAVY -> Math.max(10, Math.min(16, recovery + 6));
			case DASH_ATTACK, AIR_CHASE -> Math.max(12, Math.min(18, recovery + 7));
			case COUNTER -> Math.max(12, Math.min(16, recovery + 7));
			default -> Math.max(14, Math.min(20, recovery + 10));
		};
		// A null or blank styleId falls back to STYLE_ID here, but addTransitions still receives
		// the raw styleId.
		CombatActionDefinition.Builder builder = CombatActionDefinition.builder(
				attack.id(),
				(styleId == null || styleId.isBlank()) ? STYLE_ID : styleId,
				kind,
				attack)
				.timeline(startup, active, recovery)
				.whiffRecoveryTicks(whiffTicks)
				.counterWindowEndTick(kind == CombatActionKind.LIGHT ? Math.max(0, startup - 1) : Math.max(endTick, attack.totalActionTicks() - 1))
				.movement(switch (kind) {
					// Lights end their counter window one tick before startup; every other kind
					// stays counterable through the last tick of the action, for example
					// HEAVY_DIRECT gives max(7, 15) = 15.
					case DASH_ATTACK, AIR_CHASE, COUNTER -> CombatMovementMode.SCRIPTED_IMPULSE;
					case HEAVY, LAUNCHER, SLAM, GUARD_BREAKER -> CombatMovementMode.COMMITTED;
					default -> CombatMovementMode.REDUCED;
				})
				.rotation(kind == CombatActionKind.LIGHT ? CombatRotationMode.TARGET_ASSIST : CombatRotationMode.COMMITTED_DIRECTION)
				.weaponPolicy(CombatWeaponPolicy.UNARMED_ONLY);

		// After the override AIR_LIGHT has 6 active ticks, so it takes this branch and its damage
		// is split 0.45 and 0.55 over single-tick hits at ticks 3 and 8.
		if (AIR_LIGHT.equals(attack.id()) && active >= 3) {
			builder.hitGroup(group("air_kick_one", startup, startup, attack, 0.45F, 18, 7, CombatReactionType.AIR_HIT, 1))
					.hitGroup(group("air_kick_two", endTick, endTick, attack, 0.55F, 24, 10, CombatReactionType.AIR_HIT, 1));
		} else {
			// One full-damage group spans startup through endTick; ground bounce is set only for
			// AIR_HEAVY, and wall bounce for AIR_HEAVY and AIR_CHASE.
			builder.hitGroup(group("primary", startup, endTick, attack, 1.0F, poise(kind), attack.stunTicks(),
					reaction(kind), juggle(kind), kind == CombatActionKind.AIR_HEAVY, kind == CombatActionKind.AIR_HEAVY || kind == CombatActionKind.AIR_CHASE));
		}

		if (kind == CombatActionKind.HEAVY || kind == CombatActionKind.LAUNCHER || kind == CombatActionKind.GUARD_BREAKER) {
			// Armor starts one tick before startup and ends at endTick; LAUNCHER, with startup 5
			// and active 2, is armored on ticks 4 to 6.
			builder.armorWindow(Math.max(0, startup - 1), endTick, 18);
		}

		addTransitions(builder, attack, kind, styleId);
		return builder.build();
	}

	public static boolean isNative(String actionId) {
		return actionId != null && NATIVE_ATTACKS.containsKey(actionId);
	}

	/**
	 * AIR_HEAVY and SLAM match none of the branches below and get no transitions.
	 */
	private static void addTransitions(CombatActionDefinition.Builder builder, CombatAttack attack, CombatActionKind kind, String styleId) {
		// The cancel window opens no earlier than the end of active ticks and no later than the
		// final tick; HEAVY_DIRECT gives max(8, min(9, 15)) = 9, with end 15.
		int start = Math.max(attack.startupTicks() + attack.activeTicks(), Math.min(attack.cancelStartTick(), attack.totalActionTicks() - 1));
		// Keeps end from falling below start when the total is short.
		int end = Math.max(start, attack.totalActionTicks() - 1);
		if (kind == CombatActionKind.LIGHT) {
			// Gives 0 for any light-kind attack outside the numbered chain, such as
			// GUARD_PRESSURE, which then gets no chain transitions.
			int index = lightIndex(attack.id());
			// Links 1 to 6 continue to the next link; link 7 has no successor.
			if (index > 0 && index < 7) {
				builder.transition(CombatTransition.on(CombatIntentType.LIGHT, "basic_taijutsu_light_" + (index + 1), start, end, CombatOutcome.HIT, CombatOutcome.COUNTER_HIT, CombatOutcome.ARMOR_HIT));
			}
			// Every chain link can restart at light_1 after a hit.
			if (index > 0) {
				builder.transition(CombatTransition.on(CombatIntentType.LIGHT, "basic_taijutsu_light_1", start, end, CombatOutcome.HIT, CombatOutcome.COUNTER_HIT, CombatOutcome.ARMOR_HIT));
			}
			// Forward heavy into LAUNCHER at priority 20, gated on the COMBO_FLOW skill.
			builder.transition(requires(directionTransition(CombatIntentType.HEAVY, LAUNCHER, start, end, Set.of(CombatInputDirection.FORWARD), 20,
					CombatOutcome.HIT, CombatOutcome.COUNTER_HIT), TaijutsuSkill.COMBO_FLOW));
			builder.transition(requires(CombatTransition.on(CombatIntentType.HEAVY, HEAVY_DIRECT, start, end,
					CombatOutcome.HIT, CombatOutcome.COUNTER_HIT), TaijutsuSkill.COMBO_FLOW));
			// A blocked light continues into GUARD_PRESSURE with no skill gate.
			builder.transition(CombatTransition.on(CombatIntentType.LIGHT, GUARD_PRESSURE, start, end, CombatOutcome.BLOCKED));
			builder.transition(requires(CombatTransition.on(CombatIntentType.HEAVY, GUARD_BREAKER, start, end, CombatOutcome.BLOCKED, CombatOutcome.TIMED_GUARD), TaijutsuSkill.POWER_STRIKES));
		} else if (kind == CombatActionKind.LAUNCHER) {
			// Both dash inputs lead to AIR_CHASE, but only when the air route rules keep the
			// transition.
			addAirTransition(builder, CombatTransition.on(CombatIntentType.MOVEMENT_DASH, AIR_CHASE, start, end, CombatOutcome.HIT, CombatOutcome.COUNTER_HIT), styleId);
			addAirTransition(builder, CombatTransition.on(CombatIntentType.DASH_ATTACK, AIR_CHASE, start, end, CombatOutcome.HIT, CombatOutcome.COUNTER_HIT), styleId);
			builder.transition(requires(CombatTransition.on(CombatIntentType.HEAVY, GUARD_BREAKER, start, end, CombatOutcome.BLOCKED, CombatOutcome.TIMED_GUARD), TaijutsuSkill.POWER_STRIKES));
		} else if (kind == CombatActionKind.AIR_CHASE || kind == CombatActionKind.AIR_LIGHT) {
			addAirTransition(builder, CombatTransition.on(CombatIntentType.LIGHT, AIR_LIGHT, start, end, CombatOutcome.HIT, CombatOutcome.COUNTER_HIT), styleId);
			// Forward heavy goes to AIR_HEAVY at priority 30, and neutral, backward, left or right
			// go to SLAM at priority 20.
			addAirTransition(builder, directionTransition(CombatIntentType.HEAVY, AIR_HEAVY, start, end, Set.of(CombatInputDirection.FORWARD), 30,
					CombatOutcome.HIT, CombatOutcome.COUNTER_HIT), styleId);
			addAirTransition(builder, directionTransition(CombatIntentType.HEAVY, SLAM, start, end,
					Set.of(CombatInputDirection.NEUTRAL, CombatInputDirection.BACKWARD, CombatInputDirection.LEFT, CombatInputDirection.RIGHT), 20,
					CombatOutcome.HIT, CombatOutcome.COUNTER_HIT), styleId);
		} else if (kind == CombatActionKind.HEAVY || kind == CombatActionKind.DASH_ATTACK) {
			// On a block or timed guard the heavy goes to GUARD_BREAKER; on a guard break it goes
			// to LAUNCHER; both are gated on POWER_STRIKES.
			builder.transition(requires(CombatTransition.on(CombatIntentType.HEAVY, GUARD_BREAKER, start, end, CombatOutcome.BLOCKED, CombatOutcome.TIMED_GUARD), TaijutsuSkill.POWER_STRIKES));
			builder.transition(requires(CombatTransition.on(CombatIntentType.HEAVY, LAUNCHER, start, end, CombatOutcome.GUARD_BREAK), TaijutsuSkill.POWER_STRIKES));
		} else if (kind == CombatActionKind.GUARD_BREAKER) {
			builder.transition(requires(CombatTransition.on(CombatIntentType.HEAVY, LAUNCHER, start, end, CombatOutcome.GUARD_BREAK), TaijutsuSkill.POWER_STRIKES));
		} else if (kind == CombatActionKind.COUNTER) {
			builder.transition(requires(CombatTransition.on(CombatIntentType.HEAVY, LAUNCHER, start, end, CombatOutcome.HIT, CombatOutcome.COUNTER_HIT), TaijutsuSkill.COMBO_FLOW));
		}
	}

	/**
	 * Builds a transition with any actor or target state, no skill, zero stamina, consumed input,
	 * preserved target, no target switch and the given priority; duplicate outcomes make Set.of
	 * throw, and an empty outcome list makes EnumSet.copyOf throw.
	 */
	private static CombatTransition directionTransition(CombatIntentType intent, String target, int start, int end, Set<CombatInputDirection> directions, int priority, CombatOutcome... outcomes) {
		return new CombatTransition(intent, EnumSet.copyOf(Set.of(outcomes)), start, end, directions,
				CombatTransition.ActorState.ANY, CombatTransition.TargetState.ANY, "", 0,
				target, true, true, false, priority);
	}

	/**
	 * Copies every field of the transition and replaces only the skill id, using "" for a null
	 * skill.
	 */
	private static CombatTransition requires(CombatTransition transition, TaijutsuSkill skill) {
		return new CombatTransition(transition.input(), transition.outcomes(), transition.windowStartTick(),
				transition.windowEndTick(), transition.directions(), transition.actorState(), transition.targetState(),
				skill == null ? "" : skill.id(), transition.staminaRequired(), transition.targetActionId(),
				transition.consumeInput(), transition.preserveTarget(), transition.allowTargetSwitch(), transition.priority());
	}

	/**
	 * The transition is dropped whenever the air route rules return null for this style.
	 */
	private static void addAirTransition(CombatActionDefinition.Builder builder, CombatTransition transition, String styleId) {
		CombatTransition filtered = CombatAirRouteRules.requireStyleSkill(transition, styleId);
		if (filtered != null) {
			builder.transition(filtered);
		}
	}

	/**
	 * Same as the full overload with no ground or wall bounce.
	 */
	private static CombatHitGroupDefinition group(String id, int start, int end, CombatAttack attack, float damageMultiplier,
			int poiseDamage, int stunTicks, CombatReactionType reaction, int juggleIncrease) {
		return group(id, start, end, attack, damageMultiplier, poiseDamage, stunTicks, reaction, juggleIncrease, false, false);
	}

	private static CombatHitGroupDefinition group(String id, int start, int end, CombatAttack attack, float damageMultiplier,
			int poiseDamage, int stunTicks, CombatReactionType reaction, int juggleIncrease, boolean groundBounce, boolean wallBounce) {
		// maxTargets is raised to at least 1; both block flags come from attack.blockable(), and
		// the third-to-last flag is true only for LAUNCHED or AIR_HIT reactions.
		return new CombatHitGroupDefinition(id, start, end, attack.hitbox(), Math.max(1, attack.maxTargets()),
				damageMultiplier, poiseDamage, stunTicks, reaction, juggleIncrease, groundBounce, wallBounce,
				1.0F, 1.0F, 1.0F, attack.impactType(), attack.blockable(), attack.blockable(),
				1.0F, 1.0F, true, reaction == CombatReactionType.LAUNCHED || reaction == CombatReactionType.AIR_HIT, true);
	}

	/**
	 * Native ids decide the kind regardless of intent; otherwise DASH_ATTACK intent wins, then
	 * HEAVY intent or the HEAVY_DIRECT id, and everything else is LIGHT, including DASH_RETREAT
	 * when it is not reached through a dash attack.
	 */
	private static CombatActionKind kind(String id, CombatIntentType intent) {
		if (LAUNCHER.equals(id)) {
			return CombatActionKind.LAUNCHER;
		}
		if (AIR_CHASE.equals(id)) {
			return CombatActionKind.AIR_CHASE;
		}
		if (AIR_LIGHT.equals(id)) {
			return CombatActionKind.AIR_LIGHT;
		}
		if (AIR_HEAVY.equals(id)) {
			return CombatActionKind.AIR_HEAVY;
		}
		if (SLAM.equals(id)) {
			return CombatActionKind.SLAM;
		}
		if (GUARD_BREAKER.equals(id)) {
			return CombatActionKind.GUARD_BREAKER;
		}
		if (DODGE_COUNTER.equals(id)) {
			return CombatActionKind.COUNTER;
		}
		if (intent == CombatIntentType.DASH_ATTACK) {
			return CombatActionKind.DASH_ATTACK;
		}
		if (intent == CombatIntentType.HEAVY || HEAVY_DIRECT.equals(id)) {
			return CombatActionKind.HEAVY;
		}
		return CombatActionKind.LIGHT;
	}

	private static CombatReactionType reaction(CombatActionKind kind) {
		return switch (kind) {
			case LAUNCHER -> CombatReactionType.LAUNCHED;
			case SLAM -> CombatReactionType.SLAMMED;
			case AIR_CHASE, AIR_LIGHT, AIR_HEAVY -> CombatReactionType.AIR_HIT;
			case HEAVY, GUARD_BREAKER, COUNTER -> CombatReactionType.HEAVY_HITSTUN;
			default -> CombatReactionType.LIGHT_HITSTUN;
		};
	}

	private static int juggle(CombatActionKind kind) {
		return switch (kind) {
			case AIR_CHASE, AIR_LIGHT -> 1;
			case LAUNCHER, AIR_HEAVY -> 2;
			default -> 0;
		};
	}

	private static int poise(CombatActionKind kind) {
		return switch (kind) {
			case AIR_HEAVY, DASH_ATTACK -> 30;
			case HEAVY, LAUNCHER, SLAM, GUARD_BREAKER -> 38;
			default -> 20;
		};
	}

	/**
	 * Maps the seven chain ids to 1 through 7; null or any other id gives 0.
	 */
	private static int lightIndex(String id) {
		if (id == null) {
			return 0;
		}
		return switch (id) {
			case "basic_taijutsu_light_1" -> 1;
			case "basic_taijutsu_light_2" -> 2;
			case "basic_taijutsu_light_3" -> 3;
			case "basic_taijutsu_light_4" -> 4;
			case "basic_taijutsu_light_5" -> 5;
			case "basic_taijutsu_light_6" -> 6;
			case "basic_taijutsu_light_7" -> 7;
			default -> 0;
		};
	}

	/**
	 * A later entry with the same id replaces the earlier one in the local map; the attack is also
	 * registered, and the registry's return value is passed back.
	 */
	private static CombatAttack register(CombatAttack attack) {
		NATIVE_ATTACKS.put(attack.id(), attack);
		return CombatAttackRegistry.register(attack);
	}

	/**
	 * Reads only the native map, so it returns null for registry-only ids.
	 */
	private static CombatAttack get(String id) {
		return NATIVE_ATTACKS.get(id);
	}

	private static CombatAttack attack(String id, String animation, float animationSpeed, float damage, double range, double width, double vertical,
			int cooldown, int comboWindow, int startup, int active, int recovery, float knockback, float verticalKnockback,
			int stunTicks, int guardDamage, boolean heavy, boolean blockable, double forwardImpulse,
			int maxTargets, CombatImpactType impactType, int cancelStartTick, int inputBufferTicks,
			double sweep, double targetTrackingStrength, CombatTargetingMode targetingMode) {
		// The total is always computed as startup + active + recovery, which the aerial overrides
		// in definition depend on.
		return new CombatAttack(id, animation, animationSpeed, damage, range, width, vertical, cooldown,
				comboWindow, startup, active, recovery, startup + active + recovery, knockback,
				verticalKnockback, stunTicks, guardDamage, heavy, blockable, forwardImpulse, maxTargets, 1,
				impactType, cancelStartTick, inputBufferTicks, sweep, targetTrackingStrength, targetingMode);
	}
}
