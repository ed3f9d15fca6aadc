/*
 * Draws a button as a flat box in a given colour with a drop shadow and border, brightened and
 * gold-bordered while hovered, with its caption clipped and centred in dark or light text chosen
 * from the brightness of that colour.
 */
package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class NYDODialogueChoiceButton extends Button {
    private final int color;

    NYDODialogueChoiceButton(int x, int y, int w, int h, Component message, OnPress press, int color) {
        // The alpha byte is stripped here and forced back to opaque when drawing, so any alpha in
        // the argument is ignored.
        super(x, y, w, h, message, press, Button.f_252438_); this.color = color & 0x00FFFFFF;
    }
    @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int base = 0xFF000000 | color; if (this.m_198029_()) base = brighten(base);
        int border = this.m_198029_() ? 0xFFFFC64A : 0xFF287B8E;
        g.m_280509_(this.m_252754_() + 2, this.m_252907_() + 2, this.m_252754_() + this.f_93618_ + 2,
                this.m_252907_() + this.f_93619_ + 2, 0x30000000);
        g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_,
                this.m_252907_() + this.f_93619_, base);
        g.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, border);
        Font font = Minecraft.m_91087_().f_91062_;
        String text = font.m_92834_(this.m_6035_().getString(), Math.max(8, this.f_93618_ - 16));
        // Weighted brightness on a scale of 255,000, so 145,000 is about 145 out of 255: pure
        // yellow gives 225,930 and dark text, pure blue gives 29,070 and light text. It uses the
        // colour before hover brightening.
        int luminance = ((color >> 16) & 255) * 299 + ((color >> 8) & 255) * 587 + (color & 255) * 114;
        int textColor = luminance >= 145_000 ? 0xFF10252D : 0xFFF4FFFF;
        g.m_280056_(font, text, this.m_252754_() + (this.f_93618_ - font.m_92895_(text)) / 2,
                this.m_252907_() + (this.f_93619_ - 8) / 2, textColor, false);
    }
    /**
     * Adds 24 to each channel and caps at 255, so a channel of 0xF0 becomes 0xFF, not 0x108.
     */
    private static int brighten(int color) {
        int r = Math.min(255, ((color >> 16) & 255) + 24);
        int gg = Math.min(255, ((color >> 8) & 255) + 24);
        int b = Math.min(255, (color & 255) + 24); return 0xFF000000 | (r << 16) | (gg << 8) | b;
    }
}
