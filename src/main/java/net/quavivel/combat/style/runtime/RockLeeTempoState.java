/*
 * Tracks a tempo count clamped to 0–6 that drains by one step at a time once a deadline passes,
 * with tick driving the decay.
 */
package net.quavivel.combat.style.runtime;

public final class RockLeeTempoState implements CombatStyleRuntimeState {
    private int tempo;
    private long decayAt;

    public int tempo() {
        return tempo;
    }

    public void change(int amount, long gameTime) {
        tempo = Math.max(0, Math.min(6, tempo + amount));
        // A gain delays decay by 40 and a loss by 24; change(+2, 100) from 0 gives tempo 2 with
        // decayAt 140, and reaching 0 resets decayAt to 0.
        decayAt = tempo == 0 ? 0L : gameTime + (amount > 0 ? 40L : 24L);
    }

    @Override
    public void clear() {
        tempo = 0;
        decayAt = 0L;
    }

    @Override
    public void tick(long gameTime) {
        if (tempo > 0 && gameTime >= decayAt) {
            tempo--;
            // After the first step, each further step comes 20 after the previous one until tempo
            // reaches 0.
            decayAt = tempo > 0 ? gameTime + 20L : 0L;
        }
    }
}
