/*
 * Shows the scroll panel for ItemDoton.EARTHWALL with four seal images and a Learn button. m_7856_
 * sizes and positions everything from the current screen width and height, storing guiScale and
 * the logical origin in fields. m_88315_ draws the background, icon, seals and title at that
 * origin under a guiScale transform, then the superclass draws the button. A new instance created
 * through open() starts with origin 0,0 and scale 1.0f.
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

public class GuiScrollEarthWallScreen extends Screen {
    private static final ResourceLocation BACKGROUND =
            new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation DOTON_ICON =
            new ResourceLocation("quavivel", "textures/blocks/doton.png");
    private static final ResourceLocation SEAL_YIN =
            new ResourceLocation("quavivel", "textures/yin_.png");
    private static final ResourceLocation SEAL_MAO =
            new ResourceLocation("quavivel", "textures/mao_.png");
    private static final ResourceLocation SEAL_HAI =
            new ResourceLocation("quavivel", "textures/hai_.png");
    private static final ResourceLocation SEAL_XU =
            new ResourceLocation("quavivel", "textures/xu_.png");

    private int leftPos;
    private int topPos;
    /**
     * With the default 1.0f, m_88315_ would draw at unscaled logical size if it ran before m_7856_
     * assigns a fitted value.
     */
    private float guiScale = 1.0f;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollEarthWallScreen());
    }

    public GuiScrollEarthWallScreen() {
        super(ItemDoton.EARTHWALL.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // These values are recomputed each time m_7856_ runs, so a changed screen size yields a
        // fresh scale and origin, and the button below is built from the new values.
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Learn"), btn -> {
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(
                            new GuiNinjaScroll.GUIButtonPressedMessage(18, 0));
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
        guiGraphics.m_280168_().m_85841_(guiScale, guiScale, 1.0f);
        guiGraphics.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);
        guiGraphics.m_280163_(DOTON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);
        // Four seals sit at x offsets 0, 56, 112 and 168, each 48 wide. The row spans
        // leftPos..leftPos+216 and y topPos+108..156, inside the background's right edge at +250.
        guiGraphics.m_280163_(SEAL_YIN, leftPos, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(SEAL_MAO, leftPos + 56, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(SEAL_HAI, leftPos + 112, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(SEAL_XU, leftPos + 168, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280614_(this.f_96547_, ItemDoton.EARTHWALL.getName(), leftPos + 38, topPos + 13, -16777216, false);
        guiGraphics.m_280168_().m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
