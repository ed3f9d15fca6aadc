/*
 * Queues cone-shaped block-removal jobs through enqueueCone and drains them at the end phase of
 * each server tick. onServerTick hands out the remaining tick budgets to waves in list order. Each
 * ConeWave prepares one slice at a time, then walks its grid cells and maps each cell to a world
 * block. It tests whether the block lies in the cone or the short tunnel near the apex, and breaks
 * it only after permission checks and a posted BreakEvent. Waves keep their cursor between ticks.
 * A wave ends when its slices run out or its level, owner or griefing permission is gone, and a
 * server stop empties the static list.
 */
package net.quavivel.event;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Budgeted progressive cone destruction for long range techniques.
 *
 * <p>Each wave scans the cone slice by slice along its axis, sampling a square grid per slice,
 * and spreads a global per-tick visit and break budget over all active waves.</p>
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public final class ProgressiveDestructionManager {
    /**
     * enqueueCone refuses new waves once six are queued, so per-tick work stays bounded by the
     * global budgets below however many casts are requested.
     */
    private static final int MAX_GLOBAL_WAVES = 6;
    private static final int GLOBAL_VISITS_PER_TICK = 49_152;
    private static final int GLOBAL_BREAKS_PER_TICK = 2_048;
    private static final List<ConeWave> ACTIVE_WAVES = new ArrayList<>();

    /**
     * The visit cap equals the global visit budget, so a lone wave can use all of it, while its
     * break cap of 1,792 stays below the global 2,048.
     */
    public static final Profile SHINRA_PROFILE = new Profile(0.50D, 0.70D, 49_152, 1_792);

    public record Profile(double axialStep, double lateralStep, int visitsPerTick, int breaksPerTick) {
        /**
         * Both steps must lie in 0.25 to 2.0 and both budgets must be positive; for example an
         * axialStep of 0.2 throws.
         */
        public Profile {
            if (axialStep < 0.25D || axialStep > 2.0D || lateralStep < 0.25D || lateralStep > 2.0D
                    || visitsPerTick < 1 || breaksPerTick < 1) {
                throw new IllegalArgumentException("Invalid progressive cone profile");
            }
        }
    }

    private ProgressiveDestructionManager() {
    }

    /**
     * Returns false without queuing for null arguments, a direction whose squared length is below
     * 1e-8, non-positive outer or rim radius, a negative inner radius, inner at or beyond outer, a
     * full queue, or a denied griefing event. The stored direction becomes the forward axis, which
     * the projections in process treat as unit length.
     */
    public static boolean enqueueCone(ServerLevel level, ServerPlayer player, Vec3 apex, Vec3 direction,
            double outerRadius, double rimRadius, double innerRadius, boolean collectDrops, Profile profile) {
        if (level == null || player == null || apex == null || direction == null || profile == null)
            return false;
        if (direction.m_82556_() < 1.0E-8D || outerRadius <= 0.0D || rimRadius <= 0.0D
                || innerRadius < 0.0D || innerRadius >= outerRadius || ACTIVE_WAVES.size() >= MAX_GLOBAL_WAVES)
            return false;
        if (!ForgeEventFactory.getMobGriefingEvent(level, player))
            return false;
        ACTIVE_WAVES.add(new ConeWave(level.m_46472_(), player.m_20148_(), apex, direction.m_82541_(),
                outerRadius, rimRadius, innerRadius, collectDrops, profile));
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE_WAVES.isEmpty())
            return;
        MinecraftServer server = event.getServer();
        Iterator<ConeWave> iterator = ACTIVE_WAVES.iterator();
        int visitBudget = GLOBAL_VISITS_PER_TICK;
        int breakBudget = GLOBAL_BREAKS_PER_TICK;
        int activeCount = ACTIVE_WAVES.size();
        while (iterator.hasNext() && visitBudget > 0 && breakBudget > 0) {
            ConeWave wave = iterator.next();
            // Each wave gets the smaller of what remains, its profile cap, and an even share of
            // what remains among the waves not yet served, with a floor of 256 visits and 8
            // breaks. With three SHINRA waves the first gets 16,384 visits and 682 breaks, and
            // budget left unused rolls forward because activeCount falls after each wave.
            int localVisitBudget = Math.min(visitBudget,
                    Math.min(wave.profile.visitsPerTick(), Math.max(256, visitBudget / Math.max(1, activeCount))));
            int localBreakBudget = Math.min(breakBudget,
                    Math.min(wave.profile.breaksPerTick(), Math.max(8, breakBudget / Math.max(1, activeCount))));
            TickResult result = wave.process(server, localVisitBudget, localBreakBudget);
            visitBudget -= result.visits();
            breakBudget -= result.broken();
            --activeCount;
            // A wave that stops only because the global budget ran out stays in the list and
            // resumes next tick, while waves later in the list wait.
            if (result.done())
                iterator.remove();
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The list is static and survives the server, so it is cleared to stop waves that hold old
        // dimension keys and player IDs from carrying over.
        ACTIVE_WAVES.clear();
    }

    private record TickResult(boolean done, int visits, int broken) {
    }

    private static final class ConeWave {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 apex, forward, right, up;
        private final double outerRadius, innerRadius, rimRatio, coneCosine;
        private final boolean collectDrops;
        private final Profile profile;
        /**
         * Packed positions already sampled; with a lateral step below one block, several grid
         * cells fall on one block, and this set makes each block be tested once per wave.
         */
        private final LongOpenHashSet visitedBlocks = new LongOpenHashSet();
        private final int maxSlices;
        /**
         * Starting at 1 puts the first slice one axial step ahead of the apex, never at the apex
         * itself.
         */
        private int nextSlice = 1;
        private boolean sliceReady;
        private double sliceDistance;
        private int gridRadius, gridX, gridY;

        private ConeWave(ResourceKey<Level> dimension,
                UUID ownerId, Vec3 apex, Vec3 forward, double outerRadius, double rimRadius,
                double innerRadius, boolean collectDrops, Profile profile) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.apex = apex;
            this.forward = forward;
            // When forward is within about 16 degrees of vertical, the x axis replaces the y axis
            // as reference, since a reference nearly parallel to forward would give a degenerate
            // side axis.
            Vec3 sideReference = Math.abs(forward.f_82480_) > 0.96D
                    ? new Vec3(1.0D, 0.0D, 0.0D)
                    : new Vec3(0.0D, 1.0D, 0.0D);
            this.right = forward.m_82537_(sideReference).m_82541_();
            this.up = right.m_82537_(forward).m_82541_();
            this.outerRadius = outerRadius;
            this.innerRadius = innerRadius;
            this.rimRatio = rimRadius / outerRadius;
            // Cosine of the cone's half angle; for outer 30 and rim 10 it is 30/sqrt(1000), about
            // 0.949, or about 18.4 degrees.
            this.coneCosine = outerRadius / Math.sqrt(outerRadius * outerRadius + rimRadius * rimRadius);
            this.collectDrops = collectDrops;
            this.profile = profile;
            // For outer 30 and step 0.5 this gives 60 slices, and the last one sits exactly at
            // distance 30.
            this.maxSlices = Math.max(1, (int) Math.ceil(outerRadius / profile.axialStep()));
        }

        private TickResult process(MinecraftServer server, int visitBudget, int breakBudget) {
            ServerLevel level = server.m_129880_(dimension);
            ServerPlayer player = server.m_6846_().m_11259_(ownerId);
            // A missing dimension, an offline owner, a failed player check or denied griefing ends
            // the wave at once with no work counted.
            if (level == null || player == null || player.m_213877_() || !ForgeEventFactory.getMobGriefingEvent(level, player))
                return new TickResult(true, 0, 0);
            int visits = 0, broken = 0;
            while (visits < visitBudget && broken < breakBudget) {
                if (!sliceReady && !prepareSlice())
                    return new TickResult(true, visits, broken);
                // The cursor moves on before the cell is handled, so every continue below still
                // advances. y runs fastest, and passing the last x column marks the slice spent
                // after (2r+1) squared cells.
                int x = gridX, y = gridY;
                if (++gridY > gridRadius) {
                    gridY = -gridRadius;
                    if (++gridX > gridRadius)
                        sliceReady = false;
                }
                ++visits;
                double localX = x * profile.lateralStep();
                double localY = y * profile.lateralStep();
                double sampleX = apex.f_82479_ + forward.f_82479_ * sliceDistance + right.f_82479_ * localX + up.f_82479_ * localY;
                double sampleY = apex.f_82480_ + forward.f_82480_ * sliceDistance + right.f_82480_ * localX + up.f_82480_ * localY;
                double sampleZ = apex.f_82481_ + forward.f_82481_ * sliceDistance + right.f_82481_ * localX + up.f_82481_ * localY;
                BlockPos target = BlockPos.m_274561_(sampleX, sampleY, sampleZ);
                // The block is marked visited before the level checks, so a position that fails
                // them is not tried again later in this wave.
                if (!visitedBlocks.add(target.m_121878_()) || !level.m_46805_(target) || !level.m_6857_().m_61937_(target))
                    continue;
                double dx = target.m_123341_() + 0.5D - apex.f_82479_;
                double dy = target.m_123342_() + 0.5D - apex.f_82480_;
                double dz = target.m_123343_() + 0.5D - apex.f_82481_;
                double distanceSquared = dx * dx + dy * dy + dz * dz;
                // Blocks whose center is within 0.1 of the apex are skipped, which keeps distance
                // away from zero in the axialDistance / distance ratio.
                if (distanceSquared < 1.0E-2D)
                    continue;
                double distance = Math.sqrt(distanceSquared);
                double axialDistance = dx * forward.f_82479_ + dy * forward.f_82480_ + dz * forward.f_82481_;
                double perpendicularSquared = Math.max(0.0D, distanceSquared - axialDistance * axialDistance);
                // For outer 30 and rim 10, a block 20 ahead and 5 to the side lies about 20.6 away
                // with a ratio of 0.970, which is at least 0.949, so it is inside.
                boolean inside = distance >= innerRadius && distance <= outerRadius
                        && axialDistance / distance >= coneCosine;
                // Within 5 blocks ahead of the apex, a narrow tube of radius sqrt(2.5), about
                // 1.58, is also cleared, whatever innerRadius says.
                boolean nearAttachedTunnel = distance < 5.0D && axialDistance > 0.0D && perpendicularSquared <= 2.5D;
                if (!inside && !nearAttachedTunnel)
                    continue;
                BlockState state = level.m_8055_(target);
                if (state.m_60795_() || state.m_60800_(level, target) < 0.0F || state.m_155947_())
                    continue;
                if (!player.m_36204_(target, Direction.UP, ItemStack.f_41583_))
                    continue;
                if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, target, state, player)))
                    continue;
                // Only successful removals count as breaks, so a failed attempt costs only a
                // visit.
                boolean success = collectDrops
                        ? level.m_46953_(target, true, player)
                        : level.m_7731_(target, Blocks.f_50016_.m_49966_(), 2);
                if (success)
                    ++broken;
            }
            // The wave stays active even when the budget runs out partway through a slice, and the
            // stored cursor picks up the next cell on the following tick.
            return new TickResult(false, visits, broken);
        }

        private boolean prepareSlice() {
            if (nextSlice > maxSlices)
                return false;
            sliceDistance = Math.min(outerRadius, nextSlice++ * profile.axialStep());
            // The grid radius is the larger of the cone radius at this distance, clipped by the
            // outer sphere, and the tunnel radius inside 5 blocks. For outer 30, rim 10, lateral
            // step 0.7 at distance 20, the radius is 6.67 and gridRadius is 10, giving 441 cells.
            // At distance 30 the cap is 0, leaving one cell.
            double capRadius = Math.sqrt(Math.max(0.0D, outerRadius * outerRadius - sliceDistance * sliceDistance));
            double coneRadius = Math.min(sliceDistance * rimRatio, capRadius);
            double tunnelRadius = sliceDistance < 5.0D ? Math.min(Math.sqrt(2.5D), capRadius) : 0.0D;
            double radius = Math.max(coneRadius, tunnelRadius);
            gridRadius = Math.max(0, (int) Math.ceil(radius / profile.lateralStep()));
            gridX = -gridRadius;
            gridY = -gridRadius;
            sliceReady = true;
            return true;
        }
    }
}
