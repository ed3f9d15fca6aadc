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

public class GuiScrollWaterPrisonScreen extends Screen {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation SUITON_ICON = new ResourceLocation("quavivel", "textures/blocks/suiton.png");
    private static final ResourceLocation SI = new ResourceLocation("quavivel", "textures/si_.png");
    private static final ResourceLocation WEI = new ResourceLocation("quavivel", "textures/wei_.png");
    private static final ResourceLocation WU = new ResourceLocation("quavivel", "textures/wu_.png");
    private static final ResourceLocation MAO = new ResourceLocation("quavivel", "textures/mao_.png");

    private int leftPos;
    private int topPos;
    private float guiScale = 1.0F;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollWaterPrisonScreen());
    }

    public GuiScrollWaterPrisonScreen() {
        super(ItemSuiton.WATERPRISON.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

		this.m_142416_(Button.m_253074_(Component.m_237113_("Learn"), (button) -> {
			// 37 is what sets this screen's press apart from the other scroll screens.
			QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(37, 0));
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
        // Seven seals step by 32, their own width, so they touch. The last ends at leftPos+224,
        // which is 294 units into the panel.
        guiGraphics.m_280163_(SI, leftPos, topPos + 116, 0, 0, 32, 32, 32, 32);
        guiGraphics.m_280163_(WEI, leftPos + 32, topPos + 116, 0, 0, 32, 32, 32, 32);
        guiGraphics.m_280163_(WU, leftPos + 64, topPos + 116, 0, 0, 32, 32, 32, 32);
        guiGraphics.m_280163_(MAO, leftPos + 96, topPos + 116, 0, 0, 32, 32, 32, 32);
        // WEI, WU and MAO repeat here after their first appearance; each is drawn again from the
        // same texture.
        guiGraphics.m_280163_(WEI, leftPos + 128, topPos + 116, 0, 0, 32, 32, 32, 32);
        guiGraphics.m_280163_(WU, leftPos + 160, topPos + 116, 0, 0, 32, 32, 32, 32);
        guiGraphics.m_280163_(MAO, leftPos + 192, topPos + 116, 0, 0, 32, 32, 32, 32);

        guiGraphics.m_280614_(this.f_96547_, ItemSuiton.WATERPRISON.getName(), leftPos + 38, topPos + 13, 0xFF000000, false);
        guiGraphics.m_280168_().m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
