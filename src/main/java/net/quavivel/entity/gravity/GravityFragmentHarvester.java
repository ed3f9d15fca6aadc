/*
 * Chooses a spot near a gravity core and gathers a fragment of world blocks there for capture.
 * findNextCandidate first checks the mob-griefing event when the profile asks for it.
 * findHarvestCenters then samples columns on configured square rings plus random points in a disc,
 * keeps at most one block per column, filters and sorts them by surfaceScore. For each center in
 * turn, collectSurfaceFragmentPositions builds a cube of capturable blocks, adds optional bamboo,
 * a connected tree with leaves and blocks likely left hanging, and drops protected and reserved
 * positions; limitFragmentPositions trims the result, and the first one reaching the minimum size
 * wins. The profile id "planetary_devastation_large" switches column choice and scoring to a
 * deeper mode that is less tied to the surface.
 */
package net.quavivel.entity.gravity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Only static methods; the private constructor stops instances, and the passed-in sets are only
 * read here.
 */
public final class GravityFragmentHarvester {
   /**
    * Convenience overload: no owner for the griefing event, and the profile's maximum harvest
    * radius as the search radius.
    */
   public static Optional<GravityFragmentHarvester.HarvestCandidate> findNextCandidate(ServerLevel level, BlockPos corePos, GravityMassProfile profile, Set<BlockPos> protectedBlocks, Set<BlockPos> reservedBlocks, RandomSource random) {
      return findNextCandidate(level, null, corePos, profile, protectedBlocks, reservedBlocks, random, profile.harvestMaxRadius);
   }

   /**
    * Same as above but with an explicit search radius, which the full overload bounds to the
    * profile's radius limits.
    */
   public static Optional<GravityFragmentHarvester.HarvestCandidate> findNextCandidate(ServerLevel level, BlockPos corePos, GravityMassProfile profile, Set<BlockPos> protectedBlocks, Set<BlockPos> reservedBlocks, RandomSource random, double searchRadius) {
      return findNextCandidate(level, null, corePos, profile, protectedBlocks, reservedBlocks, random, searchRadius);
   }

   /**
    * Overload with an owner for the griefing event, searching out to the profile's maximum harvest
    * radius.
    */
   public static Optional<GravityFragmentHarvester.HarvestCandidate> findNextCandidate(ServerLevel level, Entity owner, BlockPos corePos, GravityMassProfile profile, Set<BlockPos> protectedBlocks, Set<BlockPos> reservedBlocks, RandomSource random) {
      return findNextCandidate(level, owner, corePos, profile, protectedBlocks, reservedBlocks, random, profile.harvestMaxRadius);
   }

   /**
    * Returns empty when griefing is refused, when no center is found, or when no center yields at
    * least minBlocksPerFragment blocks after trimming. Centers are tried in score order, so the
    * first success is the best-ranked usable one.
    */
   public static Optional<GravityFragmentHarvester.HarvestCandidate> findNextCandidate(
      ServerLevel level, Entity owner, BlockPos corePos, GravityMassProfile profile, Set<BlockPos> protectedBlocks, Set<BlockPos> reservedBlocks, RandomSource random, double searchRadius
   ) {
      // The event is consulted only when respectMobGriefing is set; owner may be null when an
      // overload without one was used.
      if (profile.respectMobGriefing && !ForgeEventFactory.getMobGriefingEvent(level, owner)) {
         return Optional.empty();
      } else {
         // Search radius is kept within the profile's harvest radius bounds
         List<BlockPos> centers = findHarvestCenters(
            level, corePos, profile, protectedBlocks, reservedBlocks, random, Mth.m_14008_(searchRadius, profile.harvestMinRadius, profile.harvestMaxRadius)
         );

         for (BlockPos center : centers) {
            // A fresh fragment size is drawn for every center, so a center that fails is not
            // retried with the size that failed before.
            int size = profile.fragmentMinSize + random.m_188503_(profile.fragmentMaxSize - profile.fragmentMinSize + 1);
            GravityFragmentHarvester.FragmentSelection selection = collectSurfaceFragmentPositions(level, center, size, profile, protectedBlocks, reservedBlocks);
            // Trimming happens before the size check, so a cap below minBlocksPerFragment would
            // reject every center.
            List<BlockPos> affected = limitFragmentPositions(level, center, selection.blocks, profile.maxBlocksPerFragment);
            if (affected.size() >= profile.minBlocksPerFragment) {
               return Optional.of(new GravityFragmentHarvester.HarvestCandidate(center, size, selection.treeDetected, selection.bambooDetected, affected));
            }
         }

         return Optional.empty();
      }
   }

   /**
    * Produces up to maxCandidateAttempts center blocks, best first, or an empty list when no
    * sampled column held a usable block.
    */
   private static List<BlockPos> findHarvestCenters(
      ServerLevel level, BlockPos core, GravityMassProfile profile, Set<BlockPos> protectedBlocks, Set<BlockPos> reservedBlocks, RandomSource random, double searchRadius
   ) {
      // The linked set drops columns that resolve to the same block twice and keeps sampling
      // order; the later stable sort lets tied scores stay in that order, rings before random
      // points.
      LinkedHashSet<BlockPos> candidates = new LinkedHashSet<>();

      // Sample columns along the square outline of each configured ring
      for (int radius : profile.harvestRings) {
         // Rings up to one block past the search radius are kept, so with searchRadius 10 a ring
         // of 11 is sampled but a ring of 12 is not.
         if (!(radius > searchRadius + 1.0)) {
            if (radius == 0) {
               addHarvestCandidate(level, candidates, core, core.m_123341_(), core.m_123343_(), profile, protectedBlocks, reservedBlocks);
            } else {
               // Spacing is at least 4 blocks and grows with the ring. For radius 12 the step is
               // 6: the two edges at z ±12 take dx -12, -6, 0, 6, 12, and the two at x ±12 take dz
               // -6, 0, 6. For radius 5 the step is 4 and dx runs -5, -1, 3, so that ring's
               // positive corners are not sampled.
               int step = Math.max(4, radius / 2);

               for (int dx = -radius; dx <= radius; dx += step) {
                  addHarvestCandidate(level, candidates, core, core.m_123341_() + dx, core.m_123343_() + radius, profile, protectedBlocks, reservedBlocks);
                  addHarvestCandidate(level, candidates, core, core.m_123341_() + dx, core.m_123343_() - radius, profile, protectedBlocks, reservedBlocks);
               }

               // The side edges start and end one step inside the corners so columns on the first
               // two edges are not scanned again.
               for (int dz = -radius + step; dz <= radius - step; dz += step) {
                  addHarvestCandidate(level, candidates, core, core.m_123341_() + radius, core.m_123343_() + dz, profile, protectedBlocks, reservedBlocks);
                  addHarvestCandidate(level, candidates, core, core.m_123341_() - radius, core.m_123343_() + dz, profile, protectedBlocks, reservedBlocks);
               }
            }
         }
      }

      // Additional random columns, uniformly distributed over the search disc
      for (int i = 0; i < profile.maxCandidateColumns; i++) {
         double angle = random.m_188500_() * 3.141592653589793 * 2.0;
         // The square root of the random fraction spreads points evenly by area; a plain fraction
         // would crowd them toward the core.
         double distance = Math.sqrt(random.m_188500_()) * searchRadius;
         int x = core.m_123341_() + Mth.m_14107_(Math.cos(angle) * distance);
         int z = core.m_123343_() + Mth.m_14107_(Math.sin(angle) * distance);
         addHarvestCandidate(level, candidates, core, x, z, profile, protectedBlocks, reservedBlocks);
      }

      if (candidates.isEmpty()) {
         return List.of();
      } else {
         // The candidate set is non-empty here, so the fallback to the core height is not taken.
         int highestSurface = candidates.stream().mapToInt(Vec3i::m_123342_).max().orElse(core.m_123342_());
         // The allowed drop below the highest candidate grows by 0.08 blocks per block of search
         // radius, held between surfaceSearchBand and maxSurfaceSearchBand.
         int surfaceBand = Mth.m_14045_(
            profile.surfaceSearchBand + Mth.m_14107_(searchRadius * 0.08), profile.surfaceSearchBand, profile.maxSurfaceSearchBand
         );
         List<BlockPos> sorted = new ArrayList<>();
         boolean planetary = isPlanetaryProfile(profile);

         for (BlockPos candidate : candidates) {
            int layerDrop = Math.max(0, highestSurface - candidate.m_123342_());
            // Outside the planetary mode, candidates lying too far below the highest one are
            // dropped. Example: highest at y 70 with a band of 4 keeps y 66 but drops y 64, whose
            // drop is 6.
            if (planetary || layerDrop <= surfaceBand) {
               sorted.add(candidate);
            }
         }

         // If filtering left nothing, all candidates are kept so the search can still go on.
         if (sorted.isEmpty()) {
            sorted.addAll(candidates);
         }

         // Ascending sort: the lowest score, meaning the best mix of block priority, nearness and
         // height, comes first.
         sorted.sort(Comparator.comparingDouble(pos -> surfaceScore(level, pos, core, highestSurface, profile)));
         // The sublist is copied so the returned list does not stay a view over the full sorted
         // list.
         return sorted.size() > profile.maxCandidateAttempts ? new ArrayList<>(sorted.subList(0, profile.maxCandidateAttempts)) : sorted;
      }
   }

   /**
    * A column adds at most one block, and adds nothing when its scan returns null.
    */
   private static void addHarvestCandidate(
      ServerLevel level, Set<BlockPos> candidates, BlockPos core, int x, int z, GravityMassProfile profile, Set<BlockPos> protectedBlocks, Set<BlockPos> reservedBlocks
   ) {
      BlockPos candidate = findBestBlockInColumn(level, core, x, z, profile, protectedBlocks, reservedBlocks);
      if (candidate != null) {
         candidates.add(candidate.m_7949_());
      }
   }

   /**
    * Outside the planetary mode, the column is scanned from the top of its allowed range and the
    * first block passing all filters with a priority penalty of 100 or less is returned. The first
    * filtered block with a higher penalty is kept as a fallback.
    */
   private static BlockPos findBestBlockInColumn(
      ServerLevel level, BlockPos core, int x, int z, GravityMassProfile profile, Set<BlockPos> protectedBlocks, Set<BlockPos> reservedBlocks
   ) {
      if (isPlanetaryProfile(profile)) {
         return findBestPlanetaryBlockInColumn(level, core, x, z, profile, protectedBlocks, reservedBlocks);
      } else {
         // The range is the core height plus harvestUpRange and minus harvestDownRange, kept two
         // blocks inside the world's height limits.
         int maxY = Math.min(level.m_151558_() - 2, core.m_123342_() + profile.harvestUpRange);
         int minY = Math.max(level.m_141937_() + 2, core.m_123342_() - profile.harvestDownRange);
         BlockPos fallback = null;
         int visited = 0;

         // Scan downward from the top of the range, taking the first suitable block
         for (int y = maxY; y >= minY && visited < profile.harvestVerticalStepLimit(); visited++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            if (!protectedBlocks.contains(pos)
               && !reservedBlocks.contains(pos)
               && isBreakableCandidate(level, pos, state, profile)
               && !isFoliageOrDecoration(state)
               && !isBambooPlant(state)) {
               // Foliage, decoration and bamboo were filtered out just above, and the remaining
               // penalty levels are 0, 25 and 100.
               if (blockPriorityPenalty(state) <= 100.0) {
                  return pos.m_7949_();
               }

               if (fallback == null) {
                  fallback = pos.m_7949_();
               }
            }

            y--;
         }

         return fallback;
      }
   }

   /**
    * Planetary mode scores every passing block in the column instead of taking the first, and
    * returns the lowest-scoring one, or null.
    */
   private static BlockPos findBestPlanetaryBlockInColumn(
      ServerLevel level, BlockPos core, int x, int z, GravityMassProfile profile, Set<BlockPos> protectedBlocks, Set<BlockPos> reservedBlocks
   ) {
      int maxY = Math.min(level.m_151558_() - 2, core.m_123342_() + profile.harvestUpRange);
      int minY = Math.max(level.m_141937_() + 2, core.m_123342_() - profile.harvestDownRange);
      // Planetary harvesting prefers blocks well below the core rather than the surface
      int preferredY = Math.max(minY, core.m_123342_() - Math.max(36, Math.round(profile.harvestDownRange * 0.62F)));
      BlockPos best = null;
      double bestScore = Double.MAX_VALUE;
      int visited = 0;

      for (int y = maxY; y >= minY && visited < profile.harvestVerticalStepLimit(); y--, visited++) {
         BlockPos pos = new BlockPos(x, y, z);
         BlockState state = level.m_8055_(pos);
         if (!protectedBlocks.contains(pos) && !reservedBlocks.contains(pos) && isBreakableCandidate(level, pos, state, profile)) {
            if (!isFoliageOrDecoration(state) && !isBambooPlant(state)) {
               int depthFromTop = Math.max(0, maxY - y);
               // Score is the block penalty, plus 0.34 per block away from preferredY, minus 0.055
               // per block below the scan top, with that depth bonus capped at 96 blocks (5.28).
               // Example: a penalty-0 block at preferredY and 30 blocks down scores 0 + 0 − 1.65 =
               // −1.65.
               double score = blockPriorityPenalty(state) + Math.abs(y - preferredY) * 0.34 - Math.min(depthFromTop, 96) * 0.055;
               // Strict comparison means that on a tie the higher block, seen first, is kept.
               if (score < bestScore) {
                  bestScore = score;
                  best = pos.m_7949_();
               }
            }
         }
      }

      return best;
   }

   /**
    * Order matters: the cube, bamboo and tree are gathered first so the debris scan sees the whole
    * region to be removed. Protected and reserved positions are stripped last so that no source
    * can add them.
    */
   private static GravityFragmentHarvester.FragmentSelection collectSurfaceFragmentPositions(
      ServerLevel level, BlockPos centerPos, int size, GravityMassProfile profile, Set<BlockPos> protectedBlocks, Set<BlockPos> reservedBlocks
   ) {
      LinkedHashSet<BlockPos> affected = new LinkedHashSet<>(collectFragmentPositions(level, centerPos, size, profile));
      // Short-circuit evaluation skips the bamboo search when the profile disallows bamboo.
      boolean bambooDetected = profile.allowBamboo && collectNearbyBamboo(level, centerPos, affected, profile);
      BlockPos trunk = profile.allowTrees ? findNearbyTreeTrunk(level, centerPos, profile) : null;
      boolean treeDetected = trunk != null;
      if (trunk != null) {
         // A second cube around the trunk base pulls in ground and nearby blocks, and the flood
         // fill then adds the rest of the tree.
         affected.addAll(collectFragmentPositions(level, trunk, size, profile));
         collectConnectedTree(level, trunk, affected, profile);
      }

      collectLikelyFloatingDebris(level, affected, profile);
      affected.removeIf(pos -> protectedBlocks.contains(pos) || reservedBlocks.contains(pos));
      return new GravityFragmentHarvester.FragmentSelection(new ArrayList<>(affected), treeDetected, bambooDetected);
   }

   /**
    * Returns whether any bamboo was seen, which can be true even when nothing new was added
    * because the stalks were already in affected. Each loop level checks the shared
    * maxBambooBlocks budget so the search stops once it is spent.
    */
   private static boolean collectNearbyBamboo(ServerLevel level, BlockPos centerPos, Set<BlockPos> affected, GravityMassProfile profile) {
      int added = 0;
      boolean detected = false;

      // Height layers are the outermost loop, so the lowest layer is searched completely, nearest
      // ring first, before the next layer up.
      for (int y = -profile.bambooSearchDown; y <= profile.bambooSearchUp && added < profile.maxBambooBlocks; y++) {
         for (int radius = 0; radius <= profile.bambooSearchRadius && added < profile.maxBambooBlocks; radius++) {
            for (int dx = -radius; dx <= radius && added < profile.maxBambooBlocks; dx++) {
               for (int dz = -radius; dz <= radius && added < profile.maxBambooBlocks; dz++) {
                  // Only visit the outline of each square ring, nearest rings first
                  if (Math.max(Math.abs(dx), Math.abs(dz)) == radius) {
                     BlockPos pos = centerPos.m_7918_(dx, y, dz);
                     if (isBambooPlant(level.m_8055_(pos))) {
                        detected = true;
                        // Bamboo found again from another layer resolves to the same base;
                        // affected.add skips positions already present, so only new blocks are
                        // charged to the budget.
                        BlockPos base = findBambooBase(level, pos);
                        added += collectBambooColumn(level, base, affected, profile.maxBambooBlocks - added, profile);
                     }
                  }
               }
            }
         }
      }

      return detected;
   }

   /**
    * Walks down at most 32 steps while the block beneath is bamboo, stopping above the world's
    * minimum height plus one. All of the work sits in the loop header.
    */
   private static BlockPos findBambooBase(ServerLevel level, BlockPos pos) {
      BlockPos base = pos;

      int guard;
      for (guard = 0;
         guard++ < 32 && base.m_123342_() > level.m_141937_() + 1 && isBambooPlant(level.m_8055_(base.m_7495_()));
         base = base.m_7495_()
      ) {
      }

      return base.m_7949_();
   }

   /**
    * Climbs from the base for at most 48 steps, or until one below the world's top. It stops at
    * the first block that is not bamboo or not capturable and returns how many positions were
    * newly added within the budget.
    */
   private static int collectBambooColumn(ServerLevel level, BlockPos base, Set<BlockPos> affected, int budget, GravityMassProfile profile) {
      int added = 0;
      BlockPos cursor = base;

      for (int i = 0; i < 48 && added < budget && cursor.m_123342_() < level.m_151558_() - 1; cursor = cursor.m_7494_()) {
         BlockState state = level.m_8055_(cursor);
         if (!isBambooPlant(state) || !isBreakableCandidate(level, cursor, state, profile)) {
            break;
         }

         if (affected.add(cursor.m_7949_())) {
            added++;
         }

         // The step counter is raised here because the loop header's update slot moves the cursor
         // upward.
         i++;
      }

      return added;
   }

   /**
    * Returns the base of the first log found, in bottom-layer-first and nearest-ring order, or
    * null when the search box holds none.
    */
   private static BlockPos findNearbyTreeTrunk(ServerLevel level, BlockPos centerPos, GravityMassProfile profile) {
      for (int y = -profile.treeSearchDown; y <= profile.treeSearchUp; y++) {
         for (int radius = 0; radius <= profile.treeSearchRadius; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
               for (int dz = -radius; dz <= radius; dz++) {
                  if (Math.max(Math.abs(dx), Math.abs(dz)) == radius) {
                     BlockPos pos = centerPos.m_7918_(dx, y, dz);
                     if (level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) {
                        return findTreeBase(level, pos);
                     }
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * Same downward walk as findBambooBase, but following the log tag, with the same 32-step and
    * minimum-height limits.
    */
   private static BlockPos findTreeBase(ServerLevel level, BlockPos logPos) {
      BlockPos base = logPos;

      int guard;
      for (guard = 0;
         guard++ < 32
            && base.m_123342_() > level.m_141937_() + 1
            && level.m_8055_(base.m_7495_()).m_204336_(BlockTags.f_13106_);
         base = base.m_7495_()
      ) {
      }

      return base.m_7949_();
   }

   /**
    * The flood fill follows all 26 neighbours but stays within a box from one below the base to 36
    * above it and 7 blocks either side in x and z. maxTreeLogBlocks caps how many logs are
    * accepted.
    */
   private static void collectConnectedTree(ServerLevel level, BlockPos base, Set<BlockPos> affected, GravityMassProfile profile) {
      ArrayDeque<BlockPos> queue = new ArrayDeque<>();
      Set<BlockPos> seen = new LinkedHashSet<>();
      queue.add(base);
      seen.add(base);
      int logs = 0;

      // Flood fill connected logs within a bounded box around the trunk base
      while (!queue.isEmpty() && logs < profile.maxTreeLogBlocks) {
         BlockPos pos = queue.removeFirst();
         BlockState state = level.m_8055_(pos);
         if (state.m_204336_(BlockTags.f_13106_) && isBreakableCandidate(level, pos, state, profile)) {
            // logs counts every accepted log, even one the cube already added, so the cap limits
            // logs visited, not logs newly added.
            affected.add(pos.m_7949_());
            logs++;

            for (int oy = -1; oy <= 1; oy++) {
               for (int ox = -1; ox <= 1; ox++) {
                  for (int oz = -1; oz <= 1; oz++) {
                     if (ox != 0 || oy != 0 || oz != 0) {
                        BlockPos next = pos.m_7918_(ox, oy, oz);
                        // seen.add is tested before the block is read, so each position is read at
                        // most once, including non-log positions that are then never queued.
                        if (next.m_123342_() >= base.m_123342_() - 1
                           && next.m_123342_() <= base.m_123342_() + 36
                           && Math.abs(next.m_123341_() - base.m_123341_()) <= 7
                           && Math.abs(next.m_123343_() - base.m_123343_()) <= 7
                           && seen.add(next.m_7949_())
                           && level.m_8055_(next).m_204336_(BlockTags.f_13106_)) {
                           queue.add(next.m_7949_());
                        }
                     }
                  }
               }
            }
         }
      }

      int leaves = 0;

      // Gather leaves around every collected log
      for (BlockPos log : new ArrayList<>(affected)) {
         if (level.m_8055_(log).m_204336_(BlockTags.f_13106_)) {
            // The window spans one below to two above and two blocks either side (4 × 5 × 5 = 100
            // positions per log), and all logs share the maxTreeLeafBlocks budget.
            for (int y = -1; y <= 2 && leaves < profile.maxTreeLeafBlocks; y++) {
               for (int x = -2; x <= 2 && leaves < profile.maxTreeLeafBlocks; x++) {
                  for (int z = -2; z <= 2 && leaves < profile.maxTreeLeafBlocks; z++) {
                     BlockPos leaf = log.m_7918_(x, y, z);
                     BlockState state = level.m_8055_(leaf);
                     if (state.m_204336_(BlockTags.f_13035_)
                        && isBreakableCandidate(level, leaf, state, profile)
                        && affected.add(leaf.m_7949_())) {
                        leaves++;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * The bounding box is taken once from the current fragment. The scan runs from one below it,
    * not lower than the world's minimum height plus one, up to 10 above it, and 2 blocks wider on
    * each side. Blocks added during the scan count as removed for later checks, so hanging blocks
    * stacked on one another can be picked up in upward order.
    */
   private static void collectLikelyFloatingDebris(ServerLevel level, Set<BlockPos> affected, GravityMassProfile profile) {
      if (!affected.isEmpty()) {
         int minX = Integer.MAX_VALUE;
         int minY = Integer.MAX_VALUE;
         int minZ = Integer.MAX_VALUE;
         int maxX = Integer.MIN_VALUE;
         int maxY = Integer.MIN_VALUE;
         int maxZ = Integer.MIN_VALUE;

         for (BlockPos pos : affected) {
            minX = Math.min(minX, pos.m_123341_());
            minY = Math.min(minY, pos.m_123342_());
            minZ = Math.min(minZ, pos.m_123343_());
            maxX = Math.max(maxX, pos.m_123341_());
            maxY = Math.max(maxY, pos.m_123342_());
            maxZ = Math.max(maxZ, pos.m_123343_());
         }

         int added = 0;
         int y = Math.max(level.m_141937_() + 1, minY - 1);

         // Scan the fragment's bounding box, widened sideways and upward, for blocks that would be left hanging
         layers:
         while (y <= Math.min(level.m_151558_() - 1, maxY + 10) && added < profile.maxFloatingDebrisBlocks) {
            int x = minX - 2;

            while (true) {
               if (x <= maxX + 2 && added < profile.maxFloatingDebrisBlocks) {
                  int z = minZ - 2;

                  while (true) {
                     if (z <= maxZ + 2 && added < profile.maxFloatingDebrisBlocks) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (!affected.contains(pos)) {
                           BlockState state = level.m_8055_(pos);
                           if (isBreakableCandidate(level, pos, state, profile)
                              && isLikelyFloatingAfterRemoval(level, pos, affected)
                              && affected.add(pos.m_7949_())) {
                              added++;
                           }
                        }

                        z++;
                        continue;
                     }

                     x++;
                     break;
                  }

                  continue;
               }

               y++;
               continue layers;
            }
         }
      }
   }

   /**
    * Leaves and logs count as floating when the block below is being removed, passes m_60795_, or
    * is leaves. Blocks outside the listed tag and block group never count. Blocks in that group
    * count only when the block below is removed or passes m_60795_ and at most one neighbour still
    * holds them.
    */
   private static boolean isLikelyFloatingAfterRemoval(ServerLevel level, BlockPos pos, Set<BlockPos> affected) {
      BlockState state = level.m_8055_(pos);
      if (state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_13106_)) {
         BlockPos below = pos.m_7495_();
         return affected.contains(below) || level.m_8055_(below).m_60795_() || level.m_8055_(below).m_204336_(BlockTags.f_13035_);
      } else if (!state.m_204336_(BlockTags.f_144274_)
         && !state.m_204336_(BlockTags.f_13061_)
         && !state.m_204336_(BlockTags.f_144266_)
         && !state.m_204336_(BlockTags.f_144267_)
         && !state.m_204336_(BlockTags.f_13029_)
         && !state.m_204336_(BlockTags.f_198156_)
         && !state.m_60713_(Blocks.f_50440_)
         && !state.m_60713_(Blocks.f_49994_)) {
         return false;
      } else {
         BlockPos below = pos.m_7495_();
         if (!affected.contains(below) && !level.m_8055_(below).m_60795_()) {
            return false;
         } else {
            // Count solid neighbours that stay behind and could still hold the block
            int anchors = 0;

            // Because this point is reached only when the block below is removed or passes
            // m_60795_, the block below never counts as an anchor here, so anchors come from the
            // other four positions. Example: one solid remaining neighbour gives 1, so the block
            // is taken; two give 2, so it stays.
            for (BlockPos neighbor : new BlockPos[]{below, pos.m_122012_(), pos.m_122019_(), pos.m_122029_(), pos.m_122024_()}) {
               if (!affected.contains(neighbor)) {
                  BlockState neighborState = level.m_8055_(neighbor);
                  if (!neighborState.m_60795_() && !isFoliageOrDecoration(neighborState) && !neighborState.m_60812_(level, neighbor).m_83281_()) {
                     anchors++;
                  }
               }
            }

            return anchors <= 1;
         }
      }
   }

   /**
    * Collects a cube with edge length size. half = size/2 and max = half + size%2, so size 5 spans
    * −2..2, while size 4 spans −2..1 and sits one block toward the negative side.
    */
   private static List<BlockPos> collectFragmentPositions(ServerLevel level, BlockPos centerPos, int size, GravityMassProfile profile) {
      List<BlockPos> affected = new ArrayList<>();
      int half = size / 2;
      int max = half + size % 2;

      for (int y = -half; y < max; y++) {
         for (int z = -half; z < max; z++) {
            for (int x = -half; x < max; x++) {
               BlockPos pos = centerPos.m_7918_(x, y, z);
               BlockState state = level.m_8055_(pos);
               if (isBreakableCandidate(level, pos, state, profile)) {
                  affected.add(pos.m_7949_());
               }
            }
         }
      }

      return affected;
   }

   /**
    * When under the cap, the same list is returned rather than a copy.
    */
   private static List<BlockPos> limitFragmentPositions(ServerLevel level, BlockPos centerPos, List<BlockPos> positions, int maxBlocks) {
      if (positions.size() <= maxBlocks) {
         return positions;
      } else {
         // Keep the blocks closest to the center, nudged by block priority
         List<BlockPos> sorted = new ArrayList<>(positions);
         sorted.sort(Comparator.comparingDouble(pos -> {
            BlockState state = level.m_8055_(pos);
            double dx = pos.m_123341_() - centerPos.m_123341_();
            double dy = pos.m_123342_() - centerPos.m_123342_();
            double dz = pos.m_123343_() - centerPos.m_123343_();
            double dist = dx * dx + dy * dy + dz * dz;
            // The penalty is scaled to a small nudge: 100 adds 2, so a penalty-100 block at
            // squared distance 1 scores 3 and sorts after a penalty-0 block at squared distance 2.
            // Foliage adds 20000 and sorts last.
            double penalty = blockPriorityPenalty(state) * 0.02;
            return dist + penalty;
         }));
         return new ArrayList<>(sorted.subList(0, maxBlocks));
      }
   }

   /**
    * Shared capture test used by every collector in this class, passing along whether the profile
    * allows block entities.
    */
   public static boolean isBreakableCandidate(ServerLevel level, BlockPos pos, BlockState state, GravityMassProfile profile) {
      return GravityBlockSafety.canCaptureMassBlock(level, pos, state, profile.allowBlockEntities);
   }

   /**
    * The half-block offsets cancel, leaving the horizontal distance between block corners. Outside
    * the planetary mode each block of drop costs 95, as much as about 70 blocks of horizontal
    * distance at 1.35 per block. The planetary weights, 9 and 1.18, make one block of drop worth
    * about 7.6 blocks sideways.
    */
   private static double surfaceScore(ServerLevel level, BlockPos pos, BlockPos core, int highestSurfaceY, GravityMassProfile profile) {
      BlockState state = level.m_8055_(pos);
      double dx = pos.m_123341_() + 0.5 - (core.m_123341_() + 0.5);
      double dz = pos.m_123343_() + 0.5 - (core.m_123343_() + 0.5);
      double horizontal = Math.sqrt(dx * dx + dz * dz);
      int layerDrop = Math.max(0, highestSurfaceY - pos.m_123342_());
      if (isPlanetaryProfile(profile)) {
         return blockPriorityPenalty(state) + horizontal * 1.18 + layerDrop * 9.0;
      } else {
         return blockPriorityPenalty(state) + horizontal * 1.35 + layerDrop * 95.0;
      }
   }

   // Lower values are harvested first
   private static double blockPriorityPenalty(BlockState state) {
      if (isFoliageOrDecoration(state)) {
         return 1000000.0;
      } else if (!state.m_204336_(BlockTags.f_144274_)
         && !state.m_204336_(BlockTags.f_13061_)
         && !state.m_204336_(BlockTags.f_144266_)
         && !state.m_204336_(BlockTags.f_144267_)
         && !state.m_204336_(BlockTags.f_13029_)
         && !state.m_204336_(BlockTags.f_198156_)
         && !state.m_60713_(Blocks.f_50440_)
         && !state.m_60713_(Blocks.f_49994_)) {
         return !state.m_204336_(BlockTags.f_13106_) && !state.m_204336_(BlockTags.f_13090_) ? 100.0 : 25.0;
      } else {
         return 0.0;
      }
   }

   /**
    * Mode is chosen by exact id match; a null profile is treated as not planetary.
    */
   private static boolean isPlanetaryProfile(GravityMassProfile profile) {
      return profile != null && "planetary_devastation_large".equals(profile.id);
   }

   /**
    * Blocks matching these tags are never picked as column blocks and are sorted last when
    * fragments are trimmed.
    */
   private static boolean isFoliageOrDecoration(BlockState state) {
      return state.m_204336_(BlockTags.f_13035_)
         || state.m_204336_(BlockTags.f_13041_)
         || state.m_204336_(BlockTags.f_13104_)
         || state.m_204336_(BlockTags.f_13073_)
         || state.m_204336_(BlockTags.f_278411_);
   }

   /**
    * The bamboo test checks two block types; the column collectors follow stalks made of either.
    */
   private static boolean isBambooPlant(BlockState state) {
      return state.m_60713_(Blocks.f_50571_) || state.m_60713_(Blocks.f_50570_);
   }

   private GravityFragmentHarvester() {
   }

   /**
    * Result handed to callers: the chosen center, the fragment size drawn for it, whether a tree
    * or bamboo was found, and the trimmed block list.
    */
   public record HarvestCandidate(BlockPos center, int fragmentSize, boolean treeDetected, boolean bambooDetected, List<BlockPos> blocks) {
   }

   /**
    * Untrimmed selection passed internally from collectSurfaceFragmentPositions to
    * limitFragmentPositions.
    */
   private record FragmentSelection(List<BlockPos> blocks, boolean treeDetected, boolean bambooDetected) {
   }
}
