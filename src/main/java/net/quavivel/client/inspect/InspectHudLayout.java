/*
 * Exposes the target inspect panel's HUD placement through static calls. Each call forwards to one
 * shared PlacedHudPosition named after quavivel_inspect_hud.properties, so every caller reads and
 * changes the same state.
 */
package net.quavivel.client.inspect;

import net.quavivel.client.PlacedHudPosition;

/** Where the player placed the target inspect panel in the HUD editor (config/quavivel_inspect_hud.properties). */
public final class InspectHudLayout {
    private static final PlacedHudPosition POSITION = new PlacedHudPosition("quavivel_inspect_hud.properties", "target inspect panel");

    /**
     * Private and empty, so the class is never instantiated and is used only through its static
     * methods.
     */
    private InspectHudLayout() {
    }

    public static boolean isPlaced() {
        return POSITION.isPlaced();
    }

    public static int x() {
        return POSITION.x();
    }

    public static int y() {
        return POSITION.y();
    }

    public static void set(int newX, int newY) {
        POSITION.set(newX, newY);
    }

    public static void reset() {
        POSITION.reset();
    }

    public static void save() {
        POSITION.save();
    }
}
