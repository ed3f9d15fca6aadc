/*
 * Runs the combat loop for a mob that is both a Mob and an NYDOBijuAIHost, plugging into the hooks
 * of NYDOAIBrain. isExecutionAllowed gates the brain on runtime identity, host blocking and combat
 * state, and onExecutionSuspended parks the blackboard in SCRIPTED. decide keeps the actor
 * tethered to the blackboard home, keeps or acquires a target, scores the host's action catalog,
 * then either starts the best in-range action or moves toward or around the target. maintainActor
 * does upkeep on every call, with tick-gated combat phase updates and chakra regeneration. Release
 * markers re-check the target before hits resolve, and the other action callbacks just forward to
 * the host.
 */
package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class NYDOBijuCombatBrain<T extends Mob & NYDOBijuAIHost> extends NYDOAIBrain<T> {
    /**
     * Separate salt values for the two NYDOAITickGate checks in maintainActor, one for chakra
     * regeneration and one (below) for combat phases.
     */
    private static final int CHAKRA_REGEN_SALT = 107;
    private static final int COMBAT_PHASE_SALT = 125;

    @Override
    protected boolean isExecutionAllowed(T actor, NYDOAIRuntime expectedRuntime) {
        // These are identity comparisons, so an actor or runtime that is equal but a different
        // object still fails and the brain stays idle.
        if (actor.nydoAIActor() != actor || actor.nydoAIRuntime() != expectedRuntime || actor.nydoAIIsExecutionBlocked()) {
            return false;
        }
        NYDOBijuCombatState state = actor.nydoAICombatState();
        // A host that reports no combat state is treated like a scripted one and gets no brain
        // execution.
        if (state == null) {
            return false;
        }
        // This switch expression has no default branch, so a new NYDOBijuCombatState constant will
        // not compile until it is listed here.
        return switch (state) {
            case WILD, CONTROLLED, TRIAL -> true;
            // Scripted states suspend the combat brain.
            case SEALING, FACEDOWN, MINDSCAPE -> false;
        };
    }

    @Override
    protected void onExecutionSuspended(T actor, NYDOAIRuntime runtime) {
        // Passes null to m_6710_ and to observeTarget so the runtime's tracked target matches the
        // actor's, then stamps SCRIPTED with the same m_46467_ value that decide uses as its time.
        actor.m_6710_(null);
        runtime.observeTarget(actor, null);
        runtime.blackboard().transitionTo(NYDOAIBrainState.SCRIPTED, actor.m_9236_().m_46467_());
    }

    @Override
    protected void decide(T actor, @Nullable LivingEntity target, NYDOAIRuntime runtime) {
        // Each host tunable goes through boundedPositive with its own pair of constants, so decide
        // never uses a raw host value directly.
        double tether = NYDOAIConfigBounds.boundedPositive(actor.nydoAITetherRange(), 192.0, 1024.0);
        double requestedSpeed = NYDOAIConfigBounds.boundedPositive(actor.nydoAIPursuitSpeed(), 1.15, 3.0);
        double maxGroundSpeed = NYDOAIConfigBounds.boundedPositive(actor.nydoAIMaxGroundSpeed(), 0.75, 1.25);
        // This one modifier drives both the return-home walk and combat movement.
        double speed = NYDOAIMovementController.boundedGroundSpeedModifier(actor, requestedSpeed, maxGroundSpeed);
        Vec3 home = runtime.blackboard().home();

        // Leash on the actor itself, compared in squared units: with tether 192, any squared
        // distance from home above 36864 drops the target and walks home with arrival 4.0. A null
        // home disables the leash.
        if (home != null && actor.m_20182_().m_82557_(home) > tether * tether) {
            actor.m_6710_(null);
            runtime.observeTarget(actor, null);
            runtime.blackboard().transitionTo(NYDOAIBrainState.RETURN_HOME, actor.m_9236_().m_46467_());
            NYDOAIMovementController.moveTo(actor, runtime, home, speed, 4.0);
            return;
        }

        // Acquisition runs only when the base brain passes no target; otherwise the given target
        // is kept as is.
        if (target == null) {
            double targetRange = NYDOAIConfigBounds.boundedPositive(actor.nydoAITargetRange(), 64.0, 256.0);
            double verticalRange =
                    NYDOAIConfigBounds.boundedPositive(actor.nydoAITargetVerticalRange(), 40.0, 128.0);
            LivingEntity preferred = actor.nydoAIPreferredTarget();
            // The preferred target wins only if it passes all four checks: damageable, within
            // targetRange (squared compare), within the vertical gap, and inside the tether.
            if (preferred != null
                    && canDamage(actor, preferred)
                    && NYDOAICombatGeometry.distanceSqr(actor, preferred) <= targetRange * targetRange
                    && NYDOAICombatGeometry.verticalGap(actor.m_20191_(), preferred.m_20191_())
                            <= verticalRange
                    && insideTether(home, preferred.m_20182_(), tether)) {
                target = preferred;
            } else {
                // Otherwise the targeting helper gets two predicates. The first only requires a
                // damageable candidate; the second also requires proactive targeting. Both are
                // bound to the tether.
                target = NYDOAITargeting.acquire(actor, runtime, targetRange, verticalRange,
                        candidate -> canDamage(actor, candidate)
                                && insideTether(home, candidate.m_20182_(), tether),
                        candidate -> canProactivelyTarget(actor, candidate)
                                && insideTether(home, candidate.m_20182_(), tether));
            }
            // A newly acquired target is pushed to both the actor and the runtime so later
            // validity checks see it.
            if (target != null) {
                actor.m_6710_(target);
                runtime.observeTarget(actor, target);
            }
        }

        // With still no target the brain reports IDLE and issues no movement order.
        if (target == null) {
            runtime.blackboard().transitionTo(NYDOAIBrainState.IDLE, actor.m_9236_().m_46467_());
            return;
        }

        // Second leash, this time on the target's position. A target outside the tether is dropped
        // even while the actor itself is inside, and this includes a target handed in by the base
        // brain.
        if (home != null && target.m_20182_().m_82557_(home) > tether * tether) {
            actor.m_6710_(null);
            runtime.observeTarget(actor, null);
            runtime.blackboard().transitionTo(NYDOAIBrainState.RETURN_HOME, actor.m_9236_().m_46467_());
            NYDOAIMovementController.moveTo(actor, runtime, home, speed, 4.0);
            return;
        }

        // One timestamp serves both the COMBAT transition and every cooldown check in the loop
        // below.
        long now = actor.m_9236_().m_46467_();
        runtime.blackboard().transitionTo(NYDOAIBrainState.COMBAT, now);

        double chakra = NYDOAIChakraRules.sanitizeCurrent(actor.nydoAIChakra());
        float resourceRatio = NYDOAIChakraRules.ratio(chakra, actor.nydoAIMaxChakra());
        NYDOAICombatContext<T> context = NYDOAICombatContext.of(actor, target, runtime, resourceRatio);
        // Two winners are tracked. bestForPositioning is the top score among usable actions
        // regardless of range; bestInRange is the top among those usable right now. Both start at
        // negative infinity and use strict >, so on ties the earlier catalog entry wins.
        NYDOAIBijuActionDescriptor bestInRange = null;
        NYDOAIBijuActionDescriptor bestForPositioning = null;
        double bestInRangeScore = Double.NEGATIVE_INFINITY;
        double bestPositioningScore = Double.NEGATIVE_INFINITY;
        int evaluated = 0;
        Iterable<NYDOAIBijuActionDescriptor> catalog = actor.nydoAIActionCatalog();
        if (catalog != null) for (NYDOAIBijuActionDescriptor candidate : catalog) {
            // The counter rises before any filtering, so null, unaffordable or cooling entries
            // also use up the budget. With a cap of 3, only the first three catalog entries are
            // ever looked at.
            if (evaluated++ >= runtime.profile().maxUtilityEvaluations()) {
                break;
            }
            // An entry is skipped if it is null, if chakra cannot pay its cost, if its action id
            // is still on cooldown, or if the host vetoes it for this target.
            if (candidate == null || !NYDOAIChakraRules.canPay(chakra, candidate.chakraCost())
                    || !runtime.actions().isOffCooldown(candidate.action().id(), now)
                    || !actor.nydoAICanUseAction(candidate, target)) {
                continue;
            }
            // Scoring takes in distance, health and chakra ratios, how often the action was used
            // recently, and the host's own utility bias.
            double score = NYDOAITacticalScoring.bijuAction(candidate, context.distance(), context.healthRatio(),
                    context.resourceRatio(), runtime.actions().recentUseCount(candidate.action().id()),
                    actor.nydoAIActionUtility(candidate, context));
            if (score > bestPositioningScore) {
                bestPositioningScore = score;
                bestForPositioning = candidate;
            }
            // Being in range is not enough when line of sight is required and the context has no
            // visible target.
            if (candidate.isInRange(context.distanceSqr()) && !(candidate.requiresLineOfSight()
                    && !context.hasVisibleTarget()) && score > bestInRangeScore) {
                bestInRangeScore = score;
                bestInRange = candidate;
            }
        }

        // Short-circuit order matters: chakra is paid only after canStart passes, and the instance
        // is captured only after payment succeeds.
        if (bestInRange != null
                && runtime.actions().canStart(actor, bestInRange.action())
                && payChakra(actor, bestInRange.chakraCost())) {
            NYDOAIActionInstance action = NYDOAIActionInstance.capture(
                    bestInRange.action(), bestInRange.id(), actor, target, bestInRange.power());
                // A started action ends the tick; if tryStart refuses, control falls through to
                // positioning.
                if (runtime.actions().tryStart(actor, action, this)) {
                return;
                }
        }

        runtime.blackboard().transitionTo(NYDOAIBrainState.PURSUIT, now);
        // Orbit when closer than 72% of the preferred range. With a preferred range of 20 the
        // brain orbits below distance 14.4 and approaches otherwise.
        if (bestForPositioning != null
                && context.distance() < bestForPositioning.preferredRange() * 0.72) {
            NYDOAICombatMovement.orbit(actor, runtime, target, bestForPositioning.preferredRange(), speed);
        } else {
            // Arrival distance is 5.0 when no action qualified, else 90% of the preferred range
            // with a floor of 4. Preferred range 20 gives 18; preferred range 3 gives 4.
            double arrival = bestForPositioning == null
                    ? 5.0
                    : Math.max(4.0, bestForPositioning.preferredRange() * 0.9);
            NYDOAICombatMovement.approach(actor, runtime, target, speed, arrival);
        }
    }

    @Override
    protected boolean isTargetStillValid(T actor, LivingEntity target) {
        // Adds damage permission and the home tether to the base check. Home is read from the
        // actor's own runtime, since this hook gets no runtime parameter.
        double tether = NYDOAIConfigBounds.boundedPositive(actor.nydoAITetherRange(), 192.0, 1024.0);
        return super.isTargetStillValid(actor, target)
                && canDamage(actor, target)
                && insideTether(actor.nydoAIRuntime().blackboard().home(), target.m_20182_(), tether);
    }

    @Override
    protected void maintainActor(T actor, NYDOAIRuntime runtime) {
        // The step height is written only when it differs by more than 0.0001, so an unchanged
        // value is not rewritten on each call.
        float maxUpStep = (float) NYDOAIConfigBounds.boundedPositive(actor.nydoAIMaxUpStep(), 2.0, 4.0);
        if (Math.abs(actor.m_274421_() - maxUpStep) > 0.0001F) {
            actor.m_274367_(maxUpStep);
        }
        if (NYDOAITickGate.isDue(actor, 5, COMBAT_PHASE_SALT)) {
            NYDOAICombatPhaseCoordinator.update(actor, runtime, actor.nydoAICombatPhases(),
                    actor::nydoAIOnCombatPhaseChanged);
        }
        if (NYDOAITickGate.isDue(actor, 20, CHAKRA_REGEN_SALT)) {
            // Regeneration is computed from current chakra, max chakra and the per-second rate,
            // and added only when the amount is positive.
            double amount = NYDOAIChakraRules.regenerationAmount(actor.nydoAIChakra(), actor.nydoAIMaxChakra(),
                    actor.nydoAIChakraRegenPerSecond());
            if (amount > 0.0) {
                actor.nydoAIAddChakra(amount);
            }
        }
    }

    @Override
    protected void onTargetLost(T actor, LivingEntity oldTarget, NYDOAIRuntime runtime) {
        // Losing a target and clearing a target both stop the controller and reset the runtime's
        // movement state.
        clearPursuit(actor, runtime);
    }

    @Override
    protected void onTargetCleared(T actor, NYDOAIRuntime runtime) {
        clearPursuit(actor, runtime);
    }

    @Override
    public void onActionMarker(Mob rawActor, NYDOAIActionInstance action, NYDOAIActionMarker marker) {
        // Markers from actors that are not NYDOBijuAIHost are ignored entirely, so the host
        // handler is not called either.
        if (!(rawActor instanceof NYDOBijuAIHost actor)) {
            return;
        }
        // The target is resolved only on a ServerLevel; anywhere else the marker runs with a null
        // target.
        LivingEntity target = rawActor.m_9236_() instanceof ServerLevel level
                ? action.resolveTarget(level)
                : null;
        NYDOAIBijuActionDescriptor descriptor = findDescriptor(actor, action);
        // Without a matching catalog descriptor the marker is dropped, including the host's
        // nydoAIExecuteActionMarker call.
        if (descriptor == null) {
            return;
        }
        if (marker.id().equals(descriptor.releaseMarker())) {
            // A release with no target is dropped only under the CANCEL loss policy; under other
            // policies it goes ahead targetless.
            if (target == null) {
                if (action.definition().targetLossPolicy()
                        == NYDOAIActionDefinition.TargetLossPolicy.CANCEL) {
                    return;
                }
            } else {
                // Release range uses the distance between the two bounding boxes, not the centre
                // distance used in decide.
                double releaseDistanceSqr =
                        NYDOAICombatGeometry.distanceSqr(rawActor.m_20191_(), target.m_20191_());
                if (!canDamage(actor, target)
                        || !descriptor.isInRange(releaseDistanceSqr)
                        || !actor.nydoAICanUseAction(descriptor, target)) {
                    return;
                }
                // Line of sight goes through the runtime, with m_142582_ supplied as a lazily
                // called fallback.
                if (descriptor.requiresLineOfSight() && !actor.nydoAIRuntime().hasLineOfSight(
                        rawActor, target, () -> rawActor.m_142582_(target))) {
                    return;
                }
            }
            NYDOAIHitProfile hitProfile = descriptor.hitProfile();
            // Hits resolve on release only when the descriptor asks for it and has a hit profile.
            // retryIfSkipped receives the identical apply call as a supplier for its retry.
            if (descriptor.resolvesHitOnRelease() && hitProfile != null) {
                NYDOAIRuntime runtime = actor.nydoAIRuntime();
                NYDOAIAreaQueryResult hitResult = NYDOAIHitResolver.apply(
                        rawActor, runtime, target, hitProfile, victim -> canDamage(actor, victim),
                        victim -> actor.nydoAITryApplyHit(descriptor, action, marker, victim));
                NYDOAIHitResolver.retryIfSkipped(rawActor, runtime, hitResult, () -> NYDOAIHitResolver.apply(
                        rawActor, runtime, target, hitProfile, victim -> canDamage(actor, victim),
                        victim -> actor.nydoAITryApplyHit(descriptor, action, marker, victim)));
            }
        }
        // Non-release markers, and releases that passed every check, reach the host here.
        actor.nydoAIExecuteActionMarker(action, marker, target);
    }

    @Override
    public void onActionStarted(Mob rawActor, NYDOAIActionInstance action) {
        // Each lifecycle callback forwards only when the raw mob is an NYDOBijuAIHost.
        if (rawActor instanceof NYDOBijuAIHost actor) {
            actor.nydoAIOnActionStarted(action);
        }
    }

    @Override
    public void onActionPhaseChanged(Mob rawActor, NYDOAIActionInstance action, NYDOAIActionPhase phase) {
        if (rawActor instanceof NYDOBijuAIHost actor) {
            actor.nydoAIOnActionPhaseChanged(action, phase);
        }
    }

    @Override
    public void onActionFinished(Mob rawActor, NYDOAIActionInstance action) {
        if (rawActor instanceof NYDOBijuAIHost actor) {
            actor.nydoAIOnActionFinished(action);
        }
    }

    @Override
    public void onActionCancelled(Mob rawActor, NYDOAIActionInstance action, NYDOAIActionCancelReason reason) {
        if (rawActor instanceof NYDOBijuAIHost actor) {
            actor.nydoAIOnActionCancelled(action, reason);
        }
    }

    /**
     * A match needs both the descriptor id equal to the instance's source id and the action id
     * equal to the definition id. The same evaluation cap as decide applies, so an entry past the
     * cap is never found and its markers are dropped.
     */
    @Nullable
    private static NYDOAIBijuActionDescriptor findDescriptor(
            NYDOBijuAIHost actor, NYDOAIActionInstance action) {
        Iterable<NYDOAIBijuActionDescriptor> catalog = actor.nydoAIActionCatalog();
        if (catalog == null) {
            return null;
        }
        int inspected = 0;
        for (NYDOAIBijuActionDescriptor descriptor : catalog) {
            if (inspected++ >= actor.nydoAIRuntime().profile().maxUtilityEvaluations()) {
                break;
            }
            if (descriptor != null
                    && descriptor.id().equals(action.sourceId())
                    && descriptor.action().id().equals(action.definition().id())) {
                return descriptor;
            }
        }
        return null;
    }

    private static boolean payChakra(NYDOBijuAIHost actor, double cost) {
        // A cost that needs no payment succeeds without touching the host's chakra.
        return !NYDOAIChakraRules.requiresPayment(cost) || actor.nydoAITryConsumeChakra(cost);
    }

    private static boolean canDamage(NYDOBijuAIHost actor, LivingEntity target) {
        // Both the faction rules and the host must allow damage.
        return NYDOAIFactionRules.canDamage(actor.nydoAIActor(), target) && actor.nydoAICanDamage(target);
    }

    private static boolean canProactivelyTarget(NYDOBijuAIHost actor, LivingEntity target) {
        return NYDOAIFactionRules.canProactivelyAttack(actor.nydoAIActor(), target)
                && actor.nydoAICanProactivelyTarget(target);
    }

    private static void clearPursuit(Mob actor, NYDOAIRuntime runtime) {
        NYDOAIMovementController.stop(actor);
        runtime.movement().reset();
    }

    private static boolean insideTether(@Nullable Vec3 home, Vec3 position, double tether) {
        // A null home means no tether, so every position counts as inside.
        return home == null || NYDOAIConfigBounds.withinRadius(home, position, tether);
    }
}
