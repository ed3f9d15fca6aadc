/*
 * Turns a fragment entity's offset-to-state map into a FIFO queue, then drains that queue in
 * per-tick batches, putting each block near origin plus offset. buildQueue runs once per fragment,
 * and placeBatch is called again and again with the same queue until it is empty. Each call
 * returns every instance it removed, whether or not it was placed. Each state first passes
 * GravityBlockSafety.stableMassState, and each position comes from findPlacement, which tests
 * candidates with canPlaceAt.
 */
package net.quavivel.entity.gravity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.quavivel.entity.EntityEarthBlocks;

public final class GravitySettlementBuilder {
    /**
     * The offset is relative to the origin later passed to placeBatch. The state is the raw
     * fragment state, before stableMassState runs.
     */
    public record GravityBlockInstance(Vec3 offset, BlockState state) {
    }

    /**
     * The queue order follows whatever order getBlocksMap iterates in, and that order decides
     * which blocks get the earlier, less contested spots.
     */
    public static Queue<GravityBlockInstance> buildQueue(EntityEarthBlocks.Base piece) {
        Queue<GravityBlockInstance> queue = new ArrayDeque<>();
        for (Map.Entry<Vec3, BlockState> entry : piece.getBlocksMap().entrySet()) {
            queue.add(new GravityBlockInstance(entry.getKey(), entry.getValue()));
        }
        return queue;
    }

    public static List<GravityBlockInstance> placeBatch(
            ServerLevel level,
            Entity owner,
            Vec3 origin,
            Queue<GravityBlockInstance> queue,
            GravityImpactProfile profile
    ) {
        List<GravityBlockInstance> processed = new ArrayList<>();

        // When griefing is denied, the whole queue is drained in one call and nothing is written,
        // so the caller sees an empty queue and every instance in the returned list.
        if (profile.respectMobGriefing && !ForgeEventFactory.getMobGriefingEvent(level, owner)) {
            while (!queue.isEmpty()) {
                processed.add(queue.poll());
            }
            return processed;
        }

        int placedThisTick = 0;
        // The budget is at least 1, so a zero or negative blocksPlacedPerTick still makes
        // progress.
        int budget = Math.max(1, profile.blocksPlacedPerTick);

        // Only real placements count against the budget, so a call can poll more entries than the
        // budget. With a budget of 2 and entries [unstable, A, B, C], it polls three entries,
        // places A and B, and leaves C queued.
        while (!queue.isEmpty() && placedThisTick < budget) {
            GravityBlockInstance block = queue.poll();
            processed.add(block);
            BlockState stableState = GravityBlockSafety.stableMassState(block.state());
            if (stableState == null) {
                continue;
            }

            // The double coordinates of origin and offset are summed per axis before m_274561_
            // turns them into a position.
            BlockPos target = BlockPos.m_274561_(
                    origin.f_82479_ + block.offset().f_82479_,
                    origin.f_82480_ + block.offset().f_82480_,
                    origin.f_82481_ + block.offset().f_82481_
            );
            BlockPos placement = findPlacement(level, target);
            if (placement == null) {
                continue;
            }

            // The state is written only once a spot is found, and only then does the budget
            // advance.
            level.m_7731_(placement, stableState, 3);
            placedThisTick++;
        }

        return processed;
    }

    /**
     * Returns the first passing candidate, trying the target, then m_6630_ 1 to 4, then the ring
     * of radius 1, then the ring of radius 2. It returns null after 1 + 4 + (8 + 16) × 3 = 77
     * failed checks.
     */
    private static BlockPos findPlacement(ServerLevel level, BlockPos target) {
        if (canPlaceAt(level, target)) {
            return target;
        }

        for (int y = 1; y <= 4; y++) {
            BlockPos above = target.m_6630_(y);
            if (canPlaceAt(level, above)) {
                return above;
            }
        }

        // Search the outer ring of each square around the target, a few blocks upward.
        for (int radius = 1; radius <= 2; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // This keeps cells where either |dx| or |dz| equals the radius. For radius 2,
                    // (1, 0) is skipped and (2, 1) is kept.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }

                    // The ring is also checked at y = 0, the target's own level, before the two
                    // layers above it.
                    for (int y = 0; y <= 2; y++) {
                        BlockPos nearby = target.m_7918_(dx, y, dz);
                        if (canPlaceAt(level, nearby)) {
                            return nearby;
                        }
                    }
                }
            }
        }

        return null;
    }

    private static boolean canPlaceAt(ServerLevel level, BlockPos pos) {
        // Heights below m_141937_() or at or above m_151558_() are rejected before
        // GravityBlockSafety is asked.
        if (pos.m_123342_() < level.m_141937_() || pos.m_123342_() >= level.m_151558_()) {
            return false;
        }

        return GravityBlockSafety.canPlaceGravityMassAt(level, pos);
    }

    private GravitySettlementBuilder() {
    }
}
