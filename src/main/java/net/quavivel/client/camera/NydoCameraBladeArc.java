package net.quavivel.client.camera;

import net.quavivel.combat.camera.NydoBladeArcProfiles;

/**
 * A client-side sidecar that samples the authored camera arc of the current attack.
 */
public final class NydoCameraBladeArc {
    private static final float FINISHED = 1.0F;

    private float[] arc;
    private float durationTicks;
    private float elapsedTicks;
    private float side = FINISHED;
    private float strength = FINISHED;

    /**
     * Begins sampling for one attack.
     *
     * @param gripCode     the attack's grip code; a code without an authored arc clears the arc.
     * @param mirrored     whether the arc plays mirrored.
     * @param scale        the camera-impact strength; clamped to {@code [0, 2]}.
     * @param swingTicks   the effective swing length in ticks. A non-positive value
     *                     falls back to the authored arc length.
     * @param swingSpeed   the swing speed; values at or below {@code 0.05} count as {@code 1}.
     */
    public void begin(int gripCode, boolean mirrored, float scale, int swingTicks, float swingSpeed) {
        float[] table = NydoBladeArcProfiles.arc(gripCode);
        if (table == null) {
            // A grip with no arc leaves duration, side and strength as they were; every sampler
            // returns 0 while the arc is null.
            arc = null;
            return;
        }
        arc = table;
        // The authored length has a floor of 0.5 ticks, so progress() never divides by zero.
        float authored = Math.max(0.5F, NydoBladeArcProfiles.durationTicks(gripCode));
        // Speeds at or below 0.05 fall back to 1, which keeps the division finite and stops
        // near-zero speeds from stretching the arc without limit.
        float speed = swingSpeed <= 0.05F ? FINISHED : swingSpeed;
        // With a real swing length, faster swings shorten the arc: 10 ticks at speed 2 gives 5
        // ticks.
        durationTicks = swingTicks > 0 ? Math.max(0.5F, swingTicks / speed) : authored;
        elapsedTicks = 0.0F;
        side = mirrored ? -FINISHED : FINISHED;
        strength = Math.max(0.0F, Math.min(scale, 2.0F));
    }

    /** Advances one tick; the arc self-clears once the swing completes. */
    public void tick() {
        if (arc == null) {
            return;
        }
        // FINISHED is also the value 1, so each tick advances exactly one tick.
        elapsedTicks += FINISHED;
        if (elapsedTicks >= durationTicks) {
            arc = null;
        }
    }

    /** {@code true} when the sidecar has no active arc. */
    public boolean isAtRest() {
        return arc == null;
    }

    /** Clears any authored motion and releases the sampled animation table reference. */
    public void reset() {
        arc = null;
        elapsedTicks = 0.0F;
    }

    /**
     * Progress is capped at 1, so a partial tick during the final tick does not overshoot the
     * table.
     */
    private float progress(float partialTick) {
        return Math.min((elapsedTicks + partialTick) / durationTicks, FINISHED);
    }

    /** The additive camera roll for the frame's partial tick. */
    public float roll(float partialTick) {
        if (arc == null) {
            return 0.0F;
        }
        // Channel 1 is roll; roll, yaw and lateral flip sign when the arc is mirrored.
        return NydoBladeArcProfiles.sample(arc, 1, progress(partialTick))
                * side * strength;
    }

    /** The additive camera yaw. */
    public float yaw(float partialTick) {
        if (arc == null) {
            return 0.0F;
        }
        return NydoBladeArcProfiles.sample(arc, 2, progress(partialTick))
                * side * strength;
    }

    /** The additive camera pitch; not mirrored. */
    public float pitch(float partialTick) {
        if (arc == null) {
            return 0.0F;
        }
        return NydoBladeArcProfiles.sample(arc, 3, progress(partialTick)) * strength;
    }

    /** The additive lateral offset. */
    public float lateral(float partialTick) {
        if (arc == null) {
            return 0.0F;
        }
        return NydoBladeArcProfiles.sample(arc, 4, progress(partialTick))
                * side * strength;
    }
}
