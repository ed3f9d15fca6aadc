// Stand-in for net.minecraft.advancements.AdvancementProgress (Minecraft 1.20.1): which criteria of one advancement a
// player has met.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
    /**
     * Met flags only; vanilla also stores when each criterion was met.
     */
    private final Map<String, Boolean> criteria = new LinkedHashMap<>();
    private String[][] requirements = new String[0][];

    /** update(requirements): adopts the advancement's criteria, keeping progress on those that remain */
    public void m_8198_(String[][] requirements) {
        this.requirements = requirements;
        Map<String, Boolean> old = new LinkedHashMap<>(criteria);
        criteria.clear();
        for (String[] group : requirements) {
            for (String name : group) criteria.put(name, old.getOrDefault(name, false));
        }
    }

    /** isDone: every requirement group has a met criterion */
    public boolean m_8193_() {
        if (requirements.length == 0) return false;
        for (String[] group : requirements) {
            boolean met = false;
            for (String name : group) met |= criteria.getOrDefault(name, false);
            if (!met) return false;
        }
        return true;
    }


    /** grantProgress: true when the criterion was newly met */
    public boolean m_8196_(String criterion) {
        if (!criteria.containsKey(criterion) || criteria.get(criterion)) return false;
        criteria.put(criterion, true);
        return true;
    }

    /** revokeProgress: true when the criterion was met before */
    public boolean m_8209_(String criterion) {
        if (!criteria.getOrDefault(criterion, false)) return false;
        criteria.put(criterion, false);
        return true;
    }

    /** getRemainingCriteria (a copy) */
    public Iterable<String> m_8219_() {
        List<String> result = new ArrayList<>();
        criteria.forEach((k, v) -> { if (!v) result.add(k); });
        return result;
    }

    /** getCompletedCriteria (a copy) */
    public Iterable<String> m_8220_() {
        List<String> result = new ArrayList<>();
        criteria.forEach((k, v) -> { if (v) result.add(k); });
        return result;
    }
}
