/*
 * Static helpers for a blood ability: they keep the list of tracked blood dragon entity ids in an
 * owner's persistent data and place short-lived blood fluid blocks, one at a time, in a box or as
 * a puddle. They also pick dragon spawn and anchor positions near the ground, work out the dragon
 * head's height while it emerges, and spawn splash particles. Placement runs through
 * canPlaceTemporaryBlood and hands the blocks to EventSetBlocks with
 * TEMPORARY_BLOOD_LIFETIME_TICKS. Each placed block also triggers a splash through
 * spawnBloodSplashParticles, which the other particle helpers forward to.
 */
package net.quavivel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quavivel.event.EventSetBlocks;
import net.quavivel.init.ModBlocks;
import net.quavivel.init.ModFluids;
import net.quavivel.procedure.ProcedureUtils;

public final class BloodRelease {
    public static final String BLOOD_DRAGON_ENTITY_IDS = "KetsuryuganBloodDragonEntityIDs";
    public static final int TEMPORARY_BLOOD_LIFETIME_TICKS = 200;
    public static final int BLOOD_DRAGON_MAX_ACTIVE = 8;

    public static final int BLOOD_DRAGON_WAIT_TICKS = 10;

    public static final int BLOOD_DRAGON_EMERGE_TICKS = 10;

    public static final int BLOOD_DRAGON_PUDDLE_RADIUS = 2;

    public static final int BLOOD_DRAGON_PUDDLE_MAX_BLOCKS = 18;

    public static final int BLOOD_DRAGON_MAX_IDLE_TICKS = 310;

    public static final int BLOOD_DRAGON_MAX_FLIGHT_TICKS = 120;

    public static final double BLOOD_DRAGON_SEGMENT_LENGTH = 1.1000000163912773;

    public static final float BLOOD_DRAGON_MODEL_SCALE = 1.6F;

    public static final float BLOOD_DRAGON_BASE_DAMAGE = 18.0F;

    /**
     * Used both by the head position and as the final lift at full emergence, so the two stay in
     * step.
     */
    public static final double BLOOD_DRAGON_READY_HEAD_HEIGHT = 3.15;

    /**
     * Lift at zero emergence is the negative of this depth, which puts the head below the anchor.
     */
    public static final double BLOOD_DRAGON_HIDDEN_HEAD_DEPTH = 0.85;

    public static final int BLOOD_PARTICLE_RGBA = 0xB0800010;

    /**
     * The splash scale is this minimum plus a random offset drawn with the variance below as its
     * bound.
     */
    public static final int BLOOD_SPLASH_SCALE_MIN_TENTHS = 20;

    public static final int BLOOD_SPLASH_SCALE_VARIANCE_TENTHS = 21;

    private BloodRelease() {
    }

    /**
     * Never returns null: a null owner, or data without the key, gives a new empty array.
     */
    public static int[] getTrackedBloodDragonIds(LivingEntity owner) {
        if (owner == null)
            return new int[0];
        CompoundTag data = owner.getPersistentData();
        return data.m_128441_(BLOOD_DRAGON_ENTITY_IDS) ? data.m_128465_(BLOOD_DRAGON_ENTITY_IDS) : new int[0];
    }

    public static void setTrackedBloodDragonIds(LivingEntity owner, int[] ids) {
        if (owner == null)
            return;
        // A null or empty list removes the key rather than storing an empty array, and
        // getTrackedBloodDragonIds then answers with a new empty array.
        if (ids == null || ids.length == 0)
            owner.getPersistentData().m_128473_(BLOOD_DRAGON_ENTITY_IDS);
        else
            owner.getPersistentData().m_128385_(BLOOD_DRAGON_ENTITY_IDS, ids);
    }

    public static boolean isBloodBlock(BlockState state) {
        return state != null && state.m_60713_((Block) ModBlocks.BLOOD.get());
    }

    public static boolean canPlaceTemporaryBlood(Level level, BlockPos pos) {
        if (level == null || pos == null || level.m_5776_() || !ProcedureUtils.canJutsuModifyTerrain(level))
            return false;

        BlockState current = level.m_8055_(pos);

        // Only cells that pass the m_60795_ test on their current state may take blood, so
        // existing blocks are never overwritten.
        if (!current.m_60795_())
            return false;

        return true;
    }

    public static boolean placeTemporaryBlood(Level level, BlockPos pos) {
        if (!canPlaceTemporaryBlood(level, pos))
            return false;

        // A single-entry map is built so that a lone block goes through the same EventSetBlocks
        // path as the batched placements.
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        blocks.put(pos.m_7949_(), ModFluids.BLOOD.get().m_76145_().m_76188_());
        new EventSetBlocks(level, blocks, 0L, TEMPORARY_BLOOD_LIFETIME_TICKS, true, false);

        // The splash is offset 0.42 down from the vector built from the position, with spread 0.28
        // and 3 particles.
        spawnBloodSplashParticles(level, Vec3.m_82512_(pos).m_82520_(0.0, -0.42, 0.0), 0.28, 3);

        return true;
    }

    public static void scheduleTemporaryBloodCleanup(Level level, BlockPos pos) {
        if (level == null || level.m_5776_() || pos == null)
            return;

        level.m_186460_(pos, (Block) ModBlocks.BLOOD.get(), TEMPORARY_BLOOD_LIFETIME_TICKS);
    }

    /**
     * Keeps only the count from the tracked variant; the positions are discarded.
     */
    public static int placeTemporaryBloodInBox(Level level, AABB box, int maxBlocks) {
        return placeTemporaryBloodInBoxTracked(level, box, maxBlocks).size();
    }

    public static List<BlockPos> placeTemporaryBloodInBoxTracked(Level level, AABB box, int maxBlocks) {
        if (level == null || level.m_5776_() || box == null || maxBlocks <= 0 || !ProcedureUtils.canJutsuModifyTerrain(level))
            return List.of();

        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        // Both the minimum and the maximum corners are floored and the loops are inclusive, so a
        // box from 0.0 to 2.0 on an axis covers cells 0, 1 and 2.
        int minX = (int) Math.floor(box.f_82288_);
        int minY = (int) Math.floor(box.f_82289_);
        int minZ = (int) Math.floor(box.f_82290_);
        int maxX = (int) Math.floor(box.f_82291_);
        int maxY = (int) Math.floor(box.f_82292_);
        int maxZ = (int) Math.floor(box.f_82293_);
        int placed = 0;

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        // Scans y first, then x, then z, and each loop also stops at maxBlocks, so with a cap the
        // lowest layers fill first.
        for (int y = minY; y <= maxY && placed < maxBlocks; y++) {
            for (int x = minX; x <= maxX && placed < maxBlocks; x++) {
                for (int z = minZ; z <= maxZ && placed < maxBlocks; z++) {
                    mutable.m_122178_(x, y, z);

                    if (canPlaceTemporaryBlood(level, mutable)) {
                        // The key is taken through m_7949_ rather than the cursor itself, which is
                        // reset on every iteration.
                        BlockPos pos = mutable.m_7949_();
                        blocks.put(pos, ModFluids.BLOOD.get().m_76145_().m_76188_());
                        spawnBloodSplashParticles(level, Vec3.m_82512_(pos).m_82520_(0.0, -0.42, 0.0), 0.28, 3);
                        placed++;
                    }
                }
            }
        }

        // All blocks from the box share one EventSetBlocks call; nothing is scheduled when no cell
        // qualified.
        if (!blocks.isEmpty())
            new EventSetBlocks(level, blocks, 0L, TEMPORARY_BLOOD_LIFETIME_TICKS, true, false);

        // The list keeps the LinkedHashMap's insertion order, which is the scan order above.
        return List.copyOf(blocks.keySet());
    }

    /**
     * Only positions that still hold the blood block are cleared, so cells that have changed since
     * placement are left alone; null entries are skipped.
     */
    public static void removeTemporaryBlood(Level level, Iterable<BlockPos> positions) {
        if (level == null || level.m_5776_() || positions == null)
            return;

        for (BlockPos pos : positions) {
            if (pos != null && isBloodBlock(level.m_8055_(pos)))
                level.m_7471_(pos, false);
        }
    }

    public static Vec3 snapBloodDragonAnchorToGround(Level level, Vec3 requested) {
        if (level == null || requested == null)
            return requested == null ? Vec3.f_82478_ : requested;

        int x = (int) Math.floor(requested.f_82479_);
        int z = (int) Math.floor(requested.f_82481_);
        // Scans nine rows, from two above the requested y down to startY - 8; for y = 64.3 that is
        // rows 66 to 58.
        int startY = (int) Math.floor(requested.f_82480_ + 2.0);
        Optional<BlockPos> air = findSurfaceAir(level, x, startY, startY - 8, z);

        if (air.isPresent())
            return Vec3.m_82512_(air.get()).m_82520_(0.0, -0.48, 0.0);

        return requested;
    }

    public static Optional<Vec3> findDragonSpawnPosition(LivingEntity owner, RandomSource random) {
        if (owner == null)
            return Optional.empty();

        Level level = owner.m_9236_();
        RandomSource rand = random != null ? random : owner.m_217043_();
        List<BlockPos> candidates = new ArrayList<>();

        // Candidates come from air cells in the owner's box grown by 6 on each side.
        for (BlockPos pos : ProcedureUtils.getAllAirBlocks(level, owner.m_20191_().m_82400_(6.0))) {
            BlockPos below = pos.m_7495_();
            BlockState support = level.m_8055_(below);
            // Support qualifies when the cell below passes the shape test or holds fluid in the
            // FluidTags.f_13131_ tag.
            boolean solidOrWater = !support.m_60812_(level, below).m_83281_() || support.m_60819_().m_205070_(FluidTags.f_13131_);
            // A 2.4 by 2.4 footprint, 2.4 tall, centred on the cell's x and z corner coordinates
            // must pass m_45772_ before the cell counts.
            AABB dragonSpace = new AABB(
                pos.m_123341_() - 1.2,
                pos.m_123342_(),
                pos.m_123343_() - 1.2,
                pos.m_123341_() + 1.2,
                pos.m_123342_() + 2.4,
                pos.m_123343_() + 1.2
            );

            if (solidOrWater && level.m_45772_(dragonSpace))
                candidates.add(pos.m_7949_());
        }

        if (candidates.isEmpty())
            return Optional.empty();

        BlockPos selected = candidates.get(rand.m_188503_(candidates.size()));
        // The integer block coordinates are returned as they are, with no half-block centring.
        return Optional.of(new Vec3(selected.m_123341_(), selected.m_123342_(), selected.m_123343_()));
    }

    private static Optional<BlockPos> findSurfaceAir(Level level, int x, int yTop, int yBottom, int z) {
        if (level == null)
            return Optional.empty();

        // Bounds are ordered here, so callers may pass them either way round; the scan always runs
        // top down.
        int top = Math.max(yTop, yBottom);
        int bottom = Math.min(yTop, yBottom);
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        for (int y = top; y >= bottom; y--) {
            mutable.m_122178_(x, y, z);

            // Cells failing either the m_46749_ check or the world border check are skipped rather
            // than ending the scan, so lower cells can still match.
            if (!level.m_46749_(mutable))
                continue;

            BlockPos ground = mutable.m_7495_();

            if (!level.m_6857_().m_61937_(mutable))
                continue;

            boolean hasGround = !level.m_8055_(ground).m_60812_(level, ground).m_83281_();

            // Needs the cell below to pass the shape test and both this cell and the one above to
            // pass m_60795_, giving the first two-high opening from the top.
            if (hasGround && level.m_8055_(mutable).m_60795_() && level.m_8055_(mutable.m_7494_()).m_60795_())
                return Optional.of(mutable.m_7949_());
        }

        return Optional.empty();
    }

    public static int placeBloodPuddle(Level level, Vec3 center, int radius, int maxBlocks) {
        if (level == null || center == null || level.m_5776_() || radius < 0 || maxBlocks <= 0 || !ProcedureUtils.canJutsuModifyTerrain(level))
            return 0;

        int placed = 0;
        int cx = (int) Math.floor(center.f_82479_);
        // Columns are searched from cy + 2 down to cy - 4, where cy is one block above the floored
        // centre height.
        int cy = (int) Math.floor(center.f_82480_ + 1.0);
        int cz = (int) Math.floor(center.f_82481_);

        for (int dx = -radius; dx <= radius && placed < maxBlocks; dx++) {
            for (int dz = -radius; dz <= radius && placed < maxBlocks; dz++) {
                // The disc test allows one extra square unit: for radius 2 the limit is 5, so
                // (2,1) is kept and (2,2) at 8 is dropped, leaving 21 columns, which maxBlocks of
                // 18 then cuts short.
                if (dx * dx + dz * dz > radius * radius + 1)
                    continue;

                Optional<BlockPos> air = findSurfaceAir(level, cx + dx, cy + 2, cy - 4, cz + dz);

                // Each column places at most one block and counts only when placeTemporaryBlood
                // succeeds.
                if (air.isPresent() && placeTemporaryBlood(level, air.get()))
                    placed++;
            }
        }

        if (placed > 0)
            spawnBloodSplashParticles(level, center.m_82520_(0.0, 0.12, 0.0), Math.max(0.35, radius * 0.35), 10 + placed);

        return placed;
    }

    public static double getBloodDragonWaitingRenderLift(float emergenceProgress, float modelScale) {
        // Progress is clamped to 0..1 and the lift moves linearly from -0.85 to 3.15, minus half
        // the model scale; with scale 1.6 it is -1.65 at 0, 0.35 at 0.5 and 2.35 at 1.
        float progress = Math.max(0.0F, Math.min(1.0F, emergenceProgress));
        double baseRenderLift = modelScale * 0.5;
        double hiddenTotalLift = -BLOOD_DRAGON_HIDDEN_HEAD_DEPTH;
        double finalTotalLift = BLOOD_DRAGON_READY_HEAD_HEIGHT;
        return hiddenTotalLift + (finalTotalLift - hiddenTotalLift) * progress - baseRenderLift;
    }

    public static Vec3 getBloodDragonReadyHeadPosition(Vec3 anchor, float modelScale) {
        if (anchor == null)
            return Vec3.f_82478_;

        // Gives the same offset as full emergence: with scale 1.6 the head sits 2.35 above the
        // anchor.
        return anchor.m_82520_(0.0, (BLOOD_DRAGON_READY_HEAD_HEIGHT - modelScale * 0.5), 0.0);
    }

    public static void spawnBloodChargeParticles(Level level, Vec3 pos, double spread, float size, int count) {
        // Count is raised to at least 1 before forwarding, and only spread and count are passed
        // on.
        spawnBloodSplashParticles(level, pos, spread, Math.max(1, count));
    }

    public static void spawnBloodDragonTrailParticles(Level level, Vec3 pos, double spread, int count) {
        spawnBloodSplashParticles(level, pos, spread, Math.max(1, count));
    }

    public static void spawnBloodEmergenceParticles(Level level, Vec3 pos, double spread, int count) {
        spawnBloodSplashParticles(level, pos, spread, Math.max(1, count));
    }

    public static void spawnBloodSplashParticles(Level level, Vec3 pos, double spread, int count) {
        if (level == null || pos == null || count <= 0)
            return;

        int scale = BLOOD_SPLASH_SCALE_MIN_TENTHS + level.f_46441_.m_188503_(BLOOD_SPLASH_SCALE_VARIANCE_TENTHS);
        // Small random horizontal drift in -0.1..0.1 on x and z for the whole burst; the vertical
        // spread is 60 percent of the horizontal spread.
        double sx = (level.f_46441_.m_188500_() - 0.5) * 0.2;
        double sz = (level.f_46441_.m_188500_() - 0.5) * 0.2;
        Particles.spawnParticle(level, Particles.Types.WATER_SPLASH, pos.f_82479_, pos.f_82480_, pos.f_82481_, count,
            spread, spread * 0.6, spread, sx, 0.0, sz, new int[] { scale, BLOOD_PARTICLE_RGBA });
    }
}
