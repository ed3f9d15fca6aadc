/*
 * Wraps one compiled attack as an action the AI can run: the source attack, its resolved combat
 * definition, the base timeline, and a non-empty map from hit marker id to the hit group and
 * profile that marker fires. Callers use it for range checks and hit lookups, and call tunedAction
 * for a timeline rescaled by speed and turn multipliers. Each rescaled timeline is built once per
 * clamped multiplier pair and reused from a concurrent cache. Instances are only constructed
 * inside this package.
 */
package net.quavivel.ai;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.combat.action.CombatActionDefinition;
import net.quavivel.combat.action.CombatHitGroupDefinition;
import net.quavivel.combat.attack.CombatAttack;

/** Per-style taijutsu action adapted from a compiled authored sequence. */
public final class NYDOAITaijutsuAction {
	private final ResourceLocation id;
	private final String styleId;
	private final CombatAttack attack;
	private final CombatActionDefinition combatDefinition;
	private final NYDOAIActionDefinition action;
	private final Map<ResourceLocation, HitEvent> hitEvents;
	private final Kind kind;
	private final int sequenceIndex;
	/**
	 * Keyed by the two clamped floats' bit patterns packed into one long. The concurrent map lets
	 * several threads call tunedAction at once, and entries are never removed.
	 */
	private final Map<Long, NYDOAIActionDefinition> tunedActions = new java.util.concurrent.ConcurrentHashMap<>();

	public enum Kind {
		LIGHT,
		HEAVY,
		DASH,
		LAUNCHER,
		AIR_CHASE,
		AIR_LIGHT,
		AIR_HEAVY,
		SLAM,
		GUARD_BREAKER,
		COUNTER
	}

	NYDOAITaijutsuAction(ResourceLocation id, String styleId, CombatAttack attack,
			CombatActionDefinition combatDefinition, NYDOAIActionDefinition action,
			Map<ResourceLocation, HitEvent> hitEvents, Kind kind, int sequenceIndex) {
		this.id = Objects.requireNonNull(id, "id");
		this.styleId = Objects.requireNonNull(styleId, "styleId");
		this.attack = Objects.requireNonNull(attack, "attack");
		this.combatDefinition = Objects.requireNonNull(combatDefinition, "combatDefinition");
		this.action = Objects.requireNonNull(action, "action");
		// Map.copyOf rejects null keys and values and gives an unmodifiable map whose iteration
		// order is unspecified.
		this.hitEvents = Map.copyOf(Objects.requireNonNull(hitEvents, "hitEvents"));
		if (this.hitEvents.isEmpty()) {
			throw new IllegalArgumentException("taijutsu action requires hit events");
		}
		this.kind = Objects.requireNonNull(kind, "kind");
		this.sequenceIndex = sequenceIndex;
	}

	public boolean isInRange(double distanceSqr) {
		double range = this.attack.range();
		// Compares squared values, so no square root is taken; NaN, infinite or negative inputs
		// are out of range. Example: attack range 3 gives a limit of 9, so 8.5 is in range and 9.5
		// is not.
		return Double.isFinite(distanceSqr) && distanceSqr >= 0.0D && distanceSqr <= range * range;
	}

	public ResourceLocation id() {
		return this.id;
	}

	public String styleId() {
		return this.styleId;
	}

	public CombatAttack attack() {
		return this.attack;
	}

	public CombatActionDefinition combatDefinition() {
		return this.combatDefinition;
	}

	public NYDOAIActionDefinition action() {
		return this.action;
	}

	public NYDOAIHitProfile hitProfile() {
		// The constructor guarantees at least one entry, so next() cannot fail. With several hit
		// events, the copied map's iteration order decides which profile is returned.
		return this.hitEvents.values().iterator().next().profile();
	}

	public HitEvent hitEvent(ResourceLocation markerId) {
		// Both a null marker id and an unknown marker give null.
		return markerId == null ? null : this.hitEvents.get(markerId);
	}

	public Map<ResourceLocation, HitEvent> hitEvents() {
		return this.hitEvents;
	}

	public Kind kind() {
		return this.kind;
	}

	public int sequenceIndex() {
		return this.sequenceIndex;
	}

	/** Returns the timeline rescaled for the given speed and turn multipliers, cached per pair. */
	public NYDOAIActionDefinition tunedAction(float speedMultiplier, float turnMultiplier) {
		// Non-finite multipliers become 1. Speed is clamped to 0.75–1.5 and turn to 0.75–2.25.
		float speed = boundedMultiplier(speedMultiplier, 0.75F, 1.5F);
		float turn = boundedMultiplier(turnMultiplier, 0.75F, 2.25F);
		// Multipliers within 0.001 of 1 return the base timeline itself and add nothing to the
		// cache.
		if (Math.abs(speed - 1.0F) < 0.001F && Math.abs(turn - 1.0F) < 0.001F) {
			return this.action;
		}
		// Speed fills the high 32 bits and turn the low 32; the mask stops turn's int bits from
		// sign-extending into the speed half.
		long key = ((long) Float.floatToIntBits(speed) << 32)
				^ (Float.floatToIntBits(turn) & 0xffffffffL);
		// computeIfAbsent builds each pair's timeline once and returns the cached one afterwards.
		return this.tunedActions.computeIfAbsent(key, ignored -> tune(speed, turn));
	}

	private NYDOAIActionDefinition tune(float speed, float turn) {
		// Phases are divided by speed, so a higher multiplier shortens them: a windup of 9 at
		// speed 1.5 becomes round(6.0) = 6. Windup, active and recovery keep at least 1 tick,
		// while the cooldowns may reach 0.
		int windup = scalePhase(this.action.windupTicks(), speed, 1);
		int active = scalePhase(this.action.activeTicks(), speed, 1);
		int recovery = scalePhase(this.action.recoveryTicks(), speed, 1);
		// Priority and policies are copied unchanged; the turn rate is multiplied by the turn
		// factor and capped at 180 degrees per tick.
		NYDOAIActionDefinition.Builder builder = NYDOAIActionDefinition.builder(this.action.id())
				.windupTicks(windup)
				.activeTicks(active)
				.recoveryTicks(recovery)
				.cooldownTicks(scalePhase(this.action.cooldownTicks(), speed, 0))
				.cancelCooldownTicks(scalePhase(this.action.cancelCooldownTicks(), speed, 0))
				.priority(this.action.priority())
				.cooldownPolicy(this.action.cooldownPolicy())
				.targetLossPolicy(this.action.targetLossPolicy())
				.aimPolicy(this.action.aimPolicy())
				.movement(this.action.movementPolicy(), this.action.movementScale())
				.maxTurnDegreesPerTick(Math.min(180.0F, this.action.maxTurnDegreesPerTick() * turn))
				.interruptibleDuring(this.action.interruptiblePhases()
						.toArray(NYDOAIActionPhase[]::new));
		// Markers are placed again using the new phase lengths, so each one stays in the phase it
		// started in.
		for (NYDOAIActionMarker marker : this.action.markers()) {
			builder.marker(marker.id(), scaleMarker(marker.tickOffset(), windup, active, recovery, speed));
		}
		return builder.build();
	}

	/**
	 * Example: source windup 10, active 4, speed 2 give new windup 5 and active 2. Tick 12 is 2
	 * ticks into active, round(2/2) = 1, so the result is 5 + 1 = 6.
	 */
	private int scaleMarker(int originalTick, int windup, int active, int recovery, float speed) {
		int sourceWindup = this.action.windupTicks();
		int sourceActive = this.action.activeTicks();
		if (originalTick < sourceWindup) {
			// Windup markers are capped at the last windup tick.
			return Math.min(Math.max(0, windup - 1), Math.round(originalTick / speed));
		}
		if (originalTick < sourceWindup + sourceActive) {
			int activeOffset = Math.round((originalTick - sourceWindup) / speed);
			return windup + Math.min(active - 1, Math.max(0, activeOffset));
		}
		// Ticks at or past the end of the active phase land in recovery and are clamped to its
		// last tick, even if they lay past the source recovery.
		int recoveryOffset = Math.round((originalTick - sourceWindup - sourceActive) / speed);
		return windup + active + Math.min(Math.max(0, recovery - 1), Math.max(0, recoveryOffset));
	}

	private static int scalePhase(int ticks, float speed, int minimum) {
		if (ticks <= 0) {
			// A zero or negative length returns the minimum without scaling.
			return minimum == 0 ? 0 : minimum;
		}
		// Example: 5 ticks at speed 1.5 is round(3.33) = 3.
		return Math.max(minimum, Math.round(ticks / speed));
	}

	private static float boundedMultiplier(float value, float minimum, float maximum) {
		if (!Float.isFinite(value)) {
			return 1.0F;
		}
		return Math.max(minimum, Math.min(maximum, value));
	}

	/**
	 * Pairs a hit group with the AI hit profile derived from it; both parts are required.
	 */
	public record HitEvent(CombatHitGroupDefinition group, NYDOAIHitProfile profile) {
		public HitEvent {
			Objects.requireNonNull(group, "group");
			Objects.requireNonNull(profile, "profile");
		}
	}
}
