/*
 * Lists what choosing a dialogue option does; the helper methods group the actions, and
 * NYDODialogueOption uses requiresTarget to drop target ids from actions that do not need one.
 */
package net.quavivel.dialogue;

public enum NYDODialogueAction {
    NONE,
    OPEN_DIALOGUE,
    ACCEPT_MISSION,
    CLAIM_MISSION,
    OPEN_SHOP,
    CLOSE;

    public boolean opensDialogue() {
        // NONE counts as opening a dialogue, so it requires a target as well.
        return this == OPEN_DIALOGUE || this == NONE;
    }

    public boolean usesMission() {
        return this == ACCEPT_MISSION || this == CLAIM_MISSION;
    }

    public boolean requiresTarget() {
        return this.opensDialogue() || this.usesMission();
    }
}
