package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Vanilla-entity-agnostic alliance arbitration shared by target, support and area-of-effect selection. */
public final class NYDOAIFactionRules {
    private NYDOAIFactionRules() {}

    /** Returns whether the participants are the same entity, vanilla allies, or either faction treats the other as an ally. */
    public static boolean areAllies(@Nullable Entity first, @Nullable Entity second) {
        if (first == null || second == null) return false;
        // The UUID comparison also treats two instances that share a UUID as the same entity.
        if (first == second || first.m_20148_().equals(second.m_20148_())) return true;
        // Honour vanilla alliance checks in either direction.
        if (first.m_7307_(second) || second.m_7307_(first)) return true;
        NYDOAIFactionProfile firstProfile = profileOf(first);
        NYDOAIFactionProfile secondProfile = profileOf(second);
        if (firstProfile == null || secondProfile == null) return false;
        return firstProfile.dispositionToward(secondProfile) == NYDOAIFactionDisposition.ALLY
            || secondProfile.dispositionToward(firstProfile) == NYDOAIFactionDisposition.ALLY;
    }

    /** Tests whether the attacker may damage a living, non-allied target in the same level. */
    public static boolean canDamage(@Nullable Entity attacker, @Nullable LivingEntity target) {
        // Dead or removed targets, and targets in another level, are never damageable.
        return attacker != null && target != null && target.m_6084_() && !target.m_213877_()
            && attacker.m_9236_() == target.m_9236_() && !areAllies(attacker, target);
    }

    /** Proactive attacks additionally require the attacker's faction to be hostile toward the target. */
    public static boolean canProactivelyAttack(@Nullable Entity attacker, @Nullable LivingEntity target) {
        if (!canDamage(attacker, target)) return false;
        NYDOAIFactionProfile attackerProfile = profileOf(attacker);
        NYDOAIFactionProfile targetProfile = profileOf(target);
        return attackerProfile != null
            && attackerProfile.dispositionToward(targetProfile) == NYDOAIFactionDisposition.HOSTILE;
    }

    @Nullable
    public static NYDOAIFactionProfile profileOf(@Nullable Entity entity) {
        return entity instanceof NYDOAIFactionMember member ? member.nydoAIFactionProfile() : null;
    }
}
