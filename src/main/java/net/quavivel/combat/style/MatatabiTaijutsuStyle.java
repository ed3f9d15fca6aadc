/*
 * Defines the Matatabi taijutsu style. Five claw lights, two heavies and two dashes are registered
 * once, as static tables, and one is picked per input. Lights cycle by combo index modulo the
 * count the claws skill unlocks. Heavy and dash picks go through CombatContextualAttackSelector,
 * with counts unlocked by the blue flame and pounce skills. Unlike Hyuga there is no extra gate,
 * so canUse is the progression check alone and there is no fallback style.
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

public final class MatatabiTaijutsuStyle implements CombatStyle {
    /**
     * Every light records a combo size of 5, even when only three lights are unlocked.
     */
    private static final int LIGHT_COMBO_SIZE = 5;
    /**
     * Without MATATABI_CLAWS only the first three entries can be reached. Entry 4 is the
     * rending_chain finisher; it alone hits two targets, and its width is roughly double the
     * others'.
     */
    private static final CombatAttack[] LIGHTS = {
            light(1, "combat/nydo/matatabi/claw_right", 4.45F, 1.48F, 3.05D, 48.0, 1, 2, 8, 0.24F, 0.06F, 10, 0.22D),
            light(2, "combat/nydo/matatabi/claw_left", 4.55F, 1.50F, 3.10D, 50.0, 1, 2, 8, 0.26F, 0.07F, 10, 0.24D),
            light(3, "combat/nydo/matatabi/claw_right", 4.75F, 1.52F, 3.16D, 54.0, 2, 2, 9, 0.30F, 0.08F, 12, 0.26D),
            light(4, "combat/nydo/matatabi/claw_left", 4.95F, 1.52F, 3.22D, 58.0, 2, 3, 9, 0.34F, 0.10F, 14, 0.26D),
            light(5, "combat/nydo/matatabi/rending_chain", 6.35F, 1.36F, 3.56D, 104.0, 3, 4, 13, 0.72F, 0.24F, 26, 0.22D)
    };
    /**
     * blue_flame needs MATATABI_BLUE_FLAME and hits up to three targets, against rend's two.
     */
    private static final CombatAttack[] HEAVIES = {
            heavy("rend", "combat/nydo/matatabi/rending_chain", 8.15F, 1.28F, 3.58D, 92.0, 4, 4, 8, 16, 0.82F, 0.18F, 40, 0.12D, 2),
            heavy("blue_flame", "combat/nydo/matatabi/blue_flame_burst", 8.55F, 1.18F, 3.82D, 112.0, 5, 5, 10, 19, 0.76F, 0.30F, 48, 0.10D, 3)
    };
    /**
     * pounce is the default dash and rend needs MATATABI_POUNCE. Unlike Hyuga's dashes, these take
     * a target count.
     */
    private static final CombatAttack[] DASHES = {
            dash("pounce", "combat/nydo/matatabi/pounce", 7.35F, 1.70F, 4.95D, 50.0, 1, 4, 7, 14, 0.90F, 0.32F, 36, 1.20D, 1),
            dash("rend", "combat/nydo/matatabi/rending_chain", 7.05F, 1.54F, 4.38D, 94.0, 2, 5, 8, 16, 0.82F, 0.24F, 36, 1.00D, 2)
    };
    private static final CombatStyleActions ACTIONS = CombatStyleActions.of(LIGHTS, HEAVIES, DASHES);

    @Override
    public String id() {
        return "matatabi";
    }

    @Override
    public CombatStyleActions authoredActions() {
        return ACTIONS;
    }

    @Override
    public boolean canUse(ServerPlayer player) {
        // Only progression decides; there is no item or effect requirement here.
        return NYCombatProgression.canUseStyle(player, id());
    }

    @Override
    public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
        // With a NEUTRAL direction, the selector's heavy and dash picks get no steering input.
        return attackForContext(player, state, input, weaponProfile, CombatInputDirection.NEUTRAL);
    }

    @Override
    public CombatAttack attackForContext(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile, CombatInputDirection direction) {
        return switch (input) {
            // Example: without claws, combo index 4 gives 4 % 3 = 1, so claw_left plays. With
            // claws, the same index gives LIGHTS[4], the finisher.
            case LIGHT -> LIGHTS[state.getComboIndex(player.m_9236_().m_46467_()) % availableLightCount(player)];
            case HEAVY -> HEAVIES[CombatContextualAttackSelector.heavyIndex(state, direction, availableHeavyCount(player))];
            case DASH -> DASHES[CombatContextualAttackSelector.dashIndex(state, direction, availableDashCount(player))];
        };
    }

    private int availableLightCount(ServerPlayer player) {
        // Lacking the claws skill drops the player to three lights, and there is no middle tier.
        return NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_CLAWS.id()) ? LIGHTS.length : 3;
    }

    private int availableHeavyCount(ServerPlayer player) {
        return NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_BLUE_FLAME.id()) ? HEAVIES.length : 1;
    }

    private int availableDashCount(ServerPlayer player) {
        return NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_POUNCE.id()) ? DASHES.length : 1;
    }

    /**
     * Registers the light matatabi_light_ plus its index when the class loads. As in the other
     * helpers, the constructor receives speed before damage.
     */
    private static CombatAttack light(int index, String animation, float damage, float speed, double range, double width,
                                      int startup, int recovery, int duration, float knockback, float verticalKnockback,
                                      int guardDamage, double impulse) {
        // Index 5 changes two slots: 6 instead of 4 after verticalKnockback, and 2 targets instead
        // of 1. Active frames stay fixed at 2, so startup + 2 equals startup plus active.
        return CombatAttackRegistry.register(new CombatAttack(
                "matatabi_light_" + index,
                animation,
                speed,
                damage,
                range,
                width,
                1.45D,
                4,
                16,
                startup,
                2,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                index >= 5 ? 6 : 4,
                guardDamage,
                false,
                true,
                impulse,
                index >= 5 ? 2 : 1,
                LIGHT_COMBO_SIZE,
                CombatImpactType.SLASH,
                startup + 2,
                9,
                0.30D,
                0.24D
        ));
    }

    private static CombatAttack heavy(String id, String animation, float damage, float speed, double range, double width,
                                      int startup, int active, int recovery, int duration, float knockback,
                                      float verticalKnockback, int guardDamage, double impulse, int targets) {
        // Heavies use SLASH impact like the lights. The derived slot is startup + active + 2; for
        // blue_flame that is 5 + 5 + 2 = 12.
        return CombatAttackRegistry.register(new CombatAttack(
                "matatabi_heavy_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.62D,
                11,
                12,
                startup,
                active,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                11,
                guardDamage,
                true,
                true,
                impulse,
                targets,
                1,
                CombatImpactType.SLASH,
                startup + active + 2,
                10,
                0.38D,
                0.18D
        ));
    }

    /**
     * The derived slot is startup + active with no padding, for example 1 + 4 = 5 for pounce. The
     * heavy rend and the dash rend share an animation, but their prefixes keep the registered ids
     * apart.
     */
    private static CombatAttack dash(String id, String animation, float damage, float speed, double range, double width,
                                     int startup, int active, int recovery, int duration, float knockback,
                                     float verticalKnockback, int guardDamage, double impulse, int targets) {
        return CombatAttackRegistry.register(new CombatAttack(
                "matatabi_dash_" + id,
                animation,
                speed,
                damage,
                range,
                width,
                1.55D,
                9,
                11,
                startup,
                active,
                recovery,
                duration,
                knockback,
                verticalKnockback,
                8,
                guardDamage,
                false,
                true,
                impulse,
                targets,
                1,
                CombatImpactType.DASH,
                startup + active,
                9,
                0.50D,
                0.44D
        ));
    }
}
