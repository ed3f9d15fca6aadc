/*
 * Carries the context handed to skill-effect hooks: the trigger, actor, combat state, action,
 * active attack, target, hit group, outcome, intent and grapple session. intent and action build
 * the first context. contact and grapple then derive follow-up contexts that keep the actor,
 * state, action, active attack and intent. The compact constructor replaces a null trigger with
 * ACTION_EVENT and a null outcome with NONE.
 */
package net.quavivel.combat.skill;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.combat.action.CombatActionDefinition;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.action.CombatHitGroupDefinition;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.input.CombatIntentType;

public record CombatSkillContext(CombatSkillTrigger trigger, ServerPlayer actor, NYCombatState state,
        CombatActionDefinition action, ActiveCombatAttack active, LivingEntity target, CombatHitGroupDefinition hitGroup,
        CombatOutcome outcome, CombatIntentType intent, long grappleSessionId) {
    public CombatSkillContext {
        trigger = trigger == null ? CombatSkillTrigger.ACTION_EVENT : trigger;
        outcome = outcome == null ? CombatOutcome.NONE : outcome;
    }

    /**
     * Used for input-driven triggers. The action, attack, target and hit group stay null, and the
     * grapple session is 0.
     */
    public static CombatSkillContext intent(CombatSkillTrigger trigger, ServerPlayer actor, NYCombatState state,
            CombatIntentType intent) {
        return new CombatSkillContext(trigger, actor, state, null, null, null, null, CombatOutcome.NONE, intent, 0L);
    }

    /**
     * The outcome is read from the active attack's aggregate outcome when one exists, so a context
     * built before the attack starts gets NONE.
     */
    public static CombatSkillContext action(CombatSkillTrigger trigger, ServerPlayer actor, NYCombatState state,
            CombatActionDefinition definition, ActiveCombatAttack active, CombatIntentType intent) {
        return new CombatSkillContext(trigger, actor, state, definition, active, null, null,
                active == null ? CombatOutcome.NONE : active.aggregateOutcome(), intent, 0L);
    }

    /**
     * Replaces the target, hit group, outcome and trigger, and carries over any grapple session id
     * unchanged.
     */
    public CombatSkillContext contact(CombatSkillTrigger nextTrigger, LivingEntity nextTarget,
            CombatHitGroupDefinition group, CombatOutcome nextOutcome) {
        return new CombatSkillContext(nextTrigger, actor, state, action, active, nextTarget, group, nextOutcome, intent,
                grappleSessionId);
    }

    /**
     * Unlike contact, this keeps the current hit group and replaces the grapple session id.
     */
    public CombatSkillContext grapple(CombatSkillTrigger nextTrigger, long sessionId, LivingEntity nextTarget,
            CombatOutcome nextOutcome) {
        return new CombatSkillContext(nextTrigger, actor, state, action, active, nextTarget, hitGroup, nextOutcome,
                intent, sessionId);
    }

    /**
     * Falls back to LEGACY when the context has no action definition, as in intent-built contexts.
     */
    public CombatActionKind kind() {
        return action == null ? CombatActionKind.LEGACY : action.kind();
    }
}
