/*
 * Pairs hits announced before damage with the hurt event that follows, then settles how a guarding
 * player takes each hit. markIncomingCombatHit stores a short-lived mark. handleLivingHurt removes
 * that mark, checks the guard state, the profile and the facing, then picks one outcome: parry,
 * perfect guard, guard break, or a plain or timed block. It changes or cancels the damage and
 * records a result. handleLivingKnockBack and consumeRecentResult read that result. Both maps hold
 * entries that expire two ticks after they are made, and tickCleanup and clear remove entries for
 * one server.
 */
package net.quavivel.combat.guard;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.action.CombatDamageContext;
import net.quavivel.combat.action.CombatDamageContextStack;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.action.CombatReactionType;
import net.quavivel.combat.animation.PlayerAnimationCombatBridge;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.reaction.CombatReactionManager;
import net.quavivel.combat.skill.CombatSkillContext;
import net.quavivel.combat.skill.CombatSkillEffectRegistry;
import net.quavivel.combat.skill.CombatSkillTrigger;
import net.quavivel.combat.style.WeaponStyle;
import net.quavivel.combat.stylefight.effects.MatatabiStyleEffects;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.init.ModParticleTypes;

public final class GuardManager {
    /**
     * Marks wait here until the matching hurt event removes them. Keys carry the server, so
     * cleanup can filter by server.
     */
    private static final Map<HitKey, IncomingHit> INCOMING = new ConcurrentHashMap<>();
    /**
     * Guard outcomes wait here for the knockback handler and for consumeRecentResult. Each entry
     * expires at its creation time plus 2.
     */
    private static final Map<HitKey, RecentGuardResult> RECENT_RESULTS = new ConcurrentHashMap<>();

    /**
     * Without an attacker the mark has no attacker id, so a later parry or pressure record gets a
     * null attacker.
     */
    public static void markIncomingCombatHit(LivingEntity target, CombatAttack attack) {
        markIncomingCombatHit(target, null, attack);
    }

    /**
     * The legacy key holds one mark per target, so a second mark on the same target replaces the
     * first. Both the blockable and parryable flags come from attack.blockable(). Guard damage is
     * at least 1.
     */
    public static void markIncomingCombatHit(LivingEntity target, LivingEntity attacker, CombatAttack attack) {
        INCOMING.put(HitKey.legacy(target), new IncomingHit(target.m_9236_().m_46467_() + 2L, attacker == null ? null : attacker.m_20148_(),
                attack, Math.max(1, attack.guardDamage()), attack.blockable(), attack.blockable()));
    }

    /**
     * This overload keys by action instance and hit group, so several hits on one target can be
     * pending at once. Guard damage and the flags come straight from the context, with no minimum
     * applied.
     */
    public static void markIncomingCombatHit(LivingEntity target, LivingEntity attacker, CombatAttack attack, CombatDamageContext context) {
        INCOMING.put(HitKey.of(target, context), new IncomingHit(target.m_9236_().m_46467_() + 2L, context.attackerId(), attack,
                context.guardDamage(), context.blockable(), context.parryable()));
    }

    public static void handleLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer defender)) {
            return;
        }
        long now = defender.m_9236_().m_46467_();
        // The current context is used only if it names this defender as target and matches the
        // living source as attacker.
        CombatDamageContext context = CombatDamageContextStack.current().filter(ctx -> validScopedContext(defender, event, ctx)).orElse(null);
        // If a context exists but does not fit this hit, the hit gets no guard handling at all;
        // the code does not fall back to the legacy key.
        if (CombatDamageContextStack.current().isPresent() && context == null) {
            return;
        }
        HitKey key = HitKey.of(defender, context);
        // The mark is removed before the guard check, so a stale mark cannot apply to a later hit
        // even when the player is not guarding.
        IncomingHit marked = INCOMING.remove(key);
        // An expired mark counts as absent, so blockability falls back to the damage-source test
        // below.
        if (marked != null && marked.expiresAt < now) {
            marked = null;
        }
        var state = NYCombatManager.getState(defender);
        if (!state.isGuarding(now)) {
            return;
        }
        GuardProfile profile = GuardProfileResolver.resolve(defender);
        // A marked hit uses its own flag. An unmarked hit is judged by its damage source.
        boolean blockable = marked != null ? marked.blockable : isGuardableDamage(event);
        if (!blockable || !isFront(defender, event, profile.frontDot())) {
            return;
        }

        boolean timedGuard = state.isTimedGuard(now);
        LivingEntity attacker = null;
        // The attacker is only looked up from a mark's id. Unmarked hits keep a null attacker
        // through parry, pressure and the skill hooks.
        if (marked != null && marked.attackerId != null && defender.m_9236_() instanceof ServerLevel serverLevel) {
            Entity resolved = serverLevel.m_8791_(marked.attackerId);
            if (resolved instanceof LivingEntity living) {
                attacker = living;
            }
        }

        // A parry needs a timed guard, a mark that is parryable, and tryParry returning true. The
        // damage is then cancelled and no guard meter is spent. The recorded knockback multiplier
        // of 0 removes knockback for this key.
        if (timedGuard && marked != null && marked.parryable
                && CombatParryManager.tryParry(defender, attacker, marked.attack, state, now)) {
            event.setCanceled(true);
            RECENT_RESULTS.put(key, new RecentGuardResult(now + 2L, true, false, 0.0F, 0.0F, CombatOutcome.PARRIED));
            CombatDamageContextStack.markDefensiveOutcome(CombatOutcome.PARRIED);
            CombatSkillEffectRegistry.onParry(skillContext(CombatSkillTrigger.PARRY, defender, state, attacker, CombatOutcome.PARRIED));
            PlayerAnimationCombatBridge.play(defender, guardHitAnimation(defender), 7, 1.58F);
            playBlockFeedback(defender, true, true);
            NYCombatManager.syncState(defender);
            NYCombatManager.syncVisualState(defender);
            return;
        }

        // Pressure is recorded for every guarded hit that was not parried, perfect guards
        // included, and it raises the meter cost below.
        int pressure = CombatGuardPressureManager.recordBlock(attacker, defender, now);

        // A perfect profile cancels all damage and never touches the guard meter. Only the stun
        // length depends on timing: 4 ticks if timed, 6 if not.
        if (profile.perfect()) {
            event.setCanceled(true);
            CombatOutcome outcome = timedGuard ? CombatOutcome.TIMED_GUARD : CombatOutcome.BLOCKED;
            RECENT_RESULTS.put(key, new RecentGuardResult(now + 2L, true, false, 0.0F, 0.0F, outcome));
            CombatDamageContextStack.markDefensiveOutcome(outcome);
            CombatSkillEffectRegistry.onPerfectGuard(skillContext(CombatSkillTrigger.PERFECT_GUARD, defender, state, attacker, outcome));
            CombatReactionManager.apply(defender, CombatReactionType.GUARD_STUN, timedGuard ? 4 : 6,
                    marked == null ? 0L : CombatDamageContextStack.current().map(CombatDamageContext::actionInstanceId).orElse(0L));
            PlayerAnimationCombatBridge.play(defender, guardHitAnimation(defender), 8, 1.28F);
            playBlockFeedback(defender, true, timedGuard);
            NYCombatManager.syncState(defender);
            NYCombatManager.syncVisualState(defender);
            return;
        }

        // For unmarked hits the cost comes from the damage. For example, 3 damage gives round(24)
        // = 24, and small hits cost at least 4.
        int rawGuardDamage = marked != null ? marked.guardDamage : Math.max(4, Math.round(event.getAmount() * 8.0F));
        // Each point of pressure adds 12%. For example, 24 at pressure 5 gives round(24 × 1.6) =
        // 38.
        rawGuardDamage = Math.max(1, Math.round(rawGuardDamage * (1.0F + pressure * 0.12F)));
        float timedScale = timedGuard ? 0.52F : 1.0F;
        // Only a guard-breaker action whose id path starts with "charged_strike/" counts as
        // charged.
        boolean chargedGuardBreaker = context != null
                && context.actionKind() == CombatActionKind.GUARD_BREAKER
                && context.actionId().m_135815_().startsWith("charged_strike/");
        // A charged guard breaker takes the whole remaining meter, so the check below always
        // breaks the guard. Otherwise, for example, 38 × 0.52 / 0.72 = 27.44, which rounds up to
        // 28 for a timed guard at the default stability.
        int guardDamage = chargedGuardBreaker
                ? state.getGuardMeter()
                : Math.max(1, (int) Math.ceil(rawGuardDamage * timedScale / profile.stability()));
        state.setGuardMeter(state.getGuardMeter() - guardDamage);

        // On a break, 90% of the damage still goes through. Knockback stays unchanged because
        // handleLivingKnockBack skips broken results.
        if (state.getGuardMeter() <= 0) {
            state.breakGuard(now, profile.breakTicks());
            event.setAmount(event.getAmount() * 0.90F);
            RECENT_RESULTS.put(key, new RecentGuardResult(now + 2L, true, true, 0.90F, 1.0F, CombatOutcome.GUARD_BREAK));
            CombatDamageContextStack.markDefensiveOutcome(CombatOutcome.GUARD_BREAK);
            CombatSkillEffectRegistry.onGuardBreak(skillContext(CombatSkillTrigger.GUARD_BREAK, defender, state, attacker, CombatOutcome.GUARD_BREAK));
            CombatReactionManager.apply(defender, CombatReactionType.HEAVY_HITSTUN, profile.breakTicks(),
                    CombatDamageContextStack.current().map(CombatDamageContext::actionInstanceId).orElse(0L));
            PlayerAnimationCombatBridge.play(defender, guardHitAnimation(defender), 16, 1.0F);
        } else {
            // With the default profile, a plain block lets through 0.72 of the damage. A timed
            // block lets through 0.72 × 0.48 ≈ 0.35, and never less than 0.02. Knockback is 0.68,
            // or 0.68 × 0.42 ≈ 0.29 when timed.
            float damageMultiplier = Math.max(0.02F, profile.damageMultiplier() * (timedGuard ? 0.48F : 1.0F));
            float knockbackMultiplier = Math.max(0.0F, profile.knockbackMultiplier() * (timedGuard ? 0.42F : 1.0F));
            event.setAmount(event.getAmount() * damageMultiplier);
            CombatOutcome outcome = timedGuard ? CombatOutcome.TIMED_GUARD : CombatOutcome.BLOCKED;
            RECENT_RESULTS.put(key, new RecentGuardResult(now + 2L, true, false, damageMultiplier, knockbackMultiplier, outcome));
            CombatDamageContextStack.markDefensiveOutcome(outcome);
            CombatReactionManager.apply(defender, CombatReactionType.GUARD_STUN, timedGuard ? 4 : 7,
                    CombatDamageContextStack.current().map(CombatDamageContext::actionInstanceId).orElse(0L));
            PlayerAnimationCombatBridge.play(defender, guardHitAnimation(defender), timedGuard ? 7 : 10, timedGuard ? 1.45F : 1.20F);
            if (timedGuard) {
                // A timed block refunds 3 meter after the cost is taken, so a cost of 28 nets 25.
                state.setGuardMeter(state.getGuardMeter() + 3);
            }
        }
        // Breaks and blocks share this feedback. Parry and perfect guard returned earlier with
        // their own call.
        playBlockFeedback(defender, false, timedGuard);
        NYCombatManager.syncState(defender);
        NYCombatManager.syncVisualState(defender);
    }

    /**
     * Reads without removing, so consumeRecentResult can still take the same entry afterwards. The
     * key comes from the current context, or the legacy key when there is none.
     */
    public static void handleLivingKnockBack(LivingKnockBackEvent event) {
        CombatDamageContext context = CombatDamageContextStack.current().orElse(null);
        RecentGuardResult result = RECENT_RESULTS.get(HitKey.of(event.getEntity(), context));
        // Expired, unblocked or broken results leave knockback at full strength.
        if (result == null || result.expiresAt < event.getEntity().m_9236_().m_46467_() || !result.blocked || result.broken) {
            return;
        }
        event.setStrength(event.getStrength() * result.knockbackMultiplier);
    }

    /**
     * Removes the entry, so each result can be consumed only once. A missing or expired entry
     * gives GuardResult.NONE.
     */
    public static GuardResult consumeRecentResult(LivingEntity target) {
        RecentGuardResult result = RECENT_RESULTS.remove(HitKey.legacy(target));
        if (result == null || result.expiresAt < target.m_9236_().m_46467_()) {
            return GuardResult.NONE;
        }
        return new GuardResult(result.blocked, result.broken, result.damageMultiplier, result.knockbackMultiplier, result.outcome);
    }

    /**
     * Uses the same key rules as handleLivingHurt: a null context falls back to the legacy key.
     */
    public static GuardResult consumeRecentResult(LivingEntity target, CombatDamageContext context) {
        RecentGuardResult result = RECENT_RESULTS.remove(HitKey.of(target, context));
        if (result == null || result.expiresAt < target.m_9236_().m_46467_()) {
            return GuardResult.NONE;
        }
        return new GuardResult(result.blocked, result.broken, result.damageMultiplier, result.knockbackMultiplier, result.outcome);
    }

    /**
     * Removes only this server's entries whose expiry is before the given gameTime. Entries for
     * other servers stay.
     */
    public static void tickCleanup(MinecraftServer server, long gameTime) {
        Iterator<Map.Entry<HitKey, IncomingHit>> iterator = INCOMING.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<HitKey, IncomingHit> entry = iterator.next();
            if (entry.getKey().server == server && entry.getValue().expiresAt < gameTime) {
                iterator.remove();
            }
        }
        Iterator<Map.Entry<HitKey, RecentGuardResult>> results = RECENT_RESULTS.entrySet().iterator();
        while (results.hasNext()) {
            Map.Entry<HitKey, RecentGuardResult> entry = results.next();
            if (entry.getKey().server == server && entry.getValue().expiresAt < gameTime) {
                results.remove();
            }
        }
    }

    /**
     * Drops every entry for the server regardless of expiry. A null server is ignored.
     */
    public static void clear(MinecraftServer server) {
        if (server == null) {
            return;
        }
        INCOMING.keySet().removeIf(key -> key.server == server);
        RECENT_RESULTS.keySet().removeIf(key -> key.server == server);
    }

    /**
     * Damage with the f_268738_ tag is never guardable, and neither is damage whose direct or
     * causing entity is the victim itself. Anything else needs a direct entity or a living
     * attacker, so damage with neither fails.
     */
    private static boolean isGuardableDamage(LivingHurtEvent event) {
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        Entity direct = event.getSource().m_7640_();
        Entity attacker = event.getSource().m_7639_();
        if (direct == event.getEntity() || attacker == event.getEntity()) {
            return false;
        }
        return direct != null || attacker instanceof LivingEntity;
    }

    /**
     * A non-living or null source passes the attacker check. Only a source that is the defender
     * itself is rejected at the end.
     */
    private static boolean validScopedContext(ServerPlayer defender, LivingHurtEvent event, CombatDamageContext context) {
        if (!defender.m_20148_().equals(context.targetId())) {
            return false;
        }
        Entity source = event.getSource().m_7639_();
        if (source instanceof LivingEntity living && !living.m_20148_().equals(context.attackerId())) {
            return false;
        }
        return source != defender;
    }

    /**
     * For a projectile whose m_20184_ vector has m_165925_ above 0.0001, the threat direction is
     * that vector scaled by -1. Otherwise the direction is built from the direct entity, or the
     * attacker if there is none, relative to the defender. With no threat the hit is not in front.
     */
    private static boolean isFront(ServerPlayer defender, LivingHurtEvent event, double frontDot) {
        Entity direct = event.getSource().m_7640_();
        Entity attacker = event.getSource().m_7639_();
        Vec3 toThreat;
        if (direct instanceof Projectile projectile && projectile.m_20184_().m_165925_() > 0.0001) {
            toThreat = horizontal(projectile.m_20184_().m_82490_(-1.0));
        } else {
            Entity threat = direct != null ? direct : attacker;
            if (threat == null) {
                return false;
            }
            toThreat = horizontal(threat.m_20182_().m_82546_(defender.m_20182_()));
        }
        Vec3 look = horizontal(defender.m_20154_());
        // If either vector is degenerate, the hit counts as in front. Otherwise the m_82526_ value
        // of the look and threat vectors must reach frontDot; the default is about 0.707, from cos
        // 45°.
        return look.m_82556_() < 0.0001 || toThreat.m_82556_() < 0.0001 || look.m_82526_(toThreat) >= frontDot;
    }

    /**
     * Volume, pitch and particle count go down by tier: perfect 0.9/1.3/4, timed 0.78/1.42/3,
     * plain 0.62/1.0/2. A parry passes perfect as true.
     */
    private static void playBlockFeedback(ServerPlayer defender, boolean perfect, boolean timedGuard) {
        defender.m_9236_().m_6263_(null, defender.m_20185_(), defender.m_20186_(), defender.m_20189_(),
                SoundEvents.f_12346_, SoundSource.PLAYERS, perfect ? 0.9F : timedGuard ? 0.78F : 0.62F,
                perfect ? 1.3F : timedGuard ? 1.42F : 1.0F);
        if (defender.m_9236_() instanceof ServerLevel level) {
            Vec3 front = horizontal(defender.m_20154_());
            // Particles sit 0.55 along the flattened look direction and at 0.62 of the m_20206_
            // value above the position.
            level.m_8767_(ModParticleTypes.NYCOMBAT_GUARD.get(),
                    defender.m_20185_() + front.f_82479_ * 0.55,
                    defender.m_20186_() + defender.m_20206_() * 0.62,
                    defender.m_20189_() + front.f_82481_ * 0.55,
                    perfect ? 4 : timedGuard ? 3 : 2,
                    0.12,
                    0.16,
                    0.12,
                    perfect ? 0.025 : timedGuard ? 0.025 : 0.012);
        }
        MatatabiStyleEffects.onGuardedHit(defender, perfect, timedGuard);
    }

    /**
     * The second component is set to 0. A result whose m_82556_ is below 0.0001 returns the
     * constant Vec3.f_82478_, which isFront then treats as degenerate.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        return flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
    }

    private GuardManager() {
    }

    private static CombatSkillContext skillContext(CombatSkillTrigger trigger, ServerPlayer defender,
                                                   NYCombatState state,
                                                   LivingEntity attacker, CombatOutcome outcome) {
        // The attacker may be null here when the hit was unmarked.
        return CombatSkillContext.intent(trigger, defender, state, CombatIntentType.GUARD)
                .contact(trigger, attacker, null, outcome);
    }

    /**
     * Greatsword is checked before sword, so a profile that fits both gets the greatsword
     * animation. Any other weapon falls back to the core guard impact.
     */
    private static String guardHitAnimation(ServerPlayer defender) {
        WeaponProfile profile = WeaponProfileRegistry.profileFor(defender.m_21205_());
        if (WeaponStyle.usesGreatswordGrip(profile)) {
            return "combat/weapon/greatsword_guard_hit";
        }
        if (WeaponStyle.usesSwordGrip(profile)) {
            return "combat/weapon/sword_guard_hit";
        }
        if (WeaponStyle.usesKunaiGrip(profile)) {
            return "combat/weapon/kunai_guard_hit";
        }
        return "combat/nydo/core/guard_impact";
    }

    /**
     * The legacy key uses action instance 0 and the hit group "legacy". Cleanup compares the
     * server by reference.
     */
    private record HitKey(MinecraftServer server, UUID targetId, long actionInstanceId, String hitGroupId) {
        private static HitKey legacy(LivingEntity target) {
            return new HitKey(target.m_20194_(), target.m_20148_(), 0L, "legacy");
        }

        private static HitKey of(LivingEntity target, CombatDamageContext context) {
            return context == null ? legacy(target)
                    : new HitKey(target.m_20194_(), target.m_20148_(), context.actionInstanceId(), context.hitGroupId());
        }
    }

    /**
     * The blockable and parryable flags from the mark replace the damage-source and timing tests
     * in handleLivingHurt.
     */
    private record IncomingHit(long expiresAt, UUID attackerId, CombatAttack attack, int guardDamage,
                               boolean blockable, boolean parryable) {
    }

    /**
     * Parry and perfect guard store 0 for both multipliers. A guard break stores 0.90 and 1.0.
     */
    private record RecentGuardResult(long expiresAt, boolean blocked, boolean broken, float damageMultiplier, float knockbackMultiplier,
                                     CombatOutcome outcome) {
    }
}
