/*
 * Static chakra arithmetic in which non-finite or non-positive amounts count as zero before any
 * comparison.
 */
package net.quavivel.ai;

/**
 * Pure chakra math.
 */
public final class NYDOAIChakraRules {
    private NYDOAIChakraRules() {
    }

    public static double sanitizeCurrent(double current) {
        return Double.isFinite(current) && current > 0.0D ? current : 0.0D;
    }

    public static double sanitizeMaximum(double maximum) {
        return Double.isFinite(maximum) && maximum > 0.0D ? maximum : 0.0D;
    }

    /**
     * Payment needs strictly more than the cost, so current 10 with cost 10 cannot pay. A zero
     * cost is payable even at zero chakra, and a negative or NaN cost is refused.
     */
    public static boolean canPay(double current, double cost) {
        if (!Double.isFinite(cost) || cost < 0.0D) {
            return false;
        }
        return cost == 0.0D || sanitizeCurrent(current) > cost;
    }

    public static boolean requiresPayment(double cost) {
        return Double.isFinite(cost) && cost > 0.0D;
    }

    /**
     * Capped at 1: 15 of 10 gives 1.0, and a maximum of zero gives 0.
     */
    public static float ratio(double current, double maximum) {
        double safeMaximum = sanitizeMaximum(maximum);
        if (safeMaximum <= 0.0D) {
            return 0.0F;
        }
        return (float) Math.min(1.0D, sanitizeCurrent(current) / safeMaximum);
    }

    /**
     * Gives at most the missing amount: current 8, maximum 10 and 5 per second gives 2. A current
     * above the maximum is treated as full and gives 0.
     */
    public static double regenerationAmount(double current, double maximum, double perSecond) {
        double safeMaximum = sanitizeMaximum(maximum);
        double safeCurrent = Math.min(sanitizeCurrent(current), safeMaximum);
        if (safeMaximum <= 0.0D || !Double.isFinite(perSecond) || perSecond <= 0.0D) {
            return 0.0D;
        }
        return Math.min(perSecond, safeMaximum - safeCurrent);
    }
}
