/*
 * Reports to the server, through TailBlockMessage packets, whether the local rider of a Hiruko
 * puppet (EntityPuppetHiruko.EntityCustom) holds the right button for tail blocking, and cancels
 * the render of small riders on that puppet. register puts one shared instance on the Forge bus,
 * and only on its first call. The button event and the end-of-tick poll both go through
 * sendBlockingState, which sends only when the value differs from lastSentBlocking.
 * sendBlockingKeepAlive resends true every few ticks while blocking holds. Having no player, a set
 * f_91080_, no puppet, or a held senbon or senbon arm turns blocking off.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.entity.EntityPuppetHiruko;
import net.quavivel.network.QuavivelNetwork;

import org.lwjgl.glfw.GLFW;

public final class HirukoClientHooks {
    private static final HirukoClientHooks INSTANCE = new HirukoClientHooks();

    private static boolean registered;
    private static boolean lastSentBlocking;
    private static int resendTicks;

    private HirukoClientHooks() {
    }

    public static void register() {
        if (!registered) {
            registered = true;
            MinecraftForge.EVENT_BUS.register(INSTANCE);
        }
    }

    /**
     * Cancels the whole rider render when the rider's vehicle is the puppet and the rider's
     * m_20205_ and m_20206_ values are at most 1.4 and 1.95; larger riders are drawn as usual.
     */
    @SubscribeEvent
    public void onRiderRender(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity rider = event.getEntity();
        Entity vehicle = rider.m_20202_();
        if (vehicle instanceof EntityPuppetHiruko.EntityCustom && rider.m_20205_() <= 1.4F
                && rider.m_20206_() <= 1.95F) {
            event.setCanceled(true);
        }
    }

    /**
     * Runs at lowest priority and also receives clicks that other handlers canceled, so the
     * blocking state follows the physical button either way.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onMouseRightButton(InputEvent.MouseButton.Pre event) {
        // The click is not consumed; it only updates the tail block state.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            return;
        }
        // GLFW repeat actions are ignored; only a press or a release changes the state.
        if (event.getAction() != GLFW.GLFW_PRESS && event.getAction() != GLFW.GLFW_RELEASE) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null || mc.f_91074_ == null) {
            sendBlockingState(false);
            return;
        }
        Entity vehicle = mc.f_91074_.m_20202_();
        if (!(vehicle instanceof EntityPuppetHiruko.EntityCustom hiruko)) {
            sendBlockingState(false);
            return;
        }
        if (hiruko.isRiderHoldingSenbon() || hiruko.isRiderHoldingSenbonArm()) {
            sendBlockingState(false);
            return;
        }

        boolean blocking = event.getAction() == GLFW.GLFW_PRESS;
        sendBlockingState(blocking);
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            sendBlockingState(false);
            return;
        }

        Entity vehicle = mc.f_91074_.m_20202_();
        if (!(vehicle instanceof EntityPuppetHiruko.EntityCustom hiruko)) {
            sendBlockingState(false);
            return;
        }

        // A held button counts if either the mapped f_92095_ state or a direct GLFW poll of the
        // window's right button reports it.
        boolean rightMouseDown = mc.f_91066_.f_92095_.m_90857_()
                || GLFW.glfwGetMouseButton(mc.m_91268_().m_85439_(), GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
        boolean shouldBlock = rightMouseDown
                && !hiruko.isRiderHoldingSenbon()
                && !hiruko.isRiderHoldingSenbonArm();
        if (shouldBlock) {
            sendBlockingKeepAlive();
        } else {
            sendBlockingState(false);
        }
    }

    /**
     * While lastSentBlocking is false, the first call sends at once. After that, the
     * post-decrement lets three calls pass from a counter of 3, so true goes out on ticks 0, 4, 8
     * and so on.
     */
    private static void sendBlockingKeepAlive() {
        if (!lastSentBlocking || resendTicks-- <= 0) {
            resendTicks = 3;
            sendBlockingState(true, true);
        }
    }

    private static void sendBlockingState(boolean blocking) {
        sendBlockingState(blocking, false);
    }

    /**
     * force skips the unchanged-value check for keep-alives; sending false also zeroes
     * resendTicks.
     */
    private static void sendBlockingState(boolean blocking, boolean force) {
        if (!force && lastSentBlocking == blocking) {
            return;
        }
        lastSentBlocking = blocking;
        if (!blocking) {
            resendTicks = 0;
        }
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new EntityPuppetHiruko.TailBlockMessage(blocking));
    }
}
