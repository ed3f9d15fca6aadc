/*
 * Clamping and validation helpers, plus fixed upper limits for authored combat values. Callers
 * pass a fallback that is used whenever the configured value cannot be used.
 */
package net.quavivel.ai;

import java.util.Objects;

import net.minecraft.world.phys.Vec3;

/** Strict numeric plausibility limits shared by NPC and special-biju configurations. */
public final class NYDOAIConfigBounds {
    public static final double MAX_AUTHORED_COMBAT_RANGE = 512.0;
    public static final double MAX_NINJA_TARGET_RANGE = 128.0;
    public static final double MAX_BIJU_TARGET_RANGE = 256.0;
    public static final double MAX_NINJA_VERTICAL_RANGE = 64.0;
    public static final double MAX_BIJU_VERTICAL_RANGE = 128.0;
    public static final double MAX_NINJA_TETHER_RANGE = 512.0;
    public static final double MAX_BIJU_TETHER_RANGE = 1024.0;
    public static final double MAX_PURSUIT_SPEED = 3.0;
    public static final double MAX_NINJA_GROUND_SPEED = .65;
    public static final double MAX_BIJU_GROUND_SPEED = 1.25;
    public static final double MAX_NINJA_UP_STEP = 2;
    public static final double MAX_BIJU_UP_STEP = 4;
    public static final double MAX_MELEE_RANGE = 16.0;
    public static final double MAX_UTILITY_BIAS = 4.0;
    public static final double MAX_NINJA_CHAKRA_CAPACITY = 1_000_000.0;
    public static final double MAX_NINJA_CHAKRA_REGEN_PER_SECOND = 100_000.0;

    private NYDOAIConfigBounds() {}

    /**
     * Rejects a bad fallback or maximum outright, so misuse fails loudly instead of returning a
     * bad default.
     */
    public static double boundedPositive(double value, double fallback, double maximum) {
        if (!Double.isFinite(fallback) || fallback <= 0.0 || !Double.isFinite(maximum) || maximum < fallback) {
            throw new IllegalArgumentException("Invalid fallback or maximum");
        }
        // Non-finite, zero or negative values take the fallback, and others are capped. (700, 16,
        // 512) gives 512; (-3, 16, 512) gives 16.
        return Double.isFinite(value) && value > 0.0 ? Math.min(value, maximum) : fallback;
    }

    public static double ratio(double value, double fallback) {
        if (!Double.isFinite(fallback) || fallback < 0.0 || fallback > 1.0) {
            throw new IllegalArgumentException("fallback must be between zero and one");
        }
        // Non-finite values take the fallback; finite ones clamp to 0..1, so 1.4 gives 1.0 and
        // -0.2 gives 0.0.
        return !Double.isFinite(value) ? fallback : Math.max(0.0, Math.min(1.0, value));
    }

    public static boolean withinRadius(Vec3 origin, Vec3 position, double radius) {
        Objects.requireNonNull(origin, "origin"); Objects.requireNonNull(position, "position");
        // A negative or non-finite radius never matches.
        if (!Double.isFinite(radius) || radius < 0.0) return false;
        double radiusSqr = radius * radius;
        // Compares squared distances to avoid a square root. A radius so large that its square
        // overflows to infinity is rejected rather than matching everything.
        return Double.isFinite(radiusSqr) && position.m_82557_(origin) <= radiusSqr;
    }
}
