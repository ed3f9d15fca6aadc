/*
 * Declares no moves: attackFor answers null for every input, the default attackForContext passes
 * that null on for any direction, and authoredActions stays empty.
 */
package net.quavivel.combat.style;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.weapon.WeaponProfile;

public final class BijuCloakStyle implements CombatStyle {
    @Override
    public String id() {
        return "biju_cloak";
    }

    @Override
    public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
        return null;
    }
}
