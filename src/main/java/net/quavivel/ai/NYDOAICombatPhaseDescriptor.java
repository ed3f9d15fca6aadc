/*
 * Value type for one combat phase. It holds an id, the health ratio at or below which the phase is
 * entered, and the ratio above which a held phase is released. It is validated so that 0 <= enter
 * <= exit <= 1.
 */
package net.quavivel.ai;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public record NYDOAICombatPhaseDescriptor(ResourceLocation id, double enterAtHealthRatio,
                                          double exitAboveHealthRatio) {
    public NYDOAICombatPhaseDescriptor(ResourceLocation id, double enterAtHealthRatio) {
        // Default hysteresis of 0.05, capped at 1. Entering at 0.5 exits above 0.55; entering at
        // 0.98 exits above 1.0, so the phase is never released by health alone.
        this(id, enterAtHealthRatio, Math.min(1.0, enterAtHealthRatio + 0.05));
    }

    public NYDOAICombatPhaseDescriptor {
        Objects.requireNonNull(id, "id");
        if (!Double.isFinite(enterAtHealthRatio) || enterAtHealthRatio < 0.0 || enterAtHealthRatio > 1.0) {
            throw new IllegalArgumentException("enterAtHealthRatio must be between zero and one");
        }
        if (!Double.isFinite(exitAboveHealthRatio) || exitAboveHealthRatio < enterAtHealthRatio
            || exitAboveHealthRatio > 1.0) {
            throw new IllegalArgumentException("exitAboveHealthRatio must be between the entry threshold and one");
        }
    }
}
