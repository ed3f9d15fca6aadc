/*
 * Reads optional integer particle arguments by position, returning a fallback when the array is
 * too short and scaling some by powers of ten.
 */
package net.quavivel.client.particle;

final class LegacyParticleArgs {
    private LegacyParticleArgs() {
    }

    static int intArg(int[] args, int index, int fallback) {
        return args.length > index ? args[index] : fallback;
    }

    /**
     * The fallback is returned as is, not divided; for example, 25 gives 2.5.
     */
    static float tenths(int[] args, int index, float fallback) {
        return args.length > index ? args[index] / 10.0f : fallback;
    }

    static float hundredths(int[] args, int index, float fallback) {
        return args.length > index ? args[index] / 100.0f : fallback;
    }

    static double thousandths(int[] args, int index, double fallback) {
        return args.length > index ? args[index] / 1000.0D : fallback;
    }
}
