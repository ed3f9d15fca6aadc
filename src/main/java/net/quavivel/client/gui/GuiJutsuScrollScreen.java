/*
 * A scroll screen, opened only through the static open method, that builds quavivel texture
 * locations for a release icon and any number of seals. On init it asks QuavivelGuiScale for a
 * factor that fits a 320 by 320 layout into the window and derives logical leftPos and topPos from
 * it. Rendering scales the pose and draws the background, icon, seals and title in logical
 * coordinates. The Learn button is placed in screen coordinates through the same helpers; pressing
 * it sends the guiId with button index 0 to the server, then calls m_7379_.
 */
package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.gui.GuiNinjaScroll;
import net.quavivel.network.QuavivelNetwork;

public class GuiJutsuScrollScreen extends Screen {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");

    private final int guiId;
    private final ResourceLocation releaseIcon;
    private final ResourceLocation[] seals;
    private int leftPos;
    private int topPos;
    /**
     * Starts at 1 and is replaced in init; render multiplies every logical coordinate of the
     * scroll art by it.
     */
    private float guiScale = 1.0F;

    /**
     * Each seal name becomes textures/<name>.png in the quavivel namespace, while releaseIconPath
     * is used exactly as given, so it must carry its own folder and extension.
     */
    public static void open(Component title, int guiId, String releaseIconPath, String... sealNames) {
        Minecraft.m_91087_().m_91152_(new GuiJutsuScrollScreen(title, guiId, releaseIconPath, sealNames));
    }

    private GuiJutsuScrollScreen(Component title, int guiId, String releaseIconPath, String... sealNames) {
        super(title);
        this.guiId = guiId;
        this.releaseIcon = new ResourceLocation("quavivel", releaseIconPath);
        this.seals = new ResourceLocation[sealNames.length];
        for (int i = 0; i < sealNames.length; i++) {
            this.seals[i] = new ResourceLocation("quavivel", "textures/" + sealNames[i] + ".png");
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The 70 passed here is the same margin that render subtracts from leftPos and topPos to
        // place the 320-pixel background, so both must change together.
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        this.leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        this.topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);
        // The button is added outside the scaled pose, so its logical position and its 39 by 20
        // size are converted with screen and size using the same guiScale to line up with the art.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Learn"), b -> {
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(this.guiId, 0));
            this.m_7379_();
        }).m_252987_(QuavivelGuiScale.screen(leftPos - 56, guiScale), QuavivelGuiScale.screen(topPos + 127, guiScale), QuavivelGuiScale.size(39, guiScale), QuavivelGuiScale.size(20, guiScale)).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        // Push, scale and pop enclose only the scroll art, so the widgets drawn by the base render
        // call afterwards are not scaled a second time.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(this.guiScale, this.guiScale, 1.0F);
        guiGraphics.m_280163_(BACKGROUND, this.leftPos - 70, this.topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);
        guiGraphics.m_280163_(this.releaseIcon, this.leftPos + 89, this.topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);
        this.drawSeals(guiGraphics);
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, this.leftPos + 38, this.topPos + 13, -16777216, false);
        guiGraphics.m_280168_().m_85849_();
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * With no seals nothing is drawn. With one seal, a texture whose path ends in dui_li_.png is
     * drawn at 44 pixels at offset (96, 114), and any other seal is drawn at 48 pixels at (0,
     * 108).
     */
    private void drawSeals(GuiGraphics guiGraphics) {
        if (this.seals.length == 0) {
            return;
        }
        if (this.seals.length == 1) {
            boolean hiraishinFormula = this.seals[0].m_135815_().endsWith("dui_li_.png");
            int size = hiraishinFormula ? 44 : 48;
            int x = hiraishinFormula ? 96 : 0;
            int y = hiraishinFormula ? 114 : 108;
            guiGraphics.m_280163_(this.seals[0], this.leftPos + x, this.topPos + y, 0.0F, 0.0F,
                    size, size, size, size);
            return;
        }

        // Two or more seals form one row at topPos + 116, starting 8 pixels left of leftPos. Eight
        // or more use 28-pixel tiles, so eight seals sit at x -8, 20, 48, up to 188; two to seven
        // use 32-pixel tiles.
        int size = this.seals.length >= 8 ? 28 : 32;
        int spacing = this.seals.length >= 8 ? 28 : 32;
        int x = this.seals.length >= 8 ? -8 : -8;
        for (ResourceLocation seal : this.seals) {
            guiGraphics.m_280163_(seal, this.leftPos + x, this.topPos + 116, 0.0F, 0.0F,
                    size, size, size, size);
            x += spacing;
        }
    }

    /**
     * Overrides the base-class flag to false for every instance of this screen.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }
}
