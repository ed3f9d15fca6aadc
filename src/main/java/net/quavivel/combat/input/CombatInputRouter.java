/*
 * Server entry for every client combat intent. It validates the intent through
 * CombatInputSecurity, resolves a direction, then dispatches by type: to guard handling, the
 * held/charged attack path, grapple, air tech, or the general NYCombatManager handler. A held
 * press can become a light attack, either continued on an active attack or reserved in the state
 * buffer, and its matching release is later consumed as a light release. Each path through route
 * ends in one acknowledge call carrying accepted, a reason, an action instance id, a label and a
 * start tick.
 */
package net.quavivel.combat.input;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.air.CombatAirManager;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.charge.CombatChargeManager;
import net.quavivel.combat.core.NYCombatJutsuCompat;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.core.NYCombatUseBypass;
import net.quavivel.combat.grapple.CombatGrappleManager;
import net.quavivel.combat.network.CombatIntentAckReason;
import net.quavivel.combat.network.NYCombatIntentAckMessage;
import net.quavivel.combat.reaction.CombatReactionManager;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.network.QuavivelNetwork;

public final class CombatInputRouter {
    private CombatInputRouter() {
    }

    /**
     * Checks run in a fixed order: security, guard, then the held/charged types. For every other
     * type the order is pressed and enabled, charging lock, grapple, air tech, reaction lock,
     * jutsu, grab, m_6117_(), and finally the generic handler. An earlier rejection hides every
     * later one.
     */
    public static void route(ServerPlayer player, CombatInputIntent intent) {
        if (!CombatInputSecurity.accept(player, intent)) {
            // A rejected intent is answered INVALID_SEQUENCE and changes no combat state here.
            acknowledge(player, intent, false, CombatIntentAckReason.INVALID_SEQUENCE, 0L, "", player.m_9236_().m_46467_());
            return;
        }
        NYCombatState state = NYCombatManager.getState(player);
        CombatInputDirection direction = CombatDirectionResolver.resolve(player, intent.direction());
        if (intent.type() == CombatIntentType.GUARD) {
            // A guard press is refused with BYPASS when the jutsu check or the use check on either
            // m_21205_() or m_21206_() asks to bypass; releases are never refused at this step.
            if (intent.pressed()
                    && (NYCombatJutsuCompat.shouldBypassCombatGuard(player)
                    || NYCombatUseBypass.shouldBypassCombatUse(player.m_21205_())
                    || NYCombatUseBypass.shouldBypassCombatUse(player.m_21206_()))) {
                acknowledge(player, intent, false, CombatIntentAckReason.BYPASS, 0L, "guard", player.m_9236_().m_46467_());
                return;
            }
            if (intent.pressed() && player.m_6117_()) {
                player.m_5810_();
            }
            NYCombatManager.setGuard(player, intent.pressed());
            // A release is always accepted. A press counts only if the state reports guarding
            // right after setGuard, otherwise it is answered STATE_LOCKED, and only accepted edges
            // reach recordAcceptedGuardEdge.
            boolean accepted = !intent.pressed() || state.isGuarding(player.m_9236_().m_46467_());
            if (accepted) {
                CombatInputSecurity.recordAcceptedGuardEdge(player, intent);
            }
            acknowledge(player, intent, accepted,
                    accepted ? (intent.pressed() ? CombatIntentAckReason.ACCEPTED : CombatIntentAckReason.RELEASED)
                            : CombatIntentAckReason.STATE_LOCKED, 0L, "guard", player.m_9236_().m_46467_());
            return;
        }
        // Held, charged, charged-release and cancel intents take this path whether pressed or not,
        // and all of them need combat enabled.
        if (intent.type() == CombatIntentType.HELD_ATTACK
                || intent.type() == CombatIntentType.CHARGED_ATTACK
                || intent.type() == CombatIntentType.CHARGED_RELEASE
                || intent.type() == CombatIntentType.HELD_ATTACK_CANCEL) {
            if (!state.isEnabled()) {
                acknowledge(player, intent, false, CombatIntentAckReason.COMBAT_DISABLED, 0L, "", player.m_9236_().m_46467_());
                return;
            }
            long now = player.m_9236_().m_46467_();
            // A held press is first diverted to light attacks. While an attack is active it
            // becomes a light continuation, and during cooldown, dash lock or an open combo window
            // it is reserved in the buffer. With a non-FIST weapon profile it is again a light
            // continuation, so only a fist press with none of these goes on to charging.
            if (intent.type() == CombatIntentType.HELD_ATTACK && intent.pressed()
                    && state.hasActiveAttack(now)) {
                routeHeldPressAsLightContinuation(player, state, intent, direction, now);
                return;
            }
            if (intent.type() == CombatIntentType.HELD_ATTACK && intent.pressed()
                    && (state.isCoolingDown(now) || state.isDashLocked(now)
                    || state.comboWindowTicksRemaining(now) > 0)) {
                routeHeldPressAsReservedLight(player, state, intent, direction, now);
                return;
            }
            if (intent.type() == CombatIntentType.HELD_ATTACK && intent.pressed()
                    && WeaponProfileRegistry.profileFor(player.m_21205_()) != WeaponProfileRegistry.FIST) {
                routeHeldPressAsLightContinuation(player, state, intent, direction, now);
                return;
            }
            // If consumeBufferedLightRelease returns true, the cancel only reports RELEASED. The
            // active attack, if any, supplies the id, label and start tick; otherwise the label is
            // buffer_cancel with the current tick.
            if (intent.type() == CombatIntentType.HELD_ATTACK_CANCEL
                    && CombatInputSecurity.consumeBufferedLightRelease(player)) {
                ActiveCombatAttack active = state.getActiveAttack();
                CombatInputSecurity.clearChargeHeld(player);
                acknowledge(player, intent, true, CombatIntentAckReason.RELEASED,
                        active == null ? 0L : active.actionInstanceId(),
                        active == null ? "held_attack/buffer_cancel" : active.definition().id(),
                        active == null ? now : active.startTick());
            } else if (intent.type() == CombatIntentType.HELD_ATTACK_CANCEL) {
                // Otherwise the cancel always clears the charge and reports RELEASED only if a
                // held attack existed beforehand, else REJECTED.
                boolean existed = state.hasHeldAttack();
                CombatChargeManager.cancel(player, state, CombatOutcome.INTERRUPTED);
                CombatInputSecurity.clearChargeHeld(player);
                acknowledge(player, intent, existed,
                        existed ? CombatIntentAckReason.RELEASED : CombatIntentAckReason.REJECTED,
                        0L, "held_attack/cancelled", player.m_9236_().m_46467_());
            } else if (intent.type() != CombatIntentType.CHARGED_RELEASE && intent.pressed()) {
                // A held or charged press tries to start a pending charge; a failed start clears
                // the charge-held mark and answers REJECTED.
                boolean started = CombatChargeManager.begin(player, state, intent, direction);
                if (!started) {
                    CombatInputSecurity.clearChargeHeld(player);
                }
                acknowledge(player, intent, started,
                        started ? CombatIntentAckReason.ACCEPTED : CombatIntentAckReason.REJECTED,
                        0L, started ? "held_attack/pending" : "", player.m_9236_().m_46467_());
            } else {
                // The remaining cases are releases: non-pressed held or charged intents, and any
                // CHARGED_RELEASE. A release whose press became a light attack is consumed like
                // the cancel case, without calling the charge manager.
                if (CombatInputSecurity.consumeBufferedLightRelease(player)) {
                    ActiveCombatAttack active = state.getActiveAttack();
                    CombatInputSecurity.clearChargeHeld(player);
                    acknowledge(player, intent, true, CombatIntentAckReason.RELEASED,
                            active == null ? 0L : active.actionInstanceId(),
                            active == null ? "held_attack/combo_release" : active.definition().id(),
                            active == null ? now : active.startTick());
                    return;
                }
                // A real release gets its outcome from CombatChargeManager, and the charge-held
                // mark is cleared whether or not it was accepted. A start tick of 0 or less falls
                // back to the current value.
                CombatChargeManager.ReleaseResult released = CombatChargeManager.release(player, state, intent);
                CombatInputSecurity.clearChargeHeld(player);
                acknowledge(player, intent, released.accepted(),
                        released.accepted() ? CombatIntentAckReason.RELEASED : CombatIntentAckReason.REJECTED,
                        released.actionInstanceId(), released.actionId(),
                        released.serverStartTick() > 0L ? released.serverStartTick() : player.m_9236_().m_46467_());
            }
            return;
        }
        // Every other intent type is handled only on a press with combat enabled; releases also
        // get COMBAT_DISABLED.
        if (!intent.pressed() || !state.isEnabled()) {
            acknowledge(player, intent, false, CombatIntentAckReason.COMBAT_DISABLED, 0L, "", player.m_9236_().m_46467_());
            return;
        }
        // While a charged strike is charging, every remaining intent type is answered
        // STATE_LOCKED.
        if (state.isChargingAttack()) {
            acknowledge(player, intent, false, CombatIntentAckReason.STATE_LOCKED, 0L, "charged_strike/charging", player.m_9236_().m_46467_());
            return;
        }
        // A grapple participant can only feint, and only with MOVEMENT_DASH; anything else is
        // STATE_LOCKED, and the grapple session id is attached either way.
        if (CombatGrappleManager.isParticipant(player)) {
            boolean feinted = intent.type() == CombatIntentType.MOVEMENT_DASH && CombatGrappleManager.tryFeint(player);
            acknowledge(player, intent, feinted,
                    feinted ? CombatIntentAckReason.ACCEPTED : CombatIntentAckReason.STATE_LOCKED,
                    CombatGrappleManager.sessionId(player), feinted ? "grab_feint" : "", player.m_9236_().m_46467_());
            return;
        }
        // A dash is first offered to air tech, which is tried before the reaction lock, so that
        // lock is not consulted for it here.
        if (intent.type() == CombatIntentType.MOVEMENT_DASH && CombatAirManager.tryAirTech(player, direction)) {
            acknowledge(player, intent, true, CombatIntentAckReason.ACCEPTED, 0L, "air_tech", player.m_9236_().m_46467_());
            return;
        }
        if (CombatReactionManager.locksOffense(player)) {
            acknowledge(player, intent, false, CombatIntentAckReason.STATE_LOCKED, 0L, "", player.m_9236_().m_46467_());
            return;
        }
        // An active forward hand jutsu answers BYPASS before any grab or attack is attempted.
        if (NYCombatJutsuCompat.hasActiveForwardHandJutsu(player)) {
            acknowledge(player, intent, false, CombatIntentAckReason.BYPASS, 0L, "", player.m_9236_().m_46467_());
            return;
        }
        // A grab needs the guard-held flag plus approval from allowsGrabAfterGuard, given the
        // current guarding. A grapple tech is then tried before a fresh attempt, and without both
        // conditions the answer is INVALID_GUARD.
        if (intent.type() == CombatIntentType.GRAB) {
            if (NYCombatUseBypass.shouldBypassCombatUse(player.m_21205_())
                    || NYCombatUseBypass.shouldBypassCombatUse(player.m_21206_())) {
                acknowledge(player, intent, false, CombatIntentAckReason.BYPASS, 0L, "", player.m_9236_().m_46467_());
                return;
            }
            if (intent.guardHeldFlag() && CombatInputSecurity.allowsGrabAfterGuard(
                    player, intent, state.isGuarding(player.m_9236_().m_46467_()))) {
                if (CombatGrappleManager.tryTech(player)) {
                    acknowledge(player, intent, true, CombatIntentAckReason.ACCEPTED,
                            CombatGrappleManager.sessionId(player), "grab_tech", player.m_9236_().m_46467_());
                    return;
                }
                boolean started = CombatGrappleManager.beginAttempt(player, direction);
                acknowledge(player, intent, started,
                        started ? CombatIntentAckReason.ACCEPTED : CombatIntentAckReason.REJECTED,
                        CombatGrappleManager.sessionId(player), started ? CombatGrappleManager.actionId(player) : "",
                        player.m_9236_().m_46467_());
            } else {
                acknowledge(player, intent, false, CombatIntentAckReason.INVALID_GUARD, 0L, "", player.m_9236_().m_46467_());
            }
            return;
        }
        if (player.m_6117_()) {
            // 玩家正在使用物品时直接拒绝攻击意图，不加入缓冲。
            acknowledge(player, intent, false, CombatIntentAckReason.BYPASS, 0L, "", player.m_9236_().m_46467_());
            return;
        }
        // The generic handler is judged by comparing state before and after. A buffered entry with
        // this sequence id, a new active attack sourced from this sequence, or a dash charge spent
        // by MOVEMENT_DASH each count as acceptance, whatever the resolution says.
        ActiveCombatAttack before = state.getActiveAttack();
        int dashChargesBefore = state.getDashCharges();
        NYCombatManager.IntentResolution resolution = NYCombatManager.handleIntent(player, intent, direction);
        ActiveCombatAttack after = state.getActiveAttack();
        CombatBufferedInput buffered = state.peekBufferedInput(player.m_9236_().m_46467_());
        boolean wasBuffered = buffered != null
                && buffered.sequenceId() == intent.sequenceId();
        boolean started = after != null && after != before && after.sourceSequenceId() == intent.sequenceId();
        boolean dashed = intent.type() == CombatIntentType.MOVEMENT_DASH
                && state.getDashCharges() < dashChargesBefore;
        boolean accepted = wasBuffered || started || dashed
                || resolution == NYCombatManager.IntentResolution.ACCEPTED
                || resolution == NYCombatManager.IntentResolution.BUFFERED
                || resolution == NYCombatManager.IntentResolution.DASHED;
        // BUFFERED takes priority over ACCEPTED, only unaccepted intents map their resolution
        // through ackReason, and a dash reports movement_dash as its label.
        acknowledge(player, intent, accepted,
                wasBuffered ? CombatIntentAckReason.BUFFERED : accepted
                        ? CombatIntentAckReason.ACCEPTED : ackReason(resolution),
                after == null ? 0L : after.actionInstanceId(),
                dashed ? "movement_dash" : after == null ? "" : after.definition().id(),
                after == null ? player.m_9236_().m_46467_() : after.startTick());
    }

    /**
     * Resubmits a held press to the normal handler as a pressed LIGHT intent with the same tick,
     * flags and predicted id. It keeps the held intent's sequence id, so the ack matches the
     * client's press.
     */
    private static void routeHeldPressAsLightContinuation(
            ServerPlayer player,
            NYCombatState state,
            CombatInputIntent heldIntent,
            CombatInputDirection direction,
            long now) {
        ActiveCombatAttack before = state.getActiveAttack();
        CombatInputIntent lightIntent = new CombatInputIntent(
                heldIntent.sequenceId(), heldIntent.clientTick(), CombatIntentType.LIGHT,
                true, direction, heldIntent.flags(), heldIntent.predictedActionId());
        NYCombatManager.IntentResolution resolution = NYCombatManager.handleIntent(
                player, lightIntent, direction);
        ActiveCombatAttack after = state.getActiveAttack();
        CombatBufferedInput buffered = state.peekBufferedInput(now);
        // Buffering counts only for a LIGHT entry with this sequence id queued against the attack
        // that was active before the call; with no attack before, it can never count as buffered.
        boolean wasBuffered = buffered != null
                && buffered.sequenceId() == heldIntent.sequenceId()
                && buffered.type() == CombatIntentType.LIGHT
                && before != null
                && buffered.sourceActionInstanceId() == before.actionInstanceId();
        boolean started = after != null && after != before
                && after.sourceSequenceId() == heldIntent.sequenceId();
        boolean accepted = wasBuffered || started;
        if (accepted) {
            // 记录这次按下已转为轻击，之后对应的松开会被当作轻击释放消费掉。
            CombatInputSecurity.recordBufferedLightPress(player);
            if (wasBuffered) {
                // Only the buffered case calls syncState here.
                NYCombatManager.syncState(player);
            }
        } else {
            // A refused press clears the charge-held mark and is acknowledged with the mapped
            // resolution reason.
            CombatInputSecurity.clearChargeHeld(player);
        }
        acknowledge(player, heldIntent, accepted,
                wasBuffered ? CombatIntentAckReason.BUFFERED
                        : accepted ? CombatIntentAckReason.ACCEPTED : ackReason(resolution),
                after == null ? 0L : after.actionInstanceId(),
                after == null ? "" : after.definition().id(),
                after == null ? now : after.startTick());
    }

    /**
     * Queues the press as a LIGHT buffer entry without any checks, passing 8 and source action 0
     * to bufferInput. It always acknowledges BUFFERED with the label held_attack/light_reserved at
     * the current tick.
     */
    private static void routeHeldPressAsReservedLight(
            ServerPlayer player,
            NYCombatState state,
            CombatInputIntent heldIntent,
            CombatInputDirection direction,
            long now) {
        CombatInputIntent lightIntent = new CombatInputIntent(
                heldIntent.sequenceId(), heldIntent.clientTick(), CombatIntentType.LIGHT,
                true, direction, heldIntent.flags(), heldIntent.predictedActionId());
        state.bufferInput(lightIntent, direction, now, 8, 0L);
        CombatInputSecurity.recordBufferedLightPress(player);
        NYCombatManager.syncState(player);
        acknowledge(player, heldIntent, true, CombatIntentAckReason.BUFFERED,
                0L, "held_attack/light_reserved", now);
    }

    /**
     * Sends one NYCombatIntentAckMessage to this player only, echoing the intent's sequence id; a
     * null player or intent sends nothing.
     */
    private static void acknowledge(
            ServerPlayer player,
            CombatInputIntent intent,
            boolean accepted,
            CombatIntentAckReason reason,
            long actionInstanceId,
            String predictedActionId,
            long serverStartTick) {
        if (player == null || intent == null) {
            return;
        }
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.PLAYER.with(() -> player),
                new NYCombatIntentAckMessage(
                        intent.sequenceId(),
                        accepted,
                        actionInstanceId,
                        predictedActionId,
                        serverStartTick,
                        reason));
    }

    /**
     * Maps a handler resolution to an ack reason. INVALID_ACTION and INVALID_INPUT share one
     * reason, and null or any unlisted value becomes REJECTED.
     */
    private static CombatIntentAckReason ackReason(NYCombatManager.IntentResolution resolution) {
        if (resolution == null) {
            return CombatIntentAckReason.REJECTED;
        }
        return switch (resolution) {
            case COOLDOWN -> CombatIntentAckReason.COOLDOWN;
            case INSUFFICIENT_STAMINA -> CombatIntentAckReason.INSUFFICIENT_STAMINA;
            case INVALID_ACTION, INVALID_INPUT -> CombatIntentAckReason.INVALID_ACTION;
            case CHARGING -> CombatIntentAckReason.CHARGING;
            case STATE_LOCKED -> CombatIntentAckReason.STATE_LOCKED;
            case JUTSU_BYPASS -> CombatIntentAckReason.BYPASS;
            case COMBAT_DISABLED -> CombatIntentAckReason.COMBAT_DISABLED;
            default -> CombatIntentAckReason.REJECTED;
        };
    }
}
