/*
 * Shows the scroll panel for ItemRaiton.GIAN with the raiton icon and one seal image, plus a Learn
 * button that sends a GUIButtonPressedMessage before calling m_7379_. m_7856_ stores the fitted
 * scale and logical origin, and m_88315_ then draws from those fields.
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

public class GuiScrollFalseDarknessScreen extends Screen {
    private static final ResourceLocation BACKGROUND =
        new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation RAITON_ICON =
        new ResourceLocation("quavivel", "textures/blocks/raiton.png");
    private static final ResourceLocation SI =
        new ResourceLocation("quavivel", "textures/si_.png");

    private int leftPos;
    private int topPos;
    private float guiScale = 1.0f;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollFalseDarknessScreen());
    }

    public GuiScrollFalseDarknessScreen() {
        // The same ItemRaiton.GIAN name serves as the superclass title and as the text drawn in
        // m_88315_, so both change together.
        super(ItemRaiton.GIAN.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

        this.m_142416_(
            Button.m_253074_(Component.m_237113_("Learn"), btn -> {
                QuavivelNetwork.PACKET_HANDLER.sendToServer(
                    new GuiNinjaScroll.GUIButtonPressedMessage(48, 0));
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
        // The background is drawn first inside the scaled block, so the icon, seal and title that
        // follow are painted over it.
        guiGraphics.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);
        guiGraphics.m_280163_(RAITON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(SI, leftPos, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        // The title origin is (+38, +13) from leftPos/topPos in logical units, so at guiScale 2.0
        // it sits 76 and 26 units past the scaled origin.
        guiGraphics.m_280614_(this.f_96547_, ItemRaiton.GIAN.getName(), leftPos + 38, topPos + 13, -16777216, false);
        guiGraphics.m_280168_().m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
