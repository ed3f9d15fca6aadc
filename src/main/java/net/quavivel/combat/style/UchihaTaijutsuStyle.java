/*
 * Builds the Uchiha taijutsu combat style. It creates three fixed tables of light, heavy and dash
 * attacks, registers each attack with CombatAttackRegistry when the class initializes, and wraps
 * the tables in one CombatStyleActions set. For each request, the input type picks a table, and
 * the player's unlocked Taijutsu skills set how many leading entries of that table are passed on
 * to the selection. Light attacks cycle by the state's combo index. Heavy and dash slots come from
 * CombatContextualAttackSelector, given the state, the input direction and the unlocked count.
 */
package net.quavivel.combat.style;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.weapon.WeaponProfile;

public final class UchihaTaijutsuStyle implements CombatStyle {
    /**
     * Passed as the combo size of every light attack, matching the five entries in LIGHTS.
     */
    private static final int LIGHT_COMBO_SIZE = 5;
    /**
     * Entries are numbered 1 to 5 in order. That number forms the registered id, so lead_jab
     * becomes uchiha_light_1, and it also sets one constructor value to 5 for the last two entries
     * and 4 for the first three.
     */
    private static final CombatAttack[] LIGHTS = {
            light(1, "combat/nydo/uchiha/lead_jab", 4.35F, 1.34F, 3.12, 46.0, 2, 2, 9, 0.18F, 0.05F, 13, 0.10D, CombatImpactType.PUNCH),
            light(2, "combat/nydo/uchiha/rear_cross", 4.55F, 1.34F, 3.18, 48.0, 2, 2, 9, 0.22F, 0.06F, 14, 0.10D, CombatImpactType.PUNCH),
            light(3, "combat/nydo/uchiha/low_sweep", 4.95F, 1.30F, 3.22, 54.0, 3, 3, 10, 0.34F, 0.10F, 16, 0.12D, CombatImpactType.KICK),
            light(4, "combat/nydo/uchiha/elbow_cut", 5.20F, 1.28F, 3.05, 42.0, 2, 3, 10, 0.28F, 0.08F, 18, 0.08D, CombatImpactType.BLUNT),
            light(5, "combat/nydo/uchiha/counter_palm", 5.65F, 1.22F, 3.28, 58.0, 3, 4, 12, 0.45F, 0.14F, 22, 0.10D, CombatImpactType.BLUNT)
    };
    /**
     * The order is the unlock order: the count passed to the selector is 1, 2 or 3 depending on
     * skills. Each string id becomes the suffix of the registered id, such as
     * uchiha_heavy_rising_kick.
     */
    private static final CombatAttack[] HEAVIES = {
            heavy("rising_kick", "combat/nydo/uchiha/heavy_rush", 8.05F, 1.18F, 3.48, 58.0, 4, 3, 8, 16, 0.48F, 1.18F, 42, 0.10D, 1, CombatImpactType.KICK),
            heavy("lion_combo", "combat/nydo/uchiha/lion_chain", 9.25F, 1.24F, 3.70, 70.0, 5, 4, 10, 20, 0.62F, 1.62F, 50, 0.12D, 1, CombatImpactType.KICK),
            heavy("counter_palm", "combat/nydo/uchiha/counter_palm", 7.65F, 1.16F, 3.24, 50.0, 3, 3, 7, 14, 0.36F, 0.24F, 38, 0.05D, 1, CombatImpactType.BLUNT)
    };
    /**
     * intercept sits first, so it is the entry covered by the count of 1 that is passed until
     * UCHIHA_INTERCEPT is unlocked.
     */
    private static final CombatAttack[] DASHES = {
            dash("intercept", "combat/nydo/uchiha/intercept_step", 7.10F, 1.50F, 4.35, 42.0, 2, 3, 7, 14, 0.66F, 0.18F, 36, 0.92D),
            dash("flicker_kick", "combat/nydo/uchiha/rising_kick", 7.55F, 1.36F, 4.18, 54.0, 3, 3, 8, 16, 0.58F, 0.72F, 40, 0.76D)
    };
    /**
     * Declared after the three tables because static fields initialize in source order; placed
     * above them, it would receive null arrays.
     */
    private static final CombatStyleActions ACTIONS = CombatStyleActions.of(LIGHTS, HEAVIES, DASHES);

    @Override
    public String id() {
        return "uchiha";
    }

    @Override
    public CombatStyleActions authoredActions() {
        return ACTIONS;
    }

    @Override
    public boolean canUse(ServerPlayer player) {
        // Unlocking is checked under the same id string this style reports.
        return NYCombatProgression.canUseStyle(player, id());
    }

    @Override
    public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
        // A request without direction is treated as NEUTRAL input. Light selection ignores
        // direction anyway, so only heavy and dash selection see it.
        return attackForContext(player, state, input, weaponProfile, CombatInputDirection.NEUTRAL);
    }

    @Override
    public CombatAttack attackForContext(
            ServerPlayer player,
            NYCombatState state,
            NYCombatInputType input,
            WeaponProfile weaponProfile,
            CombatInputDirection direction
    ) {
        // The switch expression has no default, so it must list every input type; a new type fails
        // to compile until it is handled here.
        return switch (input) {
            // The state's combo index, read at the value of player.m_9236_().m_46467_(), wraps
            // over the unlocked lights only. With 3 unlocked, index 4 gives 4 % 3 = 1, the rear
            // cross.
            case LIGHT -> LIGHTS[state.getComboIndex(player.m_9236_().m_46467_()) % availableLightCount(player)];
            // The selector is given the state, the direction and the unlocked dash count, and its
            // result indexes DASHES directly.
            case DASH -> DASHES[CombatContextualAttackSelector.dashIndex(state, direction, availableDashCount(player))];
            case HEAVY -> HEAVIES[CombatContextualAttackSelector.heavyIndex(state, direction, availableHeavyCount(player))];
        };
    }

    private int availableLightCount(ServerPlayer player) {
        // Tiers are checked from the highest down, so a player holding both skills gets all 5
        // lights.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_COPY_FLOW.id())) {
            return LIGHTS.length;
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_PREDICTION.id())) {
            return 4;
        }
        // Without either skill, only the first three lights, ending at low_sweep, are in the
        // rotation.
        return 3;
    }

    private int availableHeavyCount(ServerPlayer player) {
        // UCHIHA_SHARINGAN_PRESSURE alone unlocks all three heavies even without
        // UCHIHA_LION_COMBO, because it is checked first.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_SHARINGAN_PRESSURE.id())) {
            return HEAVIES.length;
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_LION_COMBO.id())) {
            return 2;
        }
        return 1;
    }

    private int availableDashCount(ServerPlayer player) {
        // Either both dashes or only the first.
        return NYCombatProgression.hasSkill(player, TaijutsuSkill.UCHIHA_INTERCEPT.id()) ? DASHES.length : 1;
    }

    /**
     * Builds one light attack and registers it. Several constructor values are the same for every
     * light; the rest come from the arguments.
     */
    private static CombatAttack light(
            int index,
            String animation,
            float damage,
            float speed,
            double range,
            double width,
            int startup,
            int recovery,
            int duration,
            float knockback,
            float verticalKnockback,
            int guardDamage,
            double impulse,
            CombatImpactType impactType
    ) {
        // Registers under uchiha_light_ plus the index. One later value is startup + 2, so
        // lead_jab with startup 2 gets 4 and counter_palm with startup 3 gets 5.
        return CombatAttackRegistry.register(new CombatAttack(
                "uchiha_light_" + index,
                animation,
                speed,
                damage,
                range,
                width,
                1.45D,
                5,
                18,
                startup,
                2,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                index >= 4 ? 5 : 4,
                guardDamage,
                false,
                true,
                impulse,
                1,
                LIGHT_COMBO_SIZE,
                impactType,
                startup + 2,
                11,
                0.22D,
                0.34D
        ));
    }

    private static CombatAttack heavy(
            String id,
            String animation,
            float damage,
            float speed,
            double range,
            double width,
            int startup,
            int active,
            int recovery,
            int duration,
            float knockback,
            float verticalKnockback,
            int guardDamage,
            double impulse,
            int targets,
            CombatImpactType impactType
    ) {
        // A later value is startup + active + 2: rising_kick gives 4 + 3 + 2 = 9 and lion_combo
        // gives 5 + 4 + 2 = 11. Heavies pass true where lights and dashes pass false, and take
        // their target count from the table, which is 1 for every entry here.
        return CombatAttackRegistry.register(new CombatAttack(
                "uchiha_heavy_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.8D,
                14,
                13,
                startup,
                active,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                13,
                guardDamage,
                true,
                true,
                impulse,
                targets,
                1,
                impactType,
                startup + active + 2,
                11,
                0.32D,
                0.30D
        ));
    }

    private static CombatAttack dash(
            String id,
            String animation,
            float damage,
            float speed,
            double range,
            double width,
            int startup,
            int active,
            int recovery,
            int duration,
            float knockback,
            float verticalKnockback,
            int guardDamage,
            double impulse
    ) {
        // Dashes always use CombatImpactType.DASH and register under uchiha_dash_ plus the id. The
        // derived value is startup + active with no extra 2, so intercept gets 2 + 3 = 5.
        return CombatAttackRegistry.register(new CombatAttack(
                "uchiha_dash_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.55D,
                11,
                11,
                startup,
                active,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                9,
                guardDamage,
                false,
                true,
                impulse,
                1,
                1,
                CombatImpactType.DASH,
                startup + active,
                9,
                0.38D,
                0.56D
        ));
    }
}
