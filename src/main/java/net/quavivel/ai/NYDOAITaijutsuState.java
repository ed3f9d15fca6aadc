/*
 * Tracks one actor's taijutsu combo cursors and stamina. An action is keyed by its start tick:
 * recordStarted snapshots the selected action as pending data, recordContact advances the light,
 * finisher and air cursors on the first offensive confirm, and finishResult or cancelPresentation
 * closes the action. Calls that pass any other start tick are ignored. Stamina is spent,
 * regenerated per tick, rescaled and stored in a compound tag, apart from the combo state.
 */
package net.quavivel.ai;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.quavivel.combat.action.CombatOutcome;

public final class NYDOAITaijutsuState {
    public static final int BASE_MAX_STAMINA = 100;
    public static final int MIN_MAX_STAMINA = 20;
    public static final int MAX_MAX_STAMINA = 260;
    private static final String STAMINA_KEY = "NYDOAITaijutsuStamina";
    private String styleId = "";
    private int nextLightIndex;
    private int nextFinisherIndex;
    private int chainedLights;
    private int airSequenceStep;
    /**
     * Long.MIN_VALUE means no open combo window, so any later refresh treats the chain as expired.
     */
    private long comboExpiresAt = Long.MIN_VALUE;
    /**
     * Last start tick whose impulse was claimed; only claimImpulse and reset change it, so
     * finishing an action does not clear it.
     */
    private long impulseActionStart = Long.MIN_VALUE;
    /**
     * Start tick of the action being presented, or Long.MIN_VALUE when none; every per-action call
     * compares against it.
     */
    private long presentedActionStart = Long.MIN_VALUE;
    private long impactFeedbackActionStart = Long.MIN_VALUE;
    /**
     * Hit groups that already got impact feedback for impactFeedbackActionStart.
     */
    private final Set<String> impactFeedbackGroups = new HashSet<>();
    private boolean presentedActionContact;
    private boolean presentedActionHit;
    /**
     * Snapshot of the started action, read only when a contact confirms; clearPending wipes it.
     */
    private NYDOAITaijutsuAction.Kind pendingKind;
    private int pendingSequenceIndex;
    private int pendingLightCount;
    private int pendingFinisherCount;
    private int pendingComboWindowTicks;
    private int maxStamina = BASE_MAX_STAMINA;
    private int stamina = BASE_MAX_STAMINA;
    /**
     * Regeneration is paused while game time is below this tick.
     */
    private long staminaRegenBlockedUntil = Long.MIN_VALUE;

    /**
     * A style change resets every cursor, including finisher and air step; the same style only
     * drops the light chain once the window has passed, e.g. comboExpiresAt 120 and now 121 resets
     * nextLightIndex and chainedLights but keeps the finisher and air cursors.
     */
    public void refresh(String requestedStyle, long now) {
        Objects.requireNonNull(requestedStyle, "requestedStyle");
        if (!styleId.equals(requestedStyle)) {
            styleId = requestedStyle;
            nextLightIndex = 0;
            nextFinisherIndex = 0;
            chainedLights = 0;
            airSequenceStep = 0;
            comboExpiresAt = Long.MIN_VALUE;
        } else if (now > comboExpiresAt) {
            nextLightIndex = 0;
            chainedLights = 0;
            comboExpiresAt = Long.MIN_VALUE;
        }
    }

    /**
     * Passes a finisher count of 0, so a confirmed launcher or heavy started here sets the
     * finisher cursor to 0.
     */
    public void recordStarted(NYDOAITaijutsuAction selected, int lightCount, long now) {
        recordStarted(selected, lightCount, 0, now);
    }

    public void recordStarted(
        NYDOAITaijutsuAction selected,
        int lightCount,
        int finisherCount,
        long now
    ) {
        Objects.requireNonNull(selected, "selected");
        // Refreshing first applies any expiry or style change before the new action is
        // snapshotted.
        refresh(selected.styleId(), now);
        presentedActionStart = now;
        // Starting a new action discards feedback and contact flags from an earlier action that
        // was never finished.
        impactFeedbackActionStart = Long.MIN_VALUE;
        impactFeedbackGroups.clear();
        presentedActionContact = false;
        presentedActionHit = false;
        pendingKind = selected.kind();
        pendingSequenceIndex = selected.sequenceIndex();
        pendingLightCount = Math.max(0, lightCount);
        pendingFinisherCount = Math.max(0, finisherCount);
        // At least one tick, so a confirmed light always opens a window past its contact tick.
        pendingComboWindowTicks = Math.max(1, selected.attack().comboWindowTicks());
    }

    /**
     * Returns true once per distinct start tick; only the last one is remembered, so claims of
     * 100, 100, 140, 100 give true, false, true, true.
     */
    public boolean claimImpulse(long actionStart) {
        if (impulseActionStart == actionStart) {
            return false;
        }
        impulseActionStart = actionStart;
        return true;
    }

    public boolean claimPrimaryImpactFeedback(long actionStart) {
        return claimPrimaryImpactFeedback(actionStart, "primary");
    }

    /**
     * True the first time each hit group is claimed for the presented action; null or blank ids
     * share the "primary" slot with the one-argument overload.
     */
    public boolean claimPrimaryImpactFeedback(long actionStart, String hitGroupId) {
        if (presentedActionStart != actionStart) {
            return false;
        }
        if (impactFeedbackActionStart != actionStart) {
            impactFeedbackActionStart = actionStart;
            impactFeedbackGroups.clear();
        }
        return impactFeedbackGroups.add(
            hitGroupId == null || hitGroupId.isBlank() ? "primary" : hitGroupId
        );
    }

    public void recordHit(long actionStart) {
        recordContact(actionStart, CombatOutcome.HIT);
    }

    public void recordContact(long actionStart, CombatOutcome outcome) {
        recordContact(actionStart, outcome, actionStart);
    }

    /**
     * Sets the contact flag on every contact; a combo-breaking outcome resets the light chain and
     * air step before the confirm check, so an outcome that both breaks and confirms still
     * advances below.
     */
    public void recordContact(
        long actionStart,
        CombatOutcome outcome,
        long contactTick
    ) {
        if (presentedActionStart != actionStart || outcome == null || !outcome.isContact()) {
            return;
        }
        presentedActionContact = true;
        if (outcome.breaksCombo()) {
            resetComboCursor();
            airSequenceStep = 0;
        }
        // Only the first offensive confirm per action advances cursors.
        if (
            !outcome.isOffensiveConfirm()
            || presentedActionHit
        ) {
            return;
        }
        presentedActionHit = true;

        if (pendingKind == NYDOAITaijutsuAction.Kind.LIGHT) {
            // Wraps to the next light, e.g. index 2 of 3 gives 0; a count of 0 gives 0 and avoids
            // a modulo by zero.
            nextLightIndex = pendingLightCount <= 0
                ? 0
                : (pendingSequenceIndex + 1) % pendingLightCount;
            // Capped at 3, the heavyReady threshold.
            chainedLights = Math.min(3, chainedLights + 1);
            // The window counts from the later of start and contact, e.g. start 100, contact 106,
            // window 10 expires at 116.
            comboExpiresAt = Math.max(actionStart, contactTick) + pendingComboWindowTicks;
        } else if (pendingKind == NYDOAITaijutsuAction.Kind.LAUNCHER) {
            resetComboCursor();
            advanceFinisherCursor();
            airSequenceStep = 0;
        } else if (pendingKind == NYDOAITaijutsuAction.Kind.AIR_CHASE) {
            resetComboCursor();
            airSequenceStep = 1;
        } else if (pendingKind == NYDOAITaijutsuAction.Kind.AIR_LIGHT) {
            resetComboCursor();
            // From 0 or 1 this gives 2; from 2 it gives 3.
            airSequenceStep = Math.max(2, airSequenceStep + 1);
        } else {
            // Remaining kinds end the light chain; HEAVY also advances the finisher cursor, and
            // AIR_HEAVY and SLAM ground the air step.
            resetComboCursor();
            if (pendingKind == NYDOAITaijutsuAction.Kind.HEAVY) {
                advanceFinisherCursor();
            }
            if (
                pendingKind == NYDOAITaijutsuAction.Kind.AIR_HEAVY
                || pendingKind == NYDOAITaijutsuAction.Kind.SLAM
            ) {
                airSequenceStep = 0;
            }
        }
    }

    /**
     * NONE is returned when the start tick is not the presented action.
     */
    public enum FinishResult {
        NONE,
        WHIFF,
        DEFENDED,
        CONFIRMED
    }

    /**
     * Returns the outcome once and clears the presented action. WHIFF means no
     * contact; contact without an offensive confirm is DEFENDED.
     */
    public FinishResult finishResult(long actionStart) {
        FinishResult result = FinishResult.NONE;
        if (presentedActionStart == actionStart) {
            result = presentedActionHit
                ? FinishResult.CONFIRMED
                : presentedActionContact ? FinishResult.DEFENDED : FinishResult.WHIFF;
            // Only a whiff drops the light chain and air step; DEFENDED and CONFIRMED keep the
            // cursors.
            if (result == FinishResult.WHIFF) {
                resetComboCursor();
                airSequenceStep = 0;
            }
            presentedActionStart = Long.MIN_VALUE;
            impactFeedbackActionStart = Long.MIN_VALUE;
            impactFeedbackGroups.clear();
            presentedActionContact = false;
            presentedActionHit = false;
            clearPending();
        }

        return result;
    }

    /** Wrapper around {@link #finishResult(long)}. */
    public boolean finishWasWhiff(long actionStart) {
        return finishResult(actionStart) == FinishResult.WHIFF;
    }

    /**
     * Closes the action like a whiff, always dropping the light chain and air step, but keeps the
     * finisher cursor and style and reports nothing.
     */
    public void cancelPresentation(long actionStart) {
        if (presentedActionStart != actionStart) {
            return;
        }
        presentedActionStart = Long.MIN_VALUE;
        impactFeedbackActionStart = Long.MIN_VALUE;
        impactFeedbackGroups.clear();
        presentedActionContact = false;
        presentedActionHit = false;
        resetComboCursor();
        airSequenceStep = 0;
        clearPending();
    }

    /**
     * Restores stamina to the base maximum and empties the style, so the next refresh takes the
     * style-change branch for any other style.
     */
    public void reset() {
        styleId = "";
        nextLightIndex = 0;
        nextFinisherIndex = 0;
        chainedLights = 0;
        airSequenceStep = 0;
        comboExpiresAt = Long.MIN_VALUE;
        impulseActionStart = Long.MIN_VALUE;
        presentedActionStart = Long.MIN_VALUE;
        impactFeedbackActionStart = Long.MIN_VALUE;
        impactFeedbackGroups.clear();
        presentedActionContact = false;
        presentedActionHit = false;
        clearPending();
        maxStamina = BASE_MAX_STAMINA;
        stamina = BASE_MAX_STAMINA;
        staminaRegenBlockedUntil = Long.MIN_VALUE;
    }

    /**
     * Clamps the maximum to 20..260 and keeps the fill ratio, e.g. 50 of 100 with a request of 300
     * becomes 130 of 260.
     */
    public void configureMaxStamina(int requestedMaximum) {
        int resolved = Math.max(MIN_MAX_STAMINA, Math.min(MAX_MAX_STAMINA, requestedMaximum));
        if (resolved == maxStamina) {
            return;
        }
        int previousMaximum = Math.max(1, maxStamina);
        double ratio = (double) stamina / previousMaximum;
        maxStamina = resolved;
        stamina = Math.max(0, Math.min(resolved, (int) Math.round(resolved * ratio)));
    }

    public boolean hasStamina(int amount) {
        // Negative amounts count as 0 and always pass.
        return stamina >= Math.max(0, amount);
    }

    /**
     * Fails without changes when short; on success the regen block only moves later, e.g. blocked
     * until 200, a spend at 150 with delay 20 keeps 200.
     */
    public boolean trySpendStamina(int amount, long gameTime, int regenDelayTicks) {
        int cost = Math.max(0, amount);
        if (stamina < cost) {
            return false;
        }
        stamina -= cost;
        staminaRegenBlockedUntil = Math.max(
            staminaRegenBlockedUntil,
            gameTime + Math.max(0, regenDelayTicks)
        );
        return true;
    }

    /**
     * Non-positive amounts are ignored; the result is capped at the maximum and the regen block is
     * untouched.
     */
    public void restoreStamina(int amount) {
        if (amount > 0) {
            stamina = Math.min(maxStamina, stamina + amount);
        }
    }

    /**
     * Adds one point only on ticks divisible by the interval, e.g. interval 5 gains at 205 but not
     * at 206; an interval below 1 means every tick.
     */
    public void tickStamina(long gameTime, boolean taijutsuActionRunning, int regenIntervalTicks) {
        int interval = Math.max(1, regenIntervalTicks);
        if (
            taijutsuActionRunning
            || gameTime < staminaRegenBlockedUntil
            || stamina >= maxStamina
            || gameTime % interval != 0L
        ) {
            return;
        }
        stamina++;
    }

    public void saveState(CompoundTag parent, long gameTime) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Max", maxStamina);
        tag.m_128405_("Current", stamina);
        // Saved as remaining ticks, never negative, so loading can anchor it to a different game
        // time.
        tag.m_128356_("RegenDelay", Math.max(0L, staminaRegenBlockedUntil - gameTime));
        parent.m_128365_(STAMINA_KEY, tag);
    }

    /**
     * Without a saved compound tag the current values stay; otherwise the maximum is clamped to
     * 20..260, current to 0..maximum, and the remaining delay to 0..1200 ticks from now.
     */
    public void loadState(CompoundTag parent, long gameTime) {
        // 10 is the compound tag type id
        if (!parent.m_128425_(STAMINA_KEY, 10)) {
            return;
        }
        CompoundTag tag = parent.m_128469_(STAMINA_KEY);
        maxStamina = Math.max(MIN_MAX_STAMINA, Math.min(MAX_MAX_STAMINA, tag.m_128451_("Max")));
        stamina = Math.max(0, Math.min(maxStamina, tag.m_128451_("Current")));
        long remaining = Math.max(0L, Math.min(1_200L, tag.m_128454_("RegenDelay")));
        staminaRegenBlockedUntil = gameTime + remaining;
    }

    public int nextLightIndex() {
        return nextLightIndex;
    }

    public int nextFinisherIndex() {
        return nextFinisherIndex;
    }

    public int chainedLights() {
        return chainedLights;
    }

    public int airSequenceStep() {
        return airSequenceStep;
    }

    /**
     * True after three confirmed lights with no reset between them.
     */
    public boolean heavyReady() {
        return chainedLights >= 3;
    }

    public int stamina() {
        return stamina;
    }

    public int maxStamina() {
        return maxStamina;
    }

    /**
     * Leaves the finisher cursor and air step as they are.
     */
    private void resetComboCursor() {
        nextLightIndex = 0;
        chainedLights = 0;
        comboExpiresAt = Long.MIN_VALUE;
    }

    private void clearPending() {
        pendingKind = null;
        pendingSequenceIndex = 0;
        pendingLightCount = 0;
        pendingFinisherCount = 0;
        pendingComboWindowTicks = 0;
    }

    /**
     * Wraps the finisher index, e.g. index 1 of 2 gives 0; a count of 0 gives 0.
     */
    private void advanceFinisherCursor() {
        nextFinisherIndex = pendingFinisherCount <= 0
            ? 0
            : (pendingSequenceIndex + 1) % pendingFinisherCount;
    }
}
