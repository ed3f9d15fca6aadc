/*
 * Sends one player's whole combat state from server to client as a single snapshot: guard,
 * stamina, cooldowns, dash charges, the current action and its timing, combo and transition
 * windows, held and charged attacks, and grapple phase. The field constructor bounds each value.
 * The buffer constructor and toBytes must list the fields in the same order, and handle passes the
 * decoded snapshot to NYCombatClientState.apply on the client.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.client.NYCombatClientState;

public class NYCombatStateSyncMessage {
    public final boolean enabled;
    public final boolean guarding;
    public final int guardMeter;
    public final int guardBrokenTicks;
    public final int parryStaggerTicks;
    public final int whiffRecoveryTicks;
    public final int stamina;
    public final int maxStamina;
    public final int movementDashCooldownTicks;
    public final int movementDashCooldownDuration;
    public final int dashAttackCooldownTicks;
    public final int dashAttackCooldownDuration;
    public final int actionCooldownTicks;
    public final int actionCooldownDuration;
    public final int dashCharges;
    public final int maxDashCharges;
    /**
     * Never null after the field constructor; null becomes the empty string. It is limited to 128
     * characters on the wire.
     */
    public final String actionId;
    /**
     * Kept at -1 or above; the -1 floor can be written thanks to the +1 shift in toBytes.
     */
    public final int actionKind;
    public final long actionStartTick;
    public final int actionStartupTicks;
    public final int actionActiveTicks;
    public final int actionRecoveryTicks;
    public final int actionOutcome;
    public final int lastOutcome;
    public final int comboIndex;
    public final int comboWindowTicks;
    /**
     * Floored at 0, while the two window bounds and bufferedInput that follow are floored at -1.
     */
    public final int transitionMask;
    public final int transitionWindowStart;
    public final int transitionWindowEnd;
    public final int bufferedInput;
    public final int perfectFootworkTicks;
    public final boolean airChaseReady;
    public final boolean airRouteOpen;
    public final int timedGuardTicks;
    public final boolean heldAttackPending;
    public final int heldAttackTicks;
    public final boolean chargingAttack;
    public final int chargeTicks;
    public final int chargeMaxTicks;
    public final int chargeStaminaCost;
    public final float guardStability;
    public final float guardDamageReduction;
    /**
     * Never null after the field constructor, and limited to 32 characters on the wire.
     */
    public final String grapplePhase;
    public NYCombatStateSyncMessage(boolean enabled, boolean guarding, int guardMeter,
                                    int guardBrokenTicks, int parryStaggerTicks,
                                    int whiffRecoveryTicks, int stamina, int maxStamina,
                                    int movementDashCooldownTicks, int movementDashCooldownDuration,
                                    int dashAttackCooldownTicks, int dashAttackCooldownDuration,
                                    int actionCooldownTicks, int actionCooldownDuration,
                                    int dashCharges, int maxDashCharges,
                                    String actionId, int actionKind, long actionStartTick,
                                    int actionStartupTicks, int actionActiveTicks,
                                    int actionRecoveryTicks, int actionOutcome,
                                    int lastOutcome, int comboIndex,
                                    int comboWindowTicks, int transitionMask,
                                    int transitionWindowStart, int transitionWindowEnd,
                                    int bufferedInput, int perfectFootworkTicks,
                                    boolean airChaseReady, boolean airRouteOpen,
                                    int timedGuardTicks, boolean heldAttackPending,
                                    int heldAttackTicks, boolean chargingAttack,
                                    int chargeTicks, int chargeMaxTicks,
                                    int chargeStaminaCost, float guardStability,
                                    float guardDamageReduction, String grapplePhase) {
        this.enabled = enabled;
        this.guarding = guarding;
        // guardMeter is bounded to 0 through 100; an input of 130 is stored as 100.
        this.guardMeter = Math.max(0, Math.min(100, guardMeter));
        this.guardBrokenTicks = Math.max(0, guardBrokenTicks);
        this.parryStaggerTicks = Math.max(0, parryStaggerTicks);
        this.whiffRecoveryTicks = Math.max(0, whiffRecoveryTicks);
        // maxStamina must be set before stamina, because stamina is bounded by it. Example:
        // maxStamina 0 becomes 1, and then a stamina of 150 becomes 1.
        this.maxStamina = Math.max(1, maxStamina);
        this.stamina = Math.max(0, Math.min(this.maxStamina, stamina));
        this.movementDashCooldownTicks = Math.max(0, movementDashCooldownTicks);
        // All three cooldown durations are at least 1, while their remaining-tick counts may be 0.
        this.movementDashCooldownDuration = Math.max(1, movementDashCooldownDuration);
        this.dashAttackCooldownTicks = Math.max(0, dashAttackCooldownTicks);
        this.dashAttackCooldownDuration = Math.max(1, dashAttackCooldownDuration);
        this.actionCooldownTicks = Math.max(0, actionCooldownTicks);
        this.actionCooldownDuration = Math.max(1, actionCooldownDuration);
        // maxDashCharges is held to 1 through 3 before dashCharges is bounded by it. Example: 5
        // maximum charges with 4 charges stores 3 and 3.
        this.maxDashCharges = Math.max(1, Math.min(3, maxDashCharges));
        this.dashCharges = Math.max(0, Math.min(this.maxDashCharges, dashCharges));
        this.actionId = actionId == null ? "" : actionId;
        // Floored at -1 rather than 0, unlike most counters here; the same holds for the
        // transition window bounds and bufferedInput.
        this.actionKind = Math.max(-1, actionKind);
        this.actionStartTick = Math.max(0L, actionStartTick);
        this.actionStartupTicks = Math.max(0, actionStartupTicks);
        this.actionActiveTicks = Math.max(0, actionActiveTicks);
        this.actionRecoveryTicks = Math.max(0, actionRecoveryTicks);
        this.actionOutcome = Math.max(0, actionOutcome);
        this.lastOutcome = Math.max(0, lastOutcome);
        this.comboIndex = Math.max(0, comboIndex);
        this.comboWindowTicks = Math.max(0, comboWindowTicks);
        this.transitionMask = Math.max(0, transitionMask);
        this.transitionWindowStart = Math.max(-1, transitionWindowStart);
        this.transitionWindowEnd = Math.max(-1, transitionWindowEnd);
        this.bufferedInput = Math.max(-1, bufferedInput);
        this.perfectFootworkTicks = Math.max(0, perfectFootworkTicks);
        this.airChaseReady = airChaseReady;
        this.airRouteOpen = airRouteOpen;
        this.timedGuardTicks = Math.max(0, timedGuardTicks);
        this.heldAttackPending = heldAttackPending;
        // When no held attack is pending, the tick count is forced to 0. Otherwise it is kept
        // within 0 to 20.
        this.heldAttackTicks = heldAttackPending ? Math.max(0, Math.min(20, heldAttackTicks)) : 0;
        this.chargingAttack = chargingAttack;
        // chargeMaxTicks is set before chargeTicks, which is bounded by it and forced to 0 when
        // not charging.
        this.chargeMaxTicks = Math.max(1, chargeMaxTicks);
        this.chargeTicks = chargingAttack ? Math.max(0, Math.min(this.chargeMaxTicks, chargeTicks)) : 0;
        this.chargeStaminaCost = Math.max(0, chargeStaminaCost);
        this.guardStability = Math.max(0.0F, guardStability);
        // guardDamageReduction is kept as a fraction from 0 to 1, while guardStability has only a
        // lower bound of 0.
        this.guardDamageReduction = Math.max(0.0F, Math.min(1.0F, guardDamageReduction));
        this.grapplePhase = grapplePhase == null ? "" : grapplePhase;
    }

    /**
     * Reads the fields in the exact order toBytes writes them. Only the maxDashCharges and
     * chargeMaxTicks bounds are applied again here; every other value is stored as read.
     */
    public NYCombatStateSyncMessage(FriendlyByteBuf buf) {
        this.enabled = buf.readBoolean();
        this.guarding = buf.readBoolean();
        this.guardMeter = buf.m_130242_();
        this.guardBrokenTicks = buf.m_130242_();
        this.parryStaggerTicks = buf.m_130242_();
        this.whiffRecoveryTicks = buf.m_130242_();
        this.stamina = buf.m_130242_();
        this.maxStamina = buf.m_130242_();
        this.movementDashCooldownTicks = buf.m_130242_();
        this.movementDashCooldownDuration = buf.m_130242_();
        this.dashAttackCooldownTicks = buf.m_130242_();
        this.dashAttackCooldownDuration = buf.m_130242_();
        this.actionCooldownTicks = buf.m_130242_();
        this.actionCooldownDuration = buf.m_130242_();
        this.dashCharges = buf.m_130242_();
        this.maxDashCharges = Math.max(1, Math.min(3, buf.m_130242_()));
        // The 128-character limit here must match the limit used in toBytes.
        this.actionId = buf.m_130136_(128);
        // Reverses the +1 applied when writing, so a sent 0 becomes -1.
        this.actionKind = buf.m_130242_() - 1;
        this.actionStartTick = buf.m_130258_();
        this.actionStartupTicks = buf.m_130242_();
        this.actionActiveTicks = buf.m_130242_();
        this.actionRecoveryTicks = buf.m_130242_();
        this.actionOutcome = buf.m_130242_();
        this.lastOutcome = buf.m_130242_();
        this.comboIndex = buf.m_130242_();
        this.comboWindowTicks = buf.m_130242_();
        this.transitionMask = buf.m_130242_();
        this.transitionWindowStart = buf.m_130242_() - 1;
        this.transitionWindowEnd = buf.m_130242_() - 1;
        this.bufferedInput = buf.m_130242_() - 1;
        this.perfectFootworkTicks = buf.m_130242_();
        this.airChaseReady = buf.readBoolean();
        this.airRouteOpen = buf.readBoolean();
        this.timedGuardTicks = buf.m_130242_();
        this.heldAttackPending = buf.readBoolean();
        this.heldAttackTicks = buf.m_130242_();
        this.chargingAttack = buf.readBoolean();
        this.chargeTicks = buf.m_130242_();
        this.chargeMaxTicks = Math.max(1, buf.m_130242_());
        this.chargeStaminaCost = buf.m_130242_();
        this.guardStability = buf.readFloat();
        this.guardDamageReduction = buf.readFloat();
        this.grapplePhase = buf.m_130136_(32);
    }

    /**
     * Each write here pairs with the read at the same position in the buffer constructor;
     * inserting, removing or reordering a field requires the same change on both sides.
     */
    public static void toBytes(NYCombatStateSyncMessage message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.enabled);
        buf.writeBoolean(message.guarding);
        buf.m_130130_(message.guardMeter);
        buf.m_130130_(message.guardBrokenTicks);
        buf.m_130130_(message.parryStaggerTicks);
        buf.m_130130_(message.whiffRecoveryTicks);
        buf.m_130130_(message.stamina);
        buf.m_130130_(message.maxStamina);
        buf.m_130130_(message.movementDashCooldownTicks);
        buf.m_130130_(message.movementDashCooldownDuration);
        buf.m_130130_(message.dashAttackCooldownTicks);
        buf.m_130130_(message.dashAttackCooldownDuration);
        buf.m_130130_(message.actionCooldownTicks);
        buf.m_130130_(message.actionCooldownDuration);
        buf.m_130130_(message.dashCharges);
        buf.m_130130_(message.maxDashCharges);
        buf.m_130072_(message.actionId, 128);
        // The +1 shift turns the -1 floor into 0, so every value written here is non-negative.
        // Example: actionKind -1 is sent as 0 and read back as -1. The transition bounds and
        // bufferedInput below use the same shift.
        buf.m_130130_(message.actionKind + 1);
        buf.m_130103_(message.actionStartTick);
        buf.m_130130_(message.actionStartupTicks);
        buf.m_130130_(message.actionActiveTicks);
        buf.m_130130_(message.actionRecoveryTicks);
        buf.m_130130_(message.actionOutcome);
        buf.m_130130_(message.lastOutcome);
        buf.m_130130_(message.comboIndex);
        buf.m_130130_(message.comboWindowTicks);
        buf.m_130130_(message.transitionMask);
        buf.m_130130_(message.transitionWindowStart + 1);
        buf.m_130130_(message.transitionWindowEnd + 1);
        buf.m_130130_(message.bufferedInput + 1);
        buf.m_130130_(message.perfectFootworkTicks);
        buf.writeBoolean(message.airChaseReady);
        buf.writeBoolean(message.airRouteOpen);
        buf.m_130130_(message.timedGuardTicks);
        buf.writeBoolean(message.heldAttackPending);
        buf.m_130130_(message.heldAttackTicks);
        buf.writeBoolean(message.chargingAttack);
        buf.m_130130_(message.chargeTicks);
        buf.m_130130_(message.chargeMaxTicks);
        buf.m_130130_(message.chargeStaminaCost);
        buf.writeFloat(message.guardStability);
        buf.writeFloat(message.guardDamageReduction);
        buf.m_130072_(message.grapplePhase, 32);
    }

    public static void handle(NYCombatStateSyncMessage message, Supplier<NetworkEvent.Context> ctx) {
        // The apply call is queued on the main thread and runs only on the client distribution;
        // the packet is marked handled right away, whether or not it has run yet.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NYCombatClientState.apply(message)));
        ctx.get().setPacketHandled(true);
    }

}
