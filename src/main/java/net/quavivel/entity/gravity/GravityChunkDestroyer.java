/*
 * Removes blocks from chunks in four shapes: a sphere, an upright cylinder, a disc with a ragged
 * edge and a flat crater. Helpers also strip blocks matched by isFloatingNature and loose item or
 * falling-block entities. Each carver walks every chunk its x/z bounding square touches and tests
 * each column against the shape. It then clears the column top-down by writing straight into the
 * chunk's sections and keeps the highest removed block as a light seed. Once a chunk's columns are
 * done, finishChunk runs once for that chunk to refresh heightmaps, feed the seeds to the light
 * engine and resend the chunk to watching players. The four carve methods return 0 unless
 * QuavivelTerrainRules allows the CHIBAKU group.
 */
package net.quavivel.entity.gravity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.quavivel.data.QuavivelTerrainRules;

public final class GravityChunkDestroyer {
    /**
     * Static-only helper; the private constructor blocks instantiation.
     */
    private GravityChunkDestroyer() {
    }

    /**
     * Clears removable blocks inside a ball around center and returns how many were removed. For
     * each column inside the horizontal circle, the half-height is floor(sqrt(r2 - dx² - dz²)).
     * With radius 5 and a column 3 blocks east, r2 = 25 and dxz2 = 9, so dyMax = 4 and y runs from
     * center-4 to center+4 before clipping. Unlike the other carvers, the lower clip is worldMinY
     * itself rather than one above it.
     */
    public static int carveSphere(ServerLevel level, BlockPos center, int radius) {
        if (!QuavivelTerrainRules.allows(level, QuavivelTerrainRules.Group.CHIBAKU)) return 0;
        if (radius <= 0) return 0;
        // Squared radius and distance sums are kept in long so they cannot overflow int for large
        // radii.
        long r2 = (long) radius * radius;
        int worldMinY = level.m_141937_();
        int worldMaxY = level.m_151558_() - 1;
        // The arithmetic shift floors toward negative infinity, so x = -1 lands in chunk -1. A
        // center x of 20 with radius 5 spans chunks 0 (15>>4) to 1 (25>>4).
        int minCX = (center.m_123341_() - radius) >> 4;
        int maxCX = (center.m_123341_() + radius) >> 4;
        int minCZ = (center.m_123343_() - radius) >> 4;
        int maxCZ = (center.m_123343_() + radius) >> 4;
        BlockState air = Blocks.f_50016_.m_49966_();
        ServerChunkCache cache = level.m_7726_();
        LevelLightEngine light = level.m_5518_();
        // One mutable position is reused for every canRemove call to avoid allocating per block.
        // Seeds get fresh BlockPos copies because they are kept in a list.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int totalRemoved = 0;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                LevelChunk chunk = cache.m_7131_(cx, cz);
                // Chunks the cache returns null for are skipped, so those blocks are neither
                // carved nor counted.
                if (chunk == null) continue;
                LevelChunkSection[] sections = chunk.m_7103_();
                // Holds at most one position per column, its highest removed block, and is used
                // only by finishChunk for this chunk.
                List<BlockPos> seeds = new ArrayList<>();
                int removedHere = 0;
                int baseX = cx << 4;
                int baseZ = cz << 4;
                for (int lx = 0; lx < 16; lx++) {
                    int wx = baseX + lx;
                    long dx = wx - center.m_123341_();
                    long dx2 = dx * dx;
                    // Rejecting on x alone skips a whole row of 16 columns that already lies
                    // outside the circle.
                    if (dx2 > r2) continue;
                    for (int lz = 0; lz < 16; lz++) {
                        int wz = baseZ + lz;
                        long dz = wz - center.m_123343_();
                        long dxz2 = dx2 + dz * dz;
                        if (dxz2 > r2) continue;
                        int dyMax = (int) Math.floor(Math.sqrt(r2 - dxz2));
                        int yTop = Math.min(worldMaxY, center.m_123342_() + dyMax);
                        int yBot = Math.max(worldMinY, center.m_123342_() - dyMax);
                        removedHere += clearColumn(level, chunk, sections, wx, wz, yTop, yBot, air, cursor, seeds);
                    }
                }
                // Chunks with no removals skip finishChunk, so they are neither relit nor resent.
                if (removedHere > 0) {
                    finishChunk(cache, chunk, light, seeds);
                    totalRemoved += removedHere;
                }
            }
        }
        return totalRemoved;
    }

    /**
     * Clears removable blocks in an upright cylinder, applying the same y-range to every column
     * inside the circle. Returns 0 when radius is not positive or topY is below bottomY. After
     * clipping to the world the range may still be empty, and then clearColumn removes nothing.
     */
    public static int carveCylinder(ServerLevel level, int centerX, int centerZ, int topY, int bottomY, int radius) {
        if (!QuavivelTerrainRules.allows(level, QuavivelTerrainRules.Group.CHIBAKU)) return 0;
        if (radius <= 0 || topY < bottomY) return 0;
        long r2 = (long) radius * radius;
        int yTop = Math.min(level.m_151558_() - 1, topY);
        // The floor stops one above the value carveSphere uses as worldMinY, so that bottom layer
        // is never carved here.
        int yBot = Math.max(level.m_141937_() + 1, bottomY);
        int minCX = (centerX - radius) >> 4;
        int maxCX = (centerX + radius) >> 4;
        int minCZ = (centerZ - radius) >> 4;
        int maxCZ = (centerZ + radius) >> 4;
        BlockState air = Blocks.f_50016_.m_49966_();
        ServerChunkCache cache = level.m_7726_();
        LevelLightEngine light = level.m_5518_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int totalRemoved = 0;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                LevelChunk chunk = cache.m_7131_(cx, cz);
                if (chunk == null) continue;
                LevelChunkSection[] sections = chunk.m_7103_();
                List<BlockPos> seeds = new ArrayList<>();
                int removedHere = 0;
                int baseX = cx << 4;
                int baseZ = cz << 4;
                for (int lx = 0; lx < 16; lx++) {
                    int wx = baseX + lx;
                    long dx = wx - centerX;
                    long dx2 = dx * dx;
                    if (dx2 > r2) continue;
                    for (int lz = 0; lz < 16; lz++) {
                        int wz = baseZ + lz;
                        long dz = wz - centerZ;
                        if (dx2 + dz * dz > r2) continue;
                        removedHere += clearColumn(level, chunk, sections, wx, wz, yTop, yBot, air, cursor, seeds);
                    }
                }
                if (removedHere > 0) {
                    finishChunk(cache, chunk, light, seeds);
                    totalRemoved += removedHere;
                }
            }
        }
        return totalRemoved;
    }

    /**
     * Clears columns from the MOTION_BLOCKING height down to one above the world floor, with a
     * ragged edge. Columns closer than 72% of radius are always cleared. Between that and radius,
     * the chance of clearing falls linearly from 1 to 0. Each block still has to pass canRemove.
     */
    public static int carveChunkRupture(ServerLevel level, BlockPos center, int radius) {
        if (!QuavivelTerrainRules.allows(level, QuavivelTerrainRules.Group.CHIBAKU)) return 0;
        if (radius <= 0) return 0;
        double rOuter = radius;
        double rInner = radius * 0.72D;
        int worldMaxY = level.m_151558_() - 1;
        int floorY = level.m_141937_() + 1;
        int minCX = (center.m_123341_() - radius) >> 4;
        int maxCX = (center.m_123341_() + radius) >> 4;
        int minCZ = (center.m_123343_() - radius) >> 4;
        int maxCZ = (center.m_123343_() + radius) >> 4;
        BlockState air = Blocks.f_50016_.m_49966_();
        ServerChunkCache cache = level.m_7726_();
        LevelLightEngine light = level.m_5518_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Seeding from center repeats the edge pattern for the same center only if the same chunks
        // are available, since skipped chunks draw no numbers and shift every later draw.
        Random rand = new Random(center.m_121878_());
        int totalRemoved = 0;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                LevelChunk chunk = cache.m_7131_(cx, cz);
                if (chunk == null) continue;
                LevelChunkSection[] sections = chunk.m_7103_();
                List<BlockPos> seeds = new ArrayList<>();
                int removedHere = 0;
                int baseX = cx << 4;
                int baseZ = cz << 4;
                for (int lx = 0; lx < 16; lx++) {
                    int wx = baseX + lx;
                    double dx = wx - center.m_123341_();
                    for (int lz = 0; lz < 16; lz++) {
                        int wz = baseZ + lz;
                        double dz = wz - center.m_123343_();
                        double dist = Math.sqrt(dx * dx + dz * dz);
                        if (dist > rOuter) continue;
                        if (dist > rInner) {
                            // With radius 10, rInner = 7.2, and a column at distance 8.6 gets keep
                            // = 1 - 1.4/2.8 = 0.5, so it is cleared about half the time. rOuter -
                            // rInner is 0.28 times radius, which is never zero because radius is
                            // positive.
                            double keep = 1.0D - ((dist - rInner) / (rOuter - rInner));
                            if (rand.nextDouble() > keep) continue;
                        }
                        // Heightmap lookups take the chunk-local lx/lz, not world coordinates; the
                        // result is then capped at worldMaxY.
                        int top = Math.min(worldMaxY,
                                chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, lx, lz));
                        removedHere += clearColumn(level, chunk, sections, wx, wz, top, floorY, air, cursor, seeds);
                    }
                }
                if (removedHere > 0) {
                    finishChunk(cache, chunk, light, seeds);
                    totalRemoved += removedHere;
                }
            }
        }
        return totalRemoved;
    }

    /**
     * Carves a circular pit whose columns run from the MOTION_BLOCKING height down to center y
     * minus depth, but no lower than one above the world floor. It then sweeps matching blocks and
     * loose entities around the pit. The result counts carved blocks plus those removed by
     * clearFloatingNature, but not removed entities. A negative depth lifts the floor above
     * center, and columns whose surface is already below the floor are skipped.
     */
    public static int carveFlatCrater(ServerLevel level, BlockPos center, int radius, int depth) {
        if (!QuavivelTerrainRules.allows(level, QuavivelTerrainRules.Group.CHIBAKU)) return 0;
        if (radius <= 0) return 0;
        double r2 = (double) radius * radius;
        int worldMaxY = level.m_151558_() - 1;
        int yBot = Math.max(level.m_141937_() + 1, center.m_123342_() - depth);
        int minCX = (center.m_123341_() - radius) >> 4;
        int maxCX = (center.m_123341_() + radius) >> 4;
        int minCZ = (center.m_123343_() - radius) >> 4;
        int maxCZ = (center.m_123343_() + radius) >> 4;
        BlockState air = Blocks.f_50016_.m_49966_();
        ServerChunkCache cache = level.m_7726_();
        LevelLightEngine light = level.m_5518_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int totalRemoved = 0;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                LevelChunk chunk = cache.m_7131_(cx, cz);
                if (chunk == null) continue;
                LevelChunkSection[] sections = chunk.m_7103_();
                List<BlockPos> seeds = new ArrayList<>();
                int removedHere = 0;
                int baseX = cx << 4;
                int baseZ = cz << 4;
                for (int lx = 0; lx < 16; lx++) {
                    int wx = baseX + lx;
                    double dx = wx - center.m_123341_();
                    for (int lz = 0; lz < 16; lz++) {
                        int wz = baseZ + lz;
                        double dz = wz - center.m_123343_();
                        if (dx * dx + dz * dz > r2) continue;
                        int top = Math.min(worldMaxY,
                                chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, lx, lz));
                        if (top < yBot) continue;
                        // This inlines the same top-down loop as clearColumn; the first removed
                        // block in each column becomes its light seed.
                        int slx = wx & 15;
                        int slz = wz & 15;
                        boolean seeded = false;
                        for (int wy = top; wy >= yBot; wy--) {
                            int sIdx = chunk.m_151564_(wy);
                            if (sIdx < 0 || sIdx >= sections.length) continue;
                            LevelChunkSection section = sections[sIdx];
                            BlockState state = section.m_62982_(slx, wy & 15, slz);
                            cursor.m_122178_(wx, wy, wz);
                            if (!canRemove(level, cursor, state)) continue;
                            section.m_62991_(slx, wy & 15, slz, air, false);
                            removedHere++;
                            if (!seeded) { seeded = true; seeds.add(new BlockPos(wx, wy, wz)); }
                        }
                    }
                }
                if (removedHere > 0) {
                    finishChunk(cache, chunk, light, seeds);
                    totalRemoved += removedHere;
                }
            }
        }
        // Runs only after every carved chunk has gone through finishChunk, so the WORLD_SURFACE
        // heights it reads come after the carving. The radius + 2 circle reaches past the crater
        // rim.
        totalRemoved += clearFloatingNature(level, center, radius + 2, worldMaxY, yBot);
        // Entities are swept over a still wider circle (radius + 8) across the same y-range,
        // covering both item and falling-block entities.
        clearLooseEntities(level, center, radius + 8, worldMaxY, yBot, true, true);
        return totalRemoved;
    }

    /**
     * Removes blocks accepted by isFloatingNature in columns within radius of center. Each column
     * runs from its WORLD_SURFACE height, capped at topY, down to bottomY, kept at least one above
     * the world floor. There is no canRemove or terrain-rule check here. Affected chunks go
     * through finishChunk, and the removed count is returned.
     */
    public static int clearFloatingNature(ServerLevel level, BlockPos center, int radius,
            int topY, int bottomY) {
        if (radius <= 0 || topY < bottomY) return 0;
        // The half-block offsets on dx and dz cancel, so the only widening comes from radius +
        // 0.5. With radius 3, r2 = 12.25, and a column at dx 3, dz 1 (sum 10) is included, which a
        // plain 9 would exclude.
        double r = radius + 0.5D;
        double r2 = r * r;
        int yTop = Math.min(level.m_151558_() - 1, topY);
        int yBot = Math.max(level.m_141937_() + 1, bottomY);
        int minCX = (center.m_123341_() - radius) >> 4;
        int maxCX = (center.m_123341_() + radius) >> 4;
        int minCZ = (center.m_123343_() - radius) >> 4;
        int maxCZ = (center.m_123343_() + radius) >> 4;
        BlockState air = Blocks.f_50016_.m_49966_();
        ServerChunkCache cache = level.m_7726_();
        LevelLightEngine light = level.m_5518_();
        int totalRemoved = 0;
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                LevelChunk chunk = cache.m_7131_(cx, cz);
                if (chunk == null) continue;
                LevelChunkSection[] sections = chunk.m_7103_();
                List<BlockPos> seeds = new ArrayList<>();
                int removedHere = 0;
                int baseX = cx << 4;
                int baseZ = cz << 4;
                for (int lx = 0; lx < 16; lx++) {
                    int wx = baseX + lx;
                    double dx = (wx + 0.5D) - (center.m_123341_() + 0.5D);
                    for (int lz = 0; lz < 16; lz++) {
                        int wz = baseZ + lz;
                        double dz = (wz + 0.5D) - (center.m_123343_() + 0.5D);
                        if (dx * dx + dz * dz > r2) continue;
                        int columnTop = Math.min(yTop,
                                chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, lx, lz));
                        if (columnTop < yBot) continue;
                        int slx = wx & 15;
                        int slz = wz & 15;
                        boolean seeded = false;
                        for (int wy = columnTop; wy >= yBot; wy--) {
                            int sIdx = chunk.m_151564_(wy);
                            if (sIdx < 0 || sIdx >= sections.length) continue;
                            LevelChunkSection section = sections[sIdx];
                            BlockState state = section.m_62982_(slx, wy & 15, slz);
                            if (!isFloatingNature(state)) continue;
                            section.m_62991_(slx, wy & 15, slz, air, false);
                            removedHere++;
                            if (!seeded) { seeded = true; seeds.add(new BlockPos(wx, wy, wz)); }
                        }
                    }
                }
                if (removedHere > 0) {
                    finishChunk(cache, chunk, light, seeds);
                    totalRemoved += removedHere;
                }
            }
        }
        return totalRemoved;
    }

    /**
     * Calls m_146870_ on item and/or falling-block entities, as the two flags select, that lie
     * inside the y-range and within radius + 0.5 of the center block's middle. Returns how many
     * were hit, or 0 when radius is not positive or both flags are false.
     */
    public static int clearLooseEntities(ServerLevel level, BlockPos center, int radius,
            int topY, int bottomY, boolean clearFallingBlocks, boolean clearItems) {
        if (radius <= 0 || (!clearFallingBlocks && !clearItems)) return 0;
        // The min/max pair makes the order of topY and bottomY irrelevant before clipping to the
        // world bounds.
        int minY = Math.max(level.m_141937_(), Math.min(bottomY, topY));
        int maxY = Math.min(level.m_151558_() - 1, Math.max(bottomY, topY));
        double centerX = center.m_123341_() + 0.5D;
        double centerZ = center.m_123343_() + 0.5D;
        double r = radius + 0.5D;
        double r2 = r * r;
        // The square box is only a prefilter, and the circle test below drops entities in its
        // corners. Adding 1 to maxY makes the top block layer inclusive.
        AABB box = new AABB(centerX - r, minY, centerZ - r, centerX + r, maxY + 1.0D, centerZ + r);
        int removed = 0;
        for (Entity entity : level.m_6249_((Entity) null, box, e ->
                (clearItems && e instanceof ItemEntity)
                        || (clearFallingBlocks && e instanceof FallingBlockEntity))) {
            double dx = entity.m_20185_() - centerX;
            double dz = entity.m_20189_() - centerZ;
            if (dx * dx + dz * dz > r2) continue;
            entity.m_146870_();
            removed++;
        }
        return removed;
    }

    /**
     * Walks one column from yTop down to yBot and writes air into its section wherever canRemove
     * accepts the state, counting each write. The first, highest, removed block is appended to
     * seeds. Section indices outside the array are skipped, and yTop < yBot removes nothing.
     * Because nothing here updates heightmaps, light or clients, callers must run finishChunk
     * afterwards.
     */
    private static int clearColumn(ServerLevel level, LevelChunk chunk, LevelChunkSection[] sections,
            int wx, int wz, int yTop, int yBot, BlockState air,
            BlockPos.MutableBlockPos cursor, List<BlockPos> seeds) {
        int removed = 0;
        boolean seeded = false;
        for (int wy = yTop; wy >= yBot; wy--) {
            int sIdx = chunk.m_151564_(wy);
            if (sIdx < 0 || sIdx >= sections.length) continue;
            LevelChunkSection section = sections[sIdx];
            int slx = wx & 15;
            int sly = wy & 15;
            int slz = wz & 15;
            BlockState state = section.m_62982_(slx, sly, slz);
            cursor.m_122178_(wx, wy, wz);
            if (!canRemove(level, cursor, state)) continue;
            section.m_62991_(slx, sly, slz, air, false);
            removed++;
            if (!seeded) {
                seeded = true;
                seeds.add(new BlockPos(wx, wy, wz));
            }
        }
        return removed;
    }

    /**
     * Follow-up for a whole chunk after its section writes. It calls m_8092_(true) on the chunk,
     * refreshes the MOTION_BLOCKING and WORLD_SURFACE heightmaps and passes each seed to the light
     * engine. It then builds one chunk-with-light packet and sends it to each player the chunk map
     * lists for this position. The heightmap and light steps run before the packet is built so it
     * carries the updated chunk.
     */
    private static void finishChunk(ServerChunkCache cache, LevelChunk chunk,
                                    LevelLightEngine light, List<BlockPos> seeds) {
        chunk.m_8092_(true);
        Heightmap.m_64256_(chunk, EnumSet.of(
                Heightmap.Types.MOTION_BLOCKING, Heightmap.Types.WORLD_SURFACE));
        for (BlockPos seed : seeds) {
            light.m_7174_(seed);
        }
        ChunkPos pos = chunk.m_7697_();
        ClientboundLevelChunkWithLightPacket packet =
                new ClientboundLevelChunkWithLightPacket(chunk, light, null, null);
        for (ServerPlayer player : cache.f_8325_.m_183262_(pos, false)) {
            player.f_8906_.m_9829_(packet);
        }
    }

    /**
     * Matches a state against seven block tags and nine specific blocks. States for which m_60795_
     * or m_155947_ is true are rejected first, so clearFloatingNature never removes them.
     */
    private static boolean isFloatingNature(BlockState state) {
        if (state.m_60795_() || state.m_155947_()) return false;
        return state.m_204336_(BlockTags.f_13035_)
                || state.m_204336_(BlockTags.f_13106_)
                || state.m_204336_(BlockTags.f_13041_)
                || state.m_204336_(BlockTags.f_13104_)
                || state.m_204336_(BlockTags.f_13073_)
                || state.m_204336_(BlockTags.f_278411_)
                || state.m_204336_(BlockTags.f_13082_)
                || state.m_60713_(Blocks.f_50571_)
                || state.m_60713_(Blocks.f_50570_)
                || state.m_60713_(Blocks.f_50130_)
                || state.m_60713_(Blocks.f_50128_)
                || state.m_60713_(Blocks.f_50072_)
                || state.m_60713_(Blocks.f_50073_)
                || state.m_60713_(Blocks.f_50180_)
                || state.m_60713_(Blocks.f_50181_)
                || state.m_60713_(Blocks.f_50182_);
    }

    /**
     * Every carver routes its per-block check through here, so changing the policy affects all
     * four shapes but not clearFloatingNature.
     */
    private static boolean canRemove(ServerLevel level, BlockPos pos, BlockState state) {
        return GravityBlockSafety.canRemoveForGravity(level, pos, state);
    }
}
