/*
 * Holds at most one state object per state class for one owner, and forwards clear and tick to
 * each stored state in insertion order.
 */
package net.quavivel.combat.style.runtime;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class CombatStyleRuntimeStates {
    private final Map<Class<? extends CombatStyleRuntimeState>, CombatStyleRuntimeState> states = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends CombatStyleRuntimeState> T getOrCreate(Class<T> type, Supplier<T> factory) {
        // The factory runs only when the class has no entry yet; later calls return the stored
        // instance even if they pass a different factory.
        CombatStyleRuntimeState state = states.computeIfAbsent(type, ignored -> factory.get());
        return type.cast(state);
    }

    public void clear() {
        states.values().forEach(CombatStyleRuntimeState::clear);
        // Each state is cleared before the map drops it, so instances still held by callers are
        // reset as well.
        states.clear();
    }

    public void tick(long gameTime) {
        states.values().forEach(state -> state.tick(gameTime));
    }
}
