/*
 * Accumulates aim kicks into yaw and pitch targets that decay over wall-clock time, and hands them
 * as targets to two drive objects that are advanced each step. Per frame the caller pushes,
 * advances, then calls applyTo, which adds to the player only the change in drive output since the
 * last apply. The applied total that applyTo records lets reset take the whole punch back out
 * before clearing everything.
 */
package net.quavivel.client.camera;

import net.minecraft.client.player.LocalPlayer;

/** Bounded, velocity-continuous yaw/pitch punch applied directly to a local player. */
public final class NydoAimPush {
    private static final float REST_EPSILON = 0.0015F;

    private final NydoSecondOrderDynamics yawDrive;
    private final NydoSecondOrderDynamics pitchDrive;
    private float yawTarget;
    private float pitchTarget;
    private float appliedYaw;
    private float appliedPitch;
    private float release;
    private long lastNanos;

    /**
     * Both drives share one set of tuning values and start aimed at zero.
     */
    public NydoAimPush(float frequency, float damping, float response) {
        this.yawDrive = new NydoSecondOrderDynamics(frequency, damping, response);
        this.pitchDrive = new NydoSecondOrderDynamics(frequency, damping, response);
        yawDrive.target(0.0F);
        pitchDrive.target(0.0F);
    }

    /**
     * Kicks add up rather than replace each other; non-finite angles are ignored, and a non-finite
     * hold counts as zero.
     */
    public void push(float yawDegrees, float pitchDegrees, float hold) {
        if (!Float.isFinite(yawDegrees) || !Float.isFinite(pitchDegrees)) {
            return;
        }
        this.yawTarget += yawDegrees;
        this.pitchTarget += pitchDegrees;
        this.release = Math.max(this.release, clamp(hold, 0.0F, 1.0F));
    }

    /** Advances from wall-clock time and is therefore framerate independent. */
    public void advance() {
        long now = System.nanoTime();
        // A zero timestamp marks an unprimed clock, so the first call after construction or reset
        // only records the time.
        if (lastNanos == 0L) {
            lastNanos = now;
            return;
        }
        // Gaps are capped at a quarter second so a long stall cannot take one huge step; a
        // negative gap becomes zero and is skipped below.
        float seconds = clamp((now - lastNanos) / 1_000_000_000.0F, 0.0F, 0.25F);
        lastNanos = now;
        advance(seconds);
    }

    void advance(float seconds) {
        if (seconds <= 0.0F) {
            return;
        }
        // The time constant is 0.155 s at release 0 and 0.155 × 2.85 ≈ 0.44 s at release 1; with
        // release 0, a 0.155 s step multiplies the targets by e^-1 ≈ 0.37.
        float decay = (float) Math.exp(-seconds / (0.155F * (1.0F + release * 1.85F)));
        yawTarget *= decay;
        pitchTarget *= decay;
        if (Math.abs(yawTarget) < REST_EPSILON) {
            yawTarget = 0.0F;
        }
        if (Math.abs(pitchTarget) < REST_EPSILON) {
            pitchTarget = 0.0F;
        }
        // Release only grows in push, and drops back here once both targets have settled.
        if (yawTarget == 0.0F && pitchTarget == 0.0F) {
            release = 0.0F;
        }
        yawDrive.target(yawTarget);
        pitchDrive.target(pitchTarget);
        yawDrive.advance(seconds);
        pitchDrive.advance(seconds);
    }

    public void applyTo(LocalPlayer player) {
        if (player == null) {
            return;
        }
        float yaw = yawDrive.value();
        float pitch = pitchDrive.value();
        float yawDelta = yaw - appliedYaw;
        float pitchDelta = pitch - appliedPitch;
        this.appliedYaw = yaw;
        this.appliedPitch = pitch;
        // The new values are recorded before this check, so a skipped frame's change is not
        // applied on a later frame.
        if (!Float.isFinite(yawDelta) || !Float.isFinite(pitchDelta) || (yawDelta == 0.0F && pitchDelta == 0.0F)) {
            return;
        }
        // Only the change since the last frame is applied, so the player's own input is preserved.
        player.m_146922_(player.m_146908_() + yawDelta);
        player.m_146926_(clamp(player.m_146909_() + pitchDelta, -90.0F, 90.0F));
    }

    float yawForContractTest() {
        return yawDrive.value();
    }

    float pitchForContractTest() {
        return pitchDrive.value();
    }

    public boolean isAtRest() {
        return yawTarget == 0.0F && pitchTarget == 0.0F
                && yawDrive.isAtRest(REST_EPSILON) && pitchDrive.isAtRest(REST_EPSILON);
    }

    public void reset(LocalPlayer player) {
        // Only the amount recorded by applyTo is taken back out, with pitch clamped again to [-90,
        // 90].
        if (player != null && (appliedYaw != 0.0F || appliedPitch != 0.0F)) {
            player.m_146922_(player.m_146908_() - appliedYaw);
            player.m_146926_(clamp(player.m_146909_() - appliedPitch, -90.0F, 90.0F));
        }
        yawTarget = 0.0F;
        pitchTarget = 0.0F;
        appliedYaw = 0.0F;
        appliedPitch = 0.0F;
        release = 0.0F;
        lastNanos = 0L;
        yawDrive.reset();
        pitchDrive.reset();
        yawDrive.target(0.0F);
        pitchDrive.target(0.0F);
    }

    private static float clamp(float value, float min, float max) {
        if (!Float.isFinite(value)) {
            return 0.0F;
        }
        return Math.max(min, Math.min(max, value));
    }
}
