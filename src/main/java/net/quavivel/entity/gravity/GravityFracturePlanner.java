/*
 * Splits the blocks of an earth-blocks entity into fracture pieces for an impact. planPieces takes
 * each block at its world position and picks a piece count from the profile and the block count.
 * It places seeded centers on a ring around the bounding-box center and gives each block to the
 * nearest center whose bucket still has room, with per-block noise jittering the distances.
 * Undersized buckets are folded into their nearest non-empty neighbour. Each remaining bucket then
 * becomes a piece with its own mean center and a horizontal outward direction.
 */
package net.quavivel.entity.gravity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityEarthBlocks;

public final class GravityFracturePlanner {
   private GravityFracturePlanner() {
   }

   public static List<GravityFracturePieceData> planPieces(EntityEarthBlocks.Base base, GravityImpactProfile profile, long seed) {
      List<BlockSample> samples = sampleBlocks(base);
      if (samples.isEmpty()) {
         return List.of();
      }

      // One extra piece per full 1800 blocks is added to the profile minimum, then clamped to the
      // profile range; e.g. 4000 blocks with min 3 and max 6 gives 3 + 2 = 5.
      int massExtraPieces = Math.max(0, samples.size() / 1800);
      int requestedPieces = Mth.m_14045_(profile.minFracturePieces + massExtraPieces, profile.minFracturePieces, profile.maxFracturePieces);
      // Capped again so each piece averages at least eight blocks: 20 blocks allow at most 2
      // pieces, and fewer than 16 blocks force a single piece.
      requestedPieces = Math.min(requestedPieces, Math.max(1, samples.size() / 8));
      if (requestedPieces <= 1) {
         // A single piece keeps every block, sits at the overall mean and gets a zero direction.
         return List.of(new GravityFracturePieceData(toMap(samples), average(samples), new Vec3(0.0D, 0.0D, 0.0D)));
      }

      Bounds bounds = Bounds.of(samples);
      Vec3 massCenter = bounds.center();
      List<Vec3> centers = seedCenters(bounds, requestedPieces, seed);
      List<Map<BlockPos, BlockState>> buckets = new ArrayList<>();
      for (int i = 0; i < requestedPieces; i++) {
         buckets.add(new LinkedHashMap<>());
      }

      Random random = new Random(seed);
      for (BlockSample sample : samples) {
         int best = 0;
         double bestScore = Double.MAX_VALUE;
         for (int i = 0; i < centers.size(); i++) {
            Map<BlockPos, BlockState> bucket = buckets.get(i);
            if (bucket.size() >= profile.maxBlocksPerPiece) {
               continue;
            }
            // Squared distance to the center is scaled by a per-block, per-center factor between
            // 0.92 and 1.10, so blocks that are nearly the same distance from two centers split
            // irregularly instead of along straight bisectors.
            double score = sample.center.m_82557_(centers.get(i)) * (0.92D + randomNoise(sample.pos, seed + i) * 0.18D);
            if (score < bestScore) {
               bestScore = score;
               best = i;
            }
         }
         // If every bucket is already at maxBlocksPerPiece, best stays 0 and the block overflows
         // into the first bucket.
         buckets.get(best).put(sample.pos, sample.state);
      }

      // The minimum size is the block count divided by the larger of 12 and five times the piece
      // count, but at least 8; e.g. 4000 blocks and 5 pieces give 4000 / 25 = 160.
      mergeTinyBuckets(buckets, centers, Math.max(8, samples.size() / Math.max(12, requestedPieces * 5)));

      List<GravityFracturePieceData> pieces = new ArrayList<>();
      for (Map<BlockPos, BlockState> bucket : buckets) {
         if (bucket.isEmpty()) {
            continue;
         }
         List<BlockSample> bucketSamples = fromMap(bucket);
         Vec3 center = average(bucketSamples);
         Vec3 direction = center.m_82546_(massCenter);
         // Flattened so pieces are pushed outward horizontally only.
         direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
         // A piece centered straight above or below the mass center has no usable horizontal
         // direction, so it gets one spread around the circle by its output index and offset by
         // the seed.
         if (direction.m_82556_() < 1.0E-3D) {
            double angle = seed * 0.017453292D + pieces.size() * Math.PI * 2.0D / requestedPieces;
            direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
         }
         pieces.add(new GravityFracturePieceData(bucket, center, direction.m_82541_()));
      }
      // Sorted by mass in descending order, so trimming to maxLiveImpactPieces keeps the largest
      // pieces.
      pieces.sort(Comparator.comparingInt(GravityFracturePieceData::mass).reversed());
      return pieces.size() > profile.maxLiveImpactPieces ? pieces.subList(0, profile.maxLiveImpactPieces) : pieces;
   }

   /**
    * Each relative offset is added to the entity position and taken to its containing block. The
    * sample center is that block's center, not the raw offset. Two offsets that land in the same
    * block yield two samples.
    */
   private static List<BlockSample> sampleBlocks(EntityEarthBlocks.Base base) {
      List<BlockSample> samples = new ArrayList<>();
      Vec3 origin = base.m_20182_();
      for (Map.Entry<Vec3, BlockState> entry : base.getBlocksMap().entrySet()) {
         Vec3 world = origin.m_82549_(entry.getKey());
         BlockPos pos = BlockPos.m_274561_(world.f_82479_, world.f_82480_, world.f_82481_);
         samples.add(new BlockSample(pos, entry.getValue(), Vec3.m_82512_(pos)));
      }
      return samples;
   }

   /**
    * Centers lie on an ellipse around the bounds center, with radii of 32% of the width and depth,
    * each at least 1. Angles are evenly spaced plus up to 0.55 rad of seeded jitter. Heights cycle
    * through low, middle and high (i % 3 - 1 gives -1, 0, 1), with extra jitter, all scaled by 22%
    * of the height.
    */
   private static List<Vec3> seedCenters(Bounds bounds, int count, long seed) {
      Random random = new Random(seed);
      List<Vec3> centers = new ArrayList<>();
      Vec3 center = bounds.center();
      double rx = Math.max(1.0D, (bounds.maxX - bounds.minX + 1) * 0.32D);
      double ry = Math.max(1.0D, (bounds.maxY - bounds.minY + 1) * 0.22D);
      double rz = Math.max(1.0D, (bounds.maxZ - bounds.minZ + 1) * 0.32D);
      for (int i = 0; i < count; i++) {
         double angle = Math.PI * 2.0D * i / count + random.nextDouble() * 0.55D;
         double vertical = ((i % 3) - 1) * 0.55D + (random.nextDouble() - 0.5D) * 0.45D;
         centers.add(center.m_82520_(Math.cos(angle) * rx, vertical * ry, Math.sin(angle) * rz));
      }
      return centers;
   }

   /**
    * Walks the buckets in index order and moves each non-empty bucket smaller than minSize whole
    * into the non-empty bucket whose seed center is closest to its own, then clears it. A receiver
    * further on may itself still be small and is merged onward when reached. A small bucket with
    * no non-empty partner is kept.
    */
   private static void mergeTinyBuckets(List<Map<BlockPos, BlockState>> buckets, List<Vec3> centers, int minSize) {
      for (int i = 0; i < buckets.size(); i++) {
         Map<BlockPos, BlockState> bucket = buckets.get(i);
         if (bucket.isEmpty() || bucket.size() >= minSize) {
            continue;
         }
         int target = -1;
         double best = Double.MAX_VALUE;
         for (int j = 0; j < buckets.size(); j++) {
            if (i == j || buckets.get(j).isEmpty()) {
               continue;
            }
            double distance = centers.get(i).m_82557_(centers.get(j));
            if (distance < best) {
               best = distance;
               target = j;
            }
         }
         if (target >= 0) {
            buckets.get(target).putAll(bucket);
            bucket.clear();
         }
      }
   }

   private static Map<BlockPos, BlockState> toMap(List<BlockSample> samples) {
      Map<BlockPos, BlockState> map = new LinkedHashMap<>();
      for (BlockSample sample : samples) {
         map.put(sample.pos, sample.state);
      }
      return map;
   }

   private static List<BlockSample> fromMap(Map<BlockPos, BlockState> map) {
      List<BlockSample> samples = new ArrayList<>();
      for (Map.Entry<BlockPos, BlockState> entry : map.entrySet()) {
         samples.add(new BlockSample(entry.getKey(), entry.getValue(), Vec3.m_82512_(entry.getKey())));
      }
      return samples;
   }

   /**
    * An empty list gives the origin, because the divisor is at least 1 and the sums are zero.
    */
   private static Vec3 average(List<BlockSample> samples) {
      double x = 0.0D;
      double y = 0.0D;
      double z = 0.0D;
      for (BlockSample sample : samples) {
         x += sample.center.f_82479_;
         y += sample.center.f_82480_;
         z += sample.center.f_82481_;
      }
      double count = Math.max(1, samples.size());
      return new Vec3(x / count, y / count, z / count);
   }

   /**
    * Mixes the packed block position with the offset seed into a value from 0 to 1 that is fixed
    * for a given position and seed. This keeps a block's jitter independent of the order in which
    * blocks are visited.
    */
   private static double randomNoise(BlockPos pos, long seed) {
      long value = pos.m_121878_() ^ seed * 341873128712L;
      value ^= value >>> 33;
      value *= -49064778989728563L;
      value ^= value >>> 33;
      return (value & 1023L) / 1023.0D;
   }

   private record BlockSample(BlockPos pos, BlockState state, Vec3 center) {
   }

   /**
    * Inclusive integer block bounds. Of requires a non-empty list, which planPieces ensures by
    * returning early.
    */
   private record Bounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
      static Bounds of(List<BlockSample> samples) {
         int minX = samples.get(0).pos.m_123341_();
         int minY = samples.get(0).pos.m_123342_();
         int minZ = samples.get(0).pos.m_123343_();
         int maxX = minX;
         int maxY = minY;
         int maxZ = minZ;
         for (BlockSample sample : samples) {
            minX = Math.min(minX, sample.pos.m_123341_());
            minY = Math.min(minY, sample.pos.m_123342_());
            minZ = Math.min(minZ, sample.pos.m_123343_());
            maxX = Math.max(maxX, sample.pos.m_123341_());
            maxY = Math.max(maxY, sample.pos.m_123342_());
            maxZ = Math.max(maxZ, sample.pos.m_123343_());
         }
         return new Bounds(minX, minY, minZ, maxX, maxY, maxZ);
      }

      /**
       * The +1 puts the center midway between the outer faces of the min and max blocks; e.g. minX
       * 0 and maxX 3 give 2.0.
       */
      Vec3 center() {
         return new Vec3((this.minX + this.maxX + 1) * 0.5D, (this.minY + this.maxY + 1) * 0.5D, (this.minZ + this.maxZ + 1) * 0.5D);
      }
   }
}
