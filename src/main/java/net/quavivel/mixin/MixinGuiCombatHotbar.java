/*
 * Cancels Gui.renderHotbar at its head when a local player f_91074_ exists, the mod HUDs are
 * enabled, and OverlayCombatBar reports the combat bar as active for that player. When any of
 * these fails, the vanilla hotbar is drawn as usual.
 */
package net.quavivel.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.quavivel.client.NinjaHudLayout;
import net.quavivel.gui.overlay.OverlayCombatBar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides the vanilla hotbar while QUAVIVEL's combat bar is active.
 */
@Mixin(Gui.class)
public abstract class MixinGuiCombatHotbar {
    @Inject(method = "renderHotbar", at = @At("HEAD"), cancellable = true)
    private void nydo$suppressVanillaHotbarInCombat(float partialTick, GuiGraphics graphics, CallbackInfo callback) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The null check comes first, so isActive is never given a null player.
        if (minecraft.f_91074_ != null && NinjaHudLayout.areHudsEnabled()
                && OverlayCombatBar.isActive(minecraft.f_91074_)) {
            callback.cancel();
        }
    }
}
