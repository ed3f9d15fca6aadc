package net.quavivel.ai;

/** Ninja engagement policy. */
public enum NYDOAINinjaEngagementMode {
    /**
     * Engagement is turned off entirely.
     */
    DISABLED,
    RETALIATE_ONLY,
    PROACTIVE
}
