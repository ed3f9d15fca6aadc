/*
 * Builds a player's GuardProfile from the better guarding hand, armor and toughness, biju cloak
 * state, unarmed style and taijutsu mastery. A full nine-tail cloak at level 2 or higher returns a
 * perfect guard at once. Otherwise the bonuses are summed into reduction, stability, break ticks,
 * knockback and facing arc, each kept within fixed bounds.
 */
package net.quavivel.combat.guard;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.item.ItemBijuCloak;

public final class GuardProfileResolver {
    public static GuardProfile resolve(ServerPlayer player) {
        WeaponProfile weapon = bestGuardWeapon(player.m_21205_(), player.m_21206_());
        float armor = Math.max(0.0F, player.m_21230_());
        float toughness = (float) Math.max(0.0, player.m_21133_(Attributes.f_22285_));
        // For example, armor 20 and toughness 0 give 0.08 reduction and 0.30 stability. Both stay
        // under their limits of 0.18 and 0.65.
        float armorReduction = Mth.m_14036_(armor * 0.004F + toughness * 0.006F, 0.0F, 0.18F);
        float armorStability = Mth.m_14036_(armor * 0.015F + toughness * 0.020F, 0.0F, 0.65F);
        int tails = EntityBijuManager.getTails(player);
        int cloakLevel = EntityBijuManager.getCloakLevel(player);
        boolean activeCloak = cloakLevel > 0 && ItemBijuCloak.isFullSet(player);

        // This profile blocks everything: stability 100, no break time and no knockback. It keeps
        // only the weapon's arc.
        if (activeCloak && tails == 9 && cloakLevel >= 2) {
            return new GuardProfile("kurama:" + weapon.id(), 1.0F, 100.0F, 0,
                    frontDot(weapon.guardArcDegrees()), 0.0F, true);
        }
        StyleGuardTuning style = styleGuardTuning(player, weapon);
        // Mastery only counts when guarding unarmed; any other weapon resolves as level 0 without
        // the skill.
        CombatGuardMastery mastery = weapon == WeaponProfileRegistry.FIST
                ? CombatGuardMastery.resolve(NYCombatProgression.getCombatLevel(player),
                        NYCombatProgression.hasSkill(player, TaijutsuSkill.IRON_BODY.id()))
                : CombatGuardMastery.resolve(0.0, false);
        // An active cloak replaces the style bonuses. Level 1 gives 0.07 reduction and 0.18
        // stability.
        float modeReduction = activeCloak ? Math.min(0.14F, cloakLevel * 0.07F) : style.reductionBonus();
        float modeStability = activeCloak ? cloakLevel * 0.18F : style.stabilityBonus();
        float reduction = Mth.m_14036_(
                weapon.guardReduction() + armorReduction + modeReduction + mastery.reductionBonus(),
                0.0F, 0.92F);
        float stability = Mth.m_14036_(
                weapon.guardStability() + armorStability + modeStability + mastery.stabilityBonus(),
                0.55F, 2.40F);
        // Stability 1.0 gives 42 ticks before the style and mastery adjustments. The result is
        // bounded to 14–60.
        int breakTicks = Mth.m_14045_(Math.round(42.0F / stability) + style.breakTicksBonus()
                - mastery.breakRecoveryReduction(), 14, 60);
        // More armor stability means less knockback. For example, 0.30 divides the weapon's value
        // by 1.105.
        float knockback = Mth.m_14036_(weapon.guardKnockbackMultiplier() / (1.0F + armorStability * 0.35F), 0.08F, 0.85F);
        knockback = Mth.m_14036_(knockback * style.knockbackMultiplier(), 0.08F, 0.95F);
        String mode = activeCloak ? "biju_" + tails + "_level_" + cloakLevel : "mastery_" + mastery.tier();

        return new GuardProfile(
                mode + ":" + weapon.id(),
                reduction,
                stability,
                breakTicks,
                frontDot(weapon.guardArcDegrees() + style.arcDegreesBonus()),
                knockback,
                false
        );
    }

    private static WeaponProfile bestGuardWeapon(ItemStack mainHand, ItemStack offHand) {
        WeaponProfile main = WeaponProfileRegistry.profileFor(mainHand);
        WeaponProfile off = WeaponProfileRegistry.profileFor(offHand);
        // The off hand wins only with a strictly higher score, so a tie keeps the main hand.
        return off.guardScore() > main.guardScore() ? off : main;
    }

    private static double frontDot(double arcDegrees) {
        // The arc is bounded to 30–175 degrees and then halved. For example, 90° gives cos 45° ≈
        // 0.707.
        return Math.cos(Math.toRadians(Mth.m_14008_(arcDegrees, 30.0, 175.0) * 0.5));
    }

    private static StyleGuardTuning styleGuardTuning(ServerPlayer player, WeaponProfile weapon) {
        // Style tuning applies only when guarding unarmed. A style name not listed below gets
        // NONE.
        if (weapon != WeaponProfileRegistry.FIST) {
            return StyleGuardTuning.NONE;
        }
        return switch (NYCombatProgression.selectedStyle(player)) {
            case "naruto" -> new StyleGuardTuning(0.03F, 0.16F, 2, 5.0, 0.94F);
            case "rock_lee" -> new StyleGuardTuning(-0.03F, -0.10F, -2, -4.0, 1.08F);
            case "hyuga" -> new StyleGuardTuning(0.01F, 0.06F, 0, -10.0, 0.96F);
            case "uchiha" -> new StyleGuardTuning(0.06F, 0.40F, 4, 8.0, 0.82F);
            case "matatabi" -> new StyleGuardTuning(-0.04F, -0.08F, -2, -6.0, 1.10F);
            default -> StyleGuardTuning.NONE;
        };
    }

    private record StyleGuardTuning(
            float reductionBonus,
            float stabilityBonus,
            int breakTicksBonus,
            double arcDegreesBonus,
            float knockbackMultiplier
    ) {
        private static final StyleGuardTuning NONE = new StyleGuardTuning(0.0F, 0.0F, 0, 0.0, 1.0F);
    }

    private GuardProfileResolver() {
    }
}
