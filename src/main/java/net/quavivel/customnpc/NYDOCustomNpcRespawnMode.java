/*
 * Whether a custom NPC is queued for a delayed respawn (TIMED) or not (NEVER).
 */
package net.quavivel.customnpc;

public enum NYDOCustomNpcRespawnMode {
    NEVER,
    TIMED
}
