/*
 * Draws right-aligned countdown badges for rage and final bond after each GUI overlay renders,
 * reading the local player's entry from BijuBondClientState. Drawing happens under a scale from
 * QuavivelGuiScale.fit against a 640 by 360 layout. drawStatusBadge returns the next y, so a
 * second badge stacks under the first.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.client.gui.QuavivelGuiScale;

public final class BijuBondOverlayClient {
	@SubscribeEvent
	public void onOverlay(RenderGuiOverlayEvent.Post event) {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || !NinjaHudLayout.areHudsEnabled()) return;
		BijuBondClientState.State state = BijuBondClientState.get(minecraft.f_91074_.m_19879_());
		if (!state.rageActive() && !state.finalBondActive()) return;

		GuiGraphics graphics = event.getGuiGraphics();
		float scale = QuavivelGuiScale.fit(graphics.m_280182_(), graphics.m_280206_(), 640, 360);
		// This is the width in the scaled space, at least 1; for example, 1280 at scale 2.0 gives
		// 640, and badges right-align against that.
		int virtualWidth = Math.max(1, Math.round(graphics.m_280182_() / scale));
		long time = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_();
		int y = 10;
		graphics.m_280168_().m_85836_();
		graphics.m_280168_().m_85841_(scale, scale, 1.0F);
		if (state.rageActive()) {
			// Adding 19 before dividing by 20 rounds remaining ticks up to whole seconds. So 21
			// ticks show 2, 20 ticks show 1, and zero or past deadlines show 0.
			long seconds = Math.max(0L, (state.rageUntil() - time + 19L) / 20L);
			y = drawStatusBadge(graphics, minecraft, virtualWidth, y,
					Component.m_237110_("hud.quavivel.biju_bond.rage", new Object[]{seconds}),
					0xD90E1017, 0xFFE05A5A, 0xFFFFD6D6);
		}
		if (state.finalBondActive()) {
			// Two tails selects the first accent, and any other count selects the second.
			int color = state.tails() == 2 ? 0xFF6CB9FF : 0xFFFFB34A;
			long seconds = Math.max(0L, (state.finalBondUntil() - time + 19L) / 20L);
			drawStatusBadge(graphics, minecraft, virtualWidth, y,
					Component.m_237110_("hud.quavivel.biju_bond.final", new Object[]{seconds}),
					0xD90B1014, color, 0xFFF8F8F8);
		}
		graphics.m_280168_().m_85849_();
	}

	/**
	 * The panel is textWidth + 20 wide but at least 92, placed 10 from the right edge; for
	 * example, text 100 wide in a 640 space gives a panel of 120 at x 510. It draws a 16-tall
	 * background, a 2-wide accent strip, a 1-tall accent underline inset by 4, and the text at
	 * (x+10, y+4). It returns y + 20.
	 */
	private static int drawStatusBadge(GuiGraphics graphics, Minecraft minecraft, int screenWidth, int y,
									   Component text, int background, int accent, int textColor) {
		int textWidth = minecraft.f_91062_.m_92852_(text);
		int panelWidth = Math.max(92, textWidth + 20);
		int x = screenWidth - panelWidth - 10;
		graphics.m_280509_(x, y, x + panelWidth, y + 16, background);
		graphics.m_280509_(x, y, x + 2, y + 16, accent);
		graphics.m_280509_(x + 4, y + 14, x + panelWidth - 4, y + 15, accent);
		graphics.m_280614_(minecraft.f_91062_, text, x + 10, y + 4, textColor, false);
		return y + 20;
	}
}
