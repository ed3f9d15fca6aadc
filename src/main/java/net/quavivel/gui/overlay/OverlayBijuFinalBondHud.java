/*
 * Draws a status panel for a biju final bond entry taken from BijuFinalBondHudClientState for the
 * current game time. The overlay lambda scales to a 640x360 fit and passes logical dimensions to
 * render. render places the panel at the right, or centred on narrow screens. It chooses the panel
 * height, the text and the colours from entry.status(): status 0 shows a draining bar with
 * duration, power, drain and aspect, and the other statuses show one secondary line. The status
 * number is read by status, secondary, statusColor and alpha. The aspect string is checked against
 * yin and yang, and any other value counts as balanced.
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
import net.quavivel.client.BijuFinalBondHudClientState;
import net.quavivel.client.gui.QuavivelGuiScale;

public final class OverlayBijuFinalBondHud {
    private static final int BG = 0xBA07090D;
    private static final int INNER = 0x74101422;
    /**
     * These values only provide RGB; applyAlpha overwrites their top bytes with the computed fade
     * alpha.
     */
    private static final int EDGE = 0xD9E46A2B;
    private static final int YIN = 0xFFFFD18A;
    private static final int YANG = 0xFFFFB34A;
    private static final int GOLD = 0xFFFFD67A;
    private static final int RED = 0xFFFF5656;
    private static final int TEXT = 0xFFF8F3EA;
    private static final int MUTED = 0xFFD2C3AE;
    private static final int SHADOW = 0xD0000000;

    /**
     * Returns early if any of the four client-state checks fails, or if no entry is current. Then
     * it draws inside a pose push and pop so the scale stays local to this panel.
     */
    @OnlyIn(Dist.CLIENT)
    public static final IGuiOverlay BIJU_FINAL_BOND = (gui, graphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) {
            return;
        }

        long now = mc.f_91073_.m_46467_();
        BijuFinalBondHudClientState.Entry entry = BijuFinalBondHudClientState.current(now);
        if (entry == null) {
            return;
        }

        float scale = QuavivelGuiScale.fit(width, height, 640, 360);
        // The logical size is the screen size divided by the scale, with a floor of 1. For
        // example, 1280 at scale 2 becomes 640, which selects the wide layout.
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
        BijuFinalBondHudClientState.Entry entry,
        long gameTime,
        float partialTick,
        int width,
        int height
    ) {
        Font font = mc.f_91062_;
        int panelWidth = 204;
        // Status 0 needs 16 more pixels for the two stat rows under the bar.
        int panelHeight = entry.status() == 0 ? 70 : 54;
        int x = width - panelWidth - 16;
        int y = height - 254;
        // Logical widths below 540 centre the panel and lower it by 16 px. The later max keeps its
        // top at 22 or below.
        if (width < 540) {
            x = (width - panelWidth) / 2;
            y = height - 238;
        }
        y = Math.max(22, y);

        int alpha = alpha(entry, gameTime, partialTick);
        // Alpha values of 4 or less skip the frame, so the panel disappears at the end of a fade
        // without drawing empty quads.
        if (alpha <= 4) {
            return;
        }

        // The aspect colour is used for the side bars, the active status text, the bar fill and
        // the aspect label. Those elements change colour together.
        int aspectColor = applyAlpha(aspectColor(entry), alpha);
        int bg = applyAlpha(BG, alpha);
        int inner = applyAlpha(INNER, alpha);
        int edge = applyAlpha(EDGE, alpha);
        int gold = applyAlpha(GOLD, alpha);
        int red = applyAlpha(RED, alpha);
        int text = applyAlpha(TEXT, alpha);
        int muted = applyAlpha(MUTED, alpha);
        int shadow = applyAlpha(SHADOW, alpha);

        graphics.m_280509_(x + 3, y + 3, x + panelWidth + 3, y + panelHeight + 3, shadow);
        graphics.m_280509_(x, y, x + panelWidth, y + panelHeight, bg);
        graphics.m_280509_(x + 3, y + 3, x + panelWidth - 3, y + panelHeight - 3, inner);
        graphics.m_280509_(x, y, x + panelWidth, y + 1, edge);
        graphics.m_280509_(x, y + panelHeight - 1, x + panelWidth, y + panelHeight, edge);
        graphics.m_280509_(x, y, x + 2, y + panelHeight, aspectColor);
        graphics.m_280509_(x + panelWidth - 2, y, x + panelWidth, y + panelHeight, aspectColor);

        graphics.m_280614_(font, Component.m_237115_("hud.quavivel.biju_final.title"), x + 10, y + 7, gold, true);
        graphics.m_280614_(font, status(entry), x + 10, y + 20, statusColor(entry, aspectColor, red, text), true);

        if (entry.status() == 0) {
            // The bar is remaining ticks over total ticks. The total is floored at 1 so a zero
            // activeTicks cannot divide by zero, and the ratio is clamped to 0..1. For example,
            // 100 left of 400 fills 46 of the 184 px bar.
            int activeLeft = entry.remainingActiveTicks(gameTime);
            int total = Math.max(1, entry.activeTicks());
            float progress = Math.max(0.0F, Math.min(1.0F, activeLeft / (float)total));
            int barX = x + 10;
            int barY = y + 38;
            int barW = panelWidth - 20;
            graphics.m_280509_(barX, barY, barX + barW, barY + 5, applyAlpha(0xFF26131A, alpha));
            graphics.m_280509_(barX, barY, barX + Math.round(barW * progress), barY + 5, aspectColor);

            // Ticks are divided by 20 per second, and Locale.ROOT keeps a '.' decimal separator on
            // every client locale. For example, 100 ticks shows as 5.0s.
            String seconds = String.format(Locale.ROOT, "%.1fs", activeLeft / 20.0F);
            graphics.m_280614_(font, Component.m_237110_("hud.quavivel.biju_final.duration", seconds), x + 10, y + 48, muted, false);
            graphics.m_280614_(font, Component.m_237110_("hud.quavivel.biju_final.power", entry.powerPercent()), x + 106, y + 48, text, false);
            graphics.m_280614_(font, Component.m_237110_("hud.quavivel.biju_final.drain", entry.drainPerSecond()), x + 10, y + 59, muted, false);
            // safeAspect is applied here too, so an unknown or null aspect still resolves to an
            // existing .balanced translation key.
            graphics.m_280614_(font, Component.m_237115_("hud.quavivel.biju_final.aspect." + safeAspect(entry.aspect())), x + 106, y + 59, aspectColor, false);
        } else {
            graphics.m_280614_(font, secondary(entry), x + 10, y + 36, muted, false);
        }
    }

    /**
     * Status 2, and any number not listed, falls to the ended key. Only cooldown passes an
     * argument, cooldownSeconds.
     */
    private static Component status(BijuFinalBondHudClientState.Entry entry) {
        return switch (entry.status()) {
            case 0 -> Component.m_237115_("hud.quavivel.biju_final.status.active");
            case 1 ->
                Component.m_237110_("hud.quavivel.biju_final.status.cooldown", entry.cooldownSeconds());
            case 3 -> Component.m_237115_("hud.quavivel.biju_final.status.collapsed");
            case 4 -> Component.m_237115_("hud.quavivel.biju_final.status.blocked");
            default -> Component.m_237115_("hud.quavivel.biju_final.status.ended");
        };
    }

    /**
     * This is only reached when status is not 0, so the default branch covers status 2 and any
     * unlisted value. It shows the ended text with cooldownSeconds.
     */
    private static Component secondary(BijuFinalBondHudClientState.Entry entry) {
        return switch (entry.status()) {
            case 1 -> Component.m_237115_("hud.quavivel.biju_final.secondary.cooldown");
            case 3 -> Component.m_237115_("hud.quavivel.biju_final.secondary.collapsed");
            case 4 -> Component.m_237115_("hud.quavivel.biju_final.secondary.blocked");
            default -> Component.m_237110_("hud.quavivel.biju_final.secondary.ended", entry.cooldownSeconds());
        };
    }

    /**
     * Collapsed (3) and blocked (4) show in red, active shows in the aspect colour, and everything
     * else uses the plain text colour.
     */
    private static int statusColor(BijuFinalBondHudClientState.Entry entry, int aspectColor, int red, int text) {
        return switch (entry.status()) {
            case 0 -> aspectColor;
            case 3, 4 -> red;
            default -> text;
        };
    }

    private static int aspectColor(BijuFinalBondHudClientState.Entry entry) {
        String aspect = safeAspect(entry.aspect());
        if ("yin".equals(aspect)) {
            return YIN;
        }
        if ("yang".equals(aspect)) {
            return YANG;
        }
        return GOLD;
    }

    /**
     * The String.equals calls are made on the literals, so a null aspect is safe and maps to
     * balanced like any other unknown value.
     */
    private static String safeAspect(String aspect) {
        return "yin".equals(aspect) || "yang".equals(aspect) ? aspect : "balanced";
    }

    /**
     * The panel fades in over 5 ticks. For example, 2.5 ticks after startTick the alpha is 128.
     */
    private static int alpha(BijuFinalBondHudClientState.Entry entry, long gameTime, float partialTick) {
        float now = gameTime + partialTick;
        float age = now - entry.startTick();
        float remaining = entry.endTick() - now;
        float fadeIn = Math.min(1.0F, age / 5.0F);
        // An active bond stays fully visible; only finished states fade out.
        float fadeOut = entry.status() == 0
            ? 1.0F
            : Math.min(1.0F, remaining / 10.0F);
        // For non-active statuses the last 10 ticks fade out. For example, 5 ticks before endTick
        // gives 0.5, which is 128. Once past endTick the alpha clamps to 0.
        float value = Math.max(0.0F, Math.min(1.0F, Math.min(fadeIn, fadeOut)));
        return Math.round(255.0F * value);
    }

    private static int applyAlpha(int argb, int alpha) {
        int clamped = Math.max(0, Math.min(255, alpha));
        return (clamped << 24) | (argb & 0x00FFFFFF);
    }

    private OverlayBijuFinalBondHud() {
    }
}
