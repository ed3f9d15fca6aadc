/*
 * Draws the Susanoo controls on the HUD for the Susanoo the local player owns, in colours the
 * nested Palette derives from that Susanoo's flame colour. On each call the lambda resolves the
 * Susanoo and returns if there is none. Outside power mode it draws a one-line prompt. In power
 * mode it draws a panel with three key-labelled power rows, a mastery bar and, unless the profile
 * is SASUKE, a guard bar. Nothing is kept between calls, so every value is read fresh from the
 * player, the Susanoo and its source eye.
 */
package net.quavivel.gui.overlay;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.susanoo.SusanooAbilitySystem;
import net.quavivel.susanoo.SusanooMastery;
import net.quavivel.susanoo.SusanooPower;
import net.quavivel.susanoo.SusanooProfiles;

public final class OverlaySusanooControls {
    public static final IGuiOverlay CONTROLS = (gui, pose, partialTick, screenWidth, screenHeight) -> {
        Minecraft minecraft = Minecraft.m_91087_();
        // Draws nothing when there is no local player or while the hide-GUI option is on.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        EntitySusanooBase susanoo = SusanooAbilitySystem.resolveOwnedSusanoo(minecraft.f_91074_);
        if (susanoo == null) {
            return;
        }

        Palette palette = Palette.of(susanoo.getFlameColor());
        boolean powerMode = SusanooAbilitySystem.isPowerMode(minecraft.f_91074_);
        if (!powerMode) {
            Component prompt = Component.m_237115_("hud.quavivel.susanoo.prompt");
            // Right-aligned: x is the screen width minus the prompt's measured width minus 12, so
            // the text ends 12 pixels from the right edge and sits 48 pixels above the bottom.
            pose.m_280614_(minecraft.f_91062_, prompt, screenWidth - minecraft.f_91062_.m_92852_(prompt) - 12, screenHeight - 48,
                    palette.bright(), true);
            return;
        }

        int panelWidth = 184;
        int panelLeft = screenWidth - panelWidth - 10;
        int panelTop = screenHeight - 95;
        // The background runs from 5 pixels up and left of the panel origin down to panelTop + 76,
        // just past the guard bar that ends at panelTop + 72. The next fill draws a 2-pixel
        // primary-coloured strip along its top.
        pose.m_280509_(panelLeft - 5, panelTop - 5, panelLeft + panelWidth, panelTop + 76, palette.panel());
        pose.m_280509_(panelLeft - 5, panelTop - 5, panelLeft + panelWidth, panelTop - 3, palette.primary());

        pose.m_280614_(minecraft.f_91062_, Component.m_237115_("hud.quavivel.susanoo.mode"),
                panelLeft, panelTop, palette.bright(), true);
        ItemStack sourceEye = SusanooMastery.sourceEye(minecraft.f_91074_, susanoo);
        for (int slot = 0; slot < 3; slot++) {
            SusanooPower power = SusanooAbilitySystem.power(susanoo, slot);
            String key = slot == 0 ? "R" : slot == 1 ? "F" : "C";
            Component line = Component.m_237113_(key + "  ").m_7220_(Component.m_237115_(power.translationKey()));
            // Profiles other than SASUKE get the required mastery appended to the row, for example
            // R, then the power name, then 40%.
            if (susanoo.getSusanooProfile() != SusanooProfiles.SASUKE) {
                line = line.m_6881_().m_7220_(Component.m_237113_("  " + power.requiredMasteryPercentage() + "%"));
            }
            // Rows start at panelTop + 14 and are 11 pixels apart. A power that is unavailable for
            // the source eye at the current phase is drawn in a fixed grey.
            pose.m_280614_(minecraft.f_91062_, line, panelLeft, panelTop + 14 + slot * 11,
                    power.availableFor(sourceEye, susanoo.getSusanooPhase()) ? palette.text() : 0xFF777777, false);
        }

        int mastery = SusanooMastery.getXp(sourceEye);
        // The goal is at least 1, so the ratio below never divides by zero; with a goal of 0, any
        // positive XP fills the bar.
        int masteryGoal = Math.max(1, SusanooMastery.maxXp(sourceEye));
        // Locale.ROOT keeps the lower-casing of the phase name the same in every locale, so the
        // translation key does not change with the system language.
        Component phase = Component.m_237115_("hud.quavivel.susanoo.phase."
                + susanoo.getSusanooPhase().name().toLowerCase(Locale.ROOT));
        pose.m_280614_(minecraft.f_91062_,
                Component.m_237110_("hud.quavivel.susanoo.mastery", mastery, masteryGoal, phase),
                panelLeft, panelTop + 50, palette.bright(), false);
        int barTop = panelTop + 61;
        pose.m_280509_(panelLeft, barTop, panelLeft + 168, barTop + 3, palette.track());
        // The fill is 168 times the clamped ratio: 750 of 1000 XP gives 126 pixels, and XP over
        // the goal still stops at 168.
        pose.m_280509_(panelLeft, barTop, panelLeft + Math.round(168 * Mth.m_14036_(mastery / (float) masteryGoal, 0.0F, 1.0F)), barTop + 3,
                palette.primary());

        if (susanoo.getSusanooProfile() == SusanooProfiles.SASUKE) {
            return;
        }
        SusanooPower guard = SusanooAbilitySystem.power(susanoo, 0);
        // The pressure limit is a share of the Susanoo's maximum health: 35% when slot 0 holds a
        // YATA_GUARD power, 22% otherwise, and never below 1. A maximum of 200 gives 70 or 44.
        float guardMax = Math.max(1.0F, susanoo.m_21233_()
                * (guard.kind() == SusanooPower.Kind.YATA_GUARD ? 0.35F : 0.22F));
        // The bar drains as pressure grows: pressure 35 against a limit of 70 leaves 0.5, an
        // 84-pixel bar, and pressure at or over the limit leaves it empty.
        float guardFill = 1.0F - Mth.m_14036_(susanoo.getPowerGuardPressure() / guardMax, 0.0F, 1.0F);
        int guardTop = panelTop + 68;
        pose.m_280509_(panelLeft, guardTop, panelLeft + 168, guardTop + 4, palette.track());
        pose.m_280509_(panelLeft, guardTop, panelLeft + Math.round(168 * guardFill), guardTop + 4,
                susanoo.isPowerGuarding() ? palette.bright() : palette.muted());
    };

    /**
     * Primary is the base colour made opaque. Bright and text mix it 34% and 76% toward white,
     * muted and track mix it toward 0x101010 and 0x050505, and panel is the darkest mix with alpha
     * 168, so it is only partly opaque.
     */
    private record Palette(int primary, int bright, int text, int muted, int track, int panel) {
        private static Palette of(int packed) {
            int base = packed & 0x00FFFFFF;
            return new Palette(argb(base), argb(blend(base, 0xFFFFFF, 0.34F)),
                    argb(blend(base, 0xFFFFFF, 0.76F)), argb(blend(base, 0x101010, 0.34F)),
                    argb(blend(base, 0x050505, 0.77F)), withAlpha(blend(base, 0x050505, 0.91F), 168));
        }

        /**
         * Each of red, green and blue is mixed separately as from times (1 - w) plus to times w,
         * rounded and clamped to 0..255. For example, black mixed toward 0xFFFFFF with w 0.34
         * gives round(86.7) = 87 per channel, which is 0x575757.
         */
        private static int blend(int from, int to, float toWeight) {
            float clampedWeight = Mth.m_14036_(toWeight, 0.0F, 1.0F);
            float fromWeight = 1.0F - clampedWeight;
            int r = Mth.m_14045_(Math.round(((from >> 16) & 0xFF) * fromWeight + ((to >> 16) & 0xFF) * clampedWeight), 0, 255);
            int g = Mth.m_14045_(Math.round(((from >> 8) & 0xFF) * fromWeight + ((to >> 8) & 0xFF) * clampedWeight), 0, 255);
            int b = Mth.m_14045_(Math.round((from & 0xFF) * fromWeight + (to & 0xFF) * clampedWeight), 0, 255);
            return (r << 16) | (g << 8) | b;
        }

        private static int argb(int rgb) {
            return 0xFF000000 | rgb;
        }

        /**
         * Relies on rgb having an empty top byte, which blend's result always has; an alpha of 168
         * fills that byte with 0xA8.
         */
        private static int withAlpha(int rgb, int alpha) {
            return (alpha << 24) | rgb;
        }
    }

    private OverlaySusanooControls() {
    }
}
