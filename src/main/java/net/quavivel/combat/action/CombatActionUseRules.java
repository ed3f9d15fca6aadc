/*
 * Decides whether a player may start an action and what it costs, in two steps: prepare checks
 * everything without spending anything, and commit on the returned PreparedUse spends chakra and
 * starts the cooldown. Any action that passes its weapon policy and is not the SIXTY_FOUR_ID
 * action is FREE. The SIXTY_FOUR_ID action also needs the skill, a ready cooldown, a vulnerable
 * target and enough chakra. Chakra is checked in prepare but only consumed in commit, so commit
 * can still fail if chakra drops between the two calls.
 */
package net.quavivel.combat.action;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.target.CombatTargeting;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.item.ItemByakugan;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Validates special action requirements and charges their costs on commit.
 */
public final class CombatActionUseRules {
    private static final String SIXTY_FOUR_ID = "hyuga_heavy_sixtyfour";
    /**
     * Base cooldown is 1200 ticks, before the ninja-level modifier is applied.
     */
    private static final int SIXTY_FOUR_BASE_COOLDOWN = 20 * 60;

    public static PreparedUse prepare(
            ServerPlayer player, NYCombatState state, CombatActionDefinition definition) {
        if (player == null || state == null || definition == null
                || !weaponPolicyAllows(player, definition.weaponPolicy())) {
            return PreparedUse.INVALID;
        }
        if (!SIXTY_FOUR_ID.equals(definition.id())) {
            return PreparedUse.FREE;
        }
        // The same now value is used for the readiness check, the target's vulnerability check and
        // nothing later, so all checks agree on one instant.
        long now = player.m_9236_().m_46467_();
        if (!NYCombatProgression.hasSkill(player, TaijutsuSkill.HYUGA_SIXTYFOUR.id())
                || !state.isSpecialActionReady(SIXTY_FOUR_ID, now)) {
            return PreparedUse.INVALID;
        }
        CombatAttack attack = definition.stats().runtimeAttack();
        // The use is tied to the first target that targeting resolves for the action's runtime
        // attack hitbox. With no target, the use is invalid.
        LivingEntity target = CombatTargeting
                .resolveAttackTargets(player, state, attack, attack.hitbox(), 1)
                .stream()
                .findFirst()
                .orElse(null);
        if (target == null || !isVulnerable(target, now)) {
            return PreparedUse.INVALID;
        }
        // A negative chakra usage is clamped to zero.
        double chakraCost = Math.max(0.0, ItemByakugan.getRokujuyonshoChakraUsage(player));
        // The chakra check is skipped when the player's f_35937_ ability flag is set. A shortage
        // shows the pathway warning, and nothing is spent here.
        if (!player.m_150110_().f_35937_
                && Chakra.pathway(player).getAmount() < chakraCost) {
            Chakra.pathway(player).warningDisplay();
            return PreparedUse.INVALID;
        }
        // Cooldown is the base times the level modifier, rounded and at least 1. A modifier of
        // 0.75 gives 900 ticks, and a modifier of 0 still gives 1.
        int cooldown = Math.max(1, (int) Math.round(
                ProcedureUtils.getCDModifier(PlayerTracker.getNinjaLevel(player))
                        * SIXTY_FOUR_BASE_COOLDOWN));
        return new PreparedUse(true, target, chakraCost, cooldown);
    }

    /**
     * A target counts as vulnerable while it is in a counter window, or if it is a player whose
     * guard is broken at now.
     */
    private static boolean isVulnerable(LivingEntity target, long now) {
        if (CombatCounterRules.isCounterVulnerable(target, now)) {
            return true;
        }
        return target instanceof ServerPlayer targetPlayer
                && NYCombatManager.getState(targetPlayer).isGuardBroken(now);
    }

    /**
     * Looks up profiles for both hand items, and a null policy acts as WEAPON_ALLOWED.
     * UNARMED_ONLY needs both hands to be FIST, WEAPON_REQUIRED checks only the main hand, and
     * HEAVY_WEAPON_FORBIDDEN rejects a GREATSWORD in either hand.
     */
    private static boolean weaponPolicyAllows(
            ServerPlayer player, CombatWeaponPolicy policy) {
        WeaponProfile main = WeaponProfileRegistry.profileFor(player.m_21205_());
        WeaponProfile off = WeaponProfileRegistry.profileFor(player.m_21206_());
        return switch (policy == null ? CombatWeaponPolicy.WEAPON_ALLOWED : policy) {
            case WEAPON_ALLOWED -> true;
            case UNARMED_ONLY -> main == WeaponProfileRegistry.FIST
                    && off == WeaponProfileRegistry.FIST;
            case WEAPON_REQUIRED -> main != WeaponProfileRegistry.FIST;
            case HEAVY_WEAPON_FORBIDDEN -> main != WeaponProfileRegistry.GREATSWORD
                    && off != WeaponProfileRegistry.GREATSWORD;
        };
    }

    /**
     * INVALID and FREE are shared constants with no target, zero cost and zero cooldown.
     */
    public record PreparedUse(boolean valid, LivingEntity requiredTarget,
            double chakraCost, int cooldownTicks) {
        private static final PreparedUse INVALID = new PreparedUse(false, null, 0.0, 0);
        private static final PreparedUse FREE = new PreparedUse(true, null, 0.0, 0);

        /**
         * Chakra is consumed before the cooldown starts, so a failed consume leaves the cooldown
         * untouched. A FREE use returns true without changing state.
         */
        public boolean commit(ServerPlayer player, NYCombatState state,
                CombatActionDefinition definition) {
            if (!valid || player == null || state == null || definition == null) {
                return false;
            }
            if (chakraCost > 0.0 && !player.m_150110_().f_35937_
                    && !Chakra.pathway(player).consume(chakraCost)) {
                return false;
            }
            if (cooldownTicks > 0) {
                state.startSpecialActionCooldown(definition.id(),
                        player.m_9236_().m_46467_(), cooldownTicks);
            }
            return true;
        }
    }

    private CombatActionUseRules() {
    }
}
