/*
 * Draws the client HUD panel that shows the current tutorial objective. The OVERLAY lambda skips
 * the frame when any of its client checks fails or the tutorial state is inactive, and otherwise
 * calls render. render sizes the panel from the screen width and asks layout for the wrapped text,
 * which comes from a single-entry static cache. It then draws the frame, header, icon, objective,
 * optional explanation and tip, footer hints and progress bar, stacking them downward. The
 * explanation and tip appear only for 7.5 seconds after the state's change time, and only while
 * the taller layout still fits the screen height.
 */
package net.quavivel.gui.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.quavivel.client.KeyBindings;
import net.quavivel.client.tutorial.NydoTutorialClientState;
import net.quavivel.tutorial.NydoTutorialStage;

/**
 * Panel in the top-right corner showing the current tutorial objective. For a short time after a
 * stage change it also shows an explanation and a tip; the wrapped text is cached per stage and keys.
 */
@OnlyIn(Dist.CLIENT)
public final class OverlayNydoTutorial {
    /**
     * Atlas for stage icons that are not drawn from rectangles; ATLAS_W and ATLAS_H are the
     * texture size passed to every blit so that u/v pixel offsets map onto it correctly.
     */
    private static final ResourceLocation TAIJUTSU_HUD = new ResourceLocation("quavivel", "textures/gui/taijutsu_hud.png");
    private static final int ATLAS_W = 128;
    private static final int ATLAS_H = 64;
    /**
     * Outer panel width cap; the padding applies on both sides, so at full width the text column
     * is 310 - 2 * 9 = 292 px.
     */
    private static final int PANEL_MAX_WIDTH = 310;
    private static final int PANEL_PADDING = 9;
    /**
     * Window after NydoTutorialClientState.changedAtMillis() during which the explanation and tip
     * are laid out and drawn.
     */
    private static final long DETAIL_DURATION_MS = 7_500L;
    private static final int ACCENT_DONE = 0xFF8BE6A4;
    private static final int TEXT = 0xFFEAF6F8;
    private static final int MUTED = 0xFFA9BDC2;
    /**
     * Single-entry cache shared by every frame; layout replaces both fields together, so
     * cachedLayout always matches cachedKey.
     */
    private static CacheKey cachedKey;
    private static TutorialLayout cachedLayout;

    /**
     * Record equality compares every component, so a change in stage, air-combat state, width,
     * detail flag, language or any displayed key name forces the text to be wrapped again; key
     * names are kept as strings so rebinding a key invalidates the cache.
     */
    private record CacheKey(
            long revision, NydoTutorialStage stage, int airProgress, int airRouteState,
            String airRequirementId, int width, boolean detailed, String language, String attack,
            String use, String shift, String movement, String combat, String ninjaCard,
            String tree, String cycle, String scrollCycle, String wheel
    ) {}

    /**
     * Pre-wrapped text plus the total panel height in pixels, which render uses to place the
     * footer and the progress bar.
     */
    private record TutorialLayout(
            Component title, Component objectiveLabel, List<FormattedCharSequence> objective,
            List<FormattedCharSequence> explanation, List<FormattedCharSequence> tip, int height
    ) {}

    /**
     * Runs every HUD frame; any of the client checks or an inactive tutorial returns before any
     * drawing or layout work.
     */
    public static final IGuiOverlay OVERLAY = (gui, graphics, partialTicks, sw, sh) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91074_.m_5833_() || mc.f_91080_ != null) return;
        if (!NydoTutorialClientState.isActive()) return;
        render(graphics, mc, sw, sh);
    };

    /**
     * The panel top is fixed at y = 8; the header, icon, title and objective use fixed offsets
     * from it, the detail section follows from the cursor that drawLines returns, and the footer
     * and bar are anchored to the layout height.
     */
    private static void render(GuiGraphics g, Minecraft mc, int sw, int sh) {
        Font font = mc.f_91062_;
        NydoTutorialStage stage = NydoTutorialClientState.stage();
        // Width is clamped to 96..310 px and otherwise follows the screen minus 16; for sw = 200,
        // width = 184 and x = max(8, 200 - 184 - 8) = 8.
        int width = Math.min(PANEL_MAX_WIDTH, Math.max(96, sw - 16));
        int x = Math.max(8, sw - width - 8);
        int contentW = width - PANEL_PADDING * 2;
        // Clamped at zero so that a change time later than the local clock counts as just changed
        // and still shows details.
        long shownFor = Math.max(0L, System.currentTimeMillis() - NydoTutorialClientState.changedAtMillis());
        boolean detailed = shownFor <= DETAIL_DURATION_MS;
        TutorialLayout layout = layout(mc, font, stage, contentW, detailed);
        // If the detailed panel is taller than the screen minus 18 px, it falls back to the
        // compact layout; that second call also overwrites the cache for this frame.
        if (detailed && layout.height() > sh - 18) {
            detailed = false;
            layout = layout(mc, font, stage, contentW, false);
        }
        int height = layout.height();
        int y = 8;
        int accent = accent(stage);
        // Top accent line sweeps across the panel after a stage change.
        int revealWidth = Mth.m_14045_((int) (shownFor / 6L), 0, width);

        // Fills are drawn back to front: an offset drop shadow, a dark border, the body, an inset
        // body, then the accent top and left edges over them.
        g.m_280509_(x + 2, y + 3, x + width + 2, y + height + 3, 0x5A000000);
        g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, 0xB0000000);
        g.m_280509_(x, y, x + width, y + height, 0xD8121B20);
        g.m_280509_(x + 3, y + 3, x + width - 3, y + height - 3, 0xD8172228);
        g.m_280509_(x, y, x + revealWidth, y + 2, accent);
        g.m_280509_(x, y + 2, x + 2, y + height, accent);

        // The second argument 12 is the stage total that the progress bar also divides by.
        Component header = Component.m_237110_("tutorial.quavivel.header", stage.displayIndex(), 12);
        g.m_280614_(font, header, x + PANEL_PADDING, y + 6, accent, false);
        drawStageIcon(g, stage, x + PANEL_PADDING, y + 19, accent);
        // The title starts at x + 40 because the 24 px icon occupies x + 9 to x + 33.
        g.m_280614_(font, layout.title(), x + 40, y + 20, TEXT, true);

        g.m_280614_(font, layout.objectiveLabel(), x + 40, y + 31, accent, false);
        // cursor becomes the y just below the last objective line, so the detail section follows
        // however many lines the objective wrapped to.
        int cursor = drawLines(g, font, layout.objective(), x + PANEL_PADDING, y + 42, TEXT);

        // The spacing here adds up to the 26 extra pixels in layout's detailed height: 2 + 4
        // around the divider, a 9 px "why" label, 2 px of gap and a 9 px tip label.
        if (detailed) {
            cursor += 2;
            g.m_280509_(x + PANEL_PADDING, cursor, x + width - PANEL_PADDING, cursor + 1, 0x526E8A99);
            cursor += 4;
            g.m_280614_(font, Component.m_237115_("tutorial.quavivel.label.why"), x + PANEL_PADDING, cursor, accent, false);
            cursor = drawLines(g, font, layout.explanation(), x + PANEL_PADDING, cursor + 9, MUTED) + 2;
            g.m_280614_(font, Component.m_237115_("tutorial.quavivel.label.tip"), x + PANEL_PADDING, cursor, ACCENT_DONE, false);
            drawLines(g, font, layout.tip(), x + PANEL_PADDING, cursor + 9, MUTED);
        }

        // The footer hints sit 16 px above the panel bottom and the progress bar 4 px above it,
        // matching the fixed part of the layout height.
        int footerY = y + height - 16;
        Component explain = Component.m_237115_("tutorial.quavivel.explain_hint");
        Component skip = Component.m_237115_("tutorial.quavivel.skip_hint");
        int naturalWidth = font.m_92852_(explain) + font.m_92852_(skip) + PANEL_PADDING;
        // The two hints are drawn at natural size at either edge when they fit with a padding gap
        // between them; otherwise drawScaledCommands shrinks them.
        if (naturalWidth <= contentW) {
            g.m_280614_(font, explain, x + PANEL_PADDING, footerY - 1, MUTED, false);
            g.m_280614_(font, skip, x + width - PANEL_PADDING - font.m_92852_(skip), footerY - 1, MUTED, false);
        } else {
            drawScaledCommands(g, font, explain, skip, x + PANEL_PADDING, x + width - PANEL_PADDING, footerY - 1, contentW);
        }

        // Progress counts completed stages as displayIndex - 1. On AIR_COMBAT with an open route
        // (state 0), each airProgress step adds a half stage: for displayIndex 8 and airProgress
        // 1, 7.5 / 12 = 0.625, so the bar covers 183 of 292 px.
        float progress = stage.displayIndex() - 1.0F;
        if (stage == NydoTutorialStage.AIR_COMBAT && NydoTutorialClientState.airRouteState() == 0) {
            progress += NydoTutorialClientState.airProgress() * 0.5F;
        }
        // Clamping keeps the bar inside the track even when progress is negative or exceeds 12.
        float fraction = Mth.m_14036_(progress / 12.0F, 0.0F, 1.0F);
        int barY = y + height - 4;
        g.m_280509_(x + PANEL_PADDING, barY, x + width - PANEL_PADDING, barY + 3, 0xFF26343A);
        g.m_280509_(x + PANEL_PADDING, barY, x + PANEL_PADDING + Math.round(contentW * fraction), barY + 3, ACCENT_DONE);
    }

    /**
     * Reads the language and every key name the texts can mention on each call, builds the cache
     * key, and only wraps text and computes the height when that key differs from the cached one.
     */
    private static TutorialLayout layout(Minecraft mc, Font font, NydoTutorialStage stage, int width, boolean detailed) {
        String language = mc.m_91102_().m_264236_();
        String attack = mc.f_91066_.f_92096_.m_90863_().getString();
        String use = mc.f_91066_.f_92095_.m_90863_().getString();
        String shift = mc.f_91066_.f_92090_.m_90863_().getString();
        // The four movement key names are joined into one string; it is only compared for cache
        // equality, never shown.
        String movement = mc.f_91066_.f_92085_.m_90863_().getString()
                + mc.f_91066_.f_92087_.m_90863_().getString()
                + mc.f_91066_.f_92086_.m_90863_().getString()
                + mc.f_91066_.f_92088_.m_90863_().getString();
        String combat = KeyBindings.NYCOMBAT_MODE.m_90863_().getString();
        String ninjaCard = KeyBindings.NINJA_CARD.m_90863_().getString();
        String tree = KeyBindings.TAIJUTSU_SKILL_TREE.m_90863_().getString();
        String cycle = KeyBindings.POWER_INCREASE.m_90863_().getString()
                + KeyBindings.SWITCH_JUTSU_DOWN.m_90863_().getString();
        String scrollCycle = KeyBindings.JUTSU_SCROLL_PREV.m_90863_().getString()
                + KeyBindings.JUTSU_SCROLL_NEXT.m_90863_().getString();
        String wheel = KeyBindings.SPECIAL_JUTSU_1.m_90863_().getString();

        CacheKey key = new CacheKey(NydoTutorialClientState.revision(), stage,
                NydoTutorialClientState.airProgress(), NydoTutorialClientState.airRouteState(),
                NydoTutorialClientState.airRequirementId(), width, detailed, language, attack, use,
                shift, movement, combat, ninjaCard, tree, cycle, scrollCycle, wheel);
        // On the first call cachedKey is null, so equals fails and a layout is built.
        if (key.equals(cachedKey) && cachedLayout != null) return cachedLayout;

        Component title = Component.m_237115_("tutorial.quavivel.stage." + stage.id() + ".title");
        // The label reads "prerequisite" instead of "objective" while the air-combat route is
        // blocked (route state 1 or 2).
        Component label = Component.m_237115_(stage == NydoTutorialStage.AIR_COMBAT
                && NydoTutorialClientState.airRouteState() != 0
                ? "tutorial.quavivel.label.prerequisite"
                : "tutorial.quavivel.label.objective");
        List<FormattedCharSequence> objective = font.m_92923_(objective(mc, stage), width);
        List<FormattedCharSequence> explanation = detailed
                ? font.m_92923_(explanation(stage), width) : List.of();
        List<FormattedCharSequence> tip = detailed
                ? font.m_92923_(tip(mc, stage), width) : List.of();

        // Compact height is 60 px plus 9 per objective line, so two lines give 78 px. Detailed
        // height is 86 px plus 9 per line of objective, explanation and tip together.
        int height = 60 + objective.size() * 9;
        if (detailed) {
            height = 86 + (objective.size() + explanation.size() + tip.size()) * 9;
        }
        cachedKey = key;
        cachedLayout = new TutorialLayout(title, label, objective, explanation, tip, height);
        return cachedLayout;
    }

    /**
     * The switch expression names every stage, so adding a stage constant fails compilation until
     * it gets an objective here; key components are passed as arguments so the translated text
     * shows the current bindings.
     */
    private static Component objective(Minecraft mc, NydoTutorialStage stage) {
        Component attack = mc.f_91066_.f_92096_.m_90863_();
        Component use = mc.f_91066_.f_92095_.m_90863_();
        Component shift = mc.f_91066_.f_92090_.m_90863_();
        Component forward = mc.f_91066_.f_92085_.m_90863_();
        Component backward = mc.f_91066_.f_92087_.m_90863_();
        Component left = mc.f_91066_.f_92086_.m_90863_();
        Component right = mc.f_91066_.f_92088_.m_90863_();
        return switch (stage) {
            case NINJA_CARD -> Component.m_237110_("tutorial.quavivel.stage.ninja_card.objective", KeyBindings.NINJA_CARD.m_90863_());
            case JUTSU_PACK -> Component.m_237110_("tutorial.quavivel.stage.jutsu_pack.objective", KeyBindings.NINJA_CARD.m_90863_());
            case COMBAT_MODE -> Component.m_237110_("tutorial.quavivel.stage.combat_mode.objective", KeyBindings.NYCOMBAT_MODE.m_90863_());
            case LIGHT_ATTACK -> Component.m_237110_("tutorial.quavivel.stage.light_attack.objective", attack);
            case HEAVY_ATTACK -> Component.m_237110_("tutorial.quavivel.stage.heavy_attack.objective", shift, attack);
            case DODGE -> Component.m_237110_("tutorial.quavivel.stage.dodge.objective", forward, backward, left, right);
            case GUARD -> Component.m_237110_("tutorial.quavivel.stage.guard.objective", use);
            case AIR_COMBAT -> airObjective(shift, attack, forward, backward, left, right);
            case OBTAIN_JUTSU -> Component.m_237110_("tutorial.quavivel.stage.obtain_jutsu.objective", use);
            case TRAIN_JUTSU -> Component.m_237115_("tutorial.quavivel.stage.train_jutsu.objective");
            case CHANGE_JUTSU -> Component.m_237110_("tutorial.quavivel.stage.change_jutsu.objective",
                    KeyBindings.POWER_INCREASE.m_90863_(), KeyBindings.SWITCH_JUTSU_DOWN.m_90863_());
            case CAST_JUTSU -> Component.m_237110_("tutorial.quavivel.stage.cast_jutsu.objective", use);
            case COMPLETE -> Component.m_237115_("tutorial.quavivel.complete");
        };
    }

    /**
     * Route state 2 points to the skill tree key, and state 1 also names the required skill from
     * airRequirementId. Otherwise, zero airProgress selects the launcher step and any other value
     * selects the chase step.
     */
    private static Component airObjective(Component shift, Component attack, Component forward,
                                          Component backward, Component left, Component right) {
        if (NydoTutorialClientState.airRouteState() == 2) {
            return Component.m_237110_("tutorial.quavivel.stage.air_combat.locked_style.objective",
                    KeyBindings.TAIJUTSU_SKILL_TREE.m_90863_());
        } else if (NydoTutorialClientState.airRouteState() == 1) {
            Component requirement = Component.m_237115_("nycombat.skill." + NydoTutorialClientState.airRequirementId() + ".title");
            return Component.m_237110_("tutorial.quavivel.stage.air_combat.locked_skill.objective",
                    KeyBindings.TAIJUTSU_SKILL_TREE.m_90863_(), requirement);
        } else if (NydoTutorialClientState.airProgress() == 0) {
            return Component.m_237110_("tutorial.quavivel.stage.air_combat.launcher.objective", forward, shift, attack);
        } else {
            return Component.m_237110_("tutorial.quavivel.stage.air_combat.chase.objective",
                    forward, backward, left, right);
        }
    }

    /**
     * AIR_COMBAT follows the same branch order as airObjective; every other stage uses a key built
     * from stage.id().
     */
    private static Component explanation(NydoTutorialStage stage) {
        if (stage == NydoTutorialStage.AIR_COMBAT) {
            if (NydoTutorialClientState.airRouteState() == 2) return Component.m_237115_("tutorial.quavivel.stage.air_combat.locked_style.explain");
            if (NydoTutorialClientState.airRouteState() == 1) return Component.m_237115_("tutorial.quavivel.stage.air_combat.locked_skill.explain");
            return Component.m_237115_(NydoTutorialClientState.airProgress() == 0
                    ? "tutorial.quavivel.stage.air_combat.launcher.explain"
                    : "tutorial.quavivel.stage.air_combat.chase.explain");
        }
        return Component.m_237115_("tutorial.quavivel.stage." + stage.id() + ".explain");
    }

    /**
     * The chase tip passes four key names in this order: attack, forward, shift and attack again,
     * so the translation can refer to attack twice.
     */
    private static Component tip(Minecraft mc, NydoTutorialStage stage) {
        if (stage == NydoTutorialStage.AIR_COMBAT) {
            if (NydoTutorialClientState.airRouteState() == 2) return Component.m_237115_("tutorial.quavivel.stage.air_combat.locked_style.tip");
            if (NydoTutorialClientState.airRouteState() == 1) return Component.m_237115_("tutorial.quavivel.stage.air_combat.locked_skill.tip");
            if (NydoTutorialClientState.airProgress() == 0) return Component.m_237115_("tutorial.quavivel.stage.air_combat.launcher.tip");
            return Component.m_237110_("tutorial.quavivel.stage.air_combat.chase.tip",
                    mc.f_91066_.f_92096_.m_90863_(), mc.f_91066_.f_92085_.m_90863_(),
                    mc.f_91066_.f_92090_.m_90863_(), mc.f_91066_.f_92096_.m_90863_());
        }
        // CHANGE_JUTSU is the only other stage whose tip takes arguments: the scroll pair, the
        // cycle pair and the wheel key, the same keys that layout puts in the cache key.
        if (stage == NydoTutorialStage.CHANGE_JUTSU) {
            return Component.m_237110_("tutorial.quavivel.stage.change_jutsu.tip",
                    KeyBindings.JUTSU_SCROLL_PREV.m_90863_(), KeyBindings.JUTSU_SCROLL_NEXT.m_90863_(),
                    KeyBindings.POWER_INCREASE.m_90863_(), KeyBindings.SWITCH_JUTSU_DOWN.m_90863_(),
                    KeyBindings.SPECIAL_JUTSU_1.m_90863_());
        }
        return Component.m_237115_("tutorial.quavivel.stage." + stage.id() + ".tip");
    }

    /**
     * Each line advances by 9 px, and the returned y is where the next element starts; an empty
     * list returns y unchanged.
     */
    private static int drawLines(GuiGraphics g, Font font, List<FormattedCharSequence> lines,
                                 int x, int y, int color) {
        for (FormattedCharSequence line : lines) {
            g.m_280649_(font, line, x, y, color, false);
            y += 9;
        }
        return y;
    }

    /**
     * Scale is the available width over the natural width, clamped to 0.65..1; for width 78 and
     * natural 120 it is 0.65. After translating to startX, the right hint's x is computed in
     * scaled units, (endX - startX) / scale minus its width, so its right edge lands at endX. Pop
     * restores the pose for later drawing.
     */
    private static void drawScaledCommands(GuiGraphics g, Font font, Component left, Component right,
                                           int startX, int endX, int y, int width) {
        int naturalWidth = font.m_92852_(left) + font.m_92852_(right) + PANEL_PADDING;
        float scale = Math.max(0.65F, Math.min(1.0F, (float) width / naturalWidth));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(startX, y, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280614_(font, left, 0, 0, MUTED, false);
        int rightX = Math.round((endX - startX) / scale) - font.m_92852_(right);
        g.m_280614_(font, right, rightX, 0, MUTED, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Blending is enabled so atlas transparency shows through, and the shader colour is reset to
     * opaque white afterwards.
     */
    private static void drawStageIcon(GuiGraphics g, NydoTutorialStage stage, int x, int y, int accent) {
        RenderSystem.enableBlend();
        switch (stage) {
            case NINJA_CARD -> drawCardIcon(g, x, y, accent);
            case JUTSU_PACK, OBTAIN_JUTSU, TRAIN_JUTSU, CHANGE_JUTSU, CAST_JUTSU ->
                    drawScrollIcon(g, x, y, accent);
            // DODGE uses the 24x24 region at u = 0 and the default case uses the one at u = 48.
            // GUARD stretches a 9x9 region at u = 96 to 18x18 and offsets it by 3 px to centre it
            // in the 24 px slot.
            case DODGE -> g.m_280163_(TAIJUTSU_HUD, x, y, 0, 0, 24, 24, ATLAS_W, ATLAS_H);
            case GUARD -> g.m_280411_(TAIJUTSU_HUD, x + 3, y + 3, 18, 18, 96, 0, 9, 9,
                    ATLAS_W, ATLAS_H);
            default -> g.m_280163_(TAIJUTSU_HUD, x, y, 48, 0, 24, 24, ATLAS_W, ATLAS_H);
        }
        g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * A 24 px accent-framed square with a light sheet between two accent rollers and two grey text
     * strokes, all built from fills.
     */
    private static void drawScrollIcon(GuiGraphics g, int x, int y, int accent) {
        g.m_280509_(x, y, x + 24, y + 24, 0xE0121B20);
        g.m_280509_(x, y, x + 24, y + 1, accent);
        g.m_280509_(x, y + 23, x + 24, y + 24, accent);
        g.m_280509_(x, y, x + 1, y + 24, accent);
        g.m_280509_(x + 23, y, x + 24, y + 24, accent);
        g.m_280509_(x + 6, y + 5, x + 18, y + 19, 0xFFD8E4EA);
        g.m_280509_(x + 4, y + 6, x + 7, y + 18, accent);
        g.m_280509_(x + 17, y + 6, x + 20, y + 18, accent);
        g.m_280509_(x + 8, y + 9, x + 16, y + 10, 0xFF6E8A99);
        g.m_280509_(x + 8, y + 13, x + 15, y + 14, 0xFF6E8A99);
    }

    /**
     * A 20 px tall card inside the 24 px slot (rows 2..22), with an accent frame, a light square,
     * two brown lines and an accent bottom stripe.
     */
    private static void drawCardIcon(GuiGraphics g, int x, int y, int accent) {
        g.m_280509_(x, y + 2, x + 24, y + 22, 0xE0181510);
        g.m_280509_(x, y + 2, x + 24, y + 3, accent);
        g.m_280509_(x, y + 21, x + 24, y + 22, accent);
        g.m_280509_(x, y + 2, x + 1, y + 22, accent);
        g.m_280509_(x + 23, y + 2, x + 24, y + 22, accent);
        g.m_280509_(x + 4, y + 6, x + 10, y + 12, 0xFFD8E4EA);
        g.m_280509_(x + 13, y + 7, x + 20, y + 8, 0xFF8B795D);
        g.m_280509_(x + 13, y + 11, x + 20, y + 12, 0xFF8B795D);
        g.m_280509_(x + 4, y + 16, x + 20, y + 17, accent);
    }

    /**
     * All jutsu-related stages share one blue accent, the same grouping drawStageIcon uses for the
     * scroll icon; stages not listed fall to the default.
     */
    private static int accent(NydoTutorialStage stage) {
        return switch (stage) {
            case NINJA_CARD -> 0xFFFFD97A;
            case JUTSU_PACK, OBTAIN_JUTSU, TRAIN_JUTSU, CHANGE_JUTSU, CAST_JUTSU -> 0xFF8CB8FF;
            case DODGE -> 0xFF70CDE0;
            case GUARD -> 0xFFFFCF73;
            case AIR_COMBAT -> 0xFFB59CFF;
            default -> 0xFFA8CFE0;
        };
    }

    /**
     * Holds only static members, so construction is blocked.
     */
    private OverlayNydoTutorial() {}
}
