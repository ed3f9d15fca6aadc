package net.quavivel.client.camera;

/**
 * Second-order dynamics filter.
 *
 * <p>Integrates the system y + k1 y' + k2 y'' = x + k3 x' with semi-implicit Euler substeps. The
 * maximum step keeps the integration inside its stable region when a large interval is advanced.</p>
 */
public final class NydoSecondOrderDynamics {
    private final float k1;
    private final float k2;
    private final float k3;
    private final float maxStep;
    private float target;
    private float previousTarget;
    private float value;
    private float velocity;
    private boolean initialized;

    public NydoSecondOrderDynamics(float frequency, float damping, float response) {
        // Frequency is floored at 0.01 to avoid dividing by zero in k1 and k2.
        float safeFrequency = Math.max(0.01F, frequency);
        double w = 2.0 * Math.PI * safeFrequency;
        this.k1 = (float) (damping / (Math.PI * safeFrequency));
        this.k2 = (float) (1.0 / (w * w));
        this.k3 = (float) (response * damping / w);
        // Keep the step at 80% of the stability limit.
        this.maxStep = (float) (0.80 * (Math.sqrt(4.0 * k2 + k1 * k1) - k1));
    }

    public void target(float next) {
        if (!Float.isFinite(next)) {
            return;
        }
        this.target = next;
        // The first target jumps the value straight there with no velocity, so the filter starts
        // settled.
        if (!initialized) {
            this.previousTarget = next;
            this.value = next;
            this.velocity = 0.0F;
            this.initialized = true;
        }
    }

    /**
     * Advances the filter by the given interval, capped at one second per call.
     */
    public void advance(float seconds) {
        if (!initialized || !Float.isFinite(seconds) || seconds <= 0.0F) {
            return;
        }
        // Target velocity is estimated over the whole interval; the floor of 1e-4 s bounds it for
        // tiny intervals.
        float targetVelocity = (target - previousTarget) / Math.max(1.0e-4F, seconds);
        previousTarget = target;
        // Time beyond one second is dropped rather than simulated.
        float remaining = Math.min(seconds, 1.0F);
        while (remaining > 0.0F) {
            float dt = Math.min(remaining, maxStep);
            remaining -= dt;
            // Position is updated with the old velocity before the velocity update.
            value += dt * velocity;
            float acceleration = (target + k3 * targetVelocity - value - k1 * velocity) / k2;
            velocity += dt * acceleration;
            // On numeric blow-up the filter snaps to the target and stops integrating this call.
            if (!Float.isFinite(value) || !Float.isFinite(velocity)) {
                value = target;
                velocity = 0.0F;
                return;
            }
        }
    }

    public float value() {
        return value;
    }

    public boolean isAtRest(float epsilon) {
        return Math.abs(value - target) < epsilon && Math.abs(velocity) < epsilon;
    }

    public void reset() {
        target = 0.0F;
        previousTarget = 0.0F;
        value = 0.0F;
        velocity = 0.0F;
        initialized = false;
    }
}
