/*
 * Holds the parameters of one hit group applied to one target, plus a guard outcome that can
 * change and is merged in as defense resolves. The constructor normalizes its input. It throws on
 * a non-positive instance id or a null action, attacker or target id. Blank strings and a null
 * kind get defaults, negative amounts are clamped to zero, and parryable requires blockable.
 * markGuardOutcome is package-private and is reached through
 * CombatDamageContextStack.markDefensiveOutcome, which also records the outcome on its frame.
 */
package net.quavivel.combat.action;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.combat.attack.CombatImpactType;

/**
 * Scoped authority propagated by one authored hit group.
 */
public final class CombatDamageContext {
    private final long actionInstanceId;
    private final ResourceLocation actionId;
    private final String hitGroupId;
    private final UUID attackerId;
    private final UUID targetId;
    private final String styleId;
    private final CombatActionKind actionKind;
    private final float authoredDamage;
    private final int guardDamage;
    private final int poiseDamage;
    private final int hitstunTicks;
    private final float knockback;
    private final float verticalKnockback;
    private final CombatImpactType impactType;
    private final boolean blockable;
    private final boolean parryable;
    private final boolean counterEligible;
    private final float pvpDamageMultiplier;
    private final float pveDamageMultiplier;
    /**
     * The only field that can change. It starts at NONE and is only updated through
     * CombatOutcome.merge.
     */
    private CombatOutcome guardOutcome = CombatOutcome.NONE;

    public CombatDamageContext(long actionInstanceId, ResourceLocation actionId, String hitGroupId,
            UUID attackerId, UUID targetId, String styleId, CombatActionKind actionKind, float authoredDamage,
            int guardDamage, int poiseDamage, int hitstunTicks, float knockback, float verticalKnockback,
            CombatImpactType impactType, boolean blockable, boolean parryable, boolean counterEligible,
            float pvpDamageMultiplier, float pveDamageMultiplier) {
        // Zero is rejected along with negative ids.
        if (actionInstanceId <= 0L) {
            throw new IllegalArgumentException("action instance id must be positive");
        }
        this.actionInstanceId = actionInstanceId;
        this.actionId = Objects.requireNonNull(actionId, "actionId");
        // A null or blank hit group id becomes "default".
        this.hitGroupId = hitGroupId == null || hitGroupId.isBlank() ? "default" : hitGroupId;
        this.attackerId = Objects.requireNonNull(attackerId, "attackerId");
        this.targetId = Objects.requireNonNull(targetId, "targetId");
        // A blank style becomes "basic_taijutsu", and a null kind becomes LEGACY.
        this.styleId = styleId == null || styleId.isBlank() ? "basic_taijutsu" : styleId;
        this.actionKind = actionKind == null ? CombatActionKind.LEGACY : actionKind;
        // Damage, guard, poise, hitstun and knockback are floored at zero, so a knockback of -0.5
        // is stored as 0.
        this.authoredDamage = Math.max(0.0F, authoredDamage);
        this.guardDamage = Math.max(0, guardDamage);
        this.poiseDamage = Math.max(0, poiseDamage);
        this.hitstunTicks = Math.max(0, hitstunTicks);
        this.knockback = Math.max(0.0F, knockback);
        // Vertical knockback is not clamped and can stay negative.
        this.verticalKnockback = verticalKnockback;
        this.impactType = impactType == null ? CombatImpactType.BLUNT : impactType;
        this.blockable = blockable;
        // An unblockable hit is never parryable: blockable false with parryable true stores false.
        this.parryable = blockable && parryable;
        this.counterEligible = counterEligible;
        // Multipliers are floored at zero but have no upper limit.
        this.pvpDamageMultiplier = Math.max(0.0F, pvpDamageMultiplier);
        this.pveDamageMultiplier = Math.max(0.0F, pveDamageMultiplier);
    }

    public long actionInstanceId() {
        return actionInstanceId;
    }

    public ResourceLocation actionId() {
        return actionId;
    }

    public String hitGroupId() {
        return hitGroupId;
    }

    public UUID attackerId() {
        return attackerId;
    }

    public UUID targetId() {
        return targetId;
    }

    public String styleId() {
        return styleId;
    }

    public CombatActionKind actionKind() {
        return actionKind;
    }

    public float authoredDamage() {
        return authoredDamage;
    }

    public int guardDamage() {
        return guardDamage;
    }

    public int poiseDamage() {
        return poiseDamage;
    }

    public int hitstunTicks() {
        return hitstunTicks;
    }

    public float knockback() {
        return knockback;
    }

    public float verticalKnockback() {
        return verticalKnockback;
    }

    public CombatImpactType impactType() {
        return impactType;
    }

    public boolean blockable() {
        return blockable;
    }

    public boolean parryable() {
        return parryable;
    }

    public boolean counterEligible() {
        return counterEligible;
    }

    public float pvpDamageMultiplier() {
        return pvpDamageMultiplier;
    }

    public float pveDamageMultiplier() {
        return pveDamageMultiplier;
    }

    public CombatOutcome guardOutcome() {
        return guardOutcome;
    }

    /**
     * The outcome is merged into the existing one rather than overwriting it, so several marks
     * during one hit combine as CombatOutcome.merge decides.
     */
    void markGuardOutcome(CombatOutcome outcome) {
        guardOutcome = CombatOutcome.merge(guardOutcome, outcome);
    }
}
