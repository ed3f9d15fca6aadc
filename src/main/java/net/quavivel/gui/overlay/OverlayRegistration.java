package net.quavivel.gui.overlay;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Quavivel;
import net.quavivel.client.DojutsuWheelOverlay;
import net.quavivel.client.JutsuPouchOverlay;
import net.quavivel.client.JutsuWheelOverlay;
import net.quavivel.client.NinjaHudLayout;
import net.quavivel.client.cinematic.NydoCinematicDirector;
import net.quavivel.client.cinematic.NydoCinematicOverlay;
import net.quavivel.client.gui.JutsuIcons;
import net.quavivel.client.gui.NydoHudBatch;
import net.quavivel.client.inspect.OverlayTargetInspect;

/**
 * Client-only overlay registration. Each overlay is attached above an
 * existing vanilla overlay so the draw order is deterministic.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class OverlayRegistration {

    /**
     * Overlays registered above the same vanilla id stack in call order, so later registrations
     * here draw on top of earlier ones.
     */
    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // Player HUD replaces the vanilla healthbar, so draw it ABOVE the
        // player_health overlay.
        event.registerAbove(VanillaGuiOverlay.PLAYER_HEALTH.id(),
                "quavivel_player_hud", cinematic(OverlayQuavivelPlayerHud.PLAYER_HUD));

        // Senjutsu energy meter draws ABOVE the hotbar.
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_senjutsu_bar", cinematic(OverlayChakraDisplay.SENJUTSU_BAR));

        // Byakugan vision sits in the crosshair layer.
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(),
                "quavivel_byakugan_view", cinematic(OverlayByakuganView.BYAKUGAN_VIEW));

        // Genjutsu overlay paints above the crosshair.
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(),
                "quavivel_dynamic_genjutsu", cinematic(OverlayDynamicGenjutsu.OVERLAY));

        // Jutsu, pouch and Dojutsu wheels mount just above the hotbar.
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_jutsu_wheel", cinematic(JutsuWheelOverlay.JUTSU_WHEEL));
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_jutsu_pouch_wheel", cinematic(JutsuPouchOverlay.JUTSU_POUCH_WHEEL));
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_dojutsu_wheel", cinematic(DojutsuWheelOverlay.DOJUTSU_WHEEL));

        // Registered before the jutsu HUD, so that strip draws over the combat bar.
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_combat_bar", cinematic(OverlayCombatBar.COMBAT_BAR));
        // Jutsu HUD strip is layered above the combat bar.
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_jutsu_hud", cinematic(OverlayJutsuHud.JUTSU_HUD));
        // Susanoo controls sit just above the hotbar / wheel layer.
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_susanoo_controls", cinematic(OverlaySusanooControls.CONTROLS));
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_jutsu_hand_signs",
                cinematic(OverlayJutsuHandSigns.JUTSU_HAND_SIGNS));
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_biju_dialogue", cinematic(OverlayBijuDialogue.BIJU_DIALOGUE));
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_biju_trade", cinematic(OverlayBijuTradeHud.BIJU_TRADE));
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_biju_final_bond", cinematic(OverlayBijuFinalBondHud.BIJU_FINAL_BOND));
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_carta_ninja", cinematic(OverlayCartaNinja.CARTA_NINJA));
        // Lock-on indicator stays in the crosshair layer.
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(),
                "quavivel_nycombat_lock_on", cinematic(OverlayNYCombatLockOn.LOCK_ON));
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_nycombat_status", cinematic(OverlayNYCombatStatus.STATUS));
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_tutorial", cinematic(OverlayNydoTutorial.OVERLAY));
        // Inspect is the last hotbar-anchored overlay and draws above all the others on that
        // anchor.
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),
                "quavivel_target_inspect", cinematic(OverlayTargetInspect.TARGET_INSPECT));
        // Cutscene bars sit above the vignette and are not hidden by the
        // cinematic HUD filter.
        event.registerAbove(VanillaGuiOverlay.VIGNETTE.id(),
                "quavivel_cinematic", NydoHudBatch.wrap(NydoCinematicOverlay.OVERLAY));
        // Blindness covers the whole screen and is not hidden by the
        // cinematic HUD filter.
        event.registerAbove(VanillaGuiOverlay.VIGNETTE.id(),
                "quavivel_nydo_blindness", NydoHudBatch.wrap(OverlayNydoBlindness.OVERLAY));
        // Logged once per registration event, useful to confirm the client side loaded.
        Quavivel.LOGGER.info("Registered quavivel player/Senjutsu HUD and Byakugan overlays");
    }

    @SubscribeEvent
    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // Icons reload with resource packs so jutsu textures follow pack changes.
        event.registerReloadListener(JutsuIcons.RELOAD_LISTENER);
    }

    // Renders the overlay only while HUDs are enabled and no cinematic hides them.
    private static IGuiOverlay cinematic(IGuiOverlay overlay) {
        // Every gated overlay is also batched through NydoHudBatch; the gate is checked each
        // frame, so toggling HUDs or starting a cutscene takes effect at once.
        return NydoHudBatch.wrap((gui, gfx, partialTick, width, height) -> {
            if (NinjaHudLayout.areHudsEnabled()
                    && !NydoCinematicDirector.get().shouldHideHud()) {
                overlay.render(gui, gfx, partialTick, width, height);
            }
        });
    }

    private OverlayRegistration() {}
}
