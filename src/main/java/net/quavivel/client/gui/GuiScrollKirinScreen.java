/*
 * Opens a scaled panel with the background art, an element icon, the item's name and a Learn
 * button, and no seal images. m_7856_ sets guiScale, leftPos and topPos from f_96543_ and f_96544_
 * and builds the button. m_88315_ draws from those fields every frame. The button sends a
 * GUIButtonPressedMessage with 61 and 0 to the server, then calls m_7379_.
 */
package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.gui.GuiNinjaScroll;
import net.quavivel.item.ItemRaiton;
import net.quavivel.network.QuavivelNetwork;

public class GuiScrollKirinScreen extends Screen {
	private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
	private static final ResourceLocation RAITON_ICON = new ResourceLocation("quavivel", "textures/blocks/raiton.png");
	private int leftPos;
	private int topPos;
	/**
	 * Stays 1.0F, and the positions stay 0, until m_7856_ assigns them.
	 */
	private float guiScale = 1.0F;

	public static void open() {
		Minecraft.m_91087_().m_91152_(new GuiScrollKirinScreen());
	}

	public GuiScrollKirinScreen() {
		super(ItemRaiton.KIRIN.getName());
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		guiScale = QuavivelGuiScale.fit(f_96543_, f_96544_, 320, 320);
		leftPos = QuavivelGuiScale.logicalX(f_96543_, guiScale, 320, 70);
		topPos = QuavivelGuiScale.logicalY(f_96544_, guiScale, 320, 70);

		// The button is drawn outside the guiScale scaling, so its logical box (leftPos - 56,
		// topPos + 127, 39x20) is converted with screen and size. That is art position (14, 197)
		// before conversion.
		m_142416_(Button.m_253074_(Component.m_237113_("Learn"), b -> {
			// This screen's first argument is 61. It is sent before m_7379_ is called.
			QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(61, 0));
			m_7379_();
		}).m_252987_(QuavivelGuiScale.screen(leftPos - 56, guiScale), QuavivelGuiScale.screen(topPos + 127, guiScale), QuavivelGuiScale.size(39, guiScale), QuavivelGuiScale.size(20, guiScale)).m_253136_());
	}

	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(guiGraphics);

		guiGraphics.m_280168_().m_85836_();
		// Between this scale and m_85849_, the coordinates are logical. For example, the icon at
		// leftPos + 89 is 159 units from the art's left edge.
		guiGraphics.m_280168_().m_85841_(guiScale, guiScale, 1.0F);
		guiGraphics.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);
		guiGraphics.m_280163_(RAITON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);
		guiGraphics.m_280614_(f_96547_, ItemRaiton.KIRIN.getName(), leftPos + 38, topPos + 13, -16777216, false);
		guiGraphics.m_280168_().m_85849_();
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}
