/*
 * Draws a flat button with a frame, fill, highlight and shade, and runs a PressAction when pressed
 * while active. Its four colours are fixed at construction. When the button is inactive, the fill,
 * border and label switch to fixed greys and presses are ignored.
 */
package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** Botão reutilizável com visual limpo para a GUI pergaminho. */
public class ClanScrollButton extends AbstractButton {
    private final PressAction action;
    private final int normalColor;
    private final int hoverColor;
    private final int borderColor;
    private final int textColor;

    /**
     * The callback receives the pressed button, so one handler can change that same button.
     */
    public interface PressAction { void onPress(ClanScrollButton button); }

    public ClanScrollButton(int x, int y, int width, int height, Component message, PressAction action) {
        // Shorthand that fills in the default colour set.
        this(x, y, width, height, message, action, 0xFF2F2F2E, 0xFF484745, 0xFF7E211D, 0xFFF4EFE5);
    }

    public ClanScrollButton(int x, int y, int width, int height, Component message, PressAction action,
                            int normalColor, int hoverColor, int borderColor, int textColor) {
        super(x, y, width, height, message);
        this.action = action;
        this.normalColor = normalColor;
        this.hoverColor = hoverColor;
        this.borderColor = borderColor;
        this.textColor = textColor;
    }

    @Override
    public void m_5691_() {
        // Presses are ignored while inactive, which is how ClanCreateScreen's length check blocks
        // sending; a null action is allowed and does nothing.
        if (this.f_93623_ && this.action != null) this.action.onPress(this);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_();
        int y = this.m_252907_();
        // The inactive state wins over hover, so an inactive button never shows hoverColor.
        int bg = !this.f_93623_ ? 0xFF3D3B38 : this.m_198029_() ? this.hoverColor : this.normalColor;
        int border = !this.f_93623_ ? 0xFF6A6256 : this.borderColor;
        int label = !this.f_93623_ ? 0xFFB7AEA2 : this.textColor;

        // Borda, preenchimento e destaques superior/inferior.
        g.m_280509_(x - 1, y - 1, x + this.f_93618_ + 1, y + this.f_93619_ + 1, 0xAA000000);
        g.m_280509_(x, y, x + this.f_93618_, y + this.f_93619_, border);
        g.m_280509_(x + 2, y + 2, x + this.f_93618_ - 2, y + this.f_93619_ - 2, bg);
        g.m_280509_(x + 4, y + 4, x + this.f_93618_ - 4, y + 5, 0x44FFFFFF);
        g.m_280509_(x + 4, y + this.f_93619_ - 5, x + this.f_93618_ - 4, y + this.f_93619_ - 4, 0x66000000);

        Font font = Minecraft.m_91087_().f_91062_;
        Component msg = this.m_6035_();
        // Centres the label: for width 155 and a 41-wide label, tx = x + 57; ty assumes an 8-pixel
        // text height, so a 24-high button puts the text at y + 8.
        int tx = x + (this.f_93618_ - font.m_92852_(msg)) / 2;
        int ty = y + (this.f_93619_ - 8) / 2;
        g.m_280614_(font, msg, tx, ty, label, false);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        this.m_168802_(output);
    }
}
