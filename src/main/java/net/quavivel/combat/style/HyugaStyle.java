/*
 * Defines the Hyuga taijutsu style. Six light palms, two heavies and two dashes are built and
 * registered once, as static tables, and attackForContext maps each input to one entry. Lights
 * cycle by the state's combo index modulo the number of lights the player's skills unlock. Heavy
 * and dash picks go through CombatContextualAttackSelector, which is given an unlocked count.
 * Every attack lookup first needs an active Byakugan and hands the request to a fresh
 * BasicTaijutsuStyle without one; canUse demands the Byakugan too.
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
import net.quavivel.item.ItemTaijutsu;

public final class HyugaStyle implements CombatStyle {
    /**
     * Passed into every light attack as its combo size, so attacks keep a combo size of 6 even for
     * players limited to four or five lights.
     */
    private static final int LIGHT_COMBO_SIZE = 6;
    /**
     * Order matters here. A light is chosen by combo index modulo the unlocked count, so
     * less-skilled players can only reach a prefix of this array. Entries 2 to 6 alternate between
     * left and right palms.
     */
    private static final CombatAttack[] LIGHTS = {
            light(1, "combat/nydo/hyuga/centerline_palm", 2.85F, 1.58F, 2.28D, 34.0, 1, 2, 7, 0.08F, 0.02F, 8, 0.06D),
            light(2, "combat/nydo/hyuga/palm_left", 2.90F, 1.60F, 2.30D, 34.0, 1, 2, 7, 0.08F, 0.02F, 8, 0.06D),
            light(3, "combat/nydo/hyuga/palm_right", 3.05F, 1.62F, 2.32D, 36.0, 1, 2, 7, 0.09F, 0.02F, 9, 0.07D),
            light(4, "combat/nydo/hyuga/palm_left", 3.10F, 1.62F, 2.34D, 36.0, 1, 2, 8, 0.09F, 0.02F, 9, 0.07D),
            light(5, "combat/nydo/hyuga/palm_right", 3.25F, 1.56F, 2.36D, 38.0, 2, 2, 8, 0.10F, 0.03F, 10, 0.08D),
            light(6, "combat/nydo/hyuga/palm_left", 3.35F, 1.54F, 2.38D, 40.0, 2, 3, 9, 0.12F, 0.03F, 12, 0.08D)
    };
    /**
     * Entry 0 is the only heavy reachable without HYUGA_SIXTYFOUR; entry 1 opens once that skill
     * is learned.
     */
    private static final CombatAttack[] HEAVIES = {
            heavy("palm_thrust", "combat/nydo/hyuga/heavy_palm", 5.30F, 1.34F, 2.52D, 46.0, 3, 3, 6, 12, 0.34F, 0.06F, 26, 0.05D, 1),
            heavy("sixtyfour", "combat/nydo/hyuga/heavy_flow", 6.10F, 1.70F, 2.45D, 58.0, 2, 6, 8, 16, 0.18F, 0.04F, 34, 0.03D, 1)
    };
    /**
     * Entry 0 is the default dash and entry 1 needs HYUGA_KAITEN_TIMING. Its width of 160 is far
     * larger than that of any other Hyuga attack.
     */
    private static final CombatAttack[] DASHES = {
            dash("gentle_step", "combat/nydo/hyuga/flow_step", 3.60F, 1.48F, 2.72D, 44.0, 1, 3, 6, 10, 0.16F, 0.03F, 16, 0.48D),
            dash("kaiten_entry", "combat/nydo/hyuga/rotation_burst", 4.40F, 1.24F, 2.40D, 160.0, 2, 4, 7, 13, 0.34F, 0.04F, 28, 0.10D)
    };
    private static final CombatStyleActions ACTIONS = CombatStyleActions.of(LIGHTS, HEAVIES, DASHES);

    @Override
    public String id() {
        return "hyuga";
    }

    @Override
    public CombatStyleActions authoredActions() {
        return ACTIONS;
    }

    @Override
    public boolean canUse(ServerPlayer player) {
        // Both checks must hold: progression must allow the style, and the Byakugan must be
        // active, matching the gate in attackForContext.
        return NYCombatProgression.canUseStyle(player, id()) && ItemTaijutsu.hasActiveByakugan(player);
    }

    @Override
    public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
        // With a NEUTRAL direction, the selector's heavy and dash picks get no steering input.
        return attackForContext(player, state, input, weaponProfile, CombatInputDirection.NEUTRAL);
    }

    @Override
    public CombatAttack attackForContext(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile, CombatInputDirection direction) {
        if (!ItemTaijutsu.hasActiveByakugan(player)) {
            // Without Byakugan the player falls back to basic taijutsu. A new BasicTaijutsuStyle
            // is created on every such call, so it cannot carry state between calls.
            return new BasicTaijutsuStyle().attackForContext(player, state, input, weaponProfile, direction);
        }
        return switch (input) {
            // Example: with only the base four lights, combo index 5 gives 5 % 4 = 1, so LIGHTS[1]
            // (hyuga_light_2) plays. With all six unlocked, the same index gives LIGHTS[5].
            case LIGHT -> LIGHTS[state.getComboIndex(player.m_9236_().m_46467_()) % availableLightCount(player)];
            case HEAVY -> HEAVIES[CombatContextualAttackSelector.heavyIndex(state, direction, availableHeavyCount(player))];
            case DASH -> DASHES[CombatContextualAttackSelector.dashIndex(state, direction, availableDashCount(player))];
        };
    }

    private int availableLightCount(ServerPlayer player) {
        // HYUGA_SIXTYFOUR is tested first, so it unlocks all six lights even when the Tenketsu
        // strike skill is missing. Tenketsu strike alone gives five lights, and neither skill
        // gives four.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.HYUGA_SIXTYFOUR.id())) {
            return LIGHTS.length;
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.HYUGA_TENKETSU_STRIKE.id())) {
            return 5;
        }
        return 4;
    }

    private int availableHeavyCount(ServerPlayer player) {
        return NYCombatProgression.hasSkill(player, TaijutsuSkill.HYUGA_SIXTYFOUR.id()) ? HEAVIES.length : 1;
    }

    private int availableDashCount(ServerPlayer player) {
        return NYCombatProgression.hasSkill(player, TaijutsuSkill.HYUGA_KAITEN_TIMING.id()) ? DASHES.length : 1;
    }

    /**
     * Builds and registers one light while the class initialises, with the id hyuga_light_ plus
     * the 1-based index. The constructor receives speed before damage, the reverse of this
     * helper's parameter order.
     */
    private static CombatAttack light(int index, String animation, float damage, float speed, double range, double width,
                                      int startup, int recovery, int duration, float knockback, float verticalKnockback,
                                      int guardDamage, double impulse) {
        // The fixed values are shared by every light. Only lights 5 and 6 get 5 instead of 3 in
        // the slot after verticalKnockback. Active frames are fixed at 2, so the derived slot
        // startup + 2 equals startup plus active.
        return CombatAttackRegistry.register(new CombatAttack(
                "hyuga_light_" + index,
                animation,
                speed,
                damage,
                range,
                width,
                1.35D,
                3,
                22,
                startup,
                2,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                index >= 5 ? 5 : 3,
                guardDamage,
                false,
                true,
                impulse,
                1,
                LIGHT_COMBO_SIZE,
                CombatImpactType.PUNCH,
                startup + 2,
                12,
                0.16D,
                0.4D
        ));
    }

    /**
     * Heavies pass on the caller's active frames and target count, and they use BLUNT impact. The
     * derived slot is startup + active + 2; for palm_thrust that is 3 + 3 + 2 = 8.
     */
    private static CombatAttack heavy(String id, String animation, float damage, float speed, double range, double width,
                                      int startup, int active, int recovery, int duration, float knockback,
                                      float verticalKnockback, int guardDamage, double impulse, int targets) {
        return CombatAttackRegistry.register(new CombatAttack(
                "hyuga_heavy_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.45D,
                9,
                18,
                startup,
                active,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                8,
                guardDamage,
                true,
                true,
                impulse,
                targets,
                1,
                CombatImpactType.BLUNT,
                startup + active + 2,
                12,
                0.20D,
                0.36D
        ));
    }

    /**
     * Dashes always pass one target and derive the slot as startup + active with no extra ticks,
     * for example 1 + 3 = 4 for gentle_step.
     */
    private static CombatAttack dash(String id, String animation, float damage, float speed, double range, double width,
                                     int startup, int active, int recovery, int duration, float knockback,
                                     float verticalKnockback, int guardDamage, double impulse) {
        return CombatAttackRegistry.register(new CombatAttack(
                "hyuga_dash_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.35D,
                8,
                14,
                startup,
                active,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                5,
                guardDamage,
                false,
                true,
                impulse,
                1,
                1,
                CombatImpactType.DASH,
                startup + active,
                10,
                0.22D,
                0.52D
        ));
    }
}
