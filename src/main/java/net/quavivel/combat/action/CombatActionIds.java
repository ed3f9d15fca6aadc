/*
 * Hands out positive ids from one shared atomic counter. If the counter has wrapped past
 * Long.MAX_VALUE into negatives, a synchronized block resets it to 1 before issuing.
 */
package net.quavivel.combat.action;

import java.util.concurrent.atomic.AtomicLong;

/** Process-wide source of positive combat action ids. */
public final class CombatActionIds {
    private static final AtomicLong NEXT = new AtomicLong(1L);

    public static long next() {
        long value = NEXT.getAndIncrement();
        if (value > 0L) {
            return value;
        }
        synchronized (NEXT) {
            if (NEXT.get() <= 0L) {
                NEXT.set(1L);
            }
            return NEXT.getAndIncrement();
        }
    }

    private CombatActionIds() {
    }
}
