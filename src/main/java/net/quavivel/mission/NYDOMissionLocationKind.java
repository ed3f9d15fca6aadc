/*
 * Location kinds for mission objectives. parse trims and upper-cases its input, so " biome " gives
 * BIOME, while null or unknown text gives COORDINATE. id() returns the lower-case name.
 */
package net.quavivel.mission;

import java.util.Locale;

public enum NYDOMissionLocationKind {
    COORDINATE, DIMENSION, BIOME, STRUCTURE;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static NYDOMissionLocationKind parse(String value) {
        if (value == null) return COORDINATE;
        try {
            return NYDOMissionLocationKind.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return COORDINATE;
        }
    }
}
