package com.solrilor.symbiote.ability;

import java.util.HashSet;
import java.util.Set;

/** Walk seizure steers a host through a navigator mob; this keeps the ids of the live navigators. */
public final class WalkSeizure {
    private static final Set<Integer> NAVIGATORS = new HashSet<>();

    private WalkSeizure() {}

    /**
     * Entity ids are valid only for the current session, so they are never saved.
     */
    public static boolean isNavigator(int entityId) {
        return NAVIGATORS.contains(entityId);
    }
}
