/*
 * Mod-bus client handlers that register the four ability key mappings, add three HUD overlays
 * above the others, and attach three extra render layers to each player renderer.
 */
package com.sysalix.voidscythe.client;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientModBusEvents {

    private ClientModBusEvents() {
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ModKeyMappings.PRIMARY_ABILITY);
        event.register(ModKeyMappings.SECONDARY_ABILITY);
        event.register(ModKeyMappings.SWAP_ABILITY);
        event.register(ModKeyMappings.ABILITY_WHEEL);
    }

    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        // All three overlays are added above every existing overlay, in the order written here.
        event.registerAboveAll("blood_manipulation", BloodHudOverlay.OVERLAY);
        event.registerAboveAll("selected_ability", AbilityHudOverlay.OVERLAY);
        event.registerAboveAll("command_seal_contract", CommandSealContractOverlay.OVERLAY);
    }

    @SubscribeEvent
    public static void addRenderLayers(EntityRenderersEvent.AddLayers event) {
        // Loops over every player skin model type, so each player model variant gets the layers.
        // The instanceof check skips any renderer that is not a PlayerRenderer.
        for (String skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                // These layers are appended after the renderer's existing layers, in this order.
                renderer.m_115326_(new CommandSealArmLayer(renderer));
                renderer.m_115326_(new NarutoCloakLayer(renderer));
                renderer.m_115326_(new CuriosWeaponAttachmentLayer(renderer));
            }
        }
    }
}
