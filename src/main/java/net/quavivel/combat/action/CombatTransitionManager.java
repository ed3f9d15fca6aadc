/*
 * Validates and applies combo transitions from a player's running attack into a follow-up attack,
 * driven by the input currently buffered in the player's combat state. prepare runs its checks in
 * order and returns either a rejection with its reason or an accepted PreparedCombatTransition
 * carrying the chosen transition, next attack, action definition, stamina cost, target to keep and
 * use rules. commit is called afterwards with the same state; it starts the prepared attack, then
 * consumes input, spends stamina, locks the target and starts dash cooldowns. resolveAttack picks
 * the follow-up, either a fixed catalog entry or one chosen from the style and air context.
 */
package net.quavivel.combat.action;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.combat.air.CombatAirManager;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.attack.AttackExecutor;
import net.quavivel.combat.attack.AttackResult;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackTuner;
import net.quavivel.combat.core.NYCombatCooldownProfiles;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatStaminaProfiles;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.guard.CombatGuardPressureManager;
import net.quavivel.combat.input.CombatBufferedInput;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.reaction.CombatReactionManager;
import net.quavivel.combat.skill.CombatSkillContext;
import net.quavivel.combat.skill.CombatSkillEffectRegistry;
import net.quavivel.combat.skill.CombatSkillTrigger;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;

public final class CombatTransitionManager {
    public static PreparedCombatTransition prepare(ServerPlayer player, NYCombatState core, CombatStyle style, WeaponProfile weapon, long now) {
        ActiveCombatAttack active = core.getActiveAttack();
        CombatBufferedInput input = core.peekBufferedInput(now);
        // A missing input is reported as INVALID_INPUT even when there is also no active attack;
        // only a missing active attack with an input present gives SERVER_REJECTED.
        if (active == null || input == null) return PreparedCombatTransition.reject(input == null ? PreparedCombatTransition.Result.INVALID_INPUT : PreparedCombatTransition.Result.SERVER_REJECTED, active, input);
        // The input must still be live and tied to this attack's action instance, so a press
        // buffered during an earlier action cannot chain into this one.
        if (!input.isValidFor(now, active.actionInstanceId())) return PreparedCombatTransition.reject(PreparedCombatTransition.Result.EXPIRED_INPUT, active, input);
        if (core.isParryStaggered(now) || core.isGuarding(now) || core.isGuardBroken(now) || CombatReactionManager.locksOffense(player)) return PreparedCombatTransition.reject(PreparedCombatTransition.Result.BLOCKED_BY_REACTION, active, input);
        LivingEntity preview = entity(player, active.primaryTarget());
        // A blocked hit can only chain on if guard pressure allows it against that target; with no
        // live target entity this check is skipped.
        if (active.primaryOutcome() == CombatOutcome.BLOCKED && preview != null && !CombatGuardPressureManager.allowsBlockedTransition(player, preview, now)) return PreparedCombatTransition.reject(PreparedCombatTransition.Result.INVALID_OUTCOME, active, input);
        boolean airborne = CombatAirManager.isAirborneTarget(preview);
        boolean guardBroken = preview instanceof ServerPlayer targetPlayer && NYCombatManager.getState(targetPlayer).isGuardBroken(now);
        CombatSkillContext context = CombatSkillContext.action(CombatSkillTrigger.ACTION_REQUESTED, player, core, active.definition(), active, input.type());
        CombatSkillEffectRegistry.onActionRequested(context);
        // Skill effects may add or change the definition's transitions first; entries gated on a
        // skill the player lacks are then dropped before resolution.
        List<CombatTransition> transitions = CombatSkillEffectRegistry.modifyAvailableTransitions(context, active.definition().transitions()).stream()
                .filter(item -> item.requiredSkill().isBlank() || NYCombatProgression.hasSkill(player, item.requiredSkill()))
                .toList();
        CombatTransition transition = active.resolveTransition(input, now, player.m_20096_(), airborne, guardBroken, transitions);
        if (transition == null) return PreparedCombatTransition.reject(PreparedCombatTransition.Result.INVALID_OUTCOME, active, input);
        // The chosen transition's skill is checked again here, so this case is reported with its
        // own reason, MISSING_SKILL.
        if (!transition.requiredSkill().isBlank() && !NYCombatProgression.hasSkill(player, transition.requiredSkill())) return PreparedCombatTransition.reject(PreparedCombatTransition.Result.MISSING_SKILL, active, input);
        // A target must be kept when the transition asks for it or forbids switching.
        boolean preserveTarget = transition.preserveTarget() || !transition.allowTargetSwitch();
        // With no target entity, the reason depends on why it had to be kept: INVALID_TARGET if
        // switching was allowed, TARGET_SWITCH_NOT_ALLOWED if not.
        if (preserveTarget && preview == null) return PreparedCombatTransition.reject(transition.allowTargetSwitch() ? PreparedCombatTransition.Result.INVALID_TARGET : PreparedCombatTransition.Result.TARGET_SWITCH_NOT_ALLOWED, active, input);
        CombatAttack next = resolveAttack(player, core, style, weapon, input, transition);
        if (next == null) return PreparedCombatTransition.reject(PreparedCombatTransition.Result.SERVER_REJECTED, active, input);
        CombatActionDefinition nextDefinition = CombatActionDefinitions.resolve(next, style.id(), input.type());
        // The resolved definition must belong to the player's current style, so a follow-up from
        // another style is refused.
        if (nextDefinition == null || !style.id().equals(nextDefinition.styleId())) return PreparedCombatTransition.reject(PreparedCombatTransition.Result.SERVER_REJECTED, active, input);
        if (next.animation() == null || next.animation().isBlank() || "none".equals(next.animation())) return PreparedCombatTransition.reject(PreparedCombatTransition.Result.MISSING_ANIMATION, active, input);
        if (nextDefinition.kind() == net.quavivel.combat.action.CombatActionKind.AIR_CHASE && !CombatAirManager.canAirChase(player)) return PreparedCombatTransition.reject(PreparedCombatTransition.Result.INVALID_TARGET, active, input);
        if (preview != null && preserveTarget) {
            if (!preview.m_6084_() || preview.m_9236_() != player.m_9236_() || !player.m_142582_(preview)) return PreparedCombatTransition.reject(PreparedCombatTransition.Result.INVALID_TARGET, active, input);
            if (nextDefinition.kind() != net.quavivel.combat.action.CombatActionKind.AIR_CHASE) {
                // Reach is attack range plus sweep padding plus one block of slack, never below 1;
                // for range 3.0 and padding 0.5 that is 4.5, compared as 20.25 against m_20280_.
                // Air chases skip this limit.
                double maxRange = Math.max(1.0D, next.range() + next.sweepPadding() + 1.0D);
                if (player.m_20280_(preview) > maxRange * maxRange) return PreparedCombatTransition.reject(PreparedCombatTransition.Result.INVALID_TARGET, active, input);
            }
        }
        CombatSkillContext costContext = CombatSkillContext.action(CombatSkillTrigger.ACTION_REQUESTED, player, core, nextDefinition, null, input.type());
        // The base cost is the larger of the transition's own stamina requirement and the style's
        // attack cost, before skill modifiers; for 10 and 6 it starts at 10.
        int cost = CombatSkillEffectRegistry.modifyStaminaCost(costContext, Math.max(transition.staminaRequired(), NYCombatStaminaProfiles.attackCost(style, legacyInput(input.type()), weapon)));
        if (!core.hasStamina(cost)) return PreparedCombatTransition.reject(PreparedCombatTransition.Result.INSUFFICIENT_STAMINA, active, input);
        CombatActionUseRules.PreparedUse prepared = CombatActionUseRules.prepare(player, core, nextDefinition);
        // Any failed use-rule check is reported as INSUFFICIENT_CHAKRA.
        if (!prepared.valid()) return PreparedCombatTransition.reject(PreparedCombatTransition.Result.INSUFFICIENT_CHAKRA, active, input);
        return new PreparedCombatTransition(PreparedCombatTransition.Result.ACCEPTED, active, input, transition, next, nextDefinition, style, cost, preserveTarget ? active.primaryTarget() : null, prepared);
    }

    /**
     * Returns false and changes nothing unless the prepared result is accepted and the active
     * attack and buffered input are still the same objects prepare saw, so a stale preparation
     * cannot apply.
     */
    public static boolean commit(ServerPlayer player, NYCombatState core, PreparedCombatTransition prepared, long now) {
        if (prepared == null || !prepared.accepted() || core.getActiveAttack() != prepared.source() || core.peekBufferedInput(now) != prepared.input()) return false;
        CombatAttack tuned = CombatAttackTuner.tune(player, core, prepared.style(), prepared.attack());
        // The definition is resolved again from the tuned attack, since tuning may change what the
        // prepared attack resolved to.
        CombatActionDefinition definition = CombatActionDefinitions.resolve(tuned, prepared.style().id(), prepared.input().type());
        AttackResult result = AttackExecutor.beginTransition(player, core, prepared.style(), tuned, definition, prepared.input().sequenceId(), prepared.source(), prepared.preparedUse());
        // Nothing after this point runs if the attack did not start, so input, stamina and
        // cooldowns stay untouched on failure.
        if (!result.executed()) return false;
        if (prepared.transition().consumeInput()) core.consumeBufferedIntent(now);
        core.commitRepeatPressure(tuned.familyId(), now);
        // The cost fixed during prepare is spent here without a fresh stamina check; the regen
        // delay comes from the style's stamina profile as adjusted by progression.
        core.trySpendStamina(prepared.staminaCost(), now, NYCombatProgression.staminaRegenDelayTicks(player, prepared.style().id(), NYCombatStaminaProfiles.get(prepared.style()).regenDelayTicks()));
        // After beginTransition this is the newly started attack, not the source one.
        ActiveCombatAttack next = core.getActiveAttack();
        if (next != null && prepared.preservedTarget() != null) {
            next.lockPrimaryTarget(prepared.preservedTarget());
            core.confirmTarget(prepared.preservedTarget(), now, tuned.comboWindowTicks());
        }
        // Both dash attacks and air chases start the dash-attack cooldown and movement lock.
        if (definition.kind() == net.quavivel.combat.action.CombatActionKind.DASH_ATTACK || definition.kind() == net.quavivel.combat.action.CombatActionKind.AIR_CHASE) {
            core.startDashAttackCooldown(now, NYCombatCooldownProfiles.dashAttackCooldownTicks(player, prepared.style(), tuned), NYCombatCooldownProfiles.dashAttackMovementLockTicks(prepared.style()));
        }
        return true;
    }

    private static CombatAttack resolveAttack(ServerPlayer player, NYCombatState core, CombatStyle style, WeaponProfile weapon, CombatBufferedInput input, CombatTransition transition) {
        // This target id means the next attack is picked from the current style and air context
        boolean dynamic = "native/current_style_context".equals(transition.targetActionId());
        if (!dynamic) return BasicCombatActionCatalog.resolve(transition.targetActionId());
        // Air context holds during a chase window, or during an air route window while m_20096_ is
        // false.
        boolean air = CombatAirManager.hasChaseWindow(player) || (!player.m_20096_() && CombatAirManager.hasAirRouteWindow(player));
        if (weapon == WeaponProfileRegistry.FIST && air) return BasicCombatActionCatalog.neutralAttack(player, core, input.type(), input.direction(), style.id());
        return style.attackForContext(player, core, legacyInput(input.type()), weapon, input.direction());
    }

    /**
     * Yields null for a null id, a level that is not a ServerLevel, or an entity that is missing
     * or not living.
     */
    private static LivingEntity entity(ServerPlayer player, UUID id) { return id == null || !(player.m_9236_() instanceof ServerLevel level) ? null : level.m_8791_(id) instanceof LivingEntity living ? living : null; }
    /**
     * Maps intents to the older input enum: HEAVY to HEAVY, both dash intents to DASH, every other
     * intent to LIGHT.
     */
    private static NYCombatInputType legacyInput(CombatIntentType t) { return switch (t) { case HEAVY -> NYCombatInputType.HEAVY; case DASH_ATTACK, MOVEMENT_DASH -> NYCombatInputType.DASH; default -> NYCombatInputType.LIGHT; }; }
    private CombatTransitionManager() {}
}
