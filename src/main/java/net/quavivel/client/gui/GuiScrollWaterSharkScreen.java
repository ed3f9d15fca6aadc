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

public class GuiScrollWaterSharkScreen extends Screen {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation SUITON_ICON = new ResourceLocation("quavivel", "textures/blocks/suiton.png");
    private static final ResourceLocation YIN = new ResourceLocation("quavivel", "textures/yin_.png");
    private static final ResourceLocation CHOU = new ResourceLocation("quavivel", "textures/chou_.png");
    private static final ResourceLocation CHEN = new ResourceLocation("quavivel", "textures/chen_.png");
    private static final ResourceLocation MAO = new ResourceLocation("quavivel", "textures/mao_.png");
    private static final ResourceLocation XU = new ResourceLocation("quavivel", "textures/xu_.png");
    private static final ResourceLocation YOU = new ResourceLocation("quavivel", "textures/you_.png");
    private static final ResourceLocation ZI = new ResourceLocation("quavivel", "textures/zi_.png");
    private static final ResourceLocation WEI = new ResourceLocation("quavivel", "textures/wei_.png");

    private int leftPos;
    private int topPos;
    private float guiScale = 1.0F;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollWaterSharkScreen());
    }

    public GuiScrollWaterSharkScreen() {
        super(ItemSuiton.WATERSHARK.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

		this.m_142416_(Button.m_253074_(Component.m_237113_("Learn"), (button) -> {
			// 38 is this screen's value; the other scroll screens send 20, 70, 65, 36 and 37.
			QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(38, 0));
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

        // Offsets step by 28, matching the seal size in drawSeal, so the nine seals touch. They
        // run from leftPos-8 to leftPos+244, which is 62 to 314 units into the 320-unit panel.
        drawSeal(guiGraphics, YIN, -8);
        drawSeal(guiGraphics, CHOU, 20);
        drawSeal(guiGraphics, CHEN, 48);
        drawSeal(guiGraphics, MAO, 76);
        drawSeal(guiGraphics, XU, 104);
        drawSeal(guiGraphics, YOU, 132);
        drawSeal(guiGraphics, ZI, 160);
        // CHEN is drawn a second time at a later offset from the same texture.
        drawSeal(guiGraphics, CHEN, 188);
        drawSeal(guiGraphics, WEI, 216);

        guiGraphics.m_280614_(this.f_96547_, ItemSuiton.WATERSHARK.getName(), leftPos + 38, topPos + 13, 0xFF000000, false);
        guiGraphics.m_280168_().m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }

    /**
     * The seal size here is 28 units, so the offsets in m_88315_ must step by 28 to keep the seals
     * touching. Changing one without the other leaves gaps or overlaps.
     */
    private void drawSeal(GuiGraphics guiGraphics, ResourceLocation texture, int xOffset) {
        guiGraphics.m_280163_(texture, leftPos + xOffset, topPos + 116, 0, 0, 28, 28, 28, 28);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
