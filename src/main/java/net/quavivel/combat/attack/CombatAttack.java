/*
 * Describes one attack's tuning as an immutable record and derives its hitbox shape and timing
 * from those numbers. The compact constructor clamps several fields and fills a null impact type
 * or targeting mode by inference. The two shorter constructors supply defaults before reaching it.
 * hitbox chooses a shape from the targeting mode, with widths computed from range and
 * widthDegrees.
 */
package net.quavivel.combat.attack;

import net.quavivel.combat.hitbox.AabbHitbox;
import net.quavivel.combat.hitbox.ArcHitbox;
import net.quavivel.combat.hitbox.HitboxShape;
import net.quavivel.combat.hitbox.LineHitbox;

/** Gameplay contract for one attack. */
public record CombatAttack(
    String id,
    String animation,
    float animationSpeed,
    float damage,
    double range,
    double widthDegrees,
    double verticalRange,
    int cooldownTicks,
    int comboWindowTicks,
    int startupTicks,
    int activeTicks,
    int recoveryTicks,
    int durationTicks,
    float knockback,
    float verticalKnockback,
    int stunTicks,
    int guardDamage,
    boolean heavy,
    boolean blockable,
    double dashImpulse,
    int maxTargets,
    int comboSize,
    CombatImpactType impactType,
    int cancelStartTick,
    int inputBufferTicks,
    double sweepPadding,
    double trackingStrength,
    CombatTargetingMode targetingMode)
{
    /**
     * Infers only the targeting mode; a null impactType is filled in by the compact constructor.
     */
    public CombatAttack(String id, String animation, float animationSpeed, float damage,
        double range, double widthDegrees, double verticalRange, int cooldownTicks,
        int comboWindowTicks, int startupTicks, int activeTicks, int recoveryTicks,
        int durationTicks, float knockback, float verticalKnockback, int stunTicks,
        int guardDamage, boolean heavy, boolean blockable, double dashImpulse, int maxTargets,
        int comboSize, CombatImpactType impactType, int cancelStartTick, int inputBufferTicks,
        double sweepPadding, double trackingStrength)
    {
        this(id, animation, animationSpeed, damage, range, widthDegrees, verticalRange,
            cooldownTicks, comboWindowTicks, startupTicks, activeTicks, recoveryTicks,
            durationTicks, knockback, verticalKnockback, stunTicks, guardDamage, heavy,
            blockable, dashImpulse, maxTargets, comboSize, impactType, cancelStartTick,
            inputBufferTicks, sweepPadding, trackingStrength,
            inferTargetingMode(id, animation, heavy, maxTargets, widthDegrees));
    }

    public CombatAttack(String id, String animation, float animationSpeed, float damage,
        double range, double widthDegrees, double verticalRange, int cooldownTicks,
        int comboWindowTicks, int startupTicks, int activeTicks, int recoveryTicks,
        int durationTicks, float knockback, float verticalKnockback, int stunTicks,
        int guardDamage, boolean heavy, boolean blockable, double dashImpulse, int maxTargets,
        int comboSize)
    {
        // Derives cancelStartTick as the later of startup plus active and duration minus at least
        // 3 recovery ticks; e.g. startup 4, active 3, duration 20, recovery 6 gives max(7, 14) =
        // 14. The input buffer is comboWindowTicks clamped to 8..14.
        this(id, animation, animationSpeed, damage, range, widthDegrees, verticalRange,
            cooldownTicks, comboWindowTicks, startupTicks, activeTicks, recoveryTicks,
            durationTicks, knockback, verticalKnockback, stunTicks, guardDamage, heavy,
            blockable, dashImpulse, maxTargets, comboSize,
            inferImpactType(id, animation, heavy, dashImpulse),
            Math.max(startupTicks + activeTicks, durationTicks - Math.max(3, recoveryTicks)),
            Math.max(8, Math.min(14, comboWindowTicks)),
            heavy ? 0.36D : 0.24D,
            dashImpulse > 0.0D ? 0.34D : 0.14D,
            inferTargetingMode(id, animation, heavy, maxTargets, widthDegrees));
    }

    public CombatAttack
    {
        // comboSize is at least 1, cancelStartTick, sweepPadding and trackingStrength are never
        // negative, and the input buffer is at least 4 ticks whatever the caller passed.
        comboSize = Math.max(1, comboSize);
        impactType = impactType == null
            ? inferImpactType(id, animation, heavy, dashImpulse)
            : impactType;
        cancelStartTick = Math.max(0, cancelStartTick);
        inputBufferTicks = Math.max(4, inputBufferTicks);
        sweepPadding = Math.max(0.0D, sweepPadding);
        trackingStrength = Math.max(0.0D, trackingStrength);
        targetingMode = targetingMode == null
            ? inferTargetingMode(id, animation, heavy, maxTargets, widthDegrees)
            : targetingMode;
    }

    public HitboxShape hitbox()
    {
        // FOCUSED gives a line, CLEAVE an arc and AREA a box.
        return switch (targetingMode)
        {
            case FOCUSED -> new LineHitbox(range, focusedWidth(), verticalRange);
            case CLEAVE -> new ArcHitbox(range, widthDegrees, verticalRange);
            case AREA -> new AabbHitbox(range, areaWidth(), verticalRange);
        };
    }

    public int totalActionTicks()
    {
        // Longer of durationTicks and the summed phases, at least 1; e.g. duration 10 with phases
        // 3+2+8 gives 13.
        return Math.max(1, Math.max(durationTicks, startupTicks + activeTicks + recoveryTicks));
    }

    public boolean canCancelIntoNext(long elapsedTicks)
    {
        // Opens at cancelStartTick inclusive and closes before totalActionTicks.
        return elapsedTicks >= cancelStartTick && elapsedTicks < totalActionTicks();
    }

    public String familyId()
    {
        // Dash takes priority over heavy; e.g. "dash:DASH" or "heavy:BLUNT".
        String role = dashImpulse > 0.0D ? "dash" : heavy ? "heavy" : "light";
        return role + ":" + (impactType == null ? CombatImpactType.PUNCH : impactType).name();
    }

    private double focusedWidth()
    {
        // Halves widthDegrees after clamping it to 8..72, takes 2·range·tan(half), scales it by
        // 0.32 and keeps it between 0.52 and a per-type cap; e.g. range 3, width 60: 3.46 × 0.32 ≈
        // 1.11, capped to 0.94 for PUNCH.
        double angle = Math.toRadians(Math.max(8.0D, Math.min(72.0D, widthDegrees)) * 0.5D);
        double projected = 2.0D * Math.max(0.5D, range) * Math.tan(angle);
        double maximum = switch (impactType)
        {
            case PIERCE -> 0.72D;
            case PUNCH -> 0.94D;
            case SLASH -> 1.06D;
            case BLUNT -> 1.18D;
            case KICK, DASH -> 1.30D;
            case CHAKRA, GROUND -> 1.42D;
        };
        return Math.max(0.52D, Math.min(maximum, projected * 0.32D));
    }

    private double areaWidth()
    {
        // Clamps widthDegrees to 12..150 and uses the chord 2·range·sin(half), kept between 0.80
        // and 2·range; e.g. range 2, width 90 gives about 2.83.
        double angle = Math.toRadians(Math.max(12.0D, Math.min(150.0D, widthDegrees)) * 0.5D);
        return Math.max(0.80D, Math.min(range * 2.0D, 2.0D * range * Math.sin(angle)));
    }

    private static CombatImpactType inferImpactType(String id, String animation, boolean heavy,
        double dashImpulse)
    {
        // Ignores id and animation; dash is checked before heavy.
        if (dashImpulse > 0.0D) return CombatImpactType.DASH;
        if (heavy) return CombatImpactType.BLUNT;
        return CombatImpactType.PUNCH;
    }

    private static CombatTargetingMode inferTargetingMode(String id, String animation, boolean heavy,
        int maxTargets, double widthDegrees)
    {
        // Never returns AREA. Heavy multi-target attacks cleave from 100 degrees, other
        // multi-target ones from 120, single-target ones are always FOCUSED; e.g. 3 targets at 110
        // degrees is CLEAVE if heavy, FOCUSED if not.
        if (heavy && maxTargets > 1 && widthDegrees >= 100.0D)
            return CombatTargetingMode.CLEAVE;
        if (maxTargets <= 1)
            return CombatTargetingMode.FOCUSED;
        return widthDegrees >= 120.0D ? CombatTargetingMode.CLEAVE : CombatTargetingMode.FOCUSED;
    }
}
