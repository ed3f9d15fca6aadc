/*
 * Runs grabs as server-side sessions. beginAttempt checks and pays for a grab, registers a
 * CombatGrappleSession and pushes the attacker forward. tick then moves each stored session
 * through startup, capture window, confirmation, hold and throw, or into whiff, tech or release.
 * Sessions live per server in a ServerSessions container that holds sessions by id, an index from
 * participant UUID to session id (read by isParticipant and sessionFor), and post-throw grab
 * immunities. tryTech, tryFeint and interrupt change a session without removing it; removal goes
 * through cleanup, which sends a final sync packet and drops the participant entries. While the
 * grab holds, tether drags the victim to a point in front of the attacker.
 */
package net.quavivel.combat.grapple;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.combat.action.CombatActionIds;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.action.CombatDamageContext;
import net.quavivel.combat.action.CombatDamageContextStack;
import net.quavivel.combat.action.CombatDamageSources;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.action.CombatReactionType;
import net.quavivel.combat.air.CombatAirManager;
import net.quavivel.combat.animation.PlayerAnimationCombatBridge;
import net.quavivel.combat.attack.CombatContactPolicy;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.core.NYCombatJutsuCompat;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.hitbox.HitboxResolver;
import net.quavivel.combat.hitbox.LineHitbox;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.network.NYCombatGrappleSyncMessage;
import net.quavivel.combat.reaction.CombatReactionManager;
import net.quavivel.combat.skill.CombatSkillContext;
import net.quavivel.combat.skill.CombatSkillEffectRegistry;
import net.quavivel.combat.skill.CombatSkillTrigger;
import net.quavivel.network.QuavivelNetwork;

/**
 * Server-authoritative phase sessions for grab attempts and throws.
 */
public final class CombatGrappleManager {
    /**
     * Used both as the length of the TECH_RECOVERY reactions that tryTech gives attacker and
     * defender, and as the number of ticks tick keeps a session in TECH before moving it to
     * RELEASE, so the two stay in step.
     */
    private static final int TECH_RECOVERY_TICKS = 8;
    /**
     * One ServerSessions container per server. The weak keys let an entry go once its server is no
     * longer referenced. Because WeakHashMap is not thread-safe, every access in this class goes
     * through sessions, existing or clear under a lock on this map.
     */
    private static final Map<MinecraftServer, ServerSessions> SERVERS = new WeakHashMap<>();
    /**
     * Entity types matching this tag are dropped in captureCandidates, so they can neither be
     * captured nor tech a grab through findTechableSession.
     */
    private static final TagKey<EntityType<?>> GRAPPLE_IMMUNE =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("quavivel", "grapple_immune"));

    /**
     * Returns true only when a new session was registered. Every false return happens before a
     * session is created.
     */
    public static boolean beginAttempt(ServerPlayer attacker, CombatInputDirection direction) {
        // Rejects the attempt before anything is spent: a missing player or server, an attacker
        // already registered in a session, or any of the listed attacker and ability checks
        // failing.
        if (attacker == null
                || attacker.m_20194_() == null
                || isParticipant(attacker)
                || !attacker.m_6084_()
                || attacker.m_5833_()
                || attacker.m_20159_()
                || attacker.m_20160_()
                || attacker.m_150110_().f_35934_
                || attacker.m_21255_()
                || attacker.m_150110_().f_35935_) {
            return false;
        }
        NYCombatState state = NYCombatManager.getState(attacker);
        // now is read from the attacker's level and is the base for the stamina, cooldown and
        // phase timing set below.
        long now = attacker.m_9236_().m_46467_();
        CombatGrappleDefinition definition = CombatGrappleProfiles.resolve(attacker);
        // Without a resolved definition there is nothing to time or size the grab by, so the
        // attempt fails without touching combat state.
        if (definition == null) {
            return false;
        }
        CombatSkillContext request = CombatSkillContext.intent(
                CombatSkillTrigger.GRAB_ATTEMPT, attacker, state, CombatIntentType.GRAB);
        // Skill effects hear of the request before the stamina cost is modified. They hear of it
        // even when the checks below then reject the grab.
        CombatSkillEffectRegistry.onActionRequested(request);
        int staminaCost = CombatSkillEffectRegistry.modifyStaminaCost(request, definition.staminaCost());
        // trySpendStamina sits last in this chain, so short-circuiting takes stamina only when the
        // state is enabled, no attack or cooldown is active and reactions don't lock offense.
        if (!state.isEnabled()
                || state.hasActiveAttack(now)
                || state.isCoolingDown(now)
                || CombatReactionManager.locksOffense(attacker)
                || !state.trySpendStamina(staminaCost, now, 18)) {
            return false;
        }
        state.setGuarding(false);
        attacker.m_5810_();
        state.clearBufferedInput();
        state.resetCombo();
        // The cooldown covers startup plus capture. For example, startupTicks 6 and captureTicks 4
        // give a 10 tick cooldown from now.
        state.startActionCooldown(now, definition.startupTicks() + definition.captureTicks());

        // A null direction counts as NEUTRAL. Any other direction is kept only when
        // throw_specialist is enabled for this request; otherwise applyThrow's default branch
        // throws forward.
        CombatInputDirection throwDirection = direction == null ? CombatInputDirection.NEUTRAL : direction;
        if (throwDirection != CombatInputDirection.NEUTRAL
                && !CombatSkillEffectRegistry.isEffectEnabled("throw_specialist", request)) {
            throwDirection = CombatInputDirection.NEUTRAL;
        }

        // The yaw is fixed once here. Capture hitboxes, the startup push, tether and the throw
        // direction all use this facing rather than wherever the attacker looks later.
        CombatGrappleSession session = new CombatGrappleSession(CombatActionIds.next(), attacker.m_20148_(),
                attacker.m_9236_().m_46472_(), definition, now, throwDirection, committedCaptureYaw(attacker, state, definition));
        // Both maps are filled before the callbacks below, so isParticipant already reports true
        // during them, and a second beginAttempt from the same attacker fails the first check.
        ServerSessions sessions = sessions(attacker.m_20194_());
        sessions.byId.put(session.sessionId(), session);
        sessions.byParticipant.put(attacker.m_20148_(), session.sessionId());
        applyStartupImpulse(attacker, definition, session.committedYaw());

        CombatSkillEffectRegistry.onGrabAttempt(request.grapple(
                CombatSkillTrigger.GRAB_ATTEMPT, session.sessionId(), null, CombatOutcome.NONE));

        // The startup reaction lasts startup plus capture ticks, matching the cooldown. The
        // animation is sized for startup, capture, tech window and hold together, e.g. 6 + 4 + 8 +
        // 10 = 28 ticks.
        CombatReactionManager.apply(attacker, CombatReactionType.GRAB_STARTUP,
                definition.startupTicks() + definition.captureTicks(), session.sessionId());
        PlayerAnimationCombatBridge.play(attacker, definition.startupAnimation(),
                definition.startupTicks() + definition.captureTicks() + definition.techWindowTicks()
                        + definition.holdTicks(),
                definition.startupAnimationSpeed());
        // This first sync has no victim, so the packet carries victim id -1 and a zero relative
        // offset.
        sync(session, attacker, null, false);
        NYCombatManager.syncState(attacker);
        NYCombatManager.syncVisualState(attacker);
        return true;
    }

    /**
     * Returns true when the defender broke out of a grab that was still trying to capture it.
     */
    public static boolean tryTech(ServerPlayer defender) {
        // A player already in any session cannot tech. A player that a capture window is about to
        // take is not indexed yet, so it still reaches findTechableSession.
        if (defender == null || defender.m_20194_() == null || isParticipant(defender)) {
            return false;
        }
        long now = defender.m_9236_().m_46467_();
        // Only sessions still in their capture window whose candidate list contains this defender
        // qualify. When several do, the one whose attacker has the smallest m_20280_ to the
        // defender wins.
        CombatGrappleSession session = findTechableSession(defender, now);
        if (session == null) {
            return false;
        }
        NYCombatState state = NYCombatManager.getState(defender);
        // 16 stamina is charged up front and restored if the attacker is not found, so a tech that
        // fails there costs nothing.
        if (!state.trySpendStamina(16, now, 12)) {
            return false;
        }
        ServerPlayer attacker = defender.m_20194_().m_6846_().m_11259_(session.attackerId());
        if (attacker == null) {
            state.restoreStamina(16);
            return false;
        }
        // Indexing the defender makes isParticipant true for it, which blocks further beginAttempt
        // or tryTech calls from it until the entry is removed.
        session.tech(defender.m_20148_(), now);
        sessions(defender.m_20194_()).byParticipant.put(defender.m_20148_(), session.sessionId());
        state.setGuarding(false);
        state.clearBufferedInput();

        // The push axis runs horizontally from defender to attacker. When both stand on the same
        // spot this is zero, so the attacker's flattened m_20154_ is used instead.
        Vec3 separation = horizontal(attacker.m_20182_().m_82546_(defender.m_20182_()));
        if (separation.m_82556_() < 1.0E-4) {
            separation = horizontal(attacker.m_20154_());
        }
        // The two get equal and opposite horizontal pushes of factor 0.28, each with the same 0.05
        // vertical part, so they separate symmetrically. f_19864_ is set after this velocity
        // change, as after every velocity change in this class.
        attacker.m_20256_(separation.m_82490_(0.28).m_82520_(0.0, 0.05, 0.0));
        defender.m_20256_(separation.m_82490_(-0.28).m_82520_(0.0, 0.05, 0.0));
        attacker.f_19864_ = true;
        defender.f_19864_ = true;

        // Each side's existing reactions are cleared before TECH_RECOVERY is applied, so startup
        // or capture reactions do not outlast the tech.
        CombatReactionManager.clear(attacker);
        CombatReactionManager.apply(attacker, CombatReactionType.TECH_RECOVERY,
                TECH_RECOVERY_TICKS, session.sessionId());
        CombatReactionManager.clear(defender);
        CombatReactionManager.apply(defender, CombatReactionType.TECH_RECOVERY,
                TECH_RECOVERY_TICKS, session.sessionId());
        // Both participants are synced here. tick later moves the session from TECH to RELEASE
        // after TECH_RECOVERY_TICKS.
        sync(session, attacker, defender, false);
        NYCombatManager.syncState(attacker);
        NYCombatManager.syncState(defender);
        return true;
    }

    /**
     * Cancels the attacker's own grab early in its startup phase when the
     * feint skill effect is enabled and stamina allows it.
     */
    public static boolean tryFeint(ServerPlayer attacker) {
        // A null attacker yields no session, so the identity check never dereferences null. Only
        // the session's own attacker may feint, and only during STARTUP.
        CombatGrappleSession session = sessionFor(attacker);
        if (session == null
                || !session.attackerId().equals(attacker.m_20148_())
                || session.phase() != CombatGrapplePhase.STARTUP) {
            return false;
        }
        long now = attacker.m_9236_().m_46467_();
        // The feint window closes two ticks before startup ends but is at least one tick long.
        // startupTicks 6 allows elapsed 0 to 3; startupTicks 2 gives max(1, 0) = 1, which allows
        // only elapsed 0.
        if (session.phaseElapsed(now) >= Math.max(1L, session.definition().startupTicks() - 2L)) {
            return false;
        }
        NYCombatState state = NYCombatManager.getState(attacker);
        CombatSkillContext context = grappleContext(
                CombatSkillTrigger.ACTION_INTERRUPTED, attacker, session, null, CombatOutcome.INTERRUPTED);
        // The effect check runs first, so the 6 stamina is charged only when grab_feint_control is
        // enabled.
        if (!CombatSkillEffectRegistry.isEffectEnabled("grab_feint_control", context)
                || !state.trySpendStamina(6, now, 8)) {
            return false;
        }
        // Jumping to RELEASE lets tick clean the session up on its next pass. The attacker gets a
        // 5 tick TECH_RECOVERY reaction and a 5 tick action cooldown from now.
        session.setOutcome(CombatOutcome.INTERRUPTED);
        session.setPhase(CombatGrapplePhase.RELEASE, now);
        CombatReactionManager.clear(attacker);
        CombatReactionManager.apply(attacker, CombatReactionType.TECH_RECOVERY, 5, session.sessionId());
        state.startActionCooldown(now, 5);
        CombatSkillEffectRegistry.onActionInterrupted(context);
        sync(session, attacker, null, false);
        NYCombatManager.syncState(attacker);
        return true;
    }

    public static boolean isParticipant(LivingEntity entity) {
        // Unlike the other lookups, this uses sessions, which creates an empty container for the
        // server if none exists yet.
        if (entity == null || entity.m_20194_() == null) {
            return false;
        }
        return sessions(entity.m_20194_()).byParticipant.containsKey(entity.m_20148_());
    }

    public static boolean isParticipantInSession(LivingEntity entity, long sessionId) {
        // Ids of zero or below never match, in line with sessionId returning 0 for an entity that
        // is in no session.
        if (entity == null || entity.m_20194_() == null || sessionId <= 0L) {
            return false;
        }
        ServerSessions sessions = existing(entity.m_20194_());
        if (sessions == null) {
            return false;
        }
        // The index holds one session id per participant, so a match means the entity is in that
        // session right now.
        Long actual = sessions.byParticipant.get(entity.m_20148_());
        return actual != null && actual.longValue() == sessionId;
    }

    /**
     * Returns 0 when the entity, its server, the container or an index entry is missing.
     */
    public static long sessionId(LivingEntity entity) {
        if (entity == null || entity.m_20194_() == null) {
            return 0L;
        }
        ServerSessions sessions = existing(entity.m_20194_());
        if (sessions == null) {
            return 0L;
        }
        Long id = sessions.byParticipant.get(entity.m_20148_());
        return id == null ? 0L : id.longValue();
    }

    public static String phaseName(LivingEntity entity) {
        CombatGrappleSession session = sessionFor(entity);
        // Returns the empty string, never null, for an entity that is in no session.
        return session == null ? "" : session.phase().name();
    }

    public static String actionId(LivingEntity entity) {
        CombatGrappleSession session = sessionFor(entity);
        // The action id is grapple/ followed by the definition id, e.g. a definition id basic
        // gives grapple/basic. It is empty when there is no session or no definition.
        return session == null || session.definition() == null
                ? ""
                : "grapple/" + session.definition().id();
    }

    public static void interrupt(LivingEntity entity) {
        CombatGrappleSession session = sessionFor(entity);
        // Sessions already in RELEASE or CLEANUP are left alone, so an outcome set on the way to
        // RELEASE, such as by tryFeint or a rejected throw, is kept.
        if (session == null
                || session.phase() == CombatGrapplePhase.RELEASE
                || session.phase() == CombatGrapplePhase.CLEANUP) {
            return;
        }
        session.setOutcome(CombatOutcome.INTERRUPTED);
        // Only outcome and phase change here. tick cleans the session up on its next pass because
        // RELEASE goes straight to cleanup.
        session.setPhase(CombatGrapplePhase.RELEASE, entity.m_9236_().m_46467_());
    }

    /**
     * Advances every stored session by one pass. It is meant to run once per server tick, since
     * phase timing compares elapsed ticks.
     */
    public static void tick(MinecraftServer server) {
        ServerSessions sessions = existing(server);
        if (sessions == null) {
            return;
        }
        long serverNow = server.m_129783_().m_46467_();
        // Entries strictly past expiresAt are removed. isGrabImmune also treats expiresAt itself
        // as still immune, so the two agree on the boundary.
        sessions.grabImmunity.entrySet().removeIf(entry -> serverNow > entry.getValue().expiresAt());
        // With no sessions there is nothing left to do, but the immunity sweep above still runs on
        // every call.
        if (sessions.byId.isEmpty()) {
            return;
        }
        // byId is a ConcurrentHashMap, so removing through this iterator while cleanup also edits
        // byParticipant is allowed.
        Iterator<CombatGrappleSession> iterator = sessions.byId.values().iterator();
        while (iterator.hasNext()) {
            CombatGrappleSession session = iterator.next();
            ServerLevel level = server.m_129880_(session.dimension());
            ServerPlayer attacker = server.m_6846_().m_11259_(session.attackerId());
            LivingEntity victim = resolveVictim(level, session.victimId());
            // When the session's level is missing, the value from m_129783_ stands in for now.
            // validRuntime then fails on the null level, so the session is cleaned up.
            long now = level == null ? server.m_129783_().m_46467_() : level.m_46467_();
            // m_5810_ is applied to the attacker on every pass while m_6117_ holds, as
            // beginAttempt also does once at start.
            if (attacker != null && attacker.m_6117_()) {
                attacker.m_5810_();
            }
            // A failed runtime check or a timeout ends the session at once, whatever its phase,
            // before any phase logic runs.
            if (!validRuntime(session, level, attacker, victim) || session.timedOut(now)) {
                cleanup(sessions, session, attacker, victim);
                iterator.remove();
                continue;
            }
            switch (session.phase()) {
                case STARTUP -> {
                    // STARTUP only waits. With startupTicks 6, a session started at tick 100
                    // enters CAPTURE_WINDOW on the first pass at tick 106 or later.
                    if (session.phaseElapsed(now) >= session.definition().startupTicks()) {
                        session.setPhase(CombatGrapplePhase.CAPTURE_WINDOW, now);
                        sync(session, attacker, null, false);
                    }
                }
                case CAPTURE_WINDOW -> {
                    // The capture window polls the hitbox on every pass, so a target that steps in
                    // at any point before captureTicks elapse is taken.
                    LivingEntity candidate = acquireVictim(attacker, session);
                    if (candidate != null) {
                        session.capture(candidate.m_20148_(), now);
                        // The victim is indexed at once, so captureCandidates in other sessions
                        // skip it and it cannot begin its own grab.
                        sessions.byParticipant.put(candidate.m_20148_(), session.sessionId());
                        CombatSkillEffectRegistry.onGrabConfirmed(grappleContext(
                                CombatSkillTrigger.GRAB_CONFIRMED,
                                attacker,
                                session,
                                candidate,
                                CombatOutcome.GRAB_CONFIRMED));
                        NYCombatState victimState = candidate instanceof ServerPlayer player
                                ? NYCombatManager.getState(player)
                                : null;
                        if (victimState != null) {
                            victimState.setGuarding(false);
                            victimState.clearBufferedInput();
                        }
                        // Both sides are restrained for tech window, hold and throw plus 4 ticks,
                        // e.g. 8 + 10 + 12 + 4 = 34 ticks.
                        int restraintTicks = session.definition().techWindowTicks()
                                + session.definition().holdTicks()
                                + session.definition().throwTicks() + 4;
                        CombatReactionManager.apply(attacker, CombatReactionType.GRAPPLE_ATTACKER,
                                restraintTicks, session.sessionId());
                        CombatReactionManager.apply(candidate, CombatReactionType.GRAPPLE_VICTIM,
                                restraintTicks, session.sessionId());
                        if (candidate instanceof ServerPlayer victimPlayer) {
                            PlayerAnimationCombatBridge.play(victimPlayer, "combat/nydo/core/hit_react_right",
                                    session.definition().techWindowTicks() + session.definition().holdTicks(),
                                    0.92F);
                        }
                        sync(session, attacker, candidate, false);
                    } else if (session.phaseElapsed(now) >= session.definition().captureTicks()) {
                        session.setOutcome(CombatOutcome.WHIFF);
                        session.setPhase(CombatGrapplePhase.WHIFF_RECOVERY, now);
                        CombatSkillEffectRegistry.onGrabWhiff(grappleContext(
                                CombatSkillTrigger.GRAB_WHIFF, attacker, session, null, CombatOutcome.WHIFF));
                        CombatReactionManager.clear(attacker);
                        CombatReactionManager.applyWhiff(attacker, session.definition().whiffRecoveryTicks(),
                                session.sessionId());
                        sync(session, attacker, null, false);
                    }
                }
                case CONFIRMED -> {
                    // tether runs on every pass, but a sync packet goes out only when now is a
                    // multiple of 3, so at most one every third tick.
                    tether(session, attacker, victim);
                    if (now % 3L == 0L) {
                        sync(session, attacker, victim, false);
                    }
                    // The comparison is strict, so with techWindowTicks 8, HOLD starts once 9
                    // ticks have elapsed. The victim's reaction is then reapplied for hold plus
                    // throw ticks.
                    if (session.phaseElapsed(now) > session.definition().techWindowTicks()) {
                        session.setPhase(CombatGrapplePhase.HOLD, now);
                        CombatReactionManager.apply(victim, CombatReactionType.GRAPPLE_VICTIM,
                                session.definition().holdTicks() + session.definition().throwTicks(),
                                session.sessionId());
                        sync(session, attacker, victim, false);
                    }
                }
                case HOLD -> {
                    tether(session, attacker, victim);
                    if (now % 3L == 0L) {
                        sync(session, attacker, victim, false);
                    }
                    // After holdTicks the throw begins, with both players' animations sized to
                    // throwTicks.
                    if (session.phaseElapsed(now) >= session.definition().holdTicks()) {
                        session.setPhase(CombatGrapplePhase.THROW, now);
                        PlayerAnimationCombatBridge.play(attacker, session.definition().throwAnimation(),
                                session.definition().throwTicks(),
                                session.definition().throwAnimationSpeed());
                        if (victim instanceof ServerPlayer victimPlayer) {
                            PlayerAnimationCombatBridge.play(victimPlayer, "combat/nydo/core/hit_react_left",
                                    session.definition().throwTicks(), 0.82F);
                        }
                        sync(session, attacker, victim, false);
                    }
                }
                case THROW -> {
                    // The victim is dragged only until the damage lands, so tether does not
                    // overwrite the throw impulse from applyThrow on later passes.
                    if (!session.damageApplied()) {
                        tether(session, attacker, victim);
                    }
                    if (now % 3L == 0L) {
                        sync(session, attacker, victim, false);
                    }
                    // damageApplied makes the hit happen once. applyThrow runs before the
                    // throwTicks check, so when damageTick equals throwTicks the hit and the move
                    // to RELEASE land on the same pass.
                    if (!session.damageApplied()
                            && session.phaseElapsed(now) >= session.definition().damageTick()) {
                        applyThrow(session, attacker, victim);
                    }
                    if (session.phaseElapsed(now) >= session.definition().throwTicks()) {
                        session.setPhase(CombatGrapplePhase.RELEASE, now);
                        sync(session, attacker, victim, false);
                    }
                }
                case TECH -> {
                    // TECH is only a waiting phase; the pushes and reactions were set up in
                    // tryTech.
                    if (session.phaseElapsed(now) >= TECH_RECOVERY_TICKS) {
                        session.setPhase(CombatGrapplePhase.RELEASE, now);
                        sync(session, attacker, victim, false);
                    }
                }
                case WHIFF_RECOVERY -> {
                    if (session.phaseElapsed(now) >= session.definition().whiffRecoveryTicks()) {
                        session.setPhase(CombatGrapplePhase.RELEASE, now);
                        sync(session, attacker, victim, false);
                    }
                }
                // RELEASE and CLEANUP are final: cleanup sends the ended sync and the session is
                // removed in the same pass.
                case RELEASE, CLEANUP -> {
                    cleanup(sessions, session, attacker, victim);
                    iterator.remove();
                }
                default -> {
                }
            }
        }
    }

    public static void clearParticipant(LivingEntity entity) {
        // Ends the entity's session at once, without waiting for tick, whether the entity is the
        // attacker or the victim. It also drops the entity's grab immunity even when the entity is
        // in no session.
        if (entity == null || entity.m_20194_() == null) {
            return;
        }
        ServerSessions sessions = existing(entity.m_20194_());
        if (sessions == null) {
            return;
        }
        Long id = sessions.byParticipant.get(entity.m_20148_());
        CombatGrappleSession session = id == null ? null : sessions.byId.get(id);
        if (session != null) {
            ServerPlayer attacker = entity.m_20194_().m_6846_().m_11259_(session.attackerId());
            ServerLevel level = entity.m_20194_().m_129880_(session.dimension());
            LivingEntity victim = resolveVictim(level, session.victimId());
            cleanup(sessions, session, attacker, victim);
            sessions.byId.remove(session.sessionId());
        }
        sessions.grabImmunity.remove(entity.m_20148_());
    }

    public static void clear(MinecraftServer server) {
        if (server == null) {
            return;
        }
        ServerSessions sessions;
        // The container is detached under the lock first, so later lookups for this server find
        // nothing while the remaining sessions are cleaned up outside the lock.
        synchronized (SERVERS) { sessions = SERVERS.remove(server); }
        if (sessions == null) {
            return;
        }
        // cleanup runs for each stored session and sends each a final ended sync before the maps
        // are emptied.
        for (CombatGrappleSession session : sessions.byId.values()) {
            ServerPlayer attacker = server.m_6846_().m_11259_(session.attackerId());
            ServerLevel level = server.m_129880_(session.dimension());
            cleanup(sessions, session, attacker, resolveVictim(level, session.victimId()));
        }
        sessions.byId.clear();
        sessions.byParticipant.clear();
        sessions.grabImmunity.clear();
    }

    public static void clearDimension(MinecraftServer server, ResourceKey<Level> dimension) {
        if (server == null || dimension == null) {
            return;
        }
        ServerSessions sessions = existing(server);
        if (sessions == null) {
            return;
        }
        Iterator<CombatGrappleSession> iterator = sessions.byId.values().iterator();
        while (iterator.hasNext()) {
            CombatGrappleSession session = iterator.next();
            // Only sessions whose stored dimension equals the given key are ended. Immunities
            // recorded for that dimension are dropped after the loop.
            if (!dimension.equals(session.dimension())) {
                continue;
            }
            ServerPlayer attacker = server.m_6846_().m_11259_(session.attackerId());
            ServerLevel level = server.m_129880_(session.dimension());
            cleanup(sessions, session, attacker, resolveVictim(level, session.victimId()));
            iterator.remove();
        }
        sessions.grabImmunity.entrySet().removeIf(entry -> dimension.equals(entry.getValue().dimension()));
    }


    /**
     * Deals the throw's damage and, if the hit lands, applies the directional impulse, grab
     * immunity and knockdown.
     */
    private static void applyThrow(CombatGrappleSession session, ServerPlayer attacker, LivingEntity victim) {
        CombatGrappleDefinition definition = session.definition();
        // Damage is scaled by the PvP factor for a ServerPlayer victim and by the PvE factor for
        // any other victim. Damage 8 with pvpDamageScale 0.5 gives 4.0 against a player.
        float amount = definition.damage() * (victim instanceof ServerPlayer
                ? definition.pvpDamageScale()
                : definition.pveDamageScale());
        // The context carries the session id, the grapple/ action key, both UUIDs and the throw's
        // poise, hitstun and impulse values, all tagged as a THROW.
        CombatDamageContext context = new CombatDamageContext(
                session.sessionId(),
                new ResourceLocation("quavivel", "grapple/" + definition.id()),
                "throw_impact",
                attacker.m_20148_(),
                victim.m_20148_(),
                definition.styleId(),
                CombatActionKind.THROW,
                amount,
                0,
                definition.poiseDamage(),
                definition.hitstunTicks(),
                (float) definition.throwHorizontalImpulse(),
                (float) definition.throwVerticalImpulse(),
                CombatImpactType.BLUNT,
                false,
                false,
                false,
                definition.pvpDamageScale(),
                definition.pveDamageScale());
        DamageSource damageSource = CombatDamageSources.taijutsu(attacker);
        final boolean hurt;
        // The context is pushed only for the damage call. try-with-resources closes the scope even
        // if the call throws.
        try (CombatDamageContextStack.Scope ignored = CombatDamageContextStack.push(context)) {
            hurt = victim.m_6469_(damageSource, amount);
        }
        // Damage is marked applied before the result is checked, so a rejected hit is not retried
        // on later THROW passes.
        session.markDamageApplied();
        // A rejected hit ends the throw: CombatContactPolicy sets the outcome, the session goes to
        // RELEASE and the victim's reactions are cleared. No impulse or immunity is applied.
        if (!hurt) {
            session.setOutcome(CombatContactPolicy.classify(
                    false, null, CombatOutcome.NONE, victim, damageSource, amount, false));
            session.setPhase(CombatGrapplePhase.RELEASE, victim.m_9236_().m_46467_());
            CombatReactionManager.clear(victim);
            return;
        }
        Vec3 forward = forward(session.committedYaw());
        // Horizontal perpendicular to forward, (-z, 0, x). Example: forward (0,0,1) gives right
        // (-1,0,0).
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        // The direction committed at grab start picks the impulse. BACKWARD negates forward, LEFT
        // negates right, RIGHT keeps it, and any other value throws forward. With yaw 0, a LEFT
        // throw points along +x.
        Vec3 impulse = switch (session.throwDirection()) {
            case BACKWARD -> forward.m_82490_(-definition.throwHorizontalImpulse());
            case LEFT -> right.m_82490_(-definition.throwHorizontalImpulse());
            case RIGHT -> right.m_82490_(definition.throwHorizontalImpulse());
            default -> forward.m_82490_(definition.throwHorizontalImpulse());
        };
        // Only the horizontal parts of the impulse are used; the vertical speed comes directly
        // from throwVerticalImpulse.
        victim.m_20334_(impulse.f_82479_, definition.throwVerticalImpulse(), impulse.f_82481_);
        victim.f_19864_ = true;
        ServerSessions sessions = sessions(attacker.m_20194_());
        // The thrown victim cannot be grabbed again until its level's current tick plus
        // grabImmunityTicks, and only in its current dimension. captureCandidates enforces this
        // through isGrabImmune.
        sessions.grabImmunity.put(victim.m_20148_(), new GrabImmunity(
                victim.m_9236_().m_46472_(),
                victim.m_9236_().m_46467_() + definition.grabImmunityTicks()));
        // The victim's grapple reactions are replaced by a KNOCKDOWN lasting hitstunTicks, with
        // the attacker passed along.
        CombatReactionManager.clear(victim);
        CombatReactionManager.apply(victim, CombatReactionType.KNOCKDOWN,
                definition.hitstunTicks(), session.sessionId(), attacker);
        CombatSkillEffectRegistry.onThrow(grappleContext(
                CombatSkillTrigger.THROW, attacker, session, victim, CombatOutcome.GRAB_CONFIRMED));
    }

    private static CombatSkillContext grappleContext(
            CombatSkillTrigger trigger,
            ServerPlayer attacker,
            CombatGrappleSession session,
            LivingEntity target,
            CombatOutcome outcome) {
        // A null attacker gives a null state and a null session gives id 0, so a context can still
        // be built from partial data.
        NYCombatState state = attacker == null ? null : NYCombatManager.getState(attacker);
        return CombatSkillContext.intent(trigger, attacker, state, CombatIntentType.GRAB)
                .grapple(trigger, session == null ? 0L : session.sessionId(), target, outcome);
    }

    private static LivingEntity acquireVictim(ServerPlayer attacker, CombatGrappleSession session) {
        // Takes the first candidate in the order the filtered list keeps, or null when none
        // qualifies.
        return captureCandidates(attacker, session).stream().findFirst().orElse(null);
    }

    private static CombatGrappleSession findTechableSession(ServerPlayer defender, long now) {
        ServerSessions serverSessions = existing(defender.m_20194_());
        if (serverSessions == null) {
            return null;
        }
        CombatGrappleSession best = null;
        double bestDistance = Double.MAX_VALUE;
        for (CombatGrappleSession session : serverSessions.byId.values()) {
            // Skips sessions outside their capture window, sessions the defender started itself,
            // and those whose captureTicks have already elapsed.
            if (session.phase() != CombatGrapplePhase.CAPTURE_WINDOW
                    || session.attackerId().equals(defender.m_20148_())
                    || session.phaseElapsed(now) > session.definition().captureTicks()) {
                continue;
            }
            ServerPlayer attacker = defender.m_20194_().m_6846_().m_11259_(session.attackerId());
            // The attacker must be online and in the defender's level, since captureCandidates
            // builds the hitbox around the attacker.
            if (attacker == null || attacker.m_9236_() != defender.m_9236_()) {
                continue;
            }
            if (captureCandidates(attacker, session).contains(defender)) {
                // Only a strictly smaller m_20280_ value replaces the best, so ties keep the
                // session found first.
                double distance = attacker.m_20280_(defender);
                if (distance < bestDistance) {
                    best = session;
                    bestDistance = distance;
                }
            }
        }
        return best;
    }

    private static List<LivingEntity> captureCandidates(ServerPlayer attacker, CombatGrappleSession session) {
        CombatGrappleDefinition definition = session.definition();
        // Candidates come from a line hitbox of captureRange along the committed yaw, not the
        // current look. Each must then pass every filter: the first two entity checks, the ground
        // test, the size limits, no GRAPPLE_IMMUNE tag, no player with f_35934_ set, no active
        // juggle, not already in a session and not grab immune.
        return HitboxResolver.resolve(attacker, new LineHitbox(definition.captureRange(), captureWidth(definition),
                        definition.captureVerticalRange()), 6, 0.14,
                        forward(session.committedYaw())).stream()
                .filter(target -> !target.m_20159_() && !target.m_20160_())
                .filter(target -> isGroundCaptureCandidate(attacker, target, definition))
                .filter(target -> target.m_20205_() <= definition.maxTargetWidth()
                        && target.m_20206_() <= definition.maxTargetHeight())
                .filter(target -> !target.m_6095_().m_204039_(GRAPPLE_IMMUNE))
                .filter(target -> !(target instanceof ServerPlayer player)
                        || !player.m_150110_().f_35934_)
                .filter(target -> !CombatAirManager.hasActiveJuggle(target))
                .filter(target -> !isParticipant(target)).filter(target -> !isGrabImmune(target))
                .toList();
    }

    /** Line hitbox width derived from the capture cone, clamped to a narrow band. */
    private static double captureWidth(CombatGrappleDefinition definition) {
        // Example: captureWidthDegrees 60 and captureRange 2.0 give 2 × 2.0 × tan 30° ≈ 2.31,
        // scaled to 0.785 and clamped up to 0.82. 90 degrees at range 3.0 gives 6.0 × 0.34 = 2.04,
        // clamped down to 1.34.
        double halfAngle = Math.toRadians(definition.captureWidthDegrees() * 0.5);
        double projected = 2.0 * definition.captureRange() * Math.tan(halfAngle);
        return Math.max(0.82, Math.min(1.34, projected * 0.34));
    }

    private static boolean isGroundCaptureCandidate(
            ServerPlayer attacker, LivingEntity target, CombatGrappleDefinition definition) {
        // Targets passing m_20096_ qualify outright. Others qualify only when they are close to
        // the attacker's height and nearly still vertically.
        if (target.m_20096_()) {
            return true;
        }
        double verticalDelta = Math.abs(target.m_20186_() - attacker.m_20186_());
        double verticalMotion = target.m_20184_().f_82480_;
        // The height limit is the smaller of 0.72 and captureVerticalRange, so a range of 1.0
        // allows 0.72 and a range of 0.5 allows 0.5. f_19789_ must also stay under 0.85 and
        // vertical motion must lie within -0.38 to 0.20.
        return verticalDelta <= Math.min(0.72, definition.captureVerticalRange())
                && target.f_19789_ < 0.85F
                && verticalMotion >= -0.38
                && verticalMotion <= 0.20;
    }

    /** Faces a valid lock-on target when the grab starts; otherwise keeps the attacker's yaw. */
    private static float committedCaptureYaw(
            ServerPlayer attacker, NYCombatState state, CombatGrappleDefinition definition) {
        // Without a state, a lock-on target or a ServerLevel, the current yaw is kept.
        if (state == null || !state.hasLockOnTarget() || !(attacker.m_9236_() instanceof ServerLevel level)) {
            return attacker.m_146908_();
        }
        Entity entity = level.m_6815_(state.getLockOnTargetId());
        // The lock-on target must be living and alive, not the attacker, and pass m_142582_. It
        // must lie within captureVerticalRange + 0.8 vertically, and its m_20280_ must not exceed
        // (captureRange + 1.15) squared, e.g. 9.9225 for range 2.0.
        if (!(entity instanceof LivingEntity target)
                || !target.m_6084_()
                || target == attacker
                || !attacker.m_142582_(target)
                || Math.abs(target.m_20186_() - attacker.m_20186_())
                        > definition.captureVerticalRange() + 0.8
                || attacker.m_20280_(target) > Math.pow(definition.captureRange() + 1.15, 2.0)) {
            return attacker.m_146908_();
        }
        Vec3 delta = target.m_20182_().m_82546_(attacker.m_20182_());
        // A target with no horizontal offset gives no direction, so the current yaw is kept.
        if (delta.m_165925_() <= 1.0E-4) {
            return attacker.m_146908_();
        }
        // atan2(-dx, dz) is the inverse of forward: a target along +z gives 0 degrees, one along
        // -x gives 90, and forward(90) points back along -x.
        return Mth.m_14177_((float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_)));
    }

    /**
     * The attacker keeps its normal movement and only has its facing locked.
     * The victim is pulled toward an anchor in front of the attacker; the
     * correction is swept against collisions and the grab is interrupted when
     * the victim drifts too far or cannot be moved safely.
     */
    private static void tether(CombatGrappleSession session, ServerPlayer attacker, LivingEntity victim) {
        if (attacker == null || victim == null) {
            return;
        }
        // Only facing is locked here; the attacker's velocity is never changed.
        Vec3 forward = forward(session.committedYaw());
        attacker.m_146922_(session.committedYaw());
        attacker.m_5616_(session.committedYaw());
        attacker.m_5618_(session.committedYaw());

        // The anchor is 0.82 along the committed forward vector from the attacker, so turning the
        // camera does not swing the victim around.
        Vec3 desired = attacker.m_20182_().m_82549_(forward.m_82490_(0.82));
        Vec3 delta = desired.m_82546_(victim.m_20182_());
        double distance = delta.m_82553_();
        // In CONFIRMED the victim may be up to captureRange + 0.55 from the anchor, e.g. 2.55 for
        // range 2.0; in HOLD and THROW the limit is a fixed 2.05. Beyond it the grab is
        // interrupted and released on the next pass.
        double maximumCorrectionDistance = session.phase() == CombatGrapplePhase.CONFIRMED
                ? session.definition().captureRange() + 0.55
                : 2.05;
        if (distance > maximumCorrectionDistance) {
            interrupt(attacker);
            return;
        }

        // The pull per pass shrinks from 0.32 in CONFIRMED to 0.24 in HOLD and 0.18 in THROW.
        // correction is delta times min(step, distance) / distance, so at distance 1.0 in HOLD the
        // factor is 0.24; under 0.03 no pull is applied.
        double correctionStep = session.phase() == CombatGrapplePhase.CONFIRMED
                ? 0.32
                : session.phase() == CombatGrapplePhase.HOLD ? 0.24 : 0.18;
        Vec3 correction = distance < 0.03
                ? Vec3.f_82478_
                : delta.m_82490_(Math.min(correctionStep, distance) / distance);
        // With 4 samples the fraction is 0, 0.25, 0.5, 0.75 or 1.0. A result of 0 means even a
        // quarter of the pull is rejected, which interrupts the grab; any larger result shrinks
        // the pull to that fraction.
        double safeFraction = sweptCorrectionFraction(victim, correction, 4);
        if (correction.m_82556_() > 0.0 && safeFraction >= 0.25) {
            correction = correction.m_82490_(safeFraction);
            Vec3 current = victim.m_20184_();
            // The victim keeps a quarter of its current motion with the pull added, so its own
            // movement is damped rather than dropped.
            victim.m_20256_(current.m_82490_(0.25).m_82549_(correction));
            victim.f_19864_ = true;
        } else if (correction.m_82556_() > 0.0) {
            interrupt(attacker);
        }

        // The victim faces opposite the committed yaw (90 becomes 270), which turns it toward the
        // attacker standing behind the anchor.
        float yaw = session.committedYaw() + 180.0F;
        victim.m_146922_(yaw);
        victim.m_5616_(yaw);
        victim.m_5618_(yaw);
    }

    /** Returns the largest sampled fraction of a displacement that is free of collision. */
    private static double sweptCorrectionFraction(LivingEntity entity, Vec3 correction, int steps) {
        // A null or zero correction, or a null entity, counts as fully free.
        if (entity == null || correction == null || correction.m_82556_() <= 0.0) {
            return 1.0;
        }
        int samples = Math.max(1, steps);
        double safe = 0.0;
        // Samples run from the smallest fraction up and stop at the first rejected one, so with 4
        // steps a rejection at 0.75 returns 0.5 even if 1.0 would pass.
        for (int step = 1; step <= samples; step++) {
            double fraction = step / (double) samples;
            if (!entity.m_9236_().m_45756_(entity,
                    entity.m_20191_().m_82383_(correction.m_82490_(fraction)))) {
                break;
            }
            safe = fraction;
        }
        return safe;
    }

    /**
     * Decides whether a session may keep running this pass; false sends it to cleanup whatever its
     * phase.
     */
    private static boolean validRuntime(CombatGrappleSession session, ServerLevel level,
                                        ServerPlayer attacker, LivingEntity victim) {
        // Every session needs an alive attacker in the session's level, with combat state enabled
        // and no active forward hand jutsu.
        if (level == null
                || attacker == null
                || !attacker.m_6084_()
                || attacker.m_9236_() != level
                || attacker.m_20159_()
                || attacker.m_5833_()
                || NYCombatJutsuCompat.hasActiveForwardHandJutsu(attacker)
                || !NYCombatManager.getState(attacker).isEnabled()) {
            return false;
        }
        // Before a capture there is no victim to check.
        if (session.victimId() == null) {
            return true;
        }
        // After capture the victim must be alive in the same level, fail none of the listed entity
        // checks, and have an m_20280_ to the attacker of at most 16.0.
        return victim != null
                && victim.m_6084_()
                && victim.m_9236_() == level
                && !victim.m_20159_()
                && !victim.m_5833_()
                && (!(victim instanceof ServerPlayer player) || !player.m_150110_().f_35934_)
                && attacker.m_20280_(victim) <= 16.0;
    }

    private static void cleanup(ServerSessions sessions, CombatGrappleSession session,
                                ServerPlayer attacker, LivingEntity victim) {
        // The cleaned flag stops repeat teardown, so tick, clearParticipant, clear and
        // clearDimension can each reach a session without doubling its effects.
        if (session.cleaned()) {
            return;
        }
        // The ended sync goes out before the index entries are dropped, telling clients the
        // session is over.
        sync(session, attacker, victim, true);
        session.markCleaned();
        // Removing both entries turns isParticipant false, so both may grab or be grabbed again.
        sessions.byParticipant.remove(session.attackerId());
        if (session.victimId() != null) {
            sessions.byParticipant.remove(session.victimId());
        }
        // Attacker reactions tied to this session id are cleared, its buffered input and animation
        // reset, and both states resynced.
        if (attacker != null) {
            CombatReactionManager.clearIfSource(attacker, session.sessionId());
            NYCombatManager.getState(attacker).clearBufferedInput();
            PlayerAnimationCombatBridge.clear(attacker);
            NYCombatManager.syncState(attacker);
            NYCombatManager.syncVisualState(attacker);
        }
        // When the outcome is GRAB_CONFIRMED, reactions applied under this session id, such as
        // applyThrow's KNOCKDOWN, are not cleared here.
        if (victim != null && session.outcome() != CombatOutcome.GRAB_CONFIRMED) {
            CombatReactionManager.clearIfSource(victim, session.sessionId());
        }
    }

    private static void sync(CombatGrappleSession session, ServerPlayer attacker,
                             LivingEntity victim, boolean ended) {
        if (session == null) {
            return;
        }
        // The packet's tick comes from the attacker's level, else the victim's, else the phase
        // start when neither exists.
        long now = attacker != null ? attacker.m_9236_().m_46467_()
                : victim != null ? victim.m_9236_().m_46467_() : session.phaseStartedAt();
        // The offset is victim position minus attacker position, and zero unless both exist. The
        // deadline sent is startTick plus timeoutTicks.
        Vec3 relative = attacker != null && victim != null
                ? victim.m_20182_().m_82546_(attacker.m_20182_()) : Vec3.f_82478_;
        NYCombatGrappleSyncMessage message = new NYCombatGrappleSyncMessage(
                session.sessionId(),
                attacker == null ? -1 : attacker.m_19879_(),
                victim == null ? -1 : victim.m_19879_(),
                session.phase(),
                now,
                session.startTick() + session.definition().timeoutTicks(),
                (float) relative.f_82479_,
                (float) relative.f_82480_,
                (float) relative.f_82481_,
                victim == null ? 0.0F : victim.m_146908_(),
                ended);
        // The attacker's copy goes to the attacker and to everyone tracking it.
        if (attacker != null) {
            QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF
                    .with(() -> attacker), message);
        }
        // A victim player also receives the packet directly, unless it is the attacker itself.
        if (victim instanceof ServerPlayer victimPlayer
                && (attacker == null || victimPlayer.m_19879_() != attacker.m_19879_())) {
            QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> victimPlayer), message);
        }
    }

    private static CombatGrappleSession sessionFor(LivingEntity entity) {
        // Looks the entity up in the participant index and then by id, returning null at any
        // missing step without creating a container.
        if (entity == null || entity.m_20194_() == null) {
            return null;
        }
        ServerSessions sessions = existing(entity.m_20194_());
        if (sessions == null) {
            return null;
        }
        Long id = sessions.byParticipant.get(entity.m_20148_());
        return id == null ? null : sessions.byId.get(id);
    }

    private static LivingEntity resolveVictim(ServerLevel level, UUID id) {
        if (level == null || id == null) {
            return null;
        }
        // Entities not found in that level, or not living, resolve to null, which callers treat as
        // no victim.
        Entity entity = level.m_8791_(id);
        return entity instanceof LivingEntity living ? living : null;
    }

    private static ServerSessions sessions(MinecraftServer server) {
        // Creates the server's container on first use, inside the same lock as every other access
        // to SERVERS.
        synchronized (SERVERS) { return SERVERS.computeIfAbsent(server,
                ignored -> new ServerSessions()); }
    }

    private static ServerSessions existing(MinecraftServer server) {
        if (server == null) {
            return null;
        }
        // A read-only lookup that never creates a container, so queries for a server with no grab
        // history leave SERVERS unchanged.
        synchronized (SERVERS) { return SERVERS.get(server); }
    }

    private static Vec3 horizontal(Vec3 vector) {
        // Drops the vertical part. A flattened vector with m_82556_ below 1.0E-4 becomes
        // Vec3.f_82478_, which tryTech's own zero check then catches.
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        return flat.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : flat.m_82541_();
    }

    private static Vec3 forward(float yawDegrees) {
        // Yaw 0 gives (0, 0, 1), yaw 90 gives (-1, 0, 0) and yaw 180 gives (0, 0, -1).
        double yaw = Math.toRadians(yawDegrees);
        return new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw)).m_82541_();
    }

    private static void applyStartupImpulse(
            ServerPlayer attacker, CombatGrappleDefinition definition, float committedYaw) {
        // Definitions without a positive startupImpulse skip the push entirely.
        if (definition.startupImpulse() <= 0.0) {
            return;
        }
        Vec3 impulse = forward(committedYaw).m_82490_(definition.startupImpulse());
        // The push is applied only if the attacker's box, moved by 0.72 of the impulse, passes
        // m_45756_; otherwise the attacker keeps its motion.
        if (!attacker.m_9236_().m_45756_(attacker,
                attacker.m_20191_().m_82383_(impulse.m_82490_(0.72)))) {
            return;
        }
        Vec3 current = attacker.m_20184_();
        // Horizontal speed is replaced by the impulse, while vertical speed is kept but raised to
        // at least 0.02.
        attacker.m_20334_(impulse.f_82479_, Math.max(current.f_82480_, 0.02), impulse.f_82481_);
        attacker.f_19812_ = true;
        attacker.f_19864_ = true;
    }


    /** Whether the target is still protected from grabs after being thrown, in the same dimension. */
    private static boolean isGrabImmune(LivingEntity target) {
        if (target == null || target.m_20194_() == null) {
            return false;
        }
        ServerSessions sessions = existing(target.m_20194_());
        if (sessions == null) {
            return false;
        }
        GrabImmunity immunity = sessions.grabImmunity.get(target.m_20148_());
        // The expiry is inclusive: immunity expiring at tick 120 still holds at 120 and lapses at
        // 121. tick's sweep likewise removes an entry only once the tick is past expiresAt.
        return immunity != null
                && immunity.dimension().equals(target.m_9236_().m_46472_())
                && target.m_9236_().m_46467_() <= immunity.expiresAt();
    }

    /** Per-entity immunity remains bounded to the dimension where it was set. */
    private record GrabImmunity(
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension,
            long expiresAt) {}

    /** Per-server grapple sessions, participants and grab immunities. */
    private static final class ServerSessions {
        /**
         * Session id to live session. Entries leave only through the cleanup paths in tick,
         * clearParticipant, clear and clearDimension.
         */
        private final Map<Long, CombatGrappleSession> byId = new ConcurrentHashMap<>();
        /**
         * Participant UUID, attacker or victim, to its single session id. beginAttempt, tryTech
         * and a capture add entries; cleanup removes them.
         */
        private final Map<UUID, Long> byParticipant = new ConcurrentHashMap<>();
        /**
         * Entity UUID to the post-throw immunity set by applyThrow. Entries are removed by tick's
         * expiry sweep, clearParticipant, clearDimension and clear.
         */
        private final Map<UUID, GrabImmunity> grabImmunity = new ConcurrentHashMap<>();
    }

    private CombatGrappleManager() {}
}
