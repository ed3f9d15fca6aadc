/*
 * Contract each combat style implements: an id used as its registry key and an attack chosen per
 * input, plus hooks whose defaults ignore direction, allow any player and declare no authored
 * actions.
 */
package net.quavivel.combat.style;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.weapon.WeaponProfile;

public interface CombatStyle {
    String id();

    CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile);

    /**
     * Styles that need the input direction override this; otherwise the direction is dropped.
     */
    default CombatAttack attackForContext(ServerPlayer player, NYCombatState state, NYCombatInputType input,
                                          WeaponProfile weaponProfile, CombatInputDirection direction) {
        return attackFor(player, state, input, weaponProfile);
    }

    default boolean canUse(ServerPlayer player) {
        return true;
    }

    default CombatStyleActions authoredActions() {
        return CombatStyleActions.EMPTY;
    }
}
