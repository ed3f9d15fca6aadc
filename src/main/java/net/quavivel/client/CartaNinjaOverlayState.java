/*
 * Holds the open state, selected tab and drag offset of a movable overlay panel in static fields,
 * so every caller shares one instance of that state. The panel stays open only while the client
 * has a player and a level, has no screen open, and PlayerTracker reports the player as a ninja;
 * each isOpen call re-checks this and closes the panel if it fails. A renderer is expected to call
 * updateMouse every frame with the panel's placement. That call turns left-button edges into
 * clicks on the close box or tab boxes, or into drags of the header.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.quavivel.PlayerTracker;

import org.lwjgl.glfw.GLFW;

public final class CartaNinjaOverlayState {

    /**
     * Only isOpen reads this flag, and that check can clear it, so callers should go through
     * isOpen rather than trust a stale true.
     */
    private static boolean open;
    private static int tab;
    private static int offsetX;
    private static int offsetY;

    /**
     * Drag bookkeeping: the mouse position and offsets at press time, plus the previous frame's
     * button state, used for edge detection.
     */
    private static boolean dragging;
    private static boolean leftWasDown;
    private static int dragStartMouseX;
    private static int dragStartMouseY;
    private static int dragStartOffsetX;
    private static int dragStartOffsetY;

    private CartaNinjaOverlayState() {}

    /**
     * Has a side effect: if the flag is set but the preconditions now fail, the panel is closed
     * before false is returned.
     */
    public static boolean isOpen() {
        Minecraft mc = Minecraft.m_91087_();
        if (!open) {
            return false;
        }
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null || !PlayerTracker.isNinja(mc.f_91074_)) {
            close();
            return false;
        }
        return true;
    }

    public static void toggle() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null || !PlayerTracker.isNinja(mc.f_91074_)) {
            close();
            return;
        }
        setOpen(!open);
    }

    public static void close() {
        setOpen(false);
    }

    /**
     * Every open or close cancels any drag and resets the edge detector, so a held button is not
     * read as a fresh click. Closing also resets the tab to 0. Any Throwable from the
     * mouse-handler calls is swallowed, so the state change still takes effect.
     */
    private static void setOpen(boolean value) {
        Minecraft mc = Minecraft.m_91087_();
        open = value;
        dragging = false;
        leftWasDown = false;
        if (!open) {
            tab = 0;
        }
        try {
            if (mc.f_91067_ != null && mc.f_91080_ == null) {
                if (open) {
                    mc.f_91067_.m_91602_();
                } else if (mc.m_91302_()) {
                    mc.f_91067_.m_91601_();
                }
            }
        } catch (Throwable ignored) {}
    }

    public static int offsetX() {
        return offsetX;
    }

    public static int offsetY() {
        return offsetY;
    }

    public static int tab() {
        return tab;
    }

    /**
     * Cycles through the three tabs: 0, then 1, then 2, then back to 0.
     */
    public static void nextTab() {
        tab = (tab + 1) % 3;
    }

    /**
     * The rectangles are given in the panel's native units, and insideNative scales each one by
     * scale and shifts it by left and top. width and height are the GUI-space size that the raw
     * cursor position is mapped into.
     */
    public static void updateMouse(Minecraft mc, int width, int height, int left, int top, int panelW, int panelH, float scale) {
        if (!isOpen() || mc == null || mc.m_91268_() == null) {
            return;
        }

        long window = mc.m_91268_().m_85439_();
        // Converts window pixels into GUI units; Math.max guards against a zero-sized window.
        double guiScaleX = (double) width / Math.max(1, mc.m_91268_().m_85443_());
        double guiScaleY = (double) height / Math.max(1, mc.m_91268_().m_85444_());
        int mouseX = (int) Math.round(mc.f_91067_.m_91589_() * guiScaleX);
        int mouseY = (int) Math.round(mc.f_91067_.m_91594_() * guiScaleY);
        boolean leftDown = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // The press and release edges are derived by comparing with leftWasDown, which is updated
        // only at the end of this method.
        boolean justPressed = leftDown && !leftWasDown;
        boolean justReleased = !leftDown && leftWasDown;

        if (justPressed) {
            // The close box is tested first, so a click there closes the panel and never starts a
            // drag.
            if (insideNative(mouseX, mouseY, left, top, scale, 762, 448, 804, 474)) {
                close();
                return;
            }

            int clickedTab = clickedTab(mouseX, mouseY, left, top, scale);
            if (clickedTab >= 0) {
                tab = clickedTab;
            } else if (insideNative(mouseX, mouseY, left, top, scale, 0, 0, 853, 92)) {
                dragging = true;
                dragStartMouseX = mouseX;
                dragStartMouseY = mouseY;
                dragStartOffsetX = offsetX;
                dragStartOffsetY = offsetY;
            }
        }

        if (dragging && leftDown) {
            // While dragging, the offset is held within half the screen in each direction. For
            // example, with width 400 the offset stays within -200..200.
            offsetX = clamp(dragStartOffsetX + (mouseX - dragStartMouseX), -width / 2, width / 2);
            offsetY = clamp(dragStartOffsetY + (mouseY - dragStartMouseY), -height / 2, height / 2);
        }

        if (justReleased) {
            dragging = false;
            // On release, the panel is pulled back fully on screen. For example, with width 400
            // and panelW 300, offsetX is limited to -50..50.
            clampInside(width, height, panelW, panelH);
        }

        // The pressed state of two of the options' key mappings is forced to false every frame
        // while the panel is open.
        mc.f_91066_.f_92096_.m_7249_(false);
        mc.f_91066_.f_92095_.m_7249_(false);
        leftWasDown = leftDown;
    }

    private static int clickedTab(int mouseX, int mouseY, int left, int top, float scale) {
        int[][] boxes = {
            {488, 448, 562, 470},
            {583, 448, 650, 470},
            {672, 448, 742, 470}
        };
        for (int i = 0; i < boxes.length; i++) {
            int[] b = boxes[i];
            if (insideNative(mouseX, mouseY, left, top, scale, b[0], b[1], b[2], b[3])) {
                return i;
            }
        }
        return -1;
    }

    private static boolean insideNative(int mouseX, int mouseY, int left, int top, float scale, int x1, int y1, int x2, int y2) {
        // For example, with left 10, x1 762 and scale 0.5, the box's left edge is at 10 + 381 =
        // 391. The bounds are inclusive on all sides.
        int sx1 = left + Math.round(x1 * scale);
        int sy1 = top + Math.round(y1 * scale);
        int sx2 = left + Math.round(x2 * scale);
        int sy2 = top + Math.round(y2 * scale);
        return mouseX >= sx1 && mouseX <= sx2 && mouseY >= sy1 && mouseY <= sy2;
    }

    private static void clampInside(int width, int height, int panelW, int panelH) {
        // If the panel is larger than the screen, the limit becomes 0 and the panel is centred.
        int maxX = Math.max(0, (width - panelW) / 2);
        int maxY = Math.max(0, (height - panelH) / 2);
        offsetX = clamp(offsetX, -maxX, maxX);
        offsetY = clamp(offsetY, -maxY, maxY);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
