/*
 * Shows the scroll panel for ItemDoton.SANDWICH: a 320-unit background, the doton icon, a row of
 * three seal images and the title, plus a Learn button. m_7856_ derives guiScale and the logical
 * origin from the screen size and places the button. m_88315_ draws everything at that origin
 * under a guiScale transform, then lets the superclass draw the button. Both methods share
 * leftPos, topPos and guiScale.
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

public class GuiScrollEarthSandwichScreen extends Screen {
    private static final ResourceLocation BACKGROUND =
            new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation DOTON_ICON =
            new ResourceLocation("quavivel", "textures/blocks/doton.png");
    private static final ResourceLocation SEAL_YIN =
            new ResourceLocation("quavivel", "textures/yin_.png");
    private static final ResourceLocation SEAL_WEI =
            new ResourceLocation("quavivel", "textures/wei_.png");
    private static final ResourceLocation SEAL_ZI =
            new ResourceLocation("quavivel", "textures/zi_.png");

    private int leftPos;
    private int topPos;
    private float guiScale = 1.0f;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollEarthSandwichScreen());
    }

    public GuiScrollEarthSandwichScreen() {
        super(ItemDoton.SANDWICH.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        // The button geometry below depends on leftPos and topPos, so these must be computed
        // before m_142416_ is called.
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Learn"), btn -> {
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(
                            new GuiNinjaScroll.GUIButtonPressedMessage(19, 0));
                    this.m_7379_();
                }).m_252987_(
                        QuavivelGuiScale.screen(leftPos - 56, guiScale),
                        QuavivelGuiScale.screen(topPos + 127, guiScale),
                        QuavivelGuiScale.size(39, guiScale),
                        QuavivelGuiScale.size(20, guiScale)
                ).m_253136_()
        );
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        guiGraphics.m_280168_().m_85836_();
        // Drawing coordinates below are logical and get multiplied by guiScale; the button instead
        // was placed through QuavivelGuiScale.screen.
        guiGraphics.m_280168_().m_85841_(guiScale, guiScale, 1.0f);
        guiGraphics.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);
        guiGraphics.m_280163_(DOTON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);
        // Seals sit in one row at y = topPos+108, each 48 wide and stepped 56 apart, which leaves
        // an 8-unit gap. Their x offsets are 0, 56 and 112, so the row ends at leftPos+160.
        guiGraphics.m_280163_(SEAL_YIN, leftPos, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(SEAL_WEI, leftPos + 56, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(SEAL_ZI, leftPos + 112, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        // Title text starts at leftPos+38, topPos+13, inside the background and above the icon at
        // y +49.
        guiGraphics.m_280614_(this.f_96547_, ItemDoton.SANDWICH.getName(), leftPos + 38, topPos + 13, -16777216, false);
        guiGraphics.m_280168_().m_85849_();
        // Called after m_85849_ closes the block that m_85836_ opened, so the button's coordinates
        // from QuavivelGuiScale.screen in m_7856_ are not multiplied by guiScale a second time.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
