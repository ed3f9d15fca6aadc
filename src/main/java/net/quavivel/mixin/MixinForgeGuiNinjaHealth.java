/*
 * Cancels ForgeGui.renderHealth at its head when the mod HUD is enabled and
 * OverlayQuavivelPlayerHud says it replaces vanilla health for the local player f_91074_. In every
 * other case the vanilla heart row is drawn as normal.
 */
package net.quavivel.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.quavivel.client.NinjaHudLayout;
import net.quavivel.gui.overlay.OverlayQuavivelPlayerHud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses the vanilla heart row when the QUAVIVEL HUD replaces it.
 */
@Mixin(ForgeGui.class)
public abstract class MixinForgeGuiNinjaHealth {
    @Inject(method = "renderHealth", at = @At("HEAD"), cancellable = true, remap = false)
    private void nydo$suppressVanillaHearts(int screenWidth, int screenHeight, GuiGraphics graphics, CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        // This returns early without cancelling, so vanilla drawing goes ahead when f_91074_ is
        // null or f_92062_ is set.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        // Both conditions must hold: the HUDs must be enabled overall and the overlay must claim
        // the health display for this player.
        if (NinjaHudLayout.areHudsEnabled() && OverlayQuavivelPlayerHud.replacesVanillaHealth(mc.f_91074_)) ci.cancel();
    }
}
