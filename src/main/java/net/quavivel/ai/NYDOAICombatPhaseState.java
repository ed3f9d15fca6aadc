/*
 * Holds the actor's current combat phase id, where null means no phase.
 */
package net.quavivel.ai;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public final class NYDOAICombatPhaseState {
    @Nullable
    private ResourceLocation current;

    public boolean transitionTo(@Nullable ResourceLocation next) {
        // Returns true only on a real change, null included, which lets the coordinator fire its
        // listener once per transition.
        if (Objects.equals(current, next)) return false;
        this.current = next;
        return true;
    }

    public void reset() {
        current = null;
    }

    @Nullable
    public ResourceLocation current() {
        return current;
    }
}
