/*
 * Draws a full-screen card of a player's ninja profile and answers the mouse queries the screen
 * needs to make the card interactive. Each public entry point begins with layout(screenW,
 * screenH), so drawing and hit-testing get the same rectangles from the screen size alone and
 * share no stored state. render paints the frame and the header tabs, then either a civilian view
 * or, for ninjas, the body of the chosen tab, such as the stats overview with its six-axis radar
 * or the scrolling mission board. The mission-board row walk is repeated in missionClickAt and
 * missionMaxScroll, and the tab-strip stepping in tabAt and tabBounds, so each copy must change
 * together with the drawing code. The nature-tree helpers turn the player's nature and kekkei
 * genkai ids into a set of unlocked nodes, which is used for drawing and for tooltips.
 */
package net.quavivel.client.gui.ninjacard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.mission.NYDOMissionObjectiveView;
import net.quavivel.mission.NYDOMissionSource;
import net.quavivel.mission.NinjaMissionView;
import net.quavivel.ninjacard.NinjaCardData;
import net.quavivel.progression.NatureProgressionTree;

/**
 * Holds only static drawing and geometry helpers; the private constructor stops anyone creating an
 * instance.
 */
public final class NinjaCardRenderer {

    /**
     * Placeholder text for missing or blank values; trim also returns it for blank input, so empty
     * text is never drawn as nothing.
     */
    private static final String DASH = "-";
    /**
     * ARGB colour of the outer square of every badge, used by drawBadgeBase.
     */
    private static final int BADGE_BG = 0xD514100B;
    /**
     * ARGB colour of the inset square drawn 3 px inside each badge.
     */
    private static final int BADGE_INNER = 0xAA2A2118;

    private NinjaCardRenderer() {}

    /**
     * The six radar axes; the enum order fixes each axis's angle in RadarGeom.vertex, with ATT
     * straight up and each later constant 60 degrees further clockwise on screen.
     */
    public enum Axis {
        ATT("att") {
            @Override public int value(NinjaCardData d) { return d.attackScore(); }
        },
        DEF("def") {
            @Override public int value(NinjaCardData d) { return d.defenseScore(); }
        },
        SPD("spd") {
            @Override public int value(NinjaCardData d) { return d.speedScore(); }
        },
        CHK("chk") {
            @Override public int value(NinjaCardData d) { return d.chakraScore(); }
        },
        TAI("tai") {
            @Override public int value(NinjaCardData d) { return d.taijutsuScore(); }
        },
        TEC("tec") {
            @Override public int value(NinjaCardData d) { return d.techniqueScore(); }
        };

        private final String id;

        Axis(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * Each constant reads one score from the card data; callers divide it by 100, so a score
         * of 100 places the vertex on the outer ring and higher scores reach past it.
         */
        public abstract int value(NinjaCardData data);
    }

    /**
     * The declaration order is also the left-to-right order of the header tabs, because
     * renderHeader, tabAt and tabBounds all walk values().
     */
    public enum Tab {
        OVERVIEW("overview"),
        MISSIONS("missions"),
        PROGRESSION("progression"),
        JUTSU_PACK("jutsu_pack");

        private final String id;

        Tab(String id) {
            this.id = id;
        }

        /**
         * Builds the translation key, e.g. JUTSU_PACK gives
         * "gui.quavivel.ninja_card.tab.jutsu_pack"; tabWidth measures this translated text, so a
         * longer translation widens the tab.
         */
        public String key() {
            return "gui.quavivel.ninja_card.tab." + id;
        }
    }

    /**
     * Result of a click on a mission button; claim is true only when the mission was claimable,
     * and false means the button activates or retries it.
     */
    public record MissionClick(String missionId, boolean claim) {}

    /**
     * Panel rectangle, the tree area inside it, and the origin (baseX, baseY) plus scale that
     * treePoint uses to map node coordinates to screen pixels.
     */
    public record ProgressionGeometry(int panelX, int panelY, int panelW, int panelH,
                                      int treeX, int treeY, int treeW, int treeH,
                                      int baseX, int baseY, float scale) {}

    /**
     * The whole card rectangle followed by the left, centre (radar) and right column rectangles;
     * all three columns share the same top and height.
     */
    public record Layout(
            int x, int y, int w, int h,
            int leftX, int leftY, int leftW, int leftH,
            int radarX, int radarY, int radarW, int radarH,
            int rightX, int rightY, int rightW, int rightH
    ) {}

    /**
     * Rectangle kept free at the top right of the left column; bottom() gives the first y below
     * it.
     */
    public record Portrait(int x, int y, int w, int h) {
        public int bottom() {
            return y + h;
        }
    }

    public record TabBounds(int x, int y, int w, int h) {
        /**
         * Inclusive on both edges, so a tab answers for w+1 by h+1 pixels; the 6 px spacing
         * between tabs keeps neighbouring boxes from overlapping.
         */
        public boolean contains(int mouseX, int mouseY) {
            return mouseX >= x && mouseX <= x + w
                    && mouseY >= y && mouseY <= y + h;
        }
    }

    /**
     * Width is leftW/4 clamped to 50..68 and height leftH/5 clamped to 68..84, placed 12 px in
     * from the column's right edge and 24 px below its top. Example: leftW 255 and leftH 547 give
     * a 63 x 84 box at (leftX+180, leftY+24).
     */
    public static Portrait portrait(Layout layout) {
        int w = Math.max(50, Math.min(68, layout.leftW / 4));
        int h = Math.max(68, Math.min(84, layout.leftH / 5));
        return new Portrait(
                layout.leftX + layout.leftW - w - 12,
                layout.leftY + 24,
                w,
                h
        );
    }

    /**
     * Example for a 1920x1080 screen: w 1030, h 625, x 445, y 227, gap 12, header 66, content top
     * 293 and height 547, left 255, right 315, radar 412; the right column ends at 1463, one gap
     * before the card edge at 1475.
     */
    public static Layout layout(int screenW, int screenH) {
        int margin = 14;
        int w = Math.min(1030, screenW - margin * 2);
        int h = Math.min(625, screenH - margin * 2);
        // The minimum sizes are applied after the margin cap, so on a screen narrower than 330 px
        // the card is wider than the screen and x becomes negative (300 px gives x = -15).
        w = Math.max(330, w);
        h = Math.max(238, h);
        int x = (screenW - w) / 2;
        int y = (screenH - h) / 2;
        // The gap is about 1.2% of the width but at least 8 px; the header is 10.5% of the height
        // but at least 58 px.
        int gap = Math.max(8, Math.round(w * 0.012f));
        int header = Math.max(58, Math.round(h * 0.105f));
        int contentY = y + header;
        // contentH leaves one gap below the columns so they stop short of the card's bottom edge.
        int contentH = h - header - gap;
        int leftW = Math.max(150, Math.min(255, Math.round(w * 0.255f)));
        int rightW = Math.max(155, Math.min(315, Math.round(w * 0.315f)));
        // The radar column takes whatever width is left after the side columns and four gaps (left
        // margin, two separators, right margin), but never less than 170 px.
        int radarW = Math.max(170, w - leftW - rightW - gap * 4);
        return new Layout(
                x, y, w, h,
                x + gap, contentY, leftW, contentH,
                x + gap * 2 + leftW, contentY, radarW, contentH,
                x + gap * 3 + leftW + radarW, contentY, rightW, contentH
        );
    }

    /**
     * Shortcut that shows the overview tab with the mission list unscrolled.
     */
    public static void render(GuiGraphics g, Font font, NinjaCardData data, int screenW, int screenH, float openProgress) {
        render(g, font, data, screenW, screenH, openProgress, Tab.OVERVIEW, 0);
    }

    public static void render(GuiGraphics g, Font font, NinjaCardData data, int screenW, int screenH, float openProgress, Tab tab) {
        render(g, font, data, screenW, screenH, openProgress, tab, 0);
    }

    /**
     * Main entry point; openProgress drives the radar's grow-in animation and missionScroll is the
     * index of the first mission row shown.
     */
    public static void render(GuiGraphics g, Font font, NinjaCardData data, int screenW, int screenH, float openProgress, Tab tab, int missionScroll) {
        Layout layout = layout(screenW, screenH);

        // Dims the whole screen first, then paints the card background; every later fill is
        // layered on top, so this order matters.
        g.m_280509_(0, 0, screenW, screenH, 0x99000000);
        g.m_280509_(layout.x, layout.y, layout.x + layout.w, layout.y + layout.h, 0xE61C1711);
        vignette(g, layout);

        // Two nested borders 3 px apart form the double frame.
        NinjaCardTheme.border(g, layout.x, layout.y, layout.w, layout.h, 0xFF9C7A42);
        NinjaCardTheme.border(g, layout.x + 3, layout.y + 3, layout.w - 6, layout.h - 6, 0xFF4F3920);

        // A null tab is treated as the overview.
        Tab active = tab == null ? Tab.OVERVIEW : tab;

        // The header, including the tab strip, is drawn before the civilian check, so civilians
        // still see tabs, but the selected tab has no effect for them.
        renderHeader(g, font, data, layout, active);
        if (!data.ninja()) {
            renderCivilian(g, font, data, layout, openProgress);
            return;
        }
        if (active == Tab.JUTSU_PACK) {
            // The jutsu pack tab is drawn by another renderer, which receives the layout but not
            // the card data.
            JutsuPackTabRenderer.render(g, font, layout);
        } else if (active == Tab.MISSIONS) {
            renderMissions(g, font, data, layout, missionScroll);
        } else if (active == Tab.PROGRESSION) {
            return;
        } else {
            // The overview fills each of the three columns in turn: identity on the left, radar in
            // the centre, details on the right.
            renderIdentity(g, font, data, layout);
            renderRadar(g, font, data, layout, openProgress);
            renderDetails(g, font, data, layout);
        }
    }

    /**
     * Returns the first axis, in enum order, whose value vertex lies within 18 px of the mouse or
     * whose label spot lies within 24 px; otherwise null. The targets use the full radius and
     * ignore openProgress, and the vertex scale is floored at 0.22 so a zero score still has a
     * target off the centre. Example with radius 182: a score of 50 puts the target 91 px out, a
     * score of 0 puts it about 40 px out, and the label spot sits at 1.14 x 182, about 207 px out.
     */
    public static Axis hoveredAxis(NinjaCardData data, int screenW, int screenH, int mouseX, int mouseY) {
        Layout layout = layout(screenW, screenH);
        RadarGeom geom = radarGeom(layout);
        for (Axis axis : Axis.values()) {
            Point p = geom.vertex(axis, Math.max(0.22f, axis.value(data) / 100f));
            if (distance(mouseX, mouseY, p.x, p.y) <= 18) return axis;
            Point label = geom.vertex(axis, 1.14f);
            if (distance(mouseX, mouseY, label.x, label.y) <= 24) return axis;
        }
        return null;
    }

    /**
     * Repeats renderHeader's tab stepping: tabs start 16 px in and 34 px down, each is tabWidth
     * wide and 17 px tall, with 6 px between; returns null when the mouse is over no tab.
     */
    public static Tab tabAt(Font font, int screenW, int screenH, int mouseX, int mouseY) {
        Layout layout = layout(screenW, screenH);
        int y = layout.y + 34;
        int x = layout.x + 16;
        for (Tab tab : Tab.values()) {
            int w = tabWidth(font, tab);
            if (new TabBounds(x, y, w, 17).contains(mouseX, mouseY)) return tab;
            x += w + 6;
        }
        return null;
    }

    /**
     * Same walk as tabAt; when the target is never reached (a null target), it returns a
     * zero-width box placed just after the last tab.
     */
    public static TabBounds tabBounds(Font font, int screenW, int screenH, Tab target) {
        Layout layout = layout(screenW, screenH);
        int y = layout.y + 34;
        int x = layout.x + 16;
        for (Tab tab : Tab.values()) {
            int w = tabWidth(font, tab);
            if (tab == target) return new TabBounds(x, y, w, 17);
            x += w + 6;
        }
        return new TabBounds(x, y, 0, 17);
    }

    /**
     * Hit test for the mission list when it is not scrolled.
     */
    public static MissionClick missionClickAt(NinjaCardData data, int screenW, int screenH, int mouseX, int mouseY) {
        return missionClickAt(data, screenW, screenH, mouseX, mouseY, 0);
    }

    /**
     * Mirrors renderMissions step by step: the same ordering, the same clamped first index,
     * section-header spacing added before the fit check, and a stop at the first row that would
     * overflow. The button boxes tested here therefore match the ones drawn.
     */
    public static MissionClick missionClickAt(NinjaCardData data, int screenW, int screenH, int mouseX, int mouseY, int missionScroll) {
        Layout layout = layout(screenW, screenH);
        List<NinjaMissionView> missions = orderedMissions(data);
        // Clamped exactly as in drawing, so a stale or out-of-range scroll value from the caller
        // still lines up with what is on screen.
        int first = clamp(missionScroll, 0, missionMaxScroll(data, screenW, screenH));
        int y = missionRowsTop(layout);
        NYDOMissionSource lastSource = null;
        for (int i = first; i < missions.size(); i++) {
            NinjaMissionView mission = missions.get(i);
            // Sources are compared by reference; each new source adds the 24 px section header
            // above its first row.
            if (lastSource != mission.source()) {
                y += missionSectionHeight();
                lastSource = mission.source();
            }
            if (y + missionRowHeight(layout) > missionRowsBottom(layout)) break;
            MissionButtonArea button = missionButtonArea(layout, y);
            if (mouseX >= button.x && mouseX <= button.x + button.w && mouseY >= button.y && mouseY <= button.y + button.h) {
                // Buttons for missions not yet accepted (activate), claimable ones (claim) and
                // failed ones (retry) produce a click; over the button of an accepted mission in
                // progress the method returns null, so that click does nothing.
                if (!mission.accepted() || mission.claimable() || mission.failed()) {
                    return new MissionClick(mission.id(), mission.claimable());
                }
                return null;
            }
            y += missionRowHeight(layout) + missionRowGap();
        }
        return null;
    }

    /**
     * Public form that first builds the layout from the screen size.
     */
    public static int missionMaxScroll(NinjaCardData data, int screenW, int screenH) {
        return missionMaxScroll(data, layout(screenW, screenH));
    }

    /**
     * Finds the smallest first index from which every remaining mission fits, by simulating the
     * row walk for each candidate start. Example: one source and a panel that fits four 96 px
     * rows, so with six missions starts 0 and 1 overflow and 2 is returned. An empty list gives 0;
     * if even the last mission alone cannot fit, the last index is returned.
     */
    private static int missionMaxScroll(NinjaCardData data, Layout layout) {
        List<NinjaMissionView> missions = orderedMissions(data);
        for (int first = 0; first < missions.size(); first++) {
            int y = missionRowsTop(layout);
            NYDOMissionSource source = null;
            int i = first;
            for (; i < missions.size(); i++) {
                NinjaMissionView mission = missions.get(i);
                if (source != mission.source()) {
                    y += missionSectionHeight();
                    source = mission.source();
                }
                if (y + missionRowHeight(layout) > missionRowsBottom(layout)) break;
                y += missionRowHeight(layout) + missionRowGap();
            }
            // i reaching the end means the inner walk never broke, so every mission from first
            // onward fit.
            if (i >= missions.size()) return first;
        }
        return Math.max(0, missions.size() - 1);
    }


    /**
     * Tests the mouse against a square of each node's drawn size centred on its tree point, using
     * the same geometry and size formulas as the tree drawing; the first hit in NODES order wins,
     * and an empty list means no node is under the mouse.
     */
    public static List<Component> progressionTooltip(NinjaCardData data, int screenW, int screenH, int mouseX, int mouseY) {
        Layout layout = layout(screenW, screenH);
        ProgressionGeometry geometry = progressionGeometry(layout);
        Set<String> unlocked = unlockedNatureNodes(data);
        for (NatureProgressionTree.Node node : NatureProgressionTree.NODES) {
            Point point = treePoint(geometry.baseX, geometry.baseY, geometry.scale, node);
            int size = natureNodeSize(node, geometry.scale);
            if (mouseX >= point.x - size / 2 && mouseX <= point.x + size / 2 && mouseY >= point.y - size / 2 && mouseY <= point.y + size / 2) {
                return natureTooltip(node, unlocked);
            }
        }
        return List.of();
    }

    private static void renderHeader(GuiGraphics g, Font font, NinjaCardData data, Layout layout, Tab active) {
        String title = Component.m_237115_("gui.quavivel.ninja_card.title").getString();
        // Civilians get the fixed civilian rank key in place of the data's rank key.
        String registry = data.ninja() ? data.rankKey() : "gui.quavivel.ninja_card.rank.civilian";
        g.m_280056_(font, title, layout.x + 18, layout.y + 10, 0xFFE2BD68, false);
        drawRight(g, font, Component.m_237115_(registry).getString(), layout.x + layout.w - 18, layout.y + 10, 0xFFB7A484);

        int x = layout.x + 16;
        int y = layout.y + 34;
        // The stepping here must stay identical to tabAt and tabBounds; the active tab gets a
        // brighter fill, a gold border and gold text, and each label is centred in its tab.
        for (Tab tab : Tab.values()) {
            String label = Component.m_237115_(tab.key()).getString();
            int w = tabWidth(font, tab);
            int fill = tab == active ? 0xE034281A : 0x88201812;
            g.m_280509_(x, y, x + w, y + 17, fill);
            NinjaCardTheme.border(g, x, y, w, 17, tab == active ? 0xFFE2BD68 : 0xFF4F3920);
            g.m_280056_(font, label, x + w / 2 - font.m_92895_(label) / 2, y + 5, tab == active ? 0xFFE2BD68 : 0xFFB7A484, false);
            x += w + 6;
        }

        // A 1 px divider at y+55, just below the tab bottoms at y+51.
        g.m_280509_(layout.x + 16, layout.y + 55, layout.x + layout.w - 16, layout.y + 56, 0x66533B20);
    }

    private static void renderIdentity(GuiGraphics g, Font font, NinjaCardData data, Layout layout) {
        NinjaCardTheme.panel(g, layout.leftX, layout.leftY, layout.leftW, layout.leftH);
        int x = layout.leftX + 12;
        int y = layout.leftY + 12;
        // Keeps the name and top rows 8 px left of the portrait box, at least 74 px wide. Example:
        // text at leftX+12 and portrait at leftX+180 give 160 px.
        int topTextW = Math.max(74, portrait(layout).x() - x - 8);
        label(g, font, "gui.quavivel.ninja_card.identity", x, y);
        y += 20;
        valueLarge(g, font, data.playerName(), x, y, topTextW);
        y += 26;
        row(g, font, "gui.quavivel.ninja_card.rank", Component.m_237115_(data.rankKey()), x, y, topTextW);
        y += 16;
        row(g, font, "gui.quavivel.ninja_card.ninja_level", fmt(data.ninjaLevel()), x, y, topTextW);
        y += 16;
        row(g, font, "gui.quavivel.ninja_card.ninja_xp", whole(data.ninjaXp()), x, y, topTextW);
        y += 20;

        // Bars span the column less 12 px of padding on each side; each bar uses 29 px, a label
        // line plus a 7 px gauge and spacing.
        bar(g, font, "gui.quavivel.ninja_card.health", data.health(), data.maxHealth(), x, y, layout.leftW - 24, 0xFFB4473E);
        y += 29;
        bar(g, font, "gui.quavivel.ninja_card.chakra", data.chakra(), data.maxChakra(), x, y, layout.leftW - 24, 0xFF3EB7D8);
        y += 29;
        // The senjutsu bar appears only when there is capacity or sage mode is active, and only
        // then do the lineage rows move down by another 29 px.
        if (data.maxSenjutsu() > 0 || data.sageModeActive()) {
            bar(g, font, "gui.quavivel.ninja_card.senjutsu", data.senjutsu(), data.maxSenjutsu(), x, y, layout.leftW - 24, 0xFF6FCF8C);
            y += 29;
        }

        y += 4;
        label(g, font, "gui.quavivel.ninja_card.lineage", x, y);
        // The badge is leftW/7 clamped to 28..38 px, right-aligned 15 px from the column edge and
        // raised 4 px so its top sits near the lineage label.
        int clanBadge = Math.max(28, Math.min(38, layout.leftW / 7));
        int clanBadgeX = layout.leftX + layout.leftW - clanBadge - 15;
        int clanBadgeY = y - 4;
        renderClanBadge(g, font, data, clanBadgeX, clanBadgeY, clanBadge);
        y += 17;
        // Clan and sub-clan rows stop 6 px before the badge; the kekkei genkai and dojutsu rows
        // lie below it, so they use the full width.
        int lineageW = Math.max(70, clanBadgeX - x - 6);
        row(g, font, "gui.quavivel.ninja_card.clan", clan(data), x, y, lineageW);
        y += 16;
        row(g, font, "gui.quavivel.ninja_card.subclan", textOrDash(data.subClanName()), x, y, lineageW);
        y += 16;
        row(g, font, "gui.quavivel.ninja_card.kekkei", textOrDash(data.kekkeiGenkai()), x, y, layout.leftW - 24);
        y += 16;
        row(g, font, "gui.quavivel.ninja_card.dojutsu", itemOrDash(data.activeDojutsuItemKey()), x, y, layout.leftW - 24);
    }

    private static void renderRadar(GuiGraphics g, Font font, NinjaCardData data, Layout layout, float openProgress) {
        NinjaCardTheme.panel(g, layout.radarX, layout.radarY, layout.radarW, layout.radarH);
        int x = layout.radarX + 14;
        int y = layout.radarY + 12;
        label(g, font, "gui.quavivel.ninja_card.radar", x, y);
        // The active mode name is right-aligned on the panel's title line.
        drawRight(g, font, Component.m_237115_(data.activeModeKey()).getString(), layout.radarX + layout.radarW - 14, y, 0xFFB7A484);

        RadarGeom geom = radarGeom(layout);
        // The eased open progress scales every data vertex, so the filled shape grows out from the
        // centre while the card opens.
        float anim = ease(openProgress);

        // Four guide rings at 25, 50, 75 and 100 percent of the radius, then six spokes from the
        // centre to the outer ring.
        for (int ring = 1; ring <= 4; ring++) {
            drawPolygon(g, geom, ring / 4f, 0x554A3A24, false);
        }
        for (Axis axis : Axis.values()) {
            Point end = geom.vertex(axis, 1.0f);
            NinjaCardTheme.line(g, geom.cx, geom.cy, end.x, end.y, 0x554A3A24);
        }

        // The data shape is filled over the guides, then the outer ring is drawn again in a
        // stronger colour so it stays visible over the fill.
        fillRadar(g, data, geom, anim);
        drawPolygon(g, geom, 1.0f, 0x88765A31, false);

        // Labels sit at 1.18 x radius and show the enum name and the raw score; scores of zero or
        // below are dimmed.
        for (Axis axis : Axis.values()) {
            Point label = geom.vertex(axis, 1.18f);
            String text = axis.name() + " " + axis.value(data);
            drawCentered(g, font, text, label.x, label.y - 4, axis.value(data) <= 0 ? 0xFF5D5347 : 0xFFF2E7D0);
        }
    }

    private static void renderDetails(GuiGraphics g, Font font, NinjaCardData data, Layout layout) {
        NinjaCardTheme.panel(g, layout.rightX, layout.rightY, layout.rightW, layout.rightH);
        int x = layout.rightX + 12;
        int y = layout.rightY + 12;
        label(g, font, "gui.quavivel.ninja_card.details", x, y);
        y += 20;
        // The style title key is built from the id, giving "nycombat.style.<id>.title".
        row(g, font, "gui.quavivel.ninja_card.combat_style", Component.m_237115_("nycombat.style." + data.combatStyleId() + ".title"), x, y, layout.rightW - 24); y += 16;
        row(g, font, "gui.quavivel.ninja_card.taijutsu_xp", whole(data.taijutsuXp()), x, y, layout.rightW - 24); y += 16;
        row(g, font, "gui.quavivel.ninja_card.skill_points", String.valueOf(data.taijutsuSkillPoints()), x, y, layout.rightW - 24); y += 16;
        // Shows learned and mastered jutsu counts side by side as "learned / mastered".
        row(g, font, "gui.quavivel.ninja_card.jutsus", data.learnedJutsus() + " / " + data.masteredJutsus(), x, y, layout.rightW - 24); y += 16;
        row(g, font, "gui.quavivel.ninja_card.jutsu_xp", String.valueOf(data.totalJutsuXp()), x, y, layout.rightW - 24);
        y += 18;

        // The nature and biju rows have variable height; each returns the y just below itself, and
        // 6 px of spacing is added after it.
        y = renderNatureRow(g, font, data, x, y, layout.rightW - 24) + 6;
        y = renderBijuRow(g, font, data, x, y, layout.rightW - 24) + 6;
        row(g, font, "gui.quavivel.ninja_card.mode", Component.m_237115_(data.activeModeKey()), x, y, layout.rightW - 24); y += 18;
        row(g, font, "gui.quavivel.ninja_card.weapon", itemOrDash(data.weaponItemKey()), x, y, layout.rightW - 24); y += 16;
        row(g, font, "gui.quavivel.ninja_card.weapon_damage", fmt(data.weaponAttackDamage()), x, y, layout.rightW - 24); y += 16;
        // Armor and armor toughness are both shown with two decimals.
        row(g, font, "gui.quavivel.ninja_card.armor", fmt(data.armor()) + " / " + fmt(data.armorToughness()), x, y, layout.rightW - 24); y += 16;
        row(g, font, "gui.quavivel.ninja_card.speed_real", fmt(data.movementSpeed()), x, y, layout.rightW - 24); y += 20;

        label(g, font, "gui.quavivel.ninja_card.history", x, y); y += 17;
        row(g, font, "gui.quavivel.ninja_card.kills", String.valueOf(data.mobKills()), x, y, layout.rightW - 24); y += 16;
        // Damage totals are stored in tenths, so damage() divides by 10 for display.
        row(g, font, "gui.quavivel.ninja_card.damage_done", damage(data.damageDealt()), x, y, layout.rightW - 24); y += 16;
        row(g, font, "gui.quavivel.ninja_card.damage_taken", damage(data.damageTaken()), x, y, layout.rightW - 24); y += 16;
        row(g, font, "gui.quavivel.ninja_card.deaths", String.valueOf(data.deaths()), x, y, layout.rightW - 24); y += 16;
        row(g, font, "gui.quavivel.ninja_card.play_time", time(data.playTimeTicks()), x, y, layout.rightW - 24); y += 16;
        row(g, font, "gui.quavivel.ninja_card.distance", meters(data.distanceCm()), x, y, layout.rightW - 24);
    }

    /**
     * The board spans from the left column's left edge to the right column's right edge, covering
     * all three columns, with the radar column's top and height.
     */
    private static void renderMissions(GuiGraphics g, Font font, NinjaCardData data, Layout layout, int missionScroll) {
        int x = layout.leftX;
        int y = layout.radarY;
        int w = missionPanelWidth(layout);
        int h = layout.radarH;
        NinjaCardTheme.panel(g, x, y, w, h);
        drawMissionBoardEffects(g, x + 6, y + 6, w - 12, h - 12);
        label(g, font, "gui.quavivel.ninja_card.missions", x + 14, y + 12);
        drawRight(g, font, Component.m_237115_("gui.quavivel.ninja_card.missions_hint").getString(), x + w - 14, y + 12, 0xFFB7A484);

        // With no missions only a centred message is drawn, so no rows and no scrollbar appear.
        if (data.missions().isEmpty()) {
            drawCentered(g, font, Component.m_237115_("gui.quavivel.ninja_card.missions_empty").getString(), x + w / 2, y + h / 2, 0xFFB7A484);
            return;
        }

        List<NinjaMissionView> missions = orderedMissions(data);
        // Scrolling is clamped to the same range that missionClickAt uses.
        int first = clamp(missionScroll, 0, missionMaxScroll(data, layout));
        int rowH = missionRowHeight(layout);
        int rowY = missionRowsTop(layout);
        NYDOMissionSource lastSource = null;
        int rendered = 0;
        for (int i = first; i < missions.size(); i++) {
            NinjaMissionView mission = missions.get(i);
            // At each change of source a rule in the rank colour (alpha 92) and the translated
            // source title are drawn, and the row moves down 24 px.
            if (lastSource != mission.source()) {
                String section = Component.m_237115_(mission.source().translationKey()).getString();
                g.m_280509_(x + 14, rowY + 4, x + w - 26, rowY + 5, NinjaCardTheme.alpha(mission.rankColor(), 92));
                g.m_280056_(font, section, x + 18, rowY + 9, 0xFFE2BD68, false);
                lastSource = mission.source();
                rowY += missionSectionHeight();
            }
            // Stops at the first row whose bottom would pass the rows' bottom limit; the section
            // header for that row may already have been drawn.
            if (rowY + rowH > missionRowsBottom(layout)) break;
            int rowX = x + 14;
            int rowW = w - 40;
            // The state order is failed, then claimable, then accepted, then open; the button
            // label and colour below use the same order.
            int fill = mission.failed() ? 0xCC2A1010 : mission.claimable() ? 0xCC18271A : mission.accepted() ? 0xBE171914 : 0xAA17110C;
            // Claimable rows get a faint 2 px halo in the rank colour behind the row.
            if (mission.claimable()) {
                g.m_280509_(rowX - 2, rowY - 2, rowX + rowW + 2, rowY + rowH + 2, NinjaCardTheme.alpha(mission.rankColor(), 52));
            }
            g.m_280509_(rowX, rowY, rowX + rowW, rowY + rowH, fill);
            NinjaCardTheme.border(g, rowX, rowY, rowW, rowH, mission.rankColor());
            NinjaCardTheme.border(g, rowX + 2, rowY + 2, rowW - 4, rowH - 4, mission.claimable() ? 0xFFE2BD68 : 0x664F3920);

            String rank = Component.m_237115_(mission.rankKey()).getString();
            // The rank badge is the text width plus 12, clamped to 38..68 px, and the text is
            // trimmed to fit inside it.
            int rankW = clamp(font.m_92895_(rank) + 12, 38, 68);
            g.m_280509_(rowX + 8, rowY + 7, rowX + 8 + rankW, rowY + 24, 0xDD100C08);
            NinjaCardTheme.border(g, rowX + 8, rowY + 7, rankW, 17, mission.rankColor());
            drawCentered(g, font, trim(font, rank, rankW - 6), rowX + 8 + rankW / 2, rowY + 12, mission.rankColor());

            // The button box comes from missionButtonArea, shared with missionClickAt, so the
            // drawn button and the click target agree.
            MissionButtonArea button = missionButtonArea(layout, rowY);
            int textX = rowX + rankW + 16;
            // The title may run until 8 px before the button, but is at least 80 px wide.
            int textW = Math.max(80, button.x - textX - 8);
            g.m_280056_(font, trim(font, mission.titleComponent().getString(), textW), textX, rowY + 8, 0xFFF2E7D0, false);
            // With translatedText set, the description is a translation key formatted with the
            // required count as its argument; otherwise it is shown as literal text.
            String desc = mission.translatedText()
                    ? Component.m_237110_(mission.description(), mission.required()).getString()
                    : mission.description();
            g.m_280056_(font, trim(font, desc, Math.max(80, rowW - 28)), rowX + 10, rowY + 29, 0xFFB7A484, false);

            int objectiveY = rowY + 44;
            // At most two objectives are listed, 11 px apart, each marked failed, complete or
            // pending by symbol and colour; a "+N" line counts the rest.
            int objectiveLimit = Math.min(2, mission.objectives().size());
            for (int objectiveIndex = 0; objectiveIndex < objectiveLimit; objectiveIndex++) {
                NYDOMissionObjectiveView objective = mission.objectives().get(objectiveIndex);
                String mark = objective.failed() ? "✖" : objective.complete() ? "✔" : "•";
                int color = objective.failed() ? 0xFFFF6868 : objective.complete() ? 0xFF74C97A : 0xFFB7A484;
                String objectiveText = mark + " " + Component.m_237115_(objective.typeKey()).getString() + ": " + objective.label() + "  " + objective.progress() + "/" + objective.required();
                g.m_280056_(font, trim(font, objectiveText, Math.max(80, button.x - rowX - 20)), rowX + 10, objectiveY, color, false);
                objectiveY += 11;
            }
            if (mission.objectives().size() > objectiveLimit) {
                g.m_280056_(font, "+" + (mission.objectives().size() - objectiveLimit), rowX + 10, objectiveY, 0xFFB7A484, false);
            }

            int barX = rowX + 10;
            int barY = rowY + rowH - 11;
            int barW = Math.max(64, button.x - barX - 12);
            // The fill fraction is clamped to 0..1; example: 3 of 4 gives 0.75, so a 200 px bar
            // fills round(198 x 0.75) = 149 px.
            float progressFrac = Math.max(0f, Math.min(1f, mission.progress() / (float) mission.required()));
            g.m_280509_(barX, barY, barX + barW, barY + 6, 0xFF100C08);
            g.m_280509_(barX + 1, barY + 1, barX + 1 + Math.round((barW - 2) * progressFrac), barY + 5, mission.claimable() ? 0xFF65B86A : mission.rankColor());
            // The line above the bar shows progress, XP reward rounded to whole numbers, and ryo
            // reward.
            String progress = mission.progress() + "/" + mission.required() + "  XP " + whole(mission.ninjaXpReward()) + "  Ryo " + mission.ryoReward();
            g.m_280056_(font, trim(font, progress, barW), barX, barY - 10, 0xFFE2BD68, false);

            String buttonText = Component.m_237115_(mission.failed() ? "gui.quavivel.ninja_card.retry" : mission.claimable() ? "gui.quavivel.ninja_card.claim" : mission.accepted() ? "gui.quavivel.ninja_card.accepted" : "gui.quavivel.ninja_card.activate").getString();
            int buttonColor = mission.failed() ? 0xFF9A3333 : mission.claimable() ? 0xFF4E8F4E : mission.accepted() ? 0xFF453827 : 0xFF7A5125;
            g.m_280509_(button.x, button.y, button.x + button.w, button.y + button.h, buttonColor);
            NinjaCardTheme.border(g, button.x, button.y, button.w, button.h, mission.claimable() ? 0xFFE2BD68 : 0xFF9C7A42);
            drawCentered(g, font, trim(font, buttonText, button.w - 8), button.x + button.w / 2, button.y + 6, 0xFFF2E7D0);

            rowY += rowH + missionRowGap();
            rendered++;
        }
        // Counts missions beyond those drawn in this pass; the scrollbar is shown when some did
        // not fit or the list is already scrolled.
        int maxScroll = Math.max(0, missions.size() - Math.max(1, rendered));
        if (maxScroll > 0 || first > 0) {
            int trackX = x + w - 18;
            int trackY = missionRowsTop(layout);
            int trackH = missionRowsBottom(layout) - trackY;
            g.m_280509_(trackX, trackY, trackX + 4, trackY + trackH, 0x66100C08);
            // The thumb height is the drawn share of all missions, at least 20 px; example: 4 of
            // 10 on a 493 px track gives 197 px. Its position is first / maxScroll, with the
            // divisor kept at least 1.
            int thumbH = Math.max(20, Math.round(trackH * (rendered / (float) missions.size())));
            int scrollMax = Math.max(1, missionMaxScroll(data, layout));
            int thumbY = trackY + Math.round((trackH - thumbH) * (first / (float) scrollMax));
            g.m_280509_(trackX, thumbY, trackX + 4, thumbY + thumbH, 0xFFE2BD68);
        }
    }

    private static void renderProgression(GuiGraphics g, Font font, NinjaCardData data, Layout layout) {
        ProgressionGeometry geometry = progressionGeometry(layout);
        drawIceePanel(g, geometry.panelX, geometry.panelY, geometry.panelW, geometry.panelH, 0xFF3EB7D8);
        drawProgressionAura(g, geometry.panelX + 6, geometry.panelY + 6, geometry.panelW - 12, geometry.panelH - 12);

        int x = geometry.panelX + 18;
        int y = geometry.panelY + 14;
        label(g, font, "gui.quavivel.ninja_card.progression", x, y);
        drawRight(g, font, Component.m_237115_("gui.quavivel.ninja_card.progression_hint").getString(), geometry.panelX + geometry.panelW - 18, y, 0xFFB7A484);

        renderNatureTree(g, font, data, geometry);

        int tileY = geometry.panelY + geometry.panelH - 58;
        int tileGap = 10;
        int tileW = Math.max(92, (geometry.panelW - 36 - tileGap * 3) / 4);
        int tileX = geometry.panelX + 18;
        drawProgressTile(g, font, tileX, tileY, tileW, "TAI", whole(data.taijutsuXp()), Component.m_237115_("gui.quavivel.ninja_card.taijutsu_xp").getString(), 0xFF6FCF8C);
        tileX += tileW + tileGap;
        drawProgressTile(g, font, tileX, tileY, tileW, "SP", String.valueOf(data.taijutsuSkillPoints()), Component.m_237115_("gui.quavivel.ninja_card.skill_points").getString(), 0xFFE2BD68);
        tileX += tileW + tileGap;
        drawProgressTile(g, font, tileX, tileY, tileW, "J", data.learnedJutsus() + " / " + data.masteredJutsus(), Component.m_237115_("gui.quavivel.ninja_card.jutsus").getString(), 0xFF3EB7D8);
        tileX += tileW + tileGap;
        drawProgressTile(g, font, tileX, tileY, tileW, "DNA", data.bijuTails() > 0 ? biju(data) : DASH, Component.m_237115_("gui.quavivel.ninja_card.dna_hooks").getString(), 0xFF8F2F2A);
    }

    private static void renderNatureTree(GuiGraphics g, Font font, NinjaCardData data, ProgressionGeometry geometry) {
        // Draws the tree title, the unlocked count, a background grid, the parent-child links, the
        // nodes and a summary strip of basic natures.
        int x = geometry.treeX + 8;
        int y = geometry.treeY + 8;
        label(g, font, "gui.quavivel.ninja_card.nature_tree", x, y);
        Set<String> unlocked = unlockedNatureNodes(data);
        int unlockedCount = 0;
        for (NatureProgressionTree.Node node : NatureProgressionTree.NODES) {
            if (unlocked.contains(node.id())) unlockedCount++;
        }
        // Shows how many of all nodes are unlocked, e.g. "5 / 12", right-aligned on the title
        // line.
        drawRight(g, font, unlockedCount + " / " + NatureProgressionTree.NODES.size(), geometry.treeX + geometry.treeW - 8, y, 0xFFB7A484);

        int baseX = geometry.baseX;
        int baseY = geometry.baseY;
        float scale = geometry.scale;
        int canvasW = Math.round(300 * scale);
        int canvasH = Math.round(300 * scale);
        long time = System.currentTimeMillis();
        // The pulse runs from 0 to 1 along a sine wave with a period of 2 x pi x 360 ms, about
        // 2.26 s, and drives glow strength.
        float pulse = 0.5f + 0.5f * (float) Math.sin(time / 360.0D);

        drawNatureTreeField(g, geometry.treeX, geometry.treeY, geometry.treeW, geometry.treeH, baseX, baseY, canvasW, canvasH, pulse);

        // Links are drawn before nodes so the node discs cover the line ends; a link is lit only
        // when both parent and child are unlocked, and unknown parent ids are skipped.
        for (NatureProgressionTree.Node node : NatureProgressionTree.NODES) {
            Point target = treePoint(baseX, baseY, scale, node);
            for (String parentId : node.parents()) {
                NatureProgressionTree.Node parent = node(parentId);
                if (parent == null) continue;
                Point source = treePoint(baseX, baseY, scale, parent);
                boolean lit = unlocked.contains(parent.id()) && unlocked.contains(node.id());
                drawNatureLink(g, source.x, source.y, target.x, target.y, lit ? node.color() : 0xFF463A2B, lit, pulse);
            }
        }

        for (NatureProgressionTree.Node node : NatureProgressionTree.NODES) {
            Point point = treePoint(baseX, baseY, scale, node);
            drawNatureNode(g, font, node, point.x, point.y, scale, unlocked.contains(node.id()), pulse);
        }

        // The summary strip sits 34 px above the tree area's bottom; it shows only basic nodes as
        // 18 px icons 5 px apart, and stops before running past the right edge.
        int summaryY = geometry.treeY + geometry.treeH - 34;
        g.m_280024_(geometry.treeX + 8, summaryY - 5, geometry.treeX + geometry.treeW - 8, summaryY + 28, 0x44110D12, 0x22100B08);
        drawGlowBorder(g, geometry.treeX + 8, summaryY - 5, geometry.treeW - 16, 33, 0xFFE2BD68, 1);
        g.m_280614_(font, Component.m_237115_("gui.quavivel.ninja_card.natures"), geometry.treeX + 18, summaryY + 5, 0xFFB7A484, false);

        int iconX = geometry.treeX + 90;
        int iconSize = 18;
        for (NatureProgressionTree.Node node : NatureProgressionTree.NODES) {
            if (node.advanced()) continue;
            if (iconX + iconSize > geometry.treeX + geometry.treeW - 14) break;
            boolean on = unlocked.contains(node.id());
            drawTinyNatureIcon(g, node, iconX, summaryY + 1, iconSize, on);
            iconX += iconSize + 5;
        }
    }

    /**
     * Builds the set of unlocked node ids from the player's natures and kekkei genkai, then adds
     * every advanced node whose parents are all unlocked.
     */
    private static Set<String> unlockedNatureNodes(NinjaCardData data) {
        Set<String> unlocked = new HashSet<>();

        // A basic node is unlocked when a cleaned nature id contains the node id, not only when it
        // equals it.
        for (String id : data.chakraNatures()) {
            String clean = cleanId(id);
            for (NatureProgressionTree.Node node : NatureProgressionTree.NODES) {
                if (node.advanced()) continue;
                if (clean.contains(node.id())) unlocked.add(node.id());
            }
        }

        // The kekkei genkai is matched against every node, advanced ones included; a null value
        // becomes an empty string through cleanId.
        String kekkei = cleanId(data.kekkeiGenkai());
        for (NatureProgressionTree.Node node : NatureProgressionTree.NODES) {
            if (kekkei.contains(node.id())) unlocked.add(node.id());
        }

        boolean changed;
        // Repeats until a pass adds nothing, because a newly unlocked advanced node can be the
        // parent of another; the set only grows and is bounded by the node count, so the loop
        // ends. Writing add before the || keeps the add from being skipped.
        do {
            changed = false;
            for (NatureProgressionTree.Node node : NatureProgressionTree.NODES) {
                if (!node.advanced() || unlocked.contains(node.id()) || node.parents().isEmpty()) continue;
                if (unlocked.containsAll(node.parents())) changed = unlocked.add(node.id()) || changed;
            }
        } while (changed);

        return unlocked;
    }

    private static void drawNatureTreeField(GuiGraphics g, int fieldX, int fieldY, int fieldW, int fieldH, int x, int y, int w, int h, float pulse) {
        // A gradient backdrop, then seven vertical and seven horizontal faint lines evenly spaced
        // over the inner area.
        g.m_280024_(fieldX + 6, fieldY + 30, fieldX + fieldW - 6, fieldY + fieldH - 40, 0x330C0A12, 0x14080605);
        for (int i = 0; i <= 6; i++) {
            int gx = fieldX + 16 + Math.round(i * ((fieldW - 32) / 6.0F));
            NinjaCardTheme.line(g, gx, fieldY + 38, gx, fieldY + fieldH - 46, 0x0A2E3B41);
        }
        for (int i = 0; i <= 6; i++) {
            int gy = fieldY + 38 + Math.round(i * ((fieldH - 84) / 6.0F));
            NinjaCardTheme.line(g, fieldX + 16, gy, fieldX + fieldW - 16, gy, 0x0A2E3B41);
        }
    }

    private static void drawNatureLink(GuiGraphics g, int x1, int y1, int x2, int y2, int color, boolean lit, float pulse) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        // The length is floored at 1 to avoid dividing by zero when both ends coincide.
        double len = Math.max(1.0D, Math.sqrt(dx * dx + dy * dy));
        double nx = dx / len;
        double ny = dy / len;
        // (px, py) is the unit vector perpendicular to the link, used to offset parallel strokes.
        double px = -ny;
        double py = nx;

        int half = lit ? 2 : 1;
        // A dark shadow band one pixel wider on each side than the core is drawn first.
        drawThickSegment(g, x1, y1, x2, y2, px, py, half + 1, 0x66120D0A);
        if (lit) {
            drawThickSegment(g, x1, y1, x2, y2, px, py, half, NinjaCardTheme.alpha(color, 230));
            // Lit links get a lighter line offset to one side as a highlight.
            int gx1 = x1 + (int) Math.round(px * (half + 1));
            int gy1 = y1 + (int) Math.round(py * (half + 1));
            int gx2 = x2 + (int) Math.round(px * (half + 1));
            int gy2 = y2 + (int) Math.round(py * (half + 1));
            NinjaCardTheme.line(g, gx1, gy1, gx2, gy2, NinjaCardTheme.alpha(lighten(color, 0.50F), 120));
            // A spark travels along the link: t steps by 1/100 every 12 ms, so it crosses in 1.2 s
            // and then starts again.
            double t = ((System.currentTimeMillis() / 12L) % 100L) / 100.0D;
            int ex = x1 + (int) Math.round(dx * t);
            int ey = y1 + (int) Math.round(dy * t);
            int er = 2;
            g.m_280509_(ex - er, ey - er, ex + er + 1, ey + er + 1, NinjaCardTheme.alpha(lighten(color, 0.70F), 210));
        } else {
            drawThickSegment(g, x1, y1, x2, y2, px, py, half, 0x553A2E22);
        }
    }

    private static void drawThickSegment(GuiGraphics g, int x1, int y1, int x2, int y2, double px, double py, int half, int color) {
        // Draws 2 x half + 1 parallel lines offset along the perpendicular; half 2 gives five
        // lines.
        for (int o = -half; o <= half; o++) {
            int ox = (int) Math.round(px * o);
            int oy = (int) Math.round(py * o);
            NinjaCardTheme.line(g, x1 + ox, y1 + oy, x2 + ox, y2 + oy, color);
        }
    }

    /**
     * Moves each colour channel toward 255 by amount and keeps the alpha; example: 0x3EB7D8 with
     * 0.5 gives channels 158, 219 and 235 (0x9EDBEB).
     */
    private static int lighten(int color, float amount) {
        int r = (int) (((color >> 16) & 0xFF) + (255 - ((color >> 16) & 0xFF)) * amount);
        int green = (int) (((color >> 8) & 0xFF) + (255 - ((color >> 8) & 0xFF)) * amount);
        int b = (int) ((color & 0xFF) + (255 - (color & 0xFF)) * amount);
        return (color & 0xFF000000) | (r << 16) | (green << 8) | b;
    }

    private static void drawNatureNode(GuiGraphics g, Font font, NatureProgressionTree.Node node, int cx, int cy, float scale, boolean unlocked, float pulse) {
        // Draws the node as layered discs: a pulsing glow when unlocked, a shadow offset by (1,
        // 2), a ring in the node colour or grey, and a dark inner disc; the icon goes on top.
        int size = natureNodeSize(node, scale);
        int x = cx - size / 2;
        int y = cy - size / 2;
        int r = size / 2;
        int ringColor = unlocked ? node.color() : 0xFF3A2E24;

        if (unlocked) {
            // The glow alpha swings between 26 and 56 with the pulse.
            int glowA = 26 + Math.round(30 * pulse);
            drawSoftDisc(g, cx, cy, r + 3, NinjaCardTheme.alpha(node.color(), glowA));
        }
        drawSoftDisc(g, cx + 1, cy + 2, r + 1, 0x66000000);
        drawSoftDisc(g, cx, cy, r + 1, 0xFF000000 | (ringColor & 0x00FFFFFF));
        drawSoftDisc(g, cx, cy, r - 1, unlocked ? 0xEE0E0B12 : 0xCC0A0706);

        // The icon is inset by size/6, at least 3 px, and its whole texture is drawn scaled into
        // that box.
        int pad = Math.max(3, size / 6);
        IconTexture icon = texture(node.iconPath(), node.iconSize(), node.iconSize());
        g.m_280411_(icon.location(), x + pad, y + pad, size - pad * 2, size - pad * 2, 0.0F, 0.0F, icon.width(), icon.height(), icon.width(), icon.height());

        if (!unlocked) {
            // Locked nodes get a dark overlay and a small padlock made of four rectangles: a 7 x 5
            // body below the centre, two shackle legs and a top bar.
            drawSoftDisc(g, cx, cy, r - 1, 0x99070402);
            int lx = cx;
            int ly = cy;
            g.m_280509_(lx - 3, ly, lx + 4, ly + 5, 0xFF7A6A5A);
            g.m_280509_(lx - 2, ly - 3, lx - 1, ly, 0xFF7A6A5A);
            g.m_280509_(lx + 1, ly - 3, lx + 2, ly, 0xFF7A6A5A);
            g.m_280509_(lx - 2, ly - 4, lx + 2, ly - 3, 0xFF7A6A5A);
        }

        if (node.advanced()) {
            // Advanced nodes get a short bar under the disc, coloured when unlocked.
            g.m_280509_(cx - r / 2, y + size + 2, cx + r / 2, y + size + 4, unlocked ? NinjaCardTheme.alpha(node.color(), 220) : 0x885D5347);
        }

        // Only basic nodes are labelled, and only when scale is at least 0.88; the label is
        // trimmed to 54 x scale px.
        if (!node.advanced() && scale >= 0.88F) {
            String label = Component.m_237115_(node.titleKey()).getString();
            drawCentered(g, font, trim(font, label, Math.round(54 * scale)), cx, y + size + 6, unlocked ? 0xFFF2E7D0 : 0xFFB7A484);
        }
    }

    private static void drawTinyNatureIcon(GuiGraphics g, NatureProgressionTree.Node node, int x, int y, int size, boolean unlocked) {
        // A halo disc, the icon inset by 3 px, and a dark overlay over the icon when the node is
        // locked.
        drawSoftDisc(g, x + size / 2, y + size / 2, size / 2 + 2, NinjaCardTheme.alpha(unlocked ? node.color() : 0xFF4F3920, unlocked ? 70 : 45));
        int pad = 3;
        IconTexture icon = texture(node.iconPath(), node.iconSize(), node.iconSize());
        g.m_280411_(icon.location(), x + pad, y + pad, size - pad * 2, size - pad * 2, 0.0F, 0.0F, icon.width(), icon.height(), icon.width(), icon.height());
        if (!unlocked) g.m_280509_(x + 1, y + 1, x + size - 1, y + size - 1, 0xAA070402);
    }

    private static Point treePoint(int baseX, int baseY, float scale, NatureProgressionTree.Node node) {
        // Node coordinates are scaled and rounded, then offset by the base; example: scale 1.18
        // maps node x 100 to baseX + 118.
        return new Point(baseX + Math.round(node.x() * scale), baseY + Math.round(node.y() * scale));
    }


    /**
     * Linear search of NODES by id; returns null for an unknown id.
     */
    private static NatureProgressionTree.Node node(String id) {
        for (NatureProgressionTree.Node node : NatureProgressionTree.NODES) {
            if (node.id().equals(id)) return node;
        }
        return null;
    }

    /**
     * The civilian view shows three panels with only a name, a status line, health, a registration
     * notice and a few basic stats.
     */
    private static void renderCivilian(GuiGraphics g, Font font, NinjaCardData data, Layout layout, float openProgress) {
        NinjaCardTheme.panel(g, layout.leftX, layout.leftY, layout.leftW, layout.leftH);
        NinjaCardTheme.panel(g, layout.radarX, layout.radarY, layout.radarW, layout.radarH);
        NinjaCardTheme.panel(g, layout.rightX, layout.rightY, layout.rightW, layout.rightH);

        int x = layout.leftX + 12;
        int y = layout.leftY + 12;
        Portrait portrait = portrait(layout);
        int topTextW = Math.max(74, portrait.x() - x - 8);
        label(g, font, "gui.quavivel.ninja_card.identity", x, y);
        y += 20;
        valueLarge(g, font, data.playerName(), x, y, topTextW);
        y += 26;
        row(g, font, "gui.quavivel.ninja_card.status", Component.m_237115_("gui.quavivel.ninja_card.civilian_status"), x, y, topTextW);
        y += 20;
        // The health bar is pushed below the portrait box; example: the rows end at leftY+78 and
        // the portrait at leftY+108, so the bar starts at leftY+116.
        y = Math.max(y, portrait.bottom() + 8);
        bar(g, font, "gui.quavivel.ninja_card.health", data.health(), data.maxHealth(), x, y, layout.leftW - 24, 0xFFB4473E);

        int cx = layout.radarX + layout.radarW / 2;
        // The notice sits 10 px above the panel's middle and its hint 18 px below the notice.
        int cy = layout.radarY + layout.radarH / 2 - 10;
        drawCentered(g, font, Component.m_237115_("gui.quavivel.ninja_card.not_registered").getString(), cx, cy, 0xFFE2BD68);
        drawCentered(g, font, Component.m_237115_("gui.quavivel.ninja_card.not_registered_hint").getString(), cx, cy + 18, 0xFFB7A484);

        int rx = layout.rightX + 12;
        int ry = layout.rightY + 14;
        label(g, font, "gui.quavivel.ninja_card.basic_stats", rx, ry);
        ry += 22;
        row(g, font, "gui.quavivel.ninja_card.weapon", itemOrDash(data.weaponItemKey()), rx, ry, layout.rightW - 24); ry += 16;
        row(g, font, "gui.quavivel.ninja_card.weapon_damage", fmt(data.weaponAttackDamage()), rx, ry, layout.rightW - 24); ry += 16;
        // Civilians see armor alone, with no toughness.
        row(g, font, "gui.quavivel.ninja_card.armor", fmt(data.armor()), rx, ry, layout.rightW - 24); ry += 16;
        row(g, font, "gui.quavivel.ninja_card.speed_real", fmt(data.movementSpeed()), rx, ry, layout.rightW - 24); ry += 16;
        row(g, font, "gui.quavivel.ninja_card.kills", String.valueOf(data.mobKills()), rx, ry, layout.rightW - 24); ry += 16;
        row(g, font, "gui.quavivel.ninja_card.play_time", time(data.playTimeTicks()), rx, ry, layout.rightW - 24);
    }

    private static void fillRadar(GuiGraphics g, NinjaCardData data, RadarGeom geom, float anim) {
        // Vertex scale is score / 100 times the eased open progress.
        List<Point> points = new ArrayList<>();
        for (Axis axis : Axis.values()) {
            points.add(geom.vertex(axis, axis.value(data) / 100f * anim));
        }

        int minY = points.stream().mapToInt(p -> p.y).min().orElse(geom.cy);
        int maxY = points.stream().mapToInt(p -> p.y).max().orElse(geom.cy);
        // Scanline fill: for each pixel row, collect where the edges cross it. The half-open test
        // (one end at or above y, the other strictly below) counts a shared vertex once and skips
        // horizontal edges.
        for (int y = minY; y <= maxY; y++) {
            ArrayList<Integer> xs = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                Point a = points.get(i);
                Point b = points.get((i + 1) % points.size());
                if ((a.y <= y && b.y > y) || (b.y <= y && a.y > y)) {
                    // Example: edge from (10, 0) to (30, 20) at y = 5 gives t = 0.25 and x = 15.
                    float t = (y - a.y) / (float) (b.y - a.y);
                    xs.add(Math.round(a.x + t * (b.x - a.x)));
                }
            }
            // Sorted crossings are filled in pairs, inside spans only, one pixel row high.
            xs.sort(Integer::compareTo);
            for (int i = 0; i + 1 < xs.size(); i += 2) {
                g.m_280509_(xs.get(i), y, xs.get(i + 1), y + 1, 0x6643B7D8);
            }
        }

        // Outlines the shape and marks each vertex with a 5 x 5 dot.
        for (int i = 0; i < points.size(); i++) {
            Point a = points.get(i);
            Point b = points.get((i + 1) % points.size());
            NinjaCardTheme.line(g, a.x, a.y, b.x, b.y, 0xCCF0C46B);
            g.m_280509_(a.x - 2, a.y - 2, a.x + 3, a.y + 3, 0xFFE2BD68);
        }
    }

    /**
     * Connects the six axis vertices at the given scale and closes the loop back to the first;
     * when points is set, each vertex also gets a 3 x 3 dot.
     */
    private static void drawPolygon(GuiGraphics g, RadarGeom geom, float scale, int color, boolean points) {
        Point prev = null;
        Point first = null;
        for (Axis axis : Axis.values()) {
            Point p = geom.vertex(axis, scale);
            if (first == null) first = p;
            if (prev != null) NinjaCardTheme.line(g, prev.x, prev.y, p.x, p.y, color);
            if (points) g.m_280509_(p.x - 1, p.y - 1, p.x + 2, p.y + 2, color);
            prev = p;
        }
        if (prev != null && first != null) NinjaCardTheme.line(g, prev.x, prev.y, first.x, first.y, color);
    }

    private static RadarGeom radarGeom(Layout layout) {
        // Example with a 412 x 547 radar column: the centre is 10 px below the middle, clearing
        // the panel title, and the radius is min(412, 491)/2 - 24 = 182, never below 58.
        int cx = layout.radarX + layout.radarW / 2;
        int cy = layout.radarY + layout.radarH / 2 + 10;
        int r = Math.max(58, Math.min(layout.radarW, layout.radarH - 56) / 2 - 24);
        return new RadarGeom(cx, cy, r);
    }

    /**
     * Draws the label, a right-aligned "value / max" in whole numbers (a negative max shows as 0),
     * and a 7 px gauge; the fraction is 0 when max is 0 or less, so there is no division by zero.
     * Example: 15 of 20 fills 75% of the inner width.
     */
    private static void bar(GuiGraphics g, Font font, String key, double value, double max, int x, int y, int w, int color) {
        g.m_280614_(font, Component.m_237115_(key), x, y, 0xFFB7A484, false);
        String text = whole(value) + " / " + whole(Math.max(0, max));
        drawRight(g, font, text, x + w, y, 0xFFF2E7D0);
        int by = y + 12;
        g.m_280509_(x, by, x + w, by + 7, 0xFF17120D);
        float frac = max <= 0 ? 0 : (float) Math.max(0, Math.min(1, value / max));
        g.m_280509_(x + 1, by + 1, x + 1 + Math.round((w - 2) * frac), by + 6, color);
    }

    private static int renderNatureRow(GuiGraphics g, Font font, NinjaCardData data, int x, int y, int w) {
        g.m_280614_(font, Component.m_237115_("gui.quavivel.ninja_card.natures"), x, y, 0xFFB7A484, false);
        if (data.chakraNatures().isEmpty()) {
            drawRight(g, font, DASH, x + w, y, 0xFFF2E7D0);
            return y + 16;
        }

        int size = Math.max(17, Math.min(22, w / 8));
        int gap = 4;
        int iconX = x + 86;
        int iconY = y - 7;
        int right = x + w;
        int rowHeight = size + 4;
        int usedRows = 1;
        for (String id : data.chakraNatures()) {
            if (iconX + size > right) {
                iconX = x + 86;
                iconY += rowHeight;
                usedRows++;
            }
            drawIconBadge(g, natureTexture(id), iconX, iconY, size);
            iconX += size + gap;
        }
        // Returns the y below the used icon lines, at least 16 px below the label.
        return y + Math.max(16, usedRows * rowHeight);
    }

    private static int renderBijuRow(GuiGraphics g, Font font, NinjaCardData data, int x, int y, int w) {
        g.m_280614_(font, Component.m_237115_("gui.quavivel.ninja_card.biju"), x, y, 0xFFB7A484, false);
        // A tail count of 0 or less shows a dash and uses one plain 16 px line.
        if (data.bijuTails() <= 0) {
            drawRight(g, font, DASH, x + w, y, 0xFFF2E7D0);
            return y + 16;
        }

        // The biju emblem is w/8 clamped to 18..24 px; the name is right-aligned and trimmed to
        // the space left after the emblem.
        int size = Math.max(18, Math.min(24, w / 8));
        int iconX = x + 86;
        int iconY = y - 8;
        drawIconBadge(g, texture("textures/gui/emblem/biju.png", 64, 64), iconX, iconY, size);
        drawRight(g, font, trim(font, biju(data), Math.max(48, w - 86 - size - 8)), x + w, y, 0xFFF2E7D0);
        return y + size + 2;
    }

    private static void renderClanBadge(GuiGraphics g, Font font, NinjaCardData data, int x, int y, int size) {
        // Known clan ids draw their emblem inset by size/8 (at least 4 px); any other id falls
        // back to a one-letter monogram centred in the badge.
        IconTexture texture = clanTexture(data.clanId());
        drawBadgeBase(g, x, y, size);
        if (texture != null) {
            int pad = Math.max(4, size / 8);
            g.m_280411_(texture.location(), x + pad, y + pad, size - pad * 2, size - pad * 2, 0.0F, 0.0F, texture.width(), texture.height(), texture.width(), texture.height());
        } else {
            String mark = clanMonogram(data);
            g.m_280056_(font, mark, x + size / 2 - font.m_92895_(mark) / 2, y + size / 2 - 4, 0xFFE2BD68, false);
        }
    }

    private static void drawIconBadge(GuiGraphics g, IconTexture texture, int x, int y, int size) {
        drawBadgeBase(g, x, y, size);
        if (texture == null) {
            // Without a texture, a 5 x 5 grey square marks the centre of the badge.
            g.m_280509_(x + size / 2 - 2, y + size / 2 - 2, x + size / 2 + 3, y + size / 2 + 3, 0xFF5D5347);
            return;
        }
        int pad = Math.max(2, size / 7);
        g.m_280411_(texture.location(), x + pad, y + pad, size - pad * 2, size - pad * 2, 0.0F, 0.0F, texture.width(), texture.height(), texture.width(), texture.height());
    }

    private static void drawBadgeBase(GuiGraphics g, int x, int y, int size) {
        // Layers: the outer fill, two borders, an inset 3 px in and a darker inset 5 px in.
        g.m_280509_(x, y, x + size, y + size, BADGE_BG);
        NinjaCardTheme.border(g, x, y, size, size, 0xFF4F3920);
        NinjaCardTheme.border(g, x + 1, y + 1, size - 2, size - 2, 0xAA8A6636);
        g.m_280509_(x + 3, y + 3, x + size - 3, y + size - 3, BADGE_INNER);
        g.m_280509_(x + 5, y + 5, x + size - 5, y + size - 5, 0x55201912);
    }

    private static void row(GuiGraphics g, Font font, String key, Object value, int x, int y, int w) {
        g.m_280614_(font, Component.m_237115_(key), x, y, 0xFFB7A484, false);
        // Components are rendered to text and other values go through String.valueOf; the value is
        // trimmed to half the width (at least 40 px) and right-aligned at x + w.
        String s = value instanceof Component c ? c.getString() : String.valueOf(value);
        drawRight(g, font, trim(font, s, Math.max(40, w / 2)), x + w, y, 0xFFF2E7D0);
    }

    private static void label(GuiGraphics g, Font font, String key, int x, int y) {
        // A gold section label with a 58 px underline 11 px below it.
        g.m_280614_(font, Component.m_237115_(key), x, y, 0xFFE2BD68, false);
        g.m_280509_(x, y + 11, x + 58, y + 12, 0x8878532A);
    }

    private static void valueLarge(GuiGraphics g, Font font, String text, int x, int y, int w) {
        // Draws the text at normal size, trimmed to the given width.
        g.m_280056_(font, trim(font, text, w), x, y, 0xFFF2E7D0, false);
    }

    private static Component clan(NinjaCardData data) {
        // Prefers the clan's translation key; otherwise the literal clan name, or a dash when that
        // is missing.
        if (data.clanNameKey() != null && !data.clanNameKey().isBlank()) return Component.m_237115_(data.clanNameKey());
        return textOrDash(data.clanName());
    }

    private static Component textOrDash(String text) {
        return Component.m_237113_(text == null || text.isBlank() ? DASH : text);
    }

    private static Component itemOrDash(String key) {
        // A blank or null key shows a dash; any other key is translated.
        return key == null || key.isBlank() ? Component.m_237113_(DASH) : Component.m_237115_(key);
    }

    private static String biju(NinjaCardData data) {
        if (data.bijuTails() <= 0) return DASH;
        // A blank name uses the unknown-biju translation; the result reads "<name> (<tails>)".
        String name = data.bijuName().isBlank()
                ? Component.m_237115_("gui.quavivel.ninja_card.biju_unknown").getString()
                : translatedOrLiteral(data.bijuName());
        return name + " (" + data.bijuTails() + ")";
    }

    private static String translatedOrLiteral(String keyOrText) {
        // Text containing a dot is treated as a translation key, anything else as literal text;
        // null becomes the text "null".
        return keyOrText != null && keyOrText.contains(".")
                ? Component.m_237115_(keyOrText).getString()
                : String.valueOf(keyOrText);
    }

    private static String natureList(NinjaCardData data) {
        if (data.chakraNatures().isEmpty()) return DASH;
        ArrayList<String> out = new ArrayList<>();
        for (String id : data.chakraNatures()) out.add(Component.m_237115_("gui.quavivel.ninja_card.nature." + id).getString());
        return String.join(", ", out);
    }

    private static IconTexture natureTexture(String id) {
        // Five nature ids map to 350 x 350 item textures after cleaning; any other id returns
        // null, which drawIconBadge shows as a placeholder square.
        String key = cleanId(id);
        return switch (key) {
            case "katon" -> texture("textures/item/katon.png", 350, 350);
            case "suiton" -> texture("textures/item/suiton.png", 350, 350);
            case "raiton" -> texture("textures/item/raiton.png", 350, 350);
            case "futon" -> texture("textures/item/futon.png", 350, 350);
            case "doton" -> texture("textures/item/doton.png", 350, 350);
            default -> null;
        };
    }

    private static IconTexture clanTexture(String id) {
        // Ten clan ids map to 64 x 64 emblems after cleaning; any other id returns null, which
        // makes renderClanBadge draw a monogram.
        String key = cleanId(id);
        return switch (key) {
            case "comun" -> texture("textures/gui/emblem/comun.png", 64, 64);
            case "hatake" -> texture("textures/gui/emblem/hatake.png", 64, 64);
            case "hozuki" -> texture("textures/gui/emblem/hozuki.png", 64, 64);
            case "hyuga" -> texture("textures/gui/emblem/hyuga.png", 64, 64);
            case "kaguya" -> texture("textures/gui/emblem/kaguya.png", 64, 64);
            case "sarutobi" -> texture("textures/gui/emblem/sarutobi.png", 64, 64);
            case "uchiha" -> texture("textures/gui/emblem/uchiha.png", 64, 64);
            case "uzumaki" -> texture("textures/gui/emblem/uzumaki.png", 64, 64);
            case "yotsuki" -> texture("textures/gui/emblem/yotsuki.png", 64, 64);
            case "yuki" -> texture("textures/gui/emblem/yuki.png", 64, 64);
            default -> null;
        };
    }

    private static String clanMonogram(NinjaCardData data) {
        // Uses the clan id when it is set, otherwise the clan name, and returns its first
        // character upper-cased with the root locale.
        String source = data.clanId().isBlank() ? data.clanName() : data.clanId();
        if (source == null || source.isBlank()) return DASH;
        return source.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    private static String cleanId(String id) {
        // Trims and lower-cases with the root locale so matching does not depend on the player's
        // locale; null becomes an empty string.
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }

    private static IconTexture texture(String path, int width, int height) {
        // Builds a location in the "quavivel" namespace; the size is used both as the source
        // region and as the texture size, so the whole image is drawn scaled.
        return new IconTexture(new ResourceLocation("quavivel", path), width, height);
    }


    private static void vignette(GuiGraphics g, Layout layout) {
        // A light wash inset 6 px, plus darker 16 px bands along the top and the bottom, with the
        // bottom band stronger.
        g.m_280509_(layout.x + 6, layout.y + 6, layout.x + layout.w - 6, layout.y + layout.h - 6, 0x33120D08);
        g.m_280509_(layout.x, layout.y, layout.x + layout.w, layout.y + 16, 0x55120D08);
        g.m_280509_(layout.x, layout.y + layout.h - 16, layout.x + layout.w, layout.y + layout.h, 0x66120D08);
    }

    private static void drawRight(GuiGraphics g, Font font, String text, int right, int y, int color) {
        // Right-aligns by subtracting the text's pixel width from the right edge.
        g.m_280056_(font, text, right - font.m_92895_(text), y, color, false);
    }

    private static void drawCentered(GuiGraphics g, Font font, String text, int cx, int y, int color) {
        // Centres by subtracting half the text width, using integer division.
        g.m_280056_(font, text, cx - font.m_92895_(text) / 2, y, color, false);
    }

    private static String trim(Font font, String text, int width) {
        // Blank or null text becomes the dash; text that already fits is returned unchanged.
        if (text == null || text.isBlank()) return DASH;
        if (font.m_92895_(text) <= width) return text;
        // Drops one character at a time until the text plus "..." fits, always keeping at least
        // one character, so very narrow widths can still overflow.
        String out = text;
        while (out.length() > 1 && font.m_92895_(out + "...") > width) out = out.substring(0, out.length() - 1);
        return out + "...";
    }

    private static int clamp(int value, int min, int max) {
        // When min is greater than max, min wins.
        return Math.max(min, Math.min(max, value));
    }

    private static String fmt(double value) {
        // Two decimals with the root locale, so the separator is always a dot; 0.1 gives "0.10".
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String whole(double value) {
        // Rounds half up: 2.5 gives "3" and -2.5 gives "-2".
        return String.valueOf((int) Math.round(value));
    }

    private static String damage(int raw) {
        // Raw values are tenths, so 125 gives "12.50".
        return fmt(raw / 10.0D);
    }

    private static String meters(int cm) {
        // Whole metres by integer division, with negatives shown as 0; 12345 cm gives "123 m".
        return Math.max(0, cm / 100) + " m";
    }

    private static String time(int ticks) {
        // Converts at 20 ticks per second, the game tick rate. Example: 90000 ticks is 4500 s,
        // shown as "1h 15m"; under an hour only minutes are shown, so 1000 ticks gives "0m".
        int seconds = Math.max(0, ticks / 20);
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        return hours > 0 ? hours + "h " + minutes + "m" : minutes + "m";
    }

    private static int tabWidth(Font font, Tab tab) {
        // The translated label width plus 20 px of padding, at least 72 px.
        return Math.max(72, font.m_92852_(Component.m_237115_(tab.key())) + 20);
    }


    private static ProgressionGeometry progressionGeometry(Layout layout) {
        // Example with the 1920x1080 layout: gap 12, panel 1006 x 547, tree area 978 x 443, scale
        // min(906/318, 371/314) = about 1.18, canvas 354 px, base (783, 364). The scale is clamped
        // to 0.78..1.72 and the canvas is centred in the tree area.
        int gap = Math.max(8, layout.leftX - layout.x);
        int panelX = layout.leftX;
        int panelY = layout.leftY;
        int panelW = layout.w - gap * 2;
        int panelH = layout.leftH;
        int treeX = panelX + 14;
        int treeY = panelY + 34;
        int treeW = panelW - 28;
        int treeH = Math.max(180, panelH - 104);
        int canvasSpaceW = Math.max(120, treeW - 72);
        int canvasSpaceH = Math.max(120, treeH - 72);
        float scale = Math.min(canvasSpaceW / 318.0F, canvasSpaceH / 314.0F);
        scale = Math.max(0.78F, Math.min(1.72F, scale));
        int canvasW = Math.round(300 * scale);
        int canvasH = Math.round(300 * scale);
        int baseX = treeX + Math.max(0, (treeW - canvasW) / 2);
        int baseY = treeY + 32 + Math.max(0, (treeH - 78 - canvasH) / 2);
        return new ProgressionGeometry(panelX, panelY, panelW, panelH, treeX, treeY, treeW, treeH, baseX, baseY, scale);
    }

    private static void drawIceePanel(GuiGraphics g, int x, int y, int w, int h, int accent) {
        // A dark vertical gradient, a faint sheen near the top, an accent border, an inner border,
        // a two-step glow and gold corner marks.
        g.m_280024_(x, y, x + w, y + h, 0xEE111018, 0xE80A0705);
        g.m_280024_(x + 1, y + 1, x + w - 1, y + Math.max(y + 2, y + h / 4), 0x442F7E92, 0x07100C08);
        NinjaCardTheme.border(g, x, y, w, h, NinjaCardTheme.alpha(accent, 185));
        NinjaCardTheme.border(g, x + 2, y + 2, w - 4, h - 4, 0x665E4426);
        drawGlowBorder(g, x, y, w, h, accent, 2);
        drawCornerAccents(g, x, y, w, h, 0xFFE2BD68);
    }

    /**
     * Tooltip lines in order: the title in gold, unlocked or locked status, basic or advanced
     * tier, then either a root note or the required parents, and a fixed closing line.
     */
    private static List<Component> natureTooltip(NatureProgressionTree.Node node, Set<String> unlocked) {
        ArrayList<Component> lines = new ArrayList<>();
        boolean on = unlocked.contains(node.id());
        lines.add(Component.m_237115_(node.titleKey()).m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_(on ? "gui.quavivel.ninja_card.progression_tooltip.unlocked" : "gui.quavivel.ninja_card.progression_tooltip.locked").m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        lines.add(Component.m_237115_(node.advanced() ? "gui.quavivel.ninja_card.progression_tooltip.advanced" : "gui.quavivel.ninja_card.progression_tooltip.basic").m_130940_(ChatFormatting.AQUA));
        if (node.parents().isEmpty()) {
            lines.add(Component.m_237115_("gui.quavivel.ninja_card.progression_tooltip.root").m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            lines.add(Component.m_237110_("gui.quavivel.ninja_card.progression_tooltip.requires", parentNatureList(node)).m_130940_(ChatFormatting.GRAY));
        }
        lines.add(Component.m_237115_("gui.quavivel.ninja_card.progression_tooltip.dna_ready").m_130940_(ChatFormatting.DARK_PURPLE));
        return lines;
    }

    private static String parentNatureList(NatureProgressionTree.Node node) {
        // Unknown parent ids are shown as raw ids; known ones are translated, and all are joined
        // with " + ".
        ArrayList<String> names = new ArrayList<>();
        for (String parentId : node.parents()) {
            NatureProgressionTree.Node parent = node(parentId);
            names.add(parent == null ? parentId : Component.m_237115_(parent.titleKey()).getString());
        }
        return String.join(" + ", names);
    }

    private static int natureNodeSize(NatureProgressionTree.Node node, float scale) {
        // Basic nodes are 42 x scale and advanced ones 36 x scale, clamped to 28..58 px; at scale
        // 1.18 that gives 50 and 42.
        return clamp(Math.round((node.advanced() ? 36 : 42) * scale), 28, 58);
    }

    private static void drawProgressionAura(GuiGraphics g, int x, int y, int w, int h) {
        // Animated backdrop: gradients, a three-step glow border, corner marks, a sweeping
        // highlight bar and 22 twinkling dots.
        long time = System.currentTimeMillis();
        float pulse = 0.5F + 0.5F * (float) Math.sin(time / 380.0D);
        g.m_280024_(x, y, x + w, y + h, 0x66100C16, 0xAA080605);
        g.m_280024_(x + 1, y + 1, x + w - 1, y + Math.max(y + 2, y + h / 4), 0x333EB7D8, 0x04100C08);
        drawGlowBorder(g, x, y, w, h, 0xFF3EB7D8, 3);
        drawCornerAccents(g, x, y, w, h, 0xFFE2BD68);

        int sweepW = Math.max(42, w / 5);
        // The bar moves one pixel every 10 ms across a cycle of w + 2 x sweepW, starting a full
        // bar-width left of the panel, and is clipped 4 px inside each side.
        int sweepX = x - sweepW + Math.floorMod((int) (time / 10L), Math.max(1, w + sweepW * 2));
        g.m_280509_(Math.max(x + 4, sweepX), y + 2, Math.min(x + w - 4, sweepX + sweepW), y + 4, NinjaCardTheme.alpha(0xFF3EB7D8, 42 + Math.round(50 * pulse)));

        for (int i = 0; i < 22; i++) {
            // Each dot's position is spread by its index and drifts with time, wrapping inside the
            // panel with floorMod; the colour cycles through four choices by index.
            int sx = x + 12 + Math.floorMod(i * 83 + (int) (time / 31L), Math.max(1, w - 24));
            int sy = y + 12 + Math.floorMod(i * 49 + (int) (time / 47L), Math.max(1, h - 24));
            int color = i % 4 == 0 ? 0xFF3EB7D8 : i % 4 == 1 ? 0xFFE2BD68 : i % 4 == 2 ? 0xFF6FCF8C : 0xFFFF6A3D;
            g.m_280509_(sx, sy, sx + 1, sy + 1, NinjaCardTheme.alpha(color, 20 + Math.round(42 * pulse)));
        }
    }

    private static void drawGlowBorder(GuiGraphics g, int x, int y, int w, int h, int color, int thickness) {
        // Draws rings growing outward, one per step of thickness; the alpha falls 66, 46, 26 and
        // is floored at 18.
        for (int i = 1; i <= thickness; i++) {
            int alpha = Math.max(18, 86 - i * 20);
            NinjaCardTheme.border(g, x - i, y - i, w + i * 2, h + i * 2, NinjaCardTheme.alpha(color, alpha));
        }
    }

    private static void drawDiamond(GuiGraphics g, int cx, int cy, int rx, int ry, int color) {
        NinjaCardTheme.line(g, cx, cy - ry, cx + rx, cy, color);
        NinjaCardTheme.line(g, cx + rx, cy, cx, cy + ry, color);
        NinjaCardTheme.line(g, cx, cy + ry, cx - rx, cy, color);
        NinjaCardTheme.line(g, cx - rx, cy, cx, cy - ry, color);
    }

    private static void drawSoftDisc(GuiGraphics g, int cx, int cy, int radius, int color) {
        // Fills one row per dy with half-width radius x sqrt(1 - t^2), at least 1 px; the radius
        // is at least 2. Example: radius 4 gives half-widths 4 at the centre, 3 at dy 2 and 1 at
        // dy 4.
        radius = Math.max(2, radius);
        for (int dy = -radius; dy <= radius; dy++) {
            double t = Math.abs(dy) / (double) radius;
            int half = Math.max(1, (int) Math.round(radius * Math.sqrt(Math.max(0.0D, 1.0D - t * t))));
            g.m_280509_(cx - half, cy + dy, cx + half + 1, cy + dy + 1, color);
        }
    }

    private static void drawCornerAccents(GuiGraphics g, int x, int y, int w, int h, int color) {
        // L-shaped marks at all four corners, each arm min(w, h)/5 clamped to 10..24 px.
        int len = Math.max(10, Math.min(24, Math.min(w, h) / 5));
        int c = NinjaCardTheme.alpha(color, 210);
        g.m_280509_(x, y, x + len, y + 1, c);
        g.m_280509_(x, y, x + 1, y + len, c);
        g.m_280509_(x + w - len, y + h - 1, x + w, y + h, c);
        g.m_280509_(x + w - 1, y + h - len, x + w, y + h, c);
        g.m_280509_(x + w - len, y, x + w, y + 1, c);
        g.m_280509_(x + w - 1, y, x + w, y + len, c);
        g.m_280509_(x, y + h - 1, x + len, y + h, c);
        g.m_280509_(x, y + h - len, x + 1, y + h, c);
    }

    private static void drawMissionBoardEffects(GuiGraphics g, int x, int y, int w, int h) {
        long time = System.currentTimeMillis();
        // A wash, five faint rules spaced at least 18 px apart, and 16 dots whose positions rock
        // back and forth with the pulse rather than scrolling.
        float pulse = 0.5F + 0.5F * (float) Math.sin(time / 420.0D);
        g.m_280509_(x, y, x + w, y + h, 0x33120D08);
        for (int i = 0; i < 5; i++) {
            int lineY = y + 28 + i * Math.max(18, h / 7);
            NinjaCardTheme.line(g, x + 12, lineY, x + w - 12, lineY, 0x184F3920);
        }
        for (int i = 0; i < 16; i++) {
            int sx = x + Math.floorMod(i * 61 + Math.round(pulse * 31), Math.max(1, w));
            int sy = y + Math.floorMod(i * 37 + Math.round(pulse * 19), Math.max(1, h));
            g.m_280509_(sx, sy, sx + 1, sy + 1, NinjaCardTheme.alpha(0xFFE2BD68, 26 + Math.round(36 * pulse)));
        }
    }

    private static void drawProgressTile(GuiGraphics g, Font font, int x, int y, int w, String mark, String value, String label, int color) {
        // A 40 px tall tile with a 25 px coloured square holding the mark; the label and value sit
        // to its right, trimmed to w - 48.
        g.m_280509_(x, y, x + w, y + 40, 0x66120D08);
        NinjaCardTheme.border(g, x, y, w, 40, 0x775E4426);
        g.m_280509_(x + 7, y + 7, x + 32, y + 32, NinjaCardTheme.alpha(color, 78));
        NinjaCardTheme.border(g, x + 7, y + 7, 25, 25, color);
        drawCentered(g, font, mark, x + 19, y + 15, 0xFFF2E7D0);
        g.m_280056_(font, trim(font, label, w - 48), x + 40, y + 8, 0xFFB7A484, false);
        g.m_280056_(font, trim(font, value, w - 48), x + 40, y + 22, 0xFFF2E7D0, false);
    }

    private static int missionRowsTop(Layout layout) {
        // Rows start 42 px below the top of the radar column, which leaves room for the title
        // line.
        return layout.radarY + 42;
    }

    private static int missionRowsBottom(Layout layout) {
        // Rows must end 12 px above the bottom of the radar column.
        return layout.radarY + layout.radarH - 12;
    }

    private static int missionSectionHeight() {
        return 24;
    }

    private static int missionRowGap() {
        return 8;
    }

    private static int missionRowHeight(Layout layout) {
        // A quarter of the column height less 66, clamped to 86..96 px; a 547 px column gives 120,
        // clamped to 96.
        int available = layout.radarH - 66;
        return clamp(available / 4, 86, 96);
    }

    private static int visibleMissionRows(Layout layout, int missionCount) {
        int available = (layout.radarY + layout.radarH - 12) - missionRowsTop(layout);
        int stride = missionRowHeight(layout) + missionRowGap();
        return Math.max(0, Math.min(missionCount, available / Math.max(1, stride)));
    }

    private static int missionPanelWidth(Layout layout) {
        // Runs from the left column's left edge to the right column's right edge.
        return layout.rightX + layout.rightW - layout.leftX;
    }

    private static MissionButtonArea missionButtonArea(Layout layout, int rowY) {
        // Example: panel width 1006 gives a 94 px wide button (w/7 clamped to 70..94), 34 px in
        // from the right edge, 21 px tall, ending 9 px above the row bottom.
        int x = layout.leftX;
        int w = missionPanelWidth(layout);
        int buttonW = Math.max(70, Math.min(94, w / 7));
        int buttonH = 21;
        return new MissionButtonArea(x + w - buttonW - 34, rowY + missionRowHeight(layout) - buttonH - 9, buttonW, buttonH);
    }

    private static List<NinjaMissionView> orderedMissions(NinjaCardData data) {
        // Sorts a copy by source order, then accepted missions before the rest (false sorts
        // first), then by id, so rows and section headers stay stable between frames.
        ArrayList<NinjaMissionView> ordered = new ArrayList<>(data.missions());
        ordered.sort(Comparator
                .comparingInt((NinjaMissionView view) -> view.source().ordinal())
                .thenComparing(view -> !view.accepted())
                .thenComparing(NinjaMissionView::id));
        return ordered;
    }

    private static float ease(float t) {
        // Ease-out quadratic, with input clamped to 0..1; 0.5 gives 0.75.
        t = Math.max(0.0F, Math.min(1.0F, t));
        return 1.0F - (1.0F - t) * (1.0F - t);
    }

    private static double distance(int x1, int y1, int x2, int y2) {
        // Straight-line pixel distance used by the radar hit test.
        int dx = x1 - x2;
        int dy = y1 - y2;
        return Math.sqrt(dx * dx + dy * dy);
    }

    private record Point(int x, int y) {}

    private record IconTexture(ResourceLocation location, int width, int height) {}

    private record MissionButtonArea(int x, int y, int w, int h) {}

    private record RadarGeom(int cx, int cy, int radius) {
        /**
         * Angle starts at -90 degrees and steps 60 degrees per ordinal; since screen y grows
         * downward, ATT points up and later axes run clockwise. Example: radius 182, scale 0.5,
         * DEF (-30 degrees) gives (cx + 79, cy - 46).
         */
        Point vertex(Axis axis, float scale) {
            double angle = -Math.PI / 2.0D + axis.ordinal() * (Math.PI * 2.0D / Axis.values().length);
            int x = cx + Math.round((float) Math.cos(angle) * radius * scale);
            int y = cy + Math.round((float) Math.sin(angle) * radius * scale);
            return new Point(x, y);
        }
    }
}
