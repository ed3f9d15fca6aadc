/*
 * Contract for per-owner style state that can be reset, and advanced by a time value.
 */
package net.quavivel.combat.style.runtime;

public interface CombatStyleRuntimeState {
    void clear();

    void tick(long gameTime);
}
