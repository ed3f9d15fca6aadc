/*
 * Keeps an accumulated threat amount per attacker UUID, at most sixteen entries. add sums damage,
 * decay shrinks amounts exponentially by elapsed seconds and forgets stale entries, and highest
 * resolves each UUID through the server level, pruning entries that are not living, alive and
 * present before choosing the largest allowed amount. Timestamps are the caller's ticks.
 */
package net.quavivel.ai;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Small threat memory keyed by entity UUID, capped at MAX_ENTRIES. */
public final class NYDOAIThreatMemory {
    private static final int MAX_ENTRIES = 16;
    private final Map<UUID, Threat> threats = new HashMap<>();

    /**
     * Null sources and non-positive or non-finite amounts are ignored; a repeat attacker sums its
     * amount and refreshes lastUpdate but keeps lastDecay.
     */
    public void add(LivingEntity source, float amount, long now) {
        if (source == null || amount <= 0F || !Float.isFinite(amount)) {
            return;
        }
        // Eviction applies only to a new UUID, so the map never grows past sixteen entries.
        if (threats.size() >= MAX_ENTRIES && !threats.containsKey(source.m_20148_())) {
            removeLowest();
        }
        threats.compute(source.m_20148_(), (id, old) -> {
            if (old == null) {
                return new Threat(amount, now, now);
            }
            old.amount += amount;
            old.lastUpdate = now;
            return old;
        });
    }

    /**
     * Entries idle longer than forgetAfterTicks are dropped before decay; otherwise, e.g.
     * multiplier 0.5 over 40 ticks gives a factor of 0.25, turning 8 into 2, and anything under
     * 0.01 is removed.
     */
    public void decay(long now, long forgetAfterTicks, float multiplier) {
        if (
            forgetAfterTicks < 1L
            || !Float.isFinite(multiplier)
            || multiplier < 0F
            || multiplier > 1F
        ) {
            throw new IllegalArgumentException("Invalid threat decay policy");
        }
        Iterator<Map.Entry<UUID, Threat>> iterator = threats.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Threat> entry = iterator.next();
            Threat threat = entry.getValue();
            if (now - threat.lastUpdate > forgetAfterTicks) {
                iterator.remove();
                continue;
            }

            // Clamped at 0 so a tick earlier than the last decay cannot grow the amount.
            long elapsed = Math.max(0L, now - threat.lastDecay);
            threat.amount *= decayFactor(multiplier, elapsed);
            threat.lastDecay = now;
            if (threat.amount < 0.01F) {
                iterator.remove();
            }
        }
    }

    @Nullable
    public LivingEntity highest(ServerLevel level) {
        return highest(level, living -> true);
    }

    /**
     * Pruning runs for every entry, even one the predicate rejects; ties keep the first entry in
     * the map's iteration order.
     */
    @Nullable
    public LivingEntity highest(
        ServerLevel level,
        Predicate<LivingEntity> allowed
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(allowed, "allowed");
        LivingEntity best = null;
        float bestScore = Float.NEGATIVE_INFINITY;
        Iterator<Map.Entry<UUID, Threat>> iterator = threats.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Threat> entry = iterator.next();
            Entity entity = level.m_8791_(entry.getKey());
            if (
                !(entity instanceof LivingEntity living)
                || !living.m_6084_()
                || living.m_213877_()
            ) {
                iterator.remove();
                continue;
            }
            if (allowed.test(living) && entry.getValue().amount > bestScore) {
                best = living;
                bestScore = entry.getValue().amount;
            }
        }
        return best;
    }

    public void clear() {
        threats.clear();
    }

    /**
     * Treats 20 ticks as one second; no elapsed time gives 1, and a multiplier of 0 gives 0, which
     * decay then removes.
     */
    static float decayFactor(float perSecondMultiplier, long elapsedTicks) {
        if (elapsedTicks <= 0L) {
            return 1F;
        }
        return (float) Math.pow(
            perSecondMultiplier,
            elapsedTicks / 20.0D
        );
    }

    /**
     * Ties remove the first lowest entry met in iteration order.
     */
    private void removeLowest() {
        UUID lowestId = null;
        float lowest = Float.POSITIVE_INFINITY;
        for (Map.Entry<UUID, Threat> entry : threats.entrySet()) {
            if (entry.getValue().amount < lowest) {
                lowest = entry.getValue().amount;
                lowestId = entry.getKey();
            }
        }
        if (lowestId != null) {
            threats.remove(lowestId);
        }
    }

    private static final class Threat {
        private float amount;
        private long lastUpdate;
        private long lastDecay;

        private Threat(float amount, long lastUpdate, long lastDecay) {
            this.amount = amount;
            this.lastUpdate = lastUpdate;
            this.lastDecay = lastDecay;
        }
    }
}
