/*
 * Rations AI work per level, per work type and per server tick. tryAcquire finds the actor's
 * ServerLevel, gets or creates that level's FrameBudget and passes in the type's current global
 * limit. The ledger starts a new tick whenever the game time it is given changes, and it remembers
 * which actors were denied. After a recent denial it holds back a quarter of the limit for actors
 * that were denied on an earlier tick. Limits are shared by every level and can be changed at any
 * time through configureLimit. snapshot rolls the ledger forward and reports its counters.
 */
package net.quavivel.ai;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicIntegerArray;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

/** Per-level frame budget shared by bounded AI request types. */
public final class NYDOAILevelBudget {
    /**
     * A waiting entry older than this is dropped at the next tick change, so an actor that stops
     * asking loses its priority.
     */
    private static final long WAITING_EXPIRY_TICKS = 200L;
    /**
     * The reserve only applies while the last denial of that type is at most this many ticks old.
     */
    private static final long RESERVE_AFTER_DENIAL_TICKS = 20L;

    /**
     * The weak keys let a level be collected once nothing else holds it. The map itself is not
     * thread-safe, so every access goes through the lock in frameFor.
     */
    private static final Map<ServerLevel, FrameBudget> LEVEL_BUDGETS = new WeakHashMap<>();
    /**
     * Indexed by work-type ordinal. The atomic array lets configureLimit run on another thread
     * while requests read it.
     */
    private static final AtomicIntegerArray LIMITS = new AtomicIntegerArray(NYDOAIWorkType.values().length);

    static {
        // Any type not set below is limited to 1 unit per tick.
        for (int index = 0; index < LIMITS.length(); ++index) LIMITS.set(index, 1);
        LIMITS.set(NYDOAIWorkType.DECISION.ordinal(), 256);
        LIMITS.set(NYDOAIWorkType.TARGET_SCAN.ordinal(), 48);
        LIMITS.set(NYDOAIWorkType.LINE_OF_SIGHT.ordinal(), 160);
        LIMITS.set(NYDOAIWorkType.PATHFINDING.ordinal(), 48);
        LIMITS.set(NYDOAIWorkType.TERRAIN.ordinal(), 512);
        LIMITS.set(NYDOAIWorkType.BODY_COLLISION.ordinal(), 64);
    }
    private NYDOAILevelBudget() {}
    /** Requests one unit of the requested heavy-work frame budget. */
    public static boolean tryAcquire(Mob actor, NYDOAIWorkType type) {
        return tryAcquire(actor, type, 1);
    }

    /** Requests a bounded amount of the requested heavy-work frame budget. */
    public static boolean tryAcquire(Mob actor, NYDOAIWorkType type, int units) {
        Objects.requireNonNull(actor, "actor");
        Objects.requireNonNull(type, "type");
        // A request from a non-server level, or for zero or negative units, is refused without
        // being recorded anywhere.
        if (!(actor.m_9236_() instanceof ServerLevel level) || units < 1) return false;

        // The limit is read on every call, so a configureLimit change takes effect on the next
        // request.
        FrameBudget frame = frameFor(level);
        return frame.tryAcquire(actor.m_20148_(), type, units,
            level.m_46467_(), limit(type));
    }

    /** Configures how many individual units of a work type may be granted each server tick. */
    public static void configureLimit(NYDOAIWorkType type, int unitsPerTick) {
        Objects.requireNonNull(type, "type");
        // The limit must be at least 1 because the reserve is at least 1. With a limit of 1 the
        // reserve is 1 and the normal ceiling is 0, so only a priority actor can be granted.
        if (unitsPerTick < 1) throw new IllegalArgumentException("unitsPerTick must be positive");
        LIMITS.set(type.ordinal(), unitsPerTick);
    }

    public static NYDOAIBudgetSnapshot snapshot(ServerLevel level) {
        Objects.requireNonNull(level, "level");
        // Rolling the ledger to the current time first keeps a stale used count from the previous
        // tick out of the report.
        return frameFor(level).snapshot(level.m_46467_());
    }

    private static FrameBudget frameFor(ServerLevel level) {
        synchronized (LEVEL_BUDGETS) {
            return LEVEL_BUDGETS.computeIfAbsent(level, ignored -> new FrameBudget());
        }
    }

    private static int limit(NYDOAIWorkType type) {
        return LIMITS.get(type.ordinal());
    }

    /** Per-level adaptive request ledger. */
    static final class FrameBudget {
        /**
         * Long.MIN_VALUE makes sure the first call to begin starts a fresh tick.
         */
        private long gameTime = Long.MIN_VALUE;
        private final EnumMap<NYDOAIWorkType, Integer> used =
            new EnumMap<>(NYDOAIWorkType.class);
        private final EnumMap<NYDOAIWorkType, Long> grantedRequests =
            new EnumMap<>(NYDOAIWorkType.class);
        private final EnumMap<NYDOAIWorkType, Long> deniedRequests =
            new EnumMap<>(NYDOAIWorkType.class);
        private final EnumMap<NYDOAIWorkType, Long> grantedUnits =
            new EnumMap<>(NYDOAIWorkType.class);
        private final EnumMap<NYDOAIWorkType, Long> deniedUnits =
            new EnumMap<>(NYDOAIWorkType.class);
        private final EnumMap<NYDOAIWorkType, Long> lastDenial =
            new EnumMap<>(NYDOAIWorkType.class);
        private final EnumMap<NYDOAIWorkType, Map<UUID, Long>> waiting =
            new EnumMap<>(NYDOAIWorkType.class);

        /**
         * The whole decision, including the reset of the tick, runs under this object's lock, so
         * concurrent requests on one level see consistent counts.
         */
        synchronized boolean tryAcquire(UUID actorId, NYDOAIWorkType type,
                int units, long now, int limit) {
            begin(now);
            Map<UUID, Long> queue = waiting.computeIfAbsent(type, ignored -> new HashMap<>());
            Long deniedAt = queue.get(actorId);
            // Priority needs a denial on an earlier tick. An actor that was denied earlier in this
            // same tick gets no advantage by retrying.
            boolean priority = deniedAt != null && deniedAt < now;
            Long lastDeniedAt = lastDenial.get(type);
            boolean recentDenial = lastDeniedAt != null
                && now - lastDeniedAt <= RESERVE_AFTER_DENIAL_TICKS;
            // The reserve is held back only while someone is waiting and a denial is recent.
            // Example: limit 48, so reserve 12; normal actors may use 36 units and priority actors
            // all 48.
            int reserve = queue.isEmpty() || !recentDenial ? 0 : Math.max(1, limit / 4);
            int ceiling = priority ? limit : limit - reserve;

            int current = used.getOrDefault(type, 0);
            // A request larger than the whole limit is always refused, even for a priority actor.
            if (units > limit || current + units > ceiling) {
                // Re-recording the current tick makes the actor eligible for priority on the next
                // tick and restarts its expiry window.
                queue.put(actorId, now);
                lastDenial.put(type, now);
                deniedRequests.merge(type, 1L, Long::sum);
                deniedUnits.merge(type, (long) units, Long::sum);
                return false;
            }
            used.put(type, current + units);
            grantedRequests.merge(type, 1L, Long::sum);
            grantedUnits.merge(type, (long) units, Long::sum);
            // Only a priority grant removes the entry. An actor denied and then granted within the
            // same tick stays queued and gets priority on the next tick.
            if (priority) queue.remove(actorId);
            return true;
        }

        private void begin(long currentGameTime) {
            // Any change in time, including time going backwards, starts a new tick. Expiry
            // pruning also happens only here.
            if (gameTime == currentGameTime) return;
            gameTime = currentGameTime;
            // Only the per-tick usage resets; the granted and denied totals keep growing across
            // ticks.
            used.clear();
            for (Map<UUID, Long> queue : waiting.values()) {
                queue.entrySet().removeIf(entry ->
                    currentGameTime - entry.getValue() > WAITING_EXPIRY_TICKS);
            }
        }

        synchronized NYDOAIBudgetSnapshot snapshot(long currentGameTime) {
            begin(currentGameTime);
            return snapshot();
        }

        /**
         * This overload does not roll the tick, so it reports the state as of the last time seen.
         * The copied maps stay fixed even when the ledger changes later.
         */
        synchronized NYDOAIBudgetSnapshot snapshot() {
            EnumMap<NYDOAIWorkType, Integer> waitingCounts =
                new EnumMap<>(NYDOAIWorkType.class);
            for (var entry : waiting.entrySet()) {
                waitingCounts.put(entry.getKey(), entry.getValue().size());
            }
            return new NYDOAIBudgetSnapshot(gameTime, Map.copyOf(used),
                Map.copyOf(grantedRequests), Map.copyOf(deniedRequests),
                Map.copyOf(grantedUnits), Map.copyOf(deniedUnits),
                Map.copyOf(waitingCounts));
        }
    }
}
