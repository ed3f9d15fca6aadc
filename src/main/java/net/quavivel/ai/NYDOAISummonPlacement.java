/*
 * Finds a free spot for a summoned entity around its summoner, searching outward from a horizontal
 * base direction built from the summoner and the threat. Candidates are tried by distance first,
 * then by angle away from that direction, then by vertical offset. The first candidate that passes
 * isSafeGroundPlacement is returned, and null means the inputs were rejected or nothing fit.
 */
package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NYDOAISummonPlacement {
   /**
    * Ordered so smaller turns from the base direction come first: straight, ±45°, ±90°, ±135°,
    * then 180°.
    */
   private static final double[] ANGLES = {
           0.0,
           Math.PI / 4.0,
           -Math.PI / 4.0,
           Math.PI / 2.0,
           -Math.PI / 2.0,
           3.0 * Math.PI / 4.0,
           -3.0 * Math.PI / 4.0,
           Math.PI
   };
   /**
    * Tried in order: level, up one, up two, then down one.
    */
   private static final int[] Y_OFFSETS = {0, 1, 2, -1};

   private NYDOAISummonPlacement() {
   }

   public static @Nullable Vec3 findGroundPlacement(Entity summon, LivingEntity summoner,
                                                     @Nullable LivingEntity threat,
                                                     double minimumDistance,
                                                     double maximumDistance) {
      // Nulls, differing m_9236_ results, non-finite or non-positive minimum and a maximum below
      // the minimum all return null without searching.
      if (summon == null || summoner == null || summon.m_9236_() != summoner.m_9236_()
              || !Double.isFinite(minimumDistance) || !Double.isFinite(maximumDistance)
              || minimumDistance <= 0.0 || maximumDistance < minimumDistance) {
         return null;
      }
      Vec3 away = threat != null && threat.m_6084_()
              ? summoner.m_20182_().m_82546_(threat.m_20182_())
              : summoner.m_20154_().m_82490_(-1.0);
      // The vertical part is dropped so candidates start at the summoner's height before the Y
      // offsets apply.
      away = new Vec3(away.f_82479_, 0.0, away.f_82481_);
      // A near-zero horizontal direction falls back to one built from the summoner's m_146908_
      // angle.
      if (away.m_82556_() < 0.0001) {
         away = new Vec3(0.0, 0.0, 1.0).m_82524_((float) (-summoner.m_146908_() * Math.PI / 180.0));
      }
      away = away.m_82541_();
      // Distances step by one block, and the epsilon keeps the maximum in range despite rounding.
      // Example: min 2, max 4 tries 2, 3 and 4, for at most 3 × 8 × 4 = 96 candidates.
      for (double distance = minimumDistance; distance <= maximumDistance + 0.0001; distance += 1.0) {
         for (double angle : ANGLES) {
            Vec3 horizontal = away.m_82524_((float) angle).m_82490_(distance);
            for (int yOffset : Y_OFFSETS) {
               Vec3 candidate = summoner.m_20182_().m_82520_(
                       horizontal.f_82479_, yOffset, horizontal.f_82481_);
               if (isSafeGroundPlacement(summon, candidate)) {
                  return candidate;
               }
            }
         }
      }
      return null;
   }

   /**
    * Non-finite coordinates are rejected before any BlockPos is built from them.
    */
   private static boolean isSafeGroundPlacement(Entity summon, Vec3 candidate) {
      if (!Double.isFinite(candidate.f_82479_) || !Double.isFinite(candidate.f_82480_)
              || !Double.isFinite(candidate.f_82481_)) {
         return false;
      }
      Level level = summon.m_9236_();
      BlockPos feet = BlockPos.m_274446_(candidate);
      if (!level.m_6857_().m_61937_(feet)
              || level.m_8055_(feet.m_7495_()).m_60812_(level, feet.m_7495_()).m_83281_()) {
         return false;
      }
      AABB box = summon.m_6972_(summon.m_20089_()).m_20393_(candidate);
      if (!level.m_45756_(summon, box)) {
         return false;
      }
      return level.m_6249_(summon, box,
              other -> other.m_6084_() && !other.f_19794_).isEmpty();
   }
}
