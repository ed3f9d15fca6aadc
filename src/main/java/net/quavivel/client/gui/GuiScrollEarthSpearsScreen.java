/*
 * Shows the scroll panel for ItemDoton.SPEARS with one seal image, plus a Learn button that sends
 * a GUIButtonPressedMessage and then calls m_7379_. Layout state in leftPos, topPos and guiScale
 * is written by m_7856_ and read by m_88315_. m_88315_ draws in logical units and leaves the
 * button to the superclass call at its end.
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

public class GuiScrollEarthSpearsScreen extends Screen {
    private static final ResourceLocation BACKGROUND =
            new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation DOTON_ICON =
            new ResourceLocation("quavivel", "textures/blocks/doton.png");
    private static final ResourceLocation SEAL_YOU =
            new ResourceLocation("quavivel", "textures/you_.png");

    /**
     * leftPos/topPos are logical coordinates, not screen pixels. m_88315_ uses them under the
     * guiScale transform, while m_7856_ passes them through QuavivelGuiScale.screen before giving
     * them to the button.
     */
    private int leftPos;
    private int topPos;
    private float guiScale = 1.0f;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollEarthSpearsScreen());
    }

    public GuiScrollEarthSpearsScreen() {
        super(ItemDoton.SPEARS.getName());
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
                            new GuiNinjaScroll.GUIButtonPressedMessage(49, 0));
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
        // The icon is 48x48 at (+89, +49), so its centre lies at +113, +73 from the origin.
        guiGraphics.m_280163_(DOTON_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);
        // The only seal sits at the row start x = leftPos, just right of the button, which ends at
        // leftPos-17 (-56 plus width 39).
        guiGraphics.m_280163_(SEAL_YOU, leftPos, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280614_(this.f_96547_, ItemDoton.SPEARS.getName(), leftPos + 38, topPos + 13, -16777216, false);
        guiGraphics.m_280168_().m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
