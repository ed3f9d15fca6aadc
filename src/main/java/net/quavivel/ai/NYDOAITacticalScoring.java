/*
 * Scores jutsu, biju actions and taijutsu attacks as plain doubles. Each scorer rejects bad inputs
 * with negative infinity and starts from a base value plus the host modifier. It then adds a
 * weighted rangeFit bonus, subtracts a penalty per recent use and adds tag- or role-based terms. A
 * non-finite total also becomes negative infinity.
 */
package net.quavivel.ai;

import net.quavivel.combat.attack.CombatAttack;

/**
 * Deterministic utility evaluators for jutsu, biju actions and taijutsu attacks.
 */
public final class NYDOAITacticalScoring {
   private NYDOAITacticalScoring() {
   }

   /**
    * Ratios must lie in [0,1], and the squared ranges are rooted before rangeFit. Example: base
    * 1.0, modifier 0, range 0–10 preferred 5, distance 5, resource 1, no recent uses, RANGED only:
    * fit 1 gives +0.75, resource +0.15, ranged pressure 5/5 = 1 gives +0.55, total 2.45.
    */
   public static double ninjaJutsu(NYDOAIJutsuDescriptor jutsu,
                                   double distance,
                                   double healthRatio,
                                   double resourceRatio,
                                   int recentUses,
                                   double hostModifier) {
      if (jutsu == null || !finiteNonNegative(distance) || !unit(healthRatio)
              || !unit(resourceRatio) || recentUses < 0 || !Double.isFinite(hostModifier)) {
         return Double.NEGATIVE_INFINITY;
      }
      double score = jutsu.baseUtility() + hostModifier;
      double fit = rangeFit(distance, Math.sqrt(jutsu.minRangeSqr()),
              Math.sqrt(jutsu.maxRangeSqr()), jutsu.preferredRange());
      score += fit * 0.75;
      score += resourceRatio * 0.15;
      score -= recentUses * 0.35;
      // Ranged pressure rises to 1 at the preferred range and stays there, while close pressure
      // falls from 1 at distance 0 to 0 at maximum range. The max(1.0, …) floors stop division by
      // zero or tiny ranges.
      double rangedPressure = clamp01(distance / Math.max(1.0, jutsu.preferredRange()));
      double closePressure = 1.0 - clamp01(distance / Math.max(1.0, Math.sqrt(jutsu.maxRangeSqr())));
      if (jutsu.hasTag(NYDOAICombatTag.RANGED)) {
         score += rangedPressure * 0.55;
      }
      if (jutsu.hasTag(NYDOAICombatTag.MELEE)) {
         score += closePressure * 0.55;
      }
      // These bonuses grow as health drops and add nothing at full health.
      if (jutsu.hasTag(NYDOAICombatTag.DEFENSIVE)) {
         score += (1.0 - healthRatio) * 1.5;
      }
      if (jutsu.hasTag(NYDOAICombatTag.MOBILITY)) {
         score += (1.0 - healthRatio) * 0.60;
      }
      if (jutsu.hasTag(NYDOAICombatTag.CONTROL)) {
         score += 0.25;
      }
      if (jutsu.hasTag(NYDOAICombatTag.AREA)) {
         score += 0.15;
      }
      return Double.isFinite(score) ? score : Double.NEGATIVE_INFINITY;
   }

   /**
    * Same shape as ninjaJutsu, with a heavier range weight and recency penalty, and a single term
    * picked by role instead of summed tags.
    */
   public static double bijuAction(NYDOAIBijuActionDescriptor action,
                                   double distance,
                                   double healthRatio,
                                   double resourceRatio,
                                   int recentUses,
                                   double hostModifier) {
      if (action == null || !finiteNonNegative(distance) || !unit(healthRatio)
              || !unit(resourceRatio) || recentUses < 0 || !Double.isFinite(hostModifier)) {
         return Double.NEGATIVE_INFINITY;
      }
      double score = action.baseUtility() + hostModifier;
      double fit = rangeFit(distance, Math.sqrt(action.minRangeSqr()),
              Math.sqrt(action.maxRangeSqr()), action.preferredRange());
      score += fit * 0.85;
      score += resourceRatio * 0.10;
      score -= recentUses * 0.4;
      double projectilePressure = clamp01(distance / Math.max(1.0, action.preferredRange()));
      double closePressure = 1.0 - clamp01(distance / Math.max(1.0, Math.sqrt(action.maxRangeSqr())));
      // AREA favours targets inside the preferred range, ROAR favours low health, and MOBILITY
      // favours distance. Example: PROJECTILE at distance 12 with preferred 8 caps pressure at 1
      // and adds 0.85.
      score += switch (action.role()) {
         case MELEE, SWEEP, SLAM -> closePressure * 0.80;
         case PROJECTILE -> projectilePressure * 0.85;
         case AREA -> (1.0 - projectilePressure) * 0.45;
         case ROAR -> (1.0 - healthRatio) * 0.90;
         case MOBILITY -> projectilePressure * 0.35;
      };
      return Double.isFinite(score) ? score : Double.NEGATIVE_INFINITY;
   }

   /**
    * The preferred distance is 82% of the attack range, floored at 0.5. Example: range 3 gives
    * preferred 2.46, where the fit is 1 and adds 0.70. With a range under 0.5 the floor exceeds
    * the range, so rangeFit gives 0.
    */
   public static double ninjaTaijutsu(CombatAttack attack,
                                      double distance,
                                      int chainedLights,
                                      int recentUses,
                                      double hostModifier) {
      if (attack == null || !finiteNonNegative(distance) || chainedLights < 0
              || recentUses < 0 || !Double.isFinite(hostModifier)) {
         return Double.NEGATIVE_INFINITY;
      }
      double preferred = Math.max(0.5, attack.range() * 0.82);
      double score = 1.20 + hostModifier;
      score += rangeFit(distance, 0.0, attack.range(), preferred) * 0.70;
      score -= recentUses * 0.22;
      // This dash term has no cap. Example: distance 6 with range 3 adds 1.0.
      if (attack.dashImpulse() > 0.0) {
         score += distance / Math.max(1.0, attack.range()) * 0.50;
      }
      // At most three chained lights count, for a bonus of up to 0.54.
      if (attack.heavy()) {
         score += Math.min(3, chainedLights) * 0.18;
      }
      if (!attack.heavy() && attack.dashImpulse() <= 0.0) {
         score += 0.12;
      }
      return Double.isFinite(score) ? score : Double.NEGATIVE_INFINITY;
   }

   /**
    * Returns 0 for inconsistent bounds or a distance outside [min, max]. Otherwise the value is 1
    * at the preferred distance and falls linearly to 0 at the bound on that side. Example: min 2,
    * preferred 6, max 10 at distance 8 gives span 4 and 1 − 2/4 = 0.5; at distance 3 it gives 1 −
    * 3/4 = 0.25.
    */
   static double rangeFit(double distance,
                          double minimumRange,
                          double maximumRange,
                          double preferredRange) {
      if (!finiteNonNegative(distance)
              || !finiteNonNegative(minimumRange)
              || !finiteNonNegative(maximumRange)
              || !finiteNonNegative(preferredRange)
              || maximumRange < minimumRange
              || preferredRange < minimumRange
              || preferredRange > maximumRange) {
         return 0.0;
      }
      if (distance < minimumRange || distance > maximumRange) {
         return 0.0;
      }
      double span = distance <= preferredRange
              ? preferredRange - minimumRange
              : maximumRange - preferredRange;
      // A zero-width side means the distance equals the preferred one, so 1 is returned without
      // dividing.
      if (span <= 1.0e-9) {
         return 1.0;
      }
      return clamp01(1.0 - Math.abs(distance - preferredRange) / span);
   }

   private static boolean finiteNonNegative(double value) {
      return Double.isFinite(value) && value >= 0.0;
   }

   private static boolean unit(double value) {
      return Double.isFinite(value) && value >= 0.0 && value <= 1.0;
   }

   private static double clamp01(double value) {
      return Math.max(0.0, Math.min(1.0, value));
   }
}
