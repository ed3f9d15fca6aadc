package net.quavivel.combat.camera;

/** Deterministic hash-based impact variation from a seed and a channel. */
public final class NydoImpactVariation {
    private NydoImpactVariation() {}

    /** Returns a value in [0, 1) built from the top 24 bits of the hash. */
    public static float unit(int seed, int channel) {
        // Multiplication overflow is intended and wraps; same seed and channel always give the
        // same value.
        int n = seed * 0x9E3779B1 + channel * 0x85EBCA6B;
        n ^= n >>> 15;
        n *= 0xC2B2AE35;
        n ^= n >>> 13;
        // The unsigned shift keeps 24 non-negative bits, so the result is below 1.
        return (n >>> 8) / 16777216.0F;
    }

    public static float gain(int seed, int channel, float amount) {
        // Uniform in [1 - amount, 1 + amount).
        return 1.0F + (unit(seed, channel) * 2.0F - 1.0F) * amount;
    }

    public static float offset(int seed, int channel, float amount) {
        return (unit(seed, channel) * 2.0F - 1.0F) * amount;
    }
}
