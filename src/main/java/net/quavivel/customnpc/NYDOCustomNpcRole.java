/*
 * NPC roles, each with a flag for whether it fights on its own. Only COMBATANT has it, and the
 * preset factory turns it into proactive engagement while the other roles only retaliate. next
 * cycles through the roles in declaration order, wrapping from AMBIENT to COMBATANT.
 */
package net.quavivel.customnpc;

public enum NYDOCustomNpcRole {
    COMBATANT(true),
    TRADER(false),
    AMBIENT(false);

    private final boolean combatEnabled;

    NYDOCustomNpcRole(boolean combatEnabled) {
        this.combatEnabled = combatEnabled;
    }

    public boolean combatEnabled() {
        return combatEnabled;
    }

    public NYDOCustomNpcRole next() {
        NYDOCustomNpcRole[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
