/*
 * Describes one hit window of a combat action: a tick range in which a hitbox can strike up to a
 * capped number of targets, plus the damage, poise, hitstun, reaction, knockback, guard and
 * eligibility settings used on contact. The canonical constructor validates the id and window and
 * clamps or defaults the other values. The shorter constructor fills the later settings with
 * neutral values. As a result, every instance that reaches isOpen has a non-negative, ordered
 * window.
 */
package net.quavivel.combat.action;

import java.util.Objects;

import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.hitbox.HitboxShape;

public record CombatHitGroupDefinition(
        String id,
        int startTick,
        int endTick,
        HitboxShape hitbox,
        int targetCap,
        float damageMultiplier,
        int poiseDamage,
        int hitstunTicks,
        CombatReactionType reaction,
        int jugglePoints,
        boolean groundBounce,
        boolean wallBounce,
        float guardDamageMultiplier,
        float knockbackMultiplier,
        float verticalKnockbackMultiplier,
        CombatImpactType impactType,
        boolean blockable,
        boolean parryable,
        float pvpDamageMultiplier,
        float pveDamageMultiplier,
        boolean requiresLineOfSight,
        boolean allowsAirTech,
        boolean progressionEligible
) {
    /**
     * Blank ids and negative or inverted windows are rejected, but numeric settings are clamped
     * instead: a targetCap of 0 becomes 1, and a damageMultiplier of -0.5 becomes 0.
     */
    public CombatHitGroupDefinition {
        if (id == null || id.isBlank()) throw new IllegalArgumentException("hit group id cannot be blank");
        if (startTick < 0 || endTick < startTick) throw new IllegalArgumentException("invalid hit group window " + startTick + ".." + endTick);
        hitbox = Objects.requireNonNull(hitbox, "hitbox");
        targetCap = Math.max(1, targetCap);
        damageMultiplier = Math.max(0F, damageMultiplier);
        poiseDamage = Math.max(0, poiseDamage);
        hitstunTicks = Math.max(0, hitstunTicks);
        reaction = reaction == null ? CombatReactionType.NONE : reaction;
        jugglePoints = Math.max(0, jugglePoints);
        guardDamageMultiplier = Math.max(0F, guardDamageMultiplier);
        knockbackMultiplier = Math.max(0F, knockbackMultiplier);
        verticalKnockbackMultiplier = Math.max(0F, verticalKnockbackMultiplier);
        impactType = impactType == null ? CombatImpactType.BLUNT : impactType;
        pvpDamageMultiplier = Math.max(0F, pvpDamageMultiplier);
        pveDamageMultiplier = Math.max(0F, pveDamageMultiplier);
        // A hit that cannot be blocked is never parryable, whatever value was passed in.
        if (!blockable) parryable = false;
    }

    /**
     * The multipliers default to 1 and the impact type to BLUNT. Blockable, parryable, line of
     * sight and progression all default to true. Air tech is allowed only for LAUNCHED or AIR_HIT
     * reactions.
     */
    public CombatHitGroupDefinition(
            String id,
            int startTick,
            int endTick,
            HitboxShape hitbox,
            int targetCap,
            float damageMultiplier,
            int poiseDamage,
            int hitstunTicks,
            CombatReactionType reaction,
            int jugglePoints,
            boolean groundBounce,
            boolean wallBounce
    ) {
        this(
                id,
                startTick,
                endTick,
                hitbox,
                targetCap,
                damageMultiplier,
                poiseDamage,
                hitstunTicks,
                reaction,
                jugglePoints,
                groundBounce,
                wallBounce,
                1F,
                1F,
                1F,
                CombatImpactType.BLUNT,
                true,
                true,
                1F,
                1F,
                true,
                reaction == CombatReactionType.LAUNCHED || reaction == CombatReactionType.AIR_HIT,
                true
        );
    }

    /**
     * Both ends are inclusive, so a 3..5 window is open at elapsed ticks 3, 4 and 5, and equal
     * start and end ticks give a single open tick.
     */
    public boolean isOpen(long elapsedTicks) {
        return elapsedTicks >= startTick && elapsedTicks <= endTick;
    }
}
