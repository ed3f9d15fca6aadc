/*
 * Draws a result panel for a biju chakra trade, using the entry that BijuTradeHudClientState
 * reports for the current game time. The overlay lambda scales to a 640x360 fit and passes logical
 * dimensions to render. render lays out the panel, picks text and colours from entry.status() (0
 * success, 2 cooldown, 3 blocked, anything else rejected) and always ends with a footer of chance,
 * requests, threshold and strain. Success shows a draining blue bar with remaining seconds and the
 * chakra granted. Other statuses show one secondary line in place of the bar. Every colour shares
 * the single fade alpha computed by alpha().
 */
package net.quavivel.gui.overlay;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.quavivel.client.BijuTradeHudClientState;
import net.quavivel.client.gui.QuavivelGuiScale;

public final class OverlayBijuTradeHud {
    /**
     * Only the RGB of these constants survives. applyAlpha swaps in the per-frame alpha, so the
     * top bytes here have no effect on what is drawn.
     */
    private static final int BG = 0xB909070A;
    private static final int INNER = 0x78180A0E;
    private static final int EDGE = 0xD934171D;
    private static final int GOLD = 0xFFFFC766;
    private static final int RED = 0xFFDC3B3B;
    private static final int BLUE = 0xFF53A9FF;
    private static final int TEXT = 0xFFF6EFE8;
    private static final int MUTED = 0xFFCDBCA8;
    private static final int SHADOW = 0xD0000000;
    private static final int GREEN = 0xFF6FE07D;

    /**
     * Returns early if any of the four client-state checks fails, or if no entry is current. Then
     * it scales inside a pose push and pop so the scale affects only this panel.
     */
    @OnlyIn(Dist.CLIENT)
    public static final IGuiOverlay BIJU_TRADE = (gui, graphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) {
            return;
        }

        long now = mc.f_91073_.m_46467_();
        BijuTradeHudClientState.Entry entry = BijuTradeHudClientState.current(now);
        if (entry == null) {
            return;
        }

        float scale = QuavivelGuiScale.fit(width, height, 640, 360);
        int logicalWidth = Math.max(1, Math.round(width / scale));
        int logicalHeight = Math.max(1, Math.round(height / scale));

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        render(graphics, mc, entry, now, partialTick, logicalWidth, logicalHeight);
        graphics.m_280168_().m_85849_();
    };

    private static void render(
        GuiGraphics graphics,
        Minecraft mc,
        BijuTradeHudClientState.Entry entry,
        long gameTime,
        float partialTick,
        int width,
        int height
    ) {
        Font font = mc.f_91062_;
        int panelWidth = 184;
        // Success is 8 px taller, which leaves room for the bar and stat row above the footer.
        int panelHeight = entry.status() == 0 ? 66 : 58;
        int x = width - panelWidth - 16;
        int y = height - 178;
        // Logical widths under 520 centre the panel and drop it 8 px. The later max keeps the top
        // at 20 or lower on short screens.
        if (width < 520) {
            x = (width - panelWidth) / 2;
            y = height - 170;
        }
        y = Math.max(20, y);

        int alpha = alpha(entry, gameTime, partialTick);
        // Alpha of 4 or less means the fade is nearly done, so nothing is drawn.
        if (alpha <= 4) {
            return;
        }

        int bg = applyAlpha(BG, alpha);
        int inner = applyAlpha(INNER, alpha);
        int edge = applyAlpha(EDGE, alpha);
        int gold = applyAlpha(GOLD, alpha);
        int red = applyAlpha(RED, alpha);
        int blue = applyAlpha(BLUE, alpha);
        int text = applyAlpha(TEXT, alpha);
        int muted = applyAlpha(MUTED, alpha);
        int shadow = applyAlpha(SHADOW, alpha);
        int green = applyAlpha(GREEN, alpha);

        graphics.m_280509_(x + 3, y + 3, x + panelWidth + 3, y + panelHeight + 3, shadow);
        graphics.m_280509_(x, y, x + panelWidth, y + panelHeight, bg);
        graphics.m_280509_(x + 3, y + 3, x + panelWidth - 3, y + panelHeight - 3, inner);
        graphics.m_280509_(x, y, x + panelWidth, y + 1, edge);
        graphics.m_280509_(x, y + panelHeight - 1, x + panelWidth, y + panelHeight, edge);
        graphics.m_280509_(x, y, x + 2, y + panelHeight, gold);
        // The right side bar doubles as a success marker: blue for status 0 and red for every
        // other status.
        graphics.m_280509_(x + panelWidth - 2, y, x + panelWidth, y + panelHeight, entry.status() == 0 ? blue : red);

        Component title = Component.m_237115_("hud.quavivel.biju_trade.title");
        graphics.m_280614_(font, title, x + 10, y + 7, gold, true);
        graphics.m_280614_(font, status(entry), x + 10, y + 20, statusColor(entry, green, red, blue, text), true);

        if (entry.status() == 0) {
            int activeLeft = entry.remainingActiveTicks(gameTime);
            // The total is floored at 1 to avoid a divide by zero, and progress is clamped to
            // 0..1. For example, 60 ticks left of 240 fills 41 of the 164 px bar (40.99 rounded).
            int total = Math.max(1, entry.activeTicks());
            float progress = Math.max(0.0F, Math.min(1.0F, activeLeft / (float)total));
            int barX = x + 10;
            int barY = y + 36;
            int barW = panelWidth - 20;
            graphics.m_280509_(barX, barY, barX + barW, barY + 5, applyAlpha(0xFF2C171D, alpha));
            graphics.m_280509_(barX, barY, barX + Math.round(barW * progress), barY + 5, blue);

            // Dividing by 20 ticks per second with Locale.ROOT gives a '.' separator on every
            // locale. For example, 60 ticks shows as 3.0s.
            String seconds = String.format(Locale.ROOT, "%.1fs", activeLeft / 20.0F);
            graphics.m_280614_(font, Component.m_237110_("hud.quavivel.biju_trade.duration", seconds), x + 10, y + 45, muted, true);
            graphics.m_280614_(font, Component.m_237110_("hud.quavivel.biju_trade.chakra", entry.chakraGranted()), x + 103, y + 45, text, true);
        } else {
            // Without the bar, the secondary line takes the bar's y + 36 row, just above the
            // footer.
            graphics.m_280614_(font, secondary(entry), x + 10, y + 36, muted, true);
        }

        // The footer is placed 12 px above the panel bottom, so it follows the height choice: y +
        // 54 on success and y + 46 otherwise. It takes four arguments in this order:
        // chancePercent, requests, threshold, strain.
        Component footer = Component.m_237110_("hud.quavivel.biju_trade.footer",
            entry.chancePercent(), entry.requests(), entry.threshold(), entry.strain());
        graphics.m_280614_(font, footer, x + 10, y + panelHeight - 12, muted, false);
    }

    /**
     * Status 1, and any number not listed, shows as rejected. Only cooldown passes an argument,
     * cooldownSeconds.
     */
    private static Component status(BijuTradeHudClientState.Entry entry) {
        return switch (entry.status()) {
            case 0 -> Component.m_237115_("hud.quavivel.biju_trade.status.success");
            case 2 ->
                Component.m_237110_("hud.quavivel.biju_trade.status.cooldown", entry.cooldownSeconds());
            case 3 -> Component.m_237115_("hud.quavivel.biju_trade.status.blocked");
            default -> Component.m_237115_("hud.quavivel.biju_trade.status.rejected");
        };
    }

    /**
     * This is only called for non-zero statuses, so the final return covers status 1 and unlisted
     * values. It shows the rejected text with powerPenaltyPercent.
     */
    private static Component secondary(BijuTradeHudClientState.Entry entry) {
        if (entry.status() == 2) {
            return Component.m_237115_("hud.quavivel.biju_trade.secondary.cooldown");
        }
        if (entry.status() == 3) {
            return Component.m_237115_("hud.quavivel.biju_trade.secondary.blocked");
        }
        return Component.m_237110_("hud.quavivel.biju_trade.secondary.rejected", entry.powerPenaltyPercent());
    }

    private static int statusColor(BijuTradeHudClientState.Entry entry, int green, int red, int blue, int text) {
        return switch (entry.status()) {
            case 0 -> green;
            case 2 -> blue;
            case 3 -> red;
            default -> text;
        };
    }

    /**
     * The panel fades in over 5 ticks and out over the last 10, for every status including
     * success. For example, 2.5 ticks after startTick or 5 ticks before endTick each give 128.
     * Outside the window the alpha clamps to 0.
     */
    private static int alpha(BijuTradeHudClientState.Entry entry, long gameTime, float partialTick) {
        float now = gameTime + partialTick;
        float age = now - entry.startTick();
        float remaining = entry.endTick() - now;
        float fadeIn = Math.min(1.0F, age / 5.0F);
        float fadeOut = Math.min(1.0F, remaining / 10.0F);
        float value = Math.max(0.0F, Math.min(1.0F, Math.min(fadeIn, fadeOut)));
        return Math.round(255.0F * value);
    }

    /**
     * The low 24 RGB bits are kept, and the alpha, clamped to 0..255, is placed in the top byte.
     * For example, GREEN at alpha 128 becomes 0x806FE07D.
     */
    private static int applyAlpha(int argb, int alpha) {
        int clamped = Math.max(0, Math.min(255, alpha));
        return (clamped << 24) | (argb & 0x00FFFFFF);
    }

    private OverlayBijuTradeHud() {
    }
}
