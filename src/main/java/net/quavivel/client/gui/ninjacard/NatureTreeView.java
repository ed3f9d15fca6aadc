/*
 * Holds mutable zoom, pan, selection, hover and open-time state for a nature tree view. Zoom is
 * clamped on every change, but pan only when clampPan is called.
 */
package net.quavivel.client.gui.ninjacard;

public final class NatureTreeView {
    public static final float MIN_ZOOM = 0.65F;
    public static final float MAX_ZOOM = 2.20F;

    public float zoom = 1.0F;
    public float panX = 0.0F;
    public float panY = 0.0F;
    public String selectedId = null;
    public String hoveredId = null;
    public long openedAt = 0L;

    /**
     * Resets zoom and pan only; selection, hover and openedAt are kept.
     */
    public void reset() {
        this.zoom = 1.0F;
        this.panX = 0.0F;
        this.panY = 0.0F;
    }

    public void addZoom(float delta) {
        // Adding 0.5 to a zoom of 2.1 gives 2.20, the upper limit.
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, this.zoom + delta));
    }

    public void addPan(float dx, float dy) {
        this.panX += dx;
        this.panY += dy;
    }

    /**
     * Limits each pan axis to the symmetric range from -max to +max; a pan of 50 with maxX 30
     * becomes 30.
     */
    public void clampPan(float maxX, float maxY) {
        this.panX = Math.max(-maxX, Math.min(maxX, this.panX));
        this.panY = Math.max(-maxY, Math.min(maxY, this.panY));
    }
}
