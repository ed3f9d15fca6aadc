/*
 * Lowers the ground under a landed impact piece by removing world blocks in the piece's footprint,
 * spread over several ticks. sinkDepth turns the piece's vertical thickness into a depth.
 * buildLayerQueue maps each block offset of the piece down by that depth into an ordered queue of
 * positions. processBatch drains the queue a limited number of blocks per call, and the caller
 * keeps the queue and calls it again until it is empty. canDisplace is checked both when queueing
 * and when removing, since blocks can change between ticks.
 */
package net.quavivel.entity.gravity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.quavivel.entity.EntityEarthBlocks;

public final class GravityImpactPieceSinker
{
    private GravityImpactPieceSinker()
    {
    }

    public static int sinkDepth(EntityEarthBlocks.Base piece, GravityImpactProfile profile)
    {
        if (!profile.enableImpactPieceShapeSinking || piece.getBlocksMap().isEmpty())
        {
            return 0;
        }

        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (Vec3 offset : piece.getBlocksMap().keySet())
        {
            minY = Math.min(minY, offset.f_82480_);
            maxY = Math.max(maxY, offset.f_82480_);
        }
        if (minY == Double.MAX_VALUE)
        {
            return 0;
        }

        // Thickness counts whole block rows. Offsets with Y from 0 to 3 give ceil(3 - 0 + 1) = 4,
        // and a sink ratio of 0.5 then gives ceil(2.0) = 2 blocks of depth.
        int sourceThickness = Math.max(1, Mth.m_14165_(maxY - minY + 1.0D));
        int sinkDepth = Math.max(1, Mth.m_14167_(sourceThickness * Math.max(0.0F, profile.impactPieceSinkRatio)));
        // The upper clamp comes after the floor of 1, so an impactPieceMaxSinkDepth of 0 or less
        // still yields 0 and turns sinking off.
        return Mth.m_14045_(sinkDepth, 0, Math.max(0, profile.impactPieceMaxSinkDepth));
    }

    public static Queue<BlockPos> buildLayerQueue(ServerLevel level, EntityEarthBlocks.Base piece, int depth)
    {
        Queue<BlockPos> queue = new ArrayDeque<BlockPos>();
        if (depth <= 0 || piece.getBlocksMap().isEmpty())
        {
            return queue;
        }

        List<Map.Entry<Vec3, BlockState>> entries = new ArrayList<Map.Entry<Vec3, BlockState>>(piece.getBlocksMap().entrySet());
        // Lowest offsets come first, and within a layer the ones nearest the piece's centre by |x|
        // + |z| come first, so each layer is cleared from the middle outward.
        entries.sort(Comparator
            .comparingDouble((Map.Entry<Vec3, BlockState> entry) -> entry.getKey().f_82480_)
            .thenComparingDouble(entry -> Math.abs(entry.getKey().f_82479_) + Math.abs(entry.getKey().f_82481_)));

        // Several offsets can floor to the same block. The LinkedHashSet drops those repeats but
        // keeps the sorted order.
        Set<BlockPos> unique = new LinkedHashSet<BlockPos>();
        for (Map.Entry<Vec3, BlockState> entry : entries)
        {
            Vec3 offset = entry.getKey();
            BlockPos target = BlockPos.m_274561_(
                piece.m_20185_() + offset.f_82479_,
                piece.m_20186_() + offset.f_82480_ - depth,
                piece.m_20189_() + offset.f_82481_
            );
            if (canDisplace(level, target))
            {
                unique.add(target.m_7949_());
            }
        }
        queue.addAll(unique);
        return queue;
    }

    public static int processBatch(ServerLevel level, Entity owner, Queue<BlockPos> queue, GravityImpactProfile profile)
    {
        // When mob griefing is denied, the whole pending queue is dropped. Later calls then see it
        // empty and remove nothing.
        if (profile.respectMobGriefing && !ForgeEventFactory.getMobGriefingEvent(level, owner))
        {
            queue.clear();
            return 0;
        }

        int cleared = 0;
        int maxBlocks = Math.max(1, profile.impactPieceSinkBlocksPerTick);
        // Only actual removals count against the per-tick budget. Positions that can no longer be
        // displaced are skipped and cost nothing.
        while (!queue.isEmpty() && cleared < maxBlocks)
        {
            BlockPos pos = queue.poll();
            if (!canDisplace(level, pos))
            {
                continue;
            }

            level.m_7471_(pos, false);
            cleared++;
        }
        return cleared;
    }

    private static boolean canDisplace(ServerLevel level, BlockPos pos)
    {
        // Rejects positions outside the level's build height range or in an unloaded chunk before
        // reading any block state there.
        if (pos.m_123342_() < level.m_141937_()
            || pos.m_123342_() >= level.m_151558_()
            || !level.m_46805_(pos))
        {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        return GravityBlockSafety.canRemoveForGravity(level, pos, state);
    }
}
