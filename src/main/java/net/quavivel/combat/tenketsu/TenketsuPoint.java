/*
 * Seven body points stored as side, height and forward fractions of a target's size; worldPosition
 * scales and rotates them into world space, and bit gives each an int-mask flag.
 */
package net.quavivel.combat.tenketsu;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public enum TenketsuPoint {
    HEAD("head", 0.0D, 0.92D, 0.0D),
    CHEST("chest", 0.0D, 0.74D, 0.08D),
    ABDOMEN("abdomen", 0.0D, 0.56D, 0.06D),
    RIGHT_ARM("right_arm", -0.34D, 0.72D, 0.0D),
    LEFT_ARM("left_arm", 0.34D, 0.72D, 0.0D),
    RIGHT_LEG("right_leg", -0.20D, 0.30D, 0.0D),
    LEFT_LEG("left_leg", 0.20D, 0.30D, 0.0D);

    /**
     * Cached because values() copies the array per call.
     */
    public static final TenketsuPoint[] ALL = values();

    private final String id;
    private final double side;
    private final double height;
    private final double depth;

    TenketsuPoint(String id, double side, double height, double depth) {
        this.id = id;
        this.side = side;
        this.height = height;
        this.depth = depth;
    }

    public String id() {
        return id;
    }

    public double side() {
        return side;
    }

    public double height() {
        return height;
    }

    public String translationKey() {
        return "tenketsu.quavivel." + id;
    }

    public int bit() {
        // Flags run 1 to 64, one per ordinal in declaration order.
        return 1 << ordinal();
    }

    public Vec3 worldPosition(LivingEntity target) {
        // Floors of 0.3 and 0.5 stop the offsets collapsing onto one spot on very small targets.
        float width = Math.max(0.3F, target.m_20205_());
        float bbHeight = Math.max(0.5F, target.m_20206_());
        double yaw = Math.toRadians(target.f_20883_);
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        double lateral = side * width;
        double forward = depth * width;
        // Rotates the local offset by the yaw; for RIGHT_ARM on a 0.6-wide target at yaw 0 this
        // gives dx = -0.204, dz = 0.
        double dx = lateral * cos - forward * sin;
        double dz = lateral * sin + forward * cos;
        return new Vec3(target.m_20185_() + dx, target.m_20186_() + height * bbHeight, target.m_20189_() + dz);
    }

    public static TenketsuPoint byId(String id) {
        for (TenketsuPoint point : ALL) {
            if (point.id.equals(id)) {
                return point;
            }
        }
        // Unknown ids yield null.
        return null;
    }
}
