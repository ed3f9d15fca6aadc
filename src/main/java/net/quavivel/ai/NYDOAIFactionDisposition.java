package net.quavivel.ai;

/** The effective relationship between two factions. */
public enum NYDOAIFactionDisposition {
    /**
     * Allied entities never damage each other, as enforced by NYDOAIFactionRules.
     */
    ALLY,
    NEUTRAL,
    /**
     * Only this value permits proactive attacks.
     */
    HOSTILE
}
