/*
 * Tints the whole screen with a sky texture while the local player's persistent data holds a
 * dynamic genjutsu end time later than the current world time. It draws nothing while the koto end
 * time is still in the future, or when the cinematic class reports owning fullscreen for that
 * type.
 */
package net.quavivel.gui.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.quavivel.cinematic.genjutsu.NydoGenjutsuCinematic;

public final class OverlayDynamicGenjutsu {

	private static final ResourceLocation SHARINGAN_SKY = new ResourceLocation("quavivel", "textures/sharingan_sky.png");

	private OverlayDynamicGenjutsu() {
	}

	public static final IGuiOverlay OVERLAY = (ForgeGui gui, GuiGraphics stack, float partialTicks, int width, int height) -> {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91066_.f_92062_) {
			return;
		}

		long now = minecraft.f_91073_.m_46467_();
		long kotoUntil = minecraft.f_91074_.getPersistentData().m_128454_("NYDOKotoUntil");
		long genjutsuUntil = minecraft.f_91074_.getPersistentData().m_128454_("NYDODynamicGenjutsuUntil");
		if (kotoUntil <= now && genjutsuUntil <= now) {
			return;
		}
		String type = minecraft.f_91074_.getPersistentData().m_128461_("NYDODynamicGenjutsuType");
		if (kotoUntil > now || NydoGenjutsuCinematic.ownsFullscreenPresentation(type)) {
			return;
		}

		float alpha = kotoUntil > now ? 0.44F : ("tsukuyomi".equals(type) ? 0.36F : 0.24F);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		// For "tsukuyomi", green and blue drop to 0.42, giving a red cast at alpha 0.36; other
		// types keep full color at 0.24.
		stack.m_280246_(1.0F, "tsukuyomi".equals(type) ? 0.42F : 1.0F, "tsukuyomi".equals(type) ? 0.42F : 1.0F, alpha);
		// Stretches the full 512x512 texture over the screen.
		stack.m_280411_(SHARINGAN_SKY, 0, 0, width, height, 0.0F, 0.0F, 512, 512, 512, 512);
		// Color and blend are restored so later overlays draw unaffected.
		stack.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
		RenderSystem.disableBlend();
	};
}
