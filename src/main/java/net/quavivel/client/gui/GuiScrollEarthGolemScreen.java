/*
 * Shows a single scroll panel for ItemDoton.GOLEM with a Learn button that sends a
 * GUIButtonPressedMessage to the server. m_7856_ fills leftPos, topPos and guiScale from the
 * screen size. m_88315_ reads those fields to draw the panel in logical units, so until m_7856_
 * has run, drawing uses origin 0,0 and scale 1.0f.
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

public class GuiScrollEarthGolemScreen extends Screen {
    private static final ResourceLocation BACKGROUND =
            new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation DOTON_ICON =
            new ResourceLocation("quavivel", "textures/blocks/doton.png");
    private static final ResourceLocation SEAL_SI =
            new ResourceLocation("quavivel", "textures/si_.png");

    private int leftPos;
    private int topPos;
    private float guiScale = 1.0f;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollEarthGolemScreen());
    }

    public GuiScrollEarthGolemScreen() {
        super(ItemDoton.GOLEM.getName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // guiScale must be set before the two origin calls, which take it as input. 320 matches
        // the background size, and 70 is the offset at which m_88315_ draws that background from
        // leftPos/topPos.
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Learn"), btn -> {
                    // Only the first argument, 62 here, differs from the messages of the other
                    // scroll screens, and m_7379_ runs after the send.
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(
                            new GuiNinjaScroll.GUIButtonPressedMessage(62, 0));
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
        // The background corner is 70 left of and above the origin, so at 320x320 it covers
        // logical -70..250 on each axis around leftPos/topPos. The icon at +89 and the seal at y
        // +108 therefore fall inside it.
        guiGraphics.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);
        guiGraphics.m_280163_(DOTON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(SEAL_SI, leftPos, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280614_(this.f_96547_, ItemDoton.GOLEM.getName(), leftPos + 38, topPos + 13, -16777216, false);
        guiGraphics.m_280168_().m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
