/*
 * A typed timeline event at a tick. Negative ticks are clamped to 0 and a null reference is stored
 * as empty.
 */
package net.quavivel.combat.action;

public record CombatTimelineEvent(int tick, CombatTimelineEventType type, String reference) {
    public CombatTimelineEvent {
        tick = Math.max(0, tick);
        if (type == null) throw new IllegalArgumentException("timeline event type cannot be null");
        reference = reference == null ? "" : reference;
    }
}
