/*
 * Draws the cinematic HUD for each frame. It reads the director's current definition and elapsed
 * time, and stops early when no cinematic is active or the fade envelope is near zero. Otherwise
 * it hands off to the scene registry, draws letterbox bars, and then draws every panel that is
 * active at that time. Each panel is sampled from its timeline into screen-fraction geometry,
 * alpha, scale, yaw and pitch, then drawn in layers: frame or torn silhouette, style backdrop, the
 * actor portrait, eye covers and border edges. The jagged shapes come from an integer hash of the
 * panel seed and an index, so a seed gives the same shapes every frame, while time drives pulses
 * and drift.
 */
package net.quavivel.client.cinematic;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * HUD overlay for the active cinematic: draws the letterbox bars and every
 * active panel, each sampled from its own timeline.
 */
public final class NydoCinematicOverlay {
    /**
     * The lambda drops the gui argument and forwards only graphics, partial tick and screen size.
     */
    public static final IGuiOverlay OVERLAY = (gui, graphics, partialTick, width, height) ->
            render(graphics, partialTick, width, height);

    private static void render(GuiGraphics graphics, float partialTick, int width, int height) {
        NydoCinematicDirector director = NydoCinematicDirector.get();
        NydoCinematicDefinition definition = director.definition();
        if (definition == null || !director.isActive()) {
            return;
        }
        // Passing partialTick lets the timelines be sampled between ticks instead of jumping once
        // per tick.
        double time = director.elapsed(partialTick);
        float envelope = definition.envelope(time);
        // The envelope scales everything drawn below, including letterbox height and every panel's
        // alpha, so below this threshold nothing visible would be produced.
        if (envelope <= 0.001f) {
            return;
        }
        // The scene registry draws first, so the bars and panels that follow are layered on top of
        // it.
        NydoCinematicSceneRegistry.renderOverlay(graphics, partialTick, width, height);

        if (definition.letterbox > 0.0f) {
            // Letterbox is a fraction of screen height per bar; with height 480, letterbox 0.1 and
            // envelope 0.5, each bar is 24 px, one at the top and one at the bottom.
            int bar = Math.round(height * definition.letterbox * envelope);
            graphics.m_280509_(0, 0, width, bar, 0xff000000);
            graphics.m_280509_(0, height - bar, width, height, 0xff000000);
        }

        for (NydoCinematicDefinition.Panel panel : definition.panels) {
            if (!panel.active(time)) {
                continue;
            }
            NydoCinematicDefinition.PanelSample sample = panel.sample(time);
            renderPanel(graphics, director, panel, sample, envelope, time, width, height);
        }
    }

    private static void renderPanel(GuiGraphics graphics, NydoCinematicDirector director,
                                    NydoCinematicDefinition.Panel panel,
                                    NydoCinematicDefinition.PanelSample sample, float envelope,
                                    double time, int screenWidth, int screenHeight) {
        // Panel alpha is multiplied by the envelope and clamped to 0..1; below 0.002 the whole
        // panel is skipped, actor included.
        float alpha = Mth.m_14036_(sample.alpha() * envelope, 0.0f, 1.0f);
        if (alpha <= 0.002f) {
            return;
        }
        // Sample geometry is in screen fractions, e.g. x 0.25 on a 1280 px screen gives 320 px;
        // width and height are held to at least 8 px.
        int x = Math.round(sample.x() * screenWidth);
        int y = Math.round(sample.y() * screenHeight);
        int width = Math.max(8, Math.round(sample.width() * screenWidth));
        int height = Math.max(8, Math.round(sample.height() * screenHeight));
        int right = x + width;
        int bottom = y + height;

        // The border is about 3.5% of the shorter side, clamped to 3..10 px; a 200x120 panel gives
        // round(4.2) = 4.
        int border = Math.max(3, Math.min(10, Math.round(Math.min(width, height) * 0.035f)));
        boolean sharinganReveal = panel.style() == NydoCinematicDefinition.PanelStyle.SHARINGAN_REVEAL;
        // Only the reveal style has torn top and bottom edges: 8.5% of height clamped to 7..34,
        // e.g. height 200 gives 17, so content runs from y+17 to bottom-17.
        int tearDepth = sharinganReveal
                ? Mth.m_14045_(Math.round(height * 0.085f), 7, 34)
                : 0;
        int contentTop = sharinganReveal ? y + tearDepth : y;
        int contentBottom = sharinganReveal ? bottom - tearDepth : bottom;

        // These switch expressions name all five styles with no default, so a new PanelStyle
        // constant will not compile until it gets a case here.
        int background = switch (panel.style()) {
            case MANGA -> argb(alpha * 0.92f, 8, 9, 13);
            case CLEAN -> argb(alpha * 0.86f, 14, 18, 25);
            case GENJUTSU -> argb(alpha * 0.93f, 31, 0, 4);
            case SHARINGAN -> argb(alpha * 0.95f, 18, 0, 2);
            case SHARINGAN_REVEAL -> argb(alpha * 0.97f, 9, 0, 2);
        };
        int accent = switch (panel.style()) {
            case MANGA -> argb(alpha, 226, 235, 244);
            case CLEAN -> argb(alpha, 88, 177, 255);
            case GENJUTSU -> argb(alpha, 210, 20, 31);
            case SHARINGAN -> argb(alpha, 255, 42, 49);
            case SHARINGAN_REVEAL -> argb(alpha, 255, 54, 38);
        };
        // Reveal panels get a jagged silhouette in place of the plain black frame plus background
        // rectangle.
        if (sharinganReveal) {
            renderTornPaperSilhouette(graphics, panel.seed(), x, y, right, bottom,
                    tearDepth, background, accent, alpha);
        } else {
            graphics.m_280509_(x - border, y - border, right + border, bottom + border,
                    argb(alpha, 0, 0, 0));
            graphics.m_280509_(x, y, right, bottom, background);
        }

        if (sharinganReveal) {
            // The backdrop is confined to the content rectangle between the tears; the finally
            // block makes the closing call run even if the background drawing throws.
            graphics.m_280588_(x, contentTop, right, contentBottom);
            try {
                renderSharinganRevealBackground(graphics, panel.seed(), time,
                        x, contentTop, right, contentBottom, alpha);
            } finally {
                graphics.m_280618_();
            }
        }

        // Five one-pixel lines sit at the sixths of the content height, and their alpha fades from
        // 35 to 19 out of 255, times the panel alpha.
        if (panel.style() == NydoCinematicDefinition.PanelStyle.GENJUTSU
                || panel.style() == NydoCinematicDefinition.PanelStyle.SHARINGAN
                || panel.style() == NydoCinematicDefinition.PanelStyle.SHARINGAN_REVEAL) {
            int stripeTop = sharinganReveal ? contentTop : y;
            int stripeBottom = sharinganReveal ? contentBottom : bottom;
            int stripeHeight = Math.max(1, stripeBottom - stripeTop);
            for (int index = 0; index < 5; index++) {
                int stripeY = stripeTop + (index + 1) * stripeHeight / 6;
                int stripeAlpha = Math.max(0, Math.round(alpha * (35 - index * 4)));
                graphics.m_280509_(x, stripeY, right, Math.min(stripeBottom, stripeY + 1),
                        (stripeAlpha << 24) | 0x00ff1c2a);
            }
        }

        // Only living entities get a portrait; a null or non-living actor skips both the portrait
        // and the final transition.
        Entity actor = director.resolveActor(panel.actor());
        if (actor instanceof LivingEntity living) {
            graphics.m_280588_(x, contentTop, right, contentBottom);
            PortraitLayout layout = portraitLayout(y, height, living.m_20206_(),
                    living.m_20192_(), panel.framing(), sample.scale(),
                    panel.entityOffsetY());
            int renderScale = layout.renderScale();
            // entityOffsetX shifts the portrait from the panel centre by a fraction of the panel
            // width.
            int centerX = Math.round(x + width * (0.5f + panel.entityOffsetX()));
            int feetY = layout.feetY();
            // Yaw and pitch become the two look arguments of the inventory entity renderer; yaw
            // 180 gives 0 and yaw 200 gives 9.
            float mouseX = (sample.yaw() - 180.0f) * 0.45f;
            float mouseY = sample.pitch() * 0.55f;
            // The preview bracket is closed in finally, and a RuntimeException from the entity
            // render is reported rather than propagated, so one failing actor does not break the
            // rest of the HUD.
            NydoCinematicActorRenderer.beginPreviewRender();
            try {
                InventoryScreen.m_274545_(graphics,
                        centerX, feetY, renderScale, mouseX, mouseY, living);
            } catch (RuntimeException exception) {
                NydoCinematicActorRenderer.reportRenderFailure(
                        living.m_19879_(), exception);
            } finally {
                NydoCinematicActorRenderer.endPreviewRender();
                graphics.m_280618_();
            }
            // This runs only for reveal panels whose actor is living, and it covers the whole
            // screen rather than the panel.
            if (sharinganReveal) {
                renderSharinganFinalTransition(graphics, time, alpha,
                        screenWidth, screenHeight);
            }
        }

        if (panel.style() == NydoCinematicDefinition.PanelStyle.SHARINGAN
                || panel.style() == NydoCinematicDefinition.PanelStyle.SHARINGAN_REVEAL) {
            // Eyelid covers shrink as alpha rises: each takes up to 48% of height at alpha 0, and
            // 24% at alpha 0.5; a red slit crosses the middle, inset by a seventh of the width on
            // each side.
            float open = Mth.m_14036_(alpha, 0.0f, 1.0f);
            int cover = Math.round(height * 0.48f * (1.0f - open));
            if (cover > 0) {
                graphics.m_280509_(x, y, right, y + cover,
                        argb(Math.min(1.0f, alpha + 0.35f), 0, 0, 0));
                graphics.m_280509_(x, bottom - cover, right, bottom,
                        argb(Math.min(1.0f, alpha + 0.35f), 0, 0, 0));
            }
            int slitY = y + height / 2;
            graphics.m_280509_(x + width / 7, slitY, right - width / 7, slitY + 1,
                    argb(alpha * 0.72f, 255, 28, 36));
        }

        // Non-reveal panels get accent bars over the border strips; all of them except CLEAN then
        // get black torn edges, and each edge uses a different seed so the top and bottom differ.
        if (!sharinganReveal) {
            graphics.m_280509_(x - border, y - border, right + border, y, accent);
            graphics.m_280509_(x - border, bottom, right + border, bottom + border, accent);
        }
        if (panel.style() != NydoCinematicDefinition.PanelStyle.CLEAN
                && !sharinganReveal) {
            drawTornEdge(graphics, x - border, y - border, width + border * 2, border,
                    panel.seed() ^ 0x45d9f3b, alpha, true);
            drawTornEdge(graphics, x - border, bottom, width + border * 2, border,
                    panel.seed() ^ 0x119de1f3, alpha, false);
        }
    }

    /**
     * Splits the width into width/20 columns, clamped to 18..72, and pushes each column's top and
     * bottom in by a hashed inset. Each column is drawn as black, then background inset by 2 to 4
     * px, with accent fibres on every third and fourth column. Seven short red strokes then
     * alternate between the top and bottom tears.
     */
    private static void renderTornPaperSilhouette(GuiGraphics graphics, int seed,
                                                  int x, int y, int right, int bottom,
                                                  int tearDepth, int background,
                                                  int accent, float alpha) {
        int width = right - x;
        int height = bottom - y;
        int pieces = Mth.m_14045_(width / 20, 18, 72);
        int black = argb(alpha, 0, 0, 0);
        int innerDepth = Math.max(2, tearDepth - 3);
        for (int index = 0; index < pieces; index++) {
            int left = x + index * width / pieces;
            // The +1 overlaps neighbouring columns by a pixel, so rounding in the integer division
            // leaves no gaps.
            int next = x + (index + 1) * width / pieces + 1;

            int topNoise = tornInset(seed ^ 0x6a09e667, index, tearDepth);
            int bottomNoise = tornInset(seed ^ 0x3c6ef372, index, tearDepth);
            int outerTop = y + topNoise;
            int outerBottom = bottom - bottomNoise;
            // The column is skipped when the top and bottom insets meet or cross.
            if (outerBottom <= outerTop) {
                continue;
            }

            // Black torn column with the panel background inset inside it.
            graphics.m_280509_(left, outerTop, next, outerBottom, black);
            int innerTop = Math.min(outerBottom,
                    outerTop + 2 + Math.floorMod(hash(seed, index), 3));
            int innerBottom = Math.max(innerTop,
                    outerBottom - 2 - Math.floorMod(hash(seed ^ 0x510e527f, index), 3));
            graphics.m_280509_(left, innerTop, next, innerBottom, background);
            if (index % 3 == 0) {
                int fiber = Math.max(1, Math.min(3, innerDepth / 5));
                graphics.m_280509_(left, innerTop, next, Math.min(innerBottom, innerTop + fiber), accent);
            }
            if (index % 4 == 1) {
                int fiber = Math.max(1, Math.min(2, innerDepth / 6));
                graphics.m_280509_(left, Math.max(innerTop, innerBottom - fiber), next, innerBottom, accent);
            }
        }

        int strokeColor = argb(alpha * 0.76f, 255, 40, 35);
        for (int stroke = 0; stroke < 7; stroke++) {
            int mixed = hash(seed ^ 0x1f83d9ab, stroke);
            // Each stroke starts at a hashed x, is width/(8..14) long with a minimum of 12, and is
            // cut off at the right edge.
            int startX = x + Math.floorMod(mixed, Math.max(1, width));
            int length = Math.max(12, width / (8 + Math.floorMod(mixed >>> 8, 7)));
            boolean top = (stroke & 1) == 0;
            int startY = top ? y + tearDepth / 2 : bottom - tearDepth / 2;
            int endY = startY + (top ? 1 : -1) * (2 + Math.floorMod(mixed >>> 16, 6));
            drawSegment(graphics, startX, startY, Math.min(right, startX + length),
                    endY, 1, strokeColor);
        }
    }

    /**
     * Mixes a broad value shared by groups of three columns with a fine per-column value, weighted
     * 2:1. With depth 17, broad 10 and fine 4 give (20+4)/3 = 8, and the result is clamped to
     * 0..depth-2.
     */
    private static int tornInset(int seed, int index, int depth) {
        int broad = Math.floorMod(hash(seed, index / 3), Math.max(2, depth));
        int fine = Math.floorMod(hash(seed ^ 0xa54ff53a, index), Math.max(2, depth / 2 + 1));
        return Mth.m_14045_((broad * 2 + fine) / 3, 0, Math.max(0, depth - 2));
    }

    private static void renderSharinganFinalTransition(GuiGraphics graphics,
                                                       double time, float alpha,
                                                       int screenWidth,
                                                       int screenHeight) {
        // The transition ramps over elapsed time 61 to 75, and its own alpha reaches full once
        // phase passes 0.32.
        float phase = smoothstep(61.0f, 75.0f, (float) time);
        if (phase <= 0.002f) {
            return;
        }
        float localAlpha = alpha * smoothstep(0.0f, 0.32f, phase);
        // Drawn at z 760 with the depth test off so it sits over the portrait; endForeground
        // reverses this.
        beginForeground(graphics, 760.0f);
        // Red wash over the whole screen, then closing shutters top and bottom.
        graphics.m_280509_(0, 0, screenWidth, screenHeight,
                argb(localAlpha * (0.18f + phase * 0.50f), 112, 0, 8));

        // Each shutter grows to 10% of the screen height at phase 1.
        int shutter = Math.round(screenHeight * 0.10f * phase);
        graphics.m_280509_(0, 0, screenWidth, shutter,
                argb(localAlpha * 0.88f, 20, 0, 3));
        graphics.m_280509_(0, screenHeight - shutter, screenWidth, screenHeight,
                argb(localAlpha * 0.88f, 20, 0, 3));
        endForeground(graphics);
    }

    /**
     * Must be paired with endForeground: its pose-stack call is matched there, and the depth test
     * is re-enabled there as well.
     */
    private static void beginForeground(GuiGraphics graphics, float z) {
        graphics.m_280262_();
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0f, 0.0f, z);
    }

    private static void endForeground(GuiGraphics graphics) {
        graphics.m_280262_();
        graphics.m_280168_().m_85849_();
        RenderSystem.enableDepthTest();
    }

    /**
     * Maps value into 0..1 between the edges, then applies 3t^2 - 2t^3; 68 between 61 and 75 gives
     * t = 0.5 and a result of 0.5. The 0.0001 floor avoids division by zero when the edges are
     * equal.
     */
    private static float smoothstep(float edge0, float edge1, float value) {
        float normalized = Mth.m_14036_(
                (value - edge0) / Math.max(0.0001f, edge1 - edge0), 0.0f, 1.0f);
        return normalized * normalized * (3.0f - 2.0f * normalized);
    }

    private static void drawTornEdge(GuiGraphics graphics, int x, int y, int width,
                                     int thickness, int seed, float alpha,
                                     boolean downward) {
        // Each of width/18 pieces, clamped to 6..32, is a black strip 1..thickness+1 px deep. It
        // hangs from the top of the band when downward is set and rises from its bottom otherwise.
        int pieces = Mth.m_14045_(width / 18, 6, 32);
        for (int index = 0; index < pieces; index++) {
            int left = x + index * width / pieces;
            int right = x + (index + 1) * width / pieces + 1;
            int noise = 1 + Math.floorMod(hash(seed, index), Math.max(2, thickness + 1));
            int top = downward ? y : y + thickness - noise;
            int bottom = downward ? y + noise : y + thickness;
            graphics.m_280509_(left, top, right, bottom, argb(alpha, 0, 0, 0));
        }
    }

    private static void renderSharinganRevealBackground(GuiGraphics graphics, int seed,
                                                        double time, int x, int y,
                                                        int right, int bottom,
                                                        float alpha) {
        // Focus sits 27% across and 47% down the content area; rays, rings and the pulse all
        // centre on it.
        int width = right - x;
        int height = bottom - y;
        int focusX = x + Math.round(width * 0.27f);
        int focusY = y + Math.round(height * 0.47f);

        // Pulsing red bands, rays from the focus point, drifting shards and two rings.
        float pulse = 0.5f + 0.5f * (float) Math.sin(time * 0.27);
        for (int band = 0; band < 7; band++) {
            int top = y + band * height / 7;
            int next = y + (band + 1) * height / 7;
            // Bands get redder toward the bottom, 4 levels per band, plus up to 10 from the pulse.
            int red = 17 + band * 4 + Math.round(pulse * 10.0f);
            graphics.m_280509_(x, top, right, next, argb(alpha * 0.48f, red, 0, 4));
        }
        int rayColor = argb(alpha * (0.28f + pulse * 0.22f), 255, 28, 34);
        for (int ray = 0; ray < 18; ray++) {
            int mixed = hash(seed ^ 0x6c8e9cf5, ray);
            // The hash is reduced modulo 10000 and scaled onto a full turn, which gives each ray a
            // fixed angle per seed.
            double angle = Math.floorMod(mixed, 10000) / 10000.0 * Math.PI * 2.0;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            int thickness = 1 + Math.floorMod(mixed >>> 8, 2);
            // Each ray reaches the content edge plus thickness + 1, so it ends past the border,
            // where the enclosing clip region cuts it.
            double reach = borderDistance(focusX - x, right - focusX,
                    focusY - y, bottom - focusY, cos, sin) + thickness + 1.0;
            int endX = focusX + (int) Math.round(cos * reach);
            int endY = focusY + (int) Math.round(sin * reach);
            drawSegment(graphics, focusX, focusY, endX, endY, thickness, rayColor);
        }

        // Motion advances 7 steps per unit of time, and each shard moves 3 to 6 times that.
        int motion = Mth.m_14107_(time * 7.0);
        for (int shard = 0; shard < 16; shard++) {
            int mixed = hash(seed ^ 0x28a7b9d1, shard);
            // Wrapping modulo width+100 with a -50 offset lets shards enter and leave 50 px
            // outside either side.
            int startX = x + Math.floorMod(mixed + motion * (3 + shard % 4),
                    width + 100) - 50;
            int startY = y + Math.floorMod(mixed >>> 8, Math.max(1, height));
            int length = 18 + Math.floorMod(mixed >>> 16, 54);
            int color = argb(alpha * (0.35f + 0.35f * pulse),
                    255, 24 + Math.floorMod(mixed, 35), 24);
            drawSegment(graphics, startX, startY, startX + length,
                    startY - Math.max(4, length / 4), 1 + Math.floorMod(mixed, 3), color);
        }
        int ringColor = argb(alpha * (0.45f + pulse * 0.35f), 255, 43, 46);
        drawRing(graphics, focusX, focusY, Math.round(height * (0.13f + pulse * 0.015f)),
                ringColor);
        drawRing(graphics, focusX, focusY, Math.round(height * (0.21f + pulse * 0.02f)),
                argb(alpha * 0.24f, 182, 10, 20));
    }

    /**
     * Returns the distance along (cos, sin) to the first border it hits, treating a near-zero
     * component as never reaching that pair of sides. For example, cos 1, sin 0 and toRight 100
     * give 100.
     */
    private static double borderDistance(double toLeft, double toRight,
                                         double toTop, double toBottom,
                                         double cos, double sin) {
        double horizontal = Math.abs(cos) < 0.0001
                ? Double.MAX_VALUE : (cos > 0.0 ? toRight : toLeft) / Math.abs(cos);
        double vertical = Math.abs(sin) < 0.0001
                ? Double.MAX_VALUE : (sin > 0.0 ? toBottom : toTop) / Math.abs(sin);
        return Math.max(0.0, Math.min(horizontal, vertical));
    }

    /**
     * Approximates the circle with 24 chords starting at angle 0; a radius of 1 or less draws
     * nothing.
     */
    private static void drawRing(GuiGraphics graphics, int centerX, int centerY,
                                 int radius, int color) {
        if (radius <= 1) {
            return;
        }
        int previousX = centerX + radius;
        int previousY = centerY;
        for (int segment = 1; segment <= 24; segment++) {
            double angle = Math.PI * 2.0 * segment / 24.0;
            int nextX = centerX + (int) Math.round(Math.cos(angle) * radius);
            int nextY = centerY + (int) Math.round(Math.sin(angle) * radius);
            drawSegment(graphics, previousX, previousY, nextX, nextY, 1, color);
            previousX = nextX;
            previousY = nextY;
        }
    }

    /**
     * Stamps squares of side 2*thickness+1 at steps+1 points, one step per 10 px of the longer
     * axis; dx 45 gives 4 steps and 5 stamps.
     */
    private static void drawSegment(GuiGraphics graphics, int x0, int y0,
                                    int x1, int y1, int thickness, int color) {
        int dx = x1 - x0;
        int dy = y1 - y0;
        int steps = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)) / 10);
        for (int step = 0; step <= steps; step++) {
            float progress = step / (float) steps;
            int px = Math.round(Mth.m_14179_(progress, x0, x1));
            int py = Math.round(Mth.m_14179_(progress, y0, y1));
            graphics.m_280509_(px - thickness, py - thickness,
                    px + thickness + 1, py + thickness + 1, color);
        }
    }

    /**
     * Multiplication binds tighter than XOR, so index is scaled before mixing; int arithmetic
     * wraps and results can be negative, which is why callers reduce with floorMod.
     */
    private static int hash(int seed, int index) {
        int value = seed ^ index * 0x9e3779b9;
        value ^= value >>> 16;
        value *= 0x7feb352d;
        value ^= value >>> 15;
        return value;
    }

    /**
     * Converts the panel framing into an inventory-entity render scale and feet
     * position, so the framed body region sits at the panel's vertical focus.
     * Sizes are taken from the live entity's height and eye height.
     */
    static PortraitLayout portraitLayout(
            int panelY, int panelHeight, float entityHeight, float eyeHeight,
            NydoCinematicDefinition.PortraitFraming framing,
            float authoredScale, float verticalOffset) {
        // The floors keep tiny or zero entity sizes usable. With height 1.8, eye 1.62, BUST, a
        // panel height of 200 and scale 1: span 1.152, focus 1.296, renderScale round(172/1.152) =
        // 149, and the feet sit 193 px below the focus line.
        float safeHeight = Math.max(0.25f, entityHeight);
        float safeEye = Mth.m_14036_(eyeHeight, 0.08f, safeHeight * 1.25f);
        float visibleSpan = switch (framing) {
            case FACE -> Math.max(0.28f, safeHeight * 0.34f);
            case BUST -> Math.max(0.55f, safeHeight * 0.64f);
            case FULL_BODY -> Math.max(0.25f, safeHeight * 1.10f);
        };
        float focusHeight = switch (framing) {
            case FACE -> safeEye;
            case BUST -> Math.min(safeEye, safeHeight * 0.72f);
            case FULL_BODY -> safeHeight * 0.50f;
        };
        // renderScale is clamped to 12..1024, and an authored scale below 0.05 is treated as 0.05.
        int renderScale = Mth.m_14045_(
                Math.round((panelHeight * 0.86f / visibleSpan)
                        * Math.max(0.05f, authoredScale)), 12, 1024);
        int focusScreenY = Math.round(panelY + panelHeight * (0.5f + verticalOffset));
        int feetY = Math.round(focusScreenY + focusHeight * renderScale);
        return new PortraitLayout(renderScale, feetY, focusScreenY);
    }

    record PortraitLayout(int renderScale, int feetY, int focusScreenY) {}

    /**
     * Turns the alpha fraction into a byte, so 0.5 gives round(127.5) = 128; the colour channels
     * are not clamped, so callers pass values in 0..255.
     */
    private static int argb(float alpha, int red, int green, int blue) {
        int a = Mth.m_14045_(Math.round(alpha * 255.0f), 0, 255);
        return (a << 24) | (red << 16) | (green << 8) | blue;
    }

    private NydoCinematicOverlay() {
    }
}
