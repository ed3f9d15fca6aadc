/*
 * Shows a scroll screen with the same layout as the water shockwave one, but with three sign icons
 * and the name of ItemSuiton.WATERBULLET as both the screen title and the drawn heading. Init
 * sizes and places everything once: a fit scale for the 320 by 320 backdrop, a logical origin 70
 * units inside that backdrop, and a Learn button in screen coordinates. Render replays the same
 * layout under a pushed and scaled pose. The button's handler sends the server a button-pressed
 * message and closes the screen.
 */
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

public class GuiScrollWaterStreamScreen extends Screen {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation SUITON_ICON = new ResourceLocation("quavivel", "textures/blocks/suiton.png");
    private static final ResourceLocation HAI = new ResourceLocation("quavivel", "textures/hai_.png");
    private static final ResourceLocation YIN = new ResourceLocation("quavivel", "textures/yin_.png");
    private static final ResourceLocation MAO = new ResourceLocation("quavivel", "textures/mao_.png");
    private int leftPos;
    private int topPos;
    private float guiScale = 1.0F;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollWaterStreamScreen());
    }

    public GuiScrollWaterStreamScreen() {
        super(ItemSuiton.WATERBULLET.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        guiScale = QuavivelGuiScale.fit(f_96543_, f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(f_96544_, guiScale, 320, 70);

        // The button's x of leftPos - 56 lies 14 logical units inside the backdrop's left edge at
        // leftPos - 70. Position and size go through QuavivelGuiScale because widgets are drawn
        // after the scaled pose is popped.
        m_142416_(Button.m_253074_(Component.m_237113_("Learn"), b -> {
            // Sends 35 and 0, then closes the screen.
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(35, 0));
            m_7379_();
        }).m_252987_(QuavivelGuiScale.screen(leftPos - 56, guiScale), QuavivelGuiScale.screen(topPos + 127, guiScale),
                QuavivelGuiScale.size(39, guiScale), QuavivelGuiScale.size(20, guiScale)).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics modernRenderState, int mouseX, int mouseY, float partialTicks) {
        m_280273_(modernRenderState);
        modernRenderState.m_280168_().m_85836_();
        modernRenderState.m_280168_().m_85841_(guiScale, guiScale, 1.0F);
        modernRenderState.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);

        modernRenderState.m_280163_(SUITON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);

        // Three 48-unit icons spaced 56 apart leave 8-unit gaps: HAI covers leftPos to leftPos +
        // 48, YIN starts at leftPos + 56, and MAO ends at leftPos + 160.
        modernRenderState.m_280163_(HAI, leftPos, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        modernRenderState.m_280163_(YIN, leftPos + 56, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        modernRenderState.m_280163_(MAO, leftPos + 112, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);

        modernRenderState.m_280614_(this.f_96547_, ItemSuiton.WATERBULLET.getName(), leftPos + 38, topPos + 13, -16777216, false);

        // Pops before the super render, so the buttons, which are already in screen coordinates,
        // are not scaled a second time.
        modernRenderState.m_280168_().m_85849_();
        super.m_88315_(modernRenderState, mouseX, mouseY, partialTicks);
    }

    /**
     * Returning false keeps single-player play running while the scroll is shown.
     */
    public boolean m_7043_() {
        return false;
    }
}
