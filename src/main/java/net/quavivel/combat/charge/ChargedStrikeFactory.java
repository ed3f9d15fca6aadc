/*
 * Turns a style's base attack and a charge ratio into one charged strike. The ratio is clamped to
 * 0..1 and picks one of three tiers; it then scales the base's timing, damage, stun, guard damage,
 * knockback and dash into a new CombatAttack. That attack is wrapped in a committed, unarmed-only
 * action definition with a single contact hit group. The tier decides whether the strike gets an
 * armor window, a follow-up light transition, or neither, and the caller receives attack,
 * definition, clamped ratio and tier flags together.
 */
package net.quavivel.combat.charge;

import net.quavivel.combat.action.CombatActionDefinition;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.action.CombatHitGroupDefinition;
import net.quavivel.combat.action.CombatMovementMode;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.action.CombatReactionType;
import net.quavivel.combat.action.CombatRotationMode;
import net.quavivel.combat.action.CombatTransition;
import net.quavivel.combat.action.CombatWeaponPolicy;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.attack.CombatTargetingMode;
import net.quavivel.combat.input.CombatIntentType;

/**
 * Builds one-shot charged release attacks from the active style's base attack.
 * The base attack still supplies range and styling; the charge ratio scales it
 * into a heavier committed strike.
 */
public final class ChargedStrikeFactory {
    private ChargedStrikeFactory() {
    }

    public static ChargedStrike create(CombatAttack base, String styleId, CombatChargeProfile profile, float chargeRatio) {
        float ratio = Math.max(0f, Math.min(1f, chargeRatio));
        // The small epsilon lets a ratio that falls just short through float rounding still reach
        // the threshold; with GUARD_BREAK_RATIO at 0.80, a ratio of 0.79995 counts as guard
        // breaking.
        boolean guardBreaker = ratio + 0.0001f >= CombatChargeProfile.GUARD_BREAK_RATIO;
        boolean maximum = ratio + 0.0001f >= CombatChargeProfile.MAXIMUM_RATIO;
        // Maximum is tested first because MAXIMUM_RATIO lies above GUARD_BREAK_RATIO, so every
        // maximum strike is also a guard breaker; any ratio under 0.80 is the power tier.
        String tier = maximum ? "maximum" : guardBreaker ? "guard_break" : "power";
        // A null or blank style falls back to basic_taijutsu, and that value feeds both the attack
        // id and the definition's style.
        String style = styleId == null || styleId.isBlank() ? "basic_taijutsu" : styleId;
        String attackId = "charged_strike/" + style + "/" + tier;

        int startup = maximum ? 3 : 2;
        // Active ticks are held to 2..4 whatever the base uses; a base with 6 active ticks gives
        // 4.
        int active = Math.max(2, Math.min(4, base.activeTicks()));
        // Recovery grows with charge and never drops below 8; base recovery 6 at ratio 0.5 gives 6
        // + 4 + 4 = 14.
        int recovery = Math.max(8, base.recoveryTicks() + 4 + Math.round(8f * ratio));
        int total = startup + active + recovery;
        // An exponent above 1 keeps the bonus lower mid-charge: ratio 0.5 gives about 0.44, so
        // base damage 10 with maxDamageBonus 1.0 becomes about 14.4, and reaches 20 only at ratio
        // 1.
        float damageScale = (float) Math.pow(ratio, 1.18);
        float damage = base.damage() * (1f + profile.maxDamageBonus() * damageScale);
        // Maximum strikes always stun for 34; otherwise stun never falls below the base, and ratio
        // 0.5 gives 8 + 7 = 15.
        int stun = maximum ? 34 : Math.max(base.stunTicks(), 8 + Math.round(13f * ratio));
        // Guard breakers deal a flat 100; otherwise base guard damage 10 at ratio 0.5 gives
        // round(10 × 1.9) = 19, and the outer max keeps the result at or above the base.
        int guardDamage = guardBreaker
                ? 100
                : Math.max(base.guardDamage(), Math.round(base.guardDamage() * (1f + ratio * 1.8f)));
        float knockback = base.knockback() * (1f + ratio * 0.55f);
        // The dash is capped at 0.30; base dash 0.5 at ratio 1 gives 0.10 + 0.14 + 0.08 = 0.32,
        // which is cut to 0.30.
        double dashImpulse = Math.min(0.30, 0.10 + base.dashImpulse() * 0.28 + ratio * 0.08);

        // Arguments are positional: total is passed twice and total - 1 once, so a timeline change
        // has to keep all three in step; animation speed falls from 1.08× at ratio 0 to 1.00× at
        // ratio 1.
        CombatAttack attack = new CombatAttack(
                attackId,
                base.animation(),
                base.animationSpeed() * (1.08f - ratio * 0.08f),
                damage,
                base.range() + 0.08,
                Math.max(30.0, base.widthDegrees() * 0.92),
                base.verticalRange(),
                total,
                Math.max(6, base.comboWindowTicks()),
                startup,
                active,
                recovery,
                total,
                knockback,
                Math.max(0.02f, base.verticalKnockback()),
                stun,
                guardDamage,
                true,
                true,
                dashImpulse,
                1,
                1,
                CombatImpactType.BLUNT,
                total - 1,
                6,
                Math.max(0.12, base.sweepPadding()),
                Math.max(0.10, base.trackingStrength() * 0.70),
                CombatTargetingMode.FOCUSED);

        CombatActionKind kind = guardBreaker ? CombatActionKind.GUARD_BREAKER : CombatActionKind.HEAVY;
        // The hit group spans ticks startup through startup + active - 1, matching the timeline;
        // startup 2 and active 3 give ticks 2..4. Whiff recovery grows from 14 to 24 as the ratio
        // rises.
        CombatActionDefinition.Builder definition = CombatActionDefinition.builder(attackId, style, kind, attack)
                .timeline(startup, active, recovery)
                .whiffRecoveryTicks(14 + Math.round(10f * ratio))
                .counterWindowEndTick(total - 1)
                .movement(CombatMovementMode.COMMITTED)
                .rotation(CombatRotationMode.COMMITTED_DIRECTION)
                .weaponPolicy(CombatWeaponPolicy.UNARMED_ONLY)
                .hitGroup(new CombatHitGroupDefinition(
                        "charged_contact",
                        startup,
                        startup + active - 1,
                        attack.hitbox(),
                        1,
                        1.0f,
                        30 + Math.round(34f * ratio),
                        stun,
                        CombatReactionType.HEAVY_HITSTUN,
                        0,
                        false,
                        false,
                        1.0f,
                        1.0f,
                        1.0f,
                        CombatImpactType.BLUNT,
                        true,
                        true,
                        0.84f,
                        1.0f,
                        true,
                        false,
                        true));

        // Maximum strikes get armor from one tick before contact through the last active tick, so
        // startup 3 and active 3 give ticks 2..5; guard breakers get neither armor nor a
        // transition.
        if (maximum) {
            definition.armorWindow(Math.max(0, startup - 1), startup + active - 1, 20);
        } else if (!guardBreaker) {
            // The light follow-up opens halfway through recovery and runs to total - 1; startup 2,
            // active 3 and recovery 14 give ticks 12..18, and the max of 1 keeps the window past
            // the active ticks.
            int routeStart = startup + active + Math.max(1, recovery / 2);
            definition.transition(CombatTransition.on(CombatIntentType.LIGHT, "native/current_style_context", routeStart, total - 1,
                    CombatOutcome.HIT, CombatOutcome.COUNTER_HIT, CombatOutcome.ARMOR_HIT));
        }
        return new ChargedStrike(attack, definition.build(), ratio, guardBreaker, maximum);
    }

    /**
     * Bundles the strike with its clamped ratio and tier flags, so callers need not work out the
     * tier again.
     */
    public record ChargedStrike(CombatAttack attack, CombatActionDefinition definition, float ratio, boolean guardBreaker, boolean maximum) {
    }
}
