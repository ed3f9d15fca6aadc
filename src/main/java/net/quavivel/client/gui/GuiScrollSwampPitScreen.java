/*
 * Shows a scroll panel for the swamp pit technique with one "Learn" button. open puts a new
 * instance on the client, m_7856_ derives guiScale, leftPos and topPos from the screen size and
 * adds the button, and m_88315_ uses those same fields to draw the background, element icon, two
 * seals and the title. Pressing the button sends a GuiNinjaScroll message carrying 20 to the
 * server.
 */
package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.gui.GuiNinjaScroll;
import net.quavivel.item.ItemDoton;
import net.quavivel.network.QuavivelNetwork;

public class GuiScrollSwampPitScreen extends Screen {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation DOTON_ICON = new ResourceLocation("quavivel", "textures/blocks/doton.png");
    private static final ResourceLocation SEAL_HAI = new ResourceLocation("quavivel", "textures/hai_.png");
    private static final ResourceLocation SEAL_YIN = new ResourceLocation("quavivel", "textures/yin_.png");

    /**
     * Logical origin of the panel contents: the 320-unit background is drawn 70 units up and left
     * of it, so the panel spans leftPos-70 to leftPos+250 across.
     */
    private int leftPos;
    private int topPos;
    private float guiScale = 1.0F;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollSwampPitScreen());
    }

    public GuiScrollSwampPitScreen() {
        super(ItemDoton.SWAMPPIT.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The 320 panel size and 70 inset passed here match the background drawn at leftPos-70,
        // topPos-70, so the logical origin and the drawn panel stay aligned.
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

        // Bounds go through QuavivelGuiScale.screen and size because the button is drawn by the
        // base call after the scaled section. leftPos-56 puts its left edge 14 units from the
        // panel's left side, and topPos+127 puts its top 197 units down.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Learn"), (button) -> {
            // 20 sets this press apart from the other scroll screens, which send 70, 65, 36, 37
            // and 38.
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(20, 0));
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
        guiGraphics.m_280163_(DOTON_ICON, leftPos + 89, topPos + 49, 0, 0, 48, 48, 48, 48);
        // The two 48-unit seals sit at leftPos and leftPos+56, leaving an 8-unit gap between them.
        guiGraphics.m_280163_(SEAL_HAI, leftPos, topPos + 108, 0, 0, 48, 48, 48, 48);
        guiGraphics.m_280163_(SEAL_YIN, leftPos + 56, topPos + 108, 0, 0, 48, 48, 48, 48);

        guiGraphics.m_280614_(this.f_96547_, ItemDoton.SWAMPPIT.getName(), leftPos + 38, topPos + 13, 0xFF000000, false);
        guiGraphics.m_280168_().m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
