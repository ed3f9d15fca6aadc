/*
 * Defines the five kinds of mission objective. Each kind maps to a lower-case id and to a
 * translation key built from that id. parse turns stored or typed text back into a kind.
 */
package net.quavivel.mission;

import java.util.Locale;

public enum NYDOMissionObjectiveType {
    KILL,
    FETCH,
    LOCATION,
    ESCORT,
    DIALOGUE;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "mission.quavivel.objective." + id();
    }

    /**
     * An exact constant name matches in any letter case after trimming. Failing that, the listed
     * aliases are tried. Null or any unknown text falls back to KILL, so this never throws.
     */
    public static NYDOMissionObjectiveType parse(String value) {
        if (value == null) return KILL;
        try {
            return valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return switch (value.trim().toLowerCase(Locale.ROOT)) {
                case "item", "items", "delivery" -> FETCH;
                case "explore", "exploration", "biome", "structure", "coordinate", "dimension" -> LOCATION;
                case "talk", "dialog" -> DIALOGUE;
                default -> KILL;
            };
        }
    }
}
