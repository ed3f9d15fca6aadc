/*
 * Shows a one-time choice between two aspects, yin and yang, and reports the pick to the server.
 * Initialisation fits a fixed 360×190 panel to the window and places two buttons. Rendering draws
 * the panel under a scale transform. Either button sends a BijuBondAspectChoiceMessage with "yin"
 * or "yang" and closes the screen.
 */
package net.quavivel.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.quavivel.network.BijuBondAspectChoiceMessage;
import net.quavivel.network.QuavivelNetwork;

public final class BijuBondAspectScreen extends Screen {
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 190;
    private float guiScale = 1.0F;
    private int left;
    private int top;

    public BijuBondAspectScreen() {
        super(Component.m_237115_("gui.quavivel.biju_bond.aspect.title"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The panel position is worked out in logical, unscaled units. The buttons are converted
        // to screen units below because widgets are drawn outside the scaled pose.
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, PANEL_WIDTH, PANEL_HEIGHT);
        left = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, PANEL_WIDTH, 0);
        top = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, PANEL_HEIGHT, 0);
        int buttonWidth = 142;
        int gap = 20;
        // This centres both buttons and the gap inside the panel: (360 - 2*142 - 20) / 2 = 28. Yin
        // spans left+28 to left+170, and yang spans left+190 to left+332, which leaves 28 on each
        // side.
        int x = left + (PANEL_WIDTH - buttonWidth * 2 - gap) / 2;
        int y = top + 132;
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.quavivel.biju_bond.aspect.yin"), b -> this.choose("yin"))
                .m_252987_(
                        QuavivelGuiScale.screen(x, guiScale),
                        QuavivelGuiScale.screen(y, guiScale),
                        QuavivelGuiScale.size(buttonWidth, guiScale),
                        QuavivelGuiScale.size(24, guiScale))
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.quavivel.biju_bond.aspect.yang"), b -> this.choose("yang"))
                .m_252987_(
                        QuavivelGuiScale.screen(x + buttonWidth + gap, guiScale),
                        QuavivelGuiScale.screen(y, guiScale),
                        QuavivelGuiScale.size(buttonWidth, guiScale),
                        QuavivelGuiScale.size(24, guiScale))
                .m_253136_());
    }

    private void choose(String aspect) {
        // The screen closes right after sending, so a second click on this screen cannot send a
        // second choice.
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new BijuBondAspectChoiceMessage(aspect));
        this.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int left = this.left;
        int top = this.top;
        // Only the panel drawing is scaled. The pose is popped before super draws the buttons,
        // which already hold screen-space bounds.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(guiScale, guiScale, 1.0F);
        graphics.m_280509_(left, top, left + PANEL_WIDTH, top + PANEL_HEIGHT, 0xe80b0d12);
        graphics.m_280509_(left, top, left + PANEL_WIDTH, top + 2, 0xffb8c5d6);
        // These are the two halves of the panel, split 6 units either side of the centre: 12..174
        // for yin and 186..348 for yang.
        graphics.m_280509_(left + 12, top + 48, left + PANEL_WIDTH / 2 - 6, top + 122, 0xb0151820);
        graphics.m_280509_(left + PANEL_WIDTH / 2 + 6, top + 48, left + PANEL_WIDTH - 12, top + 122, 0xb02a170c);
        int centerX = left + PANEL_WIDTH / 2;
        graphics.m_280653_(this.f_96547_, this.f_96539_, centerX, top + 15, 0xfff4f6fa);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.quavivel.biju_bond.aspect.subtitle"), centerX, top + 31, 0xff9ba8b8);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.quavivel.biju_bond.aspect.yin_desc"), left + 90, top + 76, 0xffdce8f7);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("gui.quavivel.biju_bond.aspect.yang_desc"), left + PANEL_WIDTH - 90, top + 76, 0xffffc98e);
        graphics.m_280137_(this.f_96547_, "YIN", left + 90, top + 57, 0xff8fc7ff);
        graphics.m_280137_(this.f_96547_, "YANG", left + PANEL_WIDTH - 90, top + 57, 0xffff8a3d);
        graphics.m_280168_().m_85849_();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running behind the screen.
        return false;
    }
}
