/*
 * Describes one style's grapple as an immutable record: phase timings, reach, target size limits,
 * damage, knock-back impulses and animations. The compact constructor rejects a missing id or
 * style id and normalises every other component, so a definition built with out-of-range numbers
 * still holds bounded values. BASIC is the definition the grapple profiles fall back to.
 */
package net.quavivel.combat.grapple;

/**
 * Per-style grapple data.
 */
public record CombatGrappleDefinition(String id, String styleId,
                                      int startupTicks,
                                      int captureTicks,
                                      int techWindowTicks,
                                      int holdTicks,
                                      int throwTicks,
                                      int damageTick,
                                      int whiffRecoveryTicks,
                                      int staminaCost,
                                      float damage,
                                      float pvpDamageScale,
                                      float pveDamageScale,
                                      int grabImmunityTicks,
                                      int timeoutTicks,
                                      double captureRange,
                                      double captureWidthDegrees,
                                      double captureVerticalRange,
                                      float maxTargetWidth,
                                      float maxTargetHeight,
                                      double startupImpulse,
                                      double throwHorizontalImpulse,
                                      double throwVerticalImpulse,
                                      int poiseDamage,
                                      int hitstunTicks,
                                      String startupAnimation,
                                      float startupAnimationSpeed,
                                      String throwAnimation,
                                      float throwAnimationSpeed) {
    // The arguments follow the component order: ticks 7, 5, 4, 4 and 18 for startup, capture,
    // tech, hold and throw, then damage tick 10, whiff 21 and stamina 18. Every value already lies
    // inside the constructor's ranges, so the constructor stores them unchanged.
    public static final CombatGrappleDefinition BASIC = new CombatGrappleDefinition(
            "basic_front_throw", "basic_taijutsu",
            7, 5, 4, 4, 18, 10, 21,
            18, 5.5F, 0.82F, 1.0F,
            26, 58,
            2.65D, 68.0D, 1.45D, 2.6F, 4.0F,
            0.16D, 0.86D, 0.34D,
            44, 20,
            "combat/licensed_boundless/grab_and_punch", 1.35F,
            "combat/licensed_boundless/suplex", 2.00F);

    public CombatGrappleDefinition {
        if (id == null || id.isBlank()) throw new IllegalArgumentException("grapple id");
        if (styleId == null || styleId.isBlank()) throw new IllegalArgumentException("grapple style id");
        startupTicks = Math.max(1, startupTicks);
        captureTicks = Math.max(1, captureTicks);
        techWindowTicks = Math.max(1, techWindowTicks);
        holdTicks = Math.max(1, holdTicks);
        throwTicks = Math.max(1, throwTicks);
        // The damage tick is kept inside the throw phase, between 0 and throwTicks - 1; with
        // throwTicks 18, a damageTick of 25 becomes 17. throwTicks is clamped first, so the upper
        // bound is never below 0.
        damageTick = Math.max(0, Math.min(throwTicks - 1, damageTick));
        whiffRecoveryTicks = Math.max(1, whiffRecoveryTicks);
        staminaCost = Math.max(0, staminaCost);
        damage = Math.max(0.0F, damage);
        pvpDamageScale = Math.max(0.0F, pvpDamageScale);
        pveDamageScale = Math.max(0.0F, pveDamageScale);
        grabImmunityTicks = Math.max(1, grabImmunityTicks);
        // The timeout is never shorter than startup, capture, hold and throw combined; for BASIC
        // that sum is 7 + 5 + 4 + 18 = 34, so 58 stands. The tech window and whiff recovery are
        // not counted.
        timeoutTicks = Math.max(startupTicks + captureTicks + holdTicks + throwTicks, timeoutTicks);
        captureRange = clamp(captureRange, 1.0D, 4.0D);
        captureWidthDegrees = clamp(captureWidthDegrees, 18.0D, 120.0D);
        captureVerticalRange = clamp(captureVerticalRange, 0.75D, 2.5D);
        maxTargetWidth = (float) clamp(maxTargetWidth, 0.5D, 4.0D);
        maxTargetHeight = (float) clamp(maxTargetHeight, 1.0D, 6.0D);
        startupImpulse = clamp(startupImpulse, 0.0D, 0.55D);
        throwHorizontalImpulse = clamp(throwHorizontalImpulse, 0.10D, 1.40D);
        throwVerticalImpulse = clamp(throwVerticalImpulse, 0.0D, 0.75D);
        poiseDamage = Math.max(0, poiseDamage);
        hitstunTicks = Math.max(1, hitstunTicks);
        // A null animation becomes "none". A NaN or infinite speed becomes 1.0, and a finite speed
        // is clamped to between 0.1 and 3.0.
        startupAnimation = startupAnimation == null ? "none" : startupAnimation;
        startupAnimationSpeed = Float.isFinite(startupAnimationSpeed) ? Math.max(0.1F, Math.min(3.0F, startupAnimationSpeed)) : 1.0F;
        throwAnimation = throwAnimation == null ? "none" : throwAnimation;
        throwAnimationSpeed = Float.isFinite(throwAnimationSpeed) ? Math.max(0.1F, Math.min(3.0F, throwAnimationSpeed)) : 1.0F;
    }

    // Non-finite input, including NaN, yields the minimum instead of passing through.
    private static double clamp(double value, double min, double max) {
        return Double.isFinite(value) ? Math.max(min, Math.min(max, value)) : min;
    }
}
