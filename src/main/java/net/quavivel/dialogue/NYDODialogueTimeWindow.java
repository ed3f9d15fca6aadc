/*
 * Filters by day or night from a world time value for NYDODialogueAvailability; parse returns ANY
 * for a null or unknown name, so bad saved data leaves a dialogue unrestricted by time.
 */
package net.quavivel.dialogue;

public enum NYDODialogueTimeWindow {
    ANY,
    DAY,
    NIGHT;

    public boolean matches(long dayTime) {
        // floorMod keeps the value in 0 to 23999 even for negative times; ticks below 12000 count
        // as day, e.g. 30000 gives 6000, which is day.
        long time = Math.floorMod(dayTime, 24_000L);
        boolean day = time < 12_000L;
        return this == ANY || this == DAY && day || this == NIGHT && !day;
    }

    public static NYDODialogueTimeWindow parse(String value) {
        try {
            return valueOf(value);
        } catch (IllegalArgumentException | NullPointerException ignored) {
            return ANY;
        }
    }
}
