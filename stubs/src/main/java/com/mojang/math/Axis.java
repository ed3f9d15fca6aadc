// Stand-in for com.mojang.math.Axis (Minecraft 1.20.1): rotations about the unit axes as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** XN */
    Axis f_252495_ = radians -> new Quaternionf().rotationX(-radians);
    /** XP */
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians);
    /** YN */
    Axis f_252392_ = radians -> new Quaternionf().rotationY(-radians);
    /** YP */
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);
    /** ZN */
    Axis f_252393_ = radians -> new Quaternionf().rotationZ(-radians);
    /** ZP */
    Axis f_252403_ = radians -> new Quaternionf().rotationZ(radians);

    /** rotation(radians) */
    Quaternionf m_252961_(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) {
        return m_252961_(degrees * ((float) Math.PI / 180.0F));
    }
}
