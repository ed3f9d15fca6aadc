/*
 * Turns per-tick movement readings into camera offsets for yaw, pitch, roll, lateral, vertical,
 * depth and field of view. Each tick call first shifts every current value into its previous slot.
 * It then smooths the inputs, advances a travel-driven step phase that fires footstep kicks,
 * detects takeoff, landing and shunshin transitions, feeds targets to the body rig and decays six
 * impulse axes. sample then blends the previous and current states by partial tick, adds
 * exertion-scaled noise and clamps each axis. Landing impacts also build up trauma, which stays
 * pending until consumePendingTrauma reads and clears it.
 */
package net.quavivel.client.camera;

/**
 * First-person locomotion camera model.
 *
 * <p>Smoothed movement signals drive a body rig, while takeoff, landing, shunshin and footstep events
 * add decaying impulses on separate axes. All outputs are interpolated by partial tick and clamped to
 * shared caps when sampled.</p>
 */
public final class NydoCombatCameraDynamics {
    /**
     * While sprint stays requested, a tick at or above the entry travel refills this counter. Each
     * slower tick uses one count, so running can survive up to four ticks of near-standstill.
     */
    private static final int SPRINT_MOTION_GRACE_TICKS = 4;
    /**
     * Entry threshold: per-tick travel at or above this refills the grace counter.
     */
    private static final float SPRINT_ENTER_TRAVEL = 0.010F;
    /**
     * Lower keep threshold, giving hysteresis against the entry one. It is also the least travel
     * that counts as moving on the ground for gait and phase.
     */
    private static final float SPRINT_KEEP_TRAVEL = 0.004F;

    // Output caps applied to every sampled axis.
    public static final float MAX_YAW = 0.42F;
    public static final float MAX_PITCH = 1.30F;
    public static final float MAX_ROLL = 1.70F;
    public static final float MAX_LATERAL = 0.070F;
    public static final float MAX_VERTICAL = 0.090F;
    public static final float MAX_DEPTH = 0.055F;
    public static final float MAX_FOV = 1.55F;

    /**
     * The pitch and roll caps repeat MAX_PITCH and MAX_ROLL as literals. Decay is per tick: a 0.30
     * pitch kick becomes 0.198 after one tick and drops below the 0.00035 snap after 17 ticks.
     */
    private final DecayAxis pitchImpulse = new DecayAxis(0.660F, 1.30F);
    private final DecayAxis rollImpulse = new DecayAxis(0.640F, 1.70F);
    private final DecayAxis lateralImpulse = new DecayAxis(0.620F, MAX_LATERAL);
    private final DecayAxis verticalImpulse = new DecayAxis(0.640F, MAX_VERTICAL);
    private final DecayAxis depthImpulse = new DecayAxis(0.680F, MAX_DEPTH);
    private final DecayAxis fovImpulse = new DecayAxis(0.700F, MAX_FOV);

    /**
     * Receives seven per-tick targets and event impulses, and is read back per axis at the sampled
     * alpha.
     */
    private final NydoTaijutsuBodyRig bodyRig = new NydoTaijutsuBodyRig();
    /**
     * sample() overwrites and returns this one instance each time, so a caller must read its
     * values before the next call.
     */
    private final Sample sample = new Sample();

    /**
     * Each previous field holds the value from before the latest tick, so sample can interpolate
     * across one tick.
     */
    private float previousPhase;
    private float phase;
    private float previousGaitBlend;
    private float gaitBlend;
    private float previousRunBlend;
    private float runBlend;
    private float previousForwardSignal;
    private float forwardSignal;
    private float previousLateralSignal;
    private float lateralSignal;
    private float previousTurnSignal;
    private float turnSignal;
    private float previousAccelerationSignal;
    private float accelerationSignal;
    private float previousAirBlend;
    private float airBlend;
    /**
     * Smoothed copy of the clamped vertical velocity; takeoff and the airborne minimum use the raw
     * parameter instead.
     */
    private float previousVerticalSpeed;
    private float verticalSpeed;
    /**
     * Drives the noise lookups in sample; it only advances while exertion is above 0.005.
     */
    private float previousMicroPhase;
    private float microPhase;
    private float previousExertion;
    private float exertion;

    /**
     * Stays false until the first tick, so that tick only records ground state and fires neither
     * takeoff nor landing.
     */
    private boolean groundStateInitialized;
    private boolean wasOnGround;
    /**
     * Set when a shunshin fires and cleared on any grounded tick, which allows one shunshin per
     * airborne stretch.
     */
    private boolean shunshinLatched;
    private boolean footstepInitialized;
    private int lastFootstepIndex;
    private int sprintMotionGraceTicks;
    /**
     * Most negative raw vertical velocity seen while airborne. It starts at zero, so upward motion
     * never lowers it.
     */
    private float lowestAirborneVerticalSpeed;
    private float pendingTrauma;

    /**
     * A null input is ignored entirely: the previous values do not roll, so sample keeps showing
     * the last tick.
     */
    public void tick(Input input) {
        if (input == null) {
            return;
        }

        tick(
            input.enabled(),
            input.sprinting(),
            input.onGround(),
            input.shunshinIntent(),
            input.horizontalSpeed(),
            input.horizontalTravel(),
            input.verticalSpeed(),
            input.forwardTravel(),
            input.lateralTravel(),
            input.yawDeltaDegrees());
    }

    /**
     * Each call advances the model one step. The previous values must roll before any field
     * changes, and the impulse axes decay only after this tick's events have added to them.
     */
    public void tick(
        boolean enabled,
        boolean sprinting,
        boolean onGround,
        boolean shunshinIntent,
        float horizontalSpeed,
        float horizontalTravel,
        float verticalVelocity,
        float forwardTravel,
        float lateralTravel,
        float yawDeltaDegrees) {
        previousPhase = phase;
        previousGaitBlend = gaitBlend;
        previousRunBlend = runBlend;
        previousForwardSignal = forwardSignal;
        previousLateralSignal = lateralSignal;
        previousTurnSignal = turnSignal;
        previousAccelerationSignal = accelerationSignal;
        previousAirBlend = airBlend;
        previousVerticalSpeed = verticalSpeed;
        previousMicroPhase = microPhase;
        previousExertion = exertion;

        // clamp maps NaN or infinite readings to zero, so a bad speed or travel reading counts as
        // standing still.
        float speed = clamp(horizontalSpeed, 0.0F, 2.50F);
        float travelled = clamp(horizontalTravel, 0.0F, 0.65F);
        float targetForward = enabled ? clamp(forwardTravel, -0.65F, 0.65F) : 0.0F;
        float targetLateral = enabled ? clamp(lateralTravel, -0.65F, 0.65F) : 0.0F;
        // An 18-degree yaw change per tick gives a full turn of 1.0; for example, 9 degrees gives
        // a target of 0.5.
        float targetTurn = enabled ? clamp(yawDeltaDegrees / 18.0F, -1.0F, 1.0F) : 0.0F;
        // Measured against the forward signal from before this tick's smoothing. For example,
        // signal 0 and target 0.30 give a raw 0.30, and accelerationSignal then moves 32% of that,
        // to 0.096.
        float rawAcceleration = targetForward - forwardSignal;

        // Two-stage smoothing: the core reacts immediately enough for footfall timing, but no layer
        // receives the raw per-tick jump.
        forwardSignal = approach(forwardSignal, targetForward, 0.34F);
        lateralSignal = approach(lateralSignal, targetLateral, 0.30F);
        turnSignal = approach(turnSignal, targetTurn, 0.28F);
        accelerationSignal = approach(accelerationSignal, enabled ? clamp(rawAcceleration, -0.42F, 0.42F) : 0.0F, 0.32F);
        // Rises at 0.24 per tick while airborne and falls at 0.18 on the ground. A disabled
        // airborne tick still heads to zero at the faster rate.
        airBlend = approach(airBlend, enabled && !onGround ? 1.0F : 0.0F, onGround ? 0.18F : 0.24F);
        verticalSpeed = approach(verticalSpeed, enabled ? clamp(verticalVelocity, -1.5F, 1.2F) : 0.0F, 0.38F);

        boolean sprintRequested = enabled && sprinting && onGround;
        if (!sprintRequested) {
            sprintMotionGraceTicks = 0;
        } else if (travelled >= SPRINT_ENTER_TRAVEL) {
            sprintMotionGraceTicks = SPRINT_MOTION_GRACE_TICKS;
        } else if (sprintMotionGraceTicks > 0) {
            // Keep sprint motion for a short grace after travel drops below the entry threshold.
            sprintMotionGraceTicks--;
        }
        boolean running = sprintRequested
            && (travelled >= SPRINT_KEEP_TRAVEL || sprintMotionGraceTicks > 0);
        // runBlend rises faster than it falls (0.19 against 0.13), so sprint motion fades out
        // gently.
        runBlend = approach(runBlend, running ? 1.0F : 0.0F, running ? 0.19F : 0.13F);

        // Phase is distance-driven, so slower movement animates proportionally.
        boolean movingOnGround = enabled && onGround && travelled >= SPRINT_KEEP_TRAVEL;
        // Gait target is 1.0 when running, 0.60 when walking on the ground, and 0 otherwise; the
        // approach rate is 0.16 rising and 0.12 falling.
        float targetGaitBlend = running ? 1.0F : (movingOnGround ? 0.60F : 0.0F);
        gaitBlend = approach(gaitBlend, targetGaitBlend, targetGaitBlend > gaitBlend ? 0.16F : 0.12F);

        if (movingOnGround) {
            // One footstep occurs per pi of phase, which is about 1.726 units of travel. At 0.30
            // travel per tick, that is a step roughly every 5.75 ticks.
            phase += travelled * 1.82F;
            // Both phase and previousPhase shift together, so interpolation is unaffected.
            // Clearing footstepInitialized makes the next tick re-base the index instead of firing
            // a footstep for the jump.
            if (phase > 8_192.0F) {
                phase -= 4_096.0F;
                previousPhase -= 4_096.0F;
                footstepInitialized = false;
            }
            // The parity of this index picks the step side in footstep and stepSide.
            int footstepIndex = (int) Math.floor(phase / (float) Math.PI);
            // The first moving tick after construction, reset or a wrap only records the index.
            if (!footstepInitialized) {
                lastFootstepIndex = footstepIndex;
                footstepInitialized = true;
            } else if (footstepIndex != lastFootstepIndex) {
                lastFootstepIndex = footstepIndex;
                footstep(travelled, footstepIndex);
            }
        }

        float targetExertion = enabled
            ? clamp(gaitBlend * 0.30F
                + runBlend * 0.32F
                + Math.abs(forwardSignal) * 0.62F
                + Math.abs(lateralSignal) * 0.38F
                + airBlend * 0.34F
                + Math.abs(turnSignal) * 0.16F, 0.0F, 1.0F)
            : 0.0F;
        exertion = approach(exertion, targetExertion, targetExertion > exertion ? 0.20F : 0.12F);
        if (exertion > 0.005F) {
            // Per-tick accumulator; travel and turning raise its rate.
            microPhase += 0.140F + travelled * 0.580F + Math.abs(turnSignal) * 0.025F;
            if (microPhase > 8_192.0F) {
                microPhase -= 4_096.0F;
                previousMicroPhase -= 4_096.0F;
            }
        }

        if (!groundStateInitialized) {
            groundStateInitialized = true;
            wasOnGround = onGround;
        } else if (enabled) {
            if (wasOnGround && !onGround) {
                takeoff(verticalVelocity);
            } else if (!wasOnGround && onGround) {
                landing(lowestAirborneVerticalSpeed);
                lowestAirborneVerticalSpeed = 0.0F;
            }
        }
        // This runs after the landing check, so the takeoff tick's own velocity is the first value
        // recorded for the new airborne stretch.
        if (!onGround) {
            lowestAirborneVerticalSpeed = Math.min(lowestAirborneVerticalSpeed, verticalVelocity);
        }

        // Either declared intent with clamped speed above 0.72, or raw unclamped travel above 1.35
        // in one tick, triggers it, but only while airborne.
        boolean shunshin = enabled && !onGround && (
            (shunshinIntent && speed > 0.72F)
                || horizontalTravel > 1.35F);
        if (shunshin && !shunshinLatched) {
            shunshin(lateralTravel, yawDeltaDegrees);
            shunshinLatched = true;
        }
        if (onGround) {
            shunshinLatched = false;
        }

        // Full rising is reached at smoothed speed 0.62 and full falling at -0.86. The apex weight
        // grows as both shrink: speed 0.31 gives rising 0.5, falling 0 and apex airBlend * 0.5.
        float rising = clamp(verticalSpeed / 0.62F, 0.0F, 1.0F);
        float falling = clamp(-verticalSpeed / 0.86F, 0.0F, 1.0F);
        float apex = airBlend * (1.0F - Math.max(rising, falling));
        // The seven targets mix turn, lateral and acceleration signals with air-phase weights, in
        // the same argument order used for bodyRig.impulse.
        bodyRig.tick(
            turnSignal * 0.090F + lateralSignal * 0.095F,
            -accelerationSignal * 0.300F + airBlend * (-rising * 0.055F + falling * 0.065F),
            -turnSignal * 0.170F - lateralSignal * 0.300F,
            lateralSignal * 0.014F + turnSignal * 0.0028F,
            airBlend * (-rising * 0.0030F + apex * 0.0020F - falling * 0.0040F),
            accelerationSignal * 0.040F + airBlend * (rising * 0.0045F - falling * 0.0040F),
            airBlend * (rising * 0.080F + apex * 0.025F - falling * 0.040F));

        // An impulse added this tick has both slots at full value; this decay then moves current
        // down, so sample fades it across the tick.
        pitchImpulse.tick();
        rollImpulse.tick();
        lateralImpulse.tick();
        verticalImpulse.tick();
        depthImpulse.tick();
        fovImpulse.tick();

        // Recorded last, so the next tick compares against this tick's ground state.
        wasOnGround = onGround;
    }

    /**
     * Alpha is clamped to 0..1, and the shared Sample instance is returned.
     */
    public Sample sample(float partialTick) {
        float alpha = clamp(partialTick, 0.0F, 1.0F);
        float sampledMicroPhase = lerp(previousMicroPhase, microPhase, alpha);
        float effort = lerp(previousExertion, exertion, alpha);
        // Only the irregular human texture is squared. Footsteps, jump, landing and sprint versus
        // walking retain their deliberate dynamic range.
        float vibration = effort * effort;
        // Each noise channel reads the same micro phase at its own scale and seed. Depth and fov
        // receive no noise.
        float noiseX = NydoCameraNoise.sample(sampledMicroPhase * 0.83F, 1314473039);
        float noiseY = NydoCameraNoise.sample(sampledMicroPhase * 1.07F, 1413564746);
        float yaw = bodyRig.yaw(alpha) + noiseX * 0.017F * vibration;
        float pitch = bodyRig.pitch(alpha) + noiseY * 0.013F * vibration + pitchImpulse.sample(alpha);
        float roll = bodyRig.roll(alpha) + (noiseX * 0.42F + noiseY * 0.58F) * 0.023F * vibration + rollImpulse.sample(alpha);
        float lateral = bodyRig.lateral(alpha) + noiseX * 0.00065F * vibration + lateralImpulse.sample(alpha);
        float vertical = bodyRig.vertical(alpha) + noiseY * 0.00040F * vibration + verticalImpulse.sample(alpha);
        float depth = bodyRig.depth(alpha) + depthImpulse.sample(alpha);
        float fov = bodyRig.fov(alpha) + fovImpulse.sample(alpha);
        // The final clamp can cut the sum of rig, noise and impulse even though each impulse axis
        // is already capped.
        return sample.set(
            clamp(yaw, -MAX_YAW, MAX_YAW),
            clamp(pitch, -MAX_PITCH, MAX_PITCH),
            clamp(roll, -MAX_ROLL, MAX_ROLL),
            clamp(lateral, -MAX_LATERAL, MAX_LATERAL),
            clamp(vertical, -MAX_VERTICAL, MAX_VERTICAL),
            clamp(depth, -MAX_DEPTH, MAX_DEPTH),
            clamp(fov, -MAX_FOV, MAX_FOV));
    }

    /**
     * Exact zero checks work because approach and DecayAxis snap small remainders to zero. Both
     * the previous and current values must be zero. Phase and micro phase are not checked.
     */
    public boolean isAtRest() {
        return gaitBlend == 0.0F && previousGaitBlend == 0.0F
            && runBlend == 0.0F && previousRunBlend == 0.0F
            && forwardSignal == 0.0F && previousForwardSignal == 0.0F
            && lateralSignal == 0.0F && previousLateralSignal == 0.0F
            && turnSignal == 0.0F && previousTurnSignal == 0.0F
            && accelerationSignal == 0.0F && previousAccelerationSignal == 0.0F
            && airBlend == 0.0F && previousAirBlend == 0.0F
            && verticalSpeed == 0.0F && previousVerticalSpeed == 0.0F
            && exertion == 0.0F && previousExertion == 0.0F
            && bodyRig.isAtRest()
            && pitchImpulse.isAtRest()
            && rollImpulse.isAtRest()
            && lateralImpulse.isAtRest()
            && verticalImpulse.isAtRest()
            && depthImpulse.isAtRest()
            && fovImpulse.isAtRest();
    }

    /**
     * Returns every field to its construction state, including groundStateInitialized, so the next
     * tick again fires no transition events.
     */
    public void reset() {
        previousPhase = 0.0F;
        phase = 0.0F;
        previousGaitBlend = 0.0F;
        gaitBlend = 0.0F;
        previousRunBlend = 0.0F;
        runBlend = 0.0F;
        previousForwardSignal = 0.0F;
        forwardSignal = 0.0F;
        previousLateralSignal = 0.0F;
        lateralSignal = 0.0F;
        previousTurnSignal = 0.0F;
        turnSignal = 0.0F;
        previousAccelerationSignal = 0.0F;
        accelerationSignal = 0.0F;
        previousAirBlend = 0.0F;
        airBlend = 0.0F;
        previousVerticalSpeed = 0.0F;
        verticalSpeed = 0.0F;
        previousMicroPhase = 0.0F;
        microPhase = 0.0F;
        previousExertion = 0.0F;
        exertion = 0.0F;
        groundStateInitialized = false;
        wasOnGround = false;
        shunshinLatched = false;
        footstepInitialized = false;
        lastFootstepIndex = 0;
        sprintMotionGraceTicks = 0;
        lowestAirborneVerticalSpeed = 0.0F;
        pendingTrauma = 0.0F;
        bodyRig.reset();
        pitchImpulse.reset();
        rollImpulse.reset();
        lateralImpulse.reset();
        verticalImpulse.reset();
        depthImpulse.reset();
        fovImpulse.reset();
    }

    /**
     * Raw current-tick value with no interpolation; package-private.
     */
    float phaseForContractTest() {
        return phase;
    }

    /**
     * Same partial-tick blend as sample uses, clamped to 0..1.
     */
    public float runBlend(float partialTick) {
        return previousRunBlend + (runBlend - previousRunBlend) * clamp(partialTick, 0.0F, 1.0F);
    }

    float runBlendForContractTest() {
        return runBlend;
    }

    float gaitBlendForContractTest() {
        return gaitBlend;
    }

    /**
     * Force comes from the raw velocity on the first airborne tick, clamped to 0.32..0.90. For
     * example, 0.42 gives a pitch kick of -0.2546 and a fov kick of 0.3208.
     */
    private void takeoff(float verticalSpeed) {
        float force = clamp(Math.abs(verticalSpeed), 0.32F, 0.90F);
        bodyRig.impulse(0.0F, -0.025F * force, stepSide() * 0.015F * force,
            0.0F, -0.002F * force, 0.002F * force, 0.030F * force);
        pitchImpulse.impulse(-0.20F - force * 0.13F);
        verticalImpulse.impulse(-0.010F - force * 0.010F);
        depthImpulse.impulse(0.010F + force * 0.010F);
        fovImpulse.impulse(0.22F + force * 0.24F);
    }

    /**
     * Returns and clears the landing trauma accumulated since the last call; takeoffs never add to it.
     */
    float consumePendingTrauma() {
        // Reading clears the total, so each landing's trauma is reported once.
        float value = pendingTrauma;
        pendingTrauma = 0.0F;
        return value;
    }

    private void landing(float verticalSpeed) {
        // The 0.24 floor gives even a tiny drop a landing kick. Lowest velocity -0.78 gives force
        // 0.78 and adds (0.78 - 0.34) * 0.62 = 0.2728 trauma.
        float force = clamp(Math.abs(verticalSpeed), 0.24F, 1.00F);
        if (force > 0.34F) {
            // Only the impact above the threshold becomes trauma.
            pendingTrauma += (force - 0.34F) * 0.62F;
        }
        bodyRig.impulse(0.0F, 0.045F * force, stepSide() * 0.025F * force,
            0.0F, -0.006F * force, -0.003F * force, -0.040F * force);
        pitchImpulse.impulse(0.17F + force * 0.17F);
        // Roll leans against the side of the last footstep.
        rollImpulse.impulse(-stepSide() * (0.08F + force * 0.08F));
        verticalImpulse.impulse(-0.014F - force * 0.014F);
        depthImpulse.impulse(-0.008F - force * 0.009F);
        fovImpulse.impulse(-0.14F - force * 0.18F);
    }

    private void shunshin(float lateralTravel, float yawDeltaDegrees) {
        // Direction comes from lateral travel above 0.010 first, then from a yaw change above 0.25
        // degrees, and otherwise from the last step side.
        float direction = Math.abs(lateralTravel) > 0.010F
            ? Math.signum(lateralTravel)
            : (Math.abs(yawDeltaDegrees) > 0.25F ? Math.signum(yawDeltaDegrees) : stepSide());
        bodyRig.impulse(direction * 0.035F, -0.060F, -direction * 0.070F,
            direction * 0.003F, -0.004F, 0.008F, 0.180F);
        pitchImpulse.impulse(-0.32F);
        rollImpulse.impulse(-direction * 0.18F);
        lateralImpulse.impulse(direction * 0.016F);
        verticalImpulse.impulse(-0.016F);
        depthImpulse.impulse(0.050F);
        fovImpulse.impulse(1.35F);
    }

    private void footstep(float travelled, int footstepIndex) {
        // An even index gives +1 and an odd index gives -1. lastFootstepIndex is updated before
        // this call, so stepSide agrees with it.
        float side = (footstepIndex & 1) == 0 ? 1.0F : -1.0F;
        // Full sprint at 0.34 travel gives 1 * 1 * 1.55 = 1.55. A walk with gaitBlend 0.6 at 0.17
        // travel gives 0.6 * 0.5 * 1 = 0.3.
        float effort = gaitBlend * clamp(travelled / 0.34F, 0.28F, 1.15F) * (1.0F + runBlend * 0.55F);
        // Walking steps drop more; sprinting steps sway the shoulders more.
        float walking = 1.0F - runBlend;
        float drop = 1.0F + walking * 0.90F;
        float sway = 0.45F + 0.55F * runBlend;
        bodyRig.impulse(side * 0.190F * effort * sway, 0.260F * effort * drop,
            -side * 0.620F * effort * sway, side * 0.018F * effort * sway,
            -0.029F * effort * drop, -0.014F * effort, 0.0F);
    }

    /**
     * Before any footstep the index is 0, so the side defaults to +1.
     */
    private float stepSide() {
        return (lastFootstepIndex & 1) == 0 ? 1.0F : -1.0F;
    }

    /**
     * Moves a fixed fraction toward the target each call and snaps once within 0.00035. From 0
     * toward 1 at rate 0.34, it gives 0.34, then 0.5644.
     */
    private static float approach(float current, float target, float rate) {
        float next = current + (target - current) * rate;
        return Math.abs(next - target) < 0.00035F ? target : next;
    }

    private static float lerp(float from, float to, float alpha) {
        return from + (to - from) * alpha;
    }

    /**
     * Non-finite values become 0, not a bound, so positive infinity does not clamp to max.
     */
    private static float clamp(float value, float min, float max) {
        if (!Float.isFinite(value)) {
            return 0.0F;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * One tick's movement readings, in the same order as the long tick overload.
     */
    public record Input(
        boolean enabled,
        boolean sprinting,
        boolean onGround,
        boolean shunshinIntent,
        float horizontalSpeed,
        float horizontalTravel,
        float verticalSpeed,
        float forwardTravel,
        float lateralTravel,
        float yawDeltaDegrees) {
        // Treats all travel as forward travel with no lateral or turn input.
        public Input(
            boolean enabled,
            boolean sprinting,
            boolean onGround,
            boolean shunshinIntent,
            float horizontalSpeed,
            float horizontalTravel,
            float verticalSpeed) {
            this(enabled, sprinting, onGround, shunshinIntent, horizontalSpeed, horizontalTravel,
                verticalSpeed, horizontalTravel, 0.0F, 0.0F);
        }
    }

    /**
     * A mutable holder for one sample; only the outer class can write it, through set.
     */
    public static final class Sample {
        private float yaw;
        private float pitch;
        private float roll;
        private float lateral;
        private float vertical;
        private float depth;
        private float fov;

        private Sample set(float yaw, float pitch, float roll, float lateral, float vertical, float depth, float fov) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
            this.lateral = lateral;
            this.vertical = vertical;
            this.depth = depth;
            this.fov = fov;
            return this;
        }

        public float yaw() {
            return yaw;
        }

        public float pitch() {
            return pitch;
        }

        public float roll() {
            return roll;
        }

        public float lateral() {
            return lateral;
        }

        public float vertical() {
            return vertical;
        }

        public float depth() {
            return depth;
        }

        public float fov() {
            return fov;
        }
    }

    /**
     * Each tick multiplies the value by a fixed factor, and the value snaps to zero below 0.00035.
     * Impulses add to it within a symmetric cap.
     */
    private static final class DecayAxis {
        private final float decay;
        private final float maximum;
        private float previous;
        private float current;

        private DecayAxis(float decay, float maximum) {
            this.decay = decay;
            this.maximum = maximum;
        }

        /**
         * Non-finite amounts are dropped, so one bad event cannot poison the axis.
         */
        private void impulse(float amount) {
            if (!Float.isFinite(amount)) {
                return;
            }
            // Impulses add up but stay within the axis maximum.
            current = clamp(current + amount, -maximum, maximum);
            // Equal slots hold the full kick across the rest of the current tick, without a ramp
            // from the older value.
            previous = current;
        }

        private void tick() {
            previous = current;
            current *= decay;
            // Both slots are zeroed, so sampling and isAtRest see an exact rest.
            if (Math.abs(current) < 0.00035F) {
                current = 0.0F;
                previous = 0.0F;
            }
        }

        private float sample(float alpha) {
            return lerp(previous, current, alpha);
        }

        /**
         * Only current is checked, since tick zeroes previous at the same moment as current.
         */
        private boolean isAtRest() {
            return current == 0.0F;
        }

        private void reset() {
            previous = 0.0F;
            current = 0.0F;
        }
    }
}
