/*
 * Resolves one taijutsu hit from an AI actor against a target and applies its results. It builds a
 * damage context from the attack, hit group, action power and per-target scales, and puts that
 * context on a stack while the damage call runs. It then reads back the guard result and the
 * defensive outcome from that scope. Next it classifies the contact and records it in the actor's
 * taijutsu state. Finally, for contacts that are not parried or evaded, it applies knockback, a
 * guard stun or hit reaction, bounce scheduling, impact feedback and the host callback, in that
 * order.
 */
package net.quavivel.ai;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.action.CombatActionDefinition;
import net.quavivel.combat.action.CombatCounterRules;
import net.quavivel.combat.action.CombatDamageContext;
import net.quavivel.combat.action.CombatDamageContextStack;
import net.quavivel.combat.action.CombatDamageSources;
import net.quavivel.combat.action.CombatHitGroupDefinition;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.action.CombatReactionType;
import net.quavivel.combat.air.CombatAirManager;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatContactPolicy;
import net.quavivel.combat.attack.CombatFeedback;
import net.quavivel.combat.guard.GuardManager;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.combat.reaction.CombatPoiseManager;
import net.quavivel.combat.reaction.CombatReactionManager;

/** Applies one hit event through the common combat pipeline. */
public final class NYDOAITaijutsuImpactResolver {
    private NYDOAITaijutsuImpactResolver() {
    }

    /**
     * Returns false for a null hit event, for a target holding a tech evade at the current game
     * time, or for a hit classified as no contact. Every other path returns true, including
     * parried and evaded hits, which are recorded but get no knockback, reaction or feedback.
     */
    public static boolean apply(
            NYDONinjaAIHost host,
            NYDOAITaijutsuAction adapted,
            NYDOAIActionInstance action,
            NYDOAITaijutsuAction.HitEvent hitEvent,
            LivingEntity target
    ) {
        Mob actor = host.nydoAIActor();
        CombatAttack attack = adapted.attack();
        if (hitEvent == null) {
            return false;
        }
        if (CombatAirManager.hasTechEvade(target, actor.m_9236_().m_46467_())) {
            return false;
        }

        CombatActionDefinition definition = adapted.combatDefinition();
        CombatHitGroupDefinition group = hitEvent.group();
        // The game time is read once here so that the counter check, poise absorption and contact
        // record all use the same tick.
        long now = actor.m_9236_().m_46467_();
        boolean counter = CombatCounterRules.isCounterVulnerable(target, now);
        float airScale = CombatAirManager.damageScale(target);
        float policyScale = target instanceof ServerPlayer
                ? group.pvpDamageMultiplier()
                : group.pveDamageMultiplier();
        // All factors multiply, and a counter-vulnerable target adds 1.22. For example, base 6,
        // group 1.5 and all other factors 1 give 9 damage, or 10.98 on a counter.
        float damage = attack.damage()
                * group.damageMultiplier()
                * action.power()
                * host.nydoAITaijutsuDamageMultiplier()
                * policyScale
                * airScale
                * (counter ? 1.22F : 1.0F);
        // The context carries the already scaled values, and guard damage is rounded to an int.
        // For example, guard damage 5 with a group multiplier of 1.5 gives 7.5, which rounds to 8.
        CombatDamageContext context = new CombatDamageContext(
                action.actionInstanceId(),
                definition.resourceId(),
                group.id(),
                actor.m_20148_(),
                target.m_20148_(),
                adapted.styleId(),
                definition.kind(),
                damage,
                Math.round(attack.guardDamage() * group.guardDamageMultiplier()),
                group.poiseDamage(),
                group.hitstunTicks(),
                attack.knockback() * group.knockbackMultiplier(),
                attack.verticalKnockback() * group.verticalKnockbackMultiplier(),
                group.impactType(),
                group.blockable(),
                group.parryable(),
                counter,
                group.pvpDamageMultiplier(),
                group.pveDamageMultiplier()
        );

        boolean hurt;
        GuardResult guard;
        CombatOutcome defensive;
        // The marking, the damage call, the guard-result read and the defensive-outcome read all
        // happen while the context is pushed. Closing the scope pops it, so these reads cannot
        // move after the try block.
        try (CombatDamageContextStack.Scope scope = CombatDamageContextStack.push(context)) {
            GuardManager.markIncomingCombatHit(target, actor, attack, context);
            hurt = target.m_6469_(CombatDamageSources.taijutsu(actor), damage);
            // The guard result is looked up against this hit's context, so it reflects this hit
            // and not an earlier one.
            guard = GuardManager.consumeRecentResult(target, context);
            defensive = scope.defensiveOutcome();
        }

        // The damage result, guard result and defensive outcome are combined into one outcome,
        // which decides everything that follows.
        CombatOutcome outcome = CombatContactPolicy.classify(
                hurt,
                guard,
                defensive,
                target,
                CombatDamageSources.taijutsu(actor),
                damage,
                counter
        );
        if (!outcome.isContact()) {
            return false;
        }

        // A broken guard counts as a normal hit here, so it gets full knockback and a normal
        // reaction instead of a guard stun.
        boolean guardContact = guard.blocked() && !guard.broken();
        // Poise can absorb the reaction only for outcomes the contact policy lets consume body
        // poise. An absorbed hit still deals knockback and feedback, but it is recorded as
        // ARMOR_HIT and skips the reaction and bounce.
        boolean absorbed = CombatContactPolicy.consumesBodyPoise(outcome)
                && CombatPoiseManager.absorbsReaction(target, group.poiseDamage(), now);
        if (absorbed) {
            outcome = CombatOutcome.ARMOR_HIT;
        }
        NYDOAITaijutsuState state = host.nydoAIRuntime().taijutsu();
        // The contact is keyed by the action's start time, so every hit event of one action
        // instance reports to the same state entry.
        state.recordContact(
                action.startedAtGameTime(),
                outcome,
                now
        );
        if (outcome == CombatOutcome.PARRIED || outcome == CombatOutcome.EVADED) {
            return true;
        }

        // The push runs horizontally from actor to target. When the two positions nearly coincide
        // (squared length under 1e-6), it falls back to the horizontal of actor.m_20154_().
        // horizontal() returns a zero vector for near-zero input.
        Vec3 push = horizontal(target.m_20182_().m_82546_(actor.m_20182_()));
        if (push.m_82556_() < 1.0E-6D) {
            push = horizontal(actor.m_20154_());
        }
        double knockbackScale = guardContact ? guard.knockbackMultiplier() : 1.0D;
        // On guard contact, horizontal knockback is scaled by the guard's multiplier and the
        // vertical part is fixed at 0.02. Otherwise the vertical part is the attack's vertical
        // knockback times the group multiplier.
        target.m_5997_(
                push.f_82479_ * attack.knockback() * group.knockbackMultiplier() * knockbackScale,
                guardContact ? 0.02D : attack.verticalKnockback() * group.verticalKnockbackMultiplier(),
                push.f_82481_ * attack.knockback() * group.knockbackMultiplier() * knockbackScale
        );
        target.f_19864_ = true;
        // The guard stun lasts half the hit stun, with a floor of 4 ticks. Hit stun 6 gives 4, and
        // hit stun 20 gives 10.
        if (guardContact) {
            CombatReactionManager.apply(
                    target,
                    CombatReactionType.GUARD_STUN,
                    Math.max(4, group.hitstunTicks() / 2),
                    action.actionInstanceId(),
                    actor
            );
        } else if (!absorbed) {
            applyReaction(actor, target, group, action, counter);
            CombatAirManager.scheduleBounce(
                    target,
                    group.groundBounce(),
                    group.wallBounce(),
                    action.actionInstanceId()
            );
        }
        // The state decides whether this hit is the primary impact for its action start and group,
        // which lets the feedback tell one primary hit apart from the others.
        CombatFeedback.impact(
                actor,
                target,
                attack,
                guard,
                state.claimPrimaryImpactFeedback(action.startedAtGameTime(), group.id()),
                action.aimDirection(),
                adapted.styleId(),
                group
        );
        host.nydoAIOnTaijutsuImpact(attack, target, guard);
        return true;
    }

    /**
     * Air reactions (launch, air hit, slam) go to the air manager, NONE does nothing, and every
     * other reaction type goes through the reaction manager.
     */
    private static void applyReaction(
            Mob actor,
            LivingEntity target,
            CombatHitGroupDefinition group,
            NYDOAIActionInstance action,
            boolean counter
    ) {
        switch (group.reaction()) {
            case LAUNCHED -> CombatAirManager.launch(
                    actor,
                    target,
                    action.actionInstanceId(),
                    group.allowsAirTech()
            );
            // The juggle points are raised to at least 1 and the air hit stun to at least 6 ticks,
            // so zero-valued groups still juggle.
            case AIR_HIT -> CombatAirManager.recordAirHit(
                    actor,
                    target,
                    Math.max(1, group.jugglePoints()),
                    Math.max(6, group.hitstunTicks()),
                    action.actionInstanceId(),
                    group.allowsAirTech()
            );
            case SLAMMED -> CombatAirManager.beginSlam(
                    actor,
                    target,
                    action.actionInstanceId()
            );
            case NONE -> {
            }
            // A counter replaces the group's reaction with COUNTER_STAGGER and adds 4 ticks. Hit
            // stun 10 on a counter gives 14, and the result is never below 1.
            default -> CombatReactionManager.apply(
                    target,
                    counter ? CombatReactionType.COUNTER_STAGGER : group.reaction(),
                    Math.max(1, group.hitstunTicks() + (counter ? 4 : 0)),
                    action.actionInstanceId(),
                    actor
            );
        }
    }

    /**
     * Drops the vertical component and normalizes what remains. Vectors whose squared horizontal
     * length is below 1e-8 return the zero vector instead of being normalized.
     */
    private static Vec3 horizontal(Vec3 value) {
        Vec3 horizontal = new Vec3(value.f_82479_, 0.0D, value.f_82481_);
        return horizontal.m_82556_() < 1.0E-8D ? Vec3.f_82478_ : horizontal.m_82541_();
    }
}
