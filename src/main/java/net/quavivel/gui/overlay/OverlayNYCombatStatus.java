/*
 * Draws the client-side taijutsu combat HUD from one overlay callback, reading all of its state
 * from static getters on NYCombatClientState and NYCombatPredictionClientState and writing nothing
 * back. The callback draws five pieces in a fixed order, so later pieces paint over earlier ones:
 * the dodge and strike cooldown icons, the stamina bar, the guard meter, the centre charge ring,
 * and then the action cadence bar with a single combat cue. Most art comes from one 128×64 sprite
 * sheet addressed by pixel offsets, and the rest is built from filled rectangles. Several draw
 * steps change blend or shader colour, and each renderer resets the colour to opaque white before
 * it returns so the next piece draws untinted.
 */
package net.quavivel.gui.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.quavivel.ModClientConfig;
import net.quavivel.client.NinjaHudLayout;
import net.quavivel.client.StaminaBarLayout;
import net.quavivel.client.StaminaTextLayout;
import net.quavivel.client.TaijutsuHudGeometry;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.client.NYCombatClientState;
import net.quavivel.combat.client.NYCombatPredictionClientState;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.network.CombatIntentAckReason;

/**
 * Stateless holder of the overlay and its drawing helpers; every member is static, and the private
 * constructor at the end blocks instances.
 */
@OnlyIn(Dist.CLIENT)
public final class OverlayNYCombatStatus {

    // Custom pixel art sprite sheet (24×24 px slots, 128×64 texture)
    private static final ResourceLocation HUD_SPRITES = new ResourceLocation("quavivel", "textures/gui/taijutsu_hud.png");
    /**
     * Sheet dimensions in pixels; they are passed with every blit so pixel u/v offsets map onto
     * the texture.
     */
    private static final int HUD_SPRITES_W    = 128;
    private static final int HUD_SPRITES_H    = 64;
    private static final int HUD_ICON_SIZE    = 24;

// Row 0: ability icons (intact / cooldown)
    private static final int DODGE_READY_U    = 0;
    /**
     * Icon columns step by one 24 px slot, so the dodge cooldown icon starts at u = 24 and the
     * strike cooldown icon at u = 72.
     */
    private static final int DODGE_COOLDOWN_U = HUD_ICON_SIZE * 1;
    private static final int STRIKE_READY_U   = HUD_ICON_SIZE * 2;
    private static final int STRIKE_COOLDOWN_U= HUD_ICON_SIZE * 3;
    private static final int GUARD_ICON_U     = HUD_ICON_SIZE * 4;

    // Row 1: stamina bar + dodge pips + guard meter
    private static final int STAMINA_FRAME_V  = HUD_ICON_SIZE;        // y = 24
    /**
     * The stamina fill and its low variant are single 1-px columns at u = 120 and 121, which are
     * stretched across the filled width when drawn.
     */
    private static final int STAMINA_FILL_U   = HUD_ICON_SIZE * 5;
    private static final int STAMINA_LOW_FILL_U = STAMINA_FILL_U + 1;
    /**
     * Dodge pips sit 8 px below the stamina frame row, and the guard frame another 8 px below
     * that, all inside sprite row 1.
     */
    private static final int DODGE_PIP_V      = HUD_ICON_SIZE + 8;    // y = 32
    private static final int DODGE_PIP_READY_U = 0;
    private static final int DODGE_PIP_EMPTY_U = 8;
    private static final int GUARD_FRAME_V    = HUD_ICON_SIZE + 16;   // y = 40
    private static final int GUARD_FILL_U     = HUD_ICON_SIZE * 5;
    private static final int GUARD_LOW_FILL_U = GUARD_FILL_U + 1;

    // HUD palette
    private static final int SKY_BLUE        = 0xFFA8CFE0;
    private static final int SKY_BLUE_DIM    = 0xFF6E8A99;
    private static final int STEEL_GRAY      = 0xFF9AA4AC;
    private static final int BONE_WHITE      = 0xFFD8E4EA;
    private static final int GUARD_LOW      = 0xFFB84A4A;
    /**
     * READY is the accent passed for the dodge icon and the colour of the hold-to-charge ring;
     * DASH_RED is the accent passed for the strike icon.
     */
    private static final int READY          = SKY_BLUE;
    private static final int DASH_RED       = STEEL_GRAY;
    private static final int STARTUP_GOLD   = 0xFFFFC86A;
    private static final int CONTACT_CYAN   = 0xFF72E6D0;
    private static final int RECOVERY_GRAY  = 0xFF69777F;
    private static final int DANGER_RED     = 0xFFE06464;
    private static final int AIR_VIOLET     = 0xFFB59CFF;

    /**
     * Pixel width of the cadence bar; all tick positions on it are scaled into this width.
     */
    private static final int CADENCE_W = 58;
    /**
     * Stamina bar fill width and height in pixels; the frame sprite is drawn 1 px larger on every
     * side.
     */
    public static final int STAMINA_BAR_W = 118;
    public static final int STAMINA_BAR_H = 4;

    /**
     * Half the 24 px icon size, so a sprite drawn at centre minus radius covers the icon exactly.
     */
    private static final int ICON_RADIUS = 12;
    /**
     * Number of precomputed points on a ring; arcs are drawn in steps of 1/40 of a turn.
     */
    private static final int ICON_RING_SEGMENTS = 40;
    /**
     * Unit-circle lookup tables filled once by the static block and shared by the charge ring and
     * its threshold marker.
     */
    private static final double[] ARC_COS = new double[ICON_RING_SEGMENTS];
    private static final double[] ARC_SIN = new double[ICON_RING_SEGMENTS];

    /**
     * Right-aligns the stamina bar 2 px from the right edge; for a 480 px wide screen it starts at
     * 480 - 118 - 2 = 360.
     */
    public static int defaultStaminaX(int screenWidth) {
        return screenWidth - STAMINA_BAR_W - 2;
    }

    public static int defaultStaminaY(int screenHeight) {
        // Sprite row 1 (stamina frame), baseline ~12px above screen bottom
        return screenHeight - HUD_ICON_SIZE + STAMINA_FRAME_V - 12; // = screenHeight - 12
    }

    static {
        // Point 0 lies at the top of the circle, and because screen y grows downward, rising
        // indices run clockwise on screen.
        for (int i = 0; i < ICON_RING_SEGMENTS; i++) {
            double angle = -Math.PI / 2.0D + 2.0D * Math.PI * i / ICON_RING_SEGMENTS;
            ARC_COS[i] = Math.cos(angle);
            ARC_SIN[i] = Math.sin(angle);
        }
    }

    /**
     * Overlay entry point, which runs once per rendered frame with the current screen size and
     * partial tick.
     */
    public static final IGuiOverlay STATUS = (gui, graphics, partialTick, screenWidth, screenHeight) -> {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without a local player, when either of the two player or option checks
        // holds, when combat mode is off, or when the client config hides this HUD.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91074_.m_5833_() || !NYCombatClientState.isEnabled() || !ModClientConfig.SHOW_TAIJUTSU_STATUS_HUD.get()) {
            return;
        }
        // Draw order decides layering: the cue and cadence readout are drawn last and so sit on
        // top of the earlier pieces.
        renderCooldowns(graphics, mc.f_91062_, screenWidth, screenHeight);
        renderStamina(graphics, mc.f_91062_, screenWidth, screenHeight, partialTick, mc.f_91074_.f_19797_);
        renderGuardMeter(graphics, mc.f_91062_, screenWidth, screenHeight, partialTick, mc.f_91074_.f_19797_);
        renderFocusCharge(graphics, mc.f_91062_, screenWidth, screenHeight);
        renderFocusReadout(graphics, mc.f_91062_, screenWidth, screenHeight, mc.f_91074_.f_19797_);
    };

    /**
     * Shows the cadence bar and the text cue together; either one can appear without the other.
     */
    private static void renderFocusReadout(GuiGraphics graphics, Font font, int screenWidth, int screenHeight, int playerTicks) {
        // The cadence bar is hidden while an attack is being charged or held, which is when
        // renderFocusCharge draws its ring instead.
        if (NYCombatClientState.hasActiveAction() && !NYCombatClientState.isChargingAttack() && !NYCombatClientState.isPendingHeldAttack()) {
            renderCadence(graphics, font, screenWidth, screenHeight, playerTicks);
        }
        CombatCue cue = selectCombatCue();
        if (cue != null) {
            drawCombatCue(graphics, font, screenWidth, screenHeight, cue);
        }
    }

    /**
     * Splits CADENCE_W into startup, contact and recovery segments in proportion to the action's
     * tick counts, then adds a moving progress marker, an optional transition-window strip and the
     * route glyphs below it.
     */
    private static void renderCadence(GuiGraphics graphics, Font font, int screenWidth, int screenHeight, int playerTicks) {
        // Total is kept at least 1 so the proportional divisions below never divide by zero.
        int total = Math.max(1, NYCombatClientState.getActionTotalTicks());
        int startup = Mth.m_14045_(NYCombatClientState.getActionStartupTicks(), 0, total);
        // Active ticks are clamped to whatever startup leaves, so startup plus active can never
        // run past the total.
        int active = Mth.m_14045_(NYCombatClientState.getActionActiveTicks(), 0, total - startup);
        int elapsed = Mth.m_14045_(NYCombatClientState.getActionElapsedTicks(), 0, total);
        int centerX = screenWidth / 2;
        int y = TaijutsuHudGeometry.cadenceY(screenHeight);
        int x = TaijutsuHudGeometry.cadenceX(screenWidth, CADENCE_W);
        // Example with total 20, startup 6 and active 4: startupW = round(348/20) = 17, activeW =
        // round(232/20) = 12, so contact spans x+17..x+29 and recovery spans x+29..x+58.
        int startupW = Math.round((float) (CADENCE_W * startup) / (float) total);
        // Forced to at least one pixel so a very short active window stays visible.
        int activeW = Math.max(1, Math.round((float) (CADENCE_W * active) / (float) total));

        graphics.m_280509_(x - 2, y - 1, x + CADENCE_W + 2, y + 3, 0x52070B0E);
        graphics.m_280509_(x, y, x + startupW, y + 2, 0xB8D29A4A);
        // Clamped to the bar's right end so rounding cannot push the contact segment past it; the
        // recovery segment then fills whatever remains.
        int contactEnd = Math.min(x + CADENCE_W, x + startupW + activeW);
        graphics.m_280509_(x + startupW, y, contactEnd, y + 2, 0xD872E6D0);
        graphics.m_280509_(contactEnd, y, x + CADENCE_W, y + 2, 0x8C69777F);

        // The elapsed marker is a 1 px tick 6 px tall; in the example above, elapsed 10 gives
        // round(580/20) = 29, at the contact/recovery boundary.
        int marker = x + Mth.m_14045_(Math.round((float) (CADENCE_W * elapsed) / (float) total), 0, CADENCE_W);
        graphics.m_280509_(marker, y - 2, marker + 1, y + 4, 0xEFFFFFFF);

        int routeStart = NYCombatClientState.getTransitionWindowStart();
        int routeEnd = NYCombatClientState.getTransitionWindowEnd();
        // The window counts as open only while elapsed lies inside the inclusive range [start,
        // end]; a negative start means there is no window.
        boolean routeOpen = routeStart >= 0 && elapsed >= routeStart && elapsed <= routeEnd;
        if (routeStart >= 0 && routeEnd >= routeStart) {
            int rx0 = x + Mth.m_14045_(Math.round((float) (CADENCE_W * routeStart) / (float) total), 0, CADENCE_W);
            // The end is taken as end + 1 so the strip covers the last window tick; start 8 and
            // end 11 over 20 ticks give x+23 to x+35.
            int rx1 = x + Mth.m_14045_(Math.round((float) (CADENCE_W * (routeEnd + 1)) / (float) total), 0, CADENCE_W);
            // While the window is open, the strip flips between two colours every 2 player ticks.
            int routeColor = routeOpen && ((playerTicks / 2) & 1) == 0 ? 0xFFFFFFFF : 0xFF75F2B5;
            graphics.m_280509_(rx0, y + 3, Math.max(rx0 + 1, rx1), y + 4, routeOpen ? routeColor : 0x8875F2B5);
        }
        drawRouteGlyphs(graphics, centerX, y + 7, NYCombatClientState.getTransitionMask(), routeOpen, NYCombatClientState.getBufferedInput());
    }

    /**
     * Route icons, one for each of the low three bits of the transition mask.
     */
    private enum RouteGlyph { LIGHT, HEAVY, DASH }

    /**
     * Centres one glyph cell for each set bit of the mask, laid out left to right as light (bit
     * 0), heavy (bit 1) and dash (bit 2).
     */
    private static void drawRouteGlyphs(GuiGraphics graphics, int centerX, int y, int mask, boolean routeOpen, CombatIntentType buffered) {
        // Only the low three bits count; higher mask bits are ignored.
        int count = Integer.bitCount(mask & 7);
        if (count == 0 && buffered == null) return;
        int cellW = 10;
        int gap = 2;
        // Row width is the cells plus the gaps between them; three glyphs give 3·10 + 2·2 = 34 px,
        // so the row starts 17 px left of centre.
        int total = count * cellW + Math.max(0, count - 1) * gap;
        int x = centerX - total / 2;
        if ((mask & 1) != 0) { drawRouteGlyph(graphics, x, y, RouteGlyph.LIGHT, routeOpen, buffered == CombatIntentType.LIGHT); x += cellW + gap; }
        if ((mask & 2) != 0) { drawRouteGlyph(graphics, x, y, RouteGlyph.HEAVY, routeOpen, buffered == CombatIntentType.HEAVY); x += cellW + gap; }
        if ((mask & 4) != 0) drawRouteGlyph(graphics, x, y, RouteGlyph.DASH, routeOpen, buffered == CombatIntentType.DASH_ATTACK || buffered == CombatIntentType.MOVEMENT_DASH);
    }

    /**
     * Draws one 9×8 framed box with its icon centred at (x+4, y+4); the glyph whose input is
     * buffered is highlighted.
     */
    private static void drawRouteGlyph(GuiGraphics graphics, int x, int y, RouteGlyph glyph, boolean routeOpen, boolean buffered) {
        // Border precedence: a buffered input wins over an open window, which wins over the dim
        // idle border.
        int border = buffered ? 0xFFFFFFFF : routeOpen ? 0xFF72E6D0 : 0x99697980;
        int body = buffered ? 0xCC2A6258 : 0x8A0B1014;
        graphics.m_280509_(x, y, x + 9, y + 8, border);
        graphics.m_280509_(x + 1, y + 1, x + 8, y + 7, body);
        // The body colour is passed as the cut-out colour so the heavy icon's hole matches the box
        // behind it.
        drawRouteIcon(graphics, x + 4, y + 4, glyph, buffered ? 0xFFFFFFFF : 0xFFD8E4EA, body);
    }

    /**
     * Pixel-art icons drawn around a centre point using only filled rectangles.
     */
    private static void drawRouteIcon(GuiGraphics graphics, int centerX, int centerY, RouteGlyph glyph, int color, int cutout) {
        switch (glyph) {
            case LIGHT -> { graphics.m_280509_(centerX - 2, centerY - 2, centerX + 2, centerY + 2, color);
                graphics.m_280509_(centerX - 3, centerY - 2, centerX - 2, centerY + 1, color);
                graphics.m_280509_(centerX - 2, centerY + 2, centerX + 2, centerY + 3, color);
                graphics.m_280509_(centerX - 2, centerY - 3, centerX - 1, centerY - 2, color);
                graphics.m_280509_(centerX, centerY - 3, centerX + 1, centerY - 2, color);
                graphics.m_280509_(centerX + 2, centerY - 2, centerX + 3, centerY - 1, color); }
            // The heavy icon is a solid diamond of half-size 3 with a half-size 1 diamond in the
            // cut-out colour inside it, which leaves a hollow diamond.
            case HEAVY -> { drawDiamond(graphics, centerX, centerY, 3, color); drawDiamond(graphics, centerX, centerY, 1, cutout); }
            // The dash icon is a chevron followed by a 2×2 block to its right.
            case DASH -> { drawMiniChevron(graphics, centerX - 3, centerY, color); graphics.m_280509_(centerX + 2, centerY - 1, centerX + 4, centerY + 1, color); }
        }
    }

    /**
     * Two 3-pixel diagonal arms that meet at (x+2, centerY), forming a right-pointing chevron.
     */
    private static void drawMiniChevron(GuiGraphics graphics, int x, int centerY, int color) {
        // At step i the upper arm is at row centerY-2+i and the lower arm at row centerY+2-i, so
        // both reach centerY when i = 2.
        for (int i = 0; i < 3; i++) {
            graphics.m_280509_(x + i, centerY - 2 + i, x + i + 1, centerY - 1 + i, color);
            graphics.m_280509_(x + i, centerY + 2 - i, x + i + 1, centerY + 3 - i, color);
        }
    }

    /**
     * Small icons shown at the left of a combat cue box.
     */
    private enum CueGlyph { IMPACT, WARNING, GUARD, GRAB, AIR, COUNTER }
    /**
     * One HUD message: its text, its colour (used for both the accent stripe and the text) and its
     * icon.
     */
    private record CombatCue(Component text, int color, CueGlyph glyph) {}

    /**
     * Picks at most one cue per frame by fixed priority; the first condition that holds wins, so a
     * rejected intent hides every lower cue, such as an outcome or air-chase prompt.
     */
    private static CombatCue selectCombatCue() {
        NYCombatPredictionClientState.Ack ack = NYCombatPredictionClientState.visibleAck();
        // Only a visible acknowledgement that was refused produces a cue; accepted acks fall
        // through to the checks below.
        if (ack != null && !ack.accepted()) {
            return new CombatCue(ackCue(ack.reason()), DANGER_RED, CueGlyph.WARNING);
        }
        if (NYCombatClientState.isWhiffRecovering()) {
            return new CombatCue(tr("hud.quavivel.taijutsu.cue.whiff",
                    formatSecondsFast(NYCombatClientState.getWhiffRecoveryTicks())), DANGER_RED, CueGlyph.WARNING);
        }
        if (NYCombatClientState.isParryStaggered()) {
            return new CombatCue(tr("hud.quavivel.taijutsu.cue.parried",
                    formatSecondsFast(NYCombatClientState.getParryStaggerTicks())), DANGER_RED, CueGlyph.WARNING);
        }
        // An empty or blank grapple phase means no grapple is running.
        if (!NYCombatClientState.getGrapplePhase().isBlank()) {
            return new CombatCue(grappleCue(NYCombatClientState.getGrapplePhase()), STARTUP_GOLD, CueGlyph.GRAB);
        }
        CombatOutcome outcome = NYCombatClientState.getVisibleOutcome();
        if (outcome != CombatOutcome.NONE) {
            return new CombatCue(conciseOutcome(outcome), outcomeColor(outcome), outcomeGlyph(outcome));
        }
        if (NYCombatClientState.isAirChaseReady()) {
            return new CombatCue(tr("hud.quavivel.taijutsu.cue.air_chase"), AIR_VIOLET, CueGlyph.AIR);
        }
        if (NYCombatClientState.getTimedGuardTicks() > 0) {
            return new CombatCue(tr("hud.quavivel.taijutsu.outcome.timed_guard"), 0xFF91E9FF, CueGlyph.GUARD);
        }
        if (NYCombatClientState.getPerfectFootworkTicks() > 0) {
            return new CombatCue(tr("hud.quavivel.taijutsu.cue.perfect_step"), 0xFF78DBFF, CueGlyph.COUNTER);
        }
        if (NYCombatClientState.isAirRouteOpen()) {
            return new CombatCue(tr("hud.quavivel.taijutsu.cue.air_route"), AIR_VIOLET, CueGlyph.AIR);
        }
        // With no condition met, renderFocusReadout draws no cue box.
        return null;
    }

    /**
     * Sizes the box to the text: 8 px of margin, 8 px for the glyph, the text width and 5 px of
     * right padding.
     */
    private static void drawCombatCue(GuiGraphics graphics, Font font, int screenWidth, int screenHeight, CombatCue cue) {
        int textW = font.m_92852_(cue.text());
        int width = 8 + 8 + textW + 5;
        int x = TaijutsuHudGeometry.cueX(screenWidth, width);
        int y = TaijutsuHudGeometry.cueY(screenHeight);
        // A shadow rectangle offset 2 px down and right is drawn before the box so it shows
        // beneath it.
        graphics.m_280509_(x + 2, y + 2, x + width + 2, y + 13, 0x44000000);
        graphics.m_280509_(x, y, x + width, y + 12, 0xA90A0F13);
        graphics.m_280509_(x, y, x + 2, y + 12, cue.color());
        drawCueGlyph(graphics, x + 8, y + 6, cue.glyph(), cue.color());
        graphics.m_280614_(font, cue.text(), x + 16, y + 2, cue.color(), true);
    }

    /**
     * Cue icons built from rectangles around a centre point, each about 7×7 px.
     */
    private static void drawCueGlyph(GuiGraphics graphics, int centerX, int centerY, CueGlyph glyph, int color) {
        switch (glyph) {
            case IMPACT -> { graphics.m_280509_(centerX - 3, centerY, centerX + 4, centerY + 1, color);
                graphics.m_280509_(centerX, centerY - 3, centerX + 1, centerY + 4, color);
                graphics.m_280509_(centerX - 2, centerY - 2, centerX - 1, centerY - 1, color);
                graphics.m_280509_(centerX + 2, centerY + 2, centerX + 3, centerY + 3, color);
                graphics.m_280509_(centerX + 2, centerY - 2, centerX + 3, centerY - 1, color);
                graphics.m_280509_(centerX - 2, centerY + 2, centerX - 1, centerY + 3, color); }
            // Rows 0–5 have half-widths 0,0,1,1,2,2, which makes a triangle 1 to 5 px wide; the
            // two dark pixels below then cut an exclamation mark into it.
            case WARNING -> { for (int row = 0; row < 6; row++) {
                    int half = row / 2; graphics.m_280509_(centerX - half, centerY - 3 + row, centerX + half + 1, centerY - 2 + row, color); }
                graphics.m_280509_(centerX, centerY - 1, centerX + 1, centerY + 1, 0xFF0A0F13);
                graphics.m_280509_(centerX, centerY + 2, centerX + 1, centerY + 3, 0xFF0A0F13); }
            case GUARD -> drawShieldIcon(graphics, centerX - 4, centerY - 4, color);
            case GRAB -> { graphics.m_280509_(centerX - 4, centerY - 3, centerX - 3, centerY + 4, color);
                graphics.m_280509_(centerX + 3, centerY - 3, centerX + 4, centerY + 4, color);
                graphics.m_280509_(centerX - 3, centerY - 3, centerX - 1, centerY - 2, color);
                graphics.m_280509_(centerX + 1, centerY - 3, centerX + 3, centerY - 2, color);
                graphics.m_280509_(centerX - 1, centerY - 1, centerX + 2, centerY + 2, color); }
            // Two diagonal strokes that rise outward from the centre over four steps, forming a V.
            case AIR -> { for (int i = 0; i < 4; i++) {
                    graphics.m_280509_(centerX - i, centerY + 2 - i, centerX - i + 1, centerY + 4 - i, color);
                    graphics.m_280509_(centerX + i, centerY + 2 - i, centerX + i + 1, centerY + 4 - i, color); } }
            // Diamond outline with a horizontal bar through its middle.
            case COUNTER -> { drawDiamondOutline(graphics, centerX, centerY, 3, color);
                graphics.m_280509_(centerX - 3, centerY, centerX + 4, centerY + 1, color); }
        }
    }

    /**
     * Maps a rejection reason to its message; reasons not listed here share the generic
     * "unavailable" text.
     */
    private static Component ackCue(CombatIntentAckReason reason) {
        return switch (reason) {
            case INSUFFICIENT_STAMINA -> tr("hud.quavivel.taijutsu.reject.stamina");
            case COOLDOWN -> tr("hud.quavivel.taijutsu.reject.cooldown");
            case STATE_LOCKED -> tr("hud.quavivel.taijutsu.reject.locked");
            case INVALID_ACTION, INVALID_SEQUENCE -> tr("hud.quavivel.taijutsu.reject.route");
            case INVALID_GUARD -> tr("hud.quavivel.taijutsu.reject.guard");
            case CHARGING -> tr("hud.quavivel.taijutsu.reject.charging");
            case COMBAT_DISABLED -> tr("hud.quavivel.taijutsu.reject.disabled");
            case BYPASS -> tr("hud.quavivel.taijutsu.reject.item");
            default -> tr("hud.quavivel.taijutsu.reject.unavailable");
        };
    }

    /**
     * Grapple phases arrive as plain strings; any phase not listed, including one in a different
     * letter case, shows the startup text.
     */
    private static Component grappleCue(String phase) {
        return switch (phase) {
            case "STARTUP" -> tr("hud.quavivel.taijutsu.grab.startup");
            case "CAPTURE_WINDOW" -> tr("hud.quavivel.taijutsu.grab.capture");
            case "CONFIRMED" -> tr("hud.quavivel.taijutsu.grab.confirmed");
            case "HOLD" -> tr("hud.quavivel.taijutsu.grab.hold");
            case "THROW" -> tr("hud.quavivel.taijutsu.grab.throw");
            case "WHIFF_RECOVERY" -> tr("hud.quavivel.taijutsu.grab.whiff");
            case "TECH" -> tr("hud.quavivel.taijutsu.grab.tech");
            default -> tr("hud.quavivel.taijutsu.grab.startup");
        };
    }

    /**
     * Short message for each listed outcome; the selector only calls this when the outcome is not
     * NONE.
     */
    private static Component conciseOutcome(CombatOutcome outcome) {
        return switch (outcome) {
            case HIT -> tr("hud.quavivel.taijutsu.outcome.hit");
            case BLOCKED -> tr("hud.quavivel.taijutsu.outcome.blocked");
            case TIMED_GUARD -> tr("hud.quavivel.taijutsu.outcome.timed_guard");
            case PARRIED -> tr("hud.quavivel.taijutsu.outcome.parried");
            case GUARD_BREAK -> tr("hud.quavivel.taijutsu.outcome.guard_break");
            case COUNTER_HIT -> tr("hud.quavivel.taijutsu.outcome.counter");
            case ARMOR_HIT -> tr("hud.quavivel.taijutsu.outcome.armor");
            case EVADED -> tr("hud.quavivel.taijutsu.outcome.evaded");
            case WHIFF -> tr("hud.quavivel.taijutsu.outcome.whiff");
            case GRAB_CONFIRMED -> tr("hud.quavivel.taijutsu.outcome.grab");
            case GRAB_TECHED -> tr("hud.quavivel.taijutsu.outcome.grab_tech");
            case INTERRUPTED -> tr("hud.quavivel.taijutsu.outcome.interrupted");
            case IMMUNE -> tr("hud.quavivel.taijutsu.outcome.immune");
            case CANCELLED -> tr("hud.quavivel.taijutsu.outcome.cancelled");
            case REJECTED -> tr("hud.quavivel.taijutsu.outcome.rejected");
            case ZERO_DAMAGE -> tr("hud.quavivel.taijutsu.outcome.zero");
            case INVALID_TARGET -> tr("hud.quavivel.taijutsu.outcome.no_target");
            case FRIENDLY -> tr("hud.quavivel.taijutsu.outcome.friendly");
            case OUT_OF_RANGE -> tr("hud.quavivel.taijutsu.outcome.range");
            case LINE_OF_SIGHT_BLOCKED -> tr("hud.quavivel.taijutsu.outcome.line_of_sight");
            case HURT_IMMUNITY -> tr("hud.quavivel.taijutsu.outcome.no_contact");
            case EXTERNAL_MOD_CANCELLED -> tr("hud.quavivel.taijutsu.outcome.external");
            default -> Component.m_237119_();
        };
    }

    /**
     * Picks the cue icon for an outcome; outcomes not listed here, such as EVADED and IMMUNE, take
     * the impact icon.
     */
    private static CueGlyph outcomeGlyph(CombatOutcome outcome) {
        return switch (outcome) {
            case HIT, ZERO_DAMAGE -> CueGlyph.IMPACT; case BLOCKED, TIMED_GUARD, GUARD_BREAK, ARMOR_HIT -> CueGlyph.GUARD;
            case PARRIED, WHIFF, INTERRUPTED, CANCELLED, REJECTED, INVALID_TARGET, OUT_OF_RANGE,
                    LINE_OF_SIGHT_BLOCKED, EXTERNAL_MOD_CANCELLED -> CueGlyph.WARNING;
            case COUNTER_HIT -> CueGlyph.COUNTER; case GRAB_CONFIRMED, GRAB_TECHED -> CueGlyph.GRAB; default -> CueGlyph.IMPACT;
        };
    }

    /**
     * Builds a text component from a translation key and format arguments.
     */
    private static Component tr(String key, Object... args) { return Component.m_237110_(key, args); }

    /**
     * Draws the ring at screen centre either while a held attack is waiting to turn into a charge
     * or while a charge is in progress; the waiting state takes precedence when both hold.
     */
    private static void renderFocusCharge(GuiGraphics graphics, Font font, int screenWidth, int screenHeight) {
        // The waiting state counts only when the player may enter the charge stance; otherwise the
        // ring appears once actual charging begins.
        boolean pending = NYCombatClientState.isPendingHeldAttack() && NYCombatClientState.isChargeStanceEligible();
        if (!pending && !NYCombatClientState.isChargingAttack()) {
            return;
        }
        int r = 15;
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;

        double progress;
        int color;
        Component label;
        if (pending) {
            int stable = 20;
            // The waiting phase fills over a fixed 20 ticks, so 10 held ticks give progress 0.5.
            int held = Mth.m_14045_(NYCombatClientState.getHeldAttackTicks(), 0, Math.max(1, stable));
            progress = (double) held / (double) stable;
            color = READY;
            label = tr("hud.quavivel.taijutsu.charge.hold");
        } else {
            int percent = Mth.m_14045_(NYCombatClientState.getChargePercent(), 0, 100);
            progress = percent / 100.0D;
            int cost = NYCombatClientState.getChargeStaminaCost();
            boolean affordable = cost <= NYCombatClientState.getStamina();
            // Colour priority: red when the current stamina cannot pay the charge cost, then the
            // full-charge colour at 100 %, a separate colour from 80 %, and gold below that; the
            // label follows the same order.
            color = !affordable ? DANGER_RED : percent >= 100 ? 0xFF8DF4FF : percent >= 80 ? 0xFFFF6B4A : STARTUP_GOLD;
            label = !affordable ? tr("hud.quavivel.taijutsu.reject.stamina") : percent >= 100 ? tr("hud.quavivel.taijutsu.charge.stun") : percent >= 80 ? tr("hud.quavivel.taijutsu.charge.break") : tr("hud.quavivel.taijutsu.charge.percent", percent);
        }
        RenderSystem.enableBlend();
        // A full 1 px background ring is drawn first, then the 2 px progress arc over it starting
        // from the top.
        drawCircleArcFast(graphics, centerX, centerY, r, 1.0D, 0x66313A40, 1);
        drawCircleArcFast(graphics, centerX, centerY, r, progress, color, 2);

        // Index round(40·0.8) = 32 places the marker four-fifths of the way round clockwise from
        // the top, matching the 80 % colour threshold.
        int thresholdIndex = Mth.m_14045_((int) Math.round(ICON_RING_SEGMENTS * 0.8D), 0, ICON_RING_SEGMENTS - 1);
        int markerX = centerX + (int) Math.round(ARC_COS[thresholdIndex] * r);
        int markerY = centerY + (int) Math.round(ARC_SIN[thresholdIndex] * r);
        // The marker takes the ring colour once progress reaches 0.8 and stays grey below that.
        drawDiamond(graphics, markerX, markerY, 2, progress >= 0.8D ? color : 0xFF7B858B);

        graphics.m_280509_(centerX - 1, centerY - 8, centerX + 1, centerY - 5, color);
        graphics.m_280509_(centerX - 1, centerY + 6, centerX + 1, centerY + 9, color);
        graphics.m_280509_(centerX - 8, centerY - 1, centerX - 5, centerY + 1, color);
        graphics.m_280509_(centerX + 6, centerY - 1, centerX + 9, centerY + 1, color);
        graphics.m_280653_(font, label, centerX, centerY + 20, color);
        // Resets the shader colour to opaque white so later HUD elements draw untinted.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Shows a centred guard bar 58 px above the bottom edge, with its stats text above it.
     */
    private static void renderGuardMeter(GuiGraphics graphics, Font font, int screenWidth, int screenHeight, float partialTick, int playerTicks) {
        int meter = NYCombatClientState.getGuardMeter();
        int broken = NYCombatClientState.getGuardBrokenTicks();
        boolean guarding = NYCombatClientState.isGuarding();
        // Visible while guarding, while guard-broken, or while the meter is partly drained
        // (strictly between 0 and 100); a full or empty meter shows nothing when idle.
        boolean show = guarding || broken > 0 || meter > 0 && meter < 100;
        if (!show) {
            return;
        }
        double ratio = Mth.m_14008_(meter / 100.0D, 0.0D, 1.0D);
        int barW = STAMINA_BAR_W;
        int barH = STAMINA_BAR_H;
        int x = screenWidth / 2 - barW / 2;
        int y = screenHeight - 58;
        if (broken > 0) {
            // While broken, the bar sways horizontally by a sine of time scaled to ±2 px, using
            // the partial tick so the motion is smooth between ticks.
            int shake = Math.round(Mth.m_14031_((playerTicks + partialTick) * 1.4F) * 2.0F);
            x += shake;
        }
        RenderSystem.enableBlend();
        // Guard shield icon (small, left of bar)
        blitHudSprite(graphics, x - 11, y - 2, GUARD_ICON_U, 0, 9, 9);
        // Bar frame
        blitHudSprite(graphics, x - 1, y - 1, 0, GUARD_FRAME_V, barW + 2, barH + 2);
        // Meter 50 gives round(118·0.5) = 59 filled pixels; the fill is one sheet column stretched
        // across that width, and the low column is used while broken.
        int filled = Mth.m_14045_((int) Math.round(barW * ratio), 0, barW);
        if (filled > 0) {
            graphics.m_280411_(HUD_SPRITES, x, y, filled, barH, broken > 0 ? GUARD_LOW_FILL_U : GUARD_FILL_U,
                    GUARD_FRAME_V, 1, barH, HUD_SPRITES_W, HUD_SPRITES_H);
        }
        // Stability uses Locale.ROOT so the decimal separator does not change with the system
        // locale; damage reduction is shown as a whole percent, so 0.35 becomes 35.
        Component guardStats = tr("hud.quavivel.taijutsu.guard.stats",
                String.format(Locale.ROOT, "%.2f", NYCombatClientState.getGuardStability()),
                Math.round(NYCombatClientState.getGuardDamageReduction() * 100.0F));
        graphics.m_280653_(font, guardStats, screenWidth / 2, y - 11,
                broken > 0 ? GUARD_LOW : BONE_WHITE);
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Places the dodge and strike icons in a row just under the player HUD, keeping the row on
     * screen.
     */
    private static void renderCooldowns(GuiGraphics graphics, Font font, int screenWidth, int screenHeight) {
        int radius = ICON_RADIUS;
        int gap = 8;
        // Two 24 px icons plus an 8 px gap make a 56 px row.
        int rowWidth = radius * 4 + gap;
        // The Math.max keeps the upper bound no smaller than the lower bound on screens too narrow
        // for the row.
        int left = Mth.m_14045_(NinjaHudLayout.x() + 10, 3,
                Math.max(radius + 3, screenWidth - rowWidth - 3));
        // The row sits radius + 4 px below the bottom of the player HUD and is clamped so the
        // icons and their pips stay inside the screen height.
        int centerY = Mth.m_14045_(NinjaHudLayout.y() + OverlayQuavivelPlayerHud.hudHeight() + radius + 4,
                radius + 3, Math.max(radius + 3, screenHeight - radius - 7));
        RenderSystem.enableBlend();

        renderAbilityIcon(graphics, font, left + radius, centerY, radius, AbilityGlyph.DODGE, READY,
                NYCombatClientState.getMovementDashCooldownTicks(),
                NYCombatClientState.getMovementDashCooldownDuration(),
                NYCombatClientState.getDashCharges(),
                NYCombatClientState.getMaxDashCharges());
        // The second icon's centre is 32 px right of the first (one icon width plus the gap);
        // charges of -1 suppress its pip row.
        renderAbilityIcon(graphics, font, left + radius * 3 + gap, centerY, radius, AbilityGlyph.STRIKE, DASH_RED,
                NYCombatClientState.getDashAttackCooldownTicks(),
                NYCombatClientState.getDashAttackCooldownDuration(), -1, 0);

        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private enum AbilityGlyph { DODGE, STRIKE }

    /**
     * Draws one ability icon with its cooldown shading, a countdown label and optional charge
     * pips; a remaining value of zero or less counts as ready.
     */
    private static void renderAbilityIcon(GuiGraphics graphics, Font font, int centerX, int centerY, int radius,
                                          AbilityGlyph glyph, int accent, int remainingTicks, int durationTicks,
                                          int charges, int maxCharges) {
        boolean ready = remainingTicks <= 0;
        // The division uses a duration of at least 1 so a zero duration cannot divide by zero.
        double readyProgress = ready ? 1.0D
                : 1.0D - Mth.m_14008_(remainingTicks / (double) Math.max(1, durationTicks), 0.0D, 1.0D);
        int spriteU = glyph == AbilityGlyph.DODGE
                ? (ready ? DODGE_READY_U : DODGE_COOLDOWN_U)
                : (ready ? STRIKE_READY_U : STRIKE_COOLDOWN_U);
        blitHudSprite(graphics, centerX - radius, centerY - radius, spriteU, 0,
                HUD_ICON_SIZE, HUD_ICON_SIZE);

        // Cooldown: grey mask depletes from top (filled = countdown fraction)
        if (!ready) {
            // The grey mask covers the still-remaining fraction from the top; with 30 of 60 ticks
            // left, round(24·0.5) = 12 rows are masked.
            int covered = Mth.m_14045_((int) Math.round(HUD_ICON_SIZE * (1.0D - readyProgress)), 0, HUD_ICON_SIZE);
            if (covered > 0) {
                graphics.m_280509_(centerX - radius, centerY - radius,
                        centerX + radius, centerY - radius + covered, 0x88060A0C);
            }
            // Countdown timer at 0.62 scale, centred in the icon
            String timer = formatSecondsFast(remainingTicks);
            // Push, translate, scale and pop confine the 0.62 text scale to the timer label;
            // without the pop, every later draw would inherit it.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(centerX, centerY - 3, 0f);
            graphics.m_280168_().m_85841_(0.62f, 0.62f, 1.0f);
            graphics.m_280137_(font, timer, 0, 0, 0xFFFFFFFF);
            graphics.m_280168_().m_85849_();
        }

        // Charge pips below the icon
        if (charges >= 0) {
            // Pip count is clamped to 1–3 whatever the maximum is, and a pip is filled for each
            // index below the current charges.
            int count = Mth.m_14045_(maxCharges, 1, 3);
            int spacing = 8;
            int totalW = (count - 1) * spacing;
            int pipY = centerY + radius + 5;
            for (int i = 0; i < count; i++) {
                // Pips are spaced 8 px apart and centred on the icon; two pips sit at centerX-4
                // and centerX+4.
                int pipX = centerX - totalW / 2 + i * spacing;
                boolean full = i < charges;
                blitHudSprite(graphics, pipX - 3, pipY - 3,
                        full ? DODGE_PIP_READY_U : DODGE_PIP_EMPTY_U, DODGE_PIP_V, 7, 7);
            }
        }
    }

    // ── Geometry helpers ─────────────────────────────────────────────────────

    private static void drawDiamond(GuiGraphics graphics, int cx, int cy, int half, int color) {
        // Row width shrinks by one pixel on each side per step from the middle; half-size 3 gives
        // widths 1, 3, 5, 7, 5, 3, 1.
        for (int dy = -half; dy <= half; dy++) {
            int w = half - Math.abs(dy);
            graphics.m_280509_(cx - w, cy + dy, cx + w + 1, cy + dy + 1, color);
        }
    }

    private static void drawDiamondOutline(GuiGraphics graphics, int cx, int cy, int half, int color) {
        // Draws only the two edge pixels of each diamond row; at the top and bottom tips they
        // coincide on one pixel.
        for (int dy = -half; dy <= half; dy++) {
            int w = half - Math.abs(dy);
            graphics.m_280509_(cx - w, cy + dy, cx - w + 1, cy + dy + 1, color);
            graphics.m_280509_(cx + w, cy + dy, cx + w + 1, cy + dy + 1, color);
        }
    }

    /**
     * Draws the stamina bar and its "current/max" label, each at a saved layout position if one is
     * placed or at its default position otherwise.
     */
    private static void renderStamina(GuiGraphics graphics, Font font, int screenWidth, int screenHeight,
                                      float partialTick, int playerTicks) {
        int stamina = NYCombatClientState.getStamina();
        int max = Math.max(1, NYCombatClientState.getMaxStamina());
        int x = StaminaBarLayout.isPlaced() ? StaminaBarLayout.x() : defaultStaminaX(screenWidth);
        int y = StaminaBarLayout.isPlaced() ? StaminaBarLayout.y() : defaultStaminaY(screenHeight);
        // Pulses when stamina is at or below 20 % of max, blinking on for 8 ticks and off for 8;
        // 20 of 100 pulses, 21 does not.
        boolean pulse = (double) stamina / max <= 0.20D && (playerTicks + partialTick) % 16.0F < 8.0F;

        RenderSystem.enableBlend();
        drawStaminaBar(graphics, x, y, stamina, max, pulse);

        String label = stamina + "/" + max;
        // By default the label is centred over the bar, 11 px above it.
        int tx = StaminaTextLayout.isPlaced() ? StaminaTextLayout.x() : x + (STAMINA_BAR_W - font.m_92895_(label)) / 2;
        int ty = StaminaTextLayout.isPlaced() ? StaminaTextLayout.y() : y - 11;
        drawStaminaText(graphics, font, tx, ty, stamina, max, pulse);

        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws a frame and a fill proportional to stamina/max, clamped to the bar width; a max of
     * zero or less is treated as 1.
     */
    public static void drawStaminaBar(GuiGraphics graphics, int x, int y, int stamina, int max, boolean pulse) {
        double ratio = Mth.m_14008_(stamina / (double) Math.max(1, max), 0.0D, 1.0D);
        // Frame: 120×6 px sheet at (0, STAMINA_FRAME_V)
        blitHudSprite(graphics, x - 1, y - 1, 0, STAMINA_FRAME_V, STAMINA_BAR_W + 2, STAMINA_BAR_H + 2);
        int filled = Mth.m_14045_((int) Math.round(STAMINA_BAR_W * ratio), 0, STAMINA_BAR_W);
        if (filled > 0) {
            if (pulse) {
                // Splits the DANGER_RED ARGB constant into red, green and blue bytes scaled to 0–1
                // and uses them as the shader tint for the fill.
                graphics.m_280246_((DANGER_RED >> 16 & 0xFF) / 255.0F, (DANGER_RED >> 8 & 0xFF) / 255.0F,
                        (DANGER_RED & 0xFF) / 255.0F, 1.0F);
            }
            // One fill column is stretched across the filled width.
            graphics.m_280411_(HUD_SPRITES, x, y, filled, STAMINA_BAR_H,
                    pulse ? STAMINA_LOW_FILL_U : STAMINA_FILL_U, STAMINA_FRAME_V,
                    1, STAMINA_BAR_H, HUD_SPRITES_W, HUD_SPRITES_H);
            // The tint is cleared right after the fill so it does not carry into the text or any
            // later sprite.
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /** Draws a w×h region of the sprite sheet at screen pos (x, y). */
    private static void blitHudSprite(GuiGraphics graphics, int x, int y, int u, int v, int w, int h) {
        // Sheet dimensions are passed so u/v and size are read as texture pixels.
        graphics.m_280163_(HUD_SPRITES, x, y, u, v, w, h, HUD_SPRITES_W, HUD_SPRITES_H);
    }

    /**
     * Draws the "current/max" text with a shadow, in a light red while pulsing and bone white
     * otherwise.
     */
    public static void drawStaminaText(GuiGraphics graphics, Font font, int x, int y, int stamina, int max,
                                       boolean pulse) {
        String label = stamina + "/" + max;
        int color = pulse ? 0xFFE79A9A : BONE_WHITE;
        graphics.m_280056_(font, label, x, y, color, true);
    }

    // ── Drawing helpers ──────────────────────────────────────────────────────

    private static void drawShieldIcon(GuiGraphics graphics, int x, int y, int color) {
        // Row widths taper from 8 to 2 px to make the shield shape.
        int[] widths = { 8, 8, 8, 6, 6, 4, 2 };
        for (int row = 0; row < widths.length; row++) {
            int w = widths[row];
            int cx = x + 4;
            // The left edge uses w/2 and the right edge (w+1)/2, so each row is exactly w pixels
            // wide around x+4.
            graphics.m_280509_(cx - w / 2, y + row, cx + (w + 1) / 2, y + row + 1, color);
        }
        graphics.m_280509_(x + 3, y + 2, x + 5, y + 4, 0xFF0E1418);
    }

    /**
     * Draws a ring from the top, clockwise, covering the given fraction, as 2×2 dots at the
     * precomputed points.
     */
    private static void drawCircleArcFast(GuiGraphics graphics, int centerX, int centerY, int radius, double progress, int color, int thickness) {
        // Rounds up, so any progress above zero shows at least one point; 0.5 gives 20 of the 40
        // points.
        int visibleSegments = Mth.m_14045_((int) Math.ceil(ICON_RING_SEGMENTS * progress), 0, ICON_RING_SEGMENTS);
        for (int i = 0; i < visibleSegments; i++) {
            double cos = ARC_COS[i];
            double sin = ARC_SIN[i];
            for (int layer = 0; layer < thickness; layer++) {
                // Each extra layer of thickness is drawn one pixel further in toward the centre.
                int r = radius - layer;
                int px = centerX + (int) Math.round(cos * r);
                int py = centerY + (int) Math.round(sin * r);
                graphics.m_280509_(px, py, px + 2, py + 2, color);
            }
        }
    }

    /**
     * Formats ticks as seconds with one decimal, assuming 20 ticks per second; negative input
     * shows as 0.0s.
     */
    private static String formatSecondsFast(int ticks) {
        int safeTicks = Math.max(0, ticks);
        // Adds half a tenth before dividing so the result rounds up at the midpoint: 37 ticks give
        // (370+10)/20 = 19, shown as "1.9s", and 1 tick shows as "0.1s".
        int tenths = (safeTicks * 10 + 10) / 20;
        return (tenths / 10) + "." + (tenths % 10) + "s";
    }

    /**
     * Colour groups for outcome cues; outcomes not listed, such as IMMUNE or ZERO_DAMAGE, use bone
     * white.
     */
    private static int outcomeColor(CombatOutcome outcome) {
        return switch (outcome) {
            case HIT, GUARD_BREAK, COUNTER_HIT, GRAB_CONFIRMED -> 0xFF83F0B3;
            case BLOCKED, TIMED_GUARD, ARMOR_HIT -> 0xFFFFCF73;
            case PARRIED, EVADED, WHIFF, GRAB_TECHED, INTERRUPTED, CANCELLED, REJECTED, INVALID_TARGET,
                    OUT_OF_RANGE, LINE_OF_SIGHT_BLOCKED, EXTERNAL_MOD_CANCELLED -> 0xFFE67675;
            default -> BONE_WHITE;
        };
    }

    private OverlayNYCombatStatus() {
    }
}
