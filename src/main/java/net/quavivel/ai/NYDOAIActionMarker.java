/*
 * Names one tick offset inside an action. Ordering compares tickOffset only, so two markers with
 * equal offsets but different ids compare as 0 even though record equality tells them apart.
 */
package net.quavivel.ai;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public record NYDOAIActionMarker(ResourceLocation id, int tickOffset)
        implements Comparable<NYDOAIActionMarker> {
    public NYDOAIActionMarker {
        Objects.requireNonNull(id, "id");
        if (tickOffset < 0) throw new IllegalArgumentException("tickOffset cannot be negative");
    }

    @Override
    public int compareTo(NYDOAIActionMarker other) {
        return Integer.compare(tickOffset, other.tickOffset);
    }
}
