/*
 * Maps a combat level, clamped to 0..160, onto guard bonuses. The ironBody flag adds flat extras.
 * For example, level 80 without ironBody gives stability 0.17, reduction 0.035, recovery 2 and
 * tier 2.
 */
package net.quavivel.combat.guard;

public record CombatGuardMastery(float stabilityBonus, float reductionBonus, int breakRecoveryReduction, int tier) {
    public static CombatGuardMastery resolve(double combatLevel, boolean ironBody) {
        double normalized = Math.max(0.0D, Math.min(1.0D, combatLevel / 160.0D));
        float stability = (float) (normalized * 0.34D) + (ironBody ? 0.12F : 0.0F);
        float reduction = (float) (normalized * 0.07D) + (ironBody ? 0.02F : 0.0F);
        int recovery = (int) Math.floor(normalized * 5.0D) + (ironBody ? 3 : 0);
        // The small epsilon keeps exact boundaries such as level 160, which normalizes to 1.0,
        // from slipping below tier 5 through rounding.
        int tier = Math.max(0, Math.min(5, (int) Math.floor(normalized * 5.0D + 0.0001D)));
        return new CombatGuardMastery(stability, reduction, recovery, tier);
    }
}
