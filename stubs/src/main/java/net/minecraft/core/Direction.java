// Stand-in for net.minecraft.core.Direction (Minecraft 1.20.1): the six block faces.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y),
    UP(0, 1, 0, Axis.Y),
    NORTH(0, 0, -1, Axis.Z),
    SOUTH(0, 0, 1, Axis.Z),
    WEST(-1, 0, 0, Axis.X),
    EAST(1, 0, 0, Axis.X);

    private final Vec3i normal;
    private final Axis axis;

    Direction(int x, int y, int z, Axis axis) { this.normal = new Vec3i(x, y, z); this.axis = axis; }

    public int m_122429_() { return normal.m_123341_(); }
    public int m_122430_() { return normal.m_123342_(); }
    public int m_122431_() { return normal.m_123343_(); }
    public Vec3i m_122436_() { return normal; }
    public Axis m_122434_() { return axis; }
    public Direction m_122424_() {
        return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; };
    }
    /** Clockwise around the Y axis (seen from above). */
    public Direction m_122427_() {
        return switch (this) { case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this); };
    }
    public Direction m_122428_() {
        return switch (this) { case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this); };
    }
    /** Yaw in degrees for a horizontal direction (south = 0). */
    public float m_122435_() {
        // DOWN and UP give 0 here; in Minecraft their horizontal index is -1, which masks to 3 and
        // gives 270.
        return switch (this) { case SOUTH -> 0.0F; case WEST -> 90.0F; case NORTH -> 180.0F; case EAST -> 270.0F; default -> 0.0F; };
    }

    public enum Axis {
        X, Y, Z
    }
}
