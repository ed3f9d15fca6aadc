/*
 * Connects Forge client events to the NydoCinematicDirector singleton so its state controls the
 * game while a cinematic runs. Each client tick advances the director and then the scene registry.
 * Director queries decide whether movement and interaction input is suppressed and whether HUD
 * overlays, the hand and original entities are hidden. FOV and roll come from the director,
 * computed with m_91296_. During level rendering the scene registry, actor renderer and actor
 * palette cooperate, and the nested ModBus class registers the registry's reload listener on the
 * mod bus.
 */
package net.quavivel.client.cinematic;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NydoCinematicClientEvents {
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each step runs once per tick, with the director
        // updated before the scene registry.
        if (event.phase == TickEvent.Phase.END) {
            NydoCinematicDirector.get().tick();
            NydoCinematicSceneRegistry.tick();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!NydoCinematicDirector.get().isInputLocked()) {
            return;
        }
        // At HIGHEST priority this runs before other listeners, so they see two zeroed floats and
        // two cleared flags while input is locked.
        event.getInput().f_108566_ = 0.0F;
        event.getInput().f_108567_ = 0.0F;
        event.getInput().f_108572_ = false;
        event.getInput().f_108573_ = false;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (NydoCinematicDirector.get().isInputLocked()) {
            event.setCanceled(true);
        }
    }

    /**
     * While the HUD is hidden, every overlay is canceled except one whose m_135815_ equals
     * "quavivel_cinematic".
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onGuiOverlay(RenderGuiOverlayEvent.Pre event) {
        if (!NydoCinematicDirector.get().shouldHideHud()) {
            return;
        }
        if (!"quavivel_cinematic".equals(event.getOverlay().id().m_135815_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The hand is hidden whenever the director takes over the camera for the entity from
        // m_91288_.
        if (NydoCinematicDirector.get().shouldTakeOverCamera(minecraft.m_91288_())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Both renderers run at every stage and filter by stage themselves. The palette is
        // finished only after AFTER_ENTITIES, closing what onRenderProxyPalette began for each
        // living render in that frame.
        NydoCinematicSceneRegistry.renderLevel(event);
        NydoCinematicActorRenderer.render(event);
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            NydoCinematicActorPalette.finishFrame();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        // While the actor renderer is drawing a staged actor, the hide rule is skipped, so its
        // copies are not canceled along with the originals.
        if (!NydoCinematicActorRenderer.isRenderingStagedActor()
                && NydoCinematicDirector.get().shouldHideOriginal(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderProxyPalette(RenderLivingEvent.Pre<?, ?> event) {
        // At LOWEST priority this runs after the hide check. Forge listeners skip canceled events
        // by default, so begin runs only for renders that go ahead.
        NydoCinematicActorPalette.begin(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (NydoCinematicActorRenderer.isRenderingStagedActor()
                || NydoCinematicSceneActors.isProxy(event.getEntity())) {
            // DENY suppresses name tags on staged actors and proxies alike.
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        NydoCinematicDirector director = NydoCinematicDirector.get();
        if (!director.isActive()) {
            return;
        }
        float fov = director.fov(Minecraft.m_91087_().m_91296_());
        // A NaN or infinite FOV from the director is ignored, leaving the FOV already computed.
        if (Float.isFinite(fov)) {
            event.setFOV(fov);
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        NydoCinematicDirector director = NydoCinematicDirector.get();
        if (director.isActive()) {
            // The director's roll is added to the current roll rather than replacing it, so roll
            // set by other listeners still applies.
            event.setRoll(event.getRoll() + director.roll(Minecraft.m_91087_().m_91296_()));
        }
    }

    /**
     * Placed on the mod bus because RegisterClientReloadListenersEvent fires there, not on the
     * default Forge bus that the outer class uses.
     */
    @Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBus {
        @SubscribeEvent
        public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener(NydoCinematicRegistry.RELOAD_LISTENER);
        }

        private ModBus() {
        }
    }

    private NydoCinematicClientEvents() {
    }
}
