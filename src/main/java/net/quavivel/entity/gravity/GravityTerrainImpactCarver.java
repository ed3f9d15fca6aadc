/*
 * Builds work queues that carve impact craters into the terrain, then drains them a bounded number
 * of blocks per call. Callers first build a queue and then call the matching batch method until
 * the queue is empty. Ordinary profiles use queues of positions from buildQueue or
 * buildLayerQueue, drained by processBatch. The planetary profile uses per-chunk cursor records
 * from buildPlanetaryImpactCraterChunkQueue, drained by processPlanetaryCraterChunkBatch. Each
 * layer is a disc whose radius tapers with depth and whose edge is roughened by a seeded position
 * hash, so the same seed and center reproduce the same shape.
 */
package net.quavivel.entity.gravity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.quavivel.data.QuavivelTerrainRules;

public final class GravityTerrainImpactCarver {
   private GravityTerrainImpactCarver() {
   }

   /**
    * Collects the whole crater at once: one layer per Y from the center downward for carveDepth
    * layers, each a disc sized by legacyLayerRadius, then reorders every position by a noisy
    * priority.
    */
   public static Queue<BlockPos> buildQueue(ServerLevel level, BlockPos center, GravityImpactProfile profile, int massBlocks, long seed) {
      List<BlockPos> positions = new ArrayList<>();
      int radius = Math.round(carveRadius(profile, massBlocks));
      int depth = carveDepth(profile, massBlocks);
      boolean planetaryBedrockCarve = isPlanetaryProfile(profile);
      // The planetary profile gets an empty queue here, so for the rest of this method
      // planetaryBedrockCarve is false.
      if (planetaryBedrockCarve) {
         return new ArrayDeque<>();
      } else if (radius <= 0 || depth <= 0) {
         return new ArrayDeque<>();
      } else {
         for(int y = 0; y < depth; ++y) {
            int blockY = center.m_123342_() - y;
            // A layer outside the level's Y range is skipped, but y still advances, so the
            // remaining layers keep their place in the taper.
            if (blockY >= level.m_141937_() && blockY < level.m_151558_()) {
               addLayer(level, positions, center.m_123341_(), blockY, center.m_123343_(), radius, depth, y, seed, planetaryBedrockCarve);
            }
         }

         int sortRadius = radius;
         int sortDepth = depth;
         // The weights are noise 0.58, distance 0.25 and depth 0.17, so removal order is mostly
         // scattered, with a lean toward the center and the top.
         positions.sort(Comparator.comparingDouble(pos -> legacyImpactPriority(pos, center, sortRadius, sortDepth, seed)));
         return new ArrayDeque<>(positions);
      }
   }

   /**
    * Produces a single layer at layerCenter; layerIndex picks where that layer sits in the taper
    * over totalDepth.
    */
   public static Queue<BlockPos> buildLayerQueue(
      ServerLevel level,
      BlockPos layerCenter,
      GravityImpactProfile profile,
      int massBlocks,
      long seed,
      int layerIndex,
      int totalDepth
   ) {
      if (!QuavivelTerrainRules.allows(level, QuavivelTerrainRules.Group.CHIBAKU)) {
         return new ArrayDeque<>();
      }

      List<BlockPos> positions = new ArrayList<>();
      // The multiplier is floored at 0.1, so a carve radius of 20 with a multiplier of 0.05 still
      // gives round(20 * 0.1) = 2.
      int radius = Math.round(carveRadius(profile, massBlocks) * Math.max(0.1F, profile.penetrationRadiusMultiplier));
      int depth = Math.max(1, totalDepth);
      int clampedLayer = Mth.m_14045_(layerIndex, 0, depth - 1);
      // Only layerCenter's own Y is checked against the level range; the layer is flat, so no
      // other Y can occur.
      if (radius <= 0 || layerCenter.m_123342_() < level.m_141937_() || layerCenter.m_123342_() >= level.m_151558_()) {
         return new ArrayDeque<>();
      }

      if (isPlanetaryProfile(profile)) {
         // The planetary profile uses 48% of the radius with a minimum of 8: radius 30 gives
         // round(14.4) = 14, and radius 10 gives 8.
         int planetaryLayerRadius = Math.max(8, Math.round(radius * 0.48F));
         addLayer(
            level,
            positions,
            layerCenter.m_123341_(),
            layerCenter.m_123342_(),
            layerCenter.m_123343_(),
            planetaryLayerRadius,
            depth,
            clampedLayer,
            seed,
            false
         );
         // Sorting by horizontal distance plus up to 0.75 of noise breaks the layer from the
         // middle outward; the non-planetary branch keeps addLayer's dx-then-dz scan order.
         positions.sort(Comparator.comparingDouble(pos -> layerBreakPriority(pos, layerCenter, seed)));
         return new ArrayDeque<>(positions);
      }

      addLayer(level, positions, layerCenter.m_123341_(), layerCenter.m_123342_(), layerCenter.m_123343_(), radius, depth, clampedLayer, seed, false);
      return new ArrayDeque<>(positions);
   }

   /**
    * Creates one cursor record per chunk whose area comes within radius + 3 of the center. All
    * records share the top Y, depth and seed, and each starts with its cursors at zero.
    */
   public static Queue<GravityTerrainImpactCarver.PlanetaryCraterChunk> buildPlanetaryImpactCraterChunkQueue(
      ServerLevel level,
      BlockPos center,
      GravityImpactProfile profile,
      int massBlocks,
      long seed
   ) {
      List<GravityTerrainImpactCarver.PlanetaryCraterChunk> chunks = new ArrayList<>();
      int radius = planetaryImpactRadius(profile, massBlocks);
      if (radius <= 0) {
         return new ArrayDeque<>();
      }

      int centerX = center.m_123341_();
      int centerZ = center.m_123343_();
      // The search passes the center Y, kept inside the level, and the distance from the center
      // down to m_141937_ as the depth that widens the scan window.
      int centerSurfaceY = findSurfaceYForCrater(
         level,
         centerX,
         centerZ,
         Mth.m_14045_(center.m_123342_(), level.m_141937_() + 1, level.m_151558_() - 1),
         Math.max(1, center.m_123342_() - level.m_141937_() + 1)
      );
      // An unloaded center column, or a search that finds nothing above the bottom, yields no
      // crater.
      if (centerSurfaceY <= level.m_141937_()) {
         return new ArrayDeque<>();
      }

      // Layers count down from six blocks above the found surface, and totalDepth then reaches
      // from there to the level bottom.
      int craterTopY = Mth.m_14045_(centerSurfaceY + 6, level.m_141937_() + 1, level.m_151558_() - 1);
      int totalDepth = planetaryCraterDepthToBedrock(level, craterTopY);
      // The chunk range is padded by 16 blocks past the radius; chunkTouchesPlanetaryCrater then
      // drops the chunks that are too far.
      int minChunkX = Math.floorDiv(centerX - radius - 16, 16);
      int maxChunkX = Math.floorDiv(centerX + radius + 16, 16);
      int minChunkZ = Math.floorDiv(centerZ - radius - 16, 16);
      int maxChunkZ = Math.floorDiv(centerZ + radius + 16, 16);
      for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
         for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
            if (chunkTouchesPlanetaryCrater(chunkX, chunkZ, centerX, centerZ, radius)) {
               chunks.add(new GravityTerrainImpactCarver.PlanetaryCraterChunk(chunkX, chunkZ, centerX, craterTopY, centerZ, radius, totalDepth, seed, 0, 0));
            }
         }
      }

      chunks.sort(Comparator.comparingDouble(chunk -> planetaryCraterChunkPriority(chunk, seed)));
      return new ArrayDeque<>(chunks);
   }

   /**
    * Takes chunks from the head and gives each one the block budget still left. Stops when the
    * queue is empty, the block budget is used up, or chunkBudget chunks have been touched. Budgets
    * below 1 count as 1. Returns the number of blocks removed.
    */
   public static int processPlanetaryCraterChunkBatch(
      ServerLevel level,
      Entity owner,
      Queue<GravityTerrainImpactCarver.PlanetaryCraterChunk> queue,
      GravityImpactProfile profile,
      int blockBudget,
      int chunkBudget
   ) {
      if (queue.isEmpty()) {
         return 0;
      }

      if (!QuavivelTerrainRules.allows(level, QuavivelTerrainRules.Group.CHIBAKU)) {
         queue.clear();
         return 0;
      }

      int removed = 0;
      int chunksTouched = 0;
      int safeBlockBudget = Math.max(1, blockBudget);
      int safeChunkBudget = Math.max(1, chunkBudget);
      while (!queue.isEmpty() && removed < safeBlockBudget && chunksTouched < safeChunkBudget) {
         GravityTerrainImpactCarver.PlanetaryCraterChunk chunk = queue.poll();
         GravityTerrainImpactCarver.PlanetaryCraterChunk progressed = processPlanetaryCraterChunk(
            level,
            chunk,
            profile,
            safeBlockBudget - removed
         );
         removed += progressed.lastRemoved();
         chunksTouched++;
         // Unfinished chunks go back to the end of the queue to continue later.
         if (!progressed.complete()) {
            // lastRemoved is reset so a requeued record carries no count from an earlier pass.
            queue.add(progressed.withLastRemoved(0));
         }
      }

      return removed;
   }

   /**
    * Resumes one chunk at its cursors and returns a new record holding the advanced cursors and
    * this pass's removal count. The attempt cap of max(512, 5 * budget), for example 1000 for a
    * budget of 200, bounds the cells examined when few of them can be removed.
    */
   private static GravityTerrainImpactCarver.PlanetaryCraterChunk processPlanetaryCraterChunk(
      ServerLevel level,
      GravityTerrainImpactCarver.PlanetaryCraterChunk chunk,
      GravityImpactProfile profile,
      int budget
   ) {
      int removed = 0;
      int attempts = 0;
      int maxAttempts = Math.max(512, Math.max(1, budget) * 5);
      // cellCursor walks the 16x16 columns of the chunk; layerCursor walks downward from the surface.
      int cellCursor = Mth.m_14045_(chunk.cellCursor(), 0, 256);
      // A negative yCursor is treated as 0.
      int layerCursor = Math.max(0, chunk.yCursor());
      int minY = level.m_141937_();
      int maxY = level.m_151558_() - 1;
      int surfaceY = Mth.m_14045_(chunk.centerSurfaceY(), minY + 1, maxY);
      BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(0, 0, 0);
      while (layerCursor < chunk.totalDepth() && removed < budget && attempts < maxAttempts) {
         int blockY = surfaceY - layerCursor;
         // A layer outside the level's Y range is skipped whole, and its cell scan restarts at 0
         // for the next layer.
         if (blockY < minY || blockY > maxY) {
            layerCursor++;
            cellCursor = 0;
            continue;
         }

         double layerRadius = planetaryCraterLayerRadius(chunk.radius(), chunk.totalDepth(), layerCursor);
         double layerRadiusSq = layerRadius * layerRadius;
         for (; cellCursor < 256 && removed < budget && attempts < maxAttempts; attempts++) {
            // The cell index holds localX in its low four bits and localZ in the next four, so
            // cell 37 gives localX 5 and localZ 2.
            int localX = cellCursor & 15;
            int localZ = cellCursor >> 4 & 15;
            int x = (chunk.chunkX() << 4) + localX;
            int z = (chunk.chunkZ() << 4) + localZ;
            int dx = x - chunk.centerX();
            int dz = z - chunk.centerZ();
            if (isInsidePlanetaryCraterLayer(dx, dz, layerRadius, layerRadiusSq, chunk.centerX(), blockY, chunk.centerZ(), chunk.seed())) {
               mutable.m_122178_(x, blockY, z);
               // Cells that fail canRemove still count as attempts, so protected blocks cannot
               // stall the loop.
               if (canRemove(level, mutable)) {
                  level.m_7731_(mutable, Blocks.f_50016_.m_49966_(), 34);
                  removed++;
               }
            }

            cellCursor++;
         }

         // The layer advances only after all 256 cells are done; if the budget runs out mid-layer,
         // cellCursor stays put and the next call resumes at that cell.
         if (cellCursor >= 256) {
            layerCursor++;
            cellCursor = 0;
         }
      }

      // complete() on the result becomes true once layerCursor reaches totalDepth.
      return new GravityTerrainImpactCarver.PlanetaryCraterChunk(
         chunk.chunkX(),
         chunk.chunkZ(),
         chunk.centerX(),
         chunk.centerSurfaceY(),
         chunk.centerZ(),
         chunk.radius(),
         chunk.totalDepth(),
         chunk.seed(),
         cellCursor,
         layerCursor,
         removed
      );
   }

   /**
    * The raw radius is raised to at least 72 before the 70 and 96 bounds apply, so a small profile
    * still yields a 72-block crater.
    */
   public static int planetaryImpactRadius(GravityImpactProfile profile, int massBlocks) {
      int rawRadius = Math.round(carveRadius(profile, massBlocks));
      return Mth.m_14045_(Math.max(rawRadius, 72), 70, 96);
   }

   /**
    * Counts layers from surfaceY down to m_141937_ inclusive: a surface of 70 above a bottom of
    * -64 gives 135.
    */
   public static int planetaryCraterDepthToBedrock(ServerLevel level, int surfaceY) {
      return Math.max(1, Mth.m_14045_(surfaceY - level.m_141937_() + 1, 1, level.m_151558_() - level.m_141937_()));
   }

   public static int planetaryCraterFloorY(ServerLevel level) {
      return level.m_141937_() + 1;
   }

   /**
    * Scans downward from 28 above the fallback Y and returns the first Y where m_60795_ is false;
    * an unloaded anchor returns m_141937_.
    */
   private static int findSurfaceYForCrater(ServerLevel level, int x, int z, int fallbackSurfaceY, int totalDepth) {
      BlockPos chunkAnchor = new BlockPos(x, fallbackSurfaceY, z);
      if (!level.m_46805_(chunkAnchor)) {
         return level.m_141937_();
      }

      int minY = level.m_141937_();
      int maxY = level.m_151558_() - 1;
      int y = Mth.m_14045_(fallbackSurfaceY + 28, minY + 1, maxY);
      BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(x, y, z);
      // The scan covers at least 32 blocks below the fallback, or totalDepth if that is larger.
      int floor = Math.max(minY, fallbackSurfaceY - Math.max(32, totalDepth));
      while (y > floor) {
         mutable.m_122178_(x, y, z);
         if (!level.m_8055_(mutable).m_60795_()) {
            return y;
         }

         y--;
      }

      return Math.max(minY, y);
   }

   /**
    * Tests the chunk's point closest to the center: for a chunk spanning x 32 to 47 and a center x
    * of 10, closestX is 32 and dx is 22.
    */
   private static boolean chunkTouchesPlanetaryCrater(int chunkX, int chunkZ, int centerX, int centerZ, int radius) {
      int minX = chunkX << 4;
      int minZ = chunkZ << 4;
      int maxX = minX + 15;
      int maxZ = minZ + 15;
      int closestX = Mth.m_14045_(centerX, minX, maxX);
      int closestZ = Mth.m_14045_(centerZ, minZ, maxZ);
      double dx = closestX - centerX;
      double dz = closestZ - centerZ;
      return dx * dx + dz * dz <= (radius + 3.0) * (radius + 3.0);
   }

   /**
    * A cell must lie inside the disc and have a squared-distance ratio at most 0.96 plus noise in
    * the range -0.08 to +0.08. Because the disc test comes first, the effective edge lies between
    * 0.88 and 1.0.
    */
   private static boolean isInsidePlanetaryCraterLayer(int dx, int dz, double layerRadius, double layerRadiusSq, int centerX, int blockY, int centerZ, long seed) {
      double distSq = dx * dx + dz * dz;
      if (distSq > layerRadiusSq) {
         return false;
      }

      double normalized = distSq / Math.max(1.0, layerRadiusSq);
      double edgeNoise = (noise(centerX + dx, blockY, centerZ + dz, seed) - 0.5) * 0.16;
      return normalized <= 0.96 + edgeNoise;
   }

   /**
    * Holds full width for the top 18% of depth, then narrows along a bowl, with a small core kept
    * near the bottom. For radius 80 and depth 101, layer 50 gives t 0.5, shoulder 0.719 and bowl
    * 0.892, so about 51.3. The last layer gives 0.28 * 0.424, so about 9.5.
    */
   private static double planetaryCraterLayerRadius(int radius, int depth, int layer) {
      if (depth <= 1) {
         return Math.max(2.0, radius);
      }

      double t = Mth.m_14008_((double)layer / (depth - 1), 0.0, 1.0);
      double shoulder = t < 0.18 ? 1.0 : 1.0 - (t - 0.18) / 0.82 * 0.72;
      double bowl = Math.sqrt(Math.max(0.0, 1.0 - t * t * 0.82));
      double core = 0.055 + (1.0 - t) * 0.10;
      double factor = Math.max(core, shoulder * bowl);
      return Math.max(3.0, radius * Mth.m_14008_(factor, 0.055, 1.0));
   }

   /**
    * Orders chunks by their center's Manhattan distance as a fraction of the radius, weighted
    * 0.76, plus 0.05 for each fifth-of-radius ring, plus up to 0.18 of noise. A distance of 40 at
    * radius 80 gives 0.38 + 0.10 before noise.
    */
   private static double planetaryCraterChunkPriority(GravityTerrainImpactCarver.PlanetaryCraterChunk chunk, long seed) {
      double chunkCenterX = (chunk.chunkX() << 4) + 7.5;
      double chunkCenterZ = (chunk.chunkZ() << 4) + 7.5;
      double dx = chunkCenterX - chunk.centerX();
      double dz = chunkCenterZ - chunk.centerZ();
      double manhattan = (Math.abs(dx) + Math.abs(dz)) / Math.max(1.0, chunk.radius());
      double ring = Math.floor(manhattan * 5.0) * 0.05;
      return manhattan * 0.76 + ring + noise(chunk.chunkX(), chunk.centerSurfaceY(), chunk.chunkZ(), seed) * 0.18;
   }

   /**
    * Matches the profile id exactly, and a null profile counts as not planetary.
    */
   private static boolean isPlanetaryProfile(GravityImpactProfile profile) {
      return profile != null && "planetary_devastation_large_impact".equals(profile.id);
   }

   /**
    * Scans a square around the center sized from layerRadius and keeps points whose
    * squared-distance ratio is at most 0.92 plus up to 0.14 of noise. The noise here is never
    * negative, so it can only widen the edge.
    */
   private static void addLayer(
      ServerLevel level,
      List<BlockPos> queue,
      int centerX,
      int blockY,
      int centerZ,
      int radius,
      int depth,
      int layerIndex,
      long seed,
      boolean planetaryBedrockCarve
   ) {
      double layerRadius = planetaryBedrockCarve
         ? planetaryBedrockLayerRadius(radius, depth, layerIndex)
         : legacyLayerRadius(radius, depth, layerIndex);
      double layerRadiusSq = layerRadius * layerRadius;
      int layerLimit = Math.max(1, Mth.m_14165_(layerRadius));
      for (int dx = -layerLimit; dx <= layerLimit; dx++) {
         for (int dz = -layerLimit; dz <= layerLimit; dz++) {
            double distSq = dx * dx + dz * dz;
            if (distSq > layerRadiusSq) {
               continue;
            }

            double edgeNoise = noise(centerX + dx, blockY, centerZ + dz, seed) * 0.14;
            double normalized = distSq / Math.max(1.0, layerRadiusSq);
            if (normalized <= 0.92 + edgeNoise) {
               queue.add(new BlockPos(centerX + dx, blockY, centerZ + dz));
            }
         }
      }
   }

   /**
    * Tapers the layers to no less than 56% of the radius. For radius 10 and depth 5, layer 2 gives
    * 9.25, and the last layer gives 0.648 * 0.882, so about 5.72.
    */
   private static double legacyLayerRadius(int radius, int depth, int y) {
      if (depth <= 1) {
         return Math.max(1.0, radius);
      }

      double t = Mth.m_14008_((double)y / (depth - 1), 0.0, 1.0);
      double spherical = Math.sqrt(Math.max(0.0, 1.0 - t * t * 0.58));
      double shoulder = 1.0 - Math.max(0.0, t - 0.72) * 0.42;
      double radiusFactor = Mth.m_14008_(spherical * shoulder, 0.56, 1.0);
      return Math.max(2.0, radius * radiusFactor);
   }

   /**
    * For radius 40 and depth 11, layer 5 gives t 0.5, shoulder 0.727 and curve 0.788, so about
    * 22.9.
    */
   private static double planetaryBedrockLayerRadius(int radius, int depth, int y) {
      if (depth <= 1) {
         return Math.max(1.0, radius);
      }

      double t = Mth.m_14008_((double)y / (depth - 1), 0.0, 1.0);
      double shoulder = t < 0.22 ? 1.0 : 1.0 - (t - 0.22) / 0.78 * 0.76;
      double curve = 1.0 - Math.pow(t, 1.55) * 0.62;
      double factor = Mth.m_14008_(shoulder * curve, 0.16, 1.0);
      return Math.max(2.0, radius * factor);
   }

   /**
    * Uses the profile's per-tick block count as the budget, with a minimum of 1.
    */
   public static int processBatch(ServerLevel level, Entity owner, Queue<BlockPos> queue, GravityImpactProfile profile) {
      return processBatch(level, owner, queue, profile, Math.max(1, profile.terrainCarveBlocksPerTick));
   }

   /**
    * Polls up to four times the budget: with a budget of 50, up to 200 positions. Positions that
    * fail canRemove are consumed and dropped, not retried.
    */
   public static int processBatch(ServerLevel level, Entity owner, Queue<BlockPos> queue, GravityImpactProfile profile, int budget) {
      if (queue.isEmpty()) {
         return 0;
      } else if (!QuavivelTerrainRules.allows(level, QuavivelTerrainRules.Group.CHIBAKU)) {
         queue.clear();
         return 0;
      } else {
         int removed = 0;
         int attempts = 0;
         int safeBudget = Math.max(1, budget);

         while (!queue.isEmpty() && removed < safeBudget && attempts < safeBudget * 4) {
            attempts++;
            BlockPos pos = queue.poll();
            if (canRemove(level, pos)) {
               int flags = isPlanetaryProfile(profile) ? 50 : 3;
               level.m_7731_(pos, Blocks.f_50016_.m_49966_(), flags);
               removed++;
            }
         }

         return removed;
      }
   }

   public static float carveRadius(GravityImpactProfile profile, int massBlocks) {
      // Grows linearly with mass in units of 1024 blocks, and negative mass adds nothing: base 4,
      // per-1024 rate 2 and mass 2048 give 8, before the cap at terrainCarveMaxRadius.
      float scaled = profile.terrainCarveRadius + profile.terrainCarveRadiusPer1024Blocks * Math.max(0.0F, massBlocks / 1024.0F);
      return Mth.m_14036_(scaled, 0.0F, profile.terrainCarveMaxRadius);
   }

   public static int carveDepth(GravityImpactProfile profile, int massBlocks) {
      // Negative growth from the rounded per-1024 term is dropped, so depth never falls below the
      // base value before the 0 to max bounds apply.
      int scaled = profile.terrainCarveDepth + Math.max(0, Math.round(profile.terrainCarveDepthPer1024Blocks * (massBlocks / 1024.0F)));
      return Mth.m_14045_(scaled, 0, profile.terrainCarveMaxDepth);
   }

   public static int penetrationDepth(GravityImpactProfile profile, int massBlocks) {
      // Follows the same pattern as carveDepth, using the penetration fields.
      int scaled = profile.basePenetrationDepth + Math.max(0, Math.round(profile.penetrationDepthPer1024Blocks * (massBlocks / 1024.0F)));
      return Mth.m_14045_(scaled, 0, profile.maxPenetrationDepth);
   }

   public static int postCarveSinkDepth(GravityImpactProfile profile, int massBlocks) {
      // The sink is a fraction of carveDepth: a depth of 10 with a ratio of 0.3 gives 3, capped at
      // postCarveMaxSinkDepth, and a negative ratio or cap is treated as 0.
      int carvedDepth = carveDepth(profile, massBlocks);
      int sink = Math.round(carvedDepth * Math.max(0.0F, profile.postCarveSinkRatio));
      return Mth.m_14045_(sink, 0, Math.max(0, profile.postCarveMaxSinkDepth));
   }

   /**
    * Combines horizontal distance in blocks with up to 0.75 of noise, so only cells at nearly the
    * same distance swap order.
    */
   private static double layerBreakPriority(BlockPos pos, BlockPos center, long seed) {
      double dx = pos.m_123341_() - center.m_123341_();
      double dz = pos.m_123343_() - center.m_123343_();
      double dist = Math.sqrt(dx * dx + dz * dz);
      return dist + noise(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), seed) * 0.75;
   }

   private static double legacyImpactPriority(BlockPos pos, BlockPos center, int radius, int depth, long seed) {
      double dx = pos.m_123341_() - center.m_123341_();
      double dz = pos.m_123343_() - center.m_123343_();
      double dist = Math.sqrt(dx * dx + dz * dz) / Math.max(1.0, radius);
      // For example, a cell 5 from the center at radius 10 and two layers down at depth 8 scores
      // 0.125 + 0.0425 + 0.58 * noise.
      double layer = Math.abs(center.m_123342_() - pos.m_123342_()) / Math.max(1.0, depth);
      return noise(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), seed) * 0.58 + dist * 0.25 + layer * 0.17;
   }

   /**
    * Positions outside the level's Y range, or where m_46805_ is false, are refused; otherwise
    * GravityBlockSafety decides.
    */
   private static boolean canRemove(ServerLevel level, BlockPos pos) {
      if (pos.m_123342_() >= level.m_141937_() && pos.m_123342_() < level.m_151558_() && level.m_46805_(pos)) {
         BlockState state = level.m_8055_(pos);
         return GravityBlockSafety.canRemoveForGravity(level, pos, state);
      } else {
         return false;
      }
   }

   // Deterministic positional hash mapped to [0, 1].
   private static double noise(int x, int y, int z, long seed) {
      long value = seed ^ x * 341873128712L ^ y * 132897987541L ^ z * 42317861L;
      value ^= value >>> 33;
      value *= -49064778989728563L;
      value ^= value >>> 33;
      // Only the low 10 bits are kept, so the result takes 1024 evenly spaced values.
      return (value & 1023L) / 1023.0;
   }

   /**
    * Holds the immutable resume state of one chunk; each processing pass returns a fresh record
    * rather than changing this one.
    */
   public static record PlanetaryCraterChunk(
      int chunkX, int chunkZ, int centerX, int centerSurfaceY, int centerZ, int radius, int totalDepth, long seed, int cellCursor, int yCursor, int lastRemoved
   ) {
      /**
       * New records start with a lastRemoved count of 0.
       */
      public PlanetaryCraterChunk(
         int chunkX, int chunkZ, int centerX, int centerSurfaceY, int centerZ, int radius, int totalDepth, long seed, int cellCursor, int yCursor
      ) {
         this(chunkX, chunkZ, centerX, centerSurfaceY, centerZ, radius, totalDepth, seed, cellCursor, yCursor, 0);
      }

      public boolean complete() {
         return this.yCursor >= this.totalDepth;
      }

      /**
       * Copies the record, replacing only the removal count.
       */
      public GravityTerrainImpactCarver.PlanetaryCraterChunk withLastRemoved(int removed) {
         return new GravityTerrainImpactCarver.PlanetaryCraterChunk(
            this.chunkX,
            this.chunkZ,
            this.centerX,
            this.centerSurfaceY,
            this.centerZ,
            this.radius,
            this.totalDepth,
            this.seed,
            this.cellCursor,
            this.yCursor,
            removed
         );
      }
   }
}
