/*
 * Holds a struck camera offset at full strength, then fades it to zero. strike sets peak yaw,
 * pitch, roll, depth and FOV plus the two durations; advance adds elapsed time; every accessor
 * multiplies its peak by one shared envelope.
 */
package net.quavivel.client.camera;

/**
 * A short camera offset that is held constant and then recovers along a cubic curve.
 */
public final class NydoCameraHitstop {
    private float yaw;
    private float pitch;
    private float roll;
    private float depth;
    private float fov;
    private float hold;
    private float release;
    private float elapsed;
    private boolean active;

    /** Starts or restarts the hitstop, replacing any active one. */
    public void strike(float yaw, float pitch, float roll, float depth, float fov, float holdSeconds, float releaseSeconds) {
        if (!Float.isFinite(yaw) || !Float.isFinite(pitch) || !Float.isFinite(roll)) {
            return;
        }
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.depth = depth;
        this.fov = fov;
        this.hold = Math.max(0.0F, holdSeconds);
        // A floor of 0.001 s keeps the envelope's division by release away from zero.
        this.release = Math.max(0.001F, releaseSeconds);
        this.elapsed = 0.0F;
        this.active = true;
    }

    public void advance(float seconds) {
        if (!active || !Float.isFinite(seconds) || seconds <= 0.0F) {
            return;
        }
        elapsed += seconds;
        // Once hold plus release has passed, the effect switches off and the accessors return
        // zero.
        if (elapsed >= hold + release) {
            active = false;
            elapsed = 0.0F;
        }
    }

    private float envelope() {
        if (!active) {
            return 0.0F;
        }
        if (elapsed <= hold) {
            return 1.0F;
        }
        // Falloff is (1 - p)^3: with hold 0.05 s, release 0.2 s and elapsed 0.15 s, p = 0.5 and
        // the envelope is 0.125.
        float progress = Math.min(1.0F, (elapsed - hold) / release);
        float inverse = 1.0F - progress;
        return inverse * inverse * inverse;
    }

    public float yaw() {
        return yaw * envelope();
    }

    public float pitch() {
        return pitch * envelope();
    }

    public float roll() {
        return roll * envelope();
    }

    public float depth() {
        return depth * envelope();
    }

    public float fov() {
        return fov * envelope();
    }

    public boolean isAtRest() {
        return !active;
    }

    public void reset() {
        active = false;
        elapsed = 0.0F;
        fov = depth = roll = pitch = yaw = 0.0F;
    }
}
