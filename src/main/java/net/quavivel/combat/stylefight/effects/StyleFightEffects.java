/*
 * Routes a combat hit or a per-tick update to the effects class for the player's fight style. The
 * style must exactly match one of the strings matatabi, naruto or uchiha. applyHit passes on every
 * argument except the guard result and reports whether any style took the hit. tick does the same
 * for the aura update but returns nothing.
 */
package net.quavivel.combat.stylefight.effects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.guard.GuardResult;

public final class StyleFightEffects {
    private StyleFightEffects() {
    }

    /**
     * Returns false for an unrecognised style so the caller can tell that no style effect ran. A
     * null style fails every equals check and also returns false.
     */
    public static boolean applyHit(ServerPlayer player, NYCombatState state, CombatActionKind action,
                                   CombatAttack attack, LivingEntity target, GuardResult guardResult,
                                   String style, boolean coreHit) {
        if ("matatabi".equals(style)) {
            MatatabiStyleEffects.applyHit(player, state, action, attack, target, coreHit);
            return true;
        }
        if ("naruto".equals(style)) {
            NarutoStyleEffects.applyHit(player, state, action, attack, target, coreHit);
            return true;
        }
        if ("uchiha".equals(style)) {
            UchihaStyleEffects.applyHit(player, state, action, attack, target, coreHit);
            return true;
        }
        return false;
    }

    /**
     * Unlike applyHit, this returns early on any null argument, so the per-style aura methods are
     * never reached with a null player, state or style.
     */
    public static void tick(ServerPlayer player, NYCombatState state, String style) {
        if (player == null || state == null || style == null) {
            return;
        }
        if ("matatabi".equals(style)) {
            MatatabiStyleEffects.tickAura(player, state);
        }
        if ("naruto".equals(style)) {
            NarutoStyleEffects.tickAura(player, state);
        }
        if ("uchiha".equals(style)) {
            UchihaStyleEffects.tickAura(player, state);
        }
    }
}
