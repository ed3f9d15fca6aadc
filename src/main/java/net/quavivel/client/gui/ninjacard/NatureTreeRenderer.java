/*
 * Draws the Nature tree tab of the ninja card as a canvas of hexagon nodes joined by curved dotted
 * edges, with a header strip and a detail panel beside it, and answers hover, click and tooltip
 * queries for that canvas. render builds a NatureContext from the card data, takes the owned set
 * and per-node states from NatureProgression, and saves those states in lastStates. It then paints
 * the canvas in three passes: edges, node bodies, then icons. After that it draws the header and
 * the detail panel. layout and xform are recomputed from the card layout and the NatureTreeView on
 * every call, so render and nodeAt map tree coordinates to the screen the same way. nodeAt and
 * tooltipAt skip hidden nodes using lastStates, so they depend on a render having run first.
 */
package net.quavivel.client.gui.ninjacard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.quavivel.ninjacard.NinjaCardData;
import net.quavivel.progression.dna.DnaSampleProfile;
import net.quavivel.progression.nature.NatureContext;
import net.quavivel.progression.nature.NatureDefinition;
import net.quavivel.progression.nature.NatureLockReason;
import net.quavivel.progression.nature.NatureProgress;
import net.quavivel.progression.nature.NatureProgression;
import net.quavivel.progression.nature.NatureRegistry;
import net.quavivel.progression.nature.NatureState;
import net.quavivel.progression.nature.NatureUnlock;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The Nature tree tab of the ninja card: a pannable/zoomable canvas of
 * hexagon nodes (one per {@link NatureDefinition}) with a detail panel beside it.
 *
 * <p>{@link #layout} is shared by rendering and hit-testing, so the clickable
 * area and the drawn hexagons always agree.</p>
 */
public final class NatureTreeRenderer {

    /**
     * Used by the hexagon fill, outline and hit-test: a pointy-top hexagon of radius r is r·√3
     * wide.
     */
    private static final double SQRT3 = Math.sqrt(3.0);
    private static final int GOLD = 0xFFE7C877;
    private static final int PURPLE = 0xFFB57BE0;

    /** Tree-space bounds, computed once from {@link NatureRegistry}. */
    private static float[] bounds;

    /** Node states from the most recent render pass, used by hit-testing. */
    private static Map<String, NatureState> lastStates = Map.of();

    /**
     * Static helpers only; the class is never instantiated.
     */
    private NatureTreeRenderer() {
    }

    /** Min/max tree coordinates over all registered Natures, cached after the first call. */
    private static float[] treeBounds() {
        // The result is computed once and never recomputed, so Natures registered after the first
        // call do not widen the bounds.
        if (bounds == null) {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (NatureDefinition d : NatureRegistry.all()) {
                minX = Math.min(minX, d.treeX());
                minY = Math.min(minY, d.treeY());
                maxX = Math.max(maxX, d.treeX());
                maxY = Math.max(maxY, d.treeY());
            }
            bounds = new float[] {minX, minY, maxX, maxY};
        }
        return bounds;
    }

    /**
     * Screen rectangles for the tab. The panel spans from the card's left column to the right edge
     * of its right column. The canvas takes the left part of the panel and the detail column takes
     * the right part, with a gap between them.
     */
    public record TreeLayout(
            int panelX, int panelY, int panelW, int panelH,
            int canvasX, int canvasY, int canvasW, int canvasH,
            int detailX, int detailY, int detailW, int detailH) {
    }

    public static TreeLayout layout(NinjaCardRenderer.Layout l) {
        int gap = 8;
        int panelX = l.leftX();
        int panelY = l.leftY();
        int panelW = (l.rightX() + l.rightW()) - l.leftX();
        int panelH = l.leftH();
        // The detail column is 30% of the panel width, held between 180 and 300 px. For panelW
        // 800: 240, so canvasW = 800 − 240 − 8 = 552. For panelW 500: 150 is raised to 180, so
        // canvasW = 312.
        int detailW = Math.max(180, Math.min(300, Math.round(panelW * 0.30f)));
        int canvasW = panelW - detailW - gap;
        return new TreeLayout(
                panelX, panelY, panelW, panelH,
                panelX, panelY, canvasW, panelH,
                panelX + canvasW + gap, panelY, detailW, panelH);
    }

    /**
     * Maps tree space to the screen as screen = c + (tree − o) · scale. Here o is the centre of
     * the tree bounds and c is the pan-shifted centre of the canvas, so the tree's middle lands at
     * the canvas centre before panning.
     */
    private record Xform(float cx, float cy, float scale, float ox, float oy) {
        int x(NatureDefinition d) {
            return Math.round(cx + (d.treeX() - ox) * scale);
        }

        int y(NatureDefinition d) {
            return Math.round(cy + (d.treeY() - oy) * scale);
        }
    }

    /** The canvas's (pan, zoom)-adjusted tree-space -> screen transform. */
    private static Xform xform(TreeLayout tl, NatureTreeView view) {
        float[] b = treeBounds();
        // Each extent is at least 1, so a tree whose nodes share one x or one y does not divide by
        // zero.
        float tw = Math.max(1, b[2] - b[0]);
        float th = Math.max(1, b[3] - b[1]);
        // topPad keeps nodes below the header text. pad is the margin on the other sides, so edge
        // nodes and their glow stay inside the canvas.
        int topPad = 40;
        int pad = 46;
        // The fit scale is whichever axis is tighter. Example: canvas 552×300 and tree extents
        // 10×6 give (552−92)/10 = 46 and (300−40−46)/6 ≈ 35.7, so fit ≈ 35.7. At zoom 1 the whole
        // tree just fits.
        float fit = Math.min((tl.canvasW - pad * 2) / tw, (tl.canvasH - topPad - pad) / th);
        float scale = fit * view.zoom;
        float ox = (b[0] + b[2]) / 2.0f;
        float oy = (b[1] + b[3]) / 2.0f;
        float cx = tl.canvasX + tl.canvasW / 2.0f + view.panX;
        // The vertical centre is the middle of the area below topPad, not the middle of the whole
        // canvas.
        float cy = tl.canvasY + topPad + (tl.canvasH - topPad) / 2.0f + view.panY;
        return new Xform(cx, cy, scale, ox, oy);
    }

    public static void render(GuiGraphics g, Font font, NinjaCardData data, NinjaCardRenderer.Layout l,
                              NatureTreeView view, int mouseX, int mouseY, long time, float openProgress) {
        TreeLayout tl = layout(l);
        NatureContext ctx = NatureContext.from(data);
        Set<String> owned = NatureProgression.computeOwned(ctx);
        Map<String, NatureState> states = NatureProgression.stateMap(ctx);
        // Saved for nodeAt, so a click on a node that was hidden in this frame is ignored.
        lastStates = states;

        // Shared breathing factor in [0, 1], following sin(time / 420), so one full cycle is about
        // 2639 time units. Glows, edges and outlines all read it, so they pulse in step.
        float pulse = 0.5f + 0.5f * (float) Math.sin(time / 420.0);
        // Both pan limits grow with zoom: at zoom 1 they are 0.8 × the canvas size, for example
        // 441.6 px across a 552 px canvas.
        view.clampPan(tl.canvasW * (0.35f + 0.45f * view.zoom),
                tl.canvasH * (0.35f + 0.45f * view.zoom));

        canvasBackground(g, tl.canvasX, tl.canvasY, tl.canvasW, tl.canvasH);
        Xform xf = xform(tl, view);

        // Edges first, so every node paints over them.
        scissorTo(g, tl.canvasX, tl.canvasY, tl.canvasW, tl.canvasH);
        // The hover test uses half-open bounds, so the pixel just past the right or bottom edge
        // does not count.
        boolean mouseInCanvas = mouseX >= tl.canvasX && mouseX < tl.canvasX + tl.canvasW
                && mouseY >= tl.canvasY && mouseY < tl.canvasY + tl.canvasH;
        for (NatureDefinition def : NatureRegistry.all()) {
            if (states.get(def.id()) == NatureState.HIDDEN) {
                continue;
            }
            int tx = xf.x(def);
            int ty = xf.y(def);
            // Each edge is drawn from the parent to the child. Parent ids missing from the
            // registry are skipped, not drawn.
            for (String parentId : def.parents()) {
                NatureDefinition parent = NatureRegistry.byId(parentId);
                if (parent == null) {
                    continue;
                }
                boolean parentOwned = owned.contains(parentId);
                boolean nodeOwned = owned.contains(def.id());
                drawConnection(g, xf.x(parent), xf.y(parent), tx, ty,
                        parent.color(), def.color(), parentOwned, nodeOwned, pulse, time);
            }
        }

        // Node fills/borders second.
        String hovered = null;
        List<NatureDefinition> all = NatureRegistry.all();
        for (int i = 0; i < all.size(); i++) {
            NatureDefinition def = all.get(i);
            NatureState state = states.get(def.id());
            if (state == NatureState.HIDDEN) {
                continue;
            }
            int nx = xf.x(def);
            int ny = xf.y(def);
            // The index i staggers the grow-in animation, so this pass and the icon pass must walk
            // the list in the same order to get matching radii.
            int r = nodeDrawRadius(def, xf.scale, openProgress, i);
            boolean selected = def.id().equals(view.selectedId);
            // The pick area is the drawn radius plus 2 px. When several hexes contain the mouse,
            // the one latest in registry order is recorded.
            boolean hover = mouseInCanvas && withinHex(mouseX, mouseY, nx, ny, r + 2);
            if (hover) {
                hovered = def.id();
            }
            boolean mastered = ctx.progress(def.id()).mastered();
            drawNode(g, def, state, nx, ny, r, pulse, selected, hover, mastered);
        }
        // Written before detailPanel runs, so the panel can fall back to the node hovered in this
        // same frame.
        view.hoveredId = hovered;

        // Icons/text last, so no node's fill ever covers a neighbor's icon.
        for (int i = 0; i < all.size(); i++) {
            NatureDefinition def = all.get(i);
            NatureState state = states.get(def.id());
            if (state == NatureState.HIDDEN) {
                continue;
            }
            int r = nodeDrawRadius(def, xf.scale, openProgress, i);
            // Icons are 35% wider than the hex radius. For r = 17 this gives 23 px, centred on the
            // node.
            int inner = Math.round(r * 1.35f);
            // OWNED and AVAILABLE icons are drawn fully opaque, PARTIAL at 150, and every other
            // visible state at 90.
            int alpha = state == NatureState.OWNED || state == NatureState.AVAILABLE ? 255
                    : (state == NatureState.PARTIAL ? 150 : 90);
            blitIcon(g, font, def,
                    xf.x(def) - inner / 2, xf.y(def) - inner / 2, inner, alpha);
        }
        // Paired with scissorTo above. The header and detail panel are drawn after this, outside
        // the canvas pass.
        g.m_280618_();

        header(g, font, tl, owned.size(), states);
        detailPanel(g, font, tl, data, ctx, owned, states, view, pulse);
    }

    private static void scissorTo(GuiGraphics g, int x, int y, int w, int h) {
        // The rectangle corners are mapped through the current pose matrix. This way the region
        // follows the canvas even when the pose is translated or scaled.
        Matrix4f pose = g.m_280168_().m_85850_().m_252922_();
        Vector3f min = pose.transformPosition(new Vector3f(x, y, 0f));
        Vector3f max = pose.transformPosition(new Vector3f(x + w, y + h, 0f));
        g.m_280588_(Math.round(min.x()), Math.round(min.y()), Math.round(max.x()), Math.round(max.y()));
    }

    private static void canvasBackground(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280024_(x, y, x + w, y + h, 0xF0100B14, 0xF0070509);
        NinjaCardTheme.border(g, x, y, w, h, 0xFF4F3920);
        NinjaCardTheme.border(g, x + 1, y + 1, w - 2, h - 2, 0x552E3B41);
        int cx = x + w / 2;
        // The faint decorative hexagon sits at the centre of the area below a 24 px top band. Its
        // radius is a quarter of the smaller canvas side.
        int cy = y + 24 + (h - 24) / 2;
        fillHex(g, cx, cy, Math.min(w, h) / 4, 0x14142A32);
    }

    /** A single curve shared by the dormant lines, the pulse packet, and the tail. */
    private static void drawConnection(GuiGraphics g, int x1, int y1, int x2, int y2, int cA, int cB,
                                       boolean aOwned, boolean bOwned, float pulse, long time) {
        // lit means both ends are owned. feeding means only the parent is owned. Any other
        // combination is drawn as a dim, static line.
        boolean lit = aOwned && bOwned;
        boolean feeding = aOwned && !bOwned;
        float mx = (x1 + x2) / 2.0f;
        float my = (y1 + y2) / 2.0f;
        float dx = x2 - x1;
        float dy = y2 - y1;
        float len = Math.max(1f, (float) Math.sqrt(dx * dx + dy * dy));
        // The curve bows sideways by 16% of its length, capped at 26 px. At length 100 the bow is
        // 16; from length 162.5 upward it stays at 26.
        float bow = Math.min(26f, len * 0.16f);
        // The control point is offset along (−dy, dx)/len, a right-angle turn of the edge
        // direction. Which side an edge bows to therefore depends on which end is the parent.
        float ctrlX = mx + (-dy / len) * bow;
        float ctrlY = my + (dx / len) * bow;

        int base = lit ? blend(cA, cB, 0.5f)
                : (feeding ? blend(0xFF3A3026, blend(cA, cB, 0.5f), 0.45f) : 0xFF2A241C);
        // A feeding edge's alpha pulses between 125 and 160. A lit edge is 225 and a dormant one
        // is 80.
        int alpha = lit ? 225 : (feeding ? 125 + Math.round(35f * pulse) : 80);
        // The number of dots is len/9, held between 8 and 22; length 100 gives 11. The loop starts
        // at 1 and stops before dots, so no dot lands on either endpoint, which sit under the
        // nodes.
        int dots = Math.max(8, Math.min(22, Math.round(len / 9f)));
        for (int i = 1; i < dots; i++) {
            float t = (float) i / dots;
            int qx = Math.round(bezier(x1, ctrlX, x2, t));
            int qy = Math.round(bezier(y1, ctrlY, y2, t));
            g.m_280509_(qx - 1, qy - 1, qx + 1, qy + 1, withAlpha(base, alpha));
            if (lit) {
                g.m_280509_(qx, qy, qx + 1, qy + 1, withAlpha(brighten(base), 200));
            }
        }
        if (lit || feeding) {
            long duration = lit ? 1400L : 1120L;
            // The energy packet loops from parent to child. The cycle is 1400 time units on lit
            // edges and 1120 on feeding edges.
            float t = (float) (time % duration) / duration;
            int ex = Math.round(bezier(x1, ctrlX, x2, t));
            int ey = Math.round(bezier(y1, ctrlY, y2, t));
            int energy = lit ? brighten(base) : blend(brighten(base), GOLD, 0.38f);
            int haloAlpha = lit ? 120 : 65 + Math.round(55f * pulse);
            g.m_280509_(ex - 2, ey - 2, ex + 3, ey + 3, withAlpha(energy, haloAlpha));
            g.m_280509_(ex - 1, ey - 1, ex + 2, ey + 2, withAlpha(energy, lit ? 255 : 235));
            g.m_280509_(ex, ey, ex + 1, ey + 1, lit ? 0xFFFFFFFF : withAlpha(GOLD, 255));
            if (feeding) {
                // The tail trails 0.065 of the curve behind the packet and is clamped at the
                // parent end at the start of each loop.
                float tailT = Math.max(0f, t - 0.065f);
                int tx = Math.round(bezier(x1, ctrlX, x2, tailT));
                int ty = Math.round(bezier(y1, ctrlY, y2, tailT));
                g.m_280509_(tx - 1, ty - 1, tx + 2, ty + 2, withAlpha(energy, 115));
            }
        }
    }

    private static int nodeRadius(NatureDefinition def, float scale) {
        int base = def.isBasic() ? 17 : 13;
        // The radius scales with the view scale divided by 0.9, with the factor held between 0.85
        // and 1.4. Basic Natures use 17 and others 13, and the result is at least 9. At scale 0.9
        // a basic node is 17; at scale 2 it is round(17 × 1.4) = 24.
        return Math.max(9, Math.round(base * Math.max(0.85f, Math.min(1.4f, scale / 0.90f))));
    }

    private static int nodeDrawRadius(NatureDefinition def, float scale, float openProgress, int i) {
        int r = nodeRadius(def, scale);
        // Nodes start growing one after another as openProgress rises. Node 0 starts at 0 and is
        // full at 0.625. Node 10 starts at 0.45/1.6 ≈ 0.28 and is full at 1.45/1.6 ≈ 0.91.
        float t = Math.max(0f, Math.min(1f, openProgress * 1.6f - i * 0.045f));
        float e = ease(t);
        // The eased value sets the radius between 55% and 100% of nodeRadius, never below 6.
        return Math.max(6, Math.round(r * (0.55f + 0.45f * e)));
    }

    private static void drawNode(GuiGraphics g, NatureDefinition def, NatureState state,
                                 int cx, int cy, int r, float pulse, boolean selected, boolean hover,
                                 boolean mastered) {
        int color = def.color();
        int borderColor = stateBorder(def, state, pulse);
        boolean ownedUnmastered = state == NatureState.OWNED && !mastered;

        // Glow: a pulsing halo for owned/available nodes (faint and steady for
        // an unmastered owned node), a purple haze for DNA-gated ones.
        if (state == NatureState.OWNED || state == NatureState.AVAILABLE) {
            // Owned glow alpha pulses between 34 and 68, and available glow between 20 and 54. An
            // owned node that is not mastered is fixed at 14. The outer ring is drawn at half this
            // value.
            int glowA = (state == NatureState.OWNED ? 34 : 20) + Math.round(34 * pulse);
            if (ownedUnmastered) {
                glowA = 14;
            }
            fillHex(g, cx, cy, r + 6, withAlpha(state == NatureState.AVAILABLE ? GOLD : color, glowA / 2));
            fillHex(g, cx, cy, r + 3, withAlpha(state == NatureState.AVAILABLE ? GOLD : color, glowA));
        } else if (state == NatureState.DNA_GATED) {
            fillHex(g, cx, cy, r + 4, withAlpha(PURPLE, 18 + Math.round(18 * pulse)));
        }

        // Drop shadow, border, core.
        fillHex(g, cx + 1, cy + 2, r + 1, 0x66000000);
        // The border hex is forced opaque, whatever alpha stateBorder returned. The core hex drawn
        // on top, 2 px smaller, leaves a ring of about 2 px showing.
        fillHex(g, cx, cy, r + 1, 0xFF000000 | (borderColor & 0xFFFFFF));
        int core = switch (state) {
            case OWNED -> 0xF00E072C;
            case AVAILABLE -> 0xEC141019;
            case DNA_GATED -> 0xE81A1020;
            default -> 0xE00A0706;
        };
        fillHex(g, cx, cy, r - 1, core);

        if (state == NatureState.LOCKED || state == NatureState.PARTIAL) {
            // A darkening layer over the core: lighter for PARTIAL (0x55) than for LOCKED (0x99).
            // Only LOCKED also gets the padlock.
            fillHex(g, cx, cy, r - 1, state == NatureState.PARTIAL ? 0x55060308 : 0x99060308);
            if (state == NatureState.LOCKED) {
                lock(g, cx, cy + 1);
            }
        }
        if (state == NatureState.DNA_GATED) {
            // Two 9 px vertical bars joined by two short crossbars, drawn in purple at the node
            // centre to mark a DNA-gated node.
            g.m_280509_(cx - 3, cy - 4, cx - 2, cy + 5, withAlpha(PURPLE, 235));
            g.m_280509_(cx + 2, cy - 4, cx + 3, cy + 5, withAlpha(PURPLE, 235));
            g.m_280509_(cx - 2, cy - 3, cx + 2, cy - 2, withAlpha(PURPLE, 235));
            g.m_280509_(cx - 2, cy + 3, cx + 2, cy + 4, withAlpha(PURPLE, 235));
        }
        if (state == NatureState.AVAILABLE) {
            hexOutline(g, cx, cy, r + 2, withAlpha(GOLD, 140 + Math.round(100 * pulse)));
        }
        if (state == NatureState.OWNED) {
            // Badge above the node: a small chevron while training, a star once mastered.
            int badgeY = cy - r - 2;
            if (mastered) {
                affinityStar(g, cx, badgeY, withAlpha(brighten(color), 235 + Math.round(20 * pulse)));
            } else {
                // Three small pieces forming a V that points down, drawn 2 px above the hex top.
                g.m_280509_(cx - 2, badgeY - 1, cx - 1, badgeY, withAlpha(0xFFB7A484, 210));
                g.m_280509_(cx + 1, badgeY - 1, cx + 2, badgeY, withAlpha(0xFFB7A484, 210));
                g.m_280509_(cx - 1, badgeY, cx + 1, badgeY + 1, withAlpha(0xFFB7A484, 210));
            }
        }
        if (selected) {
            // The selection ring is white at r+3, with a second ring in the node colour at r+4. It
            // takes priority over the hover ring.
            hexOutline(g, cx, cy, r + 3, 0xFFFFFFFF);
            hexOutline(g, cx, cy, r + 4, withAlpha(color, 180));
        } else if (hover) {
            hexOutline(g, cx, cy, r + 2, withAlpha(0xFFFFFFFF, 150));
        }
    }

    /** A small cross-shaped star marking a mastered Nature. */
    private static void affinityStar(GuiGraphics g, int cx, int cy, int color) {
        g.m_280509_(cx - 1, cy - 1, cx + 2, cy + 2, color);
        g.m_280509_(cx, cy - 3, cx + 1, cy + 4, color);
        g.m_280509_(cx - 3, cy, cx + 4, cy + 1, color);
    }

    private static void lock(GuiGraphics g, int cx, int cy) {
        // The padlock body is a 7×5 block at cy. The two posts and the top bar above it form the
        // shackle.
        g.m_280509_(cx - 3, cy, cx + 4, cy + 5, 0xFFB7A079);
        g.m_280509_(cx - 2, cy - 3, cx - 1, cy, 0xFFB7A079);
        g.m_280509_(cx + 1, cy - 3, cx + 2, cy, 0xFFB7A079);
        g.m_280509_(cx - 2, cy - 4, cx + 2, cy - 3, 0xFFB7A079);
    }

    private static void header(GuiGraphics g, Font font, TreeLayout tl, int ownedCount,
                               Map<String, NatureState> states) {
        int total = NatureRegistry.all().size();
        // Counts AVAILABLE values in the state map passed in, which for render is the same map the
        // nodes were drawn from.
        int available = (int) states.values().stream().filter(s -> s == NatureState.AVAILABLE).count();
        int x = tl.canvasX + 12;
        int y = tl.canvasY + 10;
        g.m_280056_(font, Component.m_237115_("gui.quavivel.ninja_card.nature_tree").getString(),
                x, y, GOLD, false);
        String counts = ownedCount + " / " + total;
        int cw = font.m_92895_(counts);
        // The owned/total count is right-aligned 12 px inside the canvas edge.
        g.m_280056_(font, counts, tl.canvasX + tl.canvasW - cw - 12, y, 0xFFF2E7D0, false);
        if (available > 0) {
            String txt = "+" + available + " "
                    + Component.m_237115_("gui.quavivel.ninja_card.nature_state.available").getString();
            int tw = font.m_92895_(txt);
            // The gold "available" chip is placed left of the count, with a 12 px gap between
            // them.
            int px = tl.canvasX + tl.canvasW - cw - 12 - tw - 12;
            g.m_280509_(px - 5, y - 2, px + tw + 4, y + 10, withAlpha(GOLD, 40));
            NinjaCardTheme.border(g, px - 5, y - 2, tw + 9, 12, withAlpha(GOLD, 150));
            g.m_280056_(font, txt, px, y, GOLD, false);
        }
        g.m_280509_(x, y + 12, tl.canvasX + tl.canvasW - 12, y + 13, 0x33F0C46B);
    }

    private static void detailPanel(GuiGraphics g, Font font, TreeLayout tl, NinjaCardData data,
                                    NatureContext ctx, Set<String> owned, Map<String, NatureState> states,
                                    NatureTreeView view, float pulse) {
        int x = tl.detailX;
        int y = tl.detailY;
        int w = tl.detailW;
        int h = tl.detailH;
        g.m_280024_(x, y, x + w, y + h, 0xF01A1410, 0xF0120D0A);
        NinjaCardTheme.border(g, x, y, w, h, 0xFF4F3920);
        NinjaCardTheme.border(g, x + 1, y + 1, w - 2, h - 2, 0x556A4A26);
        int px = x + 12;
        int py = y + 12;
        int right = x + w - 12;

        // An explicitly selected node wins over the hovered one. An unknown selected id counts as
        // no selection, so the panel then falls back to the hovered node.
        NatureDefinition sel = view.selectedId == null ? null : NatureRegistry.byId(view.selectedId);
        if (sel == null && view.hoveredId != null) {
            sel = NatureRegistry.byId(view.hoveredId);
        }
        if (sel == null) {
            g.m_280056_(font, Component.m_237115_("gui.quavivel.ninja_card.nature_detail_title").getString(),
                    px, py, GOLD, false);
            py += 16;
            drawWrapped(g, font, Component.m_237115_("gui.quavivel.ninja_card.nature_detail_hint"),
                    px, py, w - 24, 0xFFB7A484);

            // LOCKED, PARTIAL and DNA_GATED are all counted together under the "locked" row. The
            // legend below groups the states the same way.
            int lockedCount = (int) states.values().stream()
                    .filter(s -> s == NatureState.LOCKED || s == NatureState.PARTIAL || s == NatureState.DNA_GATED)
                    .count();
            // The summary rows are anchored 76 px above the panel bottom, 16 px apart, with the
            // legend 14 px above the bottom. They do not move with the hint text above.
            int py2 = y + h - 76;
            summaryRow(g, font, px, py2, right, "gui.quavivel.ninja_card.nature_state.owned", owned.size(), 0xFF6FD48A);
            summaryRow(g, font, px, py2 + 16, right, "gui.quavivel.ninja_card.nature_state.available",
                    (int) states.values().stream().filter(s -> s == NatureState.AVAILABLE).count(), GOLD);
            summaryRow(g, font, px, py2 + 32, right, "gui.quavivel.ninja_card.nature_state.locked", lockedCount,
                    0xFFB7A484);
            legend(g, font, px, y + h - 14);
            return;
        }

        NatureState state = states.get(sel.id());
        fillHex(g, px + 7, py + 6, 7, 0xFF000000 | (sel.color() & 0xFFFFFF));
        g.m_280056_(font, Component.m_237115_(sel.nameKey()).getString(), px + 20, py,
                0xFF000000 | (sel.color() & 0xFFFFFF), false);
        py += 12;
        g.m_280056_(font, Component.m_237115_(sel.category().translationKey()).getString(),
                px + 20, py, 0xFFB7A484, false);
        py += 16;

        int sc = stateColor(state, pulse);
        String stateTxt = Component.m_237115_(state.translationKey()).getString();
        g.m_280509_(px, py, right, py + 14, withAlpha(sc, 40));
        NinjaCardTheme.border(g, px, py, right - px, 14, withAlpha(sc, 150));
        g.m_280056_(font, stateTxt, px + 6, py + 3, sc, false);
        py += 22;

        drawWrapped(g, font, Component.m_237115_(sel.descriptionKey()), px, py, w - 24, 0xFFF2E7D0);
        // The line count is computed with the same width as drawWrapped, and each line takes 10
        // px, so the next section starts just below the description.
        py += lineCount(font, Component.m_237115_(sel.descriptionKey()).getString(), w - 24) * 10 + 8;

        if (!sel.parents().isEmpty()) {
            g.m_280056_(font, Component.m_237115_("gui.quavivel.ninja_card.nature_composed").getString(),
                    px, py, GOLD, false);
            py += 12;
            for (String parentId : sel.parents()) {
                NatureDefinition parent = NatureRegistry.byId(parentId);
                if (parent == null) {
                    continue;
                }
                boolean has = owned.contains(parentId);
                // A parent counts as satisfied by membership in the computed owned set, the same
                // test used to light the edges.
                String mark = has ? "✔ " : "✖ ";
                int col = has ? 0xFF6FD48A : 0xFFB7A484;
                fillHex(g, px + 5, py + 4, 4, 0xFF000000 | (parent.color() & 0xFFFFFF));
                g.m_280056_(font, mark + Component.m_237115_(parent.nameKey()).getString(),
                        px + 13, py, col, false);
                py += 12;
            }
            py += 4;
        }

        NatureProgress prog = ctx.progress(sel.id());
        if (state == NatureState.OWNED) {
            if (prog.mastered()) {
                g.m_280056_(font, "✦ " + Component.m_237115_("gui.quavivel.ninja_card.mastery.affinity").getString(),
                        px, py, 0xFF6FD48A, false);
            } else {
                g.m_280056_(font, "◇ " + Component.m_237115_("gui.quavivel.ninja_card.mastery.scroll").getString(),
                        px, py, 0xFFB7A484, false);
            }
            py += 14;

            // The jutsu section returns the y position after its last row. py is kept up to date
            // here, so any further rows go below it.
            py = jutsuSection(g, font, prog, px, py, right);
        } else {
            // Not owned yet: show the unlock chance and any missing requirements.
            NatureUnlock.Chance chance = NatureUnlock.evaluate(sel, ctx);
            List<NatureLockReason> reasons = NatureProgression.lockReasons(sel, ctx, owned);
            // The unlock breakdown is shown only when NatureUnlock reports the chance as
            // applicable and every parent as owned. The lock reasons are listed below it whether
            // or not the breakdown is shown.
            if (chance.applicable() && chance.allParentsOwned()) {
                py = unlockSection(g, font, chance, ctx.dnaProfile(sel.id()), px, py, right, pulse);
            }
            if (!reasons.isEmpty()) {
                g.m_280056_(font, Component.m_237115_("gui.quavivel.ninja_card.nature_requirements").getString(),
                        px, py, GOLD, false);
                py += 12;
                for (NatureLockReason reason : reasons) {
                    py = drawReason(g, font, reason, px, py, right);
                }
            }
        }
    }

    /** Jutsu training checklist for an OWNED Nature. */
    private static int jutsuSection(GuiGraphics g, Font font, NatureProgress prog, int px, int py, int right) {
        String header = Component.m_237115_("gui.quavivel.ninja_card.jutsu_progress").getString();
        g.m_280056_(font, header, px, py, GOLD, false);
        // The count is right-aligned on the header line; below it are the training bar and the
        // total XP line.
        String count = prog.jutsusUnlocked() + "/" + prog.jutsusTotal();
        g.m_280056_(font, count, right - font.m_92895_(count), py, 0xFFF2E7D0, false);
        py += 12;
        bar(g, px, py, right - px, prog.trainingFraction(), 0xFF6FD48A);
        py += 8;
        g.m_280056_(font, Component.m_237110_("gui.quavivel.ninja_card.jutsu_xp", prog.totalXp()).getString(),
                px, py, 0xFFB7A484, false);
        py += 13;
        for (NatureProgress.JutsuProgress j : prog.jutsus()) {
            boolean unlocked = j.unlocked();
            int col = unlocked ? 0xFF6FD48A : 0xFFF2E7D0;
            // When required is 0 or less, only the raw XP is shown, not "xp/required".
            String xpTxt = j.required() > 0 ? j.xp() + "/" + j.required() : Integer.toString(j.xp());
            int xpW = font.m_92895_(xpTxt);
            String name = (unlocked ? "✔ " : "• ") + Component.m_237115_(j.nameKey()).getString();
            // The name is clipped to leave room for the right-aligned XP text plus an 8 px gap.
            name = clip(font, name, right - px - xpW - 8);
            g.m_280056_(font, name, px, py, unlocked ? col : 0xFFB7A484, false);
            g.m_280056_(font, xpTxt, right - xpW, py, unlocked ? col : 0xFFB7A484, false);
            py += 10;
        }
        // Leaves 4 px below the last jutsu row.
        return py + 4;
    }

    /**
     * Removes one character at a time until the text plus "…" fits. At least one character is
     * always kept, so with a very small maxW the result can still be wider than maxW.
     */
    private static String clip(Font font, String s, int maxW) {
        if (font.m_92895_(s) <= maxW) {
            return s;
        }
        while (s.length() > 1 && font.m_92895_(s + "…") > maxW) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "…";
    }

    /**
     * Renders the unlock-probability breakdown: the base rate, then either the
     * DNA sample's bonus, the combined rate and the current affinity, or (with
     * no sample) the rate with perfect DNA and a hint.
     */
    private static int unlockSection(GuiGraphics g, Font font, NatureUnlock.Chance chance, DnaSampleProfile sample,
                                     int px, int py, int right, float pulse) {
        g.m_280056_(font, Component.m_237115_("gui.quavivel.ninja_card.prob_base").getString(),
                px, py, GOLD, false);
        String pct = chance.percentText();
        g.m_280056_(font, pct, right - font.m_92895_(pct), py,
                chance.probability() > 0 ? GOLD : 0xFFB7A484, false);
        py += 12;
        bar(g, px, py, right - px, chance.probability(), GOLD);
        py += 9;
        // With a sample, three lines follow: the sample bonus, the combined rate from withDnaText,
        // and the sample's current affinity. Without one, the perfect-DNA rate and a hint are
        // shown instead.
        if (sample != null) {
            String sampleText = Component.m_237110_("gui.quavivel.ninja_card.prob_sample",
                    percent(sample.sampleChance())).getString();
            g.m_280056_(font, "+ " + sampleText, px, py, PURPLE, false);
            py += 11;
            String totalText = Component.m_237110_("gui.quavivel.ninja_card.prob_total",
                    chance.withDnaText(sample.sampleChance())).getString();
            g.m_280056_(font, "= " + totalText, px, py, 0xFF6FD48A, false);
            py += 13;
            String actualHint = Component.m_237110_("gui.quavivel.ninja_card.dna_current_affinity",
                    percent(sample.affinity())).getString();
            drawWrapped(g, font, Component.m_237113_(actualHint), px, py, right - px, 0xFFB7A484);
            // Returns the y position below the wrapped affinity text, using the same 10 px step as
            // drawWrapped.
            return py + lineCount(font, actualHint, right - px) * 10 + 4;
        }
        String withDna = Component.m_237110_("gui.quavivel.ninja_card.prob_with_dna",
                chance.withPerfectDnaText()).getString();
        g.m_280056_(font, "＋ " + withDna, px, py, PURPLE, false);
        py += 13;
        // When the chance needs a DNA sample and none is present, the "need sample" hint is shown;
        // otherwise the general DNA hint is used.
        String hint = chance.needsDnaSample()
                && !chance.hasDnaSample()
                ? Component.m_237115_("gui.quavivel.ninja_card.dna_need_sample").getString()
                : Component.m_237115_("gui.quavivel.ninja_card.dna_hint").getString();
        drawWrapped(g, font, Component.m_237113_(hint), px, py, right - px, 0xFFB7A484);
        return py + lineCount(font, hint, right - px) * 10 + 4;
    }

    private static void bar(GuiGraphics g, int x, int y, int w, float fraction, int color) {
        // The fraction is clamped to [0, 1] before scaling. For w 200 and fraction 0.5, f = 100.
        // The fill starts 1 px inside and is max(1, f − 1) px wide and 3 px tall, so any fraction
        // above zero shows at least one pixel.
        int f = Math.max(0, Math.min(w, Math.round(w * Math.max(0, Math.min(1, fraction)))));
        g.m_280509_(x, y, x + w, y + 5, 0xFF0C0A08);
        NinjaCardTheme.border(g, x, y, w, 5, 0x55000000);
        if (f > 0) {
            g.m_280509_(x + 1, y + 1, x + 1 + Math.max(1, f - 1), y + 4, withAlpha(color, 235));
        }
    }

    private static int drawReason(GuiGraphics g, Font font, NatureLockReason reason, int px, int py, int right) {
        // Uses the same key mapping as reasonComponent, rendered as a bulleted line in the panel.
        // DNA reasons are drawn in purple.
        Component line = switch (reason.kind()) {
            case MISSING_NATURE -> Component.m_237110_("gui.quavivel.ninja_card.nature_lock.missing_nature",
                    Component.m_237115_(natureName(reason.subject())));
            // The subject value is passed straight in as the format argument for level, XP and DNA
            // reasons. Only MISSING_NATURE turns it into a translated Nature name.
            case MISSING_LEVEL -> Component.m_237110_("gui.quavivel.ninja_card.nature_lock.missing_level", reason.subject());
            case MISSING_XP -> Component.m_237110_("gui.quavivel.ninja_card.nature_lock.missing_xp", reason.subject());
            case MISSING_DNA -> Component.m_237110_("gui.quavivel.ninja_card.nature_lock.missing_dna", reason.subject());
        };
        int col = reason.isDna() ? PURPLE : 0xFFB7A484;
        g.m_280056_(font, "• " + line.getString(), px + 3, py, col, false);
        return py + 12;
    }

    /**
     * A colour square, a translated label and a right-aligned number in the same colour.
     */
    private static void summaryRow(GuiGraphics g, Font font, int px, int py, int right, String key, int value, int color) {
        g.m_280509_(px, py + 3, px + 5, py + 8, color);
        g.m_280056_(font, Component.m_237115_(key).getString(), px + 10, py, 0xFFF2E7D0, false);
        String v = Integer.toString(value);
        g.m_280056_(font, v, right - font.m_92895_(v), py, color, false);
    }

    private static void legend(GuiGraphics g, Font font, int px, int py) {
        int x = px;
        x = legendDot(g, font, x, py, 0xFF6FD48A, "gui.quavivel.ninja_card.nature_state.owned");
        x = legendDot(g, font, x, py, GOLD, "gui.quavivel.ninja_card.nature_state.available");
        legendDot(g, font, x, py, 0xFFB7A484, "gui.quavivel.ninja_card.nature_state.locked");
    }

    private static int legendDot(GuiGraphics g, Font font, int x, int y, int color, String key) {
        g.m_280509_(x, y + 1, x + 5, y + 6, color);
        String t = Component.m_237115_(key).getString();
        g.m_280056_(font, t, x + 8, y, 0xFFB7A484, false);
        // Returns the x for the next entry: a 5 px dot, 3 px gap, the label, then 10 px.
        return x + 8 + font.m_92895_(t) + 10;
    }

    /** The Nature node under (mouseX, mouseY), or null if none. */
    public static String nodeAt(NinjaCardRenderer.Layout l, NatureTreeView view, int mouseX, int mouseY) {
        // The geometry matches render's because layout and xform are rebuilt from the same inputs.
        // The radius here is nodeRadius without the opening animation.
        TreeLayout tl = layout(l);
        Xform xf = xform(tl, view);
        for (NatureDefinition def : NatureRegistry.all()) {
            // Before any render, lastStates is an empty map, so no node is skipped as hidden.
            if (lastStates.get(def.id()) == NatureState.HIDDEN) {
                continue;
            }
            int nx = xf.x(def);
            int ny = xf.y(def);
            int r = nodeRadius(def, xf.scale);
            // Returns the first match in registry order.
            if (withinHex(mouseX, mouseY, nx, ny, r + 2)) {
                return def.id();
            }
        }
        return null;
    }

    public static boolean inCanvas(NinjaCardRenderer.Layout l, int mouseX, int mouseY) {
        TreeLayout tl = layout(l);
        return mouseX >= tl.canvasX && mouseX <= tl.canvasX + tl.canvasW
                && mouseY >= tl.canvasY && mouseY <= tl.canvasY + tl.canvasH;
    }

    /** Tooltip lines for the Nature node under (mouseX, mouseY); empty if there is none. */
    public static List<Component> tooltipAt(NinjaCardData data, NinjaCardRenderer.Layout l, NatureTreeView view,
                                            int mouseX, int mouseY) {
        // Uses the same hit-test as clicks, so a tooltip appears exactly where a click would
        // select a node.
        String id = nodeAt(l, view, mouseX, mouseY);
        if (id == null) {
            return List.of();
        }
        NatureDefinition def = NatureRegistry.byId(id);
        NatureContext ctx = NatureContext.from(data);
        Set<String> owned = NatureProgression.computeOwned(ctx);
        // The state is computed fresh for this one node through stateOf, not taken from
        // lastStates.
        NatureState state = NatureProgression.stateOf(def, ctx, owned);
        NatureProgress prog = ctx.progress(def.id());

        List<Component> lines = new ArrayList<>();
        // The name is coloured with the node's RGB with the alpha byte removed.
        lines.add(Component.m_237115_(def.nameKey()).m_130938_(s -> s.m_131148_(TextColor.m_131266_(def.color() & 0xFFFFFF))));
        lines.add(Component.m_237115_(def.category().translationKey()).m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237115_(state.translationKey()).m_130940_(stateFormat(state)));

        if (state == NatureState.OWNED) {
            lines.add(Component.m_237115_(prog.mastered()
                    ? "gui.quavivel.ninja_card.mastery.affinity"
                    : "gui.quavivel.ninja_card.mastery.scroll")
                    .m_130940_(prog.mastered() ? ChatFormatting.GREEN : ChatFormatting.GRAY));
            lines.add(Component.m_237115_("gui.quavivel.ninja_card.jutsu_progress")
                    .m_130946_(": " + prog.jutsusUnlocked() + "/" + prog.jutsusTotal())
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            NatureUnlock.Chance chance = NatureUnlock.evaluate(def, ctx);
            // Mirrors the panel's unlock section in shortened form: the base rate, then either the
            // sample and combined rates, or the perfect-DNA rate.
            if (chance.applicable() && chance.allParentsOwned()) {
                lines.add(Component.m_237115_("gui.quavivel.ninja_card.prob_base")
                        .m_130946_(": " + chance.percentText()).m_130940_(ChatFormatting.GOLD));
                DnaSampleProfile sample = ctx.dnaProfile(def.id());
                if (sample != null) {
                    lines.add(Component.m_237110_("gui.quavivel.ninja_card.prob_sample",
                            percent(sample.sampleChance())).m_130940_(ChatFormatting.LIGHT_PURPLE));
                    lines.add(Component.m_237110_("gui.quavivel.ninja_card.prob_total",
                            chance.withDnaText(sample.sampleChance())).m_130940_(ChatFormatting.GREEN));
                } else {
                    lines.add(Component.m_237110_("gui.quavivel.ninja_card.prob_with_dna", chance.withPerfectDnaText())
                            .m_130940_(ChatFormatting.LIGHT_PURPLE));
                }
            }
        }
        // Lock reasons are added for every state, after the ownership or chance lines.
        for (NatureLockReason reason : NatureProgression.lockReasons(def, ctx, owned)) {
            lines.add(reasonComponent(reason).m_130940_(reason.isDna() ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    private static MutableComponent reasonComponent(NatureLockReason reason) {
        return switch (reason.kind()) {
            case MISSING_NATURE -> Component.m_237110_("gui.quavivel.ninja_card.nature_lock.missing_nature",
                    Component.m_237115_(natureName(reason.subject())));
            case MISSING_LEVEL -> Component.m_237110_("gui.quavivel.ninja_card.nature_lock.missing_level", reason.subject());
            case MISSING_XP -> Component.m_237110_("gui.quavivel.ninja_card.nature_lock.missing_xp", reason.subject());
            case MISSING_DNA -> Component.m_237110_("gui.quavivel.ninja_card.nature_lock.missing_dna", reason.subject());
        };
    }

    private static String natureName(String id) {
        NatureDefinition d = NatureRegistry.byId(id);
        // An unknown id falls back to the raw id, which callers then use as a translation key.
        return d == null ? id : d.nameKey();
    }

    private static void blitIcon(GuiGraphics g, Font font, NatureDefinition def, int x, int y, int size, int alpha) {
        // Nodes without an icon path are drawn as a text glyph instead. Nodes with neither show
        // nothing in their centre.
        if (def.iconPath() == null) {
            if (def.glyph() != null) {
                drawGlyph(g, font, def.glyph(), x + size / 2, y + size / 2, size, def.color(), alpha);
            }
            return;
        }
        ResourceLocation loc = new ResourceLocation("quavivel", def.iconPath());
        int s = def.iconSize();
        // The alpha passed in is converted to the 0–1 range and clamped; for example, 150 becomes
        // about 0.59.
        g.m_280246_(1f, 1f, 1f, Math.max(0f, Math.min(1f, alpha / 255f)));
        g.m_280411_(loc, x, y, size, size, 0, 0, s, s, s, s);
        g.m_280246_(1f, 1f, 1f, 1f);
    }

    private static void drawGlyph(GuiGraphics g, Font font, String glyph, int cx, int cy, int size, int color, int alpha) {
        // The glyph is scaled to roughly fill the icon box but never shrunk: size 23 gives about
        // 2.42, and any size under 9.5 gives 1.
        float scale = Math.max(1f, size / 9.5f);
        // Faded states darken the colour toward near-black instead of using transparency. Alpha 90
        // blends about 65% of the way. At alpha 200 and above the colour is brightened instead.
        int tint = alpha >= 200 ? brighten(color) : blend(color, 0xFF0A0908, 1f - alpha / 255f);
        int w = font.m_92895_(glyph);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        // The glyph is centred horizontally on the translated origin, 4 px up. It is drawn opaque.
        g.m_280056_(font, glyph, -w / 2, -4, 0xFF000000 | (tint & 0xFFFFFF), false);
        g.m_280168_().m_85849_();
    }

    /**
     * Filled pointy-top hexagon: full |dy| ≤ r/2, then a half-width that
     * shrinks linearly down to a point at |dy| = r.
     */
    private static void fillHex(GuiGraphics g, int cx, int cy, int r, int color) {
        if (r <= 0) {
            return;
        }
        // Worked example for r = 4: rows with |dy| ≤ 2 use half-width 3.46, rounded to 3. The row
        // at |dy| = 3 uses √3 × 1, rounded to 2. The rows at |dy| = 4 have width 0 and are
        // skipped. Each row spans 2·hw + 1 pixels centred on cx.
        double halfFull = r * SQRT3 / 2.0;
        for (int dy = -r; dy <= r; dy++) {
            int ay = Math.abs(dy);
            double half = ay <= r / 2.0 ? halfFull : SQRT3 * (r - ay);
            int hw = (int) Math.round(half);
            if (hw > 0) {
                g.m_280509_(cx - hw, cy + dy, cx + hw + 1, cy + dy + 1, color);
            }
        }
    }

    private static void hexOutline(GuiGraphics g, int cx, int cy, int r, int color) {
        int[][] v = hexVertices(cx, cy, r);
        for (int i = 0; i < 6; i++) {
            int[] a = v[i];
            int[] b = v[(i + 1) % 6];
            NinjaCardTheme.line(g, a[0], a[1], b[0], b[1], color);
        }
    }

    /**
     * The vertices run clockwise on screen, starting at the top point. hexOutline closes the shape
     * by joining the sixth vertex back to the first.
     */
    private static int[][] hexVertices(int cx, int cy, int r) {
        double hw = r * SQRT3 / 2.0;
        double hh = r / 2.0;
        return new int[][] {
                new int[] {cx, cy - r},
                new int[] {(int) Math.round(cx + hw), (int) Math.round(cy - hh)},
                new int[] {(int) Math.round(cx + hw), (int) Math.round(cy + hh)},
                new int[] {cx, cy + r},
                new int[] {(int) Math.round(cx - hw), (int) Math.round(cy + hh)},
                new int[] {(int) Math.round(cx - hw), (int) Math.round(cy - hh)},
        };
    }

    private static boolean withinHex(int mx, int my, int cx, int cy, int r) {
        int dx = Math.abs(mx - cx);
        int dy = Math.abs(my - cy);
        if (dy > r) {
            return false;
        }
        // The same width profile as fillHex but without rounding, so the pick area follows the
        // drawn rows to within half a pixel.
        double half = dy <= r / 2.0 ? r * SQRT3 / 2.0 : SQRT3 * (r - dy);
        return dx <= half;
    }

    private static void drawWrapped(GuiGraphics g, Font font, Component text, int x, int y, int width, int color) {
        // Lines advance 10 px, the same step that lineCount users multiply by.
        List<FormattedCharSequence> lines = font.m_92923_(text, width);
        int cy = y;
        for (FormattedCharSequence line : lines) {
            g.m_280649_(font, line, x, cy, color, false);
            cy += 10;
        }
    }

    private static int lineCount(Font font, String text, int width) {
        // Returns at least 1, so empty text still reserves one line.
        return Math.max(1, font.m_92923_(Component.m_237113_(text), width).size());
    }

    private static float bezier(float a, float c, float b, float t) {
        float u = 1f - t;
        // A quadratic Bézier from a to b, bent toward c. At t = 0.5 it gives a/4 + c/2 + b/4.
        return u * u * a + 2f * u * t * c + t * t * b;
    }

    private static float ease(float t) {
        // Smoothstep: the ends are eased and the middle is unchanged at 0.5. For example, 0.25
        // maps to 0.15625.
        return t * t * (3f - 2f * t);
    }

    /** Border color of a node in the given state. */
    private static int stateBorder(NatureDefinition def, NatureState state, float pulse) {
        return switch (state) {
            case OWNED -> def.color();
            case AVAILABLE -> blend(def.color(), GOLD, 0.4f);
            case DNA_GATED -> blend(PURPLE, def.color(), 0.35f);
            case PARTIAL -> blend(def.color(), 0xFF3A2E24, 0.55f);
            // LOCKED, HIDDEN and any other unlisted state share the dull brown border.
            default -> 0xFF3A2E24;
        };
    }

    /**
     * The panel's state colour. stateFormat gives the matching chat colour used in tooltips.
     */
    private static int stateColor(NatureState state, float pulse) {
        return switch (state) {
            case OWNED -> 0xFF6FD48A;
            case AVAILABLE -> GOLD;
            case DNA_GATED -> PURPLE;
            case PARTIAL -> 0xFFCBB68A;
            default -> 0xFFB7A484;
        };
    }

    private static ChatFormatting stateFormat(NatureState state) {
        return switch (state) {
            case OWNED -> ChatFormatting.GREEN;
            case AVAILABLE -> ChatFormatting.GOLD;
            case DNA_GATED -> ChatFormatting.LIGHT_PURPLE;
            case PARTIAL -> ChatFormatting.YELLOW;
            default -> ChatFormatting.GRAY;
        };
    }

    private static int withAlpha(int color, int alpha) {
        // Alpha is clamped to [0, 255] and replaces the colour's own alpha byte; for example, 300
        // becomes 255.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0xFFFFFF);
    }

    private static String percent(float value) {
        // Clamped to [0, 1] and rounded to one decimal place: 0.12345 gives "12.3%".
        return (Math.round(Math.max(0f, Math.min(1f, value)) * 1000f) / 10f) + "%";
    }

    private static int brighten(int color) {
        // Adds 70 to each channel, capped at 255, and keeps the alpha. GOLD (0xFFE7C877) becomes
        // 0xFFFFFFBD.
        int r = Math.min(255, ((color >> 16) & 0xFF) + 70);
        int g = Math.min(255, ((color >> 8) & 0xFF) + 70);
        int b = Math.min(255, (color & 0xFF) + 70);
        return (color & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** Per-channel linear blend of {@code a} toward {@code b} by {@code t}; the result is opaque. */
    private static int blend(int a, int b, float t) {
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        int rr = Math.round(ar + (br - ar) * t);
        int rg = Math.round(ag + (bg - ag) * t);
        int rb = Math.round(ab + (bb - ab) * t);
        // Opaque even when both inputs are translucent. For example, black blended with white at
        // 0.5 gives 128 per channel.
        return 0xFF000000 | (rr << 16) | (rg << 8) | rb;
    }
}
