/*
 * Injects into GameRenderer.render just before its first call to Minecraft.getOverlay(), so
 * NydoOcularBlindness can draw its overlay on a path the normal HUD does not cover. A set of guard
 * checks on the shadowed Minecraft instance decides whether anything is drawn. When the checks
 * pass, a new GuiGraphics is built from the shadowed RenderBuffers' m_110104_ result. The overlay
 * is then sized to the window's m_85445_ and m_85446_ values.
 */
package net.quavivel.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.quavivel.client.vision.NydoOcularBlindness;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws ocular patches while the normal interface is hidden (F1).
 */
@Mixin(GameRenderer.class)
public abstract class MixinGameRendererNydoBlindness {
    @Shadow @Final private Minecraft f_109059_;
    @Shadow @Final private RenderBuffers f_109064_;

    /**
     * ordinal 0 picks only the first getOverlay call, and Shift.BEFORE runs the drawing ahead of
     * that call.
     */
    @Inject(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/Minecraft;getOverlay()Lnet/minecraft/client/gui/screens/Overlay;",
                    ordinal = 0,
                    shift = At.Shift.BEFORE))
    private void nydo$renderBlindnessWithHiddenGui(float partialTick, long finishTimeNano, boolean renderLevel,
                                                   CallbackInfo ci) {
        // This skips drawing when renderLevel is false, when f_92062_ is not set, when f_91073_ or
        // f_91074_ is null, or when f_91080_ or m_91265_() is non-null.
        if (!renderLevel || !f_109059_.f_91066_.f_92062_ || f_109059_.f_91073_ == null
                || f_109059_.f_91074_ == null || f_109059_.f_91080_ != null
                || f_109059_.m_91265_() != null) return;

        GuiGraphics graphics = new GuiGraphics(f_109059_, f_109064_.m_110104_());
        NydoOcularBlindness.renderOverlay(graphics, f_109059_.m_91268_().m_85445_(),
                f_109059_.m_91268_().m_85446_(), partialTick);
    }
}
