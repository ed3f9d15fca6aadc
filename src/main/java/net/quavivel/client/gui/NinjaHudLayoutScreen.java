/*
 * Drives an in-game editor for placing four HUD elements (a player HUD plus stamina bar, stamina
 * text and inspect panel) whose positions live in static layout classes that this screen reads and
 * writes. Each frame, rendering draws previews at the current effective positions, where unplaced
 * elements fall back to computed defaults, and outlines the selected element more strongly. Mouse
 * presses hit-test and select an element, drags move it, and release saves it; buttons and keys
 * nudge, reset or cycle the selection. Every position is clamped so the element's box stays on
 * screen, and closing saves all four layouts.
 */
package net.quavivel.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.quavivel.client.NinjaHudLayout;
import net.quavivel.client.StaminaBarLayout;
import net.quavivel.client.StaminaTextLayout;
import net.quavivel.client.inspect.InspectHudLayout;
import net.quavivel.client.inspect.OverlayTargetInspect;
import net.quavivel.gui.overlay.OverlayNYCombatStatus;
import net.quavivel.gui.overlay.OverlayQuavivelPlayerHud;

public class NinjaHudLayoutScreen extends Screen {
    /**
     * Colour constants for the header panel, the selected outline on the player HUD, the selected
     * outline on the other elements, and title and secondary text.
     */
    private static final int PANEL = -803726558;
    private static final int LINE = -1713326002;
    private static final int LINE_ALT = -1716989984;
    private static final int TEXT = -1515055;
    private static final int MUTED = -7366488;

    /**
     * Order of the constants matches the cycle in nextTarget and the selection shown by
     * elementLabel.
     */
    private enum Target { CHAKRA, STAMINA, TEXT, INSPECT }

    /**
     * Element that moves, nudges, resets and saves; it changes on the cycle button, on a key, or
     * when a press hits an element.
     */
    private Target target = Target.CHAKRA;
    /**
     * True only between a press that hit an element and the matching release, so drags elsewhere
     * fall through to the superclass.
     */
    private boolean dragging;
    /**
     * Distance from the element's top-left corner to the cursor at press time, kept so the element
     * does not jump under the cursor while dragging.
     */
    private int dragOffsetX, dragOffsetY;
    /**
     * Screen restored on close, when it and f_96541_ are both non-null.
     */
    private final Screen parent;
    /**
     * Kept so the key handler can refresh these labels after toggling or cycling.
     */
    private Button cinematicButton;
    private Button elementButton;

    public NinjaHudLayoutScreen(Screen parent) {
        super(Component.m_237115_("gui.hud_editor.title"));
        this.parent = parent;
    }

    /**
     * Opens the editor with mc.f_91080_ as the parent to return to on close.
     */
    public static void open() {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new NinjaHudLayoutScreen(mc.f_91080_));
    }

    @Override
    protected void m_7856_() {
        // Bottom row sits 30 px above the bottom edge, centred on cx; the HUD toggle row sits 24
        // px above it.
        int cx = this.f_96543_ / 2;
        int y = this.f_96544_ - 30;

        // Cycles the selection and refreshes this button's own label, since labels are built once
        // and not re-read each frame.
        this.elementButton = this.m_142416_(Button.m_253074_(elementLabel(), b -> {
            target = nextTarget(target);
            b.m_93666_(elementLabel());
        }).m_252987_(cx - 150, y, 116, 20).m_253136_());

        // The four arrow buttons nudge the selected element by 4 px through move, which also saves
        // it.
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> move(-4, 0)).m_252987_(cx - 30, y, 22, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> move(4, 0)).m_252987_(cx - 6, y, 22, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("^"), b -> move(0, -4)).m_252987_(cx + 18, y, 22, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("v"), b -> move(0, 4)).m_252987_(cx + 42, y, 22, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.hud_editor.reset"), b -> resetTarget()).m_252987_(cx + 68, y, 40, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.hud_editor.done"), b -> this.m_7379_()).m_252987_(cx + 110, y, 40, 20).m_253136_());

        // Flips the shared HUD flag, then rebuilds the label from the new state so text and flag
        // agree.
        this.cinematicButton = this.m_142416_(Button.m_253074_(cinematicLabel(), b -> {
            NinjaHudLayout.toggleHudsEnabled();
            b.m_93666_(cinematicLabel());
        }).m_252987_(cx - 92, y - 24, 184, 20).m_253136_());
    }

    /**
     * Fixed cycle CHAKRA, STAMINA, TEXT, INSPECT, then back to CHAKRA.
     */
    private Target nextTarget(Target t) {
        return switch (t) {
            case CHAKRA -> Target.STAMINA;
            case STAMINA -> Target.TEXT;
            case TEXT -> Target.INSPECT;
            case INSPECT -> Target.CHAKRA;
        };
    }

    private Component elementLabel() {
        String key = switch (target) {
            case CHAKRA -> "gui.hud_editor.element.chakra";
            case STAMINA -> "gui.hud_editor.element.stamina_bar";
            case TEXT -> "gui.hud_editor.element.stamina_text";
            case INSPECT -> "gui.hud_editor.inspect";
        };
        // Wraps the element's own key as an argument inside the shared label key.
        return Component.m_237110_("gui.hud_editor.element", Component.m_237115_(key));
    }

    private Component cinematicLabel() {
        return Component.m_237115_(NinjaHudLayout.areHudsEnabled() ? "gui.hud_editor.huds_enabled" : "gui.hud_editor.huds_disabled");
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, -1442445299);
        int pw = 236;
        graphics.m_280509_(this.f_96543_ / 2 - pw / 2, 10, this.f_96543_ / 2 + pw / 2, 62, PANEL);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 18, TEXT);

        // Shows coordinates of whichever element is selected, using its clamped, default-resolved
        // position.
        int[] pos = currentPos();
        graphics.m_280653_(this.f_96547_, Component.m_237110_("gui.hud_editor.position", pos[0], pos[1]), this.f_96543_ / 2, 31, MUTED);
        graphics.m_280653_(this.f_96547_, Component.m_237115_(NinjaHudLayout.areHudsEnabled() ? "gui.hud_editor.mode.normal" : "gui.hud_editor.mode.cinematic"), this.f_96543_ / 2, 49, NinjaHudLayout.areHudsEnabled() ? -7350618 : -18835);

        if (target == Target.INSPECT) {
            graphics.m_280653_(this.f_96547_, Component.m_237115_("hud.quavivel.inspect.credits"), this.f_96543_ / 2, this.f_96544_ - 16, MUTED);
        }

        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // Preview and drag work even when HUDs are disabled.
            int hx = clampX(Target.CHAKRA, NinjaHudLayout.x());
            int hy = clampY(Target.CHAKRA, NinjaHudLayout.y());
            NinjaHudLayout.set(hx, hy);
            OverlayQuavivelPlayerHud.renderPreview(graphics, player, partialTick, hx, hy);
            drawBounds(graphics, hx, hy, OverlayQuavivelPlayerHud.hudWidth(), OverlayQuavivelPlayerHud.hudHeight(), target == Target.CHAKRA ? LINE : 1155577934);

            // Stamina previews use a sample 70 of 100; the outline starts 1 px up and left and
            // spans 119 by 5 to enclose the 118 by 4 bar.
            int[] sp = staminaPos();
            OverlayNYCombatStatus.drawStaminaBar(graphics, sp[0], sp[1], 70, 100, false);
            drawBounds(graphics, sp[0] - 1, sp[1] - 1, 119, 5, target == Target.STAMINA ? LINE_ALT : 1151913952);

            int[] tp = textPos();
            OverlayNYCombatStatus.drawStaminaText(graphics, this.f_96547_, tp[0], tp[1], 70, 100, false);
            // Width of the sample "70/100" text, matching what drawStaminaText is given, sizes
            // both outline and hit box.
            int tw = this.f_96547_.m_92895_("70/100");
            drawBounds(graphics, tp[0] - 1, tp[1] - 1, tw + 1, 9, target == Target.TEXT ? LINE_ALT : 1151913952);

            int[] ip = inspectPos();
            OverlayTargetInspect.renderPreview(graphics, this.f_96547_, ip[0], ip[1]);
            drawBounds(graphics, ip[0], ip[1], inspectW(), inspectH(), target == Target.INSPECT ? LINE_ALT : 1151913952);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }


    private int[] currentPos() {
        return switch (target) {
            case CHAKRA -> new int[] { NinjaHudLayout.x(), NinjaHudLayout.y() };
            case STAMINA -> staminaPos();
            case TEXT -> textPos();
            case INSPECT -> inspectPos();
        };
    }

    /**
     * Unplaced inspect panels sit at OverlayTargetInspect's default, whose y depends on screen and
     * panel height; either way the result is clamped.
     */
    private int[] inspectPos() {
        int defX = OverlayTargetInspect.defaultX();
        int defY = OverlayTargetInspect.defaultY(this.f_96544_, this.inspectH());
        int x = InspectHudLayout.isPlaced() ? InspectHudLayout.x() : defX;
        int y = InspectHudLayout.isPlaced() ? InspectHudLayout.y() : defY;
        return new int[] { clampX(Target.INSPECT, x), clampY(Target.INSPECT, y) };
    }

    private int inspectW() {
        return OverlayTargetInspect.panelWidth(this.f_96547_, OverlayTargetInspect.previewSnapshot());
    }

    private int inspectH() {
        return OverlayTargetInspect.panelHeight(this.f_96547_, OverlayTargetInspect.previewSnapshot());
    }

    /**
     * Default text position centres the sample text over the 118-wide bar, 11 px above it; for a
     * 30 px text width, x is sp[0] + 44 and y is sp[1] - 11.
     */
    private int[] textPos() {
        int[] sp = staminaPos();
        int defX = sp[0] + (118 - this.f_96547_.m_92895_("70/100")) / 2;
        int defY = sp[1] - 11;
        int x = StaminaTextLayout.isPlaced() ? StaminaTextLayout.x() : defX;
        int y = StaminaTextLayout.isPlaced() ? StaminaTextLayout.y() : defY;
        return new int[] { clampX(Target.TEXT, x), clampY(Target.TEXT, y) };
    }

    /**
     * Stamina default comes from OverlayNYCombatStatus using the screen size, then is clamped.
     */
    private int[] staminaPos() {
        int x = StaminaBarLayout.isPlaced() ? StaminaBarLayout.x() : OverlayNYCombatStatus.defaultStaminaX(this.f_96543_);
        int y = StaminaBarLayout.isPlaced() ? StaminaBarLayout.y() : OverlayNYCombatStatus.defaultStaminaY(this.f_96544_);
        return new int[] { clampX(Target.STAMINA, x), clampY(Target.STAMINA, y) };
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (insideInspect((int) mouseX, (int) mouseY)) {
                target = Target.INSPECT;
                int[] ip = inspectPos();
                dragging = true;
                dragOffsetX = (int) mouseX - ip[0];
                dragOffsetY = (int) mouseY - ip[1];
                return true;
            }
            if (insideText((int) mouseX, (int) mouseY)) {
                target = Target.TEXT;
                int[] tp = textPos();
                dragging = true;
                dragOffsetX = (int) mouseX - tp[0];
                dragOffsetY = (int) mouseY - tp[1];
                return true;
            }
            if (insideStamina((int) mouseX, (int) mouseY)) {
                target = Target.STAMINA;
                int[] sp = staminaPos();
                dragging = true;
                dragOffsetX = (int) mouseX - sp[0];
                dragOffsetY = (int) mouseY - sp[1];
                return true;
            }
            if (insideChakra((int) mouseX, (int) mouseY)) {
                target = Target.CHAKRA;
                dragging = true;
                // Player-HUD offset uses the stored position, which rendering has already clamped.
                dragOffsetX = (int) mouseX - NinjaHudLayout.x();
                dragOffsetY = (int) mouseY - NinjaHudLayout.y();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging && button == 0) {
            // Subtracting the press offset keeps the grab point under the cursor; the result is
            // clamped before being stored.
            int nx = (int) mouseX - dragOffsetX;
            int ny = (int) mouseY - dragOffsetY;
            switch (target) {
                case CHAKRA -> NinjaHudLayout.set(clampX(Target.CHAKRA, nx), clampY(Target.CHAKRA, ny));
                case STAMINA -> StaminaBarLayout.set(clampX(Target.STAMINA, nx), clampY(Target.STAMINA, ny));
                case TEXT -> StaminaTextLayout.set(clampX(Target.TEXT, nx), clampY(Target.TEXT, ny));
                case INSPECT -> InspectHudLayout.set(clampX(Target.INSPECT, nx), clampY(Target.INSPECT, ny));
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Only the dragged element is saved on release; other elements keep whatever was last
        // saved.
        if (button == 0 && dragging) {
            dragging = false;
            saveTarget();
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // m_96638_() picks a 10 px step instead of 2; the first four key codes nudge left, right,
        // up and down.
        int step = m_96638_() ? 10 : 2;
        switch (keyCode) {
            case 263: move(-step, 0); return true;
            case 262: move(step, 0); return true;
            case 265: move(0, -step); return true;
            case 264: move(0, step); return true;
            // Mirrors the toggle and cycle buttons, with null checks because the buttons exist
            // only once their builder has run.
            case 72:
                NinjaHudLayout.toggleHudsEnabled();
                if (cinematicButton != null) {
                    cinematicButton.m_93666_(cinematicLabel());
                }
                return true;
            case 258:
                target = nextTarget(target);
                if (elementButton != null) {
                    elementButton.m_93666_(elementLabel());
                }
                return true;
            default:
                return super.m_7933_(keyCode, scanCode, modifiers);
        }
    }

    @Override
    public void m_7379_() {
        // Clamps, then saves all four layouts so positions changed through any path are kept,
        // before returning to the parent or falling back to the superclass close.
        clampCurrent(); NinjaHudLayout.save(); StaminaBarLayout.save(); StaminaTextLayout.save(); InspectHudLayout.save();
        if (f_96541_ != null && parent != null) f_96541_.m_91152_(parent); else super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }


    /**
     * Starts from the effective position, so nudging an unplaced element places it relative to its
     * default; each nudge is clamped and saved at once.
     */
    private void move(int dx, int dy) {
        switch (target) {
            case CHAKRA -> { NinjaHudLayout.set(clampX(Target.CHAKRA, NinjaHudLayout.x() + dx), clampY(Target.CHAKRA, NinjaHudLayout.y() + dy)); NinjaHudLayout.save(); }
            case STAMINA -> { int[] sp = staminaPos(); StaminaBarLayout.set(clampX(Target.STAMINA, sp[0] + dx), clampY(Target.STAMINA, sp[1] + dy)); StaminaBarLayout.save(); }
            case TEXT -> { int[] tp = textPos(); StaminaTextLayout.set(clampX(Target.TEXT, tp[0] + dx), clampY(Target.TEXT, tp[1] + dy)); StaminaTextLayout.save(); }
            case INSPECT -> { int[] ip = inspectPos(); InspectHudLayout.set(clampX(Target.INSPECT, ip[0] + dx), clampY(Target.INSPECT, ip[1] + dy)); InspectHudLayout.save(); }
        }
    }

    /**
     * Resets only the selected layout, then re-clamps; the reset is saved on close or on a later
     * nudge or drag.
     */
    private void resetTarget() {
        switch (target) {
            case CHAKRA -> NinjaHudLayout.reset();
            case STAMINA -> StaminaBarLayout.reset();
            case TEXT -> StaminaTextLayout.reset();
            case INSPECT -> InspectHudLayout.reset();
        }
        clampCurrent();
    }

    private void saveTarget() {
        switch (target) {
            case CHAKRA -> NinjaHudLayout.save();
            case STAMINA -> StaminaBarLayout.save();
            case TEXT -> StaminaTextLayout.save();
            case INSPECT -> InspectHudLayout.save();
        }
    }

    /**
     * Clamps the player HUD always and the stamina bar only once placed, so an unplaced bar keeps
     * following its default.
     */
    private void clampCurrent() {
        NinjaHudLayout.set(clampX(Target.CHAKRA, NinjaHudLayout.x()), clampY(Target.CHAKRA, NinjaHudLayout.y()));
        if (StaminaBarLayout.isPlaced()) StaminaBarLayout.set(clampX(Target.STAMINA, StaminaBarLayout.x()), clampY(Target.STAMINA, StaminaBarLayout.y()));
    }

    private boolean insideChakra(int mouseX, int mouseY) {
        int x = NinjaHudLayout.x(); int y = NinjaHudLayout.y();
        return mouseX >= x && mouseX < x + OverlayQuavivelPlayerHud.hudWidth() && mouseY >= y && mouseY < y + OverlayQuavivelPlayerHud.hudHeight();
    }

    private boolean insideStamina(int mouseX, int mouseY) {
        int[] sp = staminaPos();
        // Box spans the bar's outline horizontally and from 11 px above the bar to 1 px below it,
        // covering the default text area too.
        return mouseX >= sp[0] - 1 && mouseX < sp[0] + 119 && mouseY >= sp[1] - 11 && mouseY < sp[1] + 4 + 1;
    }

    private boolean insideText(int mouseX, int mouseY) {
        int[] tp = textPos();
        int tw = this.f_96547_.m_92895_("70/100");
        return mouseX >= tp[0] - 1 && mouseX < tp[0] + tw + 1 && mouseY >= tp[1] - 1 && mouseY < tp[1] + 9;
    }

    private boolean insideInspect(int mouseX, int mouseY) {
        int[] ip = inspectPos();
        return mouseX >= ip[0] && mouseX < ip[0] + inspectW() && mouseY >= ip[1] && mouseY < ip[1] + inspectH();
    }


    private int clampX(Target t, int value) {
        // Width per element: player HUD from its overlay, bar 118, text the sample width, inspect
        // from the preview panel.
        int w = switch (t) { case CHAKRA -> OverlayQuavivelPlayerHud.hudWidth(); case STAMINA -> 118; case TEXT -> this.f_96547_.m_92895_("70/100"); case INSPECT -> inspectW(); };
        // Keeps the box inside the screen; Math.max stops the upper bound going negative, so an
        // element wider than the screen pins to 0. With width 427 and w 118, x stays in 0..309.
        return Mth.m_14045_(value, 0, Math.max(0, this.f_96543_ - w));
    }

    private int clampY(Target t, int value) {
        int h = switch (t) { case CHAKRA -> OverlayQuavivelPlayerHud.hudHeight(); case STAMINA -> 4; case TEXT -> 9; case INSPECT -> inspectH(); };
        return Mth.m_14045_(value, 0, Math.max(0, this.f_96544_ - h));
    }

    /**
     * Draws a 1 px frame just outside the rectangle; top and bottom rows span x - 1 to x + w + 1,
     * so the corners are filled and the side columns need only cover y to y + h.
     */
    private void drawBounds(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        graphics.m_280509_(x - 1, y - 1, x + w + 1, y, color);
        graphics.m_280509_(x - 1, y + h, x + w + 1, y + h + 1, color);
        graphics.m_280509_(x - 1, y, x, y + h, color);
        graphics.m_280509_(x + w, y, x + w + 1, y + h, color);
    }
}
