/*
 * Works out which phase an action is in from its elapsed ticks, and turns an action definition
 * into a sorted list of timeline events. phaseAt splits time at running totals: startup ticks,
 * then startup plus active ticks, then the total duration. compile adds fixed tick-zero events,
 * motion and rotation events, an optional poise window, paired open and close events for each hit
 * group and transition, a recovery start, a marker for some kinds and an action end. The events
 * are then sorted by tick, event type ordinal and reference, so equal definitions always give the
 * same order.
 */
package net.quavivel.combat.action;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Compiles authored phase and hit frames into deterministically ordered timeline events.
 */
public final class CombatActionTimeline {
    /**
     * Example with startup 5, active 3 and total 12: ticks 0 to 4 give STARTUP, 5 to 7 give
     * ACTIVE, 8 to 11 give RECOVERY, and 12 or more give COMPLETE. A negative tick or a null
     * definition is treated as COMPLETE.
     */
    public static CombatActionPhase phaseAt(CombatActionDefinition definition, long elapsedTicks) {
        if (elapsedTicks < 0L || definition == null) {
            return CombatActionPhase.COMPLETE;
        }
        if (elapsedTicks < definition.startupTicks()) {
            return CombatActionPhase.STARTUP;
        }
        // The cast widens to long before the addition, so a large startup plus active sum cannot
        // overflow int.
        if (elapsedTicks < (long) definition.startupTicks() + definition.activeTicks()) {
            return CombatActionPhase.ACTIVE;
        }
        // If the total duration is no more than startup plus active, there is no RECOVERY tick and
        // the action goes straight to COMPLETE.
        return elapsedTicks < definition.totalDurationTicks()
                ? CombatActionPhase.RECOVERY
                : CombatActionPhase.COMPLETE;
    }

    public static boolean isComplete(CombatActionDefinition definition, long elapsedTicks) {
        return phaseAt(definition, elapsedTicks) == CombatActionPhase.COMPLETE;
    }

    public static List<CombatTimelineEvent> compile(CombatActionDefinition definition) {
        ArrayList<CombatTimelineEvent> events = new ArrayList<>();
        events.add(event(0, CombatTimelineEventType.ANIMATION_START, definition.id()));
        events.add(event(0, CombatTimelineEventType.RESOURCE_CONSUME, definition.id()));
        events.add(event(0, CombatTimelineEventType.SOUND, definition.id()));
        // Motion and rotation apply one tick before the active phase starts: startup 5 puts them
        // at tick 4. A startup of 0 is clamped to tick 0.
        events.add(event(Math.max(0, definition.startupTicks() - 1),
                CombatTimelineEventType.MOTION, definition.movementMode().name()));
        events.add(event(Math.max(0, definition.startupTicks() - 1),
                CombatTimelineEventType.ROTATION_POLICY, definition.rotationMode().name()));
        if (definition.armorPoise() > 0) {
            events.add(event(definition.armorWindowStartTick(),
                    CombatTimelineEventType.POISE_START,
                    Integer.toString(definition.armorPoise())));
            // The armor window end is inclusive, so the end event falls one tick later. A window
            // from 3 to 6 gives POISE_START at 3 and POISE_END at 7. Hit groups and transitions
            // close the same way.
            events.add(event(definition.armorWindowEndTick() + 1,
                    CombatTimelineEventType.POISE_END,
                    Integer.toString(definition.armorPoise())));
        }
        for (CombatHitGroupDefinition group : definition.hitGroups()) {
            events.add(event(group.startTick(),
                    CombatTimelineEventType.HIT_GROUP_OPEN, group.id()));
            events.add(event(group.startTick(), CombatTimelineEventType.FEEDBACK, group.id()));
            events.add(event(group.endTick() + 1,
                    CombatTimelineEventType.HIT_GROUP_CLOSE, group.id()));
        }
        for (int index = 0; index < definition.transitions().size(); index++) {
            CombatTransition transition = definition.transitions().get(index);
            // The list index is put before the target id, so two transitions to the same action
            // still get distinct references.
            String reference = index + ":" + transition.targetActionId();
            events.add(event(transition.windowStartTick(),
                    CombatTimelineEventType.TRANSITION_OPEN, reference));
            events.add(event(transition.windowEndTick() + 1,
                    CombatTimelineEventType.TRANSITION_CLOSE, reference));
        }
        // This is the same boundary at which phaseAt starts returning RECOVERY.
        int recoveryStart = definition.startupTicks() + definition.activeTicks();
        events.add(event(recoveryStart,
                CombatTimelineEventType.RECOVERY_START, definition.id()));
        // Only LAUNCHER, SLAM and THROW actions get a kind marker. Every other kind gets null, so
        // no event is added.
        CombatTimelineEventType authoredEnd = switch (definition.kind()) {
            case LAUNCHER -> CombatTimelineEventType.LAUNCH;
            case SLAM -> CombatTimelineEventType.SLAM;
            case THROW -> CombatTimelineEventType.THROW;
            default -> null;
        };
        // The marker goes at the start tick of the last hit group in list order. An action with no
        // hit groups gets no marker.
        if (authoredEnd != null && !definition.hitGroups().isEmpty()) {
            events.add(event(definition.hitGroups().get(definition.hitGroups().size() - 1)
                    .startTick(), authoredEnd, definition.id()));
        }
        events.add(event(definition.totalDurationTicks(),
                CombatTimelineEventType.ACTION_END, definition.id()));
        // Events on the same tick are ordered by the declaration order of CombatTimelineEventType,
        // so reordering that enum changes the output. Stream.toList returns an unmodifiable list.
        return events.stream()
                .sorted(Comparator.comparingInt(CombatTimelineEvent::tick)
                        .thenComparingInt(value -> value.type().ordinal())
                        .thenComparing(CombatTimelineEvent::reference))
                .toList();
    }

    private static CombatTimelineEvent event(
            int tick, CombatTimelineEventType type, String reference) {
        return new CombatTimelineEvent(tick, type, reference);
    }

    private CombatActionTimeline() {
    }
}
