/*
 * Decides whether a player defender parries a specific incoming attack. It checks that both
 * entities are alive and within range. It then confirms the attacker is in the active window of
 * that exact attack: through the combat state for player attackers, or through the AI runtime's
 * current action resolved in the taijutsu catalog for ninja mobs. Every rejection happens before
 * any state changes. On success, the attacker is staggered for STAGGER_TICKS and pushed away, and
 * the defender gains an action cooldown and guard meter. Sound and particle feedback plays, then
 * the changed states are synced.
 */
package net.quavivel.combat.guard;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.quavivel.ai.NYDOAIActionCancelReason;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionPhase;
import net.quavivel.ai.NYDOAIGlobalBrains;
import net.quavivel.ai.NYDOAITaijutsuAction;
import net.quavivel.ai.NYDOAITaijutsuCatalog;
import net.quavivel.ai.NYDONinjaAIHost;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.action.CombatReactionType;
import net.quavivel.combat.animation.PlayerAnimationCombatBridge;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.reaction.CombatReactionManager;
import net.quavivel.init.ModParticleTypes;

public final class CombatParryManager {
    /**
     * One duration shared by the reaction, combat state stagger, AI stagger, mob effect and
     * stagger animation.
     */
    private static final int STAGGER_TICKS = 40;

    public static boolean tryParry(ServerPlayer defender, LivingEntity attacker, CombatAttack attack,
            NYCombatState defenderState, long gameTime) {
        // Unblockable attacks cannot be parried, and an entity cannot parry itself.
        if (defender == null || attacker == null || defender == attacker || attack == null || !attack.blockable()) return false;
        if (!defender.m_6084_() || !attacker.m_6084_()) return false;
        // 42.25 is a squared distance, so the attacker must be within 6.5 blocks.
        if (attacker.m_20280_(defender) > 42.25D) return false;
        NYCombatState attackerState = null;
        if (attacker instanceof ServerPlayer attackerPlayer) {
            attackerState = NYCombatManager.getState(attackerPlayer);
            ActiveCombatAttack active = attackerState.getActiveAttack();
            // Compares attack objects by identity, so only the exact attack currently inside its
            // active window qualifies; an earlier or queued attack does not.
            if (active == null || active.attack() != attack || !active.isActive(gameTime)) return false;
            // The outcome is recorded on the active attack before the stagger reaction and the
            // state stagger are applied.
            active.recordAggregateOutcome(CombatOutcome.PARRIED);
            CombatReactionManager.apply(attackerPlayer, CombatReactionType.PARRY_STAGGER, STAGGER_TICKS, active.actionInstanceId());
            attackerState.parryStagger(gameTime, STAGGER_TICKS);
        } else if (attacker instanceof Mob mob && attacker instanceof NYDONinjaAIHost host) {
            NYDOAIActionInstance active = host.nydoAIRuntime().actions().current();
            NYDOAITaijutsuAction taijutsu = active == null ? null : NYDOAITaijutsuCatalog.resolve(active.sourceId());
            // Rejects when there is no current action, its source id has no taijutsu entry, the
            // entry's attack differs, or the action is past or before its ACTIVE phase.
            if (taijutsu == null || taijutsu.attack() != attack || host.nydoAIRuntime().actions().phase() != NYDOAIActionPhase.ACTIVE) return false;
            host.nydoAIRuntime().stagger(gameTime, STAGGER_TICKS);
            host.nydoAIRuntime().actions().cancel(mob, NYDOAIGlobalBrains.ninja(), NYDOAIActionCancelReason.PARRIED);
            // Stops the mob's navigation and adds a MobEffects effect at amplifier 2 for the
            // stagger duration, with no particles but with an icon.
            mob.m_21573_().m_26573_();
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, STAGGER_TICKS, 2, false, false, true));
        } else return false;
        defenderState.startActionCooldown(gameTime, 8);
        // Adds half the attack's guard damage, with integer division and a minimum of 6:
        // guardDamage 20 adds 10, guardDamage 8 adds 6.
        defenderState.setGuardMeter(defenderState.getGuardMeter() + Math.max(6, attack.guardDamage() / 2));
        Vec3 away = horizontal(attacker.m_20182_().m_82546_(defender.m_20182_()));
        Vec3 velocity = attacker.m_20184_();
        // Replaces horizontal velocity with a 0.18 push directly away from the defender; vertical
        // velocity is kept but raised to at least 0.04.
        attacker.m_20334_(away.f_82479_ * 0.18D, Math.max(velocity.f_82480_, 0.04D), away.f_82481_ * 0.18D);
        attacker.f_19812_ = true; attacker.f_19864_ = true;
        // Heavy attacks pass 0.84 to the stagger animation, others 0.96.
        if (attacker instanceof ServerPlayer attackerPlayer) PlayerAnimationCombatBridge.play(attackerPlayer, "combat/nydo/core/parry_stagger", STAGGER_TICKS, attack.heavy() ? 0.84F : 0.96F);
        spawnFeedback(defender, attacker, attack);
        // Only player attackers have combat state to sync; mob attackers are handled by their AI
        // runtime.
        if (attacker instanceof ServerPlayer attackerPlayer && attackerState != null) { NYCombatManager.syncState(attackerPlayer); NYCombatManager.syncVisualState(attackerPlayer); }
        NYCombatManager.syncState(defender); NYCombatManager.syncVisualState(defender);
        return true;
    }

    private static void spawnFeedback(ServerPlayer defender, LivingEntity attacker, CombatAttack attack) {
        Vec3 front = horizontal(defender.m_20154_());
        // Feedback is centred 0.72 blocks ahead of the defender's flattened facing direction, at
        // 62% of their height.
        double x = defender.m_20185_() + front.f_82479_ * 0.72D, y = defender.m_20186_() + defender.m_20206_() * 0.62D, z = defender.m_20189_() + front.f_82481_ * 0.72D;
        // Heavy attacks use lower pitches for both sounds.
        defender.m_9236_().m_6263_(null, x, y, z, SoundEvents.f_12346_, SoundSource.PLAYERS, 0.88F, attack.heavy() ? 0.72F : 1.18F);
        defender.m_9236_().m_6263_(null, x, y, z, SoundEvents.f_12313_, SoundSource.PLAYERS, 0.78F, attack.heavy() ? 0.82F : 1.28F);
        // Particles are sent only when the level is a ServerLevel.
        if (defender.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_PARRY.get(), x, y, z, attack.heavy() ? 8 : 6, 0.16D, 0.18D, 0.16D, 0.035D);
            level.m_8767_(ModParticleTypes.NYCOMBAT_IMPACT.get(), x, y, z, attack.heavy() ? 5 : 3, 0.10D, 0.08D, 0.10D, 0.018D);
            Vec3 towardAttacker = horizontal(attacker.m_20182_().m_82546_(defender.m_20182_()));
            // Guard particles sit 0.35 blocks from the attacker on the side facing the defender,
            // at 55% of the attacker's height.
            level.m_8767_(ModParticleTypes.NYCOMBAT_GUARD.get(), attacker.m_20185_() - towardAttacker.f_82479_ * 0.35D, attacker.m_20186_() + attacker.m_20206_() * 0.55D, attacker.m_20189_() - towardAttacker.f_82481_ * 0.35D, 3, 0.10D, 0.12D, 0.10D, 0.018D);
        }
    }
    private static Vec3 horizontal(Vec3 vector) { Vec3 flat = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_); return flat.m_82556_() < 0.0001D ? Vec3.f_82478_ : flat.m_82541_(); }
    private CombatParryManager() {}
}
