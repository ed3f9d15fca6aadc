/*
 * Holds the changing state of one combat action built from a CombatActionDefinition, measuring
 * every check in ticks elapsed since startTick. Hit groups, cancel windows and transitions are all
 * judged against that elapsed count. recordContact fills the per-group target sets, the merged
 * per-target outcomes, the primary target and the aggregate outcome, and canHit and the transition
 * queries read those results. advanceTimeline walks the definition's timeline events with a cursor
 * kept between calls. The claim methods return false on a repeat, so callers can gate one-shot
 * effects on them.
 */
package net.quavivel.combat.attack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.action.CombatActionDefinition;
import net.quavivel.combat.action.CombatActionIds;
import net.quavivel.combat.action.CombatActionTimeline;
import net.quavivel.combat.action.CombatHitGroupDefinition;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.action.CombatTimelineEvent;
import net.quavivel.combat.action.CombatTimelineEventType;
import net.quavivel.combat.action.CombatTransition;
import net.quavivel.combat.action.NativeStyleActionCatalog;
import net.quavivel.combat.input.CombatBufferedInput;
import net.quavivel.combat.input.CombatIntentType;

/**
 * Runtime state for one combat action.
 * Each hit group tracks its own contacted targets. Claims make per-target
 * effects fire only once per action.
 */
public final class ActiveCombatAttack
{
    private final CombatActionDefinition definition;
    private final CombatAttack attack;
    private final String styleId;
    private final long actionInstanceId;
    private final long sourceSequenceId;
    private final long startTick;
    /**
     * One set per hit group id, seeded in the constructor; an id missing here makes canHit and
     * hasRemainingTargets return false.
     */
    private final Map<String, Set<UUID>> hitTargetsByGroup = new HashMap<>();
    /**
     * Outcome per target merged across all hit groups, read by outcomeFor.
     */
    private final Map<UUID, CombatOutcome> targetOutcomes = new HashMap<>();
    private final Set<UUID> progressionClaims = new HashSet<>();
    private final Set<UUID> styleEffectClaims = new HashSet<>();
    private final Set<String> emittedActionEvents = new HashSet<>();
    /**
     * Largest endTick among the hit groups, or 0 when there are none; hasPassedAllHitGroups needs
     * elapsed strictly above it.
     */
    private final int lastHitGroupEndTick;
    /**
     * Always stored after horizontal(), so its y component is zero.
     */
    private Vec3 attackDirection;
    private boolean directionLocked;
    /**
     * Starts at Long.MIN_VALUE so the first claimTrailTick succeeds for any real game time.
     */
    private long lastTrailTick = Long.MIN_VALUE;
    private boolean movementApplied;
    private final Set<String> impactFeedbackGroups = new HashSet<>();
    private CombatOutcome aggregateOutcome = CombatOutcome.NONE;
    private CombatOutcome primaryOutcome = CombatOutcome.NONE;
    /**
     * Merged only from the defensive outcomes listed in recordContact, never from hits.
     */
    private CombatOutcome mostSevereDefensiveOutcome = CombatOutcome.NONE;
    /**
     * First target with a contact outcome, unless setPrimaryTarget or lockPrimaryTarget set one
     * earlier; null until then.
     */
    private UUID primaryTarget;
    private boolean primaryTargetLocked;
    private boolean comboConfirmed;
    /**
     * Index of the next unconsumed timeline event; it only moves forward, so a later call with an
     * earlier time returns no events.
     */
    private int timelineCursor;
    /**
     * Ids opened by HIT_GROUP_OPEN and not yet closed, carried across advanceTimeline calls.
     */
    private final Set<String> timelineOpenHitGroups = new HashSet<>();

    public ActiveCombatAttack(CombatAttack attack, long startTick)
    {
        // Wraps a bare attack through legacy with style basic_taijutsu, a fresh id from
        // CombatActionIds.next(), source sequence 0 and direction Vec3.f_82478_.
        this(legacy(attack, "basic_taijutsu"), CombatActionIds.next(), 0L, startTick, Vec3.f_82478_);
    }

    public ActiveCombatAttack(CombatAttack attack, long startTick, Vec3 attackDirection)
    {
        this(legacy(attack, "basic_taijutsu"), CombatActionIds.next(), 0L, startTick, attackDirection);
    }

    public ActiveCombatAttack(CombatAttack attack, long startTick, Vec3 attackDirection, String styleId)
    {
        // Same as above, but the caller picks the style passed to legacy.
        this(legacy(attack, styleId), CombatActionIds.next(), 0L, startTick, attackDirection);
    }

    public ActiveCombatAttack(CombatActionDefinition definition, long actionInstanceId, long sourceSequenceId, long startTick, Vec3 attackDirection)
    {
        // attack and styleId come from the definition, so these constructors always agree with it.
        this.definition = definition; this.attack = definition.stats().runtimeAttack(); this.styleId = definition.styleId();
        this.actionInstanceId = actionInstanceId; this.sourceSequenceId = sourceSequenceId;
        this.startTick = startTick; this.attackDirection = horizontal(attackDirection);
        int lastHitTick = 0;
        // Gives each hit group an empty target set and tracks the latest endTick; e.g. groups
        // ending at 4 and 9 give lastHitGroupEndTick 9.
        for (CombatHitGroupDefinition group : definition.hitGroups())
        {
            hitTargetsByGroup.put(group.id(), new HashSet<>());
            lastHitTick = Math.max(lastHitTick, group.endTick());
        }
        this.lastHitGroupEndTick = lastHitTick;
    }

    public CombatActionDefinition definition() { return definition; }
    public CombatAttack attack() { return attack; }
    public String styleId() { return styleId; }
    public long actionInstanceId() { return actionInstanceId; }
    public long sourceSequenceId() { return sourceSequenceId; }
    public long startTick() { return startTick; }
    public CombatOutcome aggregateOutcome() { return aggregateOutcome; }
    public CombatOutcome primaryOutcome() { return primaryOutcome; }
    public CombatOutcome mostSevereDefensiveOutcome() { return mostSevereDefensiveOutcome; }
    public UUID primaryTarget() { return primaryTarget; }
    public boolean isPrimaryTargetLocked() { return primaryTargetLocked; }
    /**
     * Active while any hit group reports isOpen at the elapsed tick.
     */
    public boolean isActive(long gameTime) { return !openHitGroups(gameTime).isEmpty(); }
    public boolean isExpired(long gameTime) { return CombatActionTimeline.isComplete(definition, elapsed(gameTime)); }
    public boolean hasPassedAllHitGroups(long gameTime) { return elapsed(gameTime) > lastHitGroupEndTick; }
    /**
     * Clamped at 0, so a time before startTick counts as tick 0; e.g. start 100 and time 97 give
     * 0.
     */
    public long elapsed(long gameTime) { return Math.max(0L, gameTime - startTick); }
    /**
     * Builds a new list on each call, in definition order.
     */
    public List<CombatHitGroupDefinition> openHitGroups(long gameTime)
    {
        long elapsed = elapsed(gameTime);
        ArrayList<CombatHitGroupDefinition> groups = new ArrayList<>(definition.hitGroups().size());
        for (CombatHitGroupDefinition group : definition.hitGroups()) if (group.isOpen(elapsed)) groups.add(group);
        return groups;
    }

    /**
     * Advance the authored action timeline up to the supplied tick.
     * The returned step holds every due event in authored order. Contact groups
     * are those opened during this step plus those still open from earlier steps.
     */
    public TimelineStep advanceTimeline(long gameTime)
    {
        long elapsed = elapsed(gameTime);
        ArrayList<CombatTimelineEvent> due = new ArrayList<>();
        HashSet<String> contactGroupIds = new HashSet<>();
        List<CombatTimelineEvent> events = definition.timelineEvents();
        // Stops at the first event whose tick is past elapsed, so any events after it wait even if
        // their own ticks are due.
        while (timelineCursor < events.size() && events.get(timelineCursor).tick() <= elapsed)
        {
            CombatTimelineEvent event = events.get(timelineCursor++);
            due.add(event);
            if (event.type() == net.quavivel.combat.action.CombatTimelineEventType.HIT_GROUP_OPEN)
            {
                timelineOpenHitGroups.add(event.reference());
                // Added to the step set as well, so a group opened and closed within the same step
                // still counts as contact for this step.
                contactGroupIds.add(event.reference());
            }
            else if (event.type() == net.quavivel.combat.action.CombatTimelineEventType.HIT_GROUP_CLOSE)
            {
                timelineOpenHitGroups.remove(event.reference());
            }
        }
        // Merges in the groups still open from earlier steps.
        contactGroupIds.addAll(timelineOpenHitGroups);
        ArrayList<CombatHitGroupDefinition> groups = new ArrayList<>(contactGroupIds.size());
        // Walks the definition's groups, so contact groups keep definition order and ids with no
        // matching group are dropped.
        for (CombatHitGroupDefinition group : definition.hitGroups())
            if (contactGroupIds.contains(group.id())) groups.add(group);
        return new TimelineStep(List.copyOf(due), List.copyOf(groups));
    }

    public record TimelineStep(List<CombatTimelineEvent> events, List<CombatHitGroupDefinition> contactGroups)
    {
        public boolean has(CombatTimelineEventType type)
        {
            // True when any event due in this step has the given type.
            return events.stream().anyMatch(event -> event.type() == type);
        }
    }

    public boolean canCancelIntoNext(long gameTime)
    {
        // Needs a recorded primary outcome that does not break the combo.
        if (primaryOutcome == CombatOutcome.NONE || primaryOutcome.breaksCombo()) return false;
        long elapsed = elapsed(gameTime);
        for (CombatTransition transition : definition.transitions())
            if (transition.outcomes().contains(primaryOutcome) && elapsed >= transition.windowStartTick() && elapsed <= transition.windowEndTick())
                return true;
        return false;
    }

    public CombatTransition resolveTransition(CombatBufferedInput input, long gameTime, boolean actorGrounded, boolean targetAirborne, boolean targetGuardBroken)
    {
        // Checks the definition's own transitions.
        return resolveTransition(input, gameTime, actorGrounded, targetAirborne, targetGuardBroken, definition.transitions());
    }

    public CombatTransition resolveTransition(CombatBufferedInput input, long gameTime, boolean actorGrounded, boolean targetAirborne, boolean targetGuardBroken, List<CombatTransition> availableTransitions)
    {
        // Rejects a null input, or one that is not valid for this action id at this time.
        if (input == null || !input.isValidFor(gameTime, actionInstanceId)) return null;
        long elapsed = elapsed(gameTime);
        // Returns the first transition in list order that matches input type, primary outcome,
        // inclusive window, direction, actor state and target state; a null list matches nothing.
        for (CombatTransition transition : availableTransitions == null ? List.<CombatTransition>of() : availableTransitions)
            if (transition.input() == input.type() && transition.outcomes().contains(primaryOutcome)
                && elapsed >= transition.windowStartTick() && elapsed <= transition.windowEndTick()
                && transition.directions().contains(input.direction())
                && actorMatches(transition.actorState(), actorGrounded)
                && targetMatches(transition.targetState(), targetAirborne, targetGuardBroken))
                return transition;
        return null;
    }

    /** Movement begins one tick before the startup phase ends. */
    public boolean shouldApplyMovement(long gameTime) { return elapsed(gameTime) >= Math.max(0, definition.startupTicks() - 1); }

    public boolean canHit(CombatHitGroupDefinition group, UUID target)
    {
        Set<UUID> targets = hitTargetsByGroup.get(group.id());
        // False for an unknown group, a group already holding targetCap targets, or a target
        // already hit in that group; e.g. cap 2 with two recorded targets rejects a third.
        return targets != null && targets.size() < group.targetCap() && !targets.contains(target);
    }

    public void recordContact(CombatHitGroupDefinition group, UUID target, CombatOutcome outcome)
    {
        Set<UUID> targets = hitTargetsByGroup.get(group.id());
        // A NONE outcome does not use up a target slot.
        if (targets != null && outcome != CombatOutcome.NONE) targets.add(target);
        // Per-target and primary bookkeeping runs only when both target and outcome are present.
        if (target != null && outcome != null)
        {
            targetOutcomes.merge(target, outcome, CombatOutcome::merge);
            if (primaryTarget == null && outcome.isContact()) primaryTarget = target;
            // Runs after the assignment above, so the first contact both sets the primary target
            // and merges its outcome.
            if (target.equals(primaryTarget)) primaryOutcome = CombatOutcome.merge(primaryOutcome, outcome);
            if (outcome == CombatOutcome.BLOCKED || outcome == CombatOutcome.TIMED_GUARD
                || outcome == CombatOutcome.PARRIED || outcome == CombatOutcome.EVADED
                || outcome == CombatOutcome.IMMUNE || outcome == CombatOutcome.HURT_IMMUNITY)
                mostSevereDefensiveOutcome = CombatOutcome.merge(mostSevereDefensiveOutcome, outcome);
        }
        // Runs on every call, including calls with no target.
        recordAggregateOutcome(outcome);
    }
    public void recordAggregateOutcome(CombatOutcome outcome) { aggregateOutcome = CombatOutcome.merge(aggregateOutcome, outcome); }
    public CombatOutcome outcomeFor(UUID target) { return targetOutcomes.getOrDefault(target, CombatOutcome.NONE); }
    /**
     * A null target is ignored.
     */
    public void setPrimaryTarget(UUID target) { if (target != null) primaryTarget = target; }
    /** Lock the given target as this action's primary target. */
    public void lockPrimaryTarget(UUID target)
    {
        if (target == null) return;
        primaryTarget = target;
        primaryTargetLocked = true;
    }

    /** Reserve exactly one offensive-confirm transition for this action. */
    public boolean claimComboConfirm()
    {
        // Succeeds once per action, and only when the primary outcome is an offensive confirm; a
        // refused attempt does not use up the claim.
        if (comboConfirmed || !primaryOutcome.isOffensiveConfirm()) return false;
        comboConfirmed = true; return true;
    }

    /** Claim progression once per target. */
    public boolean claimProgression(UUID targetId) { return targetId != null && progressionClaims.add(targetId); }

    /** Claim the style effect once per target. */
    public boolean claimStyleEffect(UUID targetId) { return targetId != null && styleEffectClaims.add(targetId); }

    /** Claim an action event id once. */
    public boolean claimActionEvent(String eventId) { return eventId != null && emittedActionEvents.add(eventId); }

    /** True only when at least one contact succeeded this activation. */
    public boolean hasAnyHit() { return aggregateOutcome.isContact(); }
    /**
     * Like canHit, but without the per-target repeat check.
     */
    public boolean hasRemainingTargets(CombatHitGroupDefinition group)
    {
        Set<UUID> targets = hitTargetsByGroup.get(group.id());
        return targets != null && targets.size() < group.targetCap();
    }
    /**
     * These shortcuts act on the first hit group in the definition; with no groups, get(0) throws
     * IndexOutOfBoundsException.
     */
    public boolean canHit(UUID target) { return canHit(definition.hitGroups().get(0), target); }
    /**
     * Records a plain HIT outcome.
     */
    public void markHit(UUID target) { recordContact(definition.hitGroups().get(0), target, CombatOutcome.HIT); }
    public boolean hasRemainingTargets() { return hasRemainingTargets(definition.hitGroups().get(0)); }
    /**
     * True only on the first call for this action.
     */
    public boolean consumeMovement() { if (movementApplied) return false; movementApplied = true; return true; }

    /** Claim impact feedback for the default hit group. */
    public boolean claimImpactFeedback() { return claimImpactFeedback("primary"); }

    /** Claim impact feedback once per hit group; a missing or blank id uses the default group. */
    public boolean claimImpactFeedback(String hitGroupId)
    {
        // Null and blank ids both map to "primary", so they share one claim with
        // claimImpactFeedback().
        return impactFeedbackGroups.add(hitGroupId == null || hitGroupId.isBlank() ? "primary" : hitGroupId);
    }

    /** Update the horizontal attack direction unless it is locked; lock freezes it from then on. */
    public void updateAttackDirection(Vec3 direction, boolean lock)
    {
        // Once locked, every later call is ignored, even one with lock false.
        if (directionLocked) return;
        Vec3 normalized = horizontal(direction);
        // A near-zero input keeps the previous direction, but the lock flag is still set.
        if (normalized.m_82556_() > 1.0E-4D) attackDirection = normalized;
        directionLocked = lock;
    }

    /** Return the stored action direction, or the flattened fallback when none is set. */
    public Vec3 attackDirection(Vec3 fallback)
    {
        // The stored direction is Vec3.f_82478_ when nothing usable was supplied, so the flattened
        // fallback is used instead.
        return attackDirection.m_82556_() < 1.0E-4D ? horizontal(fallback) : attackDirection;
    }

    /**
     * False only when called again for the tick of the last success; e.g. ticks 50, 50, 51 give
     * true, false, true.
     */
    public boolean claimTrailTick(long gameTime)
    {
        if (lastTrailTick == gameTime) return false;
        lastTrailTick = gameTime; return true;
    }

    private static boolean actorMatches(net.quavivel.combat.action.CombatTransition.ActorState state, boolean grounded)
    {
        // ANY matches either state; any other state value gives false.
        return state == net.quavivel.combat.action.CombatTransition.ActorState.ANY
            || (state == net.quavivel.combat.action.CombatTransition.ActorState.GROUNDED && grounded)
            || (state == net.quavivel.combat.action.CombatTransition.ActorState.AIRBORNE && !grounded);
    }

    private static boolean targetMatches(net.quavivel.combat.action.CombatTransition.TargetState state,
        boolean airborne, boolean guardBroken)
    {
        // Covers all four target states; GUARD_BROKEN ignores airborne.
        return switch (state)
        {
            case ANY -> true;
            case GROUNDED -> !airborne;
            case AIRBORNE -> airborne;
            case GUARD_BROKEN -> guardBroken;
        };
    }

    private static CombatActionDefinition legacy(CombatAttack attack, String styleId)
    {
        // Heavy wins over dash; otherwise a dashImpulse above 0.45 picks DASH_ATTACK, so exactly
        // 0.45 gives LIGHT.
        CombatIntentType input = attack.heavy() ? CombatIntentType.HEAVY : attack.dashImpulse() > 0.45D ? CombatIntentType.DASH_ATTACK : CombatIntentType.LIGHT;
        return NativeStyleActionCatalog.definition(attack, styleId, input);
    }

    private record ContactKey(String groupId, UUID targetId) {}

    private static Vec3 horizontal(Vec3 vector)
    {
        // Zeroes the y component and normalizes with m_82541_; null input, or a result whose
        // m_82556_ is under 1.0E-4 (such as a straight-up vector), gives Vec3.f_82478_.
        if (vector == null) return Vec3.f_82478_;
        Vec3 flat = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        return flat.m_82556_() < 1.0E-4D ? Vec3.f_82478_ : flat.m_82541_();
    }
}
