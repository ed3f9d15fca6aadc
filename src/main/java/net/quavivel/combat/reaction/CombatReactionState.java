/*
 * Describes one timed combat reaction on an entity: its type, active window, movement, turn and
 * gravity multipliers, input-restriction and cleanup bitmasks, and the tech, knockdown-protection
 * and grapple fields tied to it. The short constructor derives most of these from the type through
 * the private helpers. The compact constructor then normalizes every instance. withAttacker and
 * withExpiry return modified copies rather than changing the record.
 */
package net.quavivel.combat.reaction;

import java.util.UUID;

import net.quavivel.combat.action.CombatReactionType;

public record CombatReactionState(CombatReactionType type, long startedAt, long expiresAt, float movementMultiplier,
        float turnMultiplier, boolean counterVulnerable, long sourceActionInstanceId, UUID attackerId,
        float gravityMultiplier, int inputRestrictions, long techWindowUntil, long knockdownProtectionUntil,
        long grappleSessionId, int cleanupFlags) {
    /**
     * Each flag is a distinct power of two, so flags can be OR-ed into inputRestrictions and
     * tested with a bitwise AND.
     */
    public static final int RESTRICT_ATTACK = 1, RESTRICT_GUARD = 2, RESTRICT_GRAB = 4, RESTRICT_DASH = 8,
            RESTRICT_JUMP = 16, RESTRICT_SPRINT = 32, RESTRICT_USE = 64, RESTRICT_MOVEMENT = 128,
            RESTRICT_ROTATION = 256;
    /**
     * Bits for cleanupFlags, built by cleanup: one for air or impact reactions, one for
     * grapple-related reactions.
     */
    public static final int CLEANUP_ON_GROUND = 1, CLEANUP_ON_SESSION_END = 2;

    /**
     * attackerId starts null, and the other fields are derived from the type. For LAUNCHED with
     * expiresAt 100 the result has gravity 0.45, restrictions 511, techWindowUntil 100,
     * knockdownProtectionUntil 0, grappleSessionId 0 and cleanupFlags CLEANUP_ON_GROUND. A null
     * type reaches the helpers as null, and they give gravity 1, restrictions 0 and no windows.
     */
    public CombatReactionState(CombatReactionType type, long startedAt, long expiresAt, float movementMultiplier,
            float turnMultiplier, boolean counterVulnerable, long sourceActionInstanceId) {
        this(type, startedAt, expiresAt, movementMultiplier, turnMultiplier, counterVulnerable, sourceActionInstanceId,
                null, gravity(type), restrictions(type), techWindow(type, expiresAt),
                knockdownProtection(type, expiresAt), grappleSession(type, sourceActionInstanceId), cleanup(type));
    }

    /**
     * Runs for every construction path, so a null type always becomes NONE. Movement and turn
     * multipliers are clamped to 0..1 and gravity to 0..2; for example, 1.3 becomes 1 and -0.2
     * becomes 0.
     */
    public CombatReactionState {
        type = type == null ? CombatReactionType.NONE : type;
        movementMultiplier = Math.max(0f, Math.min(1f, movementMultiplier));
        turnMultiplier = Math.max(0f, Math.min(1f, turnMultiplier));
        gravityMultiplier = Math.max(0f, Math.min(2f, gravityMultiplier));
    }

    /**
     * The window is half-open, so at gameTime equal to expiresAt the reaction is already over.
     * NONE is never active, whatever its expiry.
     */
    public boolean isActive(long gameTime) {
        return type != CombatReactionType.NONE && gameTime < expiresAt;
    }

    public CombatReactionState withAttacker(UUID id) {
        return new CombatReactionState(type, startedAt, expiresAt, movementMultiplier, turnMultiplier,
                counterVulnerable, sourceActionInstanceId, id, gravityMultiplier, inputRestrictions, techWindowUntil,
                knockdownProtectionUntil, grappleSessionId, cleanupFlags);
    }

    /**
     * Expiry can only be extended, never shortened: with expiresAt 100, a newExpiry of 80 keeps
     * 100. The tech window is recomputed for the new expiry only for air types, since techWindow
     * gives 0 otherwise and the max keeps the old value. Knockdown protection is not moved.
     */
    public CombatReactionState withExpiry(long newExpiry) {
        return new CombatReactionState(type, startedAt, Math.max(expiresAt, newExpiry), movementMultiplier,
                turnMultiplier, counterVulnerable, sourceActionInstanceId, attackerId, gravityMultiplier,
                inputRestrictions, Math.max(techWindowUntil, techWindow(type, newExpiry)), knockdownProtectionUntil, grappleSessionId,
                cleanupFlags);
    }

    /**
     * Air states fall at 0.45 gravity, SLAMMED falls faster, and every other type uses normal
     * gravity.
     */
    private static float gravity(CombatReactionType type) {
        if (type == null)
            return 1f;
        return switch (type) {
        case LAUNCHED, AIRBORNE, AIR_HIT, AIR_TECH -> 0.45f;
        case SLAMMED -> 1.65f;
        default -> 1f;
        };
    }

    /**
     * Every non-NONE type blocks actions (mask 127). The four lighter recovery types still allow
     * movement and rotation; all others also block both (mask 511).
     */
    private static int restrictions(CombatReactionType type) {
        if (type == null || type == CombatReactionType.NONE)
            return 0;
        int value = RESTRICT_ATTACK | RESTRICT_GUARD | RESTRICT_GRAB | RESTRICT_DASH | RESTRICT_JUMP | RESTRICT_SPRINT
                | RESTRICT_USE;
        if (type != CombatReactionType.GUARD_STUN && type != CombatReactionType.TECH_RECOVERY
                && type != CombatReactionType.FAILED_AIR_TECH && type != CombatReactionType.WHIFF_RECOVERY)
            value |= RESTRICT_MOVEMENT | RESTRICT_ROTATION;
        return value;
    }

    /**
     * The tech window ends at the reaction's expiry for LAUNCHED, AIRBORNE and AIR_HIT, and is 0
     * for other types.
     */
    private static long techWindow(CombatReactionType type, long expiresAt) {
        return type == CombatReactionType.LAUNCHED || type == CombatReactionType.AIRBORNE
                || type == CombatReactionType.AIR_HIT ? expiresAt : 0L;
    }

    /**
     * Protection lasts 8 game-time units past expiry after a KNOCKDOWN or SLAMMED, and is 0
     * otherwise.
     */
    private static long knockdownProtection(CombatReactionType type, long expiresAt) {
        return type == CombatReactionType.KNOCKDOWN || type == CombatReactionType.SLAMMED ? expiresAt + 8L : 0L;
    }

    /**
     * Grapple types reuse the source action instance id as their session id, which links the
     * reaction to that grapple. Other types get 0.
     */
    private static long grappleSession(CombatReactionType type, long actionInstanceId) {
        return type == CombatReactionType.GRAPPLE_ATTACKER || type == CombatReactionType.GRAPPLE_VICTIM
                || type == CombatReactionType.GRAB_STARTUP ? actionInstanceId : 0L;
    }

    /**
     * A type can carry at most one of the two bits, since the two type lists do not overlap.
     */
    private static int cleanup(CombatReactionType type) {
        int out = 0;
        if (type == CombatReactionType.LAUNCHED || type == CombatReactionType.AIRBORNE
                || type == CombatReactionType.AIR_HIT || type == CombatReactionType.SLAMMED
                || type == CombatReactionType.GROUND_BOUNCE || type == CombatReactionType.WALL_STAGGER)
            out |= CLEANUP_ON_GROUND;
        if (type == CombatReactionType.GRAPPLE_ATTACKER || type == CombatReactionType.GRAPPLE_VICTIM
                || type == CombatReactionType.GRAB_STARTUP)
            out |= CLEANUP_ON_SESSION_END;
        return out;
    }
}
