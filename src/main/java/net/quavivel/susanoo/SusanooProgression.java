/*
 * Maps each SusanooPhase to the cumulative XP needed to reach it, and reports which phase a given
 * XP total unlocks, with WINGED optionally withheld.
 */
package net.quavivel.susanoo;

import java.util.EnumMap;

/** Cumulative XP thresholds for one Susanoo profile; each threshold is at least the previous one. */
public final class SusanooProgression {
    public static final SusanooProgression STANDARD = new SusanooProgression(0, 100, 300, 750, 1500, 1500);
    public static final SusanooProgression SASUKE = new SusanooProgression(0, 100, 300, 750, 1000, 1500);

    private final EnumMap<SusanooPhase, Integer> thresholds = new EnumMap<>(SusanooPhase.class);

    public SusanooProgression(int cage, int skeleton, int clothed, int armored,
            int humanoid, int winged) {
        int previous = 0;
        int[] values = { cage, skeleton, clothed, armored, humanoid, winged };
        SusanooPhase[] phases = SusanooPhase.values();
        for (int i = 0; i < phases.length; i++) {
            // Values pair with SusanooPhase.values() by position and are clamped so they never
            // fall. Passing (0, 100, 50, ...) stores 100 for CLOTHED, and a negative cage value
            // becomes 0.
            int value = Math.max(previous, values[i]);
            thresholds.put(phases[i], value);
            previous = value;
        }
    }

    public int requiredXp(SusanooPhase phase) {
        return thresholds.getOrDefault(phase, 0);
    }

    public int maxXp() { return requiredXp(SusanooPhase.WINGED); }

    public SusanooPhase highestUnlocked(int xp, boolean wingedAllowed) {
        SusanooPhase unlocked = SusanooPhase.CAGE;
        for (SusanooPhase phase : SusanooPhase.values()) {
            // Break, not skip: with STANDARD and 1500 XP, false gives HUMANOID, and true gives
            // WINGED because both need 1500.
            if (phase == SusanooPhase.WINGED && !wingedAllowed) break;
            if (xp >= requiredXp(phase)) unlocked = phase;
        }
        return unlocked;
    }
}
