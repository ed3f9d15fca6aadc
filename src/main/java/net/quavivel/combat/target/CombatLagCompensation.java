/*
 * Keeps a short position history per entity on each server level. This lets hits from players with
 * higher latency be checked against where a target stood a few ticks earlier. record must run
 * every game tick for a level to keep the ring buffers of moving living entities, keyed by entity
 * id, continuous. rewindTicks turns a player's latency into a tick count, and rewindOffset turns
 * that count into a vector from the target's current position back to the recorded one. The global
 * map's lock is held only while a level's map is looked up; after that, the per-level map is
 * guarded by its own lock.
 */
package net.quavivel.combat.target;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class CombatLagCompensation {
    /**
     * This value also sizes each Trail at 9 slots, so stepping back 8 ticks never lands on the
     * newest entry.
     */
    public static final int MAX_REWIND_TICKS = 8;

    private static final int MIN_COMPENSATED_LATENCY_MS = 25;

    /**
     * The largest allowed distance between consecutive samples. A bigger jump clears the trail, so
     * a rewind never spans a teleport-sized move.
     */
    private static final double MAX_STEP = 1.35D;
    private static final int RENDER_INTERPOLATION_TICKS = 1;
    private static final int STALE_TICKS = 60;
    /**
     * Pruning only happens on ticks divisible by 100 and drops trails more than 60 ticks old. A
     * trail updated at tick 41 therefore survives until tick 200.
     */
    private static final int PRUNE_INTERVAL_TICKS = 100;
    private static final Map<ServerLevel, Map<Integer, Trail>> TRAILS = new HashMap<>();

    private CombatLagCompensation() {
    }

    public static void record(ServerLevel level, long gameTime) {
        if (level == null) {
            return;
        }
        Map<Integer, Trail> trails;
        synchronized (TRAILS) {
            trails = TRAILS.computeIfAbsent(level, ignored -> new HashMap<>());
        }
        synchronized (trails) {
            for (Entity entity : level.m_8583_()) {
                // Entities that are not moving are not sampled. Their trail goes stale, so
                // rewindOffset returns zero for them. When they move again, the gap in ticks
                // starts a fresh trail.
                if (!(entity instanceof LivingEntity living) || !living.m_6084_() || isStationary(living)) {
                    continue;
                }
                trails.computeIfAbsent(living.m_19879_(), ignored -> new Trail()).push(living.m_20182_(), gameTime);
            }
            if (gameTime % PRUNE_INTERVAL_TICKS == 0L) {
                trails.entrySet().removeIf(entry -> gameTime - entry.getValue().lastTick > STALE_TICKS);
            }
        }
    }

    private static boolean isStationary(LivingEntity living) {
        return living.m_20182_().m_82531_(living.f_19854_, living.f_19855_, living.f_19856_) < 0.000001D;
    }

    public static void clear(ServerLevel level) {
        if (level == null) {
            return;
        }
        synchronized (TRAILS) {
            TRAILS.remove(level);
        }
    }

    public static int rewindTicks(LivingEntity attacker) {
        if (!(attacker instanceof ServerPlayer player)) {
            return 0;
        }
        // Half the latency value is converted to 50 ms ticks, plus one. For example, 150 ms gives
        // 75 / 50 + 1 = 2 ticks, 1000 ms gives 11 which is capped to 8, and anything below 25 ms
        // gives no rewind at all.
        int latencyMillis = Math.max(0, player.f_8943_);
        if (latencyMillis < MIN_COMPENSATED_LATENCY_MS) {
            return 0;
        }
        return Math.min(MAX_REWIND_TICKS,
                latencyMillis / 2 / 50 + 1);
    }

    public static Vec3 rewindOffset(LivingEntity attacker, LivingEntity target, int ticksBack) {
        if (attacker == null || target == null || ticksBack <= 0 || !(target.m_9236_() instanceof ServerLevel level)) {
            return Vec3.f_82478_;
        }
        Map<Integer, Trail> trails;
        synchronized (TRAILS) {
            trails = TRAILS.get(level);
        }
        if (trails == null) {
            return Vec3.f_82478_;
        }
        Trail trail;
        synchronized (trails) {
            trail = trails.get(target.m_19879_());
        }
        // A trail whose last sample is more than one tick old belongs to an entity that stopped
        // moving or was not recorded, so no offset is applied.
        if (trail == null || level.m_46467_() - trail.lastTick > RENDER_INTERPOLATION_TICKS) {
            return Vec3.f_82478_;
        }
        Vec3 past = trail.at(Math.min(ticksBack, MAX_REWIND_TICKS));
        if (past == null) {
            return Vec3.f_82478_;
        }
        // The offset is past minus current, so adding it to the target's present position gives
        // the recorded position. Any non-finite component falls back to zero.
        Vec3 offset = past.m_82546_(target.m_20182_());
        return Double.isFinite(offset.f_82479_) && Double.isFinite(offset.f_82480_) && Double.isFinite(offset.f_82481_)
                ? offset
                : Vec3.f_82478_;
    }

    /**
     * A ring buffer of recent positions. head indexes the newest entry and is -1 when the buffer
     * is empty; lastTick holds the game time of that newest entry.
     */
    private static final class Trail {
        private final Vec3[] positions = new Vec3[MAX_REWIND_TICKS + 1];
        private int head = -1;
        private long lastTick = Long.MIN_VALUE;

        private void push(Vec3 position, long gameTime) {
            if (position == null
                    || !Double.isFinite(position.f_82479_)
                    || !Double.isFinite(position.f_82480_)
                    || !Double.isFinite(position.f_82481_)) {
                return;
            }
            // A second push in the same tick is ignored, so one tick never takes two slots.
            if (gameTime == lastTick) {
                return;
            }
            Vec3 previous = head < 0 ? null : positions[head];
            // Skipping a tick or moving further than MAX_STEP wipes the history, so every stored
            // entry belongs to one continuous, tick-by-tick run.
            if (previous != null
                    && (gameTime - lastTick > 1L || previous.m_82557_(position) > MAX_STEP * MAX_STEP)) {
                head = -1;
                Arrays.fill(positions, null);
            }
            head = head < 0 ? 0 : (head + 1) % positions.length;
            positions[head] = position;
            lastTick = gameTime;
        }

        private Vec3 at(int ticksBack) {
            if (head < 0 || ticksBack <= 0) {
                return null;
            }
            // floorMod wraps backward: with 9 slots, head 2 and ticksBack 3 give index 8. Slots
            // not written since the last reset are still null, so asking for more history than
            // exists returns null.
            int index = Math.floorMod(head - ticksBack, positions.length);
            return positions[index];
        }
    }
}
