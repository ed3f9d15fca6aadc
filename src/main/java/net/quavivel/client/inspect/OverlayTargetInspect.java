package net.quavivel.client.inspect;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.quavivel.inspect.DojutsuEye;
import net.quavivel.inspect.InspectRelation;
import net.quavivel.inspect.InspectRow;
import net.quavivel.inspect.InspectSnapshot;

/** Intel panel for the ninja you are looking at (see {@link InspectClientState}). */
public final class OverlayTargetInspect {

    private static final int PAD = 5;
    private static final int ACCENT_W = 2;
    private static final int ROW_H = 10;
    private static final int HEADER_GAP = 3;
    /** Default gap from the screen's left edge. */
    private static final int DEFAULT_MARGIN = 8;

    /** Exit drift: the panel slides this many px LEFT over the fade-out. */
    private static final float EXIT_DRIFT = 5F;

    private static final int BACKDROP = 0x0E1216;
    private static final int LABEL = 0x9AA4AC;

    /**
     * Compared by reference, so an equal but new snapshot instance still rebuilds the layout.
     */
    private static InspectSnapshot cachedFor;
    private static String cachedLanguage;
    private static String[] cachedLabels = new String[0];
    private static String[] cachedValues = new String[0];
    private static int cachedW;
    private static int cachedH;
    private static boolean cachedFigure;
    private static String cachedTitle = "";
    private static int cachedTitleColor = -1;

    /** Rebuild the static layout (strings, width/height, title) only for a new snapshot or language. */
    private static void ensureCache(Font font, InspectSnapshot snapshot) {
        // The language is part of the cache key because the title and labels come from translation
        // keys.
        String language = Minecraft.m_91087_().f_91066_.f_92075_;
        if (cachedFor == snapshot && Objects.equals(cachedLanguage, language)) {
            return;
        }
        cachedFor = snapshot;
        cachedLanguage = language;
        DojutsuEye eye = snapshot.eye();
        // Resolve the title ONCE (never per frame): a no-eye target shows its name;
        // a Sharingan with tomoe shows the tomoe count; any other eye shows its name.
        if (eye.isNone()) {
            cachedTitle = snapshot.name();
        } else if (eye == DojutsuEye.SHARINGAN && snapshot.tomoe() > 0) {
            cachedTitle = Component
                    .m_237110_("hud.quavivel.inspect.eye.sharingan.tomoe", new Object[]{snapshot.tomoe()})
                    .getString();
        } else {
            cachedTitle = Component.m_237115_(eye.nameKey()).getString();
        }
        // A no-eye target's title takes the relation tint when it has one.
        cachedTitleColor = eye.isNone()
                ? (snapshot.relation().hasColor() ? snapshot.relation().color() : snapshot.accent())
                : eye.color();
        // Label and value arrays are rebuilt together and always have one entry per row of
        // cachedFor.
        int rows = snapshot.rows().size();
        cachedLabels = new String[rows];
        cachedValues = new String[rows];
        int contentW = font.m_92895_(cachedTitle);
        for (int i = 0; i < rows; i++) {
            InspectRow row = snapshot.rows().get(i);
            String label = row.hasLabel() ? Component.m_237115_(row.label()).getString() + ": " : "";
            String value = row.valueIsKey()
                    ? Component.m_237115_(row.value()).getString()
                    : row.value();
            cachedLabels[i] = label;
            cachedValues[i] = value;
            // The panel is sized to its widest line: the title, or one row's label plus value.
            contentW = Math.max(contentW, font.m_92895_(label) + font.m_92895_(value));
        }
        // A mask of -1 means no figure; 0 draws the figure with every gate open.
        cachedFigure = snapshot.tenketsuMask() != -1;
        // Example with content 60 and figure: 5 + 2 + 60 + 58 + 8 + 5 = 138 px.
        cachedW = PAD + ACCENT_W + contentW + (cachedFigure ? TenketsuFigure.WIDTH + TenketsuFigure.GAP : 0) + PAD;
        int bodyH = rows == 0 ? 0 : HEADER_GAP + rows * ROW_H;
        if (cachedFigure) {
            // The body is at least as tall as the figure, even when there are few or no rows.
            bodyH = Math.max(bodyH, TenketsuFigure.HEIGHT + HEADER_GAP);
        }
        cachedH = PAD + font.f_92710_ + bodyH + PAD;
    }

    /** The overlay callback. */
    public static final IGuiOverlay TARGET_INSPECT = (gui, graphics, partialTick, width, height) -> {
        render(graphics, width, height);
    };

    private OverlayTargetInspect() {
    }

    private static void render(GuiGraphics graphics, int screenWidth, int screenHeight) {
        float alpha = InspectClientState.alpha();
        // Near-zero alpha is skipped, because argb() would still draw at its minimum alpha of 6.
        if (alpha <= 0.02F) {
            return;
        }
        InspectSnapshot snapshot = InspectClientState.snapshot();
        if (snapshot.isEmpty()) {
            return;
        }
        Font font = Minecraft.m_91087_().f_91062_;
        ensureCache(font, snapshot);
        int panelW = cachedW;
        int panelH = cachedH;
        // Default anchor: left margin, vertically centred; a placed HUD uses its stored position.
        int x = InspectHudLayout.isPlaced() ? InspectHudLayout.x() : defaultX();
        int y = InspectHudLayout.isPlaced() ? InspectHudLayout.y() : defaultY(screenHeight, panelH);
        // Exit animation: as it fades out the card slides a little LEFT; 0 while on
        // target / mid-hold.
        float drift = InspectClientState.exitProgress() * EXIT_DRIFT;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(-drift, 0F, 0F);
        draw(graphics, font, snapshot, x, y, panelW, panelH, alpha);
        graphics.m_280168_().m_85849_();
    }

    /** Panel width for the layout editor's size math. */
    public static int panelWidth(Font font, InspectSnapshot snapshot) {
        ensureCache(font, snapshot);
        return cachedW;
    }

    /** Panel height for the layout editor's size math and clamping. */
    public static int panelHeight(Font font, InspectSnapshot snapshot) {
        ensureCache(font, snapshot);
        return cachedH;
    }

    /** Default anchor: the left margin. */
    public static int defaultX() {
        return DEFAULT_MARGIN;
    }

    /** Default anchor: vertically centred on the screen. */
    public static int defaultY(int screenHeight, int panelH) {
        return (screenHeight - panelH) / 2;
    }

    /** A canned sample card for the layout editor (no live target to show). */
    private static final InspectSnapshot PREVIEW = new InspectSnapshot(-2,
            "Sasuke", 0xFF8FD5FF,
            List.of(InspectRow.literal("hud.quavivel.inspect.chakra", "150 / 150", 0xFF5FC8F0)),
            -1, DojutsuEye.NONE.ordinal(), InspectRelation.NEUTRAL.ordinal(), 0);

    /** The canned sample card shown while editing the HUD layout. */
    public static InspectSnapshot previewSnapshot() {
        return PREVIEW;
    }

    /** Draw the preview card with its top-left at ({@code x}, {@code y}). */
    public static void renderPreview(GuiGraphics graphics, Font font, int x, int y) {
        InspectSnapshot preview = previewSnapshot();
        draw(graphics, font, preview, x, y, panelWidth(font, preview), panelHeight(font, preview), 1.0F);
    }

    /** Card at ({@code x}, {@code y}); {@code alpha} fades the whole card (0 = invisible). */
    public static void draw(GuiGraphics graphics, Font font, InspectSnapshot snapshot,
                            int x, int y, int panelW, int panelH, float alpha) {
        // Refills the cache for this snapshot, so the preview and the live card may swap the
        // shared cache each frame.
        ensureCache(font, snapshot);
        DojutsuEye eye = snapshot.eye();
        // Accent: the relation tint when present, else the snapshot accent (no eye)
        // or the eye colour.
        int accent = snapshot.relation().hasColor() ? snapshot.relation().color()
                : (eye.isNone() ? snapshot.accent() : eye.color());

        // Backdrop is kept a little translucent, at 86% of the card alpha.
        graphics.m_280509_(x, y, x + panelW, y + panelH, argb(eye.backdrop(), alpha * 0.86F));
        graphics.m_280509_(x, y, x + ACCENT_W, y + panelH, withAlpha(accent, alpha));

        int textX = x + ACCENT_W + PAD;
        int cursorY = y + PAD;
        graphics.m_280056_(font, cachedTitle, textX, cursorY, withAlpha(cachedTitleColor, alpha), false);
        cursorY += font.f_92710_ + HEADER_GAP;

        int labelColor = argb(LABEL, alpha);
        // The loop runs on the cached arrays, which ensureCache() just built from this same
        // snapshot's rows.
        for (int i = 0; i < cachedValues.length; i++) {
            InspectRow row = snapshot.rows().get(i);
            String label = cachedLabels[i];
            int valueX = textX;
            if (!label.isEmpty()) {
                graphics.m_280056_(font, label, textX, cursorY, labelColor, false);
                valueX += font.m_92895_(label);
            }
            graphics.m_280056_(font, cachedValues[i], valueX, cursorY, withAlpha(row.color(), alpha), false);
            cursorY += ROW_H;
        }
        // Tenketsu gate figure pinned to the panel's right edge.
        if (cachedFigure) {
            // Placed right after the header gap, at the same height as the first row.
            TenketsuFigure.draw(graphics, x + panelW - PAD - TenketsuFigure.WIDTH,
                    y + PAD + font.f_92710_ + HEADER_GAP, snapshot.tenketsuMask(), alpha);
        }
    }

    /** Pack {@code 0xRRGGBB} + {@code alpha} into {@code 0xAARRGGBB}, clamping to {@code 6..255}
     *  alpha so a faint panel is never fully invisible. */
    private static int argb(int rgb, float alpha) {
        // Example: alpha 0.5 gives round(127.5) = 128, so 0x80 in the top byte.
        int a = Math.max(6, Math.min(255, Math.round(alpha * 255F)));
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /** Multiply an existing {@code 0xAARRGGBB} colour's own alpha by {@code alpha} (clamped to {@code 6..255}). */
    private static int withAlpha(int color, float alpha) {
        // A colour given without an alpha byte (top byte 0) counts as opaque instead of invisible.
        int base = (color >>> 24) & 0xFF;
        float a = (base == 0 ? 255 : base) / 255F * alpha;
        return argb(color & 0xFFFFFF, a);
    }
}
