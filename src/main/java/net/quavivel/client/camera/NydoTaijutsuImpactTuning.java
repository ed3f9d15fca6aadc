/*
 * Holds fixed constants for impact camera motion: one integer count plus float limits, recovery
 * knees, tail ratios, trauma gains, aim settings and per-axis phases. Every member is a static
 * final, and the private constructor stops anyone creating an instance.
 */
package net.quavivel.client.camera;

public final class NydoTaijutsuImpactTuning {
    public static final int MAX_ACTIVE_IMPACTS = 8;

    public static final float MAX_YAW = 1.50f;
    public static final float MAX_PITCH = 0.92f;
    public static final float MAX_ROLL = 0.88f;
    public static final float MAX_LATERAL = 0.085f;
    public static final float MAX_VERTICAL = 0.045f;
    public static final float MAX_DEPTH = 0.075f;
    public static final float MAX_FOV = 1.65f;

    public static final float CONTACT_FLOOR = 0.68f;
    public static final float ANGULAR_RECOVERY_KNEE = 0.58f;
    public static final float TRANSLATION_RECOVERY_KNEE = 0.50f;
    public static final float LENS_RECOVERY_KNEE = 0.66f;

    public static final float ANGULAR_TAIL_RATIO = 0.16f;
    public static final float TRANSLATION_TAIL_RATIO = 0.10f;
    public static final float LENS_TAIL_RATIO = 0.12f;

    public static final float TRAUMA_PRIMARY_GAIN = 0.72f;
    public static final float TRAUMA_SECONDARY_GAIN = 0.28f;
    public static final float TRAUMA_SECONDARY_RATE = 1.91f;
    public static final float TRAUMA_SECONDARY_PHASE = 0.73f;
    public static final float TRAUMA_MAX_MODULATION = 0.105f;

    /** Angle d'or, en radians. */
    public static final float IMPACT_PHASE_STEP = 2.3999631f;

    public static final float AIM_FREQUENCY = 3.05f;
    public static final float AIM_DAMPING = 0.62f;
    public static final float AIM_RESPONSE = -0.42f;
    public static final float AIM_RELEASE_SECONDS = 0.155f;
    public static final float AIM_HOLD_GAIN = 1.85f;
    public static final float AIM_ATTACKER_SCALE = 0.34f;
    public static final float AIM_RECEIVER_SCALE = 1.00f;
    public static final float AIM_MAX_YAW = 7.5f;
    public static final float AIM_MAX_PITCH = 6.0f;

    /**
     * These phase offsets run from 0.37 to 4.17, all within one 0–2π turn.
     */
    public static final float YAW_PHASE = 0.37f;
    public static final float PITCH_PHASE = 2.11f;
    public static final float ROLL_PHASE = 4.17f;
    public static final float LATERAL_PHASE = 1.29f;
    public static final float VERTICAL_PHASE = 3.23f;

    private NydoTaijutsuImpactTuning() {
    }
}
