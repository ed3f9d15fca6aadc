/*
 * Turns a Ninja AI physical action into a stamina Policy. The attack cost comes from the action's
 * tuning style, the input type derived from its kind, and a weapon profile, while the regen
 * timings come from that style's stamina profile. A null action costs nothing and uses the default
 * regen timings.
 */
package net.quavivel.ai;

import net.minecraft.world.entity.Mob;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatStaminaProfile;
import net.quavivel.combat.core.NYCombatStaminaProfiles;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.style.CombatStyleRegistry;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;

/** Shared Combat Framework stamina policy for Ninja AI physical actions. */
public final class NYDOAITaijutsuStaminaRules {
    /**
     * The compact constructor clamps its inputs: cost and delay to at least 0, and the interval to
     * at least 1. For example, (-5, -2, 0) becomes (0, 0, 1).
     */
    public record Policy(
            int attackCost,
            int regenDelayTicks,
            int regenIntervalTicks
    ) {
        public Policy {
            attackCost = Math.max(0, attackCost);
            regenDelayTicks = Math.max(0, regenDelayTicks);
            regenIntervalTicks = Math.max(1, regenIntervalTicks);
        }
    }

    private NYDOAITaijutsuStaminaRules() {
    }

    public static Policy policy(Mob actor, NYDOAITaijutsuAction action) {
        if (action == null) {
            return new Policy(
                    0,
                    NYCombatStaminaProfile.DEFAULT.regenDelayTicks(),
                    NYCombatStaminaProfile.DEFAULT.regenIntervalTicks()
            );
        }
        // The action's style id is mapped to its tuning style id. When that id is not registered,
        // the basic taijutsu style is used instead.
        String tuningStyleId = NYDOAITaijutsuCatalog.tuningStyleId(action.styleId());
        CombatStyle style = CombatStyleRegistry.get(tuningStyleId);
        if (style == null) {
            style = CombatStyleRegistry.BASIC_TAIJUTSU;
        }
        NYCombatStaminaProfile profile = NYCombatStaminaProfiles.get(style);
        WeaponProfile weapon = resolveWeapon(actor, action.styleId());
        // The switch has no default, so it must list every kind. Adding an action kind needs a
        // matching input type here.
        NYCombatInputType input = switch (action.kind()) {
            case LIGHT, AIR_LIGHT, COUNTER -> NYCombatInputType.LIGHT;
            case HEAVY, LAUNCHER, AIR_HEAVY, SLAM, GUARD_BREAKER -> NYCombatInputType.HEAVY;
            case DASH, AIR_CHASE -> NYCombatInputType.DASH;
        };
        return new Policy(
                NYCombatStaminaProfiles.attackCost(style, input, weapon),
                profile.regenDelayTicks(),
                profile.regenIntervalTicks()
        );
    }

    /**
     * Looks up the regen interval directly from the tuning style for the given style id, without
     * building a full policy.
     */
    public static int regenIntervalTicks(String styleId) {
        CombatStyle style = CombatStyleRegistry.get(NYDOAITaijutsuCatalog.tuningStyleId(styleId));
        return NYCombatStaminaProfiles.get(style).regenIntervalTicks();
    }

    private static WeaponProfile resolveWeapon(Mob actor, String styleId) {
        // Only the exact id "weapon_greatsword" selects the greatsword profile, and every other
        // style uses the fist profile.
        if ("weapon_greatsword".equals(styleId)) {
            return WeaponProfileRegistry.GREATSWORD;
        }
        return WeaponProfileRegistry.FIST;
    }
}
