/*
 * Static front for one PlacedHudPosition that holds the stamina text's placement; every method
 * delegates to it, so loading is lazy and set() or reset() reach the disk only after save().
 */
package net.quavivel.client;

/** Where the player placed the stamina text in the HUD editor (config/quavivel_stamina_text.properties). */
public final class StaminaTextLayout {
    private static final PlacedHudPosition POSITION = new PlacedHudPosition("quavivel_stamina_text.properties", "stamina text");

    private StaminaTextLayout() {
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
