/*
 * A rule letting an input, entered within a tick window after certain outcomes, lead to the action
 * named by targetActionId. It can be narrowed by direction, actor and target state, required skill
 * and stamina, and ranked by priority. The constructor defaults every optional condition to its
 * broadest form.
 */
package net.quavivel.combat.action;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.input.CombatIntentType;

public record CombatTransition(
        CombatIntentType input,
        Set<CombatOutcome> outcomes,
        int windowStartTick,
        int windowEndTick,
        Set<CombatInputDirection> directions,
        ActorState actorState,
        TargetState targetState,
        String requiredSkill,
        int staminaRequired,
        String targetActionId,
        boolean consumeInput,
        boolean preserveTarget,
        boolean allowTargetSwitch,
        int priority
) {
    public CombatTransition {
        input = Objects.requireNonNull(input, "input");
        // A null or empty outcome set means the transition fires on HIT only. Otherwise the set is
        // copied into an immutable one, which also rejects null elements.
        outcomes = outcomes == null || outcomes.isEmpty() ? Set.of(CombatOutcome.HIT) : Set.copyOf(outcomes);
        if (windowStartTick < 0 || windowEndTick < windowStartTick) throw new IllegalArgumentException("invalid transition window");
        // No directions means all five listed directions are accepted.
        directions = directions == null || directions.isEmpty()
                ? Set.of(CombatInputDirection.NEUTRAL, CombatInputDirection.FORWARD, CombatInputDirection.BACKWARD, CombatInputDirection.LEFT, CombatInputDirection.RIGHT)
                : Set.copyOf(directions);
        actorState = actorState == null ? ActorState.ANY : actorState;
        targetState = targetState == null ? TargetState.ANY : targetState;
        requiredSkill = requiredSkill == null ? "" : requiredSkill;
        staminaRequired = Math.max(0, staminaRequired);
        // The target action is required, because a transition without a destination has nothing to
        // start.
        if (targetActionId == null || targetActionId.isBlank()) throw new IllegalArgumentException("target action id cannot be blank");
    }

    public enum ActorState {
        ANY,
        GROUNDED,
        AIRBORNE
    }

    public enum TargetState {
        ANY,
        GROUNDED,
        AIRBORNE,
        GUARD_BROKEN
    }

    /**
     * Shortcut with neutral conditions: any direction and state, no skill or stamina, input
     * consumed, target preserved, no target switching and priority 0. Null outcome entries are
     * dropped. For example, on(input, id, 0, 4, (CombatOutcome) null) builds an empty set, which
     * the constructor then turns into HIT.
     */
    public static CombatTransition on(
            CombatIntentType input,
            String targetActionId,
            int startTick,
            int endTick,
            CombatOutcome... outcomes
    ) {
        EnumSet<CombatOutcome> allowed = EnumSet.noneOf(CombatOutcome.class);
        if (outcomes == null || outcomes.length == 0) allowed.add(CombatOutcome.HIT);
        if (outcomes != null) {
            for (CombatOutcome outcome : outcomes) {
                if (outcome != null) allowed.add(outcome);
            }
        }
        return new CombatTransition(
                input,
                allowed,
                startTick,
                endTick,
                Set.of(),
                ActorState.ANY,
                TargetState.ANY,
                "",
                0,
                targetActionId,
                true,
                true,
                false,
                0
        );
    }
}
