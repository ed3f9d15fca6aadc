/*
 * Keeps each player's lock-on target, stored as an entity id in the player's combat state, and
 * chooses, keeps or drops it on the server. request resolves a client's ask in order: combat mode
 * off clears, an explicit clear clears with a notice, a valid requested entity wins, a live
 * current target is kept when no direction is given, and otherwise the candidate list is cycled.
 * tick refreshes or drops the target each time it runs, and each change made with a player present
 * is synced through NYCombatManager.
 */
package net.quavivel.combat.lockon;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.combat.aim.NYCombatAimAssist;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.target.CombatTargeting;

public final class LockOnManager {
    private static final double ACQUIRE_RANGE = 28.0D;
    private static final double ACQUIRE_WIDTH = 156.0D;
    private static final double VALID_RANGE = 30.0D;
    private static final double VERTICAL_RANGE = 9.0D;
    private static final long LOST_GRACE_TICKS = 40L;

    public static void toggle(ServerPlayer player) {
        // Takes the same path as a request with no id and no direction: it keeps a live target,
        // takes the first candidate, or reports that none exist.
        request(player, -1, false, 0);
    }

    public static void request(ServerPlayer player, int requestedTargetId, boolean clear, int direction) {
        if (player == null) {
            return;
        }
        NYCombatState state = NYCombatManager.getState(player);
        long now = player.m_9236_().m_46467_();
        // With combat mode off, any target is dropped silently and the player is told that lock-on
        // needs the mode.
        if (!state.isEnabled()) {
            clear(player, state, false);
            player.m_5661_(Component.m_237115_("chattext.quavivel.nycombat.lock_on.requires_mode"), true);
            return;
        }
        if (clear) {
            clear(player, state, true);
            return;
        }

        // A stored id whose entity is gone or dead resolves to null here, so it behaves as having
        // no target.
        LivingEntity current = currentTarget(player, state);
        List<LivingEntity> candidates = CombatTargeting.acquireLockCandidates(
                player,
                ACQUIRE_RANGE,
                ACQUIRE_WIDTH,
                VERTICAL_RANGE);
        LivingEntity requested = requestedTarget(player, requestedTargetId);
        if (requested != null && isRequestValid(player, requested)) {
            // A direction step that resolves to the current target changes nothing and only
            // resyncs, without a notice.
            if (direction != 0 && current != null && requested.m_19879_() == current.m_19879_()) {
                NYCombatManager.syncLockOn(player);
                return;
            }
            // Client-picked targets are announced only when no direction was given.
            setTarget(player, state, requested, now, direction == 0);
            return;
        }
        if (current != null && direction == 0) {
            NYCombatManager.syncLockOn(player);
            return;
        }
        LivingEntity next = nextTarget(current, candidates, direction);
        if (next == null) {
            clear(player, state, false);
            player.m_5661_(Component.m_237115_("chattext.quavivel.nycombat.lock_on.none"), true);
            return;
        }
        setTarget(player, state, next, now, true);
    }

    /**
     * A missing or dead target is dropped at once; one that fails validity is kept until 40 ticks
     * after it was last valid, so with the last valid tick at 100 it stays at 140 and is cleared
     * at 141.
     */
    public static void tick(ServerPlayer player, NYCombatState state) {
        if (player == null || state == null || !state.hasLockOnTarget()) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        Entity entity = player.m_9236_().m_6815_(state.getLockOnTargetId());
        if (!(entity instanceof LivingEntity target) || !target.m_6084_() || target.m_213877_()) {
            clear(player, state, false);
            return;
        }
        if (isStillValid(player, target)) {
            state.markLockOnValid(now);
            return;
        }
        if (now - state.getLockOnLastValidTick() > LOST_GRACE_TICKS) {
            clear(player, state, false);
        }
    }

    public static void clear(ServerPlayer player, NYCombatState state, boolean notify) {
        if (state == null || !state.hasLockOnTarget()) {
            return;
        }
        // Without a player, the change is stamped with tick 0 and not synced.
        state.setLockOnTargetId(-1, player != null ? player.m_9236_().m_46467_() : 0L);
        if (player != null) {
            if (notify) {
                player.m_5661_(Component.m_237115_("chattext.quavivel.nycombat.lock_on.cleared"), true);
            }
            NYCombatManager.syncLockOn(player);
        }
    }

    public static LivingEntity currentTarget(ServerPlayer player, NYCombatState state) {
        if (player == null || state == null || !state.hasLockOnTarget()) {
            return null;
        }
        Entity entity = player.m_9236_().m_6815_(state.getLockOnTargetId());
        return entity instanceof LivingEntity living && living.m_6084_() && !living.m_213877_() ? living : null;
    }

    /**
     * tick and request share one test, so a kept target must meet the same rule a requested one
     * does.
     */
    private static boolean isStillValid(ServerPlayer player, LivingEntity target) {
        return isRequestValid(player, target);
    }

    private static LivingEntity requestedTarget(ServerPlayer player, int requestedTargetId) {
        if (requestedTargetId < 0) {
            return null;
        }
        Entity entity = player.m_9236_().m_6815_(requestedTargetId);
        return entity instanceof LivingEntity living && living.m_6084_() && !living.m_213877_() ? living : null;
    }

    // Compares body-center heights; the vertical allowance is looser than for acquisition.
    private static boolean isRequestValid(ServerPlayer player, LivingEntity target) {
        return target != null
                && Math.abs(target.m_20186_() + target.m_20206_() * 0.5D
                - (player.m_20186_() + player.m_20206_() * 0.5D)) <= 11.0D
                && NYCombatAimAssist.isFocusable(player, target, VALID_RANGE);
    }

    /**
     * Every new target is synced, whether or not the player is notified.
     */
    private static void setTarget(ServerPlayer player, NYCombatState state, LivingEntity target, long now, boolean notify) {
        state.setLockOnTargetId(target.m_19879_(), now);
        if (notify) {
            player.m_5661_(Component.m_237110_(
                    "chattext.quavivel.nycombat.lock_on.target",
                    new Object[]{target.m_5446_()}), true);
        }
        NYCombatManager.syncLockOn(player);
    }

    /**
     * Falls back to the first candidate when there is no current target or it is not in the list;
     * otherwise it steps one place with wrap-around, so with 3 candidates, index 0 and direction
     * -1 give index 2, and a direction of 0 steps forward.
     */
    private static LivingEntity nextTarget(LivingEntity current, List<LivingEntity> candidates, int direction) {
        if (candidates == null || candidates.isEmpty()) {
            return null;
        }
        if (current == null) {
            return candidates.get(0);
        }
        int index = candidates.indexOf(current);
        if (index < 0) {
            return candidates.get(0);
        }
        int step = direction < 0 ? -1 : 1;
        int next = Math.floorMod(index + step, candidates.size());
        return candidates.get(next);
    }

    private LockOnManager() {
    }
}
