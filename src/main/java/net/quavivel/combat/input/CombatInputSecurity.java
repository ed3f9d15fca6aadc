/*
 * Screens combat and lock-on inputs per player before they take effect, and keeps the guard,
 * charge and buffered-release state that later checks read. accept enforces strictly rising
 * sequence ids, a bounded client-tick range and a per-type token bucket, while acceptLockOn uses a
 * bucket of its own. Only these two create a tracker, so the other helpers do nothing for a player
 * until one of them has run. The server map is locked on itself, and each tracker on its own
 * monitor.
 */
package net.quavivel.combat.input;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class CombatInputSecurity {
    private static final int WINDOW_TICKS = 20;
    /**
     * With 100 last accepted, 612 passes and 613 fails; the first accepted id may be any positive
     * value.
     */
    private static final long MAX_SEQUENCE_JUMP = 512L;
    /**
     * Client ticks must stay within 5 below and 1200 above the highest one seen, so after 100 both
     * 95 and 1300 pass.
     */
    private static final int CLIENT_TICK_BACKTRACK_TOLERANCE = 5;
    private static final int MAX_CLIENT_TICK_JUMP = 1200;
    /**
     * Weak server keys let a discarded server's trackers be collected; WeakHashMap is
     * unsynchronized, so every access locks it.
     */
    private static final Map<MinecraftServer, Map<UUID, Tracker>> TRACKERS = new WeakHashMap<>();

    /**
     * Records nothing unless every check passes; a rate rejection still refills the bucket, while
     * a sequence or client-tick rejection leaves all state untouched.
     */
    public static boolean accept(ServerPlayer player, CombatInputIntent intent) {
        if (player == null || intent == null || intent.sequenceId() <= 0L) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        Tracker tracker = tracker(player);
        synchronized (tracker) {
            if (intent.sequenceId() <= tracker.lastSequence
                    || (tracker.lastSequence > 0L && (intent.sequenceId() - tracker.lastSequence) > MAX_SEQUENCE_JUMP)) {
                return false;
            }
            // Integer.MIN_VALUE means no client tick has been seen yet, so the first intent skips
            // this range check.
            if (tracker.lastClientTick != Integer.MIN_VALUE
                    && (intent.clientTick() < tracker.lastClientTick - CLIENT_TICK_BACKTRACK_TOLERANCE
                    || intent.clientTick() > tracker.lastClientTick + MAX_CLIENT_TICK_JUMP)) {
                return false;
            }
            RateWindow window = tracker.windows.computeIfAbsent(intent.type(), ignored -> new RateWindow());
            boolean heldEdge = intent.type() == CombatIntentType.HELD_ATTACK || intent.type() == CombatIntentType.CHARGED_ATTACK;
            boolean bufferedLightRelease = now <= tracker.bufferedLightReleaseUntil;
            // Ending a held charge, or releasing while a buffered light release is pending,
            // bypasses the bucket so the limit cannot drop the release; the sequence and
            // client-tick checks still apply.
            boolean safetyRelease = ((heldEdge && !intent.pressed())
                    || intent.type() == CombatIntentType.CHARGED_RELEASE
                    || intent.type() == CombatIntentType.HELD_ATTACK_CANCEL)
                    && (tracker.chargeHeld || bufferedLightRelease);
            if (!safetyRelease && !window.allow(now, maxPerTwentyTicks(intent.type()), minimumSpacingTicks(intent.type()))) {
                return false;
            }
            tracker.lastSequence = intent.sequenceId();
            tracker.lastClientTick = Math.max(tracker.lastClientTick, intent.clientTick());
            tracker.lastAcceptedTick = now;
            // chargeHeld becomes true only on a HELD_ATTACK or CHARGED_ATTACK press; any other
            // edge of these four types clears it.
            if (heldEdge || intent.type() == CombatIntentType.CHARGED_RELEASE
                    || intent.type() == CombatIntentType.HELD_ATTACK_CANCEL) {
                if (heldEdge && intent.pressed()) {
                    tracker.bufferedLightReleaseUntil = Long.MIN_VALUE;
                }
                tracker.chargeHeld = heldEdge && intent.pressed();
            }
            return true;
        }
    }

    /**
     * Never creates a tracker, so it has an effect only after accept has made one for this player.
     */
    public static void recordAcceptedGuardEdge(ServerPlayer player, CombatInputIntent intent) {
        if (player == null || intent == null || intent.type() != CombatIntentType.GUARD) {
            return;
        }
        Tracker tracker = existingTracker(player);
        if (tracker == null) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        synchronized (tracker) {
            tracker.guardHeld = intent.pressed();
            if (intent.pressed()) {
                tracker.guardStartedTick = now;
                tracker.guardStartedSequence = intent.sequenceId();
            } else {
                tracker.guardReleasedSequence = intent.sequenceId();
            }
        }
    }

    /**
     * Apart from server-side guarding, this needs a guard that is still held, was pressed at a
     * lower sequence than this intent, and started 0 to 3 ticks ago; with the press at tick 100, a
     * grab at 103 passes and one at 104 fails.
     */
    public static boolean allowsGrabAfterGuard(ServerPlayer player, CombatInputIntent intent, boolean serverGuarding) {
        if (serverGuarding) return true;
        Tracker tracker = existingTracker(player);
        if (tracker == null || intent == null) return false;
        long now = player.m_9236_().m_46467_();
        synchronized (tracker) {
            return tracker.guardHeld
                    && intent.sequenceId() > tracker.guardStartedSequence
                    && tracker.guardReleasedSequence < tracker.guardStartedSequence
                    && (now - tracker.guardStartedTick) >= 0L
                    && (now - tracker.guardStartedTick) <= 3L;
        }
    }

    /**
     * The two sequence sentinels start equal, so a tracker that never saw a guard press reports
     * false.
     */
    public static boolean isGuardHeld(ServerPlayer player) {
        Tracker tracker = existingTracker(player);
        if (tracker == null) return false;
        synchronized (tracker) {
            return tracker.guardHeld && tracker.guardReleasedSequence < tracker.guardStartedSequence;
        }
    }

    /**
     * Afterwards, release edges bypass the rate limit only while a buffered light release is
     * pending.
     */
    public static void clearChargeHeld(ServerPlayer player) {
        Tracker tracker = existingTracker(player);
        if (tracker == null) return;
        synchronized (tracker) {
            tracker.chargeHeld = false;
        }
    }

    /**
     * Opens an inclusive 40-tick window: a press at tick 500 keeps it open through tick 540.
     */
    public static void recordBufferedLightPress(ServerPlayer player) {
        Tracker tracker = existingTracker(player);
        if (tracker == null || player == null) return;
        synchronized (tracker) {
            tracker.chargeHeld = false;
            tracker.bufferedLightReleaseUntil = player.m_9236_().m_46467_() + 40L;
        }
    }

    /**
     * One-shot: reports whether the window is still open and closes it either way.
     */
    public static boolean consumeBufferedLightRelease(ServerPlayer player) {
        Tracker tracker = existingTracker(player);
        if (tracker == null || player == null) return false;
        long now = player.m_9236_().m_46467_();
        synchronized (tracker) {
            boolean pending = now <= tracker.bufferedLightReleaseUntil;
            tracker.bufferedLightReleaseUntil = Long.MIN_VALUE;
            return pending;
        }
    }

    /**
     * Allows 8 per 20 ticks with at least one tick between accepts, so two requests in the same
     * tick never both pass.
     */
    public static boolean acceptLockOn(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return false;
        Tracker tracker = tracker(player);
        long now = player.m_9236_().m_46467_();
        synchronized (tracker) {
            if (!tracker.lockOnWindow.allow(now, 8, 1)) return false;
            tracker.lastAcceptedTick = now;
            return true;
        }
    }

    public static void forget(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return;
        synchronized (TRACKERS) {
            Map<UUID, Tracker> trackers = TRACKERS.get(player.m_20194_());
            if (trackers != null) trackers.remove(player.m_20148_());
        }
    }

    /**
     * Runs only on multiples of 200 ticks, dropping trackers whose UUID the server lookup no
     * longer resolves and that have accepted nothing for over 200 ticks.
     */
    public static void cleanup(MinecraftServer server, long gameTime) {
        if (server == null || gameTime % 200L != 0L) return;
        synchronized (TRACKERS) {
            Map<UUID, Tracker> trackers = TRACKERS.get(server);
            if (trackers == null) return;
            trackers.entrySet().removeIf(entry -> server.m_6846_().m_11259_(entry.getKey()) == null
                    && gameTime - entry.getValue().lastAcceptedTick > 200L);
        }
    }

    public static void clear(MinecraftServer server) {
        if (server == null) return;
        synchronized (TRACKERS) {
            TRACKERS.remove(server);
        }
    }

    private static Tracker tracker(ServerPlayer player) {
        synchronized (TRACKERS) {
            return TRACKERS.computeIfAbsent(player.m_20194_(), ignored -> new ConcurrentHashMap<>())
                    .computeIfAbsent(player.m_20148_(), ignored -> new Tracker());
        }
    }

    private static Tracker existingTracker(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return null;
        synchronized (TRACKERS) {
            Map<UUID, Tracker> trackers = TRACKERS.get(player.m_20194_());
            return trackers == null ? null : trackers.get(player.m_20148_());
        }
    }

    /**
     * The switch covers every constant without a default, so a new CombatIntentType constant with
     * no case here fails to compile.
     */
    private static int maxPerTwentyTicks(CombatIntentType type) {
        return switch (type) {
            case LIGHT, HEAVY, DASH_ATTACK -> 14;
            case MOVEMENT_DASH -> 5;
            case GUARD -> 8;
            case GRAB -> 4;
            case CHARGED_ATTACK, HELD_ATTACK, CHARGED_RELEASE, HELD_ATTACK_CANCEL -> 16;
        };
    }

    private static int minimumSpacingTicks(CombatIntentType type) {
        return switch (type) {
            case MOVEMENT_DASH, GRAB -> 2;
            default -> 0;
        };
    }

    /**
     * Per-player state, read and written only while holding the tracker's own monitor.
     */
    private static final class Tracker {
        private long lastSequence;
        private int lastClientTick = Integer.MIN_VALUE;
        private long lastAcceptedTick;
        private boolean guardHeld;
        private boolean chargeHeld;
        private long bufferedLightReleaseUntil = Long.MIN_VALUE;
        private long guardStartedTick = Long.MIN_VALUE;
        private long guardStartedSequence = Long.MIN_VALUE;
        private long guardReleasedSequence = Long.MIN_VALUE;
        private final EnumMap<CombatIntentType, RateWindow> windows = new EnumMap<>(CombatIntentType.class);
        private final RateWindow lockOnWindow = new RateWindow();
    }

    // Token bucket: each accepted input costs WINDOW_TICKS tokens, refilled by `limit` per tick.
    private static final class RateWindow {
        private long lastRefill = Long.MIN_VALUE;
        private long lastAccepted = Long.MIN_VALUE;
        private long tokens;

        /**
         * For GRAB, limit 4 gives a capacity of 80: four accepts drain it and 4 tokens return per
         * tick, so the next accept needs 5 more ticks.
         */
        private boolean allow(long now, int limit, int minimumSpacing) {
            long capacity = (long)limit * WINDOW_TICKS;
            // A never-used bucket, or one whose time ran backwards, starts full.
            if (lastRefill == Long.MIN_VALUE || now < lastRefill) {
                tokens = capacity;
            } else {
                tokens = Math.min(capacity, tokens + (now - lastRefill) * limit);
            }
            lastRefill = now;
            if (tokens < WINDOW_TICKS) return false;
            if (lastAccepted != Long.MIN_VALUE && now - lastAccepted < minimumSpacing) return false;
            tokens -= WINDOW_TICKS;
            lastAccepted = now;
            return true;
        }
    }

    private CombatInputSecurity() {
    }
}
