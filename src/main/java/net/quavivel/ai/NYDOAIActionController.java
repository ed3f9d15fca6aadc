/*
 * Runs at most one mob action at a time: tryStart or tryStartOrInterrupt installs an instance,
 * tick measures elapsed time against its definition's timeline, dispatches markers in order, syncs
 * phase changes to actors that implement NYDOAIActionSync, and ends the action with finish or
 * cancel. Any listener callback may cancel or replace the action, so the code re-checks that
 * current is still the same instance after each callback before going on. Cooldowns are end times
 * keyed by action id, pruned while idle and saved or loaded as a capped tag list, and a small
 * deque tracks recently started ids.
 */
package net.quavivel.ai;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/**
 * Server-side runtime state machine for mob actions.
 */
public final class NYDOAIActionController {
    private static final String COOLDOWNS_KEY = "NYDOAICooldowns";
    private static final String ACTION_ID_KEY = "ActionId";
    private static final String END_TIME_KEY = "EndGameTime";
    /**
     * Size of the recency window; once it is full, the oldest id is dropped before a new one is
     * added.
     */
    private static final int RECENT_ACTION_LIMIT = 4;
    /**
     * Caps both how many entries saveCooldowns writes and how many list positions loadCooldowns
     * reads.
     */
    private static final int MAX_PERSISTED_COOLDOWNS = 128;

    /**
     * Every callback defaults to a no-op; a callback may call cancel or start another action,
     * which the controller detects by identity checks on current.
     */
    public interface Listener {
        default void onActionStarted(Mob actor, NYDOAIActionInstance action) {
        }

        default void onActionPhaseChanged(Mob actor, NYDOAIActionInstance action, NYDOAIActionPhase phase) {
        }

        default void onActionMarker(Mob actor, NYDOAIActionInstance action, NYDOAIActionMarker marker) {
        }

        default void onActionFinished(Mob actor, NYDOAIActionInstance action) {
        }

        default void onActionCancelled(Mob actor, NYDOAIActionInstance action, NYDOAIActionCancelReason reason) {
        }
    }

    @Nullable
    private NYDOAIActionInstance current;
    private NYDOAIActionPhase phase = NYDOAIActionPhase.IDLE;
    /**
     * Position in the definition's marker list of the first marker not yet dispatched; dispatch
     * stops at the first marker still ahead, so later entries wait behind it.
     */
    private int nextMarkerIndex;
    /**
     * An entry whose end equals now already counts as off cooldown.
     */
    private final Map<ResourceLocation, Long> cooldownEnds = new HashMap<>();
    private final Deque<ResourceLocation> recentActions = new ArrayDeque<>(RECENT_ACTION_LIMIT);

    /**
     * Order on start: record recency, apply any ON_START cooldown, call onActionStarted, then sync
     * and report the phase at offset 0, then fire markers at offset 0. Returns true once started,
     * even if a callback ended or replaced the action partway.
     */
    public boolean tryStart(Mob actor, NYDOAIActionInstance action, Listener listener) {
        Objects.requireNonNull(actor, "actor");
        Objects.requireNonNull(action, "action");
        Objects.requireNonNull(listener, "listener");
        long now = actor.m_9236_().m_46467_();
        // The instance must be stamped with the same value as now, e.g. one stamped 100 and
        // offered at 101 is refused.
        if (action.startedAtGameTime() != now || !canStart(actor, action.definition())) {
            return false;
        }
        this.current = action;
        this.phase = NYDOAIActionTimeline.phaseAt(action.definition(), 0L);
        this.nextMarkerIndex = 0;
        recordRecent(action.definition().id());
        if (action.definition().cooldownPolicy() == NYDOAIActionDefinition.CooldownPolicy.ON_START) {
            putCooldown(action.definition().id(), now + action.definition().cooldownTicks());
        }
        listener.onActionStarted(actor, action);
        // If a listener cancelled or replaced the action, the remaining steps would act on a stale
        // instance.
        if (current != action) {
            return true;
        }
        sync(actor, action, this.phase);
        listener.onActionPhaseChanged(actor, action, this.phase);
        if (current != action) {
            return true;
        }
        dispatchMarkers(actor, action, 0L, listener);
        return true;
    }

    /**
     * Interrupts only when the new action's priority is strictly higher and the running definition
     * allows interruption in the current phase, so equal priority is refused. The cooldown is
     * checked here directly because canStart fails while anything is running.
     */
    public boolean tryStartOrInterrupt(Mob actor, NYDOAIActionInstance action, Listener listener) {
        Objects.requireNonNull(action, "action");
        NYDOAIActionInstance running = this.current;
        if (running == null) {
            return tryStart(actor, action, listener);
        }
        long now = actor.m_9236_().m_46467_();
        if (actor.m_9236_().f_46443_ || action.startedAtGameTime() != now
                || !isOffCooldown(action.definition().id(), now)
                || action.definition().priority() <= running.definition().priority()
                || !running.definition().canBeInterruptedDuring(phase)) {
            return false;
        }
        // Cancelling applies the running action's cancel cooldown and empties current so
        // tryStart's canStart check can pass.
        cancel(actor, listener, NYDOAIActionCancelReason.INTERRUPTED);
        return tryStart(actor, action, listener);
    }

    public void tick(Mob actor, Listener listener) {
        NYDOAIActionInstance action = this.current;
        long now = actor.m_9236_().m_46467_();
        if (action == null) {
            pruneCooldowns(now);
            return;
        }

        // Clamped so a start stamp ahead of now counts as zero elapsed.
        long elapsed = Math.max(0L, now - action.startedAtGameTime());
        long lastTimelineTick = Math.max(0L, action.definition().totalDurationTicks() - 1L);
        // Markers are fired up to the last timeline tick even when elapsed overshoots, e.g. total
        // 20 with elapsed 25 fires markers up to offset 19.
        dispatchMarkers(actor, action, Math.min(elapsed, lastTimelineTick), listener);
        if (current != action) {
            return;
        }

        // Checked after markers so the final tick's markers fire before onActionFinished; state is
        // cleared before that callback so the listener can start a new action.
        if (NYDOAIActionTimeline.isComplete(action.definition(), elapsed)) {
            if (action.definition().cooldownPolicy() == NYDOAIActionDefinition.CooldownPolicy.ON_FINISH) {
                putCooldown(action.definition().id(), now + action.definition().cooldownTicks());
            }
            clearSyncedState(actor);
            this.current = null;
            this.phase = NYDOAIActionPhase.IDLE;
            this.nextMarkerIndex = 0;
            listener.onActionFinished(actor, action);
            return;
        }

        NYDOAIActionPhase next = NYDOAIActionTimeline.phaseAt(action.definition(), elapsed);
        // Only a changed phase is synced and reported, so listeners see each transition once.
        if (next != phase) {
            this.phase = next;
            sync(actor, action, next);
            listener.onActionPhaseChanged(actor, action, next);
        }
    }

    public void cancel(Mob actor, Listener listener) {
        cancel(actor, listener, NYDOAIActionCancelReason.MANUAL);
    }

    /**
     * Applies the definition's cancel cooldown whatever the reason, clears state, and only then
     * notifies the listener.
     */
    public void cancel(Mob actor, Listener listener, NYDOAIActionCancelReason reason) {
        Objects.requireNonNull(reason, "reason");
        NYDOAIActionInstance action = this.current;
        if (action == null) {
            return;
        }
        long now = actor.m_9236_().m_46467_();
        applyCancellationCooldown(action.definition(), now);
        clearSyncedState(actor);
        this.current = null;
        this.phase = NYDOAIActionPhase.IDLE;
        this.nextMarkerIndex = 0;
        listener.onActionCancelled(actor, action, reason);
    }

    private void dispatchMarkers(Mob actor, NYDOAIActionInstance action, long elapsed, Listener listener) {
        List<NYDOAIActionMarker> markers = action.definition().markers();
        while (nextMarkerIndex < markers.size()) {
            NYDOAIActionMarker marker = markers.get(nextMarkerIndex);
            if (marker.tickOffset() > elapsed) {
                return;
            }
            // Advanced before the callback so a marker is never fired twice, even if the listener
            // re-enters tick.
            nextMarkerIndex++;
            listener.onActionMarker(actor, action, marker);
            if (current != action) {
                return;
            }
        }
    }

    private void sync(Mob actor, NYDOAIActionInstance action, NYDOAIActionPhase phase) {
        // Actors without NYDOAIActionSync get no sync, but the action still runs.
        if (actor instanceof NYDOAIActionSync sync) {
            sync.nydoAISyncAction(action.definition().id(), phase, action.startedAtGameTime());
        }
    }

    private void clearSyncedState(Mob actor) {
        if (actor instanceof NYDOAIActionSync sync) {
            sync.nydoAIClearSyncedAction();
        }
    }

    private void putCooldown(ResourceLocation actionId, long endTime) {
        // Keeps the later end time, so a shorter new cooldown cannot cut an existing one short.
        cooldownEnds.merge(actionId, endTime, Math::max);
    }

    /** Reserves a cooldown for a reactive action; the end time saturates at Long.MAX_VALUE. */
    public void reserveReactiveCooldown(ResourceLocation actionId, long now, int cooldownTicks) {
        Objects.requireNonNull(actionId, "actionId");
        if (cooldownTicks < 0) {
            throw new IllegalArgumentException("cooldownTicks cannot be negative");
        }
        // Example: now = Long.MAX_VALUE - 5 with 10 ticks yields Long.MAX_VALUE instead of
        // wrapping negative.
        long endTime = now > Long.MAX_VALUE - cooldownTicks ? Long.MAX_VALUE : now + cooldownTicks;
        putCooldown(actionId, endTime);
    }

    void applyCancellationCooldown(NYDOAIActionDefinition definition, long now) {
        Objects.requireNonNull(definition, "definition");
        // Unlike putCooldown, this replaces any stored end time outright.
        cooldownEnds.put(definition.id(), now + definition.cancelCooldownTicks());
    }

    public boolean isOffCooldown(ResourceLocation actionId, long now) {
        // Ids with no entry default to Long.MIN_VALUE, so they count as off cooldown.
        return cooldownEnds.getOrDefault(actionId, Long.MIN_VALUE) <= now;
    }

    public boolean canStart(Mob actor, NYDOAIActionDefinition definition) {
        Objects.requireNonNull(actor, "actor");
        Objects.requireNonNull(definition, "definition");
        // Requires that no action is running, and f_46443_ being set blocks starting as well.
        return !actor.m_9236_().f_46443_ && current == null
                && isOffCooldown(definition.id(), actor.m_9236_().m_46467_());
    }

    /**
     * Called only from tick while idle, so expired entries stay in the map while actions run.
     */
    private void pruneCooldowns(long now) {
        Iterator<Long> iterator = cooldownEnds.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next() <= now) {
                iterator.remove();
            }
        }
    }

    private void recordRecent(ResourceLocation actionId) {
        if (recentActions.size() == RECENT_ACTION_LIMIT) {
            recentActions.removeFirst();
        }
        recentActions.addLast(actionId);
    }

    /** Number of times the action appears among the most recently started actions. */
    public int recentUseCount(ResourceLocation actionId) {
        // Duplicates count, e.g. a window of a, b, a, c gives 2 for a.
        int count = 0;
        for (ResourceLocation recent : recentActions) {
            if (recent.equals(actionId)) {
                count++;
            }
        }
        return count;
    }

    /** Clears the running action, timeline and recency state; cooldowns are kept. */
    public void resetTransientState() {
        // Calls neither clearSyncedState nor any listener, so synced actor state and the cooldown
        // map are left as they are.
        current = null;
        phase = NYDOAIActionPhase.IDLE;
        nextMarkerIndex = 0;
        recentActions.clear();
    }

    public CompoundTag saveCooldowns(long now) {
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        for (Map.Entry<ResourceLocation, Long> entry : cooldownEnds.entrySet()) {
            // HashMap order is unspecified, so which entries survive past the cap is not fixed.
            if (list.size() >= MAX_PERSISTED_COOLDOWNS) {
                break;
            }
            // Expired entries are skipped and do not use up the cap.
            if (entry.getValue() <= now) {
                continue;
            }
            CompoundTag value = new CompoundTag();
            value.m_128359_(ACTION_ID_KEY, entry.getKey().toString());
            value.m_128356_(END_TIME_KEY, entry.getValue());
            list.add(value);
        }
        root.m_128365_(COOLDOWNS_KEY, list);
        return root;
    }

    public void loadCooldowns(CompoundTag root, long now) {
        // Clearing first makes the loaded set replace current cooldowns rather than merge with
        // them.
        cooldownEnds.clear();
        // 10 is the compound tag type id
        ListTag list = root.m_128437_(COOLDOWNS_KEY, 10);
        // The cap applies to list positions, so dropped entries still count toward it.
        for (int i = 0; i < Math.min(list.size(), MAX_PERSISTED_COOLDOWNS); i++) {
            CompoundTag value = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(value.m_128461_(ACTION_ID_KEY));
            long end = value.m_128454_(END_TIME_KEY);
            // Entries whose id comes back null or whose end is not after now are dropped.
            if (id != null && end > now) {
                putCooldown(id, end);
            }
        }
    }

    public boolean isRunning() {
        return current != null;
    }

    @Nullable
    public NYDOAIActionInstance current() {
        return current;
    }

    @Nullable
    public NYDOAIActionDefinition currentDefinition() {
        return current == null ? null : current.definition();
    }

    /**
     * Reset to IDLE on finish, cancel and resetTransientState.
     */
    public NYDOAIActionPhase phase() {
        return phase;
    }
}
