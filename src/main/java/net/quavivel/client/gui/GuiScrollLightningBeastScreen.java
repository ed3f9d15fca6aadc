/*
 * Opens a scaled panel with the background art, an element icon, three seal images and a heading,
 * plus a Learn button. The title and heading both come from ItemRaiton.CHASINGDOG's name. m_7856_
 * derives guiScale, leftPos and topPos from f_96543_ and f_96544_ and places the button, and
 * m_88315_ redraws from those fields each frame. The button sends a GUIButtonPressedMessage with
 * 22 and 0 to the server, then calls m_7379_.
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

public class GuiScrollLightningBeastScreen extends Screen {
	private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
	private static final ResourceLocation RAITON_ICON = new ResourceLocation("quavivel", "textures/blocks/raiton.png");
	private static final ResourceLocation CHOU = new ResourceLocation("quavivel", "textures/chou_.png");
	private static final ResourceLocation MAO = new ResourceLocation("quavivel", "textures/mao_.png");
	private static final ResourceLocation SHEN = new ResourceLocation("quavivel", "textures/shen_.png");
	private int leftPos;
	private int topPos;
	/**
	 * Defaults to 1.0F until m_7856_ computes it; leftPos and topPos start at 0.
	 */
	private float guiScale = 1.0F;

	public static void open() {
		Minecraft.m_91087_().m_91152_(new GuiScrollLightningBeastScreen());
	}

	public GuiScrollLightningBeastScreen() {
		// The title passed here is the same component drawn as the heading in m_88315_.
		super(ItemRaiton.CHASINGDOG.getName());
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		guiScale = QuavivelGuiScale.fit(f_96543_, f_96544_, 320, 320);
		leftPos = QuavivelGuiScale.logicalX(f_96543_, guiScale, 320, 70);
		topPos = QuavivelGuiScale.logicalY(f_96544_, guiScale, 320, 70);

		// The button's logical box is converted with screen and size because it is drawn after the
		// scaling is undone. With guiScale 1, the box keeps its 39x20 size.
		m_142416_(Button.m_253074_(Component.m_237113_("Learn"), b -> {
			// This screen's first argument is 22, sent ahead of m_7379_.
			QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(22, 0));
			m_7379_();
		}).m_252987_(QuavivelGuiScale.screen(leftPos - 56, guiScale), QuavivelGuiScale.screen(topPos + 127, guiScale), QuavivelGuiScale.size(39, guiScale), QuavivelGuiScale.size(20, guiScale)).m_253136_());
	}

	@Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		m_280273_(guiGraphics);

		guiGraphics.m_280168_().m_85836_();
		guiGraphics.m_280168_().m_85841_(guiScale, guiScale, 1.0F);
		guiGraphics.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);
		guiGraphics.m_280163_(RAITON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);
		// The three seals share y topPos + 108 and step 56 in x. That is 48 of width plus an
		// 8-unit gap, which puts them at art x 70, 126 and 182.
		guiGraphics.m_280163_(CHOU, leftPos, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
		guiGraphics.m_280163_(MAO, leftPos + 56, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
		guiGraphics.m_280163_(SHEN, leftPos + 112, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);

		guiGraphics.m_280614_(f_96547_, ItemRaiton.CHASINGDOG.getName(), leftPos + 38, topPos + 13, -16777216, false);
		// The button drawn by super.m_88315_ comes after this line, so it is not scaled by
		// guiScale.
		guiGraphics.m_280168_().m_85849_();
		super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}
}
