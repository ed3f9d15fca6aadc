/*
 * Rescales a CombatAttack for one player and combat style and returns a new CombatAttack. tune
 * reads the player's modifiers from NYCombatProgression and the style's tuning from
 * CombatStyleTuningRegistry, and lets NYCombatState adjust the cooldown for repeat pressure. It
 * then rebuilds the attack with scaled phase lengths, cancel tick, cone width and target count.
 * scalePhase and clamp are private helpers used only by tune.
 */
package net.quavivel.combat.attack;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.progression.CombatModifiers;
import net.quavivel.combat.progression.CombatStyleTuning;
import net.quavivel.combat.progression.CombatStyleTuningRegistry;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.style.CombatStyle;

public final class CombatAttackTuner {

    public static CombatAttack tune(ServerPlayer player,
                                    NYCombatState state,
                                    CombatStyle style,
                                    CombatAttack attack) {
        // If any argument is null, the given attack is returned as is, which may itself be null.
        if (player == null || state == null || style == null || attack == null) {
            return attack;
        }

        CombatModifiers mods = NYCombatProgression.modifiers(player, style.id());
        CombatStyleTuning tuning = CombatStyleTuningRegistry.get(style.id());
        long now = player.m_9236_().m_46467_();

        // The cooldown never drops below 2 ticks. For example, 10 ticks × 0.5 gives 5, while 3 ×
        // 0.5 = 1.5 rounds to 2 and stays 2.
        int cooldown = Math.max(2, Math.round(attack.cooldownTicks() * mods.cooldownMultiplier()));
        // The state then adjusts the cooldown from the attack family, the value in now, the
        // repeat-pressure multiplier, and whether the attack is heavy or dashes (dashImpulse above
        // zero).
        cooldown = state.previewRepeatPressure(
                attack.familyId(),
                cooldown,
                now,
                mods.repeatPressureMultiplier(),
                attack.heavy(),
                attack.dashImpulse() > 0.0
        );

        // The speed is floored at 0.70, so a phase can stretch to at most about 1.43 times its
        // length.
        float speed = Math.max(0.70F, mods.animationSpeedMultiplier());

        // Phase durations shrink with action speed but never drop below their
        // minimums; the active phase always keeps at least two ticks.
        int startup = scalePhase(attack.startupTicks(), speed, attack.startupTicks() > 0 ? 1 : 0);
        int active = scalePhase(attack.activeTicks(), speed, 2);
        int recovery = scalePhase(attack.recoveryTicks(), speed, attack.recoveryTicks() > 0 ? 1 : 0);
        // The duration is never shorter than the sum of the phases. For example, startup 4, active
        // 3 and recovery 6 at speed 1 give 13, even if durationTicks is 10.
        int duration = Math.max(startup + active + recovery, scalePhase(attack.durationTicks(), speed, 1));
        int cancel = scalePhase(attack.cancelStartTick(), speed, 0);
        // The cancel tick is capped at the last tick of the phase sum, so a sum of 13 allows at
        // most 12.
        int maxCancel = Math.max(0, startup + active + recovery - 1);
        cancel = Math.min(maxCancel, cancel);

        // Precision is floored at 0.65 and divides the cone width below, so a higher value narrows
        // it. For example, 90° / 1.5 = 60°.
        double precision = Math.max(0.65, mods.precisionMultiplier());
        // The style multiplier is floored at 0.35 and the product is rounded down, with at least 1
        // target. For example, 4 × 0.5 = 2.
        int maxTargets = Math.max(
                1,
                (int) Math.floor(attack.maxTargets() * Math.max(0.35, tuning.maxTargetsMultiplier()))
        );
        // FOCUSED always forces one target. CLEAVE keeps at least two when the base attack allowed
        // more than one. AREA keeps the scaled count.
        if (attack.targetingMode() == CombatTargetingMode.FOCUSED) {
            maxTargets = 1;
        } else if (attack.targetingMode() == CombatTargetingMode.CLEAVE && attack.maxTargets() > 1) {
            maxTargets = Math.max(2, maxTargets);
        }

        // Animation speed, damage and tracking are scaled by the modifiers. The width is clamped
        // to 34–132° for CLEAVE and 34–92° otherwise. Every other field is copied unchanged.
        return new CombatAttack(
                attack.id(),
                attack.animation(),
                attack.animationSpeed() * mods.animationSpeedMultiplier(),
                attack.damage() * mods.damageMultiplier(),
                attack.range(),
                clamp(
                        attack.widthDegrees() / precision,
                        34.0,
                        attack.targetingMode() == CombatTargetingMode.CLEAVE ? 132.0 : 92.0
                ),
                attack.verticalRange(),
                cooldown,
                attack.comboWindowTicks(),
                startup,
                active,
                recovery,
                duration,
                attack.knockback(),
                attack.verticalKnockback(),
                attack.stunTicks(),
                attack.guardDamage(),
                attack.heavy(),
                attack.blockable(),
                attack.dashImpulse(),
                maxTargets,
                attack.comboSize(),
                attack.impactType(),
                cancel,
                attack.inputBufferTicks(),
                attack.sweepPadding(),
                attack.trackingStrength() * mods.trackingMultiplier(),
                attack.targetingMode()
        );
    }

    /**
     * A zero or negative tick count returns the minimum. Otherwise the ticks are divided by the
     * speed, floored at 0.70, then rounded and raised to the minimum. For example, 6 ticks at
     * speed 1.5 give 4, and at speed 0.5 they give 6 / 0.7 ≈ 8.57, which rounds to 9.
     */
    private static int scalePhase(int ticks, float speed, int minimum) {
        if (ticks <= 0) {
            return minimum;
        }
        return Math.max(minimum, Math.round(ticks / Math.max(0.70F, speed)));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private CombatAttackTuner() {
    }
}
