/*
 * Holds keyframed arc tables for the three armed grip codes and samples them with a Catmull-Rom
 * curve. A caller gets a table with arc(code) and a length with durationTicks(code). It then
 * passes the table, a channel offset from 1 to 4 (0 would read the time itself) and a 0..1
 * progress to sample(). Unknown codes give a null table and zero ticks, and sample() turns the
 * null table into 0.
 */
package net.quavivel.combat.camera;

/** Per-grip blade arc keyframes and their durations. */
public final class NydoBladeArcProfiles {
    /** Each keyframe is STRIDE floats: normalized time followed by four channels. */
    private static final int STRIDE = 5;

    /**
     * Keyframe times rise from 0 to 1, and the first and last rows are all zero, so every channel
     * starts and ends at rest.
     */
    private static final float[] KATANA = {
            0.00F, 0.00F, 0.00F, 0.00F, 0.00F,
            0.12F, -3.40F, -2.20F, -1.10F, -0.05F,
            0.30F, 6.80F, 4.60F, 1.60F, 0.09F,
            0.52F, 14.20F, 8.40F, 2.40F, 0.17F,
            0.72F, 16.80F, 10.10F, 1.80F, 0.19F,
            0.88F, 9.20F, 5.80F, 0.60F, 0.10F,
            1.00F, 0.00F, 0.00F, 0.00F, 0.00F};

    private static final float[] KUNAI = {
            0.00F, 0.00F, 0.00F, 0.00F, 0.00F,
            0.16F, -1.10F, -1.40F, -0.80F, -0.03F,
            0.42F, 3.20F, 4.80F, 2.20F, 0.08F,
            0.60F, 4.00F, 5.60F, 2.00F, 0.09F,
            0.82F, 1.80F, 2.40F, 0.70F, 0.04F,
            1.00F, 0.00F, 0.00F, 0.00F, 0.00F};

    private static final float[] CHOKUTO = {
            0.00F, 0.00F, 0.00F, 0.00F, 0.00F,
            0.14F, -1.60F, -1.00F, -1.90F, -0.04F,
            0.38F, 3.00F, 2.60F, 4.40F, 0.12F,
            0.56F, 4.40F, 3.40F, 5.60F, 0.16F,
            0.78F, 2.60F, 1.90F, 3.00F, 0.08F,
            1.00F, 0.00F, 0.00F, 0.00F, 0.00F};

    public static final float KATANA_TICKS = 7.5F;
    public static final float KUNAI_TICKS = 4.2F;
    public static final float CHOKUTO_TICKS = 5.8F;

    /**
     * Returns the static array itself, not a copy, so writing into it changes the table for every
     * later caller.
     */
    public static float[] arc(int gripCode) {
        return switch (gripCode) {
            case NydoArmedCameraProfiles.KUNAI_CODE -> KUNAI;
            case NydoArmedCameraProfiles.SWORD_CODE -> KATANA;
            case NydoArmedCameraProfiles.CHOKUTO_CODE -> CHOKUTO;
            default -> null;
        };
    }

    public static float durationTicks(int gripCode) {
        return switch (gripCode) {
            case NydoArmedCameraProfiles.KUNAI_CODE -> KUNAI_TICKS;
            case NydoArmedCameraProfiles.SWORD_CODE -> KATANA_TICKS;
            case NydoArmedCameraProfiles.CHOKUTO_CODE -> CHOKUTO_TICKS;
            default -> 0.0F;
        };
    }

    /** Uniform Catmull-Rom sampling of one channel at a normalized time clamped to [0, 1]. */
    public static float sample(float[] arc, int channel, float progress) {
        // Fewer than two keyframes leaves no segment to interpolate.
        if (arc == null || arc.length < STRIDE * 2) return 0.0F;
        float p = progress < 0.0F ? 0.0F : Math.min(progress, 1.0F);
        int last = arc.length - STRIDE;
        for (int i = 0; i < last; i += STRIDE) {
            float start = arc[i];
            float end = arc[i + STRIDE];
            if (p > end) continue;
            float span = end - start;
            // A zero-length segment yields t = 0 and returns that keyframe's value instead of
            // dividing by zero.
            float t = span <= 0.00001F ? 0.0F : (p - start) / span;
            float before = arc[(i >= STRIDE ? i - STRIDE : i) + channel];
            float p0 = arc[i + channel];
            float p1 = arc[i + STRIDE + channel];
            float after = arc[(i + STRIDE * 2 <= last ? i + STRIDE * 2 : i + STRIDE) + channel];
            float t2 = t * t;
            float t3 = t2 * t;
            return 0.5F * ((2.0F * p0) + (-before + p1) * t
                    + (2.0F * before - 5.0F * p0 + 4.0F * p1 - after) * t2
                    + (-before + 3.0F * p0 - 3.0F * p1 + after) * t3);
        }
        // Reached only when p lies past every keyframe time, giving the last row's value.
        return arc[last + channel];
    }

    private NydoBladeArcProfiles() {}
}
