/*
 * Shows a scroll screen for the ItemFuton.BIGBLOW technique, made of a background texture, a
 * technique icon and a row of five seal icons, plus a Learn button. All artwork is drawn inside a
 * pose scaled by guiScale, so leftPos and topPos are in scaled units. The button is instead placed
 * in real screen units through QuavivelGuiScale.screen and size. Learn sends a
 * GUIButtonPressedMessage to the server and closes the screen.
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

public class GuiScrollBigBlowScreen extends Screen {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation FUTON_ICON = new ResourceLocation("quavivel", "textures/blocks/futon.png");
    private static final ResourceLocation YIN = new ResourceLocation("quavivel", "textures/yin_.png");
    private static final ResourceLocation CHOU = new ResourceLocation("quavivel", "textures/chou_.png");
    private static final ResourceLocation XU = new ResourceLocation("quavivel", "textures/xu_.png");
    private static final ResourceLocation MAO = new ResourceLocation("quavivel", "textures/mao_.png");
    private static final ResourceLocation SI = new ResourceLocation("quavivel", "textures/si_.png");
    private int leftPos;
    private int topPos;
    private float guiScale = 1.0F;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollBigBlowScreen());
    }

    public GuiScrollBigBlowScreen() {
        super(ItemFuton.BIGBLOW.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // guiScale must be computed before leftPos and topPos, because both of those calls take it
        // as input.
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Learn"), button -> {
                    // Only the request is sent here; the screen changes nothing locally before it
                    // closes.
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(26, 0));
                    this.m_7379_();
                })
                .m_252987_(QuavivelGuiScale.screen(leftPos - 56, guiScale), QuavivelGuiScale.screen(topPos + 127, guiScale), QuavivelGuiScale.size(39, guiScale),
                        QuavivelGuiScale.size(20, guiScale))
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        // The push and pop around the scale stop guiScale from leaking into the widgets drawn by
        // super below.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(guiScale, guiScale, 1.0F);

        // The 320x320 background starts 70 units up and left of leftPos/topPos, which matches the
        // 70 passed to logicalX and logicalY.
        guiGraphics.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);
        guiGraphics.m_280163_(FUTON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);
        // The five seal icons are 48 wide and placed 50 apart at topPos + 108.
        guiGraphics.m_280163_(YIN, leftPos, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(CHOU, leftPos + 50, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(XU, leftPos + 100, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(MAO, leftPos + 150, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(SI, leftPos + 200, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);

        guiGraphics.m_280614_(this.f_96547_, ItemFuton.BIGBLOW.getName(), leftPos + 38, topPos + 13, -16777216, false);
        guiGraphics.m_280168_().m_85849_();

        // Called after the pop, so the Learn button renders at its unscaled screen position.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
