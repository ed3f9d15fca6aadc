/*
 * Draws a static credits page over the animated menu scene. Each frame draws the scene, dims it
 * with a translucent fill, and stacks six centred text lines whose sizes and gaps scale with the
 * screen height. It then draws the widgets and the leaves on top. The single button and m_7379_
 * both switch back to the screen given to the constructor.
 */
package net.quavivel.client.gui.mainmenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.quavivel.NydoLinks;

public class NydoCreditsScreen extends Screen {

    private static final int HEADING_COLOR = 0xFFF6F1E7;
    private static final int ROLE_COLOR    = 0xFFC8BCA6;
    private static final int NAME_COLOR    = 0xFFF2E4C8;

    private final Screen parent;
    /**
     * Recomputed from the screen height at the start of every render and read by drawCentered, so
     * text sizes follow window resizes without a new setup.
     */
    private float uiScale = 1.0F;

    public NydoCreditsScreen(Screen parent) {
        super(Component.m_237115_("gui.quavivel.mainmenu.credits"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Reapplies the scene texture settings each time the screen is set up. The button is 200
        // wide, centred horizontally, and sits 40 px above the bottom edge.
        NydoMenuAssets.smoothScene();
        m_142416_(Button.m_253074_(CommonComponents.f_130660_, b -> f_96541_.m_91152_(parent))
                .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 40, 200, 20)
                .m_253136_());
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Layout is tuned for a 540 px tall screen. At a height of 270, uiScale is 0.5, so the gap
        // below the heading is 44 × 0.5 = 22 px.
        uiScale = this.f_96544_ / 540.0F;

        NydoMenuScene.render(guiGraphics, this.f_96543_, this.f_96544_, uiScale, mouseX, mouseY);

        // Filled after the scene but before any text, so only the background is dimmed.
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB0100A06);

        float cx = this.f_96543_ / 2.0F;
        float y  = this.f_96544_ * 0.24F;

        drawCentered(guiGraphics, NydoTitleScreen.styled("gui.quavivel.mainmenu.credits"),
                cx, y, 1.00F, HEADING_COLOR);
        y += 44 * uiScale;

        drawCentered(guiGraphics, serif(String.join("   ·   ", NydoLinks.CREDITS)),
                cx, y, 0.85F, NAME_COLOR);
        y += 34 * uiScale;

        drawCentered(guiGraphics, Component.m_237115_("gui.quavivel.credits.note"),
                cx, y, 0.50F, ROLE_COLOR);
        y += 36 * uiScale;

        drawCentered(guiGraphics, serif(Component.m_237115_("gui.quavivel.credits.hytmo.name").getString()),
                cx, y, 0.78F, NAME_COLOR);
        y += 23 * uiScale;

        drawCentered(guiGraphics, Component.m_237115_("gui.quavivel.credits.hytmo.context"),
                cx, y, 0.50F, ROLE_COLOR);
        y += 17 * uiScale;

        drawCentered(guiGraphics, Component.m_237115_("gui.quavivel.credits.hytmo.role"),
                cx, y, 0.50F, ROLE_COLOR);

        // Widgets are drawn after the text and the leaves after the widgets, so the leaves overlap
        // everything.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        NydoMenuLeaves.render(guiGraphics, this.f_96543_, this.f_96544_, uiScale, List.of());
    }

    private void drawCentered(GuiGraphics guiGraphics, Component text, float cx, float y,
                              float relativeScale, int color) {
        // Width is measured at font size and multiplied by the same factor s used for scaling, so
        // shifting left by w/2 centres the scaled text on cx. For example, a 100 px string at
        // uiScale 0.5 and relativeScale 0.5 becomes 25 px wide and starts at cx − 12.5.
        float s = uiScale * relativeScale;
        float w = this.f_96547_.m_92852_(text) * s;
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(cx - w / 2.0F, y, 0);
        guiGraphics.m_280168_().m_85841_(s, s, 1.0F);
        guiGraphics.m_280614_(this.f_96547_, text, 0, 0, color, true);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Applies the menu font FONT to the given string. It is package-visible so the other menu
     * classes can reuse it.
     */
    static Component serif(String s) {
        return Component.m_237113_(s).m_130948_(Style.f_131099_.m_131150_(NydoMenuAssets.FONT));
    }
}
