/*
 * Holds the mutable state of one grab attempt from startup through confirmation or tech to
 * cleanup. The constructor fixes the attacker, dimension, definition, start tick and committed
 * yaw. Later, capture or tech records who was caught and when, and switches outcome and phase
 * together. setPhase restarts the clock that phaseElapsed reads, while timedOut always counts from
 * the fixed start tick. Nothing here is synchronized, so callers must serialize access.
 */
package net.quavivel.combat.grapple;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.input.CombatInputDirection;

public final class CombatGrappleSession {
    private final long sessionId; private final UUID attackerId; private UUID victimId; private final ResourceKey<Level> dimension;
    private final CombatGrappleDefinition definition; private final long startTick; private final float committedYaw;
    /**
     * captureTick stays at Long.MIN_VALUE until capture or tech runs, so that value means nobody
     * has been caught yet; phaseStartedAt is seeded with startTick by the constructor.
     */
    private CombatGrapplePhase phase = CombatGrapplePhase.STARTUP; private long phaseStartedAt; private long captureTick = Long.MIN_VALUE;
    private CombatInputDirection throwDirection; private CombatOutcome outcome = CombatOutcome.NONE; private boolean damageApplied; private boolean cleaned;

    public CombatGrappleSession(long sessionId, UUID attackerId, ResourceKey<Level> dimension,
            CombatGrappleDefinition definition, long startTick, CombatInputDirection throwDirection, float committedYaw) {
        this.sessionId = sessionId; this.attackerId = attackerId; this.dimension = dimension; this.definition = definition;
        this.startTick = startTick; this.phaseStartedAt = startTick;
        // A null direction is stored as NEUTRAL, and no other code assigns this field, so
        // throwDirection() never returns null.
        this.throwDirection = throwDirection == null ? CombatInputDirection.NEUTRAL : throwDirection; this.committedYaw = committedYaw;
    }

    public long sessionId() { return sessionId; } public UUID attackerId() { return attackerId; } public UUID victimId() { return victimId; }
    public ResourceKey<Level> dimension() { return dimension; } public CombatGrappleDefinition definition() { return definition; }
    public long startTick() { return startTick; } public float committedYaw() { return committedYaw; }
    public CombatGrapplePhase phase() { return phase; } public long phaseStartedAt() { return phaseStartedAt; }
    public long captureTick() { return captureTick; } public CombatInputDirection throwDirection() { return throwDirection; }
    public CombatOutcome outcome() { return outcome; } public boolean damageApplied() { return damageApplied; } public boolean cleaned() { return cleaned; }

    /**
     * capture and tech write the same fields and differ only in the outcome and phase they set;
     * both go through setPhase, so the phase clock restarts at gameTime.
     */
    public void capture(UUID victimId, long gameTime) { this.victimId = victimId; captureTick = gameTime; outcome = CombatOutcome.GRAB_CONFIRMED; setPhase(CombatGrapplePhase.CONFIRMED, gameTime); }
    public void tech(UUID defenderId, long gameTime) { victimId = defenderId; captureTick = gameTime; outcome = CombatOutcome.GRAB_TECHED; setPhase(CombatGrapplePhase.TECH, gameTime); }
    public void setPhase(CombatGrapplePhase phase, long gameTime) { this.phase = phase; this.phaseStartedAt = gameTime; }
    public void setOutcome(CombatOutcome outcome) { this.outcome = outcome == null ? CombatOutcome.NONE : outcome; }
    /**
     * markCleaned sets CLEANUP directly rather than through setPhase, so phaseStartedAt keeps the
     * previous phase's start tick.
     */
    public void markDamageApplied() { damageApplied = true; } public void markCleaned() { cleaned = true; phase = CombatGrapplePhase.CLEANUP; }
    /**
     * Clamped at zero when asked about a tick before the phase began, e.g. a phase started at 100
     * and queried at 98 gives 0.
     */
    public long phaseElapsed(long gameTime) { return Math.max(0L, gameTime - phaseStartedAt); }
    /**
     * Strictly greater: with startTick 100 and timeoutTicks 40, tick 140 is not timed out but 141
     * is, whatever phase the session is in.
     */
    public boolean timedOut(long gameTime) { return gameTime - startTick > definition.timeoutTicks(); }
}
