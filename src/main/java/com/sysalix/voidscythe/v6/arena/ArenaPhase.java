/*
 * Lifecycle stages of an arena; ArenaRecord.terminal treats COMPLETE and FAILED as finished.
 */
package com.sysalix.voidscythe.v6.arena;

public enum ArenaPhase {
    PREPARING,
    CAPTURING,
    GENERATING,
    ACTIVE,
    COLLAPSING,
    RESTORING,
    COMPLETE,
    FAILED
}
