/*
 * Distances between bounding boxes measured as gaps rather than between centres: each axis counts
 * as zero where the boxes overlap, so touching or intersecting boxes are at distance 0. The entity
 * overloads take their boxes from m_20191_.
 */
package net.quavivel.ai;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public final class NYDOAICombatGeometry {
    private NYDOAICombatGeometry() {
    }

    public static double distanceSqr(Entity first, Entity second) {
        Objects.requireNonNull(first, "first");
        Objects.requireNonNull(second, "second");
        return distanceSqr(first.m_20191_(), second.m_20191_());
    }

    /**
     * Squared gap over three axes: x ranges [0,1] and [3,4] give 2, overlapping y gives 0, and z
     * ranges [0,1] and [2,2.5] give 1, so the result is 4 + 0 + 1 = 5.
     */
    public static double distanceSqr(AABB first, AABB second) {
        Objects.requireNonNull(first, "first");
        Objects.requireNonNull(second, "second");

        double x = axisGap(first.f_82288_, first.f_82291_, second.f_82288_, second.f_82291_);
        double y = axisGap(first.f_82289_, first.f_82292_, second.f_82289_, second.f_82292_);
        double z = axisGap(first.f_82290_, first.f_82293_, second.f_82290_, second.f_82293_);
        return x * x + y * y + z * z;
    }

    /**
     * Leaves out the axis built from f_82289_ and f_82292_, which verticalGap measures on its own.
     */
    public static double horizontalDistanceSqr(AABB first, AABB second) {
        Objects.requireNonNull(first, "first");
        Objects.requireNonNull(second, "second");

        double x = axisGap(first.f_82288_, first.f_82291_, second.f_82288_, second.f_82291_);
        double z = axisGap(first.f_82290_, first.f_82293_, second.f_82290_, second.f_82293_);
        return x * x + z * z;
    }

    /**
     * Returns the plain gap, not its square.
     */
    public static double verticalGap(AABB first, AABB second) {
        Objects.requireNonNull(first, "first");
        Objects.requireNonNull(second, "second");
        return axisGap(first.f_82289_, first.f_82292_, second.f_82289_, second.f_82292_);
    }

    /**
     * Sum of both half-widths: boxes 0.6 and 1.0 wide give 0.3 + 0.5 = 0.8.
     */
    public static double horizontalCenterPadding(Entity first, Entity second) {
        Objects.requireNonNull(first, "first");
        Objects.requireNonNull(second, "second");
        return horizontalRadius(first.m_20191_()) + horizontalRadius(second.m_20191_());
    }

    private static double horizontalRadius(AABB bounds) {
        // Uses the larger of m_82362_ and m_82385_, so a non-square footprint is treated by its
        // wider side.
        return Math.max(bounds.m_82362_(), bounds.m_82385_()) * 0.5D;
    }

    /**
     * Gives the positive distance between disjoint intervals and 0 when they overlap or share an
     * endpoint; the result is never negative.
     */
    private static double axisGap(
            double firstMin,
            double firstMax,
            double secondMin,
            double secondMax) {
        if (firstMax < secondMin) {
            return secondMin - firstMax;
        }
        if (secondMax < firstMin) {
            return firstMin - secondMax;
        }
        return 0.0D;
    }
}
