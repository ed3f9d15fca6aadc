/*
 * Smooths seven camera offsets (yaw, pitch, roll, lateral, vertical, depth and fov) with one
 * damped spring per offset, each capped by its own limit. Each game tick the caller passes targets
 * to tick, which moves every spring toward its target, and impulse adds instant velocity for
 * kicks. Rendering reads each offset through the matching accessor with a partial-tick alpha,
 * which blends the last two tick values. isAtRest is true only when all seven springs sit exactly
 * at zero, and reset zeroes them all at once.
 */
package net.quavivel.client.camera;

public final class NydoTaijutsuBodyRig {
    /**
     * The third constructor argument is the axis's hard limit: yaw targets and positions stay
     * inside ±0.32759997, and impulses stay inside 72% of that.
     */
    private final SpringAxis yaw = new SpringAxis(NydoTaijutsuCameraTuning.YAW_STIFFNESS, NydoTaijutsuCameraTuning.YAW_DAMPING, 0.32759997f);
    private final SpringAxis pitch = new SpringAxis(NydoTaijutsuCameraTuning.PITCH_STIFFNESS, NydoTaijutsuCameraTuning.PITCH_DAMPING, 0.936f);
    private final SpringAxis roll = new SpringAxis(NydoTaijutsuCameraTuning.ROLL_STIFFNESS, NydoTaijutsuCameraTuning.ROLL_DAMPING, 1.292f);
    /**
     * The three translation axes share one stiffness/damping pair and differ only in their limits.
     */
    private final SpringAxis lateral = new SpringAxis(NydoTaijutsuCameraTuning.POSITION_STIFFNESS, NydoTaijutsuCameraTuning.POSITION_DAMPING, 0.054599997f);
    private final SpringAxis vertical = new SpringAxis(NydoTaijutsuCameraTuning.POSITION_STIFFNESS, NydoTaijutsuCameraTuning.POSITION_DAMPING, 0.059400003f);
    private final SpringAxis depth = new SpringAxis(NydoTaijutsuCameraTuning.POSITION_STIFFNESS, NydoTaijutsuCameraTuning.POSITION_DAMPING, 0.0396f);
    private final SpringAxis fov = new SpringAxis(NydoTaijutsuCameraTuning.LENS_STIFFNESS, NydoTaijutsuCameraTuning.LENS_DAMPING, 1.116f);

    public void tick(
        float yawTarget, float pitchTarget, float rollTarget,
        float lateralTarget, float verticalTarget, float depthTarget, float fovTarget
    ) {
        yaw.tick(yawTarget);
        pitch.tick(pitchTarget);
        roll.tick(rollTarget);
        lateral.tick(lateralTarget);
        vertical.tick(verticalTarget);
        depth.tick(depthTarget);
        fov.tick(fovTarget);
    }

    public void impulse(
        float yawVelocity, float pitchVelocity, float rollVelocity,
        float lateralVelocity, float verticalVelocity, float depthVelocity,
        float fovVelocity
    ) {
        yaw.impulse(yawVelocity);
        pitch.impulse(pitchVelocity);
        roll.impulse(rollVelocity);
        lateral.impulse(lateralVelocity);
        vertical.impulse(verticalVelocity);
        depth.impulse(depthVelocity);
        fov.impulse(fovVelocity);
    }

    public float yaw(float alpha) { return yaw.sample(alpha); }
    public float pitch(float alpha) { return pitch.sample(alpha); }
    public float roll(float alpha) { return roll.sample(alpha); }
    public float lateral(float alpha) { return lateral.sample(alpha); }
    public float vertical(float alpha) { return vertical.sample(alpha); }
    public float depth(float alpha) { return depth.sample(alpha); }
    public float fov(float alpha) { return fov.sample(alpha); }

    public boolean isAtRest() {
        return yaw.isAtRest() && pitch.isAtRest() && roll.isAtRest()
            && lateral.isAtRest() && vertical.isAtRest() && depth.isAtRest()
            && fov.isAtRest();
    }

    public void reset() {
        yaw.reset();
        pitch.reset();
        roll.reset();
        lateral.reset();
        vertical.reset();
        depth.reset();
        fov.reset();
    }

    /**
     * One discrete spring: each tick, velocity gains stiffness times the gap to the target and is
     * then scaled by damping, while previous keeps the last tick's value for interpolation.
     */
    private static final class SpringAxis {
        private final float stiffness;
        private final float damping;
        private final float maximum;
        private float previous;
        private float current;
        private float velocity;

        private SpringAxis(float stiffness, float damping, float maximum) {
            this.stiffness = stiffness;
            this.damping = damping;
            this.maximum = maximum;
        }

        private void tick(float target) {
            // Saved before the step so sample can interpolate across this tick.
            previous = current;
            // A NaN or infinite target clamps to 0, which pulls the axis home instead of
            // corrupting its state.
            float safeTarget = clamp(target, -maximum, maximum);
            // Yaw example from rest toward 0.2: velocity = (0 + 0.2 × 0.28) × 0.7 = 0.0392, so
            // current becomes 0.0392; with no gap left, velocity then shrinks by the 0.7 factor
            // each tick.
            velocity = (velocity + (safeTarget - current) * stiffness) * damping;
            current = clamp(current + velocity, -maximum, maximum);
            // Snaps to exact zero once target, position and speed are all below REST_EPSILON, so
            // leftover motion ends and isAtRest, which tests for exact zeros, can become true.
            if (Math.abs(safeTarget) < NydoTaijutsuCameraTuning.REST_EPSILON
                && Math.abs(current) < NydoTaijutsuCameraTuning.REST_EPSILON
                && Math.abs(velocity) < NydoTaijutsuCameraTuning.REST_EPSILON) {
                previous = 0.0f;
                current = 0.0f;
                velocity = 0.0f;
            }
        }

        private void impulse(float amount) {
            if (!Float.isFinite(amount)) {
                return;
            }
            // The summed velocity is capped at 72% of the limit, about ±0.2359 for yaw, so stacked
            // kicks stay bounded.
            velocity = clamp(velocity + amount, -maximum * 0.72f, maximum * 0.72f);
        }

        private float sample(float alpha) {
            // Alpha is clamped to [0, 1], and a non-finite alpha gives previous; with previous
            // 0.1, current 0.3 and alpha 0.5 the result is 0.2.
            return previous + (current - previous)
                * clamp(alpha, 0.0f, 1.0f);
        }

        private boolean isAtRest() {
            return current == 0.0f && velocity == 0.0f;
        }

        private void reset() {
            previous = 0.0f;
            current = 0.0f;
            velocity = 0.0f;
        }
    }

    /**
     * Returns 0 for NaN or infinite input, which is how the axes drop bad targets, alphas and
     * stepped positions.
     */
    private static float clamp(float value, float min, float max) {
        if (!Float.isFinite(value)) {
            return 0.0f;
        }
        return Math.max(min, Math.min(max, value));
    }
}
