/*
 * Relays the local player's input to entities it controls, and applies input relayed back to this
 * player. HANDLER_LIST holds the ids of controlled entities. While it is non-empty, each movement
 * update sends one movement packet per entity plus look changes, and mouse presses are sent as
 * click packets instead of acting locally. While it is empty, a movement packet buffered by
 * applyMovementInput overwrites the next update once, and applyMouseInput replays deltas and
 * clicks on this player. All state is cleared at tick end whenever no player exists.
 */
package net.quavivel.client;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.PlayerInput;
import net.quavivel.entity.EntitySharinganCrow;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemInton;
import net.quavivel.item.ItemJutsu;
import net.quavivel.network.QuavivelNetwork;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public class PlayerInputClient {
    /*
     * =====================
     * Client variables
     * =====================
     */
    private final static Set<Integer> HANDLER_LIST = new LinkedHashSet<>();
    /**
     * When true, local movement is zeroed on every update, and while no handler is registered,
     * mouse buttons are cancelled as well.
     */
    private static boolean haltAllInput = false;
    /**
     * Holds only the latest packet: a newer one replaces it before use, and it is applied at most
     * once.
     */
    private static PlayerInput.Hook.MovementPacket pendingMovement = null;
    private static float lastYaw;
    private static float lastPitch;
    /**
     * Integer.MIN_VALUE means no source yet; together with hasLastRotation, it forces the next
     * rotation pass to record a baseline instead of sending a delta.
     */
    private static int lastRotationSourceId = Integer.MIN_VALUE;
    private static boolean hasLastRotation;
    /*
     * =====================
     * Set client variable
     * =====================
     */
    // handlerId == -1 : halts all input
    // handlerId == 0 and !copy : clears all entity list and apply input to user
    // otherwise : add (copy) or remove (!copy) the entity handler
    public static void applyCopyInput(int handlerId, boolean copy) {
        // -1 is checked first, so for that id copy switches halting on or off rather than adding
        // or removing.
        if (handlerId == -1) {
            haltAllInput = copy;
        } else if (handlerId == 0 && !copy) {
            HANDLER_LIST.clear();
            // Resetting tracking makes the next update take a fresh baseline, so a changed handler
            // set never gets a delta measured from an older rotation.
            resetRotationTracking();
        } else if (copy) {
            // add returns false for an id already present, so a duplicate copy request leaves
            // tracking untouched.
            if (HANDLER_LIST.add(handlerId)) {
                resetRotationTracking();
            }
        } else {
            HANDLER_LIST.remove(handlerId);
            // Removing one of several handlers keeps the current baseline for the ones that
            // remain.
            if (HANDLER_LIST.isEmpty()) {
                resetRotationTracking();
            }
        }
    }

    /*
     * =====================
     * Client behavior
     * =====================
     */
    public static void applyMovementInput(PlayerInput.Hook.MovementPacket message) {
        // Buffered until the next movement input update
        pendingMovement = message;
    }

    /**
     * Applies a relayed mouse packet to this player: nonzero deltas go to the player's turn call,
     * and clicks are replayed afterwards.
     */
    public static void applyMouseInput(PlayerInput.Hook.MousePacket message) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null)
            return;

        // Raw pointer deltas and active hits are simulated on the player's own instance.
        if (message.dx() != 0 || message.dy() != 0)
            player.m_19884_(message.dx(), message.dy());

        // Attack takes precedence, so a packet with both flags only attacks; a hit needs f_91072_
        // present and an entity under the crosshair, but the swing plays either way.
        if (message.attackPressed()) {
            if (minecraft.f_91072_ != null && minecraft.f_91077_ instanceof EntityHitResult entityHit)
                minecraft.f_91072_.m_105223_(player, entityHit.m_82443_());

            // Play the local hand swing.
            player.m_6674_(InteractionHand.MAIN_HAND);
        } else if (message.useItemPressed()) {
            if (minecraft.f_91072_ != null)
                minecraft.f_91072_.m_233721_(player, InteractionHand.MAIN_HAND);

            // Play the local hand swing.
            player.m_6674_(InteractionHand.MAIN_HAND);
        }
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        LocalPlayer player;
        // Only the local player's input is handled; updates for other entities return untouched.
        if (event.getEntity() instanceof LocalPlayer)
            player = (LocalPlayer) event.getEntity();
        else
            return;

        Input input = event.getInput();

        // Relaying out and applying in are exclusive: while anything is controlled, a buffered
        // incoming packet waits in pendingMovement until the list empties.
        if (!HANDLER_LIST.isEmpty()) {
            sendMovementInput(player, input);
            // Sending happens before halting, so handlers receive the real key state even though
            // the player's own movement is then cleared.
            sendRotationInput(player);

            if (haltAllInput)
                clearMovementInput(input);

        // Receive buffered input and apply to self
        } else if (pendingMovement != null) {
            // The buffered packet replaces the whole input: both amounts and all six key flags.
            input.f_108566_ = pendingMovement.moveStrafe();
            input.f_108567_ = pendingMovement.moveForward();
            input.f_108568_ = pendingMovement.forwardKeyDown();
            input.f_108569_ = pendingMovement.backKeyDown();
            input.f_108570_ = pendingMovement.leftKeyDown();
            input.f_108571_ = pendingMovement.rightKeyDown();
            input.f_108572_ = pendingMovement.jump();
            input.f_108573_ = pendingMovement.sneak();

            // Cleared after use, so remote input lasts one update; later updates use local keys
            // until another packet arrives.
            pendingMovement = null;
        } else if (haltAllInput) {
            // Here halting applies only with neither a handler nor a buffered packet; a buffered
            // packet wins for that update.
            clearMovementInput(input);
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        // Hide the hand while a Sharingan crow is being controlled.
        if (isControllingSharinganCrow())
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        if (event.isCanceled()) return;

        // Freeze the physical player while no owned entity remains.
        if (haltAllInput && HANDLER_LIST.isEmpty()) {
            event.setCanceled(true);
            return;
        }

        // Only presses are relayed; releases reach the game unchanged.
        if (HANDLER_LIST.isEmpty() || event.getAction() != InputConstants.PRESS)
            return;

        boolean attack = event.getButton() == InputConstants.MOUSE_BUTTON_LEFT;
        boolean useItem = event.getButton() == InputConstants.MOUSE_BUTTON_RIGHT;

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // A selected Shadow Imitation keeps its own right click.
        if (useItem && holdingSelectedShadowImitation(player))
            return;

        // Example: with handlers 12 and 40, a left press sends (12,0,0,true,false) and
        // (40,0,0,true,false), and the local click is cancelled. Other buttons pass through.
        if (attack || useItem) {
            for (int handle : HANDLER_LIST) {
                QuavivelNetwork.PACKET_HANDLER.sendToServer(new PlayerInput.Hook.MousePacket(handle, 0, 0, attack, useItem));
            }
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs only in the END phase.
        if (event.phase != TickEvent.Phase.END)
            return;

        // Without a player, discard all transient input state.
        if (Minecraft.m_91087_().f_91074_ == null) {
            HANDLER_LIST.clear();
            // Halting is cleared too, so input is not left frozen once a player exists again.
            haltAllInput = false;
            pendingMovement = null;
            resetRotationTracking();
        }
    }

    /*
     * =====================
     * Core methods
     * =====================
     */
    // Key input
    private static void sendMovementInput(LocalPlayer player, Input input) {
        // The iterator lets ids whose entity is missing or not an IHandler be removed during the
        // same pass.
        Iterator<Integer> iterator = HANDLER_LIST.iterator();
        while (iterator.hasNext()) {
            int handle = iterator.next();
            Entity entity = player.m_9236_().m_6815_(handle);

            if (entity instanceof PlayerInput.Hook.IHandler) {
                // Strafe is recomputed for every handler, not only crows, and the same value goes
                // to the crow's local control and to the packet.
                float moveStrafe = resolveCrowStrafe(input);

                // Crows also get the input applied locally at once, alongside the server packet.
                if (entity instanceof EntitySharinganCrow crow) {
                    crow.applyClientControlInput(
                            moveStrafe,
                            input.f_108567_,
                            input.f_108572_,
                            input.f_108573_);
                }

                QuavivelNetwork.PACKET_HANDLER.sendToServer(new PlayerInput.Hook.MovementPacket(handle,
                        moveStrafe,
                        input.f_108567_,
                        input.f_108568_,
                        input.f_108569_,
                        input.f_108570_,
                        input.f_108571_,
                        input.f_108572_,
                        input.f_108573_));
            } else {
                iterator.remove();
            }
        }
    }

    // Mouse input
    private static void sendRotationInput(LocalPlayer player) {
        Minecraft minecraft = Minecraft.m_91087_();

        // Derive the owned entity's delta from the physical player's absolute rotations.
        Entity rotationSource = player;
        // After a reset, this pass only records a baseline, with pitch clamped to ±72. If the
        // camera is on a controlled crow, it also aligns that crow and sends its absolute look; no
        // delta is sent.
        if (!hasLastRotation || lastRotationSourceId != rotationSource.m_19879_()) {
            lastYaw = rotationSource.m_146908_();
            lastPitch = Mth.m_14036_(rotationSource.m_146909_(), -72f, 72f);
            lastRotationSourceId = rotationSource.m_19879_();
            hasLastRotation = true;
            EntitySharinganCrow crow = syncCrowCameraFromPlayer(minecraft, player, true);
            if (crow != null) {
                QuavivelNetwork.PACKET_HANDLER.sendToServer(
                        new EntitySharinganCrow.ControlLookMessage(crow.m_19879_(), lastYaw, lastPitch));
            }
            return;
        }

        float yaw = rotationSource.m_146908_();
        float pitch = Mth.m_14036_(rotationSource.m_146909_(), -72f, 72f);
        // Wrap the yaw delta so crossing between -180 and 180 stays small
        float yawDelta = Mth.m_14177_(yaw - lastYaw);
        float pitchDelta = pitch - lastPitch;
        // Deltas become whole steps of 0.15 degrees: a 2 degree turn gives round(13.33) = 13, and
        // any turn under 0.075 degrees gives 0.
        int dx = Math.round(yawDelta / 0.15f);
        int dy = Math.round(pitchDelta / 0.15f);
        // rotationChanged catches turns too small for a step, so crows, which get absolute angles,
        // still follow them.
        boolean rotationChanged = Math.abs(yawDelta) > 0.001f || Math.abs(pitchDelta) > 0.001f;
        // The baseline advances on every update, so sub-step turns are not accumulated for
        // delta-driven handlers.
        lastYaw = yaw;
        lastPitch = pitch;

        // Keep the controlled crow's camera aligned with the player's look.
        syncCrowCameraFromPlayer(minecraft, player, false);

        if (!rotationChanged && dx == 0 && dy == 0)
            return;

        Iterator<Integer> iterator = HANDLER_LIST.iterator();
        while (iterator.hasNext()) {
            int handle = iterator.next();
            Entity entity = player.m_9236_().m_6815_(handle);

            // Crows receive absolute yaw/pitch
            if (entity instanceof EntitySharinganCrow) {
                QuavivelNetwork.PACKET_HANDLER.sendToServer(
                        new EntitySharinganCrow.ControlLookMessage(handle, yaw, pitch));
                continue;
            }

            // Non-crow handlers get only whole-step deltas and skip updates where both are zero.
            if (entity instanceof PlayerInput.Hook.IHandler) {
                if (dx == 0 && dy == 0)
                    continue;

                QuavivelNetwork.PACKET_HANDLER.sendToServer(
                        new PlayerInput.Hook.MousePacket(handle, dx, dy, false, false));
            } else {
                // Stale ids are dropped here as in movement.
                iterator.remove();
            }
        }
    }

    private static EntitySharinganCrow syncCrowCameraFromPlayer(
            Minecraft minecraft,
            LocalPlayer player,
            boolean snapPrevious) {
        // Returns null unless the camera entity is a crow whose id is in HANDLER_LIST; otherwise
        // the crow gets the player's yaw and clamped pitch.
        if (!(minecraft.m_91288_() instanceof EntitySharinganCrow crow)
                || !HANDLER_LIST.contains(crow.m_19879_())) {
            return null;
        }

        float yaw = player.m_146908_();
        float pitch = Mth.m_14036_(player.m_146909_(), -72f, 72f);
        crow.applyClientControlLook(yaw, pitch, true);
        return crow;
    }

    // --------------------
    // Method helpers
    // --------------------
    private static float resolveCrowStrafe(Input input) {
        // Left adds 1 and right subtracts 1. With only left held the result is 1; with neither or
        // both held, the input's own strafe amount is used, clamped to -1..1, so 0.3 stays 0.3.
        float strafe = 0f;
        if (input.f_108570_)
            strafe += 1f;
        if (input.f_108571_)
            strafe -= 1f;

        if (strafe == 0f && input.f_108570_ == input.f_108571_)
            return Mth.m_14036_(input.f_108566_, -1f, 1f);

        return Mth.m_14036_(strafe, -1f, 1f);
    }

    /**
     * True if either hand holds Inton with Shadow Imitation selected.
     */
    private static boolean holdingSelectedShadowImitation(LocalPlayer player) {
        if (player == null) {
            return false;
        }
        return isSelectedShadowImitation(player.m_21205_())
                || isSelectedShadowImitation(player.m_21206_());
    }

    /**
     * All three must hold: the item is an ItemJutsu.Base, the stack matches ModItems.INTON, and
     * its current jutsu is SHADOW_IMITATION.
     */
    private static boolean isSelectedShadowImitation(ItemStack stack) {
        return stack.m_41720_() instanceof ItemJutsu.Base
                && stack.m_150930_(ModItems.INTON.get())
                && ItemJutsu.getCurrentJutsu(stack) == ItemInton.SHADOW_IMITATION;
    }

    private static void resetRotationTracking() {
        hasLastRotation = false;
        lastRotationSourceId = Integer.MIN_VALUE;
    }

    /**
     * Zeroes both amounts and all six key flags in place on the event's input.
     */
    private static void clearMovementInput(Input input) {
        input.f_108566_ = 0f;
        input.f_108567_ = 0f;
        input.f_108572_ = false;
        input.f_108573_ = false;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
    }

    /**
     * True when the camera entity is any crow, even one not in HANDLER_LIST, or when any handler
     * id resolves to a crow in the player's level.
     */
    private static boolean isControllingSharinganCrow() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;

        if (minecraft.m_91288_() instanceof EntitySharinganCrow)
            return true;

        if (player == null || HANDLER_LIST.isEmpty())
            return false;

        for (int handle : HANDLER_LIST) {
            Entity entity = player.m_9236_().m_6815_(handle);
            if (entity instanceof EntitySharinganCrow)
                return true;
        }

        return false;
    }

    private PlayerInputClient() {}
}
