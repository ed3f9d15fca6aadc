/*
 * Outcomes reported back to a client for a combat intent; their declaration order is the value
 * sent over the network.
 */
package net.quavivel.combat.network;

public enum CombatIntentAckReason {
    ACCEPTED,
    BUFFERED,
    RELEASED,
    INVALID_SEQUENCE,
    COMBAT_DISABLED,
    BYPASS,
    STATE_LOCKED,
    INVALID_GUARD,
    REJECTED,
    COOLDOWN,
    INSUFFICIENT_STAMINA,
    INVALID_ACTION,
    CHARGING
}
