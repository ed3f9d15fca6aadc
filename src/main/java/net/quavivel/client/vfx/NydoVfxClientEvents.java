/*
 * Connects the VFX runtime to Forge's client lifecycle. The nested ModBus class, on the mod bus,
 * registers the registry's reload listener and the shaders at startup. The outer class, on the
 * game event bus, drives per-tick updates, records hand poses after humanoid entities render and
 * hands level rendering to the engine.
 */
package net.quavivel.client.vfx;

import java.io.IOException;

import net.minecraft.client.model.HumanoidModel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Forge client event hooks for the NYDO VFX runtime. */
@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NydoVfxClientEvents {
    private NydoVfxClientEvents() {}

    /**
     * Reload listener and shader registration are mod-bus events, so they need this separate
     * subscriber class.
     */
    @Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBus {
        private ModBus() {}

        @SubscribeEvent
        public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
            event.registerReloadListener(NydoVfxRegistry.RELOAD_LISTENER);
        }

        @SubscribeEvent
        public static void registerShaders(RegisterShadersEvent event) throws IOException {
            NydoVfxShaders.register(event);
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase acts, so the work runs once per client tick; shader compatibility is
        // refreshed before the engine ticks.
        if (event.phase == TickEvent.Phase.END) {
            NydoVfxShaderCompatibility.refresh();
            NydoVfxEngine.get().tick();
        }
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        // Only renderers whose model is a HumanoidModel supply a pose; other entities are skipped.
        if (event.getRenderer().m_7200_() instanceof HumanoidModel<?> humanoid) {
            NydoVfxEngine.get().captureHandPose(event.getEntity(), humanoid, event.getPartialTick());
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Every render stage event is forwarded, and no stage filtering happens here.
        NydoVfxEngine.get().render(event);
    }
}
