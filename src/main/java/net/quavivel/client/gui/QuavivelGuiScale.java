/*
 * Computes scale factors and positions for centring fixed-size content on screens of any size,
 * plus a cursor scale that shrinks on small screens and large GUI scales.
 */
package net.quavivel.client.gui;

import net.minecraft.util.Mth;

public final class QuavivelGuiScale {
    private static final float MIN_SCALE = 0.48F;

    public static float fit(int screenWidth, int screenHeight, int contentWidth, int contentHeight) {
        return fit(screenWidth, screenHeight, contentWidth, contentHeight, 1F);
    }

    /**
     * Takes the tighter axis ratio after a 12 px margin, clamped to 0.48..max(0.48, maxScale);
     * screen 427x240 with content 500x300 gives min(415/500, 228/300) = 0.76.
     */
    public static float fit(int screenWidth, int screenHeight, int contentWidth, int contentHeight, float maxScale) {
        float availableW = Math.max(1F, screenWidth - 12F);
        float availableH = Math.max(1F, screenHeight - 12F);
        float scale = Math.min(availableW / Math.max(1F, contentWidth), availableH / Math.max(1F, contentHeight));
        return Mth.m_14036_(scale, MIN_SCALE, Math.max(MIN_SCALE, maxScale));
    }

    public static int logicalX(int screenWidth, float scale, int contentWidth, int localX) {
        // Centres content in the scaled space: at width 427 and scale 0.76, (561.8 - 500) / 2
        // gives about 31 before adding localX.
        return Math.round((screenWidth / Math.max(MIN_SCALE, scale) - contentWidth) * 0.5F + localX);
    }

    public static int logicalY(int screenHeight, float scale, int contentHeight, int localY) {
        return Math.round((screenHeight / Math.max(MIN_SCALE, scale) - contentHeight) * 0.5F + localY);
    }

    public static int screen(int logical, float scale) {
        return Math.round(logical * scale);
    }

    public static int size(int logicalSize, float scale) {
        return Math.max(1, Math.round(logicalSize * scale));
    }

    public static float combatCursorScale(int guiWidth, int guiHeight, double guiScale) {
        // Shrink the cursor on small screens and on large GUI scales.
        float screenFit = Mth.m_14036_(Math.min(guiWidth / 427F, guiHeight / 240F), 0.74F, 1F);
        float guiFit = guiScale >= 4D ? 0.82F : guiScale >= 3D ? 0.90F : 1F;
        return screenFit * guiFit;
    }

    private QuavivelGuiScale() {
    }
}
