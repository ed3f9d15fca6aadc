/*
 * Shared palette of ARGB colour constants and small drawing helpers for the ninja card screens.
 * Framed boxes and lines are built from filled rectangles, and alpha rewrites the top byte of a
 * colour.
 */
package net.quavivel.client.gui.ninjacard;

import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;

public final class NinjaCardTheme {
    public static final int BACKDROP = 0x99000000;
    public static final int PAPER = 0xE61C1711;
    public static final int PAPER_DARK = 0xF013100C;
    public static final int PANEL = 0xC9292118;
    public static final int PANEL_SOFT = 0xA83A2D20;
    public static final int BORDER = 0xFF9C7A42;
    public static final int BORDER_DARK = 0xFF4F3920;
    public static final int GOLD = 0xFFE2BD68;
    public static final int GOLD_SOFT = 0xFFC99745;
    public static final int INK = 0xFFF2E7D0;
    public static final int MUTED = 0xFFB7A484;
    public static final int RED = 0xFF8F2F2A;
    public static final int CHAKRA = 0xFF3EB7D8;
    public static final int HEALTH = 0xFFB4473E;
    public static final int SENJUTSU = 0xFF6FCF8C;
    public static final int LOCKED = 0xFF5D5347;
    public static final int RADAR_FILL = 0x6643B7D8;
    public static final int RADAR_EDGE = 0xCCF0C46B;

    private NinjaCardTheme() {
    }

    /**
     * Fills the box, then draws the outer frame in BORDER_DARK and a second frame one pixel inside
     * it, so both frames lie within the w by h box.
     */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, PANEL);
        border(g, x, y, w, h, BORDER_DARK);
        border(g, x + 1, y + 1, w - 2, h - 2, 0x665E4426);
    }

    /**
     * Draws four one-pixel strips (top row, bottom row, left column, right column), all inside the
     * w by h box; the corners are covered twice.
     */
    public static void border(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * A zero-length line becomes a single pixel; otherwise a one-pixel strip is drawn along the x
     * axis after translating to the start point and rotating by atan2(dy, dx).
     */
    public static void line(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        if (dx == 0 && dy == 0) {
            g.m_280509_(x1, y1, x1 + 1, y1 + 1, color);
            return;
        }
        // The length rounds up and never drops below 1; from (0,0) to (3,4) it is 5, and the strip
        // is 6 long, so the end pixel is covered as well.
        int length = Math.max(1, (int) Math.ceil(Math.sqrt((double) dx * dx + (double) dy * dy)));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x1, y1, 0.0F);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) Math.atan2(dy, dx)));
        g.m_280509_(0, 0, length + 1, 1, color);
        g.m_280168_().m_85849_();
    }

    /**
     * The alpha is clamped to 0 to 255 and placed in the top byte while the RGB bits are kept; an
     * alpha of 300 becomes 255 and -5 becomes 0.
     */
    public static int alpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }
}
