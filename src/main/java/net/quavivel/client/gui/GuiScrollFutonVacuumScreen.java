/*
 * Shows the scroll panel for ItemFuton.VACUUMS: background, futon icon, three seal images and the
 * title, plus a Learn button that sends a GUIButtonPressedMessage and then calls m_7379_. m_7856_
 * writes guiScale, leftPos and topPos. m_88315_ reads them to draw in logical units under a
 * guiScale transform, and its superclass call then draws the button.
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

public class GuiScrollFutonVacuumScreen extends Screen {
    private static final ResourceLocation BACKGROUND =
        new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation FUTON_ICON =
        new ResourceLocation("quavivel", "textures/blocks/futon.png");
    private static final ResourceLocation ZI =
        new ResourceLocation("quavivel", "textures/zi_.png");
    private static final ResourceLocation MAO =
        new ResourceLocation("quavivel", "textures/mao_.png");
    private static final ResourceLocation XU =
        new ResourceLocation("quavivel", "textures/xu_.png");
    private int leftPos;
    private int topPos;
    /**
     * The initial 1.0f is what m_88315_ scales by if it draws before m_7856_ has replaced it.
     */
    private float guiScale = 1.0f;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollFutonVacuumScreen());
    }

    public GuiScrollFutonVacuumScreen() {
        super(ItemFuton.VACUUMS.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Computed first because logicalX and logicalY both depend on it. 320 is the background
        // side and matches the size passed to m_280163_ for BACKGROUND.
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        // The button below is placed from these logical values, converted with
        // QuavivelGuiScale.screen.
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

        // 创建"Learn"按钮
        this.m_142416_(
            Button.m_253074_(Component.m_237113_("Learn"), btn -> {
                QuavivelNetwork.PACKET_HANDLER.sendToServer(
                    new GuiNinjaScroll.GUIButtonPressedMessage(25, 0));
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
        guiGraphics.m_280163_(FUTON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);
        // The seal row is at y +108, with ZI at x 0, MAO at 56 and XU at 112, each 48 wide. The
        // row ends at +160 and leaves 8 units between images.
        guiGraphics.m_280163_(ZI, leftPos, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(MAO, leftPos + 56, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(XU, leftPos + 112, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        // 绘制标题
        guiGraphics.m_280614_(this.f_96547_, ItemFuton.VACUUMS.getName(), leftPos + 38, topPos + 13, -16777216, false);
        // Closes what m_85836_ opened before the superclass call, so the button's coordinates from
        // QuavivelGuiScale.screen are not put through guiScale a second time.
        guiGraphics.m_280168_().m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
