/*
 * Three movement modes for Custom NPCs, each fixing two flags: WANDER allows idle strolling,
 * STATIONARY locks movement, and GUARD_POSITION does neither.
 */
package net.quavivel.customnpc;

public enum NYDOCustomNpcMovementMode {
    WANDER(true, false), GUARD_POSITION(false, false), STATIONARY(false, true);

    private final boolean idleStroll;
    private final boolean movementLocked;

    NYDOCustomNpcMovementMode(boolean idleStroll, boolean movementLocked) {
        this.idleStroll = idleStroll;
        this.movementLocked = movementLocked;
    }

    public boolean allowsIdleStroll() { return idleStroll; }
    /** Only STATIONARY locks movement. */
    public boolean locksMovement() { return movementLocked; }
}
