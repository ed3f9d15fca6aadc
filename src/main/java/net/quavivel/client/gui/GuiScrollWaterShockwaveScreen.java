/*
 * Shows the water shockwave scroll screen: a 320 by 320 backdrop drawn under a scale, with the
 * element icon, two sign icons and the technique name, plus a Learn button that sends a
 * button-pressed message to the server and then closes the screen. The init hook works out the
 * scale and the logical origin leftPos/topPos from the window size. The render hook reuses those
 * values inside a pushed and scaled pose, so init must run before the first render. The button is
 * placed in unscaled screen coordinates through QuavivelGuiScale.screen and size.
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

public class GuiScrollWaterShockwaveScreen extends Screen {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation SUITON_ICON = new ResourceLocation("quavivel", "textures/blocks/suiton.png");
    private static final ResourceLocation SI = new ResourceLocation("quavivel", "textures/si_.png");
    private static final ResourceLocation WEI = new ResourceLocation("quavivel", "textures/wei_.png");
    private int leftPos;
    private int topPos;
    private float guiScale = 1.0F;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollWaterShockwaveScreen());
    }

    public GuiScrollWaterShockwaveScreen() {
        super(ItemSuiton.WATERSHOCK.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The fit target and the backdrop drawn in render are both 320 units square. The 70 passed
        // to logicalX and logicalY matches the leftPos - 70 and topPos - 70 at which the backdrop
        // is drawn, so the origin sits 70 units inside its corner.
        guiScale = QuavivelGuiScale.fit(f_96543_, f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(f_96544_, guiScale, 320, 70);

        m_142416_(Button.m_253074_(Component.m_237113_("Learn"), b -> {
            // The server receives 39 and 0 from this screen; the other scroll screens send 35 and
            // 69 in the first slot.
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(39, 0));
            m_7379_();
        }).m_252987_(QuavivelGuiScale.screen(leftPos - 56, guiScale), QuavivelGuiScale.screen(topPos + 127, guiScale),
                QuavivelGuiScale.size(39, guiScale), QuavivelGuiScale.size(20, guiScale)).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics modernRenderState, int mouseX, int mouseY, float partialTicks) {
        m_280273_(modernRenderState);
        modernRenderState.m_280168_().m_85836_();
        // Scales only x and y, so every blit until the pop uses logical units that the factor maps
        // onto the window.
        modernRenderState.m_280168_().m_85841_(guiScale, guiScale, 1.0F);
        modernRenderState.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);

        modernRenderState.m_280163_(SUITON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);

        modernRenderState.m_280163_(SI, leftPos, topPos + 116, 0.0F, 0.0F, 42, 42, 42, 42);
        modernRenderState.m_280163_(WEI, leftPos + 50, topPos + 116, 0.0F, 0.0F, 42, 42, 42, 42);

        // -16777216 is 0xFF000000, opaque black, drawn with the shadow flag off.
        modernRenderState.m_280614_(this.f_96547_, ItemSuiton.WATERSHOCK.getName(), leftPos + 38, topPos + 13, -16777216, false);

        modernRenderState.m_280168_().m_85849_();
        // Widgets render after the pop, so they use screen coordinates already converted via
        // QuavivelGuiScale.screen.
        super.m_88315_(modernRenderState, mouseX, mouseY, partialTicks);
    }

    /**
     * Returning false keeps single-player play running while this screen is open.
     */
    public boolean m_7043_() {
        return false;
    }
}
