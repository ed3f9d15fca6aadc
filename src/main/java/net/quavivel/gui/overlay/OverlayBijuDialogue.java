/*
 * Draws a centred, fading dialogue panel for the biju line that BijuDialogueClientState reports
 * for the current game time. The overlay lambda gets that line, computes a fit scale against a
 * 640x360 layout and calls renderLine with logical width and height. renderLine wraps the
 * translated text to at most three rows and sizes the panel around the speaker and those rows. It
 * raises the panel when the hand-sign HUD state is present and draws every colour with the single
 * alpha from alpha(), applied through applyAlpha.
 */
package net.quavivel.gui.overlay;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.quavivel.client.BijuDialogueClientState;
import net.quavivel.client.NarutoPlayerAnimatorClient;
import net.quavivel.client.gui.QuavivelGuiScale;

public final class OverlayBijuDialogue {
    /**
     * Each colour's own top byte is replaced by applyAlpha, so these constants only supply RGB and
     * every layer fades together.
     */
    private static final int PANEL_BG = 0xBC080509;
    private static final int PANEL_EDGE = 0xE0201317;
    private static final int PANEL_INNER = 0x7A160B10;
    private static final int GOLD = 0xFFFFC766;
    private static final int SOFT_GOLD = 0xFFE8B86A;
    private static final int TEXT = 0xFFF4EEE5;
    private static final int SHADOW = 0xD8000000;

    /**
     * Returns early if any of the four client-state checks fails. It also returns early when no
     * line is current, so nothing is drawn between lines.
     */
    @OnlyIn(Dist.CLIENT)
    public static final IGuiOverlay BIJU_DIALOGUE = (gui, graphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) {
            return;
        }

        long now = mc.f_91073_.m_46467_();
        BijuDialogueClientState.Line line = BijuDialogueClientState.current(now);
        if (line == null) {
            return;
        }

        float scale = QuavivelGuiScale.fit(width, height, 640, 360);
        // Dividing by the scale gives the layout size before scaling, so renderLine can use fixed
        // pixel offsets; a 960-wide screen at scale 2 becomes 480. The floor of 1 keeps later
        // arithmetic from working on a zero size.
        int logicalWidth = Math.max(1, Math.round(width / scale));
        int logicalHeight = Math.max(1, Math.round(height / scale));

        // The scale is set between a push and a pop on the graphics pose stack, so it applies only
        // to this panel and does not reach later overlays.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        renderLine(graphics, mc, line, now, partialTick, logicalWidth, logicalHeight);
        graphics.m_280168_().m_85849_();
    };

    private static void renderLine(
        GuiGraphics graphics,
        Minecraft mc,
        BijuDialogueClientState.Line line,
        long gameTime,
        float partialTick,
        int width,
        int height
    ) {
        Font font = mc.f_91062_;
        Component speaker = Component.m_237115_(line.speakerKey());
        Component text = Component.m_237115_(line.lineKey());

        // The wrap width is width - 54 kept within 150..340. For example, width 300 gives 246, and
        // width 180 gives 126, which is raised to 150.
        int maxTextWidth = Math.max(150, Math.min(340, width - 54));
        List<FormattedCharSequence> wrapped = font.m_92923_(text, maxTextWidth);
        // If wrapping produces no rows there is nothing to show. That also stops the panel from
        // being sized only around the speaker.
        if (wrapped.isEmpty()) {
            return;
        }
        // Rows past the third are dropped without an ellipsis, which caps the panel height at
        // three rows.
        if (wrapped.size() > 3) {
            wrapped = wrapped.subList(0, 3);
        }

        int textWidth = font.m_92852_(speaker);
        for (FormattedCharSequence line0 : wrapped) {
            textWidth = Math.max(textWidth, font.m_92724_(line0));
        }

        // The panel width is the widest of the speaker and the rows, plus 42 of padding, kept to
        // the screen width minus 28. The 176 floor is applied last, so it wins even on screens
        // narrower than 204. For example, a text width of 200 gives 242.
        int panelWidth = Math.max(176, Math.min(width - 28, textWidth + 42));
        int lineHeight = font.f_92710_ + 2;
        // The height is a 26 px header, plus one lineHeight per row, plus 5 px at the bottom. Two
        // rows give 31 + 2 * lineHeight.
        int panelHeight = 26 + wrapped.size() * lineHeight + 5;
        boolean handSignsVisible = NarutoPlayerAnimatorClient.getLocalJutsuCastHudState() != null;
        // When the hand-sign HUD state is non-null, the bottom anchor moves 16 px higher (12 px on
        // screens of height 520 or less) to keep clear of it.
        int anchorBottom = handSignsVisible ? height - 132 : height - 116;
        if (height <= 520) {
            anchorBottom = handSignsVisible ? height - 108 : height - 96;
        }
        int x = (width - panelWidth) / 2;
        // The panel top is never placed above 18, even if that makes it overlap the anchor area on
        // very short screens.
        int y = Math.max(18, anchorBottom - panelHeight);
        int alpha = alpha(line, gameTime, partialTick);
        // The alpha is taken after layout but before any drawing. Alpha values of 3 or less skip
        // the draw entirely rather than drawing an invisible panel.
        if (alpha <= 3) {
            return;
        }

        int bg = applyAlpha(PANEL_BG, alpha);
        int inner = applyAlpha(PANEL_INNER, alpha);
        int edge = applyAlpha(PANEL_EDGE, alpha);
        int gold = applyAlpha(GOLD, alpha);
        int softGold = applyAlpha(SOFT_GOLD, alpha);
        int textColor = applyAlpha(TEXT, alpha);
        int shadow = applyAlpha(SHADOW, alpha);

        // The fill order matters because later fills cover earlier ones: the drop shadow is offset
        // 3 px, then the body, the inset inner panel, 1 px top and bottom edges, and 2 px gold
        // side bars. Last comes a divider under the speaker, inset 10 px.
        graphics.m_280509_(x + 3, y + 3, x + panelWidth + 3, y + panelHeight + 3, shadow);
        graphics.m_280509_(x, y, x + panelWidth, y + panelHeight, bg);
        graphics.m_280509_(x + 3, y + 3, x + panelWidth - 3, y + panelHeight - 3, inner);
        graphics.m_280509_(x, y, x + panelWidth, y + 1, edge);
        graphics.m_280509_(x, y + panelHeight - 1, x + panelWidth, y + panelHeight, edge);
        graphics.m_280509_(x, y, x + 2, y + panelHeight, gold);
        graphics.m_280509_(x + panelWidth - 2, y, x + panelWidth, y + panelHeight, gold);
        graphics.m_280509_(x + 10, y + 17, x + panelWidth - 10, y + 18, softGold);

        int speakerX = x + (panelWidth - font.m_92852_(speaker)) / 2;
        graphics.m_280614_(font, speaker, speakerX, y + 6, gold, true);

        int textY = y + 23;
        for (FormattedCharSequence row : wrapped) {
            int lineX = x + 16;
            graphics.m_280649_(font, row, lineX, textY, textColor, true);
            textY += lineHeight;
        }
    }

    /**
     * The fade uses game time plus partialTick, so it is smooth between ticks. It fades in over 7
     * ticks and out over the last 11. For example, age 3.5 gives 0.5, which rounds to 128. Times
     * before startTick or after endTick clamp to 0.
     */
    private static int alpha(BijuDialogueClientState.Line line, long gameTime, float partialTick) {
        float now = gameTime + partialTick;
        float age = now - line.startTick();
        float remaining = line.endTick() - now;
        float fadeIn = Math.min(1.0F, age / 7.0F);
        float fadeOut = Math.min(1.0F, remaining / 11.0F);
        float value = Math.max(0.0F, Math.min(1.0F, Math.min(fadeIn, fadeOut)));
        return Math.round(255.0F * value);
    }

    /**
     * This keeps the low 24 RGB bits and ORs in the alpha, clamped to 0..255, as the top byte. For
     * example, PANEL_BG with alpha 128 becomes 0x80080509.
     */
    private static int applyAlpha(int argb, int alpha) {
        int clamped = Math.max(0, Math.min(255, alpha));
        return (clamped << 24) | (argb & 0x00FFFFFF);
    }

    private OverlayBijuDialogue() {
    }
}
