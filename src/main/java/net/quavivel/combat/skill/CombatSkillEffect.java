/*
 * Defines the contract for skill effects: an id, an optional required skill, lifecycle and
 * combat-event hooks, and value modifiers. Every hook defaults to doing nothing and every modifier
 * defaults to returning its input unchanged, so an implementation overrides only what it changes.
 * isEnabled gates an effect on the context's actor owning the required skill.
 */
package net.quavivel.combat.skill;

import java.util.List;

import net.quavivel.combat.action.CombatHitGroupDefinition;
import net.quavivel.combat.action.CombatReactionType;
import net.quavivel.combat.action.CombatTransition;
import net.quavivel.combat.progression.NYCombatProgression;

public interface CombatSkillEffect {
    String id();

    /**
     * An empty or blank id means the effect needs no skill; isEnabled checks with isBlank, so
     * whitespace-only also counts as no requirement.
     */
    default String requiredSkillId() {
        return "";
    }

    /**
     * Returns false for a null context or a context without an actor. With a requirement set, it
     * returns true only when NYCombatProgression.hasSkill reports that the actor owns that skill.
     */
    default boolean isEnabled(CombatSkillContext context) {
        return context != null && context.actor() != null
                && (requiredSkillId().isBlank() || NYCombatProgression.hasSkill(context.actor(), requiredSkillId()));
    }

    /**
     * Each hook takes the context built for its trigger and returns nothing, so an effect acts
     * only through side effects on the objects the context exposes.
     */
    default void onActionRequested(CombatSkillContext context) {}

    default void onActionStart(CombatSkillContext context) {}

    default void onActionEvent(CombatSkillContext context) {}

    default void onActionContact(CombatSkillContext context) {}

    default void onActionOutcome(CombatSkillContext context) {}

    default void onActionInterrupted(CombatSkillContext context) {}

    default void onDamageTaken(CombatSkillContext context) {}

    default void onCounterHit(CombatSkillContext context) {}

    default void onPerfectGuard(CombatSkillContext context) {}

    default void onParry(CombatSkillContext context) {}

    default void onGuardBreak(CombatSkillContext context) {}

    default void onLauncherConfirmed(CombatSkillContext context) {}

    default void onAirChase(CombatSkillContext context) {}

    default void onAirHit(CombatSkillContext context) {}

    default void onGroundBounce(CombatSkillContext context) {}

    default void onWallBounce(CombatSkillContext context) {}

    default void onAirTech(CombatSkillContext context) {}

    default void onGrabAttempt(CombatSkillContext context) {}

    default void onGrabConfirmed(CombatSkillContext context) {}

    default void onGrabWhiff(CombatSkillContext context) {}

    default void onThrow(CombatSkillContext context) {}

    /**
     * By default the list is returned as passed, with no copy made.
     */
    default List<CombatTransition> modifyAvailableTransitions(CombatSkillContext context,
            List<CombatTransition> transitions) {
        return transitions;
    }

    /**
     * Each numeric modifier gets the current value and returns its replacement; the default
     * returns the base value.
     */
    default int modifyStaminaCost(CombatSkillContext context, int baseCost) {
        return baseCost;
    }

    default int modifyRecovery(CombatSkillContext context, int baseTicks) {
        return baseTicks;
    }

    default int modifyPoise(CombatSkillContext context, int basePoise) {
        return basePoise;
    }

    /**
     * The default returns the group unchanged; an override may return a different definition for
     * this context.
     */
    default CombatHitGroupDefinition modifyHitGroup(CombatSkillContext context, CombatHitGroupDefinition group) {
        return group;
    }

    /**
     * The default keeps the reaction type the caller proposed.
     */
    default CombatReactionType modifyReaction(CombatSkillContext context, CombatReactionType reaction) {
        return reaction;
    }

    default int modifyJuggle(CombatSkillContext context, int points) {
        return points;
    }

    /**
     * The default returns the incoming combo scale untouched.
     */
    default float modifyComboScaling(CombatSkillContext context, float scale) {
        return scale;
    }
}
