/*
 * Computes a Susanoo's maximum health from the configured base for its phase, raised by the eye's
 * mastery progress and scaled by the profile's durability multiplier.
 */
package net.quavivel.susanoo;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.quavivel.ModServerConfig;

public final class SusanooDurability {

   public static double maxHealth(ItemStack sourceEye, SusanooPhase phase, SusanooProfile profile) {
      // The floor of 1 keeps the ratio from dividing by zero.
      int maxXp = Math.max(1, SusanooMastery.maxXp(sourceEye));
      double ratio = Mth.m_14008_((double)SusanooMastery.getXp(sourceEye) / (double)maxXp, 0.0D, 1.0D);
      // The square root front-loads the bonus: a quarter of max XP already earns half of it.
      double masteryMultiplier = 1.0D + Math.sqrt(ratio) * (double)ModServerConfig.SUSANOO_HEALTH_MASTERY_BONUS.get();
      return Math.max(1.0D, baseHealth(phase) * masteryMultiplier * profile.durabilityMultiplier());
   }

   public static double baseHealth(SusanooPhase phase) {
      return switch (phase) {
         case CAGE -> ModServerConfig.SUSANOO_HEALTH_CAGE.get();
         case SKELETON -> ModServerConfig.SUSANOO_HEALTH_SKELETON.get();
         case CLOTHED -> ModServerConfig.SUSANOO_HEALTH_CLOTHED.get();
         case ARMORED -> ModServerConfig.SUSANOO_HEALTH_ARMORED.get();
         case HUMANOID -> ModServerConfig.SUSANOO_HEALTH_HUMANOID.get();
         case WINGED -> ModServerConfig.SUSANOO_HEALTH_WINGED.get();
      };
   }

   private SusanooDurability() {
   }
}
