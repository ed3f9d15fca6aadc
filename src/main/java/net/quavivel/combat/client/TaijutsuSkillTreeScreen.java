/*
 * Builds and runs the client screen where a player browses taijutsu styles and unlocks skills in
 * them, drawn on a fixed logical canvas that is scaled to fit the window. The layout pass reads
 * the viewed style, places one NodeButton per skill of that style at hand-tuned spots and stacks
 * one StyleButton per viewable style on the right. Each tick compares the synced style and version
 * in NYCombatProgressionClientState with the last seen values and rebuilds when they change.
 * Rendering draws panels, stats and links in scaled space, lets the widgets draw themselves, then
 * adds labels and tooltips. Clicks only send action messages to the server; state changes come
 * back through the next sync.
 */
package net.quavivel.combat.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.quavivel.client.gui.QuavivelGuiScale;
import net.quavivel.combat.charge.CombatChargeProfile;
import net.quavivel.combat.charge.CombatChargeProfiles;
import net.quavivel.combat.guard.CombatGuardMastery;
import net.quavivel.combat.network.NYCombatProgressionActionMessage;
import net.quavivel.combat.progression.CombatStyleTuning;
import net.quavivel.combat.progression.CombatStyleTuningRegistry;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.progression.TaijutsuStyleDefinition;
import net.quavivel.combat.progression.TaijutsuStyleTree;
import net.quavivel.network.QuavivelNetwork;

public class TaijutsuSkillTreeScreen extends Screen {
    /**
     * Sprite sheet of flame frames stacked vertically, tinted and animated behind Matatabi style
     * and skill buttons.
     */
    private static final ResourceLocation SAGE_FLAMES =
            new ResourceLocation("quavivel", "textures/flames_white.png");
    /**
     * Node button per skill, filled in the order of TaijutsuSkill.orderedForStyle; labels and
     * tooltips walk it in that order, and drawLinks looks parents up here, so a parent from
     * another style has no entry and its link is skipped.
     */
    private final Map<TaijutsuSkill, NodeButton> nodeButtons = new LinkedHashMap<>();
    /**
     * Style whose tree is shown, which can differ from the server-selected style; it starts empty,
     * so the first layout pass keeps it only if canViewStyle accepts it and otherwise falls back.
     */
    private String viewedStyle = "";
    /**
     * Last selected style read from client state, used by the tick method to notice a style change
     * that came without a version bump.
     */
    private String lastSyncedStyle = "";
    /**
     * Last client state version seen; a different value on a tick triggers a rebuild of the
     * layout.
     */
    private long lastSyncVersion = -1L;
    /**
     * Factor from logical canvas units to screen units; logical sizes and positions are multiplied
     * by it for widgets and divided by it for drawing under the scaled pose.
     */
    private float uiScale = 1.0F;
    /**
     * Screen width divided by uiScale, at least 1; for example a 480 wide screen at scale 0.5
     * gives 960.
     */
    private int logicalWidth;
    private int logicalHeight;

    public TaijutsuSkillTreeScreen() {
        super(Component.m_237115_("screen.quavivel.taijutsu_tree"));
    }

    /**
     * Asks the server for a fresh sync before showing the screen; the screen first draws whatever
     * client state already holds and picks up the reply when the version changes on a later tick.
     */
    public static void open() {
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatProgressionActionMessage(NYCombatProgressionActionMessage.Action.REQUEST_SYNC, ""));
        Minecraft.m_91087_().m_91152_(new TaijutsuSkillTreeScreen());
    }

    @Override
    protected void m_7856_() {
        // Clears the map because this pass runs again on every rebuild; stale entries would keep
        // drawing labels and links for buttons of the previous style.
        this.nodeButtons.clear();
        // The scale comes from the screen size against a 960 by 540 design canvas, and the logical
        // size is the screen size divided back by it, so all coordinates below are in canvas
        // units.
        this.uiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 960, 540);
        this.logicalWidth = Math.max(1, Math.round((float)this.f_96543_ / this.uiScale));
        this.logicalHeight = Math.max(1, Math.round((float)this.f_96544_ / this.uiScale));
        // Keeps the viewed style if it is still allowed; otherwise it falls back to the
        // server-selected style when viewable, and to basic_taijutsu as a last resort.
        if (!canViewStyle(this.viewedStyle)) {
            this.viewedStyle = canViewStyle(NYCombatProgressionClientState.selectedStyle())
                    ? NYCombatProgressionClientState.selectedStyle()
                    : "basic_taijutsu";
        }
        // Records the state this layout was built from so the tick method only rebuilds on a real
        // change.
        this.lastSyncedStyle = NYCombatProgressionClientState.selectedStyle();
        this.lastSyncVersion = NYCombatProgressionClientState.version();
        // Tree top sits 108 units above the vertical middle but never above 34; a 540 high canvas
        // gives 270 - 108 = 162.
        int top = Math.max(34, this.logicalHeight / 2 - 108);
        // The tree area runs between the left panel edge and 204 units from the right; centerX is
        // its midpoint, but at least 120 past its left edge. On a 960 wide canvas that is (232 +
        // 756) / 2 = 494.
        int treeLeft = 232;
        int treeRight = this.logicalWidth - 204;
        int centerX = Math.max(treeLeft + 120, (treeLeft + treeRight) / 2);
        List<TaijutsuSkill> skills = TaijutsuSkill.orderedForStyle(this.viewedStyle);
        for (int i = 0; i < skills.size(); i++) {
            TaijutsuSkill skill = skills.get(i);
            // Positions are logical; they are converted to screen units here because widgets live
            // in screen space, and each NodeButton converts them back when it draws.
            int[] position = nodePosition(skill, i, centerX, top);
            NodeButton button = new NodeButton(
                    this.toScreenX(position[0]),
                    this.toScreenY(position[1]),
                    this.toScreenSize(36),
                    skill,
                    this.uiScale);
            this.nodeButtons.put(skill, button);
            this.m_142416_(button);
        }
        // Style buttons form a column 176 units from the right edge, starting 48 below the tree
        // top; each is 25 high and the next is placed 31 lower, leaving a 6 unit gap.
        int styleX = this.logicalWidth - 176;
        int styleY = top + 48;
        for (TaijutsuStyleDefinition style : TaijutsuStyleTree.all()) {
            // Future styles and styles the client may not view get no button at all, so the column
            // closes up with no gaps.
            if (!canViewStyle(style.id()) || style.future()) {
                continue;
            }
            StyleButton button = new StyleButton(
                    this.toScreenX(styleX),
                    this.toScreenY(styleY),
                    this.toScreenSize(138),
                    this.toScreenSize(25),
                    style,
                    this.uiScale);
            this.m_142416_(button);
            styleY += 31;
        }
    }

    @Override
    public void m_86600_() {
        // Runs every tick. A version change always rebuilds: it follows the synced style when
        // viewable, otherwise keeps the current view if still allowed, else falls back to
        // basic_taijutsu.
        String synced = NYCombatProgressionClientState.selectedStyle();
        long version = NYCombatProgressionClientState.version();
        if (version != this.lastSyncVersion) {
            if (canViewStyle(synced)) {
                this.viewedStyle = synced;
            } else if (!canViewStyle(this.viewedStyle)) {
                this.viewedStyle = "basic_taijutsu";
            }
            this.lastSyncedStyle = synced;
            this.lastSyncVersion = version;
            // Returns right after m_232761_ so the style check below does not run against values
            // that were just updated.
            this.m_232761_();
            return;
        }
        // Handles the selected style changing with no version change; a change to a style that
        // cannot be viewed is only recorded, leaving the view as it is.
        if (!synced.equals(this.lastSyncedStyle) && canViewStyle(synced)) {
            this.viewedStyle = synced;
            this.lastSyncedStyle = synced;
            this.m_232761_();
            return;
        }
        this.lastSyncedStyle = synced;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Animation time is the tick count read from f_91073_ when both references are non-null,
        // else 0, so the pulse stays still with no level loaded.
        long ticks = this.f_96541_ != null && this.f_96541_.f_91073_ != null ? this.f_96541_.f_91073_.m_46467_() : 0L;
        // Pulse swings between 0 and 1 along a sine of ticks times 0.12, with partialTick
        // smoothing it between ticks; the panels, grid and level bar use it for glow.
        float pulse = 0.5F + 0.5F * Mth.m_14031_((ticks + partialTick) * 0.12F);
        graphics.m_280168_().m_85836_();
        // Everything up to the widget pass is drawn in logical units under this scale; the pose is
        // popped before calling super because each button scales itself from its screen position.
        graphics.m_280168_().m_85841_(uiScale, uiScale, 1.0F);
        int leftPanel = 22;
        int rightPanel = this.logicalWidth - 190;
        int topPanel = 22;
        int bottomPanel = this.logicalHeight - 22;
        // Three panels split the canvas: left stats panel from 22 to 214, the tree panel from 226
        // to 198 short of the right edge, and the style list from 190 short of the right edge to
        // 22 short of it.
        this.drawPanel(graphics, leftPanel, topPanel, 214, bottomPanel, 0xe20d1216, 0xff3d5a62);
        this.drawPanel(graphics, rightPanel, topPanel, this.logicalWidth - 22, bottomPanel, 0xe20d1216, 0xff3d5a62);
        this.drawDojoPanel(graphics, 226, topPanel, this.logicalWidth - 198, bottomPanel, pulse);
        graphics.m_280614_(this.f_96547_, this.f_96539_, 34, 34, 0xffeaf7f1, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("screen.quavivel.taijutsu_tree.level", (int)NYCombatProgressionClientState.level()), 34, 61, 0xffb8f2d2, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("screen.quavivel.taijutsu_tree.xp", (int)NYCombatProgressionClientState.xp()), 34, 77, 0xffb8f2d2, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("screen.quavivel.taijutsu_tree.points", NYCombatProgressionClientState.availablePoints()), 34, 93, 0xffffe18f, false);
        graphics.m_280614_(this.f_96547_, Component.m_237110_("screen.quavivel.taijutsu_tree.style", Component.m_237115_("nycombat.style." + this.viewedStyle + ".title")), 34, 116, 0xffeaf7f1, false);
        this.drawLevelBar(graphics, 34, 141, 158, 11, pulse);
        this.drawStyleSummary(graphics, 34, 166, 158);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("nycombat.style." + this.viewedStyle + ".title"), (226 + this.logicalWidth - 198) / 2, 36, 0xffeaf7f1);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.quavivel.taijutsu_tree.styles"), rightPanel + 14, 34, 0xffeaf7f1, false);
        // Visibility and unlock flags must be set before links and widgets draw, since both read
        // them this frame.
        this.updateNodeVisibility();
        // Links draw before the widgets so the node circles cover line ends at their centers.
        this.drawLinks(graphics);
        graphics.m_280168_().m_85849_();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // A second scaled pass draws labels on top of the widgets, under each node.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(uiScale, uiScale, 1.0F);
        this.drawNodeLabels(graphics);
        graphics.m_280168_().m_85849_();
        // Tooltips draw last and unscaled, using raw mouse coordinates that match the buttons'
        // screen-space bounds.
        this.renderTooltips(graphics, mouseX, mouseY);
    }

    /**
     * Returns the logical top-left corner of a skill node. Known skills use fixed offsets from
     * centerX and top; the -18 term centers a 36 wide node on the column.
     */
    private int[] nodePosition(TaijutsuSkill skill, int index, int centerX, int top) {
        return switch (skill) {
            case FOUNDATION -> new int[]{centerX - 18, top + 32};
            case FOOTWORK -> new int[]{centerX - 18, top + 84};
            case COMBO_FLOW -> new int[]{centerX - 104, top + 136};
            case ROCK_LEE_STYLE -> new int[]{centerX + 68, top + 136};
            case NARUTO_STYLE -> new int[]{centerX + 154, top + 188};
            case THREE_DODGES -> new int[]{centerX - 18, top + 136};
            case IRON_BODY -> new int[]{centerX - 162, top + 84};
            case POWER_STRIKES -> new int[]{centerX - 148, top + 188};
            case PRECISION_STANCE -> new int[]{centerX - 60, top + 188};
            case LEE_FOUNDATION -> new int[]{centerX - 18, top + 44};
            case LEE_LEAF_HURRICANE -> new int[]{centerX - 108, top + 104};
            case LEE_DYNAMIC_ENTRY -> new int[]{centerX + 72, top + 104};
            case LEE_THREE_DODGES -> new int[]{centerX - 108, top + 168};
            case LEE_RELENTLESS_COMBO -> new int[]{centerX + 72, top + 168};
            case NARUTO_FOUNDATION -> new int[]{centerX - 18, top + 42};
            case NARUTO_CENTERLINE -> new int[]{centerX - 118, top + 104};
            case NARUTO_GUTS -> new int[]{centerX + 82, top + 104};
            case NARUTO_BARRAGE -> new int[]{centerX - 118, top + 168};
            case NARUTO_UNPREDICTABLE_RUSH -> new int[]{centerX + 82, top + 168};
            case NARUTO_OVERWHELM -> new int[]{centerX - 18, top + 224};
            case HYUGA_STYLE -> new int[]{centerX - 18, top + 240};
            case HYUGA_GENTLE_STEP -> new int[]{centerX - 18, top + 42};
            case HYUGA_TENKETSU_STRIKE -> new int[]{centerX - 118, top + 104};
            case HYUGA_KAITEN_TIMING -> new int[]{centerX + 82, top + 104};
            case HYUGA_INTERNAL_DAMAGE -> new int[]{centerX - 118, top + 168};
            case HYUGA_CHAKRA_SEAL -> new int[]{centerX - 18, top + 220};
            case HYUGA_SIXTYFOUR -> new int[]{centerX + 82, top + 168};
            case MATATABI_INSTINCT -> new int[]{centerX - 18, top + 42};
            case MATATABI_CLAWS -> new int[]{centerX - 118, top + 104};
            case MATATABI_POUNCE -> new int[]{centerX + 82, top + 104};
            case MATATABI_BLUE_FLAME -> new int[]{centerX - 118, top + 168};
            case MATATABI_FERAL_AGILITY -> new int[]{centerX + 82, top + 168};
            case MATATABI_PREDATOR -> new int[]{centerX - 18, top + 220};
            case UCHIHA_INSIGHT -> new int[]{centerX - 18, top + 42};
            case UCHIHA_PREDICTION -> new int[]{centerX - 116, top + 104};
            case UCHIHA_INTERCEPT -> new int[]{centerX + 80, top + 104};
            case UCHIHA_LION_COMBO -> new int[]{centerX - 116, top + 168};
            case UCHIHA_COPY_FLOW -> new int[]{centerX + 80, top + 168};
            case UCHIHA_SHARINGAN_PRESSURE -> new int[]{centerX - 18, top + 224};
            // Any skill without a fixed spot goes on a three-column grid by list index: column
            // offset ((index % 3) - 1) * 88 and rows 58 apart. Index 4 gives column 0 and row 1,
            // so (centerX - 18, top + 100).
            default -> new int[]{centerX - 18 + ((index % 3) - 1) * 88, top + 42 + (index / 3) * 58};
        };
    }

    /**
     * Syncs each node's flags with progression state each frame: hidden nodes are also made
     * inactive, and canUnlock is set only for visible, not yet owned, affordable skills.
     */
    private void updateNodeVisibility() {
        for (Map.Entry<TaijutsuSkill, NodeButton> entry : this.nodeButtons.entrySet()) {
            TaijutsuSkill skill = entry.getKey();
            NodeButton button = entry.getValue();
            boolean visible = this.isDiscovered(skill);
            boolean unlocked = NYCombatProgressionClientState.hasSkill(skill.id());
            boolean canUnlock = this.canUnlock(skill);
            button.f_93624_ = visible;
            button.f_93623_ = visible;
            button.canUnlock = visible && !unlocked && canUnlock;
        }
    }

    /**
     * A skill shows when it has no prerequisite, when its prerequisite is owned, or when it is
     * owned itself, so the tree reveals one tier past what the player has.
     */
    private boolean isDiscovered(TaijutsuSkill skill) {
        return skill.prerequisite().isBlank()
                || NYCombatProgressionClientState.hasSkill(skill.prerequisite())
                || NYCombatProgressionClientState.hasSkill(skill.id());
    }

    /**
     * Unlockable only when all four hold: not owned, level at least requiredLevel, prerequisite
     * blank or owned, and available points at least cost. A skill costing 2 with 1 point left
     * stays locked.
     */
    private boolean canUnlock(TaijutsuSkill skill) {
        return !NYCombatProgressionClientState.hasSkill(skill.id())
                && NYCombatProgressionClientState.level() >= skill.requiredLevel()
                && (skill.prerequisite().isBlank() || NYCombatProgressionClientState.hasSkill(skill.prerequisite()))
                && NYCombatProgressionClientState.availablePoints() >= skill.cost();
    }

    /**
     * A style id is viewable only if the tree knows it, it is not marked future, and client state
     * allows it; unknown ids give false rather than throwing.
     */
    private static boolean canViewStyle(String styleId) {
        TaijutsuStyleDefinition style = TaijutsuStyleTree.get(styleId);
        return style != null && !style.future() && NYCombatProgressionClientState.canViewStyle(style.id());
    }

    /**
     * Checks again because the style list may have changed since the button was built; switches
     * the local view at once, tells the server, then rebuilds.
     */
    private void selectStyle(TaijutsuStyleDefinition style) {
        if (style.future() || !canViewStyle(style.id())) {
            return;
        }
        this.viewedStyle = style.id();
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatProgressionActionMessage(NYCombatProgressionActionMessage.Action.SELECT_STYLE, style.id()));
        this.m_232761_();
    }

    /**
     * Fills the rectangle, then draws a one-pixel border inside its edges; right and bottom are
     * exclusive, so the border sits at right - 1 and bottom - 1.
     */
    private void drawPanel(GuiGraphics graphics, int left, int top, int right, int bottom, int fill, int border) {
        graphics.m_280509_(left, top, right, bottom, fill);
        graphics.m_280509_(left, top, right, top + 1, border);
        graphics.m_280509_(left, bottom - 1, right, bottom, border);
        graphics.m_280509_(left, top, left + 1, bottom, border);
        graphics.m_280509_(right - 1, top, right, bottom, border);
    }

    private void drawDojoPanel(GuiGraphics graphics, int left, int top, int right, int bottom, float pulse) {
        this.drawPanel(graphics, left, top, right, bottom, 0xc9090e12, 0x80577a80);
        // Grid lines fade between two translucent colors by up to 35% of the pulse; blend returns
        // an opaque color, so the lines are drawn fully opaque.
        int gridColor = blend(0x223d5a62, 0x334cd79b, pulse * 0.35F);
        // Vertical lines every 42 units from 28 inside the left edge, horizontal ones every 42
        // from 30 below the top, leaving room for the header band drawn next.
        for (int x = left + 28; x < right; x += 42) {
            graphics.m_280315_(x, top + 1, bottom - 2, gridColor);
        }
        for (int y = top + 30; y < bottom; y += 42) {
            graphics.m_280656_(left + 1, right - 2, y, gridColor);
        }
        graphics.m_280509_(left + 1, top + 1, right - 1, top + 28, 0x66182125);
        graphics.m_280509_(left + 1, bottom - 26, right - 1, bottom - 1, 0x33000000);
    }

    private void drawStyleSummary(GuiGraphics graphics, int x, int y, int width) {
        // The summary box is 158 units tall; its last text row sits at y + 149, so added rows need
        // a taller box.
        this.drawPanel(graphics, x - 1, y - 1, x + width + 1, y + 158, 0x8010191d, 0x663d5a62);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("nycombat.style." + this.viewedStyle + ".title"), x + 7, y + 7, 0xffffe18f, false);
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237115_("nycombat.style." + this.viewedStyle + ".desc"), width - 14);
        int lineY = y + 24;
        for (FormattedCharSequence line : lines) {
            graphics.m_280649_(this.f_96547_, line, x + 7, lineY, 0xffc7dde2, false);
            lineY += 10;
        }
        // Points arrive every 4 levels, so this is the next multiple of 4 strictly above the
        // current level: level 5.3 gives (1 + 1) * 4 = 8, and level 8.0 gives 12.
        int nextPoint = (((int)Math.floor(NYCombatProgressionClientState.level() / 4.0)) + 1) * 4;
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Siguiente punto: Nv. " + nextPoint), x + 7, y + 58, 0xff9eb7be, false);
        CombatStyleTuning tuning = CombatStyleTuningRegistry.get(this.viewedStyle);
        graphics.m_280614_(this.f_96547_, Component.m_237113_("PERFIL DE COMBATE"), x + 7, y + 75, 0xffffe18f, false);
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Dano " + percent(tuning.damageMultiplier()) + "   Velocidad " + percent(tuning.actionSpeedMultiplier())), x + 7, y + 89, 0xffc7dde2, false);
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Precision " + percent(tuning.precisionMultiplier()) + "   Rastreo " + percent(tuning.trackingMultiplier())), x + 7, y + 101, 0xffc7dde2, false);
        // Pace is shown as the inverse of the cooldown multiplier, so shorter cooldowns read as
        // higher: 0.8 shows 125%.
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Dash " + percent(tuning.dashSpeedMultiplier()) + "   Ritmo " + percent(1.0F / tuning.cooldownMultiplier())), x + 7, y + 113, 0xff9edbc7, false);
        CombatChargeProfile charge = CombatChargeProfiles.resolve(this.viewedStyle);
        // Charge time is shown in seconds at 20 ticks each, one decimal, with Locale.ROOT so the
        // separator is always a dot: 30 ticks shows 1.5s.
        graphics.m_280614_(this.f_96547_, Component.m_237113_("Carga " + String.format(Locale.ROOT, "%.1fs", charge.maxChargeTicks() / 20.0F) + "   80% rompe"), x + 7, y + 125, 0xffffc66d, false);
        graphics.m_280614_(this.f_96547_, Component.m_237113_("100% aturde   coste progresivo"), x + 7, y + 137, 0xffff8b73, false);
        // Guard mastery depends on level and on owning IRON_BODY, so that skill changes this row
        // even when another style is viewed.
        CombatGuardMastery guard = CombatGuardMastery.resolve(
                NYCombatProgressionClientState.level(),
                NYCombatProgressionClientState.hasSkill(TaijutsuSkill.IRON_BODY.id()));
        graphics.m_280614_(this.f_96547_,
                Component.m_237113_("Guardia T" + guard.tier()
                        + "  EST +" + String.format(Locale.ROOT, "%.2f", guard.stabilityBonus())
                        + "  RED +" + Math.round(guard.reductionBonus() * 100.0F) + "%"),
                x + 7, y + 149, 0xff9edbc7, false);
    }

    private void drawLevelBar(GuiGraphics graphics, int x, int y, int w, int h, float pulse) {
        // The bar shows only the fractional part of the level: level 5.75 fills (158 - 2) * 0.75 =
        // 117 units of the inner track.
        double level = NYCombatProgressionClientState.level();
        double progress = level - Math.floor(level);
        graphics.m_280509_(x, y, x + w, y + h, 0xff20282c);
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0xff10171b);
        int color = blend(0xff4cd79b, 0xff9af6c7, pulse);
        graphics.m_280509_(x + 1, y + 1, x + 1 + (int)((w - 2) * progress), y + h - 1, color);
        graphics.m_280509_(x, y + h, x + w, y + h + 1, 0xff3d5a62);
    }

    /**
     * Draws one elbow link per skill with a prerequisite, from parent center to child center;
     * links are green once the parent is owned, else dark.
     */
    private void drawLinks(GuiGraphics graphics) {
        for (TaijutsuSkill skill : TaijutsuSkill.orderedForStyle(this.viewedStyle)) {
            if (skill.prerequisite().isBlank()) {
                continue;
            }
            // TaijutsuSkill.byId may give a parent outside this style's map; the map lookup then
            // returns null and the null check below skips the link.
            TaijutsuSkill parent = TaijutsuSkill.byId(skill.prerequisite());
            NodeButton parentButton = this.nodeButtons.get(parent);
            NodeButton childButton = this.nodeButtons.get(skill);
            if (parentButton == null || childButton == null || !parentButton.f_93624_ || !childButton.f_93624_) {
                continue;
            }
            int color = NYCombatProgressionClientState.hasSkill(parent.id()) ? 0xff67dd91 : 0xff37464d;
            // Button positions are in screen units, so centers are converted back to logical units
            // to match the scaled pose.
            int ax = this.toLogicalX(parentButton.m_252754_() + parentButton.m_5711_() / 2);
            int ay = this.toLogicalY(parentButton.m_252907_() + parentButton.m_93694_() / 2);
            int bx = this.toLogicalX(childButton.m_252754_() + childButton.m_5711_() / 2);
            int by = this.toLogicalY(childButton.m_252907_() + childButton.m_93694_() / 2);
            this.drawLink(graphics, ax, ay, bx, by, color);
        }
    }

    /**
     * Routes the link as a vertical run to the midpoint height, a horizontal run, then a vertical
     * run to the child; for ay 100 and by 160 the bend is at 130. The min and max calls let links
     * run upward as well.
     */
    private void drawLink(GuiGraphics graphics, int ax, int ay, int bx, int by, int color) {
        int midY = (ay + by) / 2;
        graphics.m_280315_(ax, Math.min(ay, midY), Math.max(ay, midY), color);
        graphics.m_280656_(Math.min(ax, bx), Math.max(ax, bx), midY, color);
        graphics.m_280315_(bx, Math.min(midY, by), Math.max(midY, by), color);
    }

    /**
     * Centers each visible skill title under its node, 4 units below the node's bottom edge,
     * measured with the font width.
     */
    private void drawNodeLabels(GuiGraphics graphics) {
        for (Map.Entry<TaijutsuSkill, NodeButton> entry : this.nodeButtons.entrySet()) {
            NodeButton button = entry.getValue();
            if (!button.f_93624_) {
                continue;
            }
            Component title = entry.getKey().title();
            int centerX = this.toLogicalX(button.m_252754_() + button.m_5711_() / 2);
            int y = this.toLogicalY(button.m_252907_() + button.m_93694_()) + 4;
            int textX = centerX - this.f_96547_.m_92852_(title) / 2;
            graphics.m_280614_(this.f_96547_, title, textX, y, 0xffb8c9cf, false);
        }
    }

    /**
     * Shows the tooltip of the first visible node under the cursor in map order and stops, so
     * overlapping nodes never show two tooltips.
     */
    private void renderTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        for (Map.Entry<TaijutsuSkill, NodeButton> entry : this.nodeButtons.entrySet()) {
            NodeButton button = entry.getValue();
            if (button.f_93624_ && button.contains(mouseX, mouseY)) {
                graphics.m_280677_(this.f_96547_, this.tooltipLines(entry.getKey()), Optional.empty(), mouseX, mouseY);
                return;
            }
        }
    }

    /**
     * Builds the tooltip: title colored by state (green owned, gold unlockable, gray locked),
     * description, state text, level and cost, a missing prerequisite in red, then route and
     * effect lines.
     */
    private List<Component> tooltipLines(TaijutsuSkill skill) {
        List<Component> lines = new ArrayList<>();
        boolean unlocked = NYCombatProgressionClientState.hasSkill(skill.id());
        boolean canUnlock = this.canUnlock(skill);
        // The copy from m_6881_ is styled, so the shared title component of the skill is not
        // recolored.
        lines.add(skill.title().m_6881_().m_130940_(unlocked ? ChatFormatting.GREEN : canUnlock ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        lines.add(skill.description().m_6881_().m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237113_(unlocked ? "Estado: desbloqueada" : canUnlock ? "Estado: lista para desbloquear" : "Estado: bloqueada")
                .m_130940_(unlocked ? ChatFormatting.GREEN : canUnlock ? ChatFormatting.YELLOW : ChatFormatting.DARK_GRAY));
        lines.add(Component.m_237110_("screen.quavivel.taijutsu_tree.requirement", skill.requiredLevel(), skill.cost()).m_6881_().m_130940_(ChatFormatting.AQUA));
        // The prerequisite line appears only while the prerequisite is unowned; when the id does
        // not resolve to a skill, the raw id text is shown.
        if (!skill.prerequisite().isBlank() && !NYCombatProgressionClientState.hasSkill(skill.prerequisite())) {
            TaijutsuSkill parent = TaijutsuSkill.byId(skill.prerequisite());
            lines.add(Component.m_237113_("Requiere: ").m_7220_(parent == null ? Component.m_237113_(skill.prerequisite()) : parent.title()).m_130940_(ChatFormatting.RED));
        }
        lines.add(Component.m_237113_("Efectos").m_130940_(ChatFormatting.WHITE));
        this.addRouteLines(lines, skill);
        this.addEffectLines(lines, skill);
        return lines;
    }

    /**
     * Adds one gold route line for skills that open combat routes; skills not listed map to an
     * empty string and add nothing.
     */
    private void addRouteLines(List<Component> lines, TaijutsuSkill skill) {
        String route = switch (skill) {
            case FOOTWORK -> "RUTA: abre lanzamiento, persecucion y combo aereo.";
            case COMBO_FLOW -> "RUTA: impacto ligero -> pesado; permite amagar el agarre.";
            case ROCK_LEE_STYLE, NARUTO_STYLE, HYUGA_STYLE ->
                    "ESTILO: desbloquea un repertorio, ritmo y rutas propios.";
            case THREE_DODGES, LEE_THREE_DODGES, NARUTO_UNPREDICTABLE_RUSH, HYUGA_KAITEN_TIMING, MATATABI_FERAL_AGILITY ->
                    "DEFENSA: tercera esquiva y escape tecnico aereo.";
            case NARUTO_BARRAGE -> "RUTA NARUTO: habilita la cadena Barrage de multiples impactos.";
            case HYUGA_SIXTYFOUR -> "REMATE HYUGA: habilita la cadena completa de 64 Palmas.";
            case MATATABI_POUNCE -> "RUTA MATATABI: el dash se convierte en entrada de caza.";
            case UCHIHA_LION_COMBO -> "RUTA UCHIHA: lanzamiento -> Lion Combo aereo.";
            case POWER_STRIKES -> "CARGA: reduce 14% el coste total; 80% rompe guardia.";
            case PRECISION_STANCE -> "CONTROL: Juego de Pies Perfecto y lanzamientos direccionales.";
            case LEE_LEAF_HURRICANE -> "RUTA LEE: habilita lanzamiento y persecucion aerea.";
            default -> "";
        };
        if (!route.isBlank()) {
            lines.add(Component.m_237113_(route).m_130940_(ChatFormatting.GOLD));
        }
    }

    /**
     * Adds a line for each nonzero numeric bonus, then a fixed text for known skills; a skill with
     * no bonuses and no case gets only the Effects header.
     */
    private void addEffectLines(List<Component> lines, TaijutsuSkill skill) {
        if (skill.damageBonus() != 0.0F) {
            lines.add(Component.m_237113_("  Dano " + signedPercent(skill.damageBonus())).m_130940_(ChatFormatting.GREEN));
        }
        if (skill.cooldownBonus() != 0.0F) {
            // A negative cooldown bonus means shorter cooldowns, so it shows green, while a
            // positive one shows yellow.
            lines.add(Component.m_237113_("  Enfriamiento " + signedPercent(skill.cooldownBonus()))
                    .m_130940_(skill.cooldownBonus() < 0.0F ? ChatFormatting.GREEN : ChatFormatting.YELLOW));
        }
        if (skill.speedBonus() != 0.0F) {
            lines.add(Component.m_237113_("  Velocidad de accion " + signedPercent(skill.speedBonus())).m_130940_(ChatFormatting.GREEN));
        }
        if (skill.precisionBonus() != 0.0) {
            // Precision is always printed with a plus sign, unlike the signedPercent rows, so a
            // negative bonus would read as +-N%.
            lines.add(Component.m_237113_("  Precision +" + Math.round(skill.precisionBonus() * 100.0) + "%").m_130940_(ChatFormatting.GREEN));
        }
        if (skill.staminaBonus() != 0) {
            lines.add(Component.m_237113_("  Stamina maxima +" + skill.staminaBonus()).m_130940_(ChatFormatting.AQUA));
        }
        if (skill.regenBonus() != 0) {
            lines.add(Component.m_237113_("  Alivio de demora de regeneracion +" + skill.regenBonus()).m_130940_(ChatFormatting.AQUA));
        }
        if (skill.dashChargeBonus() != 0) {
            lines.add(Component.m_237113_("  Cargas de esquiva +" + skill.dashChargeBonus()).m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        switch (skill) {
            case FOUNDATION -> lines.add(Component.m_237113_("  Manten ataque para cargar; toque rapido conserva el ligero.").m_130940_(ChatFormatting.GRAY));
            case FOOTWORK -> lines.add(Component.m_237113_("  Balanced style recovers and cancels cleaner.").m_130940_(ChatFormatting.GRAY));
            case COMBO_FLOW -> lines.add(Component.m_237113_("  Light combos train faster.").m_130940_(ChatFormatting.GRAY));
            case ROCK_LEE_STYLE -> lines.add(Component.m_237113_("  Unlocks Lee class, stance and attack set.").m_130940_(ChatFormatting.GRAY));
            case NARUTO_STYLE -> lines.add(Component.m_237113_("  Unlocks Naruto pressure stance and chain-palm attacks.").m_130940_(ChatFormatting.GRAY));
            case THREE_DODGES -> lines.add(Component.m_237113_("  Balanced style gains a third dodge charge.").m_130940_(ChatFormatting.GRAY));
            case IRON_BODY -> lines.add(Component.m_237113_("  +12 estabilidad, +2% reduccion y recuperacion de guardia.").m_130940_(ChatFormatting.GRAY));
            case POWER_STRIKES -> lines.add(Component.m_237113_("  Golpes pesados empujan mas; la carga cuesta 14% menos.").m_130940_(ChatFormatting.GRAY));
            case PRECISION_STANCE -> lines.add(Component.m_237113_("  Clean hits briefly stagger movement.").m_130940_(ChatFormatting.GRAY));
            case LEE_FOUNDATION -> lines.add(Component.m_237113_("  Lee hits refund stamina on contact.").m_130940_(ChatFormatting.GRAY));
            case LEE_LEAF_HURRICANE -> lines.add(Component.m_237113_("  Unlocks hurricane pressure and sweep lift.").m_130940_(ChatFormatting.GRAY));
            case LEE_DYNAMIC_ENTRY -> lines.add(Component.m_237113_("  Dynamic Entry gains impact burst.").m_130940_(ChatFormatting.GRAY));
            case LEE_RELENTLESS_COMBO -> lines.add(Component.m_237113_("  Light hits restore stamina and speed tempo.").m_130940_(ChatFormatting.GRAY));
            case NARUTO_FOUNDATION -> lines.add(Component.m_237113_("  Clean close hits refund stamina and keep pressure alive.").m_130940_(ChatFormatting.GRAY));
            case NARUTO_CENTERLINE -> lines.add(Component.m_237113_("  Light strings pin movement with centerline checks.").m_130940_(ChatFormatting.GRAY));
            case NARUTO_GUTS -> lines.add(Component.m_237113_("  Low health contact grants a short defensive burst.").m_130940_(ChatFormatting.GRAY));
            case NARUTO_BARRAGE -> lines.add(Component.m_237113_("  Unlocks barrage strings and heavy pressure combos.").m_130940_(ChatFormatting.GRAY));
            case NARUTO_UNPREDICTABLE_RUSH -> lines.add(Component.m_237113_("  Dash attacks gain feint rush variants and a third dodge.").m_130940_(ChatFormatting.GRAY));
            case NARUTO_OVERWHELM -> lines.add(Component.m_237113_("  Multi-target pressure rebuilds stamina and guard tempo.").m_130940_(ChatFormatting.GRAY));
            case HYUGA_STYLE -> lines.add(Component.m_237113_("  Unlocks Juken and grants the Taijutsu item; active Byakugan is required to use it.").m_130940_(ChatFormatting.GRAY));
            case HYUGA_GENTLE_STEP -> lines.add(Component.m_237113_("  Unlocks circular close-step pressure and cleaner palm tempo.").m_130940_(ChatFormatting.GRAY));
            case HYUGA_TENKETSU_STRIKE -> lines.add(Component.m_237113_("  Palms add stronger Tenketsu stacks and chakra drain.").m_130940_(ChatFormatting.GRAY));
            case HYUGA_KAITEN_TIMING -> lines.add(Component.m_237113_("  Unlocks Kaiten entry and a third reposition charge.").m_130940_(ChatFormatting.GRAY));
            case HYUGA_INTERNAL_DAMAGE -> lines.add(Component.m_237113_("  Tenketsu stacks add armor-and-absorption ignoring internal damage.").m_130940_(ChatFormatting.GRAY));
            case HYUGA_CHAKRA_SEAL -> lines.add(Component.m_237113_("  Tenketsu seals block enemy jutsu activation longer.").m_130940_(ChatFormatting.GRAY));
            case HYUGA_SIXTYFOUR -> lines.add(Component.m_237113_("  Unlocks the 64 Palms finisher and full palm chain.").m_130940_(ChatFormatting.GRAY));
            case MATATABI_INSTINCT -> lines.add(Component.m_237113_("  Unlocks feral stance, blue aura and stamina on clean contact.").m_130940_(ChatFormatting.GRAY));
            case MATATABI_CLAWS -> lines.add(Component.m_237113_("  Claw strings gain sharper hit confirmation and brief target drag.").m_130940_(ChatFormatting.GRAY));
            case MATATABI_POUNCE -> lines.add(Component.m_237113_("  Dash attacks become a pouncing beast strike.").m_130940_(ChatFormatting.GRAY));
            case MATATABI_BLUE_FLAME -> lines.add(Component.m_237113_("  Heavy claw hits can ignite a short blue flame burn.").m_130940_(ChatFormatting.GRAY));
            case MATATABI_FERAL_AGILITY -> lines.add(Component.m_237113_("  Adds a third dodge charge and faster recovery flow.").m_130940_(ChatFormatting.GRAY));
            case MATATABI_PREDATOR -> lines.add(Component.m_237113_("  Wounded targets feed predator tempo and extra stamina.").m_130940_(ChatFormatting.GRAY));
            case UCHIHA_INSIGHT -> lines.add(Component.m_237113_("  Clan-gated Sharingan stance, stamina on clean contact.").m_130940_(ChatFormatting.GRAY));
            case UCHIHA_PREDICTION -> lines.add(Component.m_237113_("  Clean hits read the target and slow their movement.").m_130940_(ChatFormatting.GRAY));
            case UCHIHA_INTERCEPT -> lines.add(Component.m_237113_("  Dash attacks become narrow intercept strikes with speed tempo.").m_130940_(ChatFormatting.GRAY));
            case UCHIHA_LION_COMBO -> lines.add(Component.m_237113_("  Unlocks the heavy rising Lion Combo launcher.").m_130940_(ChatFormatting.GRAY));
            case UCHIHA_COPY_FLOW -> lines.add(Component.m_237113_("  Light strings restore stamina and sharpen combo tempo.").m_130940_(ChatFormatting.GRAY));
            case UCHIHA_SHARINGAN_PRESSURE -> lines.add(Component.m_237113_("  Marked targets glow briefly; heavy reads rebuild guard.").m_130940_(ChatFormatting.GRAY));
            default -> {
            }
        }
    }

    /**
     * Rounds to whole percent and adds a plus only above zero: 0.15 gives +15%, -0.1 gives -10%,
     * and 0.004 rounds to 0%.
     */
    private static String signedPercent(float value) {
        int pct = Math.round(value * 100.0F);
        return (pct > 0 ? "+" : "") + pct + "%";
    }

    private static String percent(double value) {
        return Math.round(value * 100.0) + "%";
    }

    /**
     * Linear blend of the RGB channels with t clamped to 0..1; input alpha is dropped and the
     * result is always opaque. With t 0.5, red 0x40 and red 0xc0 blend to 0x80.
     */
    private static int blend(int from, int to, float t) {
        float safe = Mth.m_14036_(t, 0.0F, 1.0F);
        int ar = from >> 16 & 255;
        int ag = from >> 8 & 255;
        int ab = from & 255;
        int br = to >> 16 & 255;
        int bg = to >> 8 & 255;
        int bb = to & 255;
        int r = Math.round(Mth.m_14179_(safe, ar, br));
        int g = Math.round(Mth.m_14179_(safe, ag, bg));
        int bl = Math.round(Mth.m_14179_(safe, ab, bb));
        return 0xff000000 | (r << 16) | (g << 8) | bl;
    }

    /**
     * Logical to screen conversion, rounded; a round trip through toLogicalX can be off by one
     * unit at fractional scales.
     */
    private int toScreenX(int x) {
        return Math.round((float)x * this.uiScale);
    }

    private int toScreenY(int y) {
        return Math.round((float)y * this.uiScale);
    }

    /**
     * Sizes never drop below one screen pixel, so a small scale still leaves a clickable button.
     */
    private int toScreenSize(int value) {
        return Math.max(1, Math.round((float)value * this.uiScale));
    }

    private int toLogicalX(int x) {
        return Math.round((float)x / this.uiScale);
    }

    private int toLogicalY(int y) {
        return Math.round((float)y / this.uiScale);
    }

    /**
     * Style selector button. Its press handler switches the viewed style through selectStyle, and
     * its drawing reflects both the server-selected style and the locally viewed one.
     */
    private class StyleButton extends Button {
        private final TaijutsuStyleDefinition style;
        private final float scale;

        StyleButton(int x, int y, int width, int height, TaijutsuStyleDefinition style, float scale) {
            // The press callback reads the style back from the clicked button, so one lambda shape
            // serves every style.
            super(x, y, width, height, style.title(), b -> TaijutsuSkillTreeScreen.this.selectStyle(((StyleButton)b).style), f_252438_);
            this.style = style;
            this.scale = scale;
        }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The button stores screen coordinates; dividing by the scale it was built with
            // returns logical values to draw under its own scaled pose.
            int x = Math.round((float)this.m_252754_() / this.scale);
            int y = Math.round((float)this.m_252907_() / this.scale);
            int w = Math.round((float)this.f_93618_ / this.scale);
            int h = Math.round((float)this.f_93619_ / this.scale);
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(this.scale, this.scale, 1.0F);
            boolean selected = this.style.id().equals(NYCombatProgressionClientState.selectedStyle());
            boolean viewing = this.style.id().equals(TaijutsuSkillTreeScreen.this.viewedStyle);
            long ticks = Minecraft.m_91087_().f_91073_ != null ? Minecraft.m_91087_().f_91073_.m_46467_() : 0L;
            boolean matatabi = "matatabi".equals(this.style.id());
            boolean naruto = "naruto".equals(this.style.id());
            boolean uchiha = "uchiha".equals(this.style.id());
            boolean hyuga = "hyuga".equals(this.style.id());
            // Matatabi gets an animated flame behind it: a frame every 2 ticks through 4 frames,
            // each flameH tall in a sheet four frames high, drawn slightly larger than the button
            // and alpha-tinted by state.
            if (matatabi) {
                int flameH = h + 12;
                int flameW = w + 10;
                int frame = (int)((ticks / 2L) % 4L);
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(0.12F, 0.74F, 1.0F, selected ? 0.98F : (viewing ? 0.90F : 0.78F));
                graphics.m_280163_(SAGE_FLAMES, x - 5, y - 7, 0.0F, frame * flameH, flameW, flameH, flameW, flameH * 4);
                // Resets the shader color so the tint does not carry into the panel and text drawn
                // next.
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
            // Fill depends on style family and state: selected is brightest, then viewed, then
            // idle; styles outside the four named families share one palette.
            int fill = matatabi ? (selected ? 0xff103b55 : (viewing ? 0xff173847 : 0xff12242d))
                    : naruto ? (selected ? 0xff563514 : (viewing ? 0xff4a321b : 0xff261c13))
                    : uchiha ? (selected ? 0xff55141b : (viewing ? 0xff3d1820 : 0xff241216))
                    : hyuga ? (selected ? 0xff164a55 : (viewing ? 0xff1b3f49 : 0xff122228))
                    : (selected ? 0xff1e513b : (viewing ? 0xff233943 : 0xff172026));
            // The outline uses selected, then hover, then idle, so hovering a selected button
            // leaves it unchanged.
            int outline = matatabi ? (selected ? 0xff7eebff : (this.m_198029_() ? 0xffb9f6ff : 0xff3f788b))
                    : naruto ? (selected ? 0xffffb13b : (this.m_198029_() ? 0xffffd38a : 0xff9c6a2c))
                    : uchiha ? (selected ? 0xffff6975 : (this.m_198029_() ? 0xffffb0a8 : 0xff80343c))
                    : hyuga ? (selected ? 0xff8eebff : (this.m_198029_() ? 0xffc8f7ff : 0xff477784))
                    : (selected ? 0xff67dd91 : (this.m_198029_() ? 0xffffd271 : 0xff40535b));
            TaijutsuSkillTreeScreen.this.drawPanel(graphics, x, y, x + w, y + h, fill, outline);
            graphics.m_280653_(TaijutsuSkillTreeScreen.this.f_96547_, this.m_6035_(), x + w / 2, y + 8,
                    selected ? 0xffeaf7f1 : (matatabi ? 0xffd9f9ff : (naruto ? 0xffffe2b3 : (uchiha ? 0xffffd9d6 : (hyuga ? 0xffd8f8ff : 0xffb8c9cf)))));
            graphics.m_280168_().m_85849_();
        }
    }

    /**
     * Round skill node. Pressing it sends an unlock request for its skill, and its look follows
     * owned state, canUnlock and style family.
     */
    private static class NodeButton extends Button {
        private final TaijutsuSkill skill;
        private final float scale;
        /**
         * Set each frame by updateNodeVisibility; it gates both the press and the pulse animation.
         */
        private boolean canUnlock;

        NodeButton(int x, int y, int size, TaijutsuSkill skill, float scale) {
            super(x, y, size, size, skill.title(),
                    b -> QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatProgressionActionMessage(NYCombatProgressionActionMessage.Action.UNLOCK_SKILL, ((NodeButton)b).skill.id())),
                    f_252438_);
            this.skill = skill;
            this.scale = scale;
        }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int x = Math.round((float)this.m_252754_() / this.scale);
            int y = Math.round((float)this.m_252907_() / this.scale);
            int w = Math.round((float)this.f_93618_ / this.scale);
            int h = Math.round((float)this.f_93619_ / this.scale);
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_85841_(this.scale, this.scale, 1.0F);
            boolean unlocked = NYCombatProgressionClientState.hasSkill(this.skill.id());
            long ticks = Minecraft.m_91087_().f_91073_ != null ? Minecraft.m_91087_().f_91073_.m_46467_() : 0L;
            // The ring pulses only while hovered or unlockable, at 0.18 per tick so it runs faster
            // than the screen's 0.12 pulse.
            float pulse = (!this.m_198029_() && !this.canUnlock) ? 0.0F : (0.5F + 0.5F * Mth.m_14031_((ticks + partialTick) * 0.18F));
            int centerX = x + w / 2;
            int centerY = y + h / 2;
            boolean matatabi = "matatabi".equals(this.skill.styleId());
            boolean naruto = "naruto".equals(this.skill.styleId());
            boolean uchiha = "uchiha".equals(this.skill.styleId());
            boolean hyuga = "hyuga".equals(this.skill.styleId());
            // Matatabi nodes get a 48 by 48 flame frame centered behind the circle, 2 units
            // higher, with alpha by state: owned, unlockable, then locked.
            if (matatabi) {
                int flameH = 48;
                int flameW = 48;
                int frame = (int)((ticks / 2L) % 4L);
                float flameAlpha = unlocked ? 0.98F : (this.canUnlock ? 0.88F : 0.68F);
                RenderSystem.enableBlend();
                RenderSystem.setShaderColor(0.12F, 0.78F, 1.0F, flameAlpha);
                graphics.m_280163_(SAGE_FLAMES, centerX - flameW / 2, centerY - flameH / 2 - 2, 0.0F, frame * flameH, flameW, flameH, flameW, flameH * 4);
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
            // Circle radius is half the logical width but at least 10, and the inner fill is 3
            // smaller but at least 7, so the ring stays visible at small sizes.
            int radius = Math.max(10, w / 2);
            int base = matatabi ? (unlocked ? 0xff10435e : (this.canUnlock ? 0xff183a49 : 0xff131c24))
                    : naruto ? (unlocked ? 0xff684018 : (this.canUnlock ? 0xff51341a : 0xff1f1812))
                    : uchiha ? (unlocked ? 0xff5b1520 : (this.canUnlock ? 0xff3b1b22 : 0xff1b1216))
                    : hyuga ? (unlocked ? 0xff155361 : (this.canUnlock ? 0xff1c3f49 : 0xff121d22))
                    : (unlocked ? 0xff1d7d4d : (this.canUnlock ? 0xff2b3f45 : 0xff171d22));
            // Unlockable nodes blend their ring between a dim and a bright shade by pulse; owned
            // and locked rings stay fixed.
            int ring = matatabi ? (unlocked ? 0xff7eebff : (this.canUnlock ? blend(0xff4ea6d8, 0xffb9f6ff, pulse) : 0xff355164))
                    : naruto ? (unlocked ? 0xffffb13b : (this.canUnlock ? blend(0xffa16d30, 0xffffd38a, pulse) : 0xff684b2c))
                    : uchiha ? (unlocked ? 0xffff6975 : (this.canUnlock ? blend(0xff8e3942, 0xffffb0a8, pulse) : 0xff623139))
                    : hyuga ? (unlocked ? 0xff8eebff : (this.canUnlock ? blend(0xff4d91a1, 0xffc8f7ff, pulse) : 0xff35515a))
                    : (unlocked ? 0xff67dd91 : (this.canUnlock ? blend(0xffb78d3c, 0xffffd271, pulse) : 0xff3d464b));
            // Draws a translucent shadow offset by (1, 2), then the ring, then the inner fill,
            // each covering the last.
            fillCircle(graphics, centerX + 1, centerY + 2, radius, 0x72000000);
            fillCircle(graphics, centerX, centerY, radius, ring);
            fillCircle(graphics, centerX, centerY, Math.max(7, radius - 3), base);
            // The node face shows up to two capital letters from the skill id rather than the
            // title, since the title is printed below the node.
            String label = initials(this.skill.id());
            graphics.m_280137_(Minecraft.m_91087_().f_91062_, label, centerX, centerY - 4,
                    unlocked ? 0xffeaf7f1 : (matatabi ? 0xffd9f9ff : (naruto ? 0xffffe2b3 : (uchiha ? 0xffffd9d6 : (hyuga ? 0xffd8f8ff : 0xffc6d4d9)))));
            graphics.m_280168_().m_85849_();
        }

        @Override
        public void m_5691_() {
            // The press is dropped unless the skill is unlockable and not yet owned, so clicks on
            // locked or owned nodes send nothing to the server.
            if (!this.canUnlock || NYCombatProgressionClientState.hasSkill(this.skill.id())) {
                return;
            }
            super.m_5691_();
        }

        /**
         * Left empty, so pressing a node plays no click sound.
         */
        @Override
        public void m_7435_(SoundManager soundManager) {
        }

        /**
         * Hit test in screen coordinates with exclusive right and bottom edges, matching the mouse
         * coordinates passed to renderTooltips.
         */
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= this.m_252754_() && mouseY >= this.m_252907_()
                    && mouseX < this.m_252754_() + this.f_93618_ && mouseY < this.m_252907_() + this.f_93619_;
        }

        /**
         * Fills a disc one row at a time: each row spans floor(sqrt(r*r - dy*dy)) either side of
         * the center. Radius 10 at dy 6 gives a half width of 8, so that row is 17 units wide.
         */
        private static void fillCircle(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
            for (int dy = -radius; dy <= radius; dy++) {
                int halfWidth = (int)Math.floor(Math.sqrt(radius * radius - dy * dy));
                graphics.m_280509_(centerX - halfWidth, centerY + dy, centerX + halfWidth + 1, centerY + dy + 1, color);
            }
        }

        /**
         * Takes the first letter of each underscore-separated part, capitalized, stopping at two:
         * lee_dynamic_entry gives LD, foundation gives F. Blank parts from repeated underscores
         * are skipped, and an id that yields no letters shows ?.
         */
        private static String initials(String id) {
            String[] parts = id.split("_");
            StringBuilder out = new StringBuilder();
            for (String part : parts) {
                if (!part.isBlank()) {
                    out.append(Character.toUpperCase(part.charAt(0)));
                }
                if (out.length() >= 2) {
                    break;
                }
            }
            return out.isEmpty() ? "?" : out.toString();
        }
    }
}
