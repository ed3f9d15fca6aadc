/*
 * Runs a ninja mob's combat decisions. Each pass keeps the mob and its target inside a tether
 * radius around the blackboard's home, finds a target, and retreats at low health. Otherwise it
 * weighs one taijutsu candidate against the allowed jutsu catalog, starts the better one, and
 * falls back to orbiting or approaching. Started actions call back into the onAction* methods,
 * which tell taijutsu from jutsu by resolving the action's sourceId in NYDOAITaijutsuCatalog.
 * Taijutsu stamina is spent before the start and restored if the start fails. Jutsu chakra is paid
 * only at the release marker and refunded if the host's cast fails.
 */
package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.action.CombatReactionType;
import net.quavivel.combat.air.CombatAirManager;
import net.quavivel.combat.attack.CombatFeedback;
import net.quavivel.combat.attack.CombatMotionProfiles;
import net.quavivel.combat.reaction.CombatReactionManager;

/**
 * Shared ninja combat brain. Taijutsu attacks and jutsu casts both run
 * through the action system; the host decides what each jutsu does.
 */
public final class NYDONinjaCombatBrain<T extends Mob & NYDONinjaAIHost>
        extends NYDOAIBrain<T> {

    /**
     * Salt given to NYDOAITickGate.isDue together with the 5-tick interval that gates combat phase
     * updates in maintainActor.
     */
    private static final int COMBAT_PHASE_SALT = 57;
    /**
     * Salt given to NYDOAITickGate.isDue together with the 20-tick interval that gates chakra
     * regeneration in maintainActor.
     */
    private static final int CHAKRA_REGEN_SALT = 93;

    /**
     * Runs one decision pass in a fixed order: actor tether check, target search, target tether
     * check, retreat check, then action choice and movement. Each early return leaves the
     * blackboard in one state: RETURN_HOME, IDLE or RETREAT. A started action leaves it in COMBAT,
     * and the movement fallback leaves it in PURSUIT.
     */
    @Override
    protected void decide(
            T actor,
            @Nullable LivingEntity currentTarget,
            NYDOAIRuntime runtime) {
        double tether = NYDOAIConfigBounds.boundedPositive(
                actor.nydoAITetherRange(), 96.0D, 512.0D);
        double requestedSpeed = NYDOAIConfigBounds.boundedPositive(
                actor.nydoAIPursuitSpeed(), 1.25D, 3.0D);
        double maxGroundSpeed = NYDOAIConfigBounds.boundedPositive(
                actor.nydoAIMaxGroundSpeed(), 0.45D, 0.65D);
        // The speed produced here is used for every moveTo, orbit and approach call below. Retreat
        // uses speed * 1.1 capped at 3.0.
        double speed = NYDOAIMovementController.boundedGroundSpeedModifier(
                actor, requestedSpeed, maxGroundSpeed);
        Vec3 home = runtime.blackboard().home();
        // Tether distances are compared squared, so a 96 tether compares against 9216. Without a
        // home there is no leash at all. Past the tether, the target is dropped and the mob walks
        // home with a 2.0 arrival distance.
        if (home != null
                && actor.m_20182_().m_82557_(home) > tether * tether) {
            // The target is cleared on the mob and reported as null to runtime.observeTarget
            // together, so both stay in step. The same pair appears at every place a target is
            // dropped or set.
            actor.m_6710_(null);
            runtime.observeTarget(actor, null);
            runtime.blackboard().transitionTo(
                    NYDOAIBrainState.RETURN_HOME,
                    actor.m_9236_().m_46467_());
            NYDOAIMovementController.moveTo(
                    actor, runtime, home, speed, 2.0D);
            return;
        }

        // An existing target is kept as is; a search happens only when currentTarget is null.
        LivingEntity target = currentTarget;
        if (target == null) {
            double targetRange = NYDOAIConfigBounds.boundedPositive(
                    actor.nydoAITargetRange(), 48.0D, 128.0D);
            double targetVerticalRange = NYDOAIConfigBounds.boundedPositive(
                    actor.nydoAITargetVerticalRange(), 20.0D, 64.0D);
            // The host's preferred target wins only if it is damageable, within targetRange
            // (compared squared), within the vertical gap limit and inside the tether. Otherwise
            // acquire gets two filters, both limited to the tether: the first admits damageable
            // entities, the second entities that may be proactively attacked.
            LivingEntity preferred = actor.nydoAIPreferredTarget();
            if (preferred != null
                    && canDamage(actor, preferred)
                    && NYDOAICombatGeometry.distanceSqr(actor, preferred)
                            <= targetRange * targetRange
                    && NYDOAICombatGeometry.verticalGap(
                            actor.m_20191_(),
                            preferred.m_20191_()) <= targetVerticalRange
                    && insideTether(home, preferred.m_20182_(), tether)) {
                target = preferred;
            } else {
                target = NYDOAITargeting.acquire(
                        actor, runtime, targetRange, targetVerticalRange,
                        candidate -> canDamage(actor, candidate)
                                && insideTether(home, candidate.m_20182_(), tether),
                        candidate -> canProactivelyTarget(actor, candidate)
                                && insideTether(home, candidate.m_20182_(), tether));
            }
            if (target != null) {
                actor.m_6710_(target);
                runtime.observeTarget(actor, target);
            }
        }
        if (target == null) {
            runtime.blackboard().transitionTo(
                    NYDOAIBrainState.IDLE, actor.m_9236_().m_46467_());
            return;
        }
        // A target standing outside the tether ends the chase exactly like the actor being outside
        // it, so the mob does not follow a target away from home.
        if (home != null && target.m_20182_().m_82557_(home) > tether * tether) {
            actor.m_6710_(null);
            runtime.observeTarget(actor, null);
            runtime.blackboard().transitionTo(
                    NYDOAIBrainState.RETURN_HOME, actor.m_9236_().m_46467_());
            NYDOAIMovementController.moveTo(
                    actor, runtime, home, speed, 2.0D);
            return;
        }

        long now = actor.m_9236_().m_46467_();
        runtime.blackboard().transitionTo(NYDOAIBrainState.COMBAT, now);
        // Dividing by at least 1.0 keeps a zero or tiny max health from dividing by zero. For
        // example, 6 of 20 health gives 0.3.
        double healthRatio = actor.m_21223_() / Math.max(1.0D, actor.m_21233_());

        // A threshold of 0 disables retreat. If the ratio resolves to 0.12, a 20-health mob
        // retreats at 2.4 health or less.
        double retreatThreshold = clampedRatio(
                actor.nydoAIRetreatHealthRatio(), 0.12D);
        if (retreatThreshold > 0.0D && healthRatio <= retreatThreshold) {
            runtime.blackboard().transitionTo(
                    NYDOAIBrainState.RETREAT, now);
            NYDOAICombatMovement.retreat(
                    actor, runtime, target, 10.0D,
                    Math.min(3.0D, speed * 1.1D));
            return;
        }

        // The chakra ratio goes into the combat context, which the jutsu scorer reads back as
        // resourceRatio.
        double maxChakra = actor.nydoAIMaxChakra();
        double chakra = NYDOAIChakraRules.sanitizeCurrent(actor.nydoAIChakra());
        float resourceRatio = NYDOAIChakraRules.ratio(chakra, maxChakra);
        NYDOAICombatContext<T> context =
                NYDOAICombatContext.of(actor, target, runtime, resourceRatio);
        // A candidate is picked only while taijutsu mode is on. The planner filter requires the
        // host to allow the attack, a reliable commit range for its kind, and enough stamina for
        // its attack cost. Stamina is only checked here; it is spent further down.
        NYDOAITaijutsuAction taijutsu = !actor.nydoAIIsTaijutsuModeEnabled()
                ? null
                : NYDOAITaijutsuPlanner.select(actor.nydoAITaijutsuStyleId(), runtime.taijutsu(), actor, target,
                context.distanceSqr(), now,
                candidate -> actor.nydoAICanUseTaijutsuAttack(candidate.attack())
                        && reliableCommitRange(actor, candidate, context.distanceSqr())
                        && runtime.taijutsu().hasStamina(
                                NYDOAITaijutsuStaminaRules.policy(actor, candidate).attackCost()));
        // Negative infinity lets any in-range jutsu beat a missing taijutsu. A candidate still on
        // cooldown is dropped here rather than inside the planner filter.
        double taijutsuScore = Double.NEGATIVE_INFINITY;
        if (taijutsu == null
                || !runtime.actions().isOffCooldown(taijutsu.action().id(), now)) {
            taijutsu = null;
        } else {
            taijutsuScore = NYDOAITacticalScoring.ninjaTaijutsu(
                    taijutsu.attack(), context.distance(),
                    runtime.taijutsu().chainedLights(),
                    runtime.actions().recentUseCount(taijutsu.action().id()),
                    actor.nydoAITaijutsuUtility(taijutsu.attack(), context));
        }

        // Two best picks are tracked. bestForPositioning ignores range and line of sight and only
        // steers movement. bestInRange also needs the target within range and, for
        // REQUIRES_LINE_OF_SIGHT jutsu, a visible target. The strict > comparison keeps the
        // earliest of equal scores.
        NYDOAIJutsuDescriptor bestInRange = null;
        NYDOAIJutsuDescriptor bestForPositioning = null;
        double bestInRangeScore = Double.NEGATIVE_INFINITY;
        double bestPositioningScore = Double.NEGATIVE_INFINITY;
        int evaluated = 0;
        Iterable<NYDOAIJutsuDescriptor> catalog = actor.nydoAIJutsuCatalog();
        if (!actor.nydoAIIsJutsuBlocked() && catalog != null) {
            for (NYDOAIJutsuDescriptor jutsu : catalog) {
                // evaluated is compared before it is incremented, so at most maxUtilityEvaluations
                // entries are inspected, null and rejected ones included. With a limit of 8, the
                // ninth entry breaks the loop.
                if (evaluated++ >= runtime.profile().maxUtilityEvaluations()) {
                    break;
                }
                // A jutsu is skipped unless the loadout allows it, its use policy accepts the
                // health ratio and how long the target has been held, chakra covers the cost, its
                // action is off cooldown, and the host agrees.
                if (jutsu == null
                        || !actor.nydoAIJutsuLoadout().allows(jutsu.id())
                        || !jutsu.usePolicy().allows(
                                context.healthRatio(),
                                runtime.blackboard().targetHeldTicks(now))
                        || !NYDOAIChakraRules.canPay(
                                chakra, jutsu.chakraCost())
                        || !runtime.actions().isOffCooldown(
                                jutsu.action().id(), now)
                        || !actor.nydoAICanUseJutsu(jutsu, target)) {
                    continue;
                }
                double score = NYDOAITacticalScoring.ninjaJutsu(
                        jutsu, context.distance(), context.healthRatio(),
                        context.resourceRatio(),
                        runtime.actions().recentUseCount(jutsu.action()
                                .id()),
                        actor.nydoAIJutsuUtility(jutsu, context));
                if (score > bestPositioningScore) {
                    bestPositioningScore = score;
                    bestForPositioning = jutsu;
                }
                if (jutsu.isInRange(context.distanceSqr())
                        && (!jutsu.hasTag(
                                NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
                                || context.hasVisibleTarget())
                        && score > bestInRangeScore) {
                    bestInRangeScore = score;
                    bestInRange = jutsu;
                }
            }
        }
        // A jutsu must beat the taijutsu by a margin: with taijutsu at 1.0, the jutsu needs at
        // least 1.1. If the jutsu's tryStart fails, the taijutsu path below is still tried in the
        // same pass.
        if (bestInRange != null
                && (taijutsu == null
                        || bestInRangeScore >= taijutsuScore + 0.1D)
                && runtime.actions().canStart(
                        actor, bestInRange.action())) {
            // The jutsu id becomes the instance's sourceId and its power is captured. No chakra is
            // paid here; payment happens at the release marker in onActionMarker.
            NYDOAIActionInstance action = NYDOAIActionInstance.capture(
                    bestInRange.action(), bestInRange.id(), actor, target,
                    bestInRange.power());
            if (runtime.actions().tryStart(actor, action, this)) {
                return;
            }
        }
        // The definition is rescaled by the host's action and turn speed multipliers. The tuned
        // definition is the one passed to canStart and captured into the instance.
        NYDOAIActionDefinition tunedTaijutsu = taijutsu == null ? null
                : taijutsu.tunedAction(
                        actor.nydoAITaijutsuActionSpeedMultiplier(),
                        actor.nydoAITaijutsuTurnSpeedMultiplier());
        if (taijutsu != null
                && runtime.actions().canStart(actor, tunedTaijutsu)) {
            NYDOAIActionInstance attack =
                    NYDOAIActionInstance.capture(tunedTaijutsu, taijutsu.id(),
                            actor, target, 1.0F);
            NYDOAITaijutsuStaminaRules.Policy stamina =
                    NYDOAITaijutsuStaminaRules.policy(actor, taijutsu);
            // Stamina is spent before tryStart and restored if the start fails, so a rejected
            // start costs nothing. If stamina cannot be spent, the attack is skipped and movement
            // follows.
            if (runtime.taijutsu().trySpendStamina(
                    stamina.attackCost(), now,
                    stamina.regenDelayTicks())) {
                if (runtime.actions().tryStart(actor, attack, this)) {
                    return;
                }
                runtime.taijutsu().restoreStamina(stamina.attackCost());
            }
        }
        // Movement fallback for when no action started this pass. bestForPositioning may be a
        // jutsu that is currently out of range.
        double meleeRange = NYDOAIConfigBounds.boundedPositive(
                actor.nydoAIMeleeRange(), 2.75D, 16.0D);
        runtime.blackboard().transitionTo(NYDOAIBrainState.PURSUIT, now);
        // Closer than 72% of the best jutsu's preferred range means orbit at that range; a
        // preferred range of 20 orbits below 14.4. Otherwise the mob approaches and stops at the
        // larger of melee range and 90% of preferred range, for example 18 against a melee range
        // of 2.75.
        if (bestForPositioning != null
                && context.distance()
                        < bestForPositioning.preferredRange() * 0.72D) {
            NYDOAICombatMovement.orbit(
                    actor, runtime, target,
                    bestForPositioning.preferredRange(), speed);
        } else {
            double arrival = bestForPositioning == null ? meleeRange
                    : Math.max(
                            meleeRange,
                            bestForPositioning.preferredRange() * 0.9D);
            NYDOAICombatMovement.approach(
                    actor, runtime, target, speed, arrival);
        }
    }

    /**
     * Adds the damage rules and the home tether, with the same tether bounds as decide, on top of
     * the base validity check.
     */
    @Override
    protected boolean isTargetStillValid(
            T actor, LivingEntity target) {
        double tether = NYDOAIConfigBounds.boundedPositive(
                actor.nydoAITetherRange(), 96.0D, 512.0D);
        return super.isTargetStillValid(actor, target)
                && canDamage(actor, target)
                && insideTether(
                        actor.nydoAIRuntime().blackboard().home(),
                        target.m_20182_(), tether);
    }

    /**
     * Execution requires the host to report this very mob and this runtime as its own, engagement
     * not DISABLED, no active stagger, usable ground movement and no host block. onActionFinished
     * sets a stagger after a whiff, which fails this check for its duration.
     */
    @Override
    protected boolean isExecutionAllowed(
            T actor, NYDOAIRuntime runtime) {
        return actor.nydoAIActor() == actor
                && actor.nydoAIRuntime() == runtime
                && actor.nydoAIEngagementMode()
                        != NYDOAINinjaEngagementMode.DISABLED
                && !runtime.isStaggered(actor.m_9236_().m_46467_())
                && NYDOAIMovementController.hasUsableGroundMovement(actor)
                && !actor.nydoAIIsExecutionBlocked();
    }

    /**
     * Stamina keeps ticking while suspended. Only DISABLED engagement also drops the target and
     * enters SCRIPTED; any other suspension keeps the target and state.
     */
    @Override
    protected void onExecutionSuspended(
            T actor, NYDOAIRuntime runtime) {
        maintainTaijutsuStamina(actor, runtime);
        if (actor.nydoAIEngagementMode()
                != NYDOAINinjaEngagementMode.DISABLED) {
            return;
        }
        actor.m_6710_(null);
        runtime.observeTarget(actor, null);
        runtime.blackboard().transitionTo(
                NYDOAIBrainState.SCRIPTED, actor.m_9236_().m_46467_());
    }

    @Override
    protected void maintainActor(
            T actor, NYDOAIRuntime runtime) {
        // The up-step value is rewritten only when it differs by more than 0.0001, so an unchanged
        // setting is not written again.
        float maxUpStep = (float) NYDOAIConfigBounds.boundedPositive(
                actor.nydoAIMaxUpStep(), 1.0D, 2.0D);
        if (Math.abs(actor.m_274421_() - maxUpStep) > 0.0001F) {
            actor.m_274367_(maxUpStep);
        }
        if (NYDOAITickGate.isDue(
                actor, 5, COMBAT_PHASE_SALT)) {
            NYDOAICombatPhaseCoordinator.update(
                    actor, runtime, actor.nydoAICombatPhases(),
                    actor::nydoAIOnCombatPhaseChanged);
        }
        // Once per 20 ticks, the per-second regen rate is passed to regenerationAmount, and only a
        // positive amount is restored.
        if (NYDOAITickGate.isDue(
                actor, 20, CHAKRA_REGEN_SALT)) {
            double amount = NYDOAIChakraRules.regenerationAmount(
                    actor.nydoAIChakra(), actor.nydoAIMaxChakra(),
                    actor.nydoAIChakraRegenPerSecond());
            if (amount > 0.0D) {
                actor.nydoAITryRestoreChakra(amount);
            }
        }
        // Also called from onExecutionSuspended, so stamina advances whether or not the brain may
        // act.
        maintainTaijutsuStamina(actor, runtime);
    }

    /**
     * Max stamina is reapplied on every call, so host changes take effect. tickStamina is told
     * whether a taijutsu action is running and gets the style's regen interval.
     */
    private void maintainTaijutsuStamina(
            T actor, NYDOAIRuntime runtime) {
        runtime.taijutsu().configureMaxStamina(
                actor.nydoAITaijutsuMaxStamina());
        runtime.taijutsu().tickStamina(
                actor.m_9236_().m_46467_(),
                isTaijutsuActionRunning(runtime),
                NYDOAITaijutsuStaminaRules.regenIntervalTicks(
                        actor.nydoAITaijutsuStyleId()));
    }

    /**
     * An action counts as taijutsu when its sourceId resolves in NYDOAITaijutsuCatalog. The
     * callbacks below use the same test and treat everything else as a jutsu.
     */
    static boolean isTaijutsuActionRunning(NYDOAIRuntime runtime) {
        NYDOAIActionInstance active =
                runtime.actions().current();
        return active != null
                && NYDOAITaijutsuCatalog.resolve(active.sourceId()) != null;
    }

    /**
     * A running taijutsu stops once taijutsu mode is turned off; any other action stops once jutsu
     * are blocked.
     */
    @Override
    protected boolean canContinueAction(
            T actor, NYDOAIActionInstance action,
            NYDOAIRuntime runtime) {
        boolean taijutsuAction =
                NYDOAITaijutsuCatalog.resolve(action.sourceId()) != null;
        return taijutsuAction
                ? actor.nydoAIIsTaijutsuModeEnabled()
                : !actor.nydoAIIsJutsuBlocked();
    }

    /**
     * Losing or clearing a target both stop the mob and reset movement state, so no old pursuit
     * path carries over.
     */
    @Override
    protected void onTargetLost(
            T actor, LivingEntity oldTarget,
            NYDOAIRuntime runtime) {
        clearPursuit(actor, runtime);
    }

    @Override
    protected void onTargetCleared(
            T actor, NYDOAIRuntime runtime) {
        clearPursuit(actor, runtime);
    }

    /**
     * Handles timeline markers for hosts that are NYDONinjaAIHost on a ServerLevel; anything else
     * is ignored. A taijutsu marker maps to a hit event that resolves area hits. A jutsu marker is
     * matched to a catalog entry by both source id and action id. The release marker revalidates,
     * pays chakra, casts through the host and may apply impact hits.
     */
    @Override
    public void onActionMarker(
            Mob rawActor, NYDOAIActionInstance action,
            NYDOAIActionMarker marker) {
        if (!(rawActor instanceof NYDONinjaAIHost actor)
                || !(rawActor.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        LivingEntity target = action.resolveTarget(level);
        NYDOAITaijutsuAction taijutsu =
                NYDOAITaijutsuCatalog.resolve(action.sourceId());
        if (taijutsu != null) {
            // Taijutsu hits need a resolvable, damageable target; a marker without a hit event
            // does nothing.
            if (target == null || !canDamage(actor, target)) {
                return;
            }
            NYDOAITaijutsuAction.HitEvent hitEvent =
                    taijutsu.hitEvent(marker.id());
            if (hitEvent != null) {
                NYDOAIRuntime runtime = actor.nydoAIRuntime();
                // apply takes a victim filter and a per-victim impact, so victims ruled out by
                // canDamage are never hit.
                NYDOAIAreaQueryResult hitResult = NYDOAIHitResolver.apply(
                        rawActor, runtime, target,
                        hitEvent.profile(),
                        victim -> canDamage(actor, victim),
                        victim -> NYDOAITaijutsuImpactResolver.apply(
                                actor, taijutsu, action, hitEvent,
                                victim));
                // If the area query ran but matched nobody, an air chase still lands on the target
                // when CombatAirManager reports strict chase contact. This way a chase that
                // touches the target is not lost because of the hit shape.
                if (hitResult.executed()
                        && hitResult.matchedEntities() == 0
                        && taijutsu.kind()
                                == NYDOAITaijutsuAction.Kind.AIR_CHASE
                        && CombatAirManager.isStrictChaseContact(
                                rawActor, target)) {
                    NYDOAITaijutsuImpactResolver.apply(
                            actor, taijutsu, action, hitEvent,
                            target);
                }
                // retryIfSkipped receives the first result and a supplier that repeats the
                // identical query with the same filters and impact.
                NYDOAIHitResolver.retryIfSkipped(
                        rawActor, runtime, hitResult,
                        () -> NYDOAIHitResolver.apply(
                                rawActor, runtime, target,
                                hitEvent.profile(),
                                victim -> canDamage(actor, victim),
                                victim -> NYDOAITaijutsuImpactResolver.apply(
                                        actor, taijutsu, action, hitEvent,
                                        victim)));
            }
            return;
        }

        // The scan uses the same maxUtilityEvaluations cap as decide, so a matching entry past the
        // cap is never reached.
        int inspected = 0;
        Iterable<NYDOAIJutsuDescriptor> catalog = actor.nydoAIJutsuCatalog();
        if (catalog == null) {
            return;
        }
        for (NYDOAIJutsuDescriptor jutsu : catalog) {
            if (inspected++ >= actor.nydoAIRuntime().profile()
                    .maxUtilityEvaluations()) {
                break;
            }
            // Both ids must match; an entry whose action definition differs from the running
            // action's is ignored.
            if (jutsu == null || !jutsu.id().equals(action.sourceId())
                    || !jutsu.action().id()
                            .equals(action.definition().id())) {
                continue;
            }

            // Non-release markers go straight to the host. Only the release marker revalidates and
            // pays.
            boolean release = marker.id().equals(jutsu.releaseMarker());
            if (release) {
                // Revalidate before spending chakra; loadout, policy or
                // target may have changed since the action started.
                if (!actor.nydoAIJutsuLoadout().allows(jutsu.id())
                        || !jutsuPolicyAllows(actor, jutsu)
                        || target == null
                        || !canDamage(actor, target)) {
                    return;
                }
                // Range is rechecked between bounding boxes at release because the target may have
                // moved during windup. Out of range, the method returns without paying or
                // cancelling.
                double releaseDistanceSqr =
                        NYDOAICombatGeometry.distanceSqr(
                                rawActor.m_20191_(),
                                target.m_20191_());
                if (!jutsu.isInRange(releaseDistanceSqr)
                        || !actor.nydoAICanUseJutsu(jutsu, target)) {
                    return;
                }
                // Line of sight goes through the runtime's check, with the mob's own check
                // supplied as the fallback computation.
                if (jutsu.hasTag(NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
                        && !actor.nydoAIRuntime().hasLineOfSight(
                                rawActor, target,
                                () -> rawActor.m_142582_(target))) {
                    return;
                }
            }
            if (!release) {
                actor.nydoAIHandleJutsuMarker(
                        jutsu, action, marker, target);
                return;
            }
            // Payment fails either at canPay or at the host's consume. The action is then
            // cancelled as HOST_REJECTED so it does not play out without a cast.
            double chakraCost = jutsu.chakraCost();
            if (!NYDOAIChakraRules.canPay(actor.nydoAIChakra(), chakraCost)
                    || !payChakra(actor, chakraCost)) {
                actor.nydoAIRuntime().actions().cancel(
                        rawActor, this,
                        NYDOAIActionCancelReason.HOST_REJECTED);
                return;
            }

            // If the cast throws, chakra is refunded and the exception rethrown. A false result
            // also refunds and cancels. refundChakra uses the same requiresPayment test as
            // payChakra, so a free jutsu neither pays nor refunds.
            boolean cast;
            try {
                cast = actor.nydoAITryCastJutsu(jutsu, target);
            } catch (RuntimeException exception) {
                refundChakra(actor, chakraCost);
                throw exception;
            }
            if (!cast) {
                refundChakra(actor, chakraCost);
                actor.nydoAIRuntime().actions().cancel(
                        rawActor, this,
                        NYDOAIActionCancelReason.HOST_REJECTED);
                return;
            }
            // After a successful cast, the host also sees the release marker. Jutsu with
            // impactOnRelease and an impact profile then resolve hits through the host's jutsu hit
            // method.
            actor.nydoAIHandleJutsuMarker(
                    jutsu, action, marker, target);
            NYDOAIHitProfile impactProfile = jutsu.impactProfile();
            if (jutsu.impactOnRelease() && impactProfile != null) {
                NYDOAIRuntime runtime = actor.nydoAIRuntime();
                NYDOAIAreaQueryResult hitResult = NYDOAIHitResolver.apply(
                        rawActor, runtime, target, impactProfile,
                        victim -> canDamage(actor, victim),
                        victim -> actor.nydoAITryApplyJutsuHit(
                                jutsu, action, marker, victim));
                NYDOAIHitResolver.retryIfSkipped(
                        rawActor, runtime, hitResult,
                        () -> NYDOAIHitResolver.apply(
                                rawActor, runtime, target,
                                impactProfile,
                                victim -> canDamage(actor, victim),
                                victim -> actor.nydoAITryApplyJutsuHit(
                                        jutsu, action, marker, victim)));
            }
            return;
        }
    }

    /**
     * An air chase that CombatAirManager cannot launch refunds the stamina spent in decide, is
     * cancelled, and returns before the host is notified. Otherwise the taijutsu state records the
     * start with the style's light and finisher counts, aim follows the target at the action's
     * turn limit, and animation and feedback begin.
     */
    @Override
    public void onActionStarted(
            Mob rawActor, NYDOAIActionInstance action) {
        if (!(rawActor instanceof NYDONinjaAIHost actor)) {
            return;
        }
        NYDOAITaijutsuAction taijutsu =
                NYDOAITaijutsuCatalog.resolve(action.sourceId());
        if (taijutsu != null) {
            if (taijutsu.kind()
                            == NYDOAITaijutsuAction.Kind.AIR_CHASE
                    && !CombatAirManager.tryAirChase(rawActor)) {
                actor.nydoAIRuntime().taijutsu().restoreStamina(
                        NYDOAITaijutsuStaminaRules.policy(
                                rawActor, taijutsu).attackCost());
                actor.nydoAIRuntime().actions().cancel(
                        rawActor, this,
                        NYDOAIActionCancelReason.HOST_REJECTED);
                return;
            }
            actor.nydoAIRuntime().taijutsu().recordStarted(
                    taijutsu,
                    NYDOAITaijutsuCatalog.lightCount(
                            taijutsu.styleId()),
                    NYDOAITaijutsuCatalog.style(
                            taijutsu.styleId()).finishers().size(),
                    rawActor.m_9236_().m_46467_());
            // The target can only be resolved on a ServerLevel; elsewhere aim tracking is skipped.
            LivingEntity target =
                    rawActor.m_9236_() instanceof ServerLevel serverLevel
                            ? action.resolveTarget(serverLevel) : null;
            if (target != null) {
                NYDOAICombatAimController.track(rawActor,
                        action.effectiveAimPoint(target),
                        action.definition()
                                .maxTurnDegreesPerTick());
            }
            actor.nydoAIPlayTaijutsuAnimation(
                    taijutsu.attack(), action);
            CombatFeedback.attackStart(
                    rawActor, taijutsu.attack(), taijutsu.styleId());
        }
        actor.nydoAIOnActionStarted(action);
    }

    @Override
    public void onActionPhaseChanged(
            Mob rawActor, NYDOAIActionInstance action,
            NYDOAIActionPhase phase) {
        if (rawActor instanceof NYDONinjaAIHost actor) {
            actor.nydoAIOnActionPhaseChanged(action, phase);
        }
    }

    /**
     * finishResult, keyed by the action's start time, classifies the taijutsu. A whiff sets a
     * recovery of recoveryTicks + 7 clamped to 8..20: 5 gives 12, 16 gives 20, 0 gives 8. The
     * runtime is staggered that long, which blocks execution through isExecutionAllowed.
     */
    @Override
    public void onActionFinished(
            Mob rawActor, NYDOAIActionInstance action) {
        if (!(rawActor instanceof NYDONinjaAIHost actor)) {
            return;
        }
        NYDOAITaijutsuAction taijutsu =
                NYDOAITaijutsuCatalog.resolve(action.sourceId());
        if (taijutsu != null) {
            NYDOAITaijutsuState.FinishResult result =
                    actor.nydoAIRuntime().taijutsu().finishResult(
                            action.startedAtGameTime());
            if (result
                    == NYDOAITaijutsuState.FinishResult.WHIFF) {
                CombatFeedback.whiff(
                        rawActor, taijutsu.attack(),
                        taijutsu.styleId());
                int whiffRecovery = Math.max(8,
                        Math.min(20,
                                taijutsu.attack().recoveryTicks()
                                        + 7));
                CombatReactionManager.apply(rawActor,
                        CombatReactionType.WHIFF_RECOVERY,
                        whiffRecovery, action.actionInstanceId());
                actor.nydoAIRuntime().stagger(
                        rawActor.m_9236_().m_46467_(),
                        whiffRecovery);
            } else if (result
                    == NYDOAITaijutsuState.FinishResult.CONFIRMED) {
                // Decide again right away instead of waiting for the
                // normal think interval.
                actor.nydoAIRuntime().requestImmediateDecision();
            }
        }
        actor.nydoAIOnActionFinished(action);
    }

    /**
     * A cancelled taijutsu clears its presentation state, keyed by start time. The host is told
     * about every cancel.
     */
    @Override
    public void onActionCancelled(
            Mob rawActor, NYDOAIActionInstance action,
            NYDOAIActionCancelReason reason) {
        if (rawActor instanceof NYDONinjaAIHost actor) {
            if (NYDOAITaijutsuCatalog.resolve(action.sourceId()) != null) {
                actor.nydoAIRuntime().taijutsu()
                        .cancelPresentation(action.startedAtGameTime());
            }
            actor.nydoAIOnActionCancelled(action, reason);
        }
    }

    /**
     * The blade trail is drawn only for taijutsu whose motion profile has one, and only while
     * elapsed ticks are in [windup, windup + active). With windup 6 and active 4, ticks 6 to 9
     * draw.
     */
    @Override
    protected void tickRunningAction(
            T actor, NYDOAIActionInstance action,
            @Nullable LivingEntity frozenTarget,
            NYDOAIRuntime runtime) {
        NYDOAITaijutsuAction taijutsu =
                NYDOAITaijutsuCatalog.resolve(action.sourceId());
        if (taijutsu == null
                || !CombatMotionProfiles
                        .resolve(taijutsu.attack()).bladeTrail()) {
            return;
        }
        long elapsed = actor.m_9236_().m_46467_()
                - action.startedAtGameTime();
        if (elapsed < action.definition().windupTicks()
                || elapsed >= action.definition()
                        .windupTicks() + action.definition()
                                .activeTicks()) {
            return;
        }
        Vec3 direction = action
                .effectiveAimPoint(frozenTarget)
                .m_82546_(actor.m_20182_());
        // The direction is flattened by zeroing y. An aim point straight above or below leaves a
        // squared length at or below 1.0E-8, and nothing is drawn.
        direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_)
                .m_82541_();
        if (direction.m_82556_() <= 1.0E-8D) {
            return;
        }
        CombatFeedback.weaponTrail(actor,
                taijutsu.attack(), direction, elapsed,
                taijutsu.styleId());
    }

    /**
     * At most one dash per action. From one tick before windup ends (never before tick 0),
     * claimImpulse keyed by the start time lets only the first call through; with windup 5 that is
     * elapsed 4. Air chases and attacks without a dash impulse are excluded.
     */
    @Override
    protected void tickRootMotion(
            T actor, NYDOAIActionInstance action,
            @Nullable LivingEntity frozenTarget,
            NYDOAIRuntime runtime) {
        NYDOAITaijutsuAction taijutsu =
                NYDOAITaijutsuCatalog.resolve(action.sourceId());
        if (taijutsu == null
                || taijutsu.attack().dashImpulse() <= 0.0D
                || taijutsu.kind()
                        == NYDOAITaijutsuAction.Kind.AIR_CHASE) {
            return;
        }
        long elapsed = actor.m_9236_().m_46467_()
                - action.startedAtGameTime();
        if (elapsed < Math.max(
                0, action.definition().windupTicks() - 1)
                || !runtime.taijutsu().claimImpulse(
                        action.startedAtGameTime())) {
            return;
        }
        Vec3 direction = action.effectiveAimPoint(frozenTarget)
                .m_82546_(actor.m_20182_());
        direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_)
                .m_82541_();
        if (direction.m_82556_() < 1.0E-8D) {
            return;
        }
        // Horizontal speed is the direction times dashImpulse, with a 0.035 lift only when
        // m_20096_ holds. The vertical speed keeps the larger of the current value and the lift.
        Vec3 impulse = new Vec3(
                direction.f_82479_ * taijutsu.attack().dashImpulse(),
                actor.m_20096_() ? 0.035D : 0.0D,
                direction.f_82481_ * taijutsu.attack().dashImpulse());
        // The dash is skipped when the m_45756_ check fails for the box shifted by 55% of the
        // impulse.
        if (!actor.m_9236_().m_45756_(
                actor, actor.m_20191_()
                        .m_82383_(impulse.m_82490_(0.55D)))) {
            return;
        }
        Vec3 current = actor.m_20184_();
        actor.m_20334_(impulse.f_82479_,
                Math.max(current.f_82480_, impulse.f_82480_), impulse.f_82481_);
        actor.f_19812_ = true;
    }

    /**
     * A cost that requiresPayment rejects succeeds without consuming anything; otherwise the
     * host's consume decides.
     */
    private static boolean payChakra(
            NYDONinjaAIHost actor, double cost) {
        return !NYDOAIChakraRules.requiresPayment(cost)
                || actor.nydoAITryConsumeChakra(cost);
    }

    private static void refundChakra(
            NYDONinjaAIHost actor, double cost) {
        if (NYDOAIChakraRules.requiresPayment(cost)) {
            actor.nydoAITryRestoreChakra(cost);
        }
    }

    /**
     * The faction rules for the host's mob and the host's own check must both allow damage.
     */
    private static boolean canDamage(
            NYDONinjaAIHost actor, LivingEntity target) {
        return NYDOAIFactionRules.canDamage(actor.nydoAIActor(), target)
                && actor.nydoAICanAttack(target);
    }

    /**
     * Same two-part test as canDamage, but for picking a target without provocation.
     */
    private static boolean canProactivelyTarget(
            NYDONinjaAIHost actor, LivingEntity target) {
        return NYDOAIFactionRules.canProactivelyAttack(actor.nydoAIActor(),
                target) && actor.nydoAICanProactivelyTarget(target);
    }

    private static boolean reliableCommitRange(
            NYDONinjaAIHost actor, NYDOAITaijutsuAction action,
            double distanceSqr) {
        // Dashing, aerial and slam attacks close the distance themselves,
        // so only the remaining kinds must start within attack range.
        if (action.kind() == NYDOAITaijutsuAction.Kind.DASH
                || action.kind()
                        == NYDOAITaijutsuAction.Kind.AIR_CHASE
                || action.kind()
                        == NYDOAITaijutsuAction.Kind.AIR_LIGHT
                || action.kind()
                        == NYDOAITaijutsuAction.Kind.AIR_HEAVY
                || action.kind()
                        == NYDOAITaijutsuAction.Kind.SLAM) {
            return true;
        }
        // A non-finite multiplier falls back to 1.0, and the value is clamped to 0.7..1.0. With
        // range 3.0 and multiplier 0.8, the distance must be at most 2.4, which is 5.76 squared.
        double multiplier = actor.nydoAITaijutsuCommitRangeMultiplier();
        if (!Double.isFinite(multiplier)) {
            multiplier = 1.0D;
        }
        multiplier = Math.max(0.7D, Math.min(1.0D, multiplier));
        double reliableRange = action.attack().range() * multiplier;
        return distanceSqr <= reliableRange * reliableRange;
    }

    /**
     * Recomputes the health ratio and target-held ticks at release time, the same inputs decide
     * gave this policy when choosing the jutsu.
     */
    private static boolean jutsuPolicyAllows(
            NYDONinjaAIHost actor, NYDOAIJutsuDescriptor jutsu) {
        Mob mob = actor.nydoAIActor();
        double healthRatio = mob.m_21223_()
                / Math.max(1.0D, mob.m_21233_());
        long engagementTicks = actor.nydoAIRuntime().blackboard()
                .targetHeldTicks(mob.m_9236_().m_46467_());
        return jutsu.usePolicy().allows(healthRatio, engagementTicks);
    }

    private static void clearPursuit(
            Mob actor, NYDOAIRuntime runtime) {
        NYDOAIMovementController.stop(actor);
        runtime.movement().reset();
    }

    /**
     * With no home there is no tether, so every position passes.
     */
    private static boolean insideTether(
            @Nullable Vec3 home, Vec3 position, double tether) {
        return home == null
                || NYDOAIConfigBounds.withinRadius(home, position, tether);
    }

    /**
     * Wrapper over NYDOAIConfigBounds.ratio, used for the retreat threshold.
     */
    private static double clampedRatio(
            double value, double fallback) {
        return NYDOAIConfigBounds.ratio(value, fallback);
    }
}
