// Stand-in for net.minecraft.network.chat.TextColor (Minecraft 1.20.1): an RGB text colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    /** fromRgb */
    public static TextColor m_131266_(int rgb) { return new TextColor(rgb); }

    /** fromLegacyFormat: null for a style format */
    public static TextColor m_131270_(ChatFormatting format) {
        Integer color = format.m_126665_();
        return format.m_126664_() && color != null ? new TextColor(color) : null;
    }


    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return value; }
    /**
     * Always hex here; the game's toString gives a named colour's name, such as "red".
     */
    @Override public String toString() { return String.format("#%06X", value); }
}
