/*
 * Picks the phase whose entry threshold is the smallest one still at or above the health ratio. It
 * then applies hysteresis so the held phase survives small health recoveries. Invalid input or no
 * matching phase gives null.
 */
package net.quavivel.ai;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Selects the lowest health threshold at or above current health, keeping the current phase until its exit threshold. */
public final class NYDOAICombatPhaseSelector {
    private NYDOAICombatPhaseSelector() {}

    @Nullable
    public static ResourceLocation select(Iterable<NYDOAICombatPhaseDescriptor> phases, double healthRatio,
                                          int evaluationLimit) {
        return select(phases, healthRatio, null, evaluationLimit);
    }

    @Nullable
    public static ResourceLocation select(Iterable<NYDOAICombatPhaseDescriptor> phases, double healthRatio,
                                          @Nullable ResourceLocation current, int evaluationLimit) {
        Objects.requireNonNull(phases, "phases");
        // Out-of-range or non-finite health, or a limit below 1, returns null, which makes the
        // coordinator clear any held phase.
        if (!Double.isFinite(healthRatio) || healthRatio < 0.0 || healthRatio > 1.0 || evaluationLimit < 1) return null;
        NYDOAICombatPhaseDescriptor selected = null;
        NYDOAICombatPhaseDescriptor currentDescriptor = null;
        int evaluated = 0;
        for (NYDOAICombatPhaseDescriptor candidate : phases) {
            // The limit counts every element read, null entries included. The held phase is
            // recognised only if it appears within that limit.
            if (evaluated++ >= evaluationLimit) break;
            if (candidate == null) continue;
            if (candidate.id().equals(current)) currentDescriptor = candidate;
            // Health exactly at a threshold already belongs to that lower phase; on equal thresholds the first one wins.
            if (healthRatio > candidate.enterAtHealthRatio()) continue;
            if (selected == null || candidate.enterAtHealthRatio() < selected.enterAtHealthRatio()) selected = candidate;
        }
        // Keeps the current phase while health stays at or below its exit threshold, unless a
        // phase with a lower entry threshold now matches. With A at 0.5/0.55 and B at 0.25/0.30:
        // holding A at 0.53 keeps A though nothing matches, at 0.56 the result is null, and at 0.2
        // B wins.
        if (currentDescriptor != null && healthRatio <= currentDescriptor.exitAboveHealthRatio()
            && (selected == null || selected.enterAtHealthRatio() >= currentDescriptor.enterAtHealthRatio())) {
            return currentDescriptor.id();
        }
        return selected == null ? null : selected.id();
    }
}
