/*
 * Drives a mid-air second jump on the client and draws a short body tilt for entities doing it.
 * Each client tick, a small state machine tracks whether the local player is airborne and whether
 * jump was released after leaving the ground. It sends at most one request per airborne stretch,
 * on a fresh press. playAnimation records an end tick per entity id, the tick handler prunes those
 * entries, and the render hook turns them into a rotation.
 */
package net.quavivel.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.NinjaDoubleJump;
import net.quavivel.network.QuavivelNetwork;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NinjaDoubleJumpClient {
    private static final int ANIMATION_TICKS = 12;
    /**
     * Maps an entity id to the game time, clamped to int, at which its tilt ends.
     */
    private static final Map<Integer, Integer> ANIMATION_END_TICKS = new HashMap<>();
    private static boolean wasJumpDown;
    private static boolean wasGroundOrReset;
    private static boolean waitingForFirstJumpRelease;
    private static boolean airStepArmed;
    private static int airborneTicks;

    private NinjaDoubleJumpClient() {
    }

    public static void playAnimation(int entityId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        // Game time above Integer.MAX_VALUE is clamped instead of cast, so it cannot wrap
        // negative. The tick and render handlers repeat this conversion.
        int now = minecraft.f_91073_.m_46467_() > Integer.MAX_VALUE
                ? Integer.MAX_VALUE
                : (int) minecraft.f_91073_.m_46467_();
        ANIMATION_END_TICKS.put(entityId, now + ANIMATION_TICKS);
        NarutoPlayerAnimatorClient.playOneShot(entityId, "nydo_jump_second", 20);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Without a level or player, all state returns to the grounded values, so the next
        // airborne stretch starts fresh.
        if (minecraft.f_91073_ == null || player == null) {
            wasJumpDown = false;
            wasGroundOrReset = true;
            waitingForFirstJumpRelease = false;
            airStepArmed = false;
            airborneTicks = 0;
            ANIMATION_END_TICKS.clear();
            return;
        }

        int now = minecraft.f_91073_.m_46467_() > Integer.MAX_VALUE
                ? Integer.MAX_VALUE
                : (int) minecraft.f_91073_.m_46467_();
        Iterator<Map.Entry<Integer, Integer>> iterator = ANIMATION_END_TICKS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            // An entry is removed once its end tick is reached or once m_6815_ no longer finds the
            // entity.
            if (entry.getValue() <= now || minecraft.f_91073_.m_6815_(entry.getKey()) == null) {
                iterator.remove();
            }
        }

        boolean jumpDown = minecraft.f_91066_.f_92089_.m_90857_();
        boolean groundOrReset = isGroundOrReset(player);
        if (groundOrReset) {
            wasGroundOrReset = true;
            waitingForFirstJumpRelease = false;
            airStepArmed = false;
            airborneTicks = 0;
        } else {
            // On the first airborne tick, if jump is still held (an ordinary jump), it must be
            // released before the step is armed. If it is not held, as when walking off an edge,
            // the step is armed at once.
            if (wasGroundOrReset) {
                waitingForFirstJumpRelease = jumpDown;
                airStepArmed = !jumpDown;
                airborneTicks = 0;
            } else {
                airborneTicks = Math.min(airborneTicks + 1, 200);
            }

            if (waitingForFirstJumpRelease && !jumpDown) {
                waitingForFirstJumpRelease = false;
                airStepArmed = true;
            }

            wasGroundOrReset = false;
        }

        // The request is sent only if no screen is open, m_91288_ is the player, the step is
        // armed, the player has been airborne for at least 3 ticks after the first one, and this
        // is a press edge. Example: leave the ground holding jump at tick 0, release at 1, press
        // at 3, and the request is sent.
        if (minecraft.f_91080_ == null
                && minecraft.m_91288_() == player
                && airStepArmed
                && airborneTicks >= 3
                && jumpDown
                && !wasJumpDown
                && canRequestFromClient(player)) {
            // Disarming here allows only one request until a grounded or reset state re-arms the
            // cycle.
            airStepArmed = false;
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new NinjaDoubleJump.RequestMessage());
        }

        wasJumpDown = jumpDown;
    }

    private static boolean isGroundOrReset(LocalPlayer player) {
        return player.m_20096_()
                || player.m_20072_()
                || player.m_20077_()
                || player.m_6147_()
                || player.m_150110_().f_35935_
                || player.m_21255_()
                || player.m_20159_();
    }

    private static boolean canRequestFromClient(LocalPlayer player) {
        return !player.m_5833_() && !isGroundOrReset(player);
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Entity entity = event.getEntity();
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || !ANIMATION_END_TICKS.containsKey(entity.m_19879_())) {
            return;
        }

        if (NarutoPlayerAnimatorClient.isOneShotActive(entity.m_19879_())) {
            return;
        }

        int now = minecraft.f_91073_.m_46467_() > Integer.MAX_VALUE
                ? Integer.MAX_VALUE
                : (int) minecraft.f_91073_.m_46467_();
        int end = ANIMATION_END_TICKS.get(entity.m_19879_());
        // remaining runs from 12 down to 0, smoothed by the partial tick, and wave =
        // sin(progress·π) peaks halfway. Example: 6 ticks left with partial 0 gives progress 0.5
        // and wave 1, so roll is ±18° and pitch is -14°.
        float remaining = Mth.m_14036_((end - now) - event.getPartialTick(), 0.0F, ANIMATION_TICKS);
        float progress = 1.0F - (remaining / ANIMATION_TICKS);
        float wave = Mth.m_14031_(progress * 3.1415927F);
        if (wave <= 0.0F) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        // Even entity ids lean one way and odd ids the other.
        float side = (entity.m_19879_() & 1) == 0 ? 1.0F : -1.0F;
        float roll = 18.0F * side * wave;
        float pitch = -14.0F * wave;
        // Moving up to 52% of the entity height, rotating, then moving back pivots the tilt around
        // that point instead of the pose origin.
        poseStack.m_85837_(0.0D, entity.m_20206_() * 0.52D, 0.0D);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
        poseStack.m_85837_(0.0D, -entity.m_20206_() * 0.52D, 0.0D);
    }
}
