/*
 * Describes one Susanoo power: id, kind, minimum phase, mastery fraction, chakra cost and
 * cooldown. It is usable when the phase is at or past requiredPhase and the eye's XP meets that
 * fraction of its maxXp.
 */
package net.quavivel.susanoo;

import java.util.Objects;

import net.minecraft.world.item.ItemStack;

public record SusanooPower(String id, SusanooPower.Kind kind, SusanooPhase requiredPhase, double requiredMasteryPercent, double chakraCost, int cooldownTicks) {

   /**
    * Nulls are rejected; the mastery fraction is clamped to 0..1 and cost and cooldown to at least
    * 0.
    */
   public SusanooPower {
      Objects.requireNonNull(id);
      Objects.requireNonNull(kind);
      Objects.requireNonNull(requiredPhase);
      requiredMasteryPercent = Math.max(0.0D, Math.min(1.0D, requiredMasteryPercent));
      chakraCost = Math.max(0.0D, chakraCost);
      cooldownTicks = Math.max(0, cooldownTicks);
   }

   public String translationKey() {
      return "hud.quavivel.susanoo.power." + id;
   }

   public boolean availableIn(SusanooPhase phase) {
      return phase.ordinal() >= requiredPhase.ordinal();
   }

   public int requiredMasteryXp(ItemStack eye) {
      // Rounded up: max 1000 at 0.3333 needs 334 XP.
      return (int)Math.ceil((double)SusanooMastery.maxXp(eye) * requiredMasteryPercent);
   }

   public int requiredMasteryPercentage() {
      // For display: 0.125 rounds to 13.
      return (int)Math.round(requiredMasteryPercent * 100.0D);
   }

   public boolean hasRequiredMastery(ItemStack eye) {
      return SusanooMastery.getXp(eye) >= requiredMasteryXp(eye);
   }

   public boolean availableFor(ItemStack eye, SusanooPhase phase) {
      return availableIn(phase) && hasRequiredMastery(eye);
   }

   public enum Kind {
      CHAKRA_GUARD,
      YATA_GUARD,
      MAGATAMA,
      CHAKRA_BOLT,
      NEEDLE_VOLLEY,
      TOTSUKA_SEAL,
      DRILL_RUSH,
      DUAL_CLEAVE,
      CHAKRA_CLEAVE
   }
}
