/*
 * Groups a player, their combat state, style, weapon profile and game time into one record value.
 */
package net.quavivel.combat.core;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.weapon.WeaponProfile;

public record NYCombatContext(
        ServerPlayer player,
        NYCombatState state,
        CombatStyle style,
        WeaponProfile weaponProfile,
        long gameTime
) {
}
