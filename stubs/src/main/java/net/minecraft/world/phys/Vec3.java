// Stand-in for net.minecraft.world.phys.Vec3 (Minecraft 1.20.1): immutable 3D vector with real math.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0.0D, 0.0D, 0.0D);
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x; this.f_82480_ = y; this.f_82481_ = z;
        this.x = x; this.y = y; this.z = z;
    }

    public Vec3(org.joml.Vector3f v) { this(v.x(), v.y(), v.z()); }

    public static Vec3 m_82512_(Vec3i p) { return new Vec3(p.m_123341_() + 0.5D, p.m_123342_() + 0.5D, p.m_123343_() + 0.5D); }
    public static Vec3 m_82539_(Vec3i p) { return new Vec3(p.m_123341_() + 0.5D, p.m_123342_(), p.m_123343_() + 0.5D); }
    public static Vec3 m_82528_(Vec3i p) { return new Vec3(p.m_123341_(), p.m_123342_(), p.m_123343_()); }

    /** Look direction from pitch (xRot) and yaw (yRot), in degrees. */
    public static Vec3 m_82498_(float xRot, float yRot) {
        // This stub uses exact Math.sin and Math.cos, while the game uses Mth's lookup-table sine
        // and cosine, so results can differ slightly.
        float f = (float) Math.cos(-yRot * (Math.PI / 180F) - Math.PI);
        float f1 = (float) Math.sin(-yRot * (Math.PI / 180F) - Math.PI);
        float f2 = (float) -Math.cos(-xRot * (Math.PI / 180F));
        float f3 = (float) Math.sin(-xRot * (Math.PI / 180F));
        return new Vec3(f1 * f2, f3, f * f2);
    }

    public Vec3 m_82490_(double s) { return new Vec3(x * s, y * s, z * s); }
    public Vec3 m_82542_(double a, double b, double c) { return new Vec3(x * a, y * b, z * c); }
    public Vec3 m_82549_(Vec3 o) { return m_82520_(o.x, o.y, o.z); }
    public Vec3 m_82520_(double a, double b, double c) { return new Vec3(x + a, y + b, z + c); }
    public Vec3 m_82546_(Vec3 o) { return m_82520_(-o.x, -o.y, -o.z); }
    public Vec3 m_82492_(double a, double b, double c) { return m_82520_(-a, -b, -c); }
    public Vec3 m_82548_() { return m_82490_(-1.0D); }
    public Vec3 m_82541_() {
        double d = Math.sqrt(x * x + y * y + z * z);
        return d < 1.0E-4D ? f_82478_ : new Vec3(x / d, y / d, z / d);
    }
    public double m_82526_(Vec3 o) { return x * o.x + y * o.y + z * o.z; }
    public Vec3 m_82537_(Vec3 o) { return new Vec3(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x); }
    public double m_82556_() { return x * x + y * y + z * z; }
    public Vec3 subtract(Vec3 o) { return m_82546_(o); }
    public double dot(Vec3 o) { return m_82526_(o); }
    public Vec3 normalize() { return m_82541_(); }
    public double length() { return m_82553_(); }
    public double m_82553_() { return Math.sqrt(m_82556_()); }
    public double m_165925_() { return x * x + z * z; }
    public double m_165924_() { return Math.sqrt(m_165925_()); }
    public double m_82557_(Vec3 o) { return m_82531_(o.x, o.y, o.z); }
    public double m_82531_(double a, double b, double c) {
        double dx = a - x, dy = b - y, dz = c - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_82554_(Vec3 o) { return Math.sqrt(m_82557_(o)); }
    public Vec3 m_165921_(Vec3 o, double t) { return new Vec3(x + (o.x - x) * t, y + (o.y - y) * t, z + (o.z - z) * t); }
    /** Rotation about the X axis by the angle in radians. */
    public Vec3 m_82496_(float a) {
        // This rotation and the two below use exact double Math.cos and Math.sin, while the game
        // uses Mth's float lookup table, so results can differ slightly.
        double c = Math.cos(a), s = Math.sin(a);
        return new Vec3(x, y * c + z * s, z * c - y * s);
    }
    /** Rotation about the Y axis by the angle in radians. */
    public Vec3 m_82524_(float a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new Vec3(x * c + z * s, y, z * c - x * s);
    }
    /** Rotation about the Z axis by the angle in radians. */
    public Vec3 m_82535_(float a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new Vec3(x * c + y * s, y * c - x * s, z);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, x) == 0 && Double.compare(v.y, y) == 0 && Double.compare(v.z, z) == 0;
    }
    @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
