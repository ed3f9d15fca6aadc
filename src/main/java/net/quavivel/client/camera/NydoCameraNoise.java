/*
 * Builds signed value noise: each integer lattice point gets a pseudo-random value in [-1, 1] from
 * its cell and seed, and points between are blended with smoothstep, so equal inputs always return
 * equal outputs.
 */
package net.quavivel.client.camera;

/** Deterministic, dependency-free coherent impulses for camera feel. */
public final class NydoCameraNoise {
    private NydoCameraNoise() {
    }

    /** Smooth signed value noise in {@code [-1, 1]}, C1-continuous between integers. */
    public static float sample(float coordinate, int seed) {
        if (!Float.isFinite(coordinate)) {
            return 0.0F;
        }
        // Casting truncates toward zero, so fastFloor steps back one for negatives: -1.3 casts to
        // -1, then becomes -2.
        int cell = fastFloor(coordinate);
        float local = coordinate - cell;
        float smooth = local * local * (3.0F - 2.0F * local);
        float from = hash(cell, seed);
        float to = hash(cell + 1, seed);
        return from + (to - from) * smooth;
    }

    private static float hash(int cell, int seed) {
        int value = cell * 0x1F123BB5 ^ seed * 0x5F356495;
        value ^= value >>> 16;
        value *= 0x45D9F3B;
        value ^= value >>> 15;
        return ((value & 0x7FFF_FFFF) / 1_073_741_824.0F) - 1.0F;
    }

    private static int fastFloor(float value) {
        int integer = (int) value;
        return value < integer ? integer - 1 : integer;
    }
}
