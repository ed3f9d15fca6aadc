package net.quavivel.combat.action;

/** Named action targets resolved by the active style rather than by a global technique id. */
public final class CombatActionTargets {
    /** Target resolved within the current style's context. */
    public static final String CURRENT_STYLE_CONTEXT = "native/current_style_context";

    /**
     * The target is resolved by the active style, not looked up as a global technique id.
     */
    private CombatActionTargets() {
    }
}
