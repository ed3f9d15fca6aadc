/*
 * Shows the Chakra Step scroll screen: a background, a technique icon, three seal icons and two
 * text lines, all drawn inside a pose scaled by guiScale. The Learn button sits in real screen
 * coordinates derived through QuavivelGuiScale. Pressing it sends NinjaDoubleJump.LearnMessage to
 * the server and closes the screen.
 */
package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.NinjaDoubleJump;
import net.quavivel.network.QuavivelNetwork;

public class GuiScrollChakraStepScreen extends Screen {
    private static final ResourceLocation BACKGROUND = new ResourceLocation("quavivel", "textures/scoll_screen.png");
    private static final ResourceLocation NINJUTSU_ICON = new ResourceLocation("quavivel", "textures/blocks/ninjutsu.png");
    private static final ResourceLocation YIN = new ResourceLocation("quavivel", "textures/yin_.png");
    private static final ResourceLocation WU = new ResourceLocation("quavivel", "textures/wu_.png");
    private static final ResourceLocation SHEN = new ResourceLocation("quavivel", "textures/shen_.png");
    private int leftPos;
    private int topPos;
    private float guiScale = 1.0F;

    public static void open() {
        Minecraft.m_91087_().m_91152_(new GuiScrollChakraStepScreen());
    }

    public GuiScrollChakraStepScreen() {
        super(Component.m_237113_("Chakra Step"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // guiScale is set first because logicalX and logicalY both depend on it.
        guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 320, 320);
        leftPos = QuavivelGuiScale.logicalX(this.f_96543_, guiScale, 320, 70);
        topPos = QuavivelGuiScale.logicalY(this.f_96544_, guiScale, 320, 70);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Learn"), button -> {
                    // The learn request carries no fields, and the screen applies no change
                    // locally.
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new NinjaDoubleJump.LearnMessage());
                    this.m_7379_();
                })
                .m_252987_(QuavivelGuiScale.screen(leftPos - 56, guiScale), QuavivelGuiScale.screen(topPos + 127, guiScale), QuavivelGuiScale.size(39, guiScale),
                        QuavivelGuiScale.size(20, guiScale))
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        // Scaling is confined between the push and the pop so that the button rendering below is
        // not affected.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(guiScale, guiScale, 1.0F);

        // The background starts 70 units before leftPos and topPos, which matches the margin
        // passed to logicalX and logicalY.
        guiGraphics.m_280163_(BACKGROUND, leftPos - 70, topPos - 70, 0.0F, 0.0F, 320, 320, 320, 320);
        guiGraphics.m_280163_(NINJUTSU_ICON, leftPos + 89, topPos + 49, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(YIN, leftPos, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        // These seal icons are spaced 56 apart, unlike the 50-unit spacing used in the Big Blow
        // screen.
        guiGraphics.m_280163_(WU, leftPos + 56, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);
        guiGraphics.m_280163_(SHEN, leftPos + 112, topPos + 108, 0.0F, 0.0F, 48, 48, 48, 48);

        // The title and the passive label are fixed literal strings rather than translatable
        // components.
        guiGraphics.m_280056_(this.f_96547_, "Chakra Step", leftPos + 48, topPos + 13, -16777216, false);
        guiGraphics.m_280056_(this.f_96547_, "Passive: Double Jump", leftPos + 34, topPos + 31, -14671840, false);
        guiGraphics.m_280168_().m_85849_();

        // Drawn after the pop so the Learn button appears at its screen-space position.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
