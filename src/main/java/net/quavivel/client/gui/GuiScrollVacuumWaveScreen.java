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

public class GuiScrollVacuumWaveScreen extends Screen {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation FUTON_ICON = new ResourceLocation("quavivel", "textures/blocks/futon.png");
    private static final ResourceLocation ZI = new ResourceLocation("quavivel", "textures/zi_.png");
    private static final ResourceLocation SI = new ResourceLocation("quavivel", "textures/si_.png");
    private static final ResourceLocation WU = new ResourceLocation("quavivel", "textures/wu_.png");
    private static final ResourceLocation XU = new ResourceLocation("quavivel", "textures/xu_.png");

    private int leftPos;
    private int topPos;
    /**
     * Starts at 1.0, and leftPos and topPos at 0, until m_7856_ replaces them; drawing before that
     * would use these defaults.
     */
    private float guiScale = 1.0F;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollVacuumWaveScreen());
    }

    public GuiScrollVacuumWaveScreen() {
        super(ItemFuton.VACWAVE.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        // leftPos and topPos are logical coordinates, so adding fixed offsets to them later needs
        // no further scaling; only the button bounds are converted back to screen units.
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

		this.m_142416_(Button.m_253074_(Component.m_237113_("Learn"), (button) -> {
			// 70 is this screen's value, distinct from the numbers the other scroll screens send.
			QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(70, 0));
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
        guiGraphics.m_280163_(FUTON_ICON, leftPos + 89, topPos + 49, 0, 0, 48, 48, 48, 48);
        // Four 48-unit seals step by 50, leaving 2-unit gaps. The last one ends at leftPos+198,
        // which is 268 units into the 320-unit panel.
        guiGraphics.m_280163_(ZI, leftPos, topPos + 108, 0, 0, 48, 48, 48, 48);
        guiGraphics.m_280163_(SI, leftPos + 50, topPos + 108, 0, 0, 48, 48, 48, 48);
        guiGraphics.m_280163_(WU, leftPos + 100, topPos + 108, 0, 0, 48, 48, 48, 48);
        guiGraphics.m_280163_(XU, leftPos + 150, topPos + 108, 0, 0, 48, 48, 48, 48);

        // 0xFF000000 is black with full alpha. The title comes from the same item name passed to
        // the constructor.
        guiGraphics.m_280614_(this.f_96547_, ItemFuton.VACWAVE.getName(), leftPos + 38, topPos + 13, 0xFF000000, false);
        guiGraphics.m_280168_().m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
