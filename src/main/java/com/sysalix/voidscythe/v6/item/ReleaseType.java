/*
 * Four release kinds, each holding four move names whose order sets the index ReleaseItem selects
 * and passes to AbilityExecutor. Some names repeat across kinds, such as Cruel Sun.
 */
package com.sysalix.voidscythe.v6.item;

public enum ReleaseType {
    MAKIMA("Control Chains", "Bang", "Crush", "Contract Execution"),
    SUNSHINE("Cruel Sun", "Photon Slash", "Greatest Sun", "Final Prominence"),
    RITA("Cutting Light", "Cruel Sun", "Greatest Sun", "Final Prominence"),
    ALMIGHTY("Foresight", "Fate Alteration", "Sankt Altar", "Auswählen");

    private final String[] moves;
    ReleaseType(String... moves) { this.moves = moves; }
    public String[] moves() { return moves; }
}
