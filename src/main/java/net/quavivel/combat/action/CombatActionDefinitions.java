/*
 * Picks an action definition in a fixed precedence. A style-specific special wins when it is
 * non-null. Otherwise the basic catalog serves the basic_taijutsu style or any attack it lists as
 * native, and the native style catalog serves the rest.
 */
package net.quavivel.combat.action;

import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.input.CombatIntentType;

/** Composition root for all action-based style definitions. */
public final class CombatActionDefinitions {
    public static CombatActionDefinition resolve(CombatAttack attack, String styleId, CombatIntentType requestedInput) {
        CombatActionDefinition special = StyleSpecialActionDefinitions.resolve(attack, styleId, requestedInput);
        if (special != null) {
            return special;
        }
        if ("basic_taijutsu".equals(styleId) || BasicCombatActionCatalog.isNative(attack.id())) {
            return BasicCombatActionCatalog.definition(attack, requestedInput, styleId);
        }
        return NativeStyleActionCatalog.definition(attack, styleId, requestedInput);
    }

    private CombatActionDefinitions() {
    }
}
