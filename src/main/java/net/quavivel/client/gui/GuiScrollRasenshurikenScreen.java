/*
 * Opens a scaled panel with the background art, an element icon, the item's name and a Learn
 * button, and no seal images. m_7856_ computes guiScale, leftPos and topPos from f_96543_ and
 * f_96544_ and builds the button. m_88315_ draws from those fields every frame. The button sends a
 * GUIButtonPressedMessage with 24 and 0 to the server, then calls m_7379_.
 */
package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.gui.GuiNinjaScroll;
import net.quavivel.item.ItemFuton;
import net.quavivel.network.QuavivelNetwork;

public class GuiScrollRasenshurikenScreen extends Screen {
	private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
	private static final ResourceLocation FUTON_ICON = new ResourceLocation("quavivel", "textures/blocks/futon.png");
	private int leftPos;
	private int topPos;
	/**
	 * Holds 1.0F until m_7856_ runs; the positions hold 0 until then.
	 */
	private float guiScale = 1.0F;

	public static void open() {
		Minecraft.m_91087_().m_91152_(new GuiScrollRasenshurikenScreen());
	}

	public GuiScrollRasenshurikenScreen() {
		super(ItemFuton.RASENSHURIKEN.getName());
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		guiScale = QuavivelGuiScale.fit(f_96543_, f_96544_, 320, 320);
		leftPos = QuavivelGuiScale.logicalX(f_96543_, guiScale, 320, 70);
		topPos = QuavivelGuiScale.logicalY(f_96544_, guiScale, 320, 70);

		// Because the button is drawn after the scaling is undone, its logical box (leftPos - 56,
		// topPos + 127, 39x20) is passed through screen and size.
		m_142416_(Button.m_253074_(Component.m_237113_("Learn"), b -> {
			// This screen's first argument is 24. It is sent before m_7379_.
			QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(24, 0));
			m_7379_();
		}).m_252987_(QuavivelGuiScale.screen(leftPos - 56, guiScale), QuavivelGuiScale.screen(topPos + 127, guiScale), QuavivelGuiScale.size(39, guiScale), QuavivelGuiScale.size(20, guiScale)).m_253136_());
	}

	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(guiGraphics);

		guiGraphics.m_280168_().m_85836_();
		guiGraphics.m_280168_().m_85841_(guiScale, guiScale, 1.0F);
		guiGraphics.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);
		// The icon's corner is 159 units right of and 119 below the background's corner.
		guiGraphics.m_280163_(FUTON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);
		guiGraphics.m_280614_(f_96547_, ItemFuton.RASENSHURIKEN.getName(), leftPos + 38, topPos + 13, -16777216, false);
		// super.m_88315_ runs after the scaling is undone, so the button keeps the screen-space
		// box from m_7856_.
		guiGraphics.m_280168_().m_85849_();
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}
