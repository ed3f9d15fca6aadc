/*
 * Holds fixed float constants for the camera motion code, and the private constructor stops anyone
 * creating an instance. The stiffness/damping pairs and REST_EPSILON drive the spring axes of
 * NydoTaijutsuBodyRig. The other values are plain constants grouped by name prefix.
 */
package net.quavivel.client.camera;

public final class NydoTaijutsuCameraTuning {
    public static final float MAX_YAW = 0.42f;
    public static final float MAX_PITCH = 1.30f;
    public static final float MAX_ROLL = 1.70f;
    public static final float MAX_LATERAL = 0.070f;
    public static final float MAX_VERTICAL = 0.090f;
    public static final float MAX_DEPTH = 0.055f;
    public static final float MAX_FOV = 1.55f;

    public static final float GAIT_YAW = 0.190f;
    public static final float GAIT_PITCH = 0.260f;
    public static final float GAIT_ROLL = 0.620f;
    public static final float GAIT_LATERAL = 0.018f;
    public static final float GAIT_VERTICAL = 0.029f;
    public static final float GAIT_DEPTH = 0.014f;
    public static final float GAIT_RUN_GAIN = 0.55f;

    public static final float MAX_ARC_YAW = 12.0f;
    public static final float MAX_ARC_PITCH = 8.0f;
    public static final float MAX_ARC_ROLL = 20.0f;
    public static final float MAX_ARC_LATERAL = 0.26f;

    public static final float MAX_COMBINED_YAW = 3.10f;
    public static final float MAX_COMBINED_PITCH = 3.40f;
    public static final float MAX_COMBINED_ROLL = 4.90f;
    public static final float MAX_COMBINED_LATERAL = 0.215f;
    public static final float MAX_COMBINED_VERTICAL = 0.195f;
    public static final float MAX_COMBINED_DEPTH = 0.112f;
    public static final float MAX_COMBINED_FOV = 2.75f;

    public static final float RUN_ENTER_RATE = 0.190f;
    public static final float RUN_EXIT_RATE = 0.130f;
    public static final float WALK_GAIT_BLEND = 0.60f;
    public static final float WALK_BOUNCE_GAIN = 0.90f;
    public static final float WALK_SWAY_SHARE = 0.45f;
    public static final float SPRINT_FOV_PUSH = 8.0f;
    public static final float GAIT_ENTER_RATE = 0.160f;
    public static final float GAIT_EXIT_RATE = 0.120f;
    public static final float GAIT_RADIANS_PER_BLOCK = 1.82f;
    /**
     * π as a float, which is half of a full 2π cycle.
     */
    public static final float FOOTSTEP_INTERVAL = (float) Math.PI;

    /**
     * Each pair sets one spring in NydoTaijutsuBodyRig, where velocity = (velocity + gap ×
     * stiffness) × damping every tick. Higher stiffness pulls harder, and damping below 1 bleeds
     * speed: with no gap, yaw velocity falls to 0.7, 0.49 and then 0.343 of its start over three
     * ticks.
     */
    public static final float YAW_STIFFNESS = 0.280f;
    public static final float YAW_DAMPING = 0.700f;
    public static final float PITCH_STIFFNESS = 0.300f;
    public static final float PITCH_DAMPING = 0.680f;
    public static final float ROLL_STIFFNESS = 0.280f;
    public static final float ROLL_DAMPING = 0.700f;
    /**
     * Shared by the lateral, vertical and depth axes of the body rig.
     */
    public static final float POSITION_STIFFNESS = 0.340f;
    public static final float POSITION_DAMPING = 0.660f;
    /**
     * Used by the fov axis; at 0.72, its damping is the highest of the five pairs, so lens
     * velocity decays slowest once the gap closes.
     */
    public static final float LENS_STIFFNESS = 0.240f;
    public static final float LENS_DAMPING = 0.720f;

    public static final float MICRO_YAW = 0.017f;
    public static final float MICRO_PITCH = 0.013f;
    public static final float MICRO_ROLL = 0.023f;
    public static final float MICRO_LATERAL = 0.00065f;
    public static final float MICRO_VERTICAL = 0.00040f;
    /**
     * When a body-rig axis has its target, position and velocity all below this value, all three
     * snap to exactly zero; raising it ends small motion sooner.
     */
    public static final float REST_EPSILON = 0.00035f;

    public static final float TRAUMA_DECAY_PER_SECOND = 2.35f;
    public static final float TRAUMA_FREQUENCY = 24.0f;
    public static final float TRAUMA_YAW = 1.35f;
    public static final float TRAUMA_PITCH = 1.15f;
    public static final float TRAUMA_ROLL = 2.10f;
    public static final float TRAUMA_LATERAL = 0.055f;
    public static final float TRAUMA_VERTICAL = 0.048f;
    public static final float TRAUMA_IMPACT = 0.46f;
    public static final float TRAUMA_LANDING = 0.62f;
    public static final float TRAUMA_LANDING_FLOOR = 0.34f;

    public static final float HITSTOP_ATTACKER_HOLD = 0.052f;
    public static final float HITSTOP_RECEIVER_HOLD = 0.034f;
    public static final float HITSTOP_RELEASE = 0.115f;
    public static final float HITSTOP_YAW = 1.55f;
    public static final float HITSTOP_PITCH = 1.20f;
    public static final float HITSTOP_ROLL = 2.30f;
    public static final float HITSTOP_DEPTH = 0.080f;
    public static final float HITSTOP_FOV = -2.20f;

    public static final float DODGE_ROLL = 2.15f;
    public static final float DODGE_YAW = 0.85f;
    public static final float DODGE_PITCH = 0.55f;
    public static final float DODGE_LATERAL = 0.085f;
    public static final float DODGE_FOV = 2.60f;
    public static final float DODGE_TRAUMA = 0.20f;
    public static final float DODGE_HOLD = 0.0f;
    public static final float DODGE_RELEASE = 0.240f;

    private NydoTaijutsuCameraTuning() {
    }
}
