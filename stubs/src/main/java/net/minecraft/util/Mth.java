// Stand-in for net.minecraft.util.Mth (Minecraft 1.20.1): the math helpers the mod calls.
package net.minecraft.util;

/**
 * Sine and cosine call java.lang.Math directly, while the game's versions read a precomputed
 * lookup table, so results can differ slightly.
 */
public class Mth {
    public static final float PI = (float) Math.PI;
    /** DEG_TO_RAD */
    public static final float f_14135_ = PI / 180.0F;

    private Mth() {
    }

    /** sin */
    public static float m_14031_(float value) { return (float) Math.sin(value); }

    /** cos */
    public static float m_14089_(float value) { return (float) Math.cos(value); }

    /** sqrt */
    public static float m_14116_(float value) { return (float) Math.sqrt(value); }

    /** floor(float) */
    public static int m_14143_(float value) { return (int) Math.floor(value); }

    /** floor(double) */
    public static int m_14107_(double value) { return (int) Math.floor(value); }

    /** ceil(float) */
    public static int m_14167_(float value) { return (int) Math.ceil(value); }

    /** ceil(double) */
    public static int m_14165_(double value) { return (int) Math.ceil(value); }

    /** clamp(int) */
    public static int m_14045_(int value, int min, int max) { return value < min ? min : Math.min(value, max); }

    /** clamp(float) */
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    /** clamp(double) */
    public static double m_14008_(double value, double min, double max) { return value < min ? min : Math.min(value, max); }

    /** absMax */
    public static double m_14005_(double a, double b) { return Math.max(Math.abs(a), Math.abs(b)); }

    /** atan2 */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    /** wrapDegrees(float) into [-180, 180) */
    public static float m_14177_(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** degreesDifference */
    public static float m_14118_(float from, float to) { return m_14177_(to - from); }

    /** approachDegrees: moves from current towards target by at most step degrees */
    public static float m_14094_(float current, float target, float step) {
        // A negative step is used as given here, while the game's version takes its absolute
        // value.
        float diff = m_14118_(current, target);
        return current + m_14036_(diff, -step, step);
    }

    /** lerp(float) */
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }

    /** lerp(double) */
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); }

    /** lerpInt */
    public static int m_269140_(float delta, int start, int end) { return start + m_14143_(delta * (end - start)); }

    /** rotLerp: lerp of angles along the shorter way */
    public static float m_14189_(float delta, float start, float end) { return start + delta * m_14177_(end - start); }
}
