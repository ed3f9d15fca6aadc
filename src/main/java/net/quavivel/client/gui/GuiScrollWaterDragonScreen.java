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

public class GuiScrollWaterDragonScreen extends Screen {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation SUITON_ICON = new ResourceLocation("quavivel", "textures/blocks/suiton.png");
    private static final ResourceLocation CHOU = new ResourceLocation("quavivel", "textures/chou_.png");
    private static final ResourceLocation SHEN = new ResourceLocation("quavivel", "textures/shen_.png");
    private static final ResourceLocation MAO = new ResourceLocation("quavivel", "textures/mao_.png");
    private static final ResourceLocation ZI = new ResourceLocation("quavivel", "textures/zi_.png");
    private static final ResourceLocation HAI = new ResourceLocation("quavivel", "textures/hai_.png");
    private static final ResourceLocation YOU = new ResourceLocation("quavivel", "textures/you_.png");
    private static final ResourceLocation WU = new ResourceLocation("quavivel", "textures/wu_.png");

    private int leftPos;
    private int topPos;
    private float guiScale = 1.0F;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollWaterDragonScreen());
    }

    public GuiScrollWaterDragonScreen() {
        super(ItemSuiton.WATERDRAGON.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

		this.m_142416_(Button.m_253074_(Component.m_237113_("Learn"), (button) -> {
			// 36 marks this screen's press; the other scroll screens send different numbers.
			QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(36, 0));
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

        // Offsets step by exactly 32, the seal width, so the seals touch edge to edge. They run
        // from leftPos-8 to leftPos+248, which is 62 to 318 units into the 320-unit panel.
        drawSeal(guiGraphics, CHOU, -8);
        drawSeal(guiGraphics, SHEN, 24);
        drawSeal(guiGraphics, MAO, 56);
        drawSeal(guiGraphics, ZI, 88);
        drawSeal(guiGraphics, HAI, 120);
        drawSeal(guiGraphics, YOU, 152);
        // CHOU appears a second time; the same texture is simply drawn again at a new offset.
        drawSeal(guiGraphics, CHOU, 184);
        drawSeal(guiGraphics, WU, 216);

        guiGraphics.m_280614_(this.f_96547_, ItemSuiton.WATERDRAGON.getName(), leftPos + 38, topPos + 13, 0xFF000000, false);
        guiGraphics.m_280168_().m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }

    /**
     * Every seal is a whole 32-unit texture drawn at 32 units on the topPos+116 row, so only the
     * horizontal offset varies per call. It relies on leftPos and topPos already being set by
     * m_7856_.
     */
    private void drawSeal(GuiGraphics guiGraphics, ResourceLocation texture, int xOffset) {
        guiGraphics.m_280163_(texture, leftPos + xOffset, topPos + 116, 0, 0, 32, 32, 32, 32);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
