/*
 * Mirrors the local player's combat state as pushed by the server, plus a few locally predicted
 * flags (the enable toggle, guard intent, held-attack intent) that let the client react before the
 * next sync arrives. apply copies each sync message wholesale, decoding enum ordinals with range
 * checks and restarting the outcome display countdown when a new outcome shows up. clientTick
 * counts the timers down between syncs, and the getters derive action phase, running state and
 * charge percentage from the stored timing and the level's game time. Other players' visual flags
 * live in a map keyed by the entityId given to applyVisual, while the local player is answered
 * from the fields. All state is static and shared; disabling combat resets the predictive flags
 * and, on a server sync, the action telemetry too.
 */
package net.quavivel.combat.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.action.CombatActionPhase;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.network.NYCombatStateSyncMessage;

@OnlyIn(Dist.CLIENT)
public final class NYCombatClientState {
    /**
     * Visual flags for other players, keyed by the entityId passed to applyVisual; entries are
     * replaced per id and only removed all at once by clearVisualStates.
     */
    private static final Map<Integer, VisualState> VISUAL_STATES = new HashMap<>();

    private static boolean enabled;
    private static boolean guarding;
    /**
     * Local prediction of guarding, OR-ed with the server's guarding flag in isGuarding;
     * setGuardIntent keeps it false while combat is disabled.
     */
    private static boolean guardIntent;
    private static int guardMeter;
    private static int guardBrokenTicks;
    private static int parryStaggerTicks;
    private static int whiffRecoveryTicks;
    private static int stamina = 100;
    private static int maxStamina = 100;
    private static int movementDashCooldownTicks;
    private static int movementDashCooldownDuration = 1;
    private static int dashAttackCooldownTicks;
    private static int dashAttackCooldownDuration = 1;
    private static int actionCooldownTicks;
    private static int actionCooldownDuration = 1;
    private static int dashCharges = 2;
    private static int maxDashCharges = 2;
    /**
     * -1 means no lock-on target, and every disable path resets it to -1.
     */
    private static int lockOnTargetId = -1;
    /**
     * An empty id together with a null actionKind means no action; hasActiveAction requires both
     * to be set.
     */
    private static String actionId = "";
    private static CombatActionKind actionKind;
    private static long actionStartTick;
    private static int actionStartupTicks;
    private static int actionActiveTicks;
    private static int actionRecoveryTicks;
    private static CombatOutcome actionOutcome = CombatOutcome.NONE;
    private static CombatOutcome lastOutcome = CombatOutcome.NONE;
    /**
     * Countdown set to 28 when a new outcome arrives; getVisibleOutcome reports NONE once it
     * reaches 0.
     */
    private static int outcomeDisplayTicks;
    private static int comboIndex;
    private static int comboWindowTicks;
    private static int transitionMask;
    /**
     * -1 marks an unset transition window, the same value clearActionTelemetry restores.
     */
    private static int transitionWindowStart = -1;
    private static int transitionWindowEnd = -1;
    private static CombatIntentType bufferedInput;
    private static int perfectFootworkTicks;
    private static boolean airChaseReady;
    private static boolean airRouteOpen;
    private static int timedGuardTicks;
    private static boolean heldAttackPending;
    /**
     * Locally predicted held attack, set by predictHeldAttackStart; apply never copies it from the
     * message, and only clears it when the server stops charging or combat is disabled.
     */
    private static boolean heldAttackIntent;
    private static int heldAttackTicks;
    private static boolean chargingAttack;
    private static int chargeTicks;
    /**
     * Default charge length, also restored by clearActionTelemetry; getChargeMaxTicks and
     * clientTick clamp it to at least 1.
     */
    private static int chargeMaxTicks = 36;
    private static int chargeStaminaCost;
    private static float guardStability = 1.0F;
    private static float guardDamageReduction;
    private static String grapplePhase = "";

    public static void apply(NYCombatStateSyncMessage message) {
        // Outcomes are decoded before any field is overwritten so they can be compared with the
        // previously stored values.
        CombatOutcome incomingActionOutcome = safeOutcome(message.actionOutcome);
        CombatOutcome incomingLastOutcome = safeOutcome(message.lastOutcome);
        // The display restarts only for a non-NONE outcome that differs from the stored one, so
        // actionOutcome going from NONE to some outcome sets 28, while the same outcome repeated
        // in later syncs lets the countdown keep running.
        if (
            incomingActionOutcome != CombatOutcome.NONE && incomingActionOutcome != actionOutcome
                || incomingLastOutcome != CombatOutcome.NONE && incomingLastOutcome != lastOutcome
        ) {
            outcomeDisplayTicks = 28;
        }

        enabled = message.enabled;
        guarding = message.guarding;
        guardMeter = message.guardMeter;
        guardBrokenTicks = message.guardBrokenTicks;
        parryStaggerTicks = message.parryStaggerTicks;
        whiffRecoveryTicks = message.whiffRecoveryTicks;
        stamina = message.stamina;
        maxStamina = message.maxStamina;
        movementDashCooldownTicks = message.movementDashCooldownTicks;
        movementDashCooldownDuration = message.movementDashCooldownDuration;
        dashAttackCooldownTicks = message.dashAttackCooldownTicks;
        dashAttackCooldownDuration = message.dashAttackCooldownDuration;
        actionCooldownTicks = message.actionCooldownTicks;
        actionCooldownDuration = message.actionCooldownDuration;
        dashCharges = message.dashCharges;
        maxDashCharges = message.maxDashCharges;
        actionId = message.actionId;
        actionKind = safeKind(message.actionKind);
        actionStartTick = message.actionStartTick;
        actionStartupTicks = message.actionStartupTicks;
        actionActiveTicks = message.actionActiveTicks;
        actionRecoveryTicks = message.actionRecoveryTicks;
        actionOutcome = incomingActionOutcome;
        lastOutcome = incomingLastOutcome;
        comboIndex = message.comboIndex;
        comboWindowTicks = message.comboWindowTicks;
        transitionMask = message.transitionMask;
        transitionWindowStart = message.transitionWindowStart;
        transitionWindowEnd = message.transitionWindowEnd;
        bufferedInput = safeIntent(message.bufferedInput);
        perfectFootworkTicks = message.perfectFootworkTicks;
        airChaseReady = message.airChaseReady;
        airRouteOpen = message.airRouteOpen;
        timedGuardTicks = message.timedGuardTicks;
        heldAttackPending = message.heldAttackPending;
        heldAttackTicks = message.heldAttackTicks;
        // The previous server charging flag is captured before it is overwritten: a true-to-false
        // change means the charge ended, so the local intent is dropped and clientTick stops
        // advancing heldAttackTicks from it.
        boolean wasServerCharging = chargingAttack;
        chargingAttack = message.chargingAttack;
        if (wasServerCharging && !chargingAttack) {
            heldAttackIntent = false;
        }
        chargeTicks = message.chargeTicks;
        chargeMaxTicks = message.chargeMaxTicks;
        chargeStaminaCost = message.chargeStaminaCost;
        guardStability = message.guardStability;
        guardDamageReduction = message.guardDamageReduction;
        grapplePhase = message.grapplePhase;
        // When the server reports combat disabled, local predictions and action telemetry are
        // wiped, overriding values just copied from the message; for example guarding ends false
        // even if the message said true.
        if (!enabled) {
            guarding = false;
            guardIntent = false;
            parryStaggerTicks = 0;
            whiffRecoveryTicks = 0;
            lockOnTargetId = -1;
            chargingAttack = false;
            heldAttackIntent = false;
            heldAttackPending = false;
            NYCombatPredictionClientState.clear();
            clearActionTelemetry();
        }
    }


    /**
     * Flips enabled immediately without waiting for the server; on disable it clears the same
     * predictive flags as apply but leaves action telemetry, which the next apply carrying enabled
     * false clears.
     */
    public static void predictToggle() {
        enabled = !enabled;
        if (!enabled) {
            guarding = false;
            guardIntent = false;
            parryStaggerTicks = 0;
            whiffRecoveryTicks = 0;
            lockOnTargetId = -1;
            chargingAttack = false;
            heldAttackIntent = false;
            heldAttackPending = false;
            NYCombatPredictionClientState.clear();
        }
    }

    /**
     * Stores the server's target and forwards it to NYCombatLockOnClient; -1 is passed through
     * as-is.
     */
    public static void applyLockOn(int targetId) {
        lockOnTargetId = targetId;
        NYCombatLockOnClient.onSyncedTargetChanged(targetId);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isGuarding() {
        // Server guarding and local intent both count, but the result is false whenever combat is
        // disabled.
        return enabled && (guarding || guardIntent);
    }

    public static boolean isServerGuarding() {
        return guarding;
    }

    public static void setGuardIntent(boolean active) {
        guardIntent = enabled && active;
    }

    public static void applyVisual(int entityId, boolean visualEnabled, boolean visualGuarding, String styleId) {
        // Guarding is stored false whenever visualEnabled is false, and a null or blank style
        // falls back to the default.
        VISUAL_STATES.put(entityId, new VisualState(visualEnabled, visualEnabled && visualGuarding, normalizeStyle(styleId)));
    }

    /**
     * The local player is answered from the mirrored fields; other players come from
     * VISUAL_STATES, and a null or unknown player gives false.
     */
    public static boolean isEnabled(AbstractClientPlayer player) {
        if (isLocal(player)) {
            return enabled;
        }
        VisualState state = player == null ? null : VISUAL_STATES.get(player.m_19879_());
        return state != null && state.enabled();
    }

    public static boolean isGuarding(AbstractClientPlayer player) {
        if (isLocal(player)) {
            return isGuarding();
        }
        VisualState state = player == null ? null : VISUAL_STATES.get(player.m_19879_());
        return state != null && state.guarding();
    }

    /**
     * Unlike isEnabled and isGuarding, the map is checked first even for the local player; without
     * an entry the local player falls back to the progression state's selected style and anyone
     * else to the default style.
     */
    public static String styleId(AbstractClientPlayer player) {
        VisualState state = player == null ? null : VISUAL_STATES.get(player.m_19879_());
        if (state != null) {
            return state.styleId();
        }
        return isLocal(player) ? NYCombatProgressionClientState.selectedStyle() : "basic_taijutsu";
    }

    /**
     * Besides dropping remote visual flags, also drops the local guard intent and any pending
     * predictions.
     */
    public static void clearVisualStates() {
        VISUAL_STATES.clear();
        guardIntent = false;
        NYCombatPredictionClientState.clear();
    }

    public static int getGuardMeter() {
        return guardMeter;
    }

    public static int getGuardBrokenTicks() {
        return guardBrokenTicks;
    }

    public static boolean isParryStaggered() {
        return enabled && parryStaggerTicks > 0;
    }

    public static int getParryStaggerTicks() {
        return parryStaggerTicks;
    }

    public static boolean isWhiffRecovering() { return enabled && whiffRecoveryTicks > 0; }
    public static int getWhiffRecoveryTicks() { return whiffRecoveryTicks; }
    public static int getLockOnTargetId() {
        return lockOnTargetId;
    }

    /**
     * Advances local timers by one tick between syncs, flooring each at 0; the next apply replaces
     * them with server values.
     */
    public static void clientTick() {
        guardBrokenTicks = decrement(guardBrokenTicks);
        parryStaggerTicks = decrement(parryStaggerTicks);
        whiffRecoveryTicks = decrement(whiffRecoveryTicks);
        movementDashCooldownTicks = decrement(movementDashCooldownTicks);
        dashAttackCooldownTicks = decrement(dashAttackCooldownTicks);
        actionCooldownTicks = decrement(actionCooldownTicks);
        comboWindowTicks = decrement(comboWindowTicks);
        perfectFootworkTicks = decrement(perfectFootworkTicks);
        timedGuardTicks = decrement(timedGuardTicks);
        // heldAttackTicks advances while a hold is pending, or while the local intent is held
        // without server charging; it caps at 20 and falls back to 0 on any tick the stance check
        // fails.
        if (heldAttackPending || heldAttackIntent && !chargingAttack) {
            heldAttackTicks = isChargeStanceEligible() ? Math.min(20, heldAttackTicks + 1) : 0;
        }
        if (chargingAttack) {
            // Charge grows by one per tick up to chargeMaxTicks, treated as at least 1; with the
            // default 36 it stops at 36.
            chargeTicks = Math.min(Math.max(1, chargeMaxTicks), chargeTicks + 1);
        }
        outcomeDisplayTicks = decrement(outcomeDisplayTicks);
        // The transition mask is cleared once the combo window runs out, so it never outlives its
        // window on the client.
        if (comboWindowTicks <= 0) {
            transitionMask = 0;
        }
    }

    public static int getStamina() {
        return stamina;
    }

    public static int getMaxStamina() {
        return maxStamina;
    }

    public static int getMovementDashCooldownTicks() {
        return movementDashCooldownTicks;
    }

    public static int getMovementDashCooldownDuration() {
        return movementDashCooldownDuration;
    }

    public static int getDashAttackCooldownTicks() {
        return dashAttackCooldownTicks;
    }

    public static int getDashAttackCooldownDuration() {
        return dashAttackCooldownDuration;
    }

    public static int getActionCooldownTicks() {
        return actionCooldownTicks;
    }

    public static int getActionCooldownDuration() {
        return actionCooldownDuration;
    }

    public static int getDashCharges() {
        return dashCharges;
    }

    public static int getMaxDashCharges() {
        return maxDashCharges;
    }

    public static boolean hasActiveAction() {
        // Both checks are needed because safeKind yields null for an out-of-range ordinal, so a
        // non-blank id with a bad kind still counts as no action.
        return !actionId.isBlank() && actionKind != null;
    }

    public static boolean isAuthoredActionRunning() {
        if (!hasActiveAction()) {
            return false;
        }

        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return false;
        }

        // Total is at least 1 so a zero-length action still runs on its starting tick; with
        // startup 4, active 3 and recovery 5, total is 12 and the action runs for elapsed 0 to 11,
        // while a start tick in the future gives a negative elapsed and false.
        long total = Math.max(1, actionStartupTicks + actionActiveTicks + actionRecoveryTicks);
        long elapsed = level.m_46467_() - actionStartTick;
        return elapsed >= 0L && elapsed < total;
    }

    public static String getActionId() {
        return actionId;
    }

    public static CombatActionKind getActionKind() {
        return actionKind;
    }

    public static CombatOutcome getActionOutcome() {
        return actionOutcome;
    }

    public static CombatOutcome getVisibleOutcome() {
        if (outcomeDisplayTicks <= 0) {
            return CombatOutcome.NONE;
        }

        // The current action's outcome wins over the last one while the display countdown is
        // running.
        return actionOutcome != CombatOutcome.NONE ? actionOutcome : lastOutcome;
    }

    public static int getOutcomeDisplayTicks() {
        return outcomeDisplayTicks;
    }

    public static int getComboIndex() {
        return comboIndex;
    }

    public static int getComboWindowTicks() {
        return comboWindowTicks;
    }

    public static int getTransitionMask() {
        return transitionMask;
    }

    public static int getTransitionWindowStart() {
        return transitionWindowStart;
    }

    public static int getTransitionWindowEnd() {
        return transitionWindowEnd;
    }

    public static CombatIntentType getBufferedInput() {
        return bufferedInput;
    }

    public static int getPerfectFootworkTicks() {
        return perfectFootworkTicks;
    }

    public static boolean isAirChaseReady() {
        return airChaseReady;
    }

    public static boolean isAirRouteOpen() {
        return airRouteOpen;
    }

    public static int getTimedGuardTicks() {
        return timedGuardTicks;
    }

    public static boolean hasHeldAttack() {
        // Counts a hold at any stage, including server charging, whereas isPendingHeldAttack
        // excludes the charging stage.
        return enabled && (heldAttackPending || heldAttackIntent || chargingAttack);
    }

    public static boolean isPendingHeldAttack() {
        return enabled && !chargingAttack && (heldAttackPending || heldAttackIntent);
    }

    public static boolean isChargingAttack() {
        return enabled && chargingAttack;
    }

    public static boolean isChargeStanceEligible() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Every condition must hold: any active action, guard, open combo window, action cooldown
        // or any of the four checked key mappings being down rules out the charge stance.
        if (!(enabled
            && minecraft.f_91074_ != null
            && minecraft.f_91074_.m_20096_()
            && !minecraft.f_91074_.m_20142_()
            && !hasActiveAction()
            && !isGuarding()
            && !minecraft.f_91074_.m_6117_()
            && comboWindowTicks <= 0
            && actionCooldownTicks <= 0
            && !minecraft.f_91066_.f_92085_.m_90857_()
            && !minecraft.f_91066_.f_92087_.m_90857_()
            && !minecraft.f_91066_.f_92086_.m_90857_()
            && !minecraft.f_91066_.f_92088_.m_90857_())) {
            return false;
        }
        // Horizontal speed squared must be near zero
        Vec3 motion = minecraft.f_91074_.m_20184_();
        // 0.000009 is 0.003 squared, so the check passes only when horizontal speed is at most
        // 0.003.
        return motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_ <= 0.000009;
    }

    public static int getHeldAttackTicks() {
        return heldAttackTicks;
    }

    public static int getChargeTicks() {
        return chargeTicks;
    }

    public static int getChargeMaxTicks() {
        return Math.max(1, chargeMaxTicks);
    }

    public static int getChargePercent() {
        // With chargeTicks 18 and a max of 36 this gives 50; values past the max are capped at
        // 100.
        return Math.min(100, Math.round(100f * chargeTicks / getChargeMaxTicks()));
    }

    public static int getChargeStaminaCost() {
        return chargeStaminaCost;
    }

    public static float getGuardStability() {
        return guardStability;
    }

    public static float getGuardDamageReduction() {
        return guardDamageReduction;
    }

    public static String getGrapplePhase() {
        return grapplePhase;
    }

    /**
     * Starts a local held-attack prediction ahead of the server; ignored while disabled, and
     * maxTicks below 1 is raised to 1.
     */
    public static void predictHeldAttackStart(int maxTicks) {
        if (!enabled) {
            return;
        }
        heldAttackIntent = true;
        heldAttackPending = true;
        heldAttackTicks = 0;
        chargeTicks = 0;
        chargeMaxTicks = Math.max(1, maxTicks);
        chargeStaminaCost = 0;
    }

    /**
     * Clears every held and charge flag locally, whether or not combat is enabled.
     */
    public static void predictChargeRelease() {
        heldAttackIntent = false;
        heldAttackPending = false;
        heldAttackTicks = 0;
        chargingAttack = false;
        chargeTicks = 0;
        chargeStaminaCost = 0;
    }

    public static int getActionElapsedTicks() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Elapsed ticks come from the level's game time minus the start tick, clamped at 0, and
        // are 0 when there is no level or no action.
        return minecraft.f_91073_ != null && hasActiveAction()
            ? (int) Math.max(0L, minecraft.f_91073_.m_46467_() - actionStartTick)
            : 0;
    }

    public static int getActionTotalTicks() {
        return actionStartupTicks + actionActiveTicks + actionRecoveryTicks;
    }

    public static int getActionStartupTicks() {
        return actionStartupTicks;
    }

    public static int getActionActiveTicks() {
        return actionActiveTicks;
    }

    /**
     * With startup 4, active 3 and recovery 5, elapsed 0 to 3 is STARTUP, 4 to 6 ACTIVE, 7 to 11
     * RECOVERY and 12 on COMPLETE; no action also gives COMPLETE.
     */
    public static CombatActionPhase getActionPhase() {
        int elapsed = getActionElapsedTicks();

        if (!hasActiveAction()) {
            return CombatActionPhase.COMPLETE;
        }

        if (elapsed < actionStartupTicks) {
            return CombatActionPhase.STARTUP;
        }

        if (elapsed < actionStartupTicks + actionActiveTicks) {
            return CombatActionPhase.ACTIVE;
        }

        return elapsed < getActionTotalTicks() ? CombatActionPhase.RECOVERY : CombatActionPhase.COMPLETE;
    }

    private static int decrement(int value) {
        return Math.max(0, value - 1);
    }

    private static boolean isLocal(AbstractClientPlayer player) {
        // Compares the m_19879_ values of the given player and the client's own player; false when
        // either is null.
        return player != null && Minecraft.m_91087_().f_91074_ != null && player.m_19879_() == Minecraft.m_91087_().f_91074_.m_19879_();
    }

    private static String normalizeStyle(String styleId) {
        return styleId == null || styleId.isBlank() ? "basic_taijutsu" : styleId;
    }

    /**
     * Out-of-range ordinals become NONE, so bad sync data shows no outcome; the sender must use
     * the same enum order.
     */
    private static CombatOutcome safeOutcome(int ordinal) {
        CombatOutcome[] values = CombatOutcome.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : CombatOutcome.NONE;
    }

    private static CombatActionKind safeKind(int ordinal) {
        CombatActionKind[] values = CombatActionKind.values();
        // Unlike outcomes, an unknown kind becomes null, which makes hasActiveAction report no
        // action.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }

    private static CombatIntentType safeIntent(int ordinal) {
        CombatIntentType[] values = CombatIntentType.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }

    /**
     * Restores the same defaults as the field initializers (chargeMaxTicks 36, guardStability 1.0,
     * windows -1) but leaves stamina, cooldowns, dash charges and guard meter untouched.
     */
    private static void clearActionTelemetry() {
        actionId = "";
        actionKind = null;
        actionStartTick = 0L;
        actionRecoveryTicks = 0;
        actionActiveTicks = 0;
        actionStartupTicks = 0;
        actionOutcome = CombatOutcome.NONE;
        lastOutcome = CombatOutcome.NONE;
        transitionMask = 0;
        comboWindowTicks = 0;
        comboIndex = 0;
        outcomeDisplayTicks = 0;
        transitionWindowEnd = -1;
        transitionWindowStart = -1;
        bufferedInput = null;
        timedGuardTicks = 0;
        perfectFootworkTicks = 0;
        heldAttackIntent = false;
        heldAttackPending = false;
        chargingAttack = false;
        heldAttackTicks = 0;
        chargeStaminaCost = 0;
        chargeTicks = 0;
        chargeMaxTicks = 36;
        guardStability = 1.0F;
        guardDamageReduction = 0.0F;
        airChaseReady = false;
        airRouteOpen = false;
        grapplePhase = "";
    }

    /**
     * Per-player visual flags stored in VISUAL_STATES; guarding is already masked by enabled when
     * stored.
     */
    private record VisualState(boolean enabled, boolean guarding, String styleId) {
    }

    private NYCombatClientState() {
    }
}
