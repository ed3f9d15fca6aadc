/*
 * Runs one phase update for an actor. It computes the health ratio, asks NYDOAICombatPhaseSelector
 * for the phase, stores the answer in the runtime's phase state, and calls the listener only when
 * the stored phase really changes.
 */
package net.quavivel.ai;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/** Selects the combat phase from the actor's health and notifies the listener when the phase changes. */
public final class NYDOAICombatPhaseCoordinator {
    private NYDOAICombatPhaseCoordinator() {}

    public static void update(Mob actor, NYDOAIRuntime runtime, Iterable<NYDOAICombatPhaseDescriptor> phases,
                              Listener listener) {
        Objects.requireNonNull(actor, "actor");
        Objects.requireNonNull(runtime, "runtime");
        Objects.requireNonNull(phases, "phases");
        Objects.requireNonNull(listener, "listener");
        ResourceLocation previous = runtime.combatPhase().current();
        // Health over max health, with max floored at 1 to avoid dividing by zero, then clamped to
        // 0..1 and treated as full if not finite. For example, 30 of 120 gives 0.25.
        ResourceLocation next = NYDOAICombatPhaseSelector.select(phases,
                NYDOAIConfigBounds.ratio(actor.m_21223_() / Math.max(1.0, actor.m_21233_()), 1.0),
                previous, runtime.profile().maxUtilityEvaluations());
        // Either argument to the listener may be null, for example when health rises above every
        // threshold.
        if (runtime.combatPhase().transitionTo(next)) listener.onChanged(previous, next);
    }

    @FunctionalInterface
    public interface Listener { void onChanged(@Nullable ResourceLocation previous, @Nullable ResourceLocation next); }
}
