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

public class GuiScrollWaterCannonScreen extends Screen {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation SUITON_ICON = new ResourceLocation("quavivel", "textures/blocks/suiton.png");
    private static final ResourceLocation YIN = new ResourceLocation("quavivel", "textures/yin_.png");

    private int leftPos;
    private int topPos;
    private float guiScale = 1.0F;

    public static void open() {
        // Each call builds a fresh screen, so no layout values carry over from a previous opening.
        Minecraft.m_91087_().m_91152_(new GuiScrollWaterCannonScreen());
    }

    public GuiScrollWaterCannonScreen() {
        super(ItemSuiton.WATERBOMB.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

		this.m_142416_(Button.m_253074_(Component.m_237113_("Learn"), (button) -> {
			// 65 is this screen's value; the message is sent first and m_7379_ is called after it.
			QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(65, 0));
			this.m_7379_();
		}).m_252987_(QuavivelGuiScale.screen(leftPos - 56, guiScale), QuavivelGuiScale.screen(topPos + 127, guiScale),
						QuavivelGuiScale.size(39, guiScale), QuavivelGuiScale.size(20, guiScale)).m_253136_()
		);
    }

    @Override
	public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(guiScale, guiScale, 1.0F);
        guiGraphics.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0, 0, 320, 320, 320, 320);
        guiGraphics.m_280163_(SUITON_ICON, leftPos + 89, topPos + 49, 0, 0, 48, 48, 48, 48);
        // The only seal here is 32 units, placed at leftPos+88, topPos+116, which is 158 and 186
        // units into the 320-unit panel.
        guiGraphics.m_280163_(YIN, leftPos + 88, topPos + 116, 0, 0, 32, 32, 32, 32);

        // Drawn before the transform is undone, so the title scales with the panel like the
        // textures.
        guiGraphics.m_280614_(this.f_96547_, ItemSuiton.WATERBOMB.getName(), leftPos + 38, topPos + 13, 0xFF000000, false);
        guiGraphics.m_280168_().m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
