/*
 * Draws a button entirely with flat rectangles and text, styled by a Style value and decorated by
 * an optional Marker icon. Rendering takes base and border colours from the style, replaces them
 * when f_93623_ is false or m_198029_ is true, and then again for selection. It then draws a
 * shadow, fill and outline, and fits the label beside any marker drawn through NYDOAdminGuiTheme.
 */
package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Shared button widget for the admin screens. */
public final class NYDOAdminButton extends Button {
    private final Style style;
    private boolean selected;
    private Marker marker = Marker.NONE;

    public enum Style { PRIMARY, SECONDARY, SUCCESS, DANGER, TAB, CHOICE }

    public enum Marker { NONE, COMPLETE, WARNING }

    public NYDOAdminButton(int x, int y, int width, int height, Component message, OnPress onPress, Style style) {
        super(x, y, width, height, message, onPress, f_252438_);
        // A null style becomes SECONDARY, so the style switches never see null.
        this.style = style == null ? Style.SECONDARY : style;
    }

    /**
     * Chaining forms of the setters below, for use while building the button; a null marker
     * becomes NONE here too.
     */
    public NYDOAdminButton selected(boolean value) { selected = value; return this; }

    public NYDOAdminButton marker(Marker value) { marker = value == null ? Marker.NONE : value; return this; }

    public void setSelected(boolean value) { selected = value; }

    public void setMarker(Marker value) { marker = value == null ? Marker.NONE : value; }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_();
        int y = this.m_252907_();
        int base = background();
        int border = border();
        // When f_93623_ is false the button is grey whatever the hover state; selection, checked
        // afterwards, overrides both the grey and the hover colours.
        if (!f_93623_) {
            base = 0xFFB3B8B9;
            border = 0xFF8B959A;
        } else if (m_198029_()) {
            base = brighten(base);
            border = 0xFFD8A447;
        }
        if (selected) {
            base = 0xFF3E789D;
            border = 0xFF43AFAE;
        }
        graphics.m_280509_(x + 2, y + 2, x + this.f_93618_ + 2, y + this.f_93619_ + 2, 0x30000000);
        graphics.m_280509_(x, y, x + this.f_93618_, y + this.f_93619_, base);
        graphics.m_280637_(x, y, this.f_93618_, this.f_93619_, border);
        Font font = Minecraft.m_91087_().f_91062_;
        // Reserves 22 pixels for a marker, else 8, plus 8 more; a 100-wide button with a marker
        // truncates its label to 70 pixels, and the width never drops below 8.
        int markerSpace = marker == Marker.NONE ? 8 : 22;
        int textWidth = Math.max(8, this.f_93618_ - markerSpace - 8);
        String text = font.m_92834_(m_6035_().getString(), textWidth);
        int textColor = textColor(base);
        // The label is centred on the full width, then moved 5 pixels right to clear the marker.
        int textX = x + (this.f_93618_ - font.m_92895_(text)) / 2 + (marker == Marker.NONE ? 0 : 5);
        graphics.m_280056_(font, text, textX, y + (this.f_93619_ - 8) / 2, textColor, false);
        if (marker == Marker.COMPLETE) {
            NYDOAdminGuiTheme.drawCheck(graphics, x + 7, y + (this.f_93619_ - 10) / 2, selected ? 0xFFF7F2E8 : 0xFF3D8A64);
        } else if (marker == Marker.WARNING) {
            NYDOAdminGuiTheme.drawWarning(graphics, x + 6, y + (this.f_93619_ - 11) / 2, 0xFFD8A447);
        }
    }

    private int background() {
        return switch (style) {
            case PRIMARY -> 0xFF3E789D;
            case SUCCESS -> 0xFF18734A;
            case DANGER -> 0xFFA9434B;
            case TAB -> 0xFF203646;
            case CHOICE -> 0xFFEDF4F5;
            case SECONDARY -> 0xFFD7E7E7;
        };
    }

    private int border() {
        return switch (style) {
            case PRIMARY -> 0xFF43AFAE;
            case SUCCESS -> 0xFF3D8A64;
            case DANGER -> 0xFFC9675D;
            default -> 0xFF5B7F8A;
        };
    }

    /**
     * Chooses by style and selection only: light text on the dark styles or when selected (blue
     * fill), dark text otherwise.
     */
    private int textColor(int background) {
        if (style == Style.PRIMARY || style == Style.SUCCESS || style == Style.DANGER
                || style == Style.TAB || selected) return 0xFFF7F2E8;
        return 0xFF24323B;
    }

    /**
     * Adds 20 to each channel, capped at 255, and forces full alpha: 0xFF3E789D becomes
     * 0xFF528CB1, while CHOICE's 0xFFEDF4F5 clamps to 0xFFFFFFFF.
     */
    private static int brighten(int color) {
        int r = Math.min(255, ((color >> 16) & 0xFF) + 20);
        int g = Math.min(255, ((color >> 8) & 0xFF) + 20);
        int b = Math.min(255, (color & 0xFF) + 20);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
