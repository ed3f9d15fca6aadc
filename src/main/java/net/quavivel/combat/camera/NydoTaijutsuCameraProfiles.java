/*
 * Maps a style id string to an integer code, and that code to a Signature of eleven camera
 * multipliers and a Response of eight timing and texture values. Callers resolve code(styleId)
 * once and use it for both signature(code) and response(code). Both lookups fall back to BASIC for
 * any code they do not list, so the two switches must stay in step. Both records check their
 * fields on construction, so a bad constant makes the class fail to initialize instead of
 * producing a bad camera.
 */
package net.quavivel.combat.camera;

/**
 * Per-style taijutsu camera multipliers and timing responses, range-checked on construction.
 */
public final class NydoTaijutsuCameraProfiles {
    /**
     * Eleven multipliers. Most share the 0.50..1.50 window, while receiver, blockRecoil and
     * blockBrace cap near or just above 1, and guardBreak never drops below 1.
     */
    public record Signature(
            float yaw, float pitch, float roll, float lateral, float vertical,
            float depth, float lens, float receiver, float blockRecoil,
            float blockBrace, float guardBreak) {
        /**
         * Throws IllegalArgumentException on the first field, in declared order, that is
         * non-finite or outside its bounds.
         */
        public Signature {
            requireRange(yaw, 0.50F, 1.50F, "yaw");
            requireRange(pitch, 0.50F, 1.50F, "pitch");
            requireRange(roll, 0.50F, 1.50F, "roll");
            requireRange(lateral, 0.50F, 1.50F, "lateral");
            requireRange(vertical, 0.50F, 1.50F, "vertical");
            requireRange(depth, 0.50F, 1.50F, "depth");
            requireRange(lens, 0.40F, 1.50F, "lens");
            requireRange(receiver, 0.50F, 1.25F, "receiver");
            requireRange(blockRecoil, 0.40F, 1.10F, "blockRecoil");
            requireRange(blockBrace, 0.40F, 1.15F, "blockBrace");
            requireRange(guardBreak, 1.00F, 1.40F, "guardBreak");
        }
    }

    /** Timing and texture response of a style; each field is range-checked. */
    public record Response(
            float contactTicks, float transferTicks, float recoveryTicks,
            float followThrough, float textureRate, float textureStrength,
            float translationFollow, float lensHold) {
        /**
         * The tick fields have positive minimums, so totalTicks() is at least 0.30 + 0.75 + 2.00 =
         * 3.05 for any Response that constructs.
         */
        public Response {
            requireRange(contactTicks, 0.30F, 2.50F, "contactTicks");
            requireRange(transferTicks, 0.75F, 4.00F, "transferTicks");
            requireRange(recoveryTicks, 2.00F, 8.00F, "recoveryTicks");
            requireRange(followThrough, 0.05F, 0.60F, "followThrough");
            requireRange(textureRate, 0.00F, 4.00F, "textureRate");
            requireRange(textureStrength, 0.00F, 0.18F, "textureStrength");
            requireRange(translationFollow, 0.40F, 1.40F, "translationFollow");
            requireRange(lensHold, 0.00F, 0.50F, "lensHold");
        }

        /**
         * Sum of the three phases; for BASIC_RESPONSE, 1.25 + 2.00 + 5.20 = 8.45 ticks.
         */
        public float totalTicks() {
            return contactTicks + transferTicks + recoveryTicks;
        }
    }

    /**
     * Codes 0 through 8 are contiguous, and MAX_CODE follows the highest one. A new style needs a
     * code and a case in all three switches; if it becomes the highest, MAX_CODE must be updated
     * too.
     */
    public static final int BASIC_CODE = 0;
    public static final int ROCK_LEE_CODE = 1;
    public static final int NARUTO_CODE = 2;
    public static final int HYUGA_CODE = 3;
    public static final int UCHIHA_CODE = 4;
    public static final int MATATABI_CODE = 5;
    public static final int TOAD_SAGE_CODE = 6;
    public static final int EIGHT_GATES_CODE = 7;
    public static final int BIJU_CLOAK_CODE = 8;
    public static final int MAX_CODE = BIJU_CLOAK_CODE;

    /**
     * BASIC is not neutral everywhere: receiver, blockRecoil and blockBrace are below 1, and
     * guardBreak is 1.16.
     */
    public static final Signature BASIC = new Signature(
            1.00F, 1.00F, 1.00F, 1.00F, 1.00F,
            1.00F, 1.00F, 0.94F, 0.72F,
            0.84F, 1.16F);

    public static final Signature ROCK_LEE = new Signature(
            1.12F, 1.04F, 1.18F, 1.10F, 0.96F,
            1.03F, 0.88F, 0.90F, 0.70F,
            0.78F, 1.12F);

    public static final Signature NARUTO = new Signature(
            0.98F, 1.06F, 1.22F, 1.16F, 1.03F,
            1.12F, 1.08F, 0.98F, 0.80F,
            0.90F, 1.20F);

    public static final Signature HYUGA = new Signature(
            0.82F, 0.90F, 0.70F, 0.76F, 0.88F,
            0.78F, 0.60F, 0.82F, 0.56F,
            0.68F, 1.02F);

    public static final Signature UCHIHA = new Signature(
            0.94F, 0.88F, 0.82F, 0.92F, 0.90F,
            0.88F, 0.72F, 0.86F, 0.64F,
            0.72F, 1.08F);

    public static final Signature MATATABI = new Signature(
            1.18F, 0.96F, 1.26F, 1.22F, 1.06F,
            0.94F, 0.82F, 0.90F, 0.68F,
            0.76F, 1.10F);

    public static final Signature TOAD_SAGE = new Signature(
            1.00F, 1.18F, 0.94F, 1.02F, 1.10F,
            1.24F, 1.12F, 1.05F, 0.88F,
            0.96F, 1.25F);

    public static final Signature EIGHT_GATES = new Signature(
            1.24F, 1.20F, 1.18F, 1.18F, 1.12F,
            1.30F, 1.18F, 1.08F, 0.92F,
            1.00F, 1.30F);

    public static final Signature BIJU_CLOAK = new Signature(
            1.10F, 1.25F, 1.08F, 1.16F, 1.20F,
            1.28F, 1.20F, 1.10F, 0.94F,
            1.02F, 1.32F);

    /**
     * HYUGA_RESPONSE is the shortest at 0.60 + 1.10 + 3.00 = 4.70 total ticks, and
     * BIJU_CLOAK_RESPONSE is the longest at 1.05 + 2.75 + 6.20 = 10.00.
     */
    public static final Response BASIC_RESPONSE = new Response(1.25F, 2.00F, 5.20F, 0.200F, 1.70F, 0.045F, 0.82F, 0.22F);
    public static final Response ROCK_LEE_RESPONSE = new Response(0.80F, 1.55F, 3.80F, 0.250F, 2.45F, 0.070F, 0.94F, 0.15F);
    public static final Response NARUTO_RESPONSE = new Response(1.05F, 2.20F, 5.20F, 0.250F, 1.85F, 0.068F, 1.00F, 0.24F);
    public static final Response HYUGA_RESPONSE = new Response(0.60F, 1.10F, 3.00F, 0.110F, 2.70F, 0.030F, 0.64F, 0.10F);
    public static final Response UCHIHA_RESPONSE = new Response(0.75F, 1.45F, 3.60F, 0.160F, 2.20F, 0.042F, 0.74F, 0.13F);
    public static final Response MATATABI_RESPONSE = new Response(0.70F, 1.55F, 4.10F, 0.300F, 2.65F, 0.080F, 0.92F, 0.14F);
    public static final Response TOAD_SAGE_RESPONSE = new Response(1.15F, 2.55F, 5.80F, 0.180F, 1.40F, 0.048F, 1.10F, 0.30F);
    public static final Response EIGHT_GATES_RESPONSE = new Response(0.65F, 1.90F, 4.60F, 0.290F, 2.90F, 0.092F, 1.06F, 0.19F);
    public static final Response BIJU_CLOAK_RESPONSE = new Response(1.05F, 2.75F, 6.20F, 0.220F, 1.30F, 0.060F, 1.16F, 0.32F);

    private static void requireRange(float value, float min, float max, String name) {
        // Testing isFinite first rejects infinities and NaN, which would otherwise slip past both
        // comparisons.
        if (!Float.isFinite(value) || value < min || value > max) {
            throw new IllegalArgumentException(name + " outside camera authoring envelope: " + value);
        }
    }

    public static int code(String styleId) {
        // The null check is required because switching on a null String throws
        // NullPointerException. Matching is exact and case-sensitive, so "Naruto" or " naruto"
        // also lands on BASIC_CODE.
        if (styleId == null) return BASIC_CODE;
        return switch (styleId) {
            case "rock_lee" -> ROCK_LEE_CODE;
            case "naruto" -> NARUTO_CODE;
            case "hyuga" -> HYUGA_CODE;
            case "uchiha" -> UCHIHA_CODE;
            case "matatabi" -> MATATABI_CODE;
            case "toad_sage" -> TOAD_SAGE_CODE;
            case "eight_gates" -> EIGHT_GATES_CODE;
            case "biju_cloak" -> BIJU_CLOAK_CODE;
            default -> BASIC_CODE;
        };
    }

    /**
     * Any code outside 1..8, including negatives, returns BASIC.
     */
    public static Signature signature(int code) {
        return switch (code) {
            case ROCK_LEE_CODE -> ROCK_LEE;
            case NARUTO_CODE -> NARUTO;
            case HYUGA_CODE -> HYUGA;
            case UCHIHA_CODE -> UCHIHA;
            case MATATABI_CODE -> MATATABI;
            case TOAD_SAGE_CODE -> TOAD_SAGE;
            case EIGHT_GATES_CODE -> EIGHT_GATES;
            case BIJU_CLOAK_CODE -> BIJU_CLOAK;
            default -> BASIC;
        };
    }

    /**
     * Uses the same fallback as signature(), so an unknown code pairs BASIC with BASIC_RESPONSE.
     */
    public static Response response(int code) {
        return switch (code) {
            case ROCK_LEE_CODE -> ROCK_LEE_RESPONSE;
            case NARUTO_CODE -> NARUTO_RESPONSE;
            case HYUGA_CODE -> HYUGA_RESPONSE;
            case UCHIHA_CODE -> UCHIHA_RESPONSE;
            case MATATABI_CODE -> MATATABI_RESPONSE;
            case TOAD_SAGE_CODE -> TOAD_SAGE_RESPONSE;
            case EIGHT_GATES_CODE -> EIGHT_GATES_RESPONSE;
            case BIJU_CLOAK_CODE -> BIJU_CLOAK_RESPONSE;
            default -> BASIC_RESPONSE;
        };
    }

    private NydoTaijutsuCameraProfiles() {}
}
