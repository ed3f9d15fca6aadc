/*
 * Holds fixed charge-attack tuning profiles and maps a style id string to one of them, with the
 * basic profile as the fallback.
 */
package net.quavivel.combat.charge;

public final class CombatChargeProfiles {
    public static final CombatChargeProfile BASIC = new CombatChargeProfile(36, 8, 0.90F, 18, 0.42F, 0.82F);
    public static final CombatChargeProfile ROCK_LEE = new CombatChargeProfile(29, 7, 0.72F, 19, 0.50F, 1.02F);
    public static final CombatChargeProfile NARUTO = new CombatChargeProfile(33, 8, 0.86F, 18, 0.46F, 0.90F);
    public static final CombatChargeProfile HYUGA = new CombatChargeProfile(31, 7, 0.74F, 16, 0.48F, 0.96F);
    public static final CombatChargeProfile UCHIHA = new CombatChargeProfile(35, 8, 0.84F, 18, 0.43F, 0.88F);
    public static final CombatChargeProfile MATATABI = new CombatChargeProfile(27, 6, 0.76F, 21, 0.54F, 1.08F);
    public static final CombatChargeProfile TOAD_SAGE = new CombatChargeProfile(42, 9, 1.16F, 24, 0.32F, 0.68F);
    private CombatChargeProfiles() {}
    /**
     * Matching is exact and case-sensitive. Null becomes the empty string, and that, along with
     * any unlisted or differently cased id such as "Naruto", falls through to BASIC.
     */
    public static CombatChargeProfile resolve(String styleId) {
        return switch (styleId == null ? "" : styleId) {
            case "rock_lee" -> ROCK_LEE;
            case "naruto" -> NARUTO;
            case "hyuga" -> HYUGA;
            case "uchiha" -> UCHIHA;
            case "matatabi" -> MATATABI;
            case "toad_sage" -> TOAD_SAGE;
            default -> BASIC;
        };
    }
}
