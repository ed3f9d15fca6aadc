/*
 * Bundles one Susanoo profile's settings: id, fixed flame color, durability, attack and chakra
 * multipliers, XP progression, an optional power set and a visual per phase. The constructor
 * replaces invalid multipliers with 1.0 and freezes a copy of the visuals. When no power set is
 * given, usesAuthoredPowerRuntime is true and profilePowers throws, so the former must be checked
 * first.
 */
package net.quavivel.susanoo;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class SusanooProfile {
   public static final int USE_ENTITY_COLOR = 0;
   private final ResourceLocation id;
   private final int fixedFlameColor;
   private final double durabilityMultiplier;
   private final double attackMultiplier;
   private final double chakraUsageMultiplier;
   private final SusanooProgression progression;
   private final Optional<SusanooPowerSet> profilePowers;
   private final Map<SusanooPhase, Visual> visuals;

   /**
    * Copying into a new EnumMap detaches the profile from later changes to the caller's map;
    * EnumMap's constructor rejects an empty map that is not itself an EnumMap.
    */
   SusanooProfile(ResourceLocation id, int fixedFlameColor, double durabilityMultiplier, double attackMultiplier, double chakraUsageMultiplier, SusanooProgression progression, Optional<SusanooPowerSet> profilePowers, Map<SusanooPhase, Visual> visuals) {
      this.id = Objects.requireNonNull(id);
      this.fixedFlameColor = fixedFlameColor;
      this.durabilityMultiplier = positive(durabilityMultiplier);
      this.attackMultiplier = positive(attackMultiplier);
      this.chakraUsageMultiplier = positive(chakraUsageMultiplier);
      this.progression = Objects.requireNonNull(progression);
      this.profilePowers = Objects.requireNonNull(profilePowers);
      this.visuals = Collections.unmodifiableMap(new EnumMap<>(visuals));
   }

   /**
    * NaN, infinities, zero and negatives all become 1.0; 0.5 stays 0.5.
    */
   private static double positive(double value) {
      return !Double.isFinite(value) || !(value > 0.0D) ? 1.0D : value;
   }

   public ResourceLocation id() {
      return this.id;
   }

   public int fixedFlameColor() {
      return this.fixedFlameColor;
   }

   public double durabilityMultiplier() {
      return this.durabilityMultiplier;
   }

   public double attackMultiplier() {
      return this.attackMultiplier;
   }

   public double chakraUsageMultiplier() {
      return this.chakraUsageMultiplier;
   }

   public SusanooProgression progression() {
      return this.progression;
   }

   public boolean usesAuthoredPowerRuntime() {
      return this.profilePowers.isEmpty();
   }

   public SusanooPowerSet profilePowers() {
      return this.profilePowers.orElseThrow(() -> new IllegalStateException("Authored Susanoo powers are phase-owned: " + this.id));
   }

   /**
    * A phase without a visual is an error here rather than a null result.
    */
   public Visual visual(SusanooPhase phase) {
      Visual visual = this.visuals.get(phase);
      if (visual == null) {
         throw new IllegalStateException("Missing Susanoo visual " + phase + " for " + this.id);
      } else {
         return visual;
      }
   }

   /**
    * Rendering settings for one phase's model; only modelId and texture are checked for null.
    */
   public static record Visual(ResourceLocation modelId, ResourceLocation texture, ResourceLocation chakraTexture, ResourceLocation chakraSmokeTexture, ResourceLocation idleVfx, float maxAlpha, boolean noCull, float surfaceAlpha, float surfaceScrollU, float surfaceScrollV, float surfaceInsetScale, float smokeAlpha, float smokeScrollU, float smokeScrollV, float smokeInsetScale, int vfxIntervalTicks, float vfxScale) {

      /**
       * Bad inputs are repaired rather than rejected: alphas clamp to 0..1, non-finite surface and
       * smoke values take fixed defaults, vfxIntervalTicks is at least 1, and a non-positive or
       * non-finite vfxScale becomes 1.0.
       */
      public Visual {
         Objects.requireNonNull(modelId);
         Objects.requireNonNull(texture);
         maxAlpha = Math.max(0.0F, Math.min(maxAlpha, 1.0F));
         surfaceAlpha = Float.isFinite(surfaceAlpha) ? Math.max(0.0F, Math.min(surfaceAlpha, 1.0F)) : 0.22F;
         surfaceScrollU = Float.isFinite(surfaceScrollU) ? surfaceScrollU : 0.0035F;
         surfaceScrollV = Float.isFinite(surfaceScrollV) ? surfaceScrollV : -0.006F;
         // Inset scales stay within 0.9..1.05: 1.2 becomes 1.05 and NaN becomes 0.995.
         surfaceInsetScale = Float.isFinite(surfaceInsetScale) ? Math.max(0.9F, Math.min(surfaceInsetScale, 1.05F)) : 0.995F;
         smokeAlpha = Float.isFinite(smokeAlpha) ? Math.max(0.0F, Math.min(smokeAlpha, 1.0F)) : 0.12F;
         smokeScrollU = Float.isFinite(smokeScrollU) ? smokeScrollU : -0.001F;
         smokeScrollV = Float.isFinite(smokeScrollV) ? smokeScrollV : 0.0016F;
         smokeInsetScale = Float.isFinite(smokeInsetScale) ? Math.max(0.9F, Math.min(smokeInsetScale, 1.05F)) : 0.992F;
         vfxIntervalTicks = Math.max(1, vfxIntervalTicks);
         vfxScale = Float.isFinite(vfxScale) && vfxScale > 0.0F ? vfxScale : 1.0F;
      }
   }
}
