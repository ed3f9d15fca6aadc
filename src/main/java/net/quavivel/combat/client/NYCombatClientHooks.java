/*
 * Turns vanilla attack and use presses and movement keys into combat intents sent to the server.
 * onInteractionKey cancels vanilla handling and dispatches attacks, grabs, charge starts and
 * guard; onMouseButton finishes a charge on left release; onClientTick advances counters and
 * sub-states, keeps guard in step with the use key, detects double-tap dashes and drains reserved
 * inputs. The static flags guardSent and chargedAttackSent remember what was already sent, so
 * press and release intents pair up. During parry stagger or whiff recovery, an attack press is
 * reserved briefly instead of sent.
 */
package net.quavivel.combat.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.client.DojutsuWheelState;
import net.quavivel.client.JutsuPouchState;
import net.quavivel.client.JutsuWheelState;
import net.quavivel.client.camera.NydoCameraShakePunch;
import net.quavivel.combat.charge.CombatChargeProfile;
import net.quavivel.combat.charge.CombatChargeProfiles;
import net.quavivel.combat.core.CombatDashDirection;
import net.quavivel.combat.core.NYCombatJutsuCompat;
import net.quavivel.combat.core.NYCombatUseBypass;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.input.CombatInputIntent;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.network.NYCombatIntentMessage;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.network.QuavivelNetwork;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NYCombatClientHooks {
    /**
     * A second press of the same direction is a double tap only if it lands 1 to 7 ticks after the
     * first.
     */
    private static final int DOUBLE_TAP_WINDOW_TICKS = 7;
    /**
     * tickReservation decrements before checking, so a reserved attack can fire on at most the 7
     * ticks after it is reserved.
     */
    private static final int RESERVE_TICKS = 8;
    /**
     * Indexed by CombatDashDirection ordinal. -1000 means no recent press and lies far enough back
     * that the first press never counts as a double tap.
     */
    private static final long[] LAST_DIRECTION_PRESS = new long[] { -1000L, -1000L, -1000L, -1000L };
    /**
     * True while a GUARD press has gone out without its release, so guard is sent once per hold.
     */
    private static boolean guardSent;
    /**
     * True between a HELD_ATTACK press and its release or cancel.
     */
    private static boolean chargedAttackSent;
    private static CombatIntentType reservedInput;
    private static int reserveTicks;
    private static boolean wasForward;
    private static boolean wasBackward;
    private static boolean wasLeft;
    private static boolean wasRight;
    /**
     * Counts END-phase client ticks; it drives double-tap timing and is stamped, cast to int, on
     * every intent.
     */
    private static long clientTick;
    /**
     * Pre-incremented per intent, so the first id sent is 1.
     */
    private static long sequenceId;

    private NYCombatClientHooks() {
    }

    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (event.isCanceled()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (!shouldCaptureMouse(mc)) return;
        // While locked, an attack press is reserved rather than sent and vanilla handling is
        // swallowed. Guard and dash tracking are also reset, so a half-held guard or a stale tap
        // does not resume after the lock.
        if (isOffenseLocked()) {
            if (event.isAttack() && !shouldBypassAttack(mc)) {
                reserveInput(resolveAttackInput(mc));
            }
            releaseGuardIfHeld();
            resetDashKeys();
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        boolean useBypassed = shouldBypassUse(mc);
        boolean attackBypassed = shouldBypassAttack(mc);
        if (event.isAttack()) {
            if (attackBypassed) {
                releaseGuardIfHeld();
                return;
            }
            // Attacking while guard is active (key down, already sent, or state guarding) becomes
            // a grab. updateGuard(true) runs first, so a GUARD press goes out before the grab if
            // it was not already sent.
            if (wantsGrab(mc, useBypassed)) {
                updateGuard(true);
                sendIntent(mc, CombatIntentType.GRAB, true, resolveDirection(mc), true);
            } else {
                CombatIntentType input = resolveAttackInput(mc);
                NYCombatLockOnClient.snapToTargetForAttack(mc);
                // Dash attacks get a longer aim boost, 8 ticks against 5.
                NYCombatAimAssistClient.boostAttackAssist(input == CombatIntentType.DASH_ATTACK ? 8 : 5);
                // A plain light attack with both held items on the fist profile and charge stance
                // eligible starts a held charge instead of a tap.
                if (input == CombatIntentType.LIGHT
                    && isUnarmedChargeLoadout(mc)
                    && NYCombatClientState.isChargeStanceEligible()) {
                    startChargedAttack(mc);
                } else {
                    sendIntent(mc, input, true, resolveDirection(mc), false);
                }
            }
            event.setCanceled(true);
            event.setSwingHand(false);
        } else if (event.isUseItem()) {
            if (useBypassed) {
                releaseGuardIfHeld();
                return;
            }
            // The use key only starts guard here; the tick handler keeps it in step with the key
            // afterwards.
            updateGuard(true);
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // Only a left-button release matters. HIGHEST priority with receiveCanceled lets the
        // release be seen even if another handler cancels it, so a charge is not left open.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT || event.getAction() != GLFW.GLFW_RELEASE) return;
        if (chargedAttackSent) finishChargedAttack(Minecraft.m_91087_());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        clientTick++;
        NYCombatClientState.clientTick();
        NYCombatGrappleClientState.tick();
        NYCombatPredictionClientState.tick(clientTick);
        // Once client state no longer reports a held attack, the flag is dropped so a later mouse
        // release sends nothing.
        if (chargedAttackSent && !NYCombatClientState.hasHeldAttack()) chargedAttackSent = false;
        Minecraft mc = Minecraft.m_91087_();
        // With no player, a screen open, combat disabled, or a jutsu wheel or pouch open, all
        // pending input is torn down and lock-on is reset.
        if (!shouldCaptureMouse(mc)) {
            clearReservation();
            cancelHeldAttack(mc);
            releaseGuardIfHeld();
            resetDashKeys();
            NYCombatLockOnClient.reset();
            return;
        }
        // While locked, only the reservation ages; tickReservation returns early during the lock,
        // so the stored attack waits for it to lift or expire.
        if (isOffenseLocked()) {
            tickReservation(mc);
            cancelHeldAttack(mc);
            releaseGuardIfHeld();
            resetDashKeys();
            // This key mapping's held state is forced off every tick while combat owns input.
            mc.f_91066_.f_92096_.m_7249_(false);
            return;
        }
        boolean useBypassed = shouldBypassUse(mc);
        boolean attackBypassed = shouldBypassAttack(mc);
        NYCombatLockOnClient.tick(mc);
        NYCombatAimAssistClient.tick(mc);
        if (attackBypassed) {
            clearReservation();
            cancelHeldAttack(mc);
            releaseGuardIfHeld();
            resetDashKeys();
            return;
        }
        tickReservation(mc);
        // Guard follows the same key that sets the guard modifier bit, unless use is bypassed.
        updateGuard(mc.f_91066_.f_92095_.m_90857_() && !useBypassed);
        updateDashKeys(mc);
        mc.f_91066_.f_92096_.m_7249_(false);
    }

    private static boolean isOffenseLocked() {
        return NYCombatClientState.isParryStaggered() || NYCombatClientState.isWhiffRecovering();
    }

    /**
     * Null is ignored; a newer reservation replaces an older one and restarts the full window.
     */
    private static void reserveInput(CombatIntentType input) {
        if (input == null) return;
        reservedInput = input;
        reserveTicks = RESERVE_TICKS;
    }

    private static void clearReservation() {
        reservedInput = null;
        reserveTicks = 0;
    }

    /**
     * Expired or combat-disabled reservations are dropped first. A still-locked one keeps waiting.
     * Otherwise the attack is sent with the same snap and boost as onInteractionKey, but without
     * the grab or charge branches.
     */
    private static void tickReservation(Minecraft mc) {
        if (reservedInput == null) return;
        reserveTicks--;
        if (reserveTicks <= 0 || !NYCombatClientState.isEnabled()) {
            clearReservation();
            return;
        }
        if (isOffenseLocked()) return;
        CombatIntentType input = reservedInput;
        clearReservation();
        NYCombatLockOnClient.snapToTargetForAttack(mc);
        NYCombatAimAssistClient.boostAttackAssist(input == CombatIntentType.DASH_ATTACK ? 8 : 5);
        sendIntent(mc, input, true, resolveDirection(mc), false);
    }

    /**
     * Repeated starts are ignored while one is pending. The held attack is predicted locally with
     * the selected style profile's maxChargeTicks before the HELD_ATTACK press is sent.
     */
    private static void startChargedAttack(Minecraft mc) {
        if (chargedAttackSent) return;
        chargedAttackSent = true;
        CombatChargeProfile profile = CombatChargeProfiles.resolve(NYCombatProgressionClientState.selectedStyle());
        NYCombatClientState.predictHeldAttackStart(profile.maxChargeTicks());
        sendIntent(mc, CombatIntentType.HELD_ATTACK, true, resolveDirection(mc), false);
    }

    private static void finishChargedAttack(Minecraft mc) {
        if (!chargedAttackSent) return;
        chargedAttackSent = false;
        NYCombatClientState.predictChargeRelease();
        // The flag and the local prediction are cleared before this check, so a missing player or
        // disabled combat cannot leave a charge stuck.
        if (mc.f_91074_ == null || !NYCombatClientState.isEnabled()) return;
        // If local state still reports charging, the release goes out as CHARGED_RELEASE;
        // otherwise it is a plain HELD_ATTACK release.
        sendIntent(
            mc,
            NYCombatClientState.isChargingAttack() ? CombatIntentType.CHARGED_RELEASE : CombatIntentType.HELD_ATTACK,
            false,
            resolveDirection(mc),
            false
        );
    }

    /**
     * Ends a pending charge locally without sending any intent.
     */
    static void consumeBufferedLightPress() {
        chargedAttackSent = false;
        NYCombatClientState.predictChargeRelease();
    }

    /**
     * A cancel is sent only for a charge that was actually started and can still be sent; local
     * state is reset either way.
     */
    private static void cancelHeldAttack(Minecraft mc) {
        if (chargedAttackSent && mc.f_91074_ != null && NYCombatClientState.isEnabled()) {
            sendIntent(mc, CombatIntentType.HELD_ATTACK_CANCEL, false, resolveDirection(mc), false);
        }
        chargedAttackSent = false;
        NYCombatClientState.predictChargeRelease();
    }

    private static void updateGuard(boolean wantsGuard) {
        NYCombatClientState.setGuardIntent(wantsGuard);
        if (wantsGuard) {
            if (!guardSent) {
                guardSent = true;
                sendIntent(Minecraft.m_91087_(), CombatIntentType.GUARD, true, CombatInputDirection.NEUTRAL, true);
            }
        } else {
            releaseGuardIfHeld();
        }
    }

    private static void updateDashKeys(Minecraft mc) {
        boolean forward = mc.f_91066_.f_92085_.m_90857_();
        boolean backward = mc.f_91066_.f_92087_.m_90857_();
        boolean left = mc.f_91066_.f_92086_.m_90857_();
        boolean right = mc.f_91066_.f_92088_.m_90857_();
        if (forward && !wasForward) handleDirectionPress(CombatDashDirection.FORWARD);
        if (backward && !wasBackward) handleDirectionPress(CombatDashDirection.BACKWARD);
        if (left && !wasLeft) handleDirectionPress(CombatDashDirection.LEFT);
        if (right && !wasRight) handleDirectionPress(CombatDashDirection.RIGHT);
        wasForward = forward;
        wasBackward = backward;
        wasLeft = left;
        wasRight = right;
    }

    /**
     * Elapsed must be 1 to 7 ticks and the player must not be guarding. For example, a press at
     * tick 100 after one at 95 gives 5 and dashes, while a press at 100 after one at 90 gives 10
     * and only records 100. A dash resets the slot, so a third quick press starts a new pair.
     */
    private static void handleDirectionPress(CombatDashDirection direction) {
        int index = direction.ordinal();
        long elapsed = clientTick - LAST_DIRECTION_PRESS[index];
        if (elapsed > 0L && elapsed <= DOUBLE_TAP_WINDOW_TICKS && !NYCombatClientState.isGuarding()) {
            LAST_DIRECTION_PRESS[index] = -1000L;
            sendIntent(Minecraft.m_91087_(), CombatIntentType.MOVEMENT_DASH, true, inputDirection(direction), false);
            // The camera dodge takes x = +1 for right and -1 for left, and y = +1 for forward and
            // -1 for backward, with 0 otherwise.
            NydoCameraShakePunch.dodge(
                direction == CombatDashDirection.RIGHT ? 1.0F : direction == CombatDashDirection.LEFT ? -1.0F : 0.0F,
                direction == CombatDashDirection.FORWARD ? 1.0F : direction == CombatDashDirection.BACKWARD ? -1.0F : 0.0F
            );
        } else {
            LAST_DIRECTION_PRESS[index] = clientTick;
        }
    }

    private static void resetDashKeys() {
        wasForward = wasBackward = wasLeft = wasRight = false;
        for (int i = 0; i < LAST_DIRECTION_PRESS.length; i++) LAST_DIRECTION_PRESS[i] = -1000L;
    }

    private static void releaseGuardIfHeld() {
        NYCombatClientState.setGuardIntent(false);
        if (!guardSent) return;
        guardSent = false;
        sendIntent(Minecraft.m_91087_(), CombatIntentType.GUARD, false, CombatInputDirection.NEUTRAL, false);
    }

    private static CombatIntentType resolveAttackInput(Minecraft mc) {
        // Precedence: shift gives HEAVY even while sprinting, sprinting alone gives DASH_ATTACK,
        // and anything else gives LIGHT.
        if (Screen.m_96638_()) return CombatIntentType.HEAVY;
        if (mc.f_91074_ != null && mc.f_91074_.m_20142_()) return CombatIntentType.DASH_ATTACK;
        return CombatIntentType.LIGHT;
    }

    /**
     * A grab needs use not bypassed plus any sign of guard: the key down, a GUARD already sent, or
     * client state guarding.
     */
    private static boolean wantsGrab(Minecraft mc, boolean useBypassed) {
        return !useBypassed && (mc.f_91066_.f_92095_.m_90857_() || guardSent || NYCombatClientState.isGuarding());
    }

    private static void sendIntent(Minecraft mc, CombatIntentType type, boolean pressed,
                                   CombatInputDirection direction, boolean guardHeld) {
        // Modifier bits: 1 = shift held, 2 = sprinting, 4 = guard held
        int mods = 0;
        if (Screen.m_96638_()) mods |= 1;
        if (mc.f_91074_ != null && mc.f_91074_.m_20142_()) mods |= 2;
        if (guardHeld || mc.f_91066_.f_92095_.m_90857_()) mods |= 4;
        // For example, shift plus sprint with guard held gives mods 1|2|4 = 7. The local
        // prediction is made under the same id and tick that the message carries.
        long id = ++sequenceId;
        String predictedAction = NYCombatPredictionClientState.predict(id, type, pressed, direction, clientTick);
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatIntentMessage(
            new CombatInputIntent(id, (int) clientTick, type, pressed, direction, mods,
                predictedAction, aimedTargetId(mc))));
    }

    /**
     * A positive lock-on id wins. Otherwise the id of mc.f_91076_ is used when it is a living
     * entity other than the local player, else 0.
     */
    private static int aimedTargetId(Minecraft mc) {
        int locked = NYCombatClientState.getLockOnTargetId();
        if (locked > 0) return locked;
        return mc.f_91076_ instanceof LivingEntity living && living != mc.f_91074_ ? living.m_19879_() : 0;
    }

    /**
     * Opposite keys cancel, and forward/back beats left/right: forward+left gives FORWARD,
     * forward+back+left gives LEFT, all four give NEUTRAL.
     */
    private static CombatInputDirection resolveDirection(Minecraft mc) {
        boolean forward = mc.f_91066_.f_92085_.m_90857_();
        boolean backward = mc.f_91066_.f_92087_.m_90857_();
        boolean left = mc.f_91066_.f_92086_.m_90857_();
        boolean right = mc.f_91066_.f_92088_.m_90857_();
        if (forward != backward) return forward ? CombatInputDirection.FORWARD : CombatInputDirection.BACKWARD;
        if (left != right) return left ? CombatInputDirection.LEFT : CombatInputDirection.RIGHT;
        return CombatInputDirection.NEUTRAL;
    }

    private static CombatInputDirection inputDirection(CombatDashDirection direction) {
        return switch (direction) {
            case FORWARD -> CombatInputDirection.FORWARD;
            case BACKWARD -> CombatInputDirection.BACKWARD;
            case LEFT -> CombatInputDirection.LEFT;
            case RIGHT -> CombatInputDirection.RIGHT;
        };
    }

    /**
     * Combat captures input only in the world view with no screen or jutsu wheel, pouch or dojutsu
     * wheel open.
     */
    private static boolean shouldCaptureMouse(Minecraft mc) {
        return mc.f_91074_ != null && mc.f_91080_ == null
            && NYCombatClientState.isEnabled()
            && !JutsuWheelState.isOpen() && !JutsuPouchState.isOpen() && !DojutsuWheelState.isOpen();
    }

    /**
     * Use is bypassed when the jutsu compatibility check asks for it or when either held item is
     * flagged by NYCombatUseBypass.
     */
    private static boolean shouldBypassUse(Minecraft mc) {
        return mc.f_91074_ != null && (NYCombatJutsuCompat.shouldBypassCombatGuard(mc.f_91074_)
            || NYCombatUseBypass.shouldBypassCombatUse(mc.f_91074_.m_21205_())
            || NYCombatUseBypass.shouldBypassCombatUse(mc.f_91074_.m_21206_()));
    }

    private static boolean shouldBypassAttack(Minecraft mc) {
        return mc.f_91074_ != null && NYCombatJutsuCompat.shouldBypassCombatAttack(mc.f_91074_);
    }

    /**
     * Charging needs both held items to resolve to the fist profile.
     */
    private static boolean isUnarmedChargeLoadout(Minecraft mc) {
        return mc.f_91074_ != null
            && WeaponProfileRegistry.profileFor(mc.f_91074_.m_21205_())
            == WeaponProfileRegistry.FIST
            && WeaponProfileRegistry.profileFor(mc.f_91074_.m_21206_())
            == WeaponProfileRegistry.FIST;
    }
}
