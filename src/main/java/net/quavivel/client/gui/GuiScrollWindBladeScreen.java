/*
 * Shows the wind blade scroll: the shared scroll backdrop, the futon element icon, five sign icons
 * in a row, the technique name and a Learn button. Init fits a scale to the 320 by 320 backdrop
 * and sets a logical origin 70 units inside its top-left corner. Render draws everything relative
 * to that origin under a pushed and scaled pose, then pops the pose before the widgets draw. The
 * Learn button is positioned in screen coordinates, sends a button-pressed message to the server
 * and closes the screen.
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

public class GuiScrollWindBladeScreen extends Screen {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation FUTON_ICON = new ResourceLocation("quavivel", "textures/blocks/futon.png");
    private static final ResourceLocation YIN = new ResourceLocation("quavivel", "textures/yin_.png");
    private static final ResourceLocation MAO = new ResourceLocation("quavivel", "textures/mao_.png");
    private static final ResourceLocation XU = new ResourceLocation("quavivel", "textures/xu_.png");
    private static final ResourceLocation WEI = new ResourceLocation("quavivel", "textures/wei_.png");
    private static final ResourceLocation CHEN = new ResourceLocation("quavivel", "textures/chen_.png");
    private int leftPos;
    private int topPos;
    private float guiScale = 1.0F;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollWindBladeScreen());
    }

    public GuiScrollWindBladeScreen() {
        super(ItemFuton.WINDBLADE.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The scale must be set first because logicalX and logicalY both take it as input.
        guiScale = QuavivelGuiScale.fit(f_96543_, f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(f_96544_, guiScale, 320, 70);

        m_142416_(Button.m_253074_(Component.m_237113_("Learn"), b -> {
            // Sends 69 and 0 to the server, then closes the screen.
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(69, 0));
            m_7379_();
        }).m_252987_(QuavivelGuiScale.screen(leftPos - 56, guiScale), QuavivelGuiScale.screen(topPos + 127, guiScale),
                QuavivelGuiScale.size(39, guiScale), QuavivelGuiScale.size(20, guiScale)).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics modernRenderState, int mouseX, int mouseY, float partialTicks) {
        m_280273_(modernRenderState);
        // The push here is matched by the pop below; an unbalanced pair would leave the scale
        // applied to whatever draws next.
        modernRenderState.m_280168_().m_85836_();
        modernRenderState.m_280168_().m_85841_(guiScale, guiScale, 1.0F);
        modernRenderState.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);

        modernRenderState.m_280163_(FUTON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);

        // Icons step 50 units but are 48 wide, leaving 2-unit gaps. The fifth icon ends at leftPos
        // + 248, just inside the backdrop's right edge at leftPos - 70 + 320 = leftPos + 250.
        modernRenderState.m_280163_(YIN, leftPos, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        modernRenderState.m_280163_(MAO, leftPos + 50, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        modernRenderState.m_280163_(XU, leftPos + 100, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        modernRenderState.m_280163_(WEI, leftPos + 150, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        modernRenderState.m_280163_(CHEN, leftPos + 200, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);

        // Same heading position as the other scroll screens: 38 right and 13 down from the origin,
        // in opaque black.
        modernRenderState.m_280614_(this.f_96547_, ItemFuton.WINDBLADE.getName(), leftPos + 38, topPos + 13, -16777216, false);

        modernRenderState.m_280168_().m_85849_();
        // Runs after the pop so the Learn button, placed via QuavivelGuiScale.screen, lands where
        // it was laid out.
        super.m_88315_(modernRenderState, mouseX, mouseY, partialTicks);
    }

    /**
     * Returning false keeps single-player play running while this screen is open.
     */
    public boolean m_7043_() {
        return false;
    }
}
