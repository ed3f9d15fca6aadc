package net.quavivel.combat.attack;

/** Reports whether an attack request actually created an execution and how many targets it hit. */
public record AttackResult(boolean executed, int targetsHit)
{
    /**
     * Shared result for requests that created no execution.
     */
    public static final AttackResult FAILED = new AttackResult(false, 0);
}
