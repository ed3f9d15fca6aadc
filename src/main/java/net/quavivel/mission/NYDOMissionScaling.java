/*
 * Adjusts objective counts and rewards to the player's ninja level, from a mission's base values
 * and its rank's reward scale. Admin-sourced missions are returned exactly as defined.
 */
package net.quavivel.mission;

public final class NYDOMissionScaling {
    private NYDOMissionScaling() {
    }

    public static int required(double ninjaLevel, NYDOMissionDefinition mission, NYDOMissionObjectiveDefinition objective) {
        int base = objective.requiredAmount();
        if (mission.source() == NYDOMissionSource.ADMIN) return base;

        int level = Math.max(0, (int) Math.floor(ninjaLevel));
        int bonus = switch (objective.type()) {
            // A single-target kill at rank A or any later rank gets no bonus. Otherwise there is
            // one extra kill per 20 whole levels, capped at 5, so level 47.9 floors to 47 and adds
            // 2.
            case KILL -> base == 1 && mission.rank().ordinal() >= NinjaMissionRank.A.ordinal()
                    ? 0 : Math.min(5, level / 20);
            // One extra item per 25 levels, capped at 6: level 60 adds 2.
            case FETCH -> Math.min(6, level / 25);
            case LOCATION, ESCORT, DIALOGUE -> 0;
        };
        return Math.max(1, base + bonus);
    }

    public static double ninjaXp(double ninjaLevel, NYDOMissionDefinition mission) {
        if (mission.source() == NYDOMissionSource.ADMIN) return mission.rewardNinjaXp();
        // Adds 1.8 XP per level before scaling. For example, base 45 at level 10 becomes (45 + 18)
        // × rank scale, rounded.
        return Math.round((mission.rewardNinjaXp() + Math.max(0, ninjaLevel) * 1.8) * mission.rank().rewardScale());
    }

    public static long ryo(double ninjaLevel, NYDOMissionDefinition mission) {
        if (mission.source() == NYDOMissionSource.ADMIN) return mission.rewardRyo();
        long raw = Math.round((mission.rewardRyo() + Math.max(0, ninjaLevel) * 35.0) * mission.rank().rewardScale());
        // Rounds down to a multiple of 100, with a floor of 100. A raw 1,399 becomes 1,300, and a
        // raw 50 becomes 100.
        return Math.max(100L, (raw / 100L) * 100L);
    }
}
