/*
 * Holds the ARGB palette and stateless drawing helpers that admin screens and NYDOAdminButton
 * combine into backdrops, windows, cards, headings, wrapped text and small pixel icons. The
 * helpers can be called in any order; later calls paint over earlier ones. NYDOAdminButton repeats
 * several of these colour values as literals, so changing a constant here does not recolour that
 * button.
 */
package net.quavivel.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Shared colours and drawing helpers for the admin screens. */
public final class NYDOAdminGuiTheme {
    public static final int BACKDROP = 0xFF07111F;
    public static final int BACKDROP_GLOW = 0xFF10253A;
    public static final int WINDOW = 0xFFF3EFE7;
    public static final int WINDOW_SHADOW = 0xB0000000;
    public static final int HEADER = 0xFF263F52;
    public static final int NAV = 0xFF203646;
    public static final int CARD = 0xFFFBFAF6;
    public static final int CARD_ALT = 0xFFEDF4F5;
    public static final int BORDER = 0xFF5B7F8A;
    public static final int BORDER_SOFT = 0xFFA9BDC0;
    public static final int TEXT = 0xFF24323B;
    public static final int TEXT_LIGHT = 0xFFF7F2E8;
    public static final int MUTED = 0xFF586A73;
    public static final int CYAN = 0xFF43AFAE;
    public static final int BLUE = 0xFF3E789D;
    public static final int GOLD = 0xFFD8A447;
    public static final int GREEN = 0xFF3D8A64;
    public static final int CORAL = 0xFFC9675D;
    public static final int RED = 0xFFA9434B;
    public static final int DISABLED = 0xFF8B959A;

    public static void drawBackdrop(GuiGraphics graphics, int width, int height) {
        // Three two-colour fills: a faint tint over the whole screen, an 18-pixel top strip going
        // from alpha 0x70 to clear, and a 36-pixel bottom strip going from clear to alpha 0x68.
        graphics.m_280024_(0, 0, width, height, 0x1806111F, 0x5206111F);
        graphics.m_280024_(0, 0, width, 18, 0x702BB8C6, 0x002BB8C6);
        graphics.m_280024_(0, height - 36, width, height, 0x00163A59, 0x68163A59);
    }

    /**
     * Content should start at y + 41 or lower: the header covers the first 38 rows and a cyan rule
     * the next three, with the title at (18, 14) inside the header.
     */
    public static void drawWindow(GuiGraphics graphics, int x, int y, int width, int height, Component title, Font font) {
        // The shadow is offset 5 right and 6 down and painted first, so the body covers all of it
        // except the lower-right edge.
        graphics.m_280509_(x + 5, y + 6, x + width + 5, y + height + 6, WINDOW_SHADOW);
        graphics.m_280509_(x, y, x + width, y + height, WINDOW);
        graphics.m_280637_(x, y, width, height, BORDER);
        graphics.m_280509_(x, y, x + width, y + 38, HEADER);
        graphics.m_280509_(x, y + 38, x + width, y + 41, CYAN);
        graphics.m_280614_(font, title, x + 18, y + 14, TEXT_LIGHT, false);
    }

    public static void drawNav(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.m_280509_(x, y, x + width, y + height, NAV);
        graphics.m_280637_(x, y, width, height, BORDER);
    }

    public static void drawCard(GuiGraphics graphics, int x, int y, int width, int height, boolean alternate) {
        graphics.m_280509_(x + 2, y + 3, x + width + 2, y + height + 3, 0x30000000);
        graphics.m_280509_(x, y, x + width, y + height, alternate ? CARD_ALT : CARD);
        graphics.m_280637_(x, y, width, height, BORDER_SOFT);
    }

    public static void drawSectionTitle(GuiGraphics graphics, Font font, Component title, int x, int y, int width, int accent) {
        // Draws a 2-pixel accent underline at rows 11 and 12 and a 5-pixel accent block down the
        // left side, with the title 10 pixels in.
        graphics.m_280509_(x, y + 11, x + width, y + 13, accent);
        graphics.m_280509_(x, y, x + 5, y + 13, accent);
        graphics.m_280614_(font, title, x + 10, y + 2, TEXT, false);
    }

    /**
     * Returns the y just below the last line, using a fixed 10-pixel line step; three lines
     * starting at 50 return 80, and text that yields no lines returns y unchanged.
     */
    public static int drawWrapped(GuiGraphics graphics, Font font, Component text, int x, int y, int width, int color) {
        int lineY = y;
        for (FormattedCharSequence line : font.m_92923_(text, width)) {
            graphics.m_280649_(font, line, x, lineY, color, false);
            lineY += 10;
        }
        return lineY;
    }

    public static void drawCentered(GuiGraphics graphics, Font font, Component text, int centerX, int y, int color) {
        graphics.m_280614_(font, text, centerX - font.m_92852_(text) / 2, y, color, false);
    }

    /**
     * Five overlapping blocks stepping up and right form a check mark 11 wide and 9 tall;
     * NYDOAdminButton centres it as if it were 10 tall.
     */
    public static void drawCheck(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x, y + 4, x + 3, y + 7, color);
        graphics.m_280509_(x + 2, y + 6, x + 5, y + 9, color);
        graphics.m_280509_(x + 4, y + 4, x + 7, y + 8, color);
        graphics.m_280509_(x + 6, y + 2, x + 9, y + 6, color);
        graphics.m_280509_(x + 8, y, x + 11, y + 4, color);
    }

    /**
     * Three blocks widening downward form a 12 by 11 triangle, overpainted with a TEXT_LIGHT
     * stroke and dot.
     */
    public static void drawWarning(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x + 4, y, x + 8, y + 7, color);
        graphics.m_280509_(x + 2, y + 4, x + 10, y + 9, color);
        graphics.m_280509_(x, y + 8, x + 12, y + 11, color);
        graphics.m_280509_(x + 5, y + 3, x + 7, y + 7, TEXT_LIGHT);
        graphics.m_280509_(x + 5, y + 8, x + 7, y + 10, TEXT_LIGHT);
    }

    /**
     * Two crossed rectangles make a 12 by 12 square with notched corners, overpainted with a
     * TEXT_LIGHT dot and stem.
     */
    public static void drawInfo(GuiGraphics graphics, int x, int y, int color) {
        graphics.m_280509_(x + 2, y, x + 10, y + 12, color);
        graphics.m_280509_(x, y + 2, x + 12, y + 10, color);
        graphics.m_280509_(x + 5, y + 2, x + 7, y + 4, TEXT_LIGHT);
        graphics.m_280509_(x + 5, y + 5, x + 7, y + 10, TEXT_LIGHT);
    }

    private NYDOAdminGuiTheme() {}
}
