/*
 * Shows the scroll panel for ItemFuton.CHAKRAFLOW with the futon icon and title but no seal
 * images, plus a Learn button. m_7856_ computes guiScale and the logical origin and places the
 * button. m_88315_ uses the same fields to draw in logical units, calling the superclass last for
 * the button.
 */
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

public class GuiScrollFutonChakraFlowScreen extends Screen {
    private static final ResourceLocation BACKGROUND =
        new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation FUTON_ICON =
        new ResourceLocation("quavivel", "textures/blocks/futon.png");

    private int leftPos;
    private int topPos;
    private float guiScale = 1.0f;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollFutonChakraFlowScreen());
    }

    public GuiScrollFutonChakraFlowScreen() {
        super(ItemFuton.CHAKRAFLOW.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // fit receives the screen size and the 320x320 background size. The button's 39x20 size is
        // later passed through QuavivelGuiScale.size with this same scale.
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

        this.m_142416_(
            Button.m_253074_(Component.m_237113_("Learn"), btn -> {
                QuavivelNetwork.PACKET_HANDLER.sendToServer(
                    new GuiNinjaScroll.GUIButtonPressedMessage(23, 0));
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
        // With no seal row, the icon is the only image between the title at y +13 and the button
        // at y +127.
        guiGraphics.m_280163_(FUTON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280614_(this.f_96547_, ItemFuton.CHAKRAFLOW.getName(), leftPos + 38, topPos + 13, -16777216, false);
        guiGraphics.m_280168_().m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Overridden to false for every instance; nothing in this class changes that.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }
}
