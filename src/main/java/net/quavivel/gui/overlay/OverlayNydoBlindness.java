package net.quavivel.gui.overlay;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.quavivel.client.vision.NydoOcularBlindness;

/**
 * Ocular blindness patches in the normal HUD pass. While the interface is hidden (F1) the
 * GameRenderer mixin draws the same patches instead, since overlays do not run then.
 */
@OnlyIn(Dist.CLIENT)
public final class OverlayNydoBlindness {
	private OverlayNydoBlindness() {}

	/**
	 * The patches are drawn by NydoOcularBlindness, so this pass and the hidden-interface path
	 * draw the same ones.
	 */
	public static final IGuiOverlay OVERLAY = (ForgeGui gui, GuiGraphics graphics, float partialTick, int sWidth, int sHeight) ->
		NydoOcularBlindness.renderOverlay(graphics, sWidth, sHeight, partialTick);
}
