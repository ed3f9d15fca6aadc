package net.quavivel.mission;

import java.util.Locale;

/**
 * Where a mission comes from: the built-in single-player set or the admin-authored content. The
 * order is the order of the mission-list sections.
 */
public enum NYDOMissionSource {
    SINGLEPLAYER,
    ADMIN;

    /**
     * The root locale keeps the key the same in any system language, e.g. ADMIN gives
     * gui.quavivel.mission.source.admin.
     */
    public String translationKey() {
        return "gui.quavivel.mission.source." + name().toLowerCase(Locale.ROOT);
    }
}
