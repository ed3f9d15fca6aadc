/*
 * Result of an attack attempt, with predicates that sort results into offensive confirms, contacts
 * and combo breaks, and a merge that keeps whichever of two results ranks higher.
 */
package net.quavivel.combat.action;

public enum CombatOutcome {
    NONE,
    HIT,
    BLOCKED,
    TIMED_GUARD,
    PARRIED,
    GUARD_BREAK,
    COUNTER_HIT,
    ARMOR_HIT,
    EVADED,
    WHIFF,
    GRAB_CONFIRMED,
    GRAB_TECHED,
    INTERRUPTED,
    IMMUNE,
    CANCELLED,
    REJECTED,
    ZERO_DAMAGE,
    INVALID_TARGET,
    FRIENDLY,
    OUT_OF_RANGE,
    LINE_OF_SIGHT_BLOCKED,
    HURT_IMMUNITY,
    EXTERNAL_MOD_CANCELLED;

    /**
     * These four results count as the attack connecting offensively, and each of them is also a
     * contact.
     */
    public boolean isOffensiveConfirm() {
        return this == HIT || this == COUNTER_HIT || this == ARMOR_HIT || this == GUARD_BREAK;
    }

    public boolean isContact() {
        return isOffensiveConfirm() || this == BLOCKED || this == TIMED_GUARD || this == PARRIED || this == EVADED || this == GRAB_CONFIRMED || this == GRAB_TECHED;
    }

    /**
     * Guarded results such as BLOCKED and TIMED_GUARD do not break a combo. PARRIED, EVADED and
     * GRAB_TECHED count as both contact and combo break.
     */
    public boolean breaksCombo() {
        return this == WHIFF || this == EVADED || this == PARRIED || this == INTERRUPTED || this == GRAB_TECHED
                || this == IMMUNE || this == CANCELLED || this == REJECTED || this == ZERO_DAMAGE
                || this == INVALID_TARGET || this == FRIENDLY || this == OUT_OF_RANGE
                || this == LINE_OF_SIGHT_BLOCKED || this == HURT_IMMUNITY || this == EXTERNAL_MOD_CANCELLED;
    }

    /**
     * Nulls count as NONE, and a tie keeps the current value. Merging HIT (7) with COUNTER_HIT (8)
     * gives COUNTER_HIT. Equal-rank pairs such as EVADED and FRIENDLY (both 2) keep whichever was
     * current.
     */
    public static CombatOutcome merge(CombatOutcome current, CombatOutcome incoming) {
        CombatOutcome left = current == null ? NONE : current;
        CombatOutcome right = incoming == null ? NONE : incoming;
        return priority(right) > priority(left) ? right : left;
    }

    /**
     * A new constant must be ranked here, because this switch expression has no default and would
     * not compile otherwise.
     */
    private static int priority(CombatOutcome outcome) {
        return switch (outcome) {
            case NONE -> 0;
            case WHIFF -> 1;
            case EVADED, INVALID_TARGET, FRIENDLY, OUT_OF_RANGE, LINE_OF_SIGHT_BLOCKED -> 2;
            case IMMUNE, CANCELLED, REJECTED, ZERO_DAMAGE, HURT_IMMUNITY, EXTERNAL_MOD_CANCELLED -> 3;
            case BLOCKED -> 4;
            case TIMED_GUARD -> 5;
            case ARMOR_HIT -> 6;
            case HIT -> 7;
            case COUNTER_HIT -> 8;
            case GUARD_BREAK -> 9;
            case GRAB_TECHED -> 10;
            case GRAB_CONFIRMED -> 11;
            case INTERRUPTED -> 12;
            case PARRIED -> 13;
        };
    }
}
