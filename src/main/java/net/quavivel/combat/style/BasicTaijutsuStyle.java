/*
 * Defines the basic unarmed style's fixed move set and picks one attack per input. All thirteen
 * attacks are built and registered with CombatAttackRegistry as the class initializes, through the
 * light, heavy and dash factories. The same arrays back both the authored action set and the
 * per-input lookup. Light presses cycle through the seven lights by the combat state's combo
 * index, while heavy and dash presses leave the choice to CombatContextualAttackSelector, using
 * the last outcome and the input direction.
 */
package net.quavivel.combat.style;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.weapon.WeaponProfile;

public final class BasicTaijutsuStyle implements CombatStyle {
    /**
     * The combo size each light carries; the light index wraps at LIGHTS.length, which also
     * holds seven entries.
     */
    private static final int LIGHT_COMBO_SIZE = 7;
    /**
     * Order matters: entry i is chosen when the combo index modulo 7 equals i, so index 0 picks
     * straight_right and 6 the side kick; the first argument only builds the id, e.g.
     * basic_taijutsu_light_3.
     */
    private static final CombatAttack[] LIGHTS = {
            light(1, "combat/nydo/basic/straight_right", 4.0f, 1.34f, 3.0, 62.0, 2, 3, 10, 0.22f, 0.00f, 12, 0.10, 1, CombatImpactType.PUNCH),
            light(2, "combat/nydo/basic/straight_left", 4.1f, 1.34f, 3.0, 64.0, 2, 3, 10, 0.23f, 0.08f, 12, 0.10, 1, CombatImpactType.PUNCH),
            light(3, "combat/nydo/basic/cross_right", 4.3f, 1.36f, 3.1, 68.0, 2, 3, 10, 0.26f, 0.09f, 14, 0.12, 1, CombatImpactType.PUNCH),
            light(4, "combat/nydo/basic/cross_left", 4.4f, 1.36f, 3.1, 70.0, 2, 3, 10, 0.27f, 0.09f, 14, 0.12, 1, CombatImpactType.PUNCH),
            light(5, "combat/nydo/basic/roundhouse_right", 5.0f, 1.30f, 3.2, 76.0, 3, 4, 10, 0.40f, 0.18f, 17, 0.14, 1, CombatImpactType.KICK),
            light(6, "combat/nydo/basic/roundhouse_left", 5.2f, 1.30f, 3.25, 80.0, 3, 4, 10, 0.44f, 0.20f, 18, 0.15, 1, CombatImpactType.KICK),
            light(7, "combat/nydo/basic/side_kick_left", 5.8f, 1.34f, 3.4, 92.0, 3, 5, 11, 0.60f, 0.28f, 23, 0.18, 2, CombatImpactType.KICK)
    };
    /**
     * Order is read by CombatContextualAttackSelector: index 0 (uppercut) for neutral or forward,
     * 1 (slam) for left or right, and the last, stomp, for backward or after a counter hit or
     * guard break.
     */
    private static final CombatAttack[] HEAVIES = {
            heavy("uppercut", "combat/nydo/basic/rising_fist", 7.2f, 1.20f, 3.25, 66.0, 4, 2, 6, 13, 0.42f, 0.78f, 36, 0.14, 2, CombatImpactType.BLUNT),
            heavy("slam", "combat/nydo/basic/downward_slam", 8.0f, 1.25f, 3.45, 88.0, 5, 3, 7, 14, 0.72f, 0.12f, 42, 0.12, 3, CombatImpactType.GROUND),
            heavy("leaf_hurricane", "combat/nydo/basic/cyclone_kick", 8.4f, 1.60f, 3.70, 124.0, 5, 4, 8, 18, 0.85f, 0.32f, 45, 0.16, 4, CombatImpactType.KICK),
            heavy("stomp", "combat/nydo/basic/heel_stomp", 7.0f, 1.22f, 3.10, 102.0, 3, 2, 5, 9, 0.52f, 0.10f, 34, 0.08, 3, CombatImpactType.GROUND)
    };
    /**
     * With two entries, dynamic_entry answers neutral or forward input and flying_kick answers
     * sideways or backward input, or any press after a counter hit.
     */
    private static final CombatAttack[] DASHES = {
            dash("dynamic_entry", "combat/nydo/basic/flying_entry", 6.6f, 1.50f, 4.20, 58.0, 2, 3, 6, 14, 0.76f, 0.34f, 28, 0.96, 2),
            dash("flying_kick", "combat/nydo/basic/roundhouse_right", 6.0f, 1.38f, 4.00, 62.0, 2, 3, 5, 10, 0.66f, 0.26f, 25, 0.84, 2)
    };
    /**
     * Declared after the three arrays so it sees them filled; CombatStyleActions rejects duplicate
     * ids, so each factory call must produce a distinct id.
     */
    private static final CombatStyleActions ACTIONS = CombatStyleActions.of(LIGHTS, HEAVIES, DASHES);

    @Override
    public String id() {
        return "basic_taijutsu";
    }

    @Override
    public CombatStyleActions authoredActions() {
        return ACTIONS;
    }

    @Override
    public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
        // Without a direction the lookup runs as NEUTRAL, so heavies fall to the uppercut and
        // dashes to dynamic_entry unless the last outcome overrides that.
        return attackForContext(player, state, input, weaponProfile, CombatInputDirection.NEUTRAL);
    }

    @Override
    public CombatAttack attackForContext(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile,
                                         CombatInputDirection direction) {
        // Read before the switch, though only the LIGHT branch passes it on to getComboIndex.
        long now = player.m_9236_().m_46467_();
        return switch (input) {
            case HEAVY -> HEAVIES[CombatContextualAttackSelector.heavyIndex(state, direction, HEAVIES.length)];
            case DASH -> DASHES[CombatContextualAttackSelector.dashIndex(state, direction, DASHES.length)];
            // Example: a combo index of 9 gives 9 % 7 = 2, so cross_right is chosen; the modulo
            // loops long strings of presses back to the start.
            case LIGHT -> LIGHTS[state.getComboIndex(now) % LIGHTS.length];
        };
    }

    /**
     * Fills the constant arguments shared by every light and registers the result; index 5 and
     * above passes 5 instead of 3 in one slot, and the value after impact is startup + 2, e.g. 4
     * for straight_right and 5 for the kicks.
     */
    private static CombatAttack light(int index, String animation, float damage, float speed, double range, double width,
                                      int startup, int recovery, int duration, float knockback, float vertical,
                                      int guard, double forward, int maxTargets, CombatImpactType impact) {
        return CombatAttackRegistry.register(new CombatAttack(
                "basic_taijutsu_light_" + index,
                animation,
                speed,
                damage,
                range,
                width,
                1.4,
                4,
                18,
                startup,
                2,
                recovery,
                duration,
                knockback,
                vertical,
                index >= 5 ? 5 : 3,
                guard,
                false,
                true,
                forward,
                maxTargets,
                LIGHT_COMBO_SIZE,
                impact,
                startup + 2,
                11,
                0.28,
                0.18
        ));
    }

    /**
     * Passes 1 where lights pass LIGHT_COMBO_SIZE and derives startup + active + max(1, recovery /
     * 2): the uppercut gives 4 + 2 + 3 = 9 and the stomp 3 + 2 + 2 = 7, the integer division
     * dropping the half.
     */
    private static CombatAttack heavy(String id, String animation, float damage, float speed, double range, double width,
                                      int startup, int active, int recovery, int duration, float knockback, float vertical,
                                      int guard, double forward, int maxTargets, CombatImpactType impact) {
        return CombatAttackRegistry.register(new CombatAttack(
                "basic_taijutsu_heavy_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.65,
                13,
                12,
                startup,
                active,
                recovery,
                duration,
                knockback,
                vertical,
                11,
                guard,
                true,
                true,
                forward,
                maxTargets,
                1,
                impact,
                startup + active + Math.max(1, recovery / 2),
                10,
                0.38,
                0.1
        ));
    }

    /**
     * Every dash uses CombatImpactType.DASH whatever its animation, passes 1 where lights pass
     * LIGHT_COMBO_SIZE, and derives startup + active, e.g. 2 + 3 = 5 for dynamic_entry.
     */
    private static CombatAttack dash(String id, String animation, float damage, float speed, double range, double width,
                                     int startup, int active, int recovery, int duration, float knockback, float vertical,
                                     int guard, double forward, int maxTargets) {
        return CombatAttackRegistry.register(new CombatAttack(
                "basic_taijutsu_dash_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.5,
                10,
                10,
                startup,
                active,
                recovery,
                duration,
                knockback,
                vertical,
                7,
                guard,
                false,
                true,
                forward,
                maxTargets,
                1,
                CombatImpactType.DASH,
                startup + active,
                9,
                0.52,
                0.36
        ));
    }
}
