/*
 * Mixes impact and locomotion offsets for one camera axis. impactActivity reports how close the
 * strongest impact axis is to its limit; compose uses that figure to scale locomotion down by up
 * to 45 percent, adds the impact, and saturates the sum at the axis maximum.
 */
package net.quavivel.client.camera;

/**
 * Shares one per-axis envelope between sharp impact feedback and continuous
 * locomotion. During a strong hit the player's own sway yields smoothly; when
 * the impulse settles, the sway returns to its normal amplitude.
 */
public final class NydoCameraMotionBudget {
    private static final float SOFT_KNEE = 0.82F;
    private static final float MAX_LOCOMOTION_DUCK = 0.45F;

    private NydoCameraMotionBudget() {
    }

    public static float impactActivity(float yaw, float pitch, float roll, float lateral,
            float vertical, float depth, float fov, float maxYaw, float maxPitch,
            float maxRoll, float maxLateral, float maxVertical, float maxDepth, float maxFov) {
        // Each axis scores |value| / max clipped to [0, 1]; an axis with a non-finite or
        // non-positive limit adds nothing.
        float activity = normalized(yaw, maxYaw);
        activity = Math.max(activity, normalized(pitch, maxPitch));
        activity = Math.max(activity, normalized(roll, maxRoll));
        activity = Math.max(activity, normalized(lateral, maxLateral));
        activity = Math.max(activity, normalized(vertical, maxVertical));
        activity = Math.max(activity, normalized(depth, maxDepth));
        return Math.max(activity, normalized(fov, maxFov));
    }

    public static float compose(float impact, float locomotion, float maximum, float impactActivity) {
        if (!Float.isFinite(impact) || !Float.isFinite(locomotion) || !Float.isFinite(maximum) || maximum <= 0.0F) {
            return 0.0F;
        }
        float activity = clamp(impactActivity, 0.0F, 1.0F);
        // Smoothstep eases the duck in and out; activity 0.5 stays 0.5, so locomotion is weighted
        // 1 - 0.5 × 0.45 = 0.775, and full activity leaves 0.55.
        float smoothActivity = activity * activity * (3.0F - (2.0F * activity));
        float locomotionWeight = 1.0F - smoothActivity * MAX_LOCOMOTION_DUCK;
        return softLimit(impact + locomotion * locomotionWeight, maximum);
    }

    private static float normalized(float value, float maximum) {
        if (!Float.isFinite(value) || !Float.isFinite(maximum) || maximum <= 0.0F) {
            return 0.0F;
        }
        return clamp(Math.abs(value) / maximum, 0.0F, 1.0F);
    }

    private static float softLimit(float value, float maximum) {
        float sign = Math.signum(value);
        float magnitude = Math.abs(value);
        // Values up to 82 percent of the maximum pass unchanged; above that, the excess over the
        // knee is reshaped by 1 - (1 - x)^2.
        float knee = maximum * SOFT_KNEE;
        if (magnitude <= knee) {
            return value;
        }
        float range = maximum - knee;
        float normalizedExcess = clamp((magnitude - knee) / range, 0.0F, 1.0F);
        // With maximum 10, the knee is 8.2 and the range 1.8; 9.1 gives x = 0.5 and returns 9.55,
        // while anything from 10 up returns 10 with the input's sign.
        float curved = knee + range * (1.0F - (1.0F - normalizedExcess) * (1.0F - normalizedExcess));
        return sign * Math.min(curved, maximum);
    }

    private static float clamp(float value, float min, float max) {
        if (!Float.isFinite(value)) {
            return 0.0F;
        }
        return Math.max(min, Math.min(max, value));
    }
}
