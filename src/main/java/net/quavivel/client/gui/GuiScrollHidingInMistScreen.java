/*
 * Opens a panel that draws a 320x320 background, an element icon, three 48x48 seal images and the
 * item's name, all scaled by one factor, with a single Learn button. m_7856_ derives guiScale and
 * the logical origin (leftPos, topPos) from f_96543_ and f_96544_ and places the button from them.
 * m_88315_ reads the same three fields every frame, so it relies on m_7856_ having run; with the
 * field defaults it would draw at origin 0,0 and scale 1. Pressing the button sends a
 * GUIButtonPressedMessage carrying 34 and 0 through QuavivelNetwork.PACKET_HANDLER, then calls
 * m_7379_.
 */
package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.gui.GuiNinjaScroll;
import net.quavivel.item.ItemSuiton;
import net.quavivel.network.QuavivelNetwork;

public class GuiScrollHidingInMistScreen extends Screen {
	private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
	private static final ResourceLocation SUITON_ICON = new ResourceLocation("quavivel", "textures/blocks/suiton.png");
	private static final ResourceLocation CHOU = new ResourceLocation("quavivel", "textures/chou_.png");
	private static final ResourceLocation SI = new ResourceLocation("quavivel", "textures/si_.png");
	private static final ResourceLocation WEI = new ResourceLocation("quavivel", "textures/wei_.png");
	private int leftPos;
	private int topPos;
	/**
	 * Stays 1.0F until m_7856_ overwrites it; leftPos and topPos stay 0 until then as well.
	 */
	private float guiScale = 1.0F;

	public static void open() {
		// Each call builds a fresh instance, so no layout state carries over from an earlier
		// opening.
		Minecraft.m_91087_().m_91152_(new GuiScrollHidingInMistScreen());
	}

	public GuiScrollHidingInMistScreen() {
		super(ItemSuiton.HIDINGINMIST.getName());
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		// Recomputed on every m_7856_ call from the current f_96543_ and f_96544_, with the
		// 320x320 art and a 70-unit inset as inputs.
		guiScale = QuavivelGuiScale.fit(f_96543_, f_96544_, 320, 320);
		leftPos = QuavivelGuiScale.logicalX(f_96543_, guiScale, 320, 70);
		topPos = QuavivelGuiScale.logicalY(f_96544_, guiScale, 320, 70);

		// The button is not drawn under the scaled pose, so its logical position and size go
		// through QuavivelGuiScale.screen and size to line up with the art.
		m_142416_(Button.m_253074_(Component.m_237113_("Learn"), b -> {
			// 34 is this screen's own first argument, and the other scroll screens send 16, 61,
			// 22, 17, 59 or 24, each with 0 as the second. The message goes out before m_7379_ is
			// called.
			QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(34, 0));
			m_7379_();
		}).m_252987_(QuavivelGuiScale.screen(leftPos - 56, guiScale), QuavivelGuiScale.screen(topPos + 127, guiScale), QuavivelGuiScale.size(39, guiScale), QuavivelGuiScale.size(20, guiScale)).m_253136_());
	}

	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(guiGraphics);

		guiGraphics.m_280168_().m_85836_();
		guiGraphics.m_280168_().m_85841_(guiScale, guiScale, 1.0F);
		// leftPos and topPos sit 70 units inside the art. Measured from the art's corner, the icon
		// lands at (159, 119), the seals at y 178 with x 70, 126 and 182 (48 wide, 56 apart), and
		// the title at (108, 83).
		guiGraphics.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);
		guiGraphics.m_280163_(SUITON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);

		guiGraphics.m_280163_(CHOU, leftPos, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
		guiGraphics.m_280163_(SI, leftPos + 56, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
		guiGraphics.m_280163_(WEI, leftPos + 112, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);

		guiGraphics.m_280614_(f_96547_, ItemSuiton.HIDINGINMIST.getName(), leftPos + 38, topPos + 13, -16777216, false);
		// Anything drawn after this point, including the button drawn by super.m_88315_, is no
		// longer scaled by guiScale.
		guiGraphics.m_280168_().m_85849_();
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}
