/*
 * Keeps each player's server-side combat state and turns client input into attacks, dashes and
 * guard changes, then reports the results to clients. Every public entry point first gets the
 * player's NYCombatState through getState, which creates it on first use. handleIntent is the main
 * path: it rejects invalid or locked input, buffers presses made during an active attack, and
 * otherwise picks an attack, checks stamina, starts it through AttackExecutor and then spends
 * stamina. tick runs each server tick and advances lock-on, charging, attack execution and
 * buffered transitions. Most methods that change state end by calling syncState, and often
 * syncVisualState, so the client mirrors the server.
 */
package net.quavivel.combat.core;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.PlayerTracker;
import net.quavivel.combat.action.BasicCombatActionCatalog;
import net.quavivel.combat.action.CombatActionDefinition;
import net.quavivel.combat.action.CombatActionDefinitions;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.action.CombatReactionType;
import net.quavivel.combat.action.CombatTransitionManager;
import net.quavivel.combat.action.PreparedCombatTransition;
import net.quavivel.combat.air.CombatAirManager;
import net.quavivel.combat.air.CombatAirRouteRules;
import net.quavivel.combat.animation.PlayerAnimationCombatBridge;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.attack.AttackExecutor;
import net.quavivel.combat.attack.AttackResult;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackTuner;
import net.quavivel.combat.charge.CombatChargeManager;
import net.quavivel.combat.grapple.CombatGrappleManager;
import net.quavivel.combat.guard.GuardProfile;
import net.quavivel.combat.guard.GuardProfileResolver;
import net.quavivel.combat.hitbox.HitboxResolver;
import net.quavivel.combat.input.CombatBufferedInput;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.input.CombatInputIntent;
import net.quavivel.combat.input.CombatInputSecurity;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.lockon.LockOnManager;
import net.quavivel.combat.network.NYCombatLockOnSyncMessage;
import net.quavivel.combat.network.NYCombatStateSyncMessage;
import net.quavivel.combat.network.NYCombatVisualStateMessage;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.reaction.CombatPoiseManager;
import net.quavivel.combat.reaction.CombatReactionManager;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.style.CombatStyleRegistry;
import net.quavivel.combat.stylefight.effects.StyleFightEffects;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.init.ModSounds;
import net.quavivel.item.JutsuRowSwap;
import net.quavivel.item.JutsuScrollInventory;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.system.sage.SageModeCombatRules;
import net.quavivel.tutorial.NydoTutorialSystem;

public final class NYCombatManager {
    /**
     * States are grouped per server and then per player UUID. The outer WeakHashMap lets a
     * server's entry be dropped once the server object is no longer referenced, and clearServer
     * removes it explicitly. Access to the outer map is wrapped in synchronized blocks, while each
     * inner ConcurrentHashMap handles its own concurrency.
     */
    private static final Map<MinecraftServer, Map<UUID, NYCombatState>> STATES =
            Collections.synchronizedMap(new WeakHashMap<>());

    private NYCombatManager() {
    }

    /**
     * Creates the state on first request; a new state starts enabled or disabled according to the
     * NYCombatMode entry in the player's persistent data, which apply writes, so the mode survives
     * a fresh state. The outer lookup holds the STATES lock only long enough to fetch or create
     * the per-server map.
     */
    public static NYCombatState getState(ServerPlayer player) {
        Map<UUID, NYCombatState> serverStates;
        synchronized (STATES) {
            serverStates = STATES.computeIfAbsent(player.m_20194_(), ignored -> new ConcurrentHashMap<>());
        }
        return serverStates.computeIfAbsent(player.m_20148_(), ignored -> {
            NYCombatState state = new NYCombatState();
            state.setEnabled(player.getPersistentData().m_128471_("NYCombatMode"));
            return state;
        });
    }

    /**
     * Flips the current enabled flag, applies it, and shows the localized enabled or disabled
     * message; the tutorial hook fires only when the mode is being turned on.
     */
    public static void toggle(ServerPlayer player) {
        boolean enabled = !getState(player).isEnabled();
        apply(player, enabled);
        if (enabled) {
            NydoTutorialSystem.onCombatModeEnabled(player);
        }
        player.m_5661_(Component.m_237115_(enabled
                ? "chattext.quavivel.nycombat.enabled"
                : "chattext.quavivel.nycombat.disabled"), true);
    }

    /**
     * Unlike toggle, sends no chat message and fires no tutorial hook.
     */
    public static void setEnabled(ServerPlayer player, boolean enabled) {
        apply(player, enabled);
    }

    /**
     * Re-applies the stored flag so the hotbar swap, persistent data and client sync all match it;
     * the row swap is exited first so an enabled state re-enters it from a known starting point,
     * and the scroll inventory is synced afterwards.
     */
    public static void reconcileSession(ServerPlayer player) {
        boolean enabled = getState(player).isEnabled();
        JutsuRowSwap.exit(player);
        apply(player, enabled);
        JutsuScrollInventory.syncToClient(player);
    }

    /**
     * Common path for every enable or disable. Disabling tears down grapple, air, reaction, poise,
     * input-security, lock-on and animation state for the player, and sends the cleared lock-on to
     * the client. The style cache is invalidated in both cases so the next resolveStyle recomputes
     * it.
     */
    private static void apply(ServerPlayer player, boolean enabled) {
        NYCombatState state = getState(player);
        state.setEnabled(enabled);
        player.getPersistentData().m_128379_("NYCombatMode", enabled);
        if (enabled) {
            JutsuRowSwap.enter(player);
        } else {
            JutsuRowSwap.exit(player);
            CombatGrappleManager.clearParticipant(player);
            CombatAirManager.clearParticipant(player);
            CombatReactionManager.clear(player);
            CombatPoiseManager.clear(player);
            CombatInputSecurity.forget(player);
            LockOnManager.clear(player, state, false);
            syncLockOn(player);
            PlayerAnimationCombatBridge.clear(player);
        }
        state.invalidateCombatStyleCache();
        syncState(player);
        syncVisualState(player);
    }

    /**
     * Maps the older three-button input onto an intent; a null input is treated as LIGHT. The
     * intent carries sequence and client tick 0, no flags, an empty predicted action id and a
     * neutral direction, and the resolution is discarded.
     */
    public static void handleInput(ServerPlayer player, NYCombatInputType input) {
        CombatIntentType type = switch (input == null ? NYCombatInputType.LIGHT : input) {
            case LIGHT -> CombatIntentType.LIGHT;
            case HEAVY -> CombatIntentType.HEAVY;
            case DASH -> CombatIntentType.DASH_ATTACK;
        };
        handleIntent(player, new CombatInputIntent(0L, 0, type, true,
                CombatInputDirection.NEUTRAL, 0, ""), CombatInputDirection.NEUTRAL);
    }

    /**
     * Outcome codes returned by handleIntent. Only ACCEPTED, BUFFERED and DASHED mean the input
     * was taken; the rest name the check that rejected it.
     */
    public enum IntentResolution {
        ACCEPTED, BUFFERED, DASHED, INVALID_INPUT, COMBAT_DISABLED,
        CHARGING, JUTSU_BYPASS, STATE_LOCKED, COOLDOWN, INSUFFICIENT_STAMINA,
        INVALID_ACTION, EXECUTOR_REJECTED
    }

    /**
     * Public entry never continues a confirmed combo; only tryReservedLight passes true for that
     * flag.
     */
    public static IntentResolution handleIntent(ServerPlayer player, CombatInputIntent intent,
                                                CombatInputDirection direction) {
        return handleIntent(player, intent, direction, false);
    }

    /**
     * The order of checks matters: a pending held attack is cancelled before the charging check,
     * so a press interrupts a hold but not a charge already in progress. When
     * preserveConfirmedCombo is set and the state's confirmed target still resolves to a living
     * entity, the combo is not reset and the new attack is locked onto that target. Stamina is
     * only checked before execution and spent after AttackExecutor accepts the attack, so a
     * rejected attack costs nothing.
     */
    private static IntentResolution handleIntent(ServerPlayer player, CombatInputIntent intent,
                                                 CombatInputDirection direction,
                                                 boolean preserveConfirmedCombo) {
        if (player == null || intent == null || !intent.pressed()) {
            return IntentResolution.INVALID_INPUT;
        }
        NYCombatState state = getState(player);
        if (!state.isEnabled()) {
            return IntentResolution.COMBAT_DISABLED;
        }
        if (state.isPendingHeldAttack()) {
            CombatChargeManager.cancel(player, state, CombatOutcome.INTERRUPTED);
        }
        if (state.isChargingAttack()) {
            return IntentResolution.CHARGING;
        }
        // An active forward-hand jutsu takes priority over combat input; any buffered press is
        // dropped so it cannot fire after the jutsu ends.
        if (NYCombatJutsuCompat.hasActiveForwardHandJutsu(player)) {
            state.clearBufferedInput();
            syncState(player);
            return IntentResolution.JUTSU_BYPASS;
        }
        long now = player.m_9236_().m_46467_();
        // The client's predicted target id is recorded as an aim hint before any later check can
        // return.
        state.recordAimHint(intent.predictedTargetId(), now);
        UUID preservedComboTarget = preserveConfirmedCombo
                ? state.getConfirmedTargetId(now) : null;
        boolean continueConfirmedCombo = preservedComboTarget != null
                && entity(player, preservedComboTarget) != null;
        ActiveCombatAttack active = state.getActiveAttack();
        // Movement dashes bypass the offensive lock checks below. During an active attack they are
        // buffered like attack presses.
        if (intent.type() == CombatIntentType.MOVEMENT_DASH) {
            if (active != null && !active.isExpired(now)) {
                state.bufferInput(intent, direction, now,
                        active.attack().inputBufferTicks(), active.actionInstanceId());
                return IntentResolution.BUFFERED;
            }
            WeaponProfile profile = WeaponProfileRegistry.profileFor(player.m_21205_());
            CombatStyle style = resolveStyle(player, state, profile);
            // With fists, an open chase window and the air route unlocked for the style, a dash
            // press is reissued as a DASH_ATTACK intent with the same sequence id, direction and
            // flags, and runs through the whole method again.
            if (profile == WeaponProfileRegistry.FIST
                    && CombatAirManager.hasChaseWindow(player)
                    && CombatAirRouteRules.isUnlocked(player, style.id())) {
                return handleIntent(player,
                        new CombatInputIntent(intent.sequenceId(), intent.clientTick(),
                                CombatIntentType.DASH_ATTACK, true, direction,
                                intent.flags(), intent.predictedActionId()), direction);
            }
            // handleDash returns nothing, so success is read from the charge count: DASHED only if
            // getDashCharges dropped, and STATE_LOCKED for every other reason the dash was
            // refused, including stamina, cooldown or collision.
            int dashChargesBefore = state.getDashCharges();
            handleDash(player, dashDirection(direction));
            return state.getDashCharges() < dashChargesBefore
                    ? IntentResolution.DASHED : IntentResolution.STATE_LOCKED;
        }
        if (intent.type() != CombatIntentType.LIGHT
                && intent.type() != CombatIntentType.HEAVY
                && intent.type() != CombatIntentType.DASH_ATTACK) return IntentResolution.INVALID_INPUT;
        // Parry stagger, guard break, active guarding, a reaction that locks offense, or being in
        // a grapple all block attacks outright, without buffering.
        if (state.isParryStaggered(now) || state.isGuardBroken(now)
                || state.isGuarding(now) || CombatReactionManager.locksOffense(player)
                || CombatGrappleManager.isParticipant(player)) {
            return IntentResolution.STATE_LOCKED;
        }

        WeaponProfile profile = WeaponProfileRegistry.profileFor(player.m_21205_());
        CombatStyle style = resolveStyle(player, state, profile);
        // Refreshes max stamina and dash charges from progression before any stamina check reads
        // them.
        applyProgressionStats(player, state, style);
        if (intent.type() == CombatIntentType.DASH_ATTACK && !state.canDashAttack(now)) {
            state.clearBufferedInput();
            syncState(player);
            return IntentResolution.COOLDOWN;
        }
        CombatIntentType effectiveIntent = intent.type();
        NYCombatInputType effectiveInput = legacyInput(effectiveIntent);
        // A light press with no live attack starts a fresh chain, unless a confirmed combo is
        // being continued.
        if (!continueConfirmedCombo && (active == null || active.isExpired(now))
                && effectiveIntent == CombatIntentType.LIGHT) state.resetCombo();
        NYCombatStaminaProfile staminaProfile = NYCombatStaminaProfiles.get(style);
        // Uses the same check that handleDash stores as grounded; when it is false a greatsword
        // cannot attack at all.
        if (!player.m_20096_() && profile == WeaponProfileRegistry.GREATSWORD) {
            return IntentResolution.INVALID_ACTION;
        }
        // While an attack is still running, skill effects are told about the request and the press
        // is stored with the attack's inputBufferTicks and instance id; tick later turns it into a
        // transition through tryBufferedTransition.
        if (active != null && !active.isExpired(now)) {
            var requested = net.quavivel.combat.skill.CombatSkillContext.action(
                    net.quavivel.combat.skill.CombatSkillTrigger.ACTION_REQUESTED,
                    player, state, active.definition(), active, effectiveIntent);
            net.quavivel.combat.skill.CombatSkillEffectRegistry.onActionRequested(requested);
            state.bufferInput(intent, direction, now,
                    active.attack().inputBufferTicks(), active.actionInstanceId());
            return IntentResolution.BUFFERED;
        }
        if (state.isCoolingDown(now) || state.isDashLocked(now)) return IntentResolution.COOLDOWN;

        // Fist attacks use the catalog's neutral attacks in an air context: always inside a chase
        // window, or in an air route window while not grounded.
        boolean nativeAirContext = profile == WeaponProfileRegistry.FIST
                && (CombatAirManager.hasChaseWindow(player)
                || (!player.m_20096_() && CombatAirManager.hasAirRouteWindow(player)));
        boolean perfectFootworkCounter = profile == WeaponProfileRegistry.FIST
                && effectiveIntent == CombatIntentType.LIGHT
                && state.hasPerfectFootwork(now);
        // Selection order: the perfect-footwork light counter first, then the catalog's neutral
        // attack for basic_taijutsu or the native air context, and otherwise the style's own
        // context attack.
        CombatAttack attack = perfectFootworkCounter
                ? BasicCombatActionCatalog.resolve("basic_taijutsu_native_dodge_counter")
                : "basic_taijutsu".equals(style.id()) || nativeAirContext
                ? BasicCombatActionCatalog.neutralAttack(player, state,
                effectiveIntent, direction, style.id())
                : style.attackForContext(player, state, effectiveInput, profile, direction);
        if (attack == null) {
            return IntentResolution.INVALID_ACTION;
        }
        // This definition is resolved from the untuned attack and only feeds the skill context and
        // the stamina cost; the attack is tuned afterwards and its definition resolved again for
        // execution.
        CombatActionDefinition requestedDefinition = CombatActionDefinitions.resolve(
                attack, style.id(), effectiveIntent);
        net.quavivel.combat.skill.CombatSkillContext requested =
                net.quavivel.combat.skill.CombatSkillContext.action(
                        net.quavivel.combat.skill.CombatSkillTrigger.ACTION_REQUESTED,
                        player, state, requestedDefinition, null, effectiveIntent);
        net.quavivel.combat.skill.CombatSkillEffectRegistry.onActionRequested(requested);
        // Skill effects may change the base cost from the stamina profile for this style, input
        // and weapon.
        int staminaCost = net.quavivel.combat.skill.CombatSkillEffectRegistry.modifyStaminaCost(
                requested, NYCombatStaminaProfiles.attackCost(style, effectiveInput, profile));
        // On failure the buffered input is also cleared so the same unaffordable press is not
        // retried.
        if (!state.hasStamina(staminaCost)) {
            state.clearBufferedInput();
            syncState(player);
            return IntentResolution.INSUFFICIENT_STAMINA;
        }
        attack = CombatAttackTuner.tune(player, state, style, attack);
        CombatActionDefinition definition = CombatActionDefinitions.resolve(
                attack, style.id(), effectiveIntent);
        AttackResult result = AttackExecutor.begin(
                player, state, style, attack, definition, intent.sequenceId());
        if (!result.executed()) {
            return IntentResolution.EXECUTOR_REJECTED;
        }
        ActiveCombatAttack started = state.getActiveAttack();
        // Locks the new attack onto the preserved target so the continued combo does not switch
        // targets.
        if (continueConfirmedCombo && started != null) started.lockPrimaryTarget(preservedComboTarget);
        state.commitRepeatPressure(attack.familyId(), now);
        if (profile == WeaponProfileRegistry.FIST
                && (effectiveIntent == CombatIntentType.LIGHT
                || effectiveIntent == CombatIntentType.HEAVY)) {
            // Fist light and heavy attacks also try to award block training for a block in reach
            // along the player's view.
            trainLookedBlock(player, attack);
        }
        // The regen delay comes from progression, starting from the stamina profile's delay.
        state.trySpendStamina(staminaCost, now, NYCombatProgression.staminaRegenDelayTicks(
                player, style.id(), staminaProfile.regenDelayTicks()));
        // The dash-attack cooldown and movement lock start when the intent was a dash attack or
        // the resolved kind is DASH_ATTACK or AIR_CHASE, so an air-chase attack reached through
        // another route also uses that lane.
        if (effectiveIntent == CombatIntentType.DASH_ATTACK
                || definition.kind() == CombatActionKind.DASH_ATTACK
                || definition.kind() == CombatActionKind.AIR_CHASE) {
            state.startDashAttackCooldown(now,
                    NYCombatCooldownProfiles.dashAttackCooldownTicks(player, style, attack),
                    NYCombatCooldownProfiles.dashAttackMovementLockTicks(style));
        }
        NydoTutorialSystem.onCombatAction(player, effectiveIntent,
                definition.kind(), profile == WeaponProfileRegistry.FIST);
        syncState(player);
        return IntentResolution.ACCEPTED;
    }

    /**
     * Works on edges: it does nothing when the computed guard flag already matches the state.
     * Asking to guard while holding an attack cancels the hold first, which also lets the charging
     * check below pass.
     */
    public static void setGuard(ServerPlayer player, boolean active) {
        NYCombatState state = getState(player);
        long now = player.m_9236_().m_46467_();
        if (active && state.hasHeldAttack()) {
            CombatChargeManager.cancel(player, state, CombatOutcome.INTERRUPTED);
        }
        // Guard is refused while disabled, cooling down, staggered, guard broken, attacking,
        // charging, reaction blocked, grappling, with an active forward-hand jutsu, when m_6117_
        // is true, or when either hand's item bypasses combat use.
        boolean shouldGuard = active && state.isEnabled()
                && !state.isCoolingDown(now) && !state.isParryStaggered(now)
                && !state.isGuardBroken(now) && !state.hasActiveAttack(now)
                && !state.isChargingAttack() && !CombatReactionManager.blocksGuard(player)
                && !CombatGrappleManager.isParticipant(player) && !player.m_6117_()
                && !NYCombatJutsuCompat.hasActiveForwardHandJutsu(player)
                && !NYCombatUseBypass.shouldBypassCombatUse(player.m_21205_())
                && !NYCombatUseBypass.shouldBypassCombatUse(player.m_21206_());
        if (state.isGuarding(now) == shouldGuard) return;
        state.setGuarding(shouldGuard, now);
        // Starting a guard drops any buffered press; ending one clears the played animation.
        if (shouldGuard) {
            state.clearBufferedInput();
            NydoTutorialSystem.onGuardStarted(player);
        } else PlayerAnimationCombatBridge.clear(player);
        syncState(player);
        syncVisualState(player);
    }

    /**
     * Cheap state checks come first, then direction, collision and stamina, and only then is
     * velocity set, so a refused dash leaves movement untouched. Stamina is the only failure that
     * still sends a sync.
     */
    public static void handleDash(ServerPlayer player, CombatDashDirection direction) {
        NYCombatState state = getState(player);
        long now = player.m_9236_().m_46467_();
        if (!state.canDash(now) || state.isChargingAttack() || state.isParryStaggered(now)
                || state.isCoolingDown(now) || state.isGuarding(now) || !player.m_6084_()
                || player.m_5833_() || player.m_20159_() || player.m_21255_()
                || player.m_150110_().f_35935_ || player.m_6117_()
                || NYCombatJutsuCompat.hasActiveForwardHandJutsu(player)) return;
        // Returns without dashing when the vector from m_20154_ has almost no horizontal part,
        // because horizontal then gives the zero vector.
        Vec3 forward = horizontal(player.m_20154_());
        if (forward.m_82556_() < 0.0001) return;
        // (z, 0, -x) is the horizontal perpendicular used as left; right is its negation.
        Vec3 left = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        Vec3 movement = switch (direction) {
            case FORWARD -> forward;
            case BACKWARD -> forward.m_82490_(-1.0);
            case LEFT -> left;
            case RIGHT -> left.m_82490_(-1.0);
        };
        boolean grounded = player.m_20096_();
        // Forward is fastest and backward slowest; speed is scaled by 0.78 while not grounded. For
        // example, an airborne forward dash gives 1.30 * 0.78 = 1.014.
        double baseSpeed = switch (direction) {
            case FORWARD -> 1.30;
            case BACKWARD -> 1.12;
            case LEFT, RIGHT -> 1.16;
        };
        double speed = baseSpeed;
        if (!grounded) speed *= 0.78;
        // The probe length is speed * 0.55 capped at 0.68. A grounded forward dash gives 0.715,
        // capped to 0.68; the airborne 1.014 gives about 0.558. The dash is abandoned when
        // m_45756_ is false for the bounding box moved by that probe.
        Vec3 collisionProbe = movement.m_82490_(Math.min(0.68, speed * 0.55));
        if (!player.m_9236_().m_45756_(
                player, player.m_20191_().m_82383_(collisionProbe))) return;
        WeaponProfile weaponProfile = WeaponProfileRegistry.profileFor(player.m_21205_());
        CombatStyle style = resolveStyle(player, state, weaponProfile);
        applyProgressionStats(player, state, style);
        NYCombatStaminaProfile staminaProfile = NYCombatStaminaProfiles.get(style);
        var dashContext = net.quavivel.combat.skill.CombatSkillContext.intent(
                net.quavivel.combat.skill.CombatSkillTrigger.ACTION_REQUESTED,
                player, state, CombatIntentType.MOVEMENT_DASH);
        net.quavivel.combat.skill.CombatSkillEffectRegistry.onActionRequested(dashContext);
        int staminaCost = net.quavivel.combat.skill.CombatSkillEffectRegistry
                .modifyStaminaCost(dashContext,
                        NYCombatStaminaProfiles.movementDashCost(style));
        if (!state.trySpendStamina(staminaCost, now,
                NYCombatProgression.staminaRegenDelayTicks(
                        player, style.id(), staminaProfile.regenDelayTicks()))) {
            syncState(player);
            return;
        }
        // Side and back dashes near the lock-on target earn perfect footwork for 12 ticks when the
        // target's attack would have hit the player and the perfect_footwork skill effect is
        // enabled; a later fist light press then becomes the dodge counter.
        LivingEntity footworkTarget = LockOnManager.currentTarget(player, state);
        if (direction != CombatDashDirection.FORWARD && footworkTarget != null
                && player.m_20280_(footworkTarget) <= 25.0
                && isPreciseDodgeOpportunity(player, footworkTarget, now)
                && net.quavivel.combat.skill.CombatSkillEffectRegistry
                .isEffectEnabled("perfect_footwork", dashContext)) {
            state.markPerfectFootwork(now, 12);
        }
        // The progression multiplier is applied after the collision probe, so the probe uses the
        // unscaled speed.
        speed *= NYCombatProgression.movementDashSpeedMultiplier(player, style.id());
        state.startDash(now, NYCombatCooldownProfiles.movementDashCooldownTicks(style));
        Vec3 current = player.m_20184_();
        // When grounded, vertical velocity is raised to at least 0.06; in the air the current
        // vertical velocity is kept.
        double y = grounded ? Math.max(0.06, current.f_82480_) : current.f_82480_;
        player.m_20334_(movement.f_82479_ * speed, y, movement.f_82481_ * speed);
        player.f_19812_ = true;
        player.f_19864_ = true;
        DashAnimation dashAnimation = dashAnimation(player, direction, grounded, style.id());
        PlayerAnimationCombatBridge.play(player, dashAnimation.id(),
                dashAnimation.durationTicks(), dashAnimation.speed(), dashAnimation.mirror());
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.SWOOSH.get(), SoundSource.PLAYERS, 0.42F, 1.35F);
        NydoTutorialSystem.onDodge(player);
        syncState(player);
    }

    /**
     * Only a player attacker with a live attack counts, and only if that attack has no primary
     * target or targets this defender.
     */
    private static boolean isPreciseDodgeOpportunity(
            ServerPlayer defender, LivingEntity threat, long now) {
        if (!(threat instanceof ServerPlayer attacker)) return false;
        NYCombatState attackerState = getState(attacker);
        ActiveCombatAttack incoming = attackerState.getActiveAttack();
        if (incoming == null || incoming.isExpired(now)
                || (incoming.primaryTarget() != null
                && !defender.m_20148_().equals(incoming.primaryTarget()))) return false;
        // A hit group qualifies from 2 ticks before its start to 1 tick after its end. With
        // startTick 5 and endTick 8, elapsed values 3 through 9 are checked. The hitbox is then
        // resolved with a target cap of at least 8, and any group whose swept hitbox contains the
        // defender is enough.
        long elapsed = incoming.elapsed(now);
        for (var group : incoming.definition().hitGroups()) {
            if (elapsed + 2L < group.startTick()
                    || elapsed > group.endTick() + 1L) continue;
            var swept = HitboxResolver.resolve(
                    attacker, group.hitbox(), Math.max(8, group.targetCap()),
                    incoming.attack().sweepPadding(),
                    incoming.attackDirection(attacker.m_20154_()));
            if (swept.contains(defender)) return true;
        }
        return false;
    }

    /**
     * Sends the player a full snapshot of combat state. Progression stats are refreshed first so
     * the max stamina and dash charges are current. A missing attack is sent as an empty id, kind
     * -1 and zero timings, and a missing buffered input as -1.
     */
    public static void syncState(ServerPlayer player) {
        NYCombatState state = getState(player);
        WeaponProfile weaponProfile = WeaponProfileRegistry.profileFor(player.m_21205_());
        CombatStyle style = resolveStyle(player, state, weaponProfile);
        applyProgressionStats(player, state, style);
        long now = player.m_9236_().m_46467_();
        ActiveCombatAttack active = state.getActiveAttack();
        CombatActionDefinition action = active == null ? null : active.definition();
        CombatBufferedInput buffered = state.peekBufferedInput(now);
        int[] routeWindow = transitionWindow(player, active);
        // The timed-guard counter is 6 minus the ticks since guarding began, floored at 1: started
        // 2 ticks ago gives 4, started 7 ticks ago still gives 1 while isTimedGuard holds.
        int timedGuardTicks = state.isTimedGuard(now)
                ? (int) Math.max(1L, 6L - (now - state.getGuardStartedAt())) : 0;
        GuardProfile guardProfile = GuardProfileResolver.resolve(player);
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new NYCombatStateSyncMessage(state.isEnabled(), state.isGuarding(now),
                        state.getGuardMeter(), state.guardBrokenTicksRemaining(now),
                        state.parryStaggerTicksRemaining(now),
                        CombatReactionManager.ticksRemaining(player,
                                CombatReactionType.WHIFF_RECOVERY), state.getStamina(),
                        state.getMaxStamina(), state.movementDashReadyTicks(now),
                        state.movementDashCooldownDuration(now),
                        state.cooldownRemaining(NYCombatCooldownLane.DASH_ATTACK, now),
                        state.cooldownDuration(NYCombatCooldownLane.DASH_ATTACK),
                        state.cooldownRemaining(NYCombatCooldownLane.ACTION, now),
                        state.cooldownDuration(NYCombatCooldownLane.ACTION),
                        state.getDashCharges(),
                        state.getMaxDashCharges(), action == null ? "" : action.id(),
                        action == null ? -1 : action.kind().ordinal(),
                        active == null ? 0L : active.startTick(),
                        action == null ? 0 : action.startupTicks(),
                        action == null ? 0 : action.activeTicks(),
                        action == null ? 0 : action.recoveryTicks(),
                        active == null ? CombatOutcome.NONE.ordinal()
                                : active.primaryOutcome().ordinal(),
                        state.getLastOutcome().ordinal(), state.getComboIndex(now),
                        state.comboWindowTicksRemaining(now),
                        transitionMask(player, active), routeWindow[0], routeWindow[1],
                        buffered == null ? -1 : buffered.type().ordinal(),
                        state.perfectFootworkTicksRemaining(now),
                        CombatAirManager.hasChaseWindow(player),
                        CombatAirManager.hasAirRouteWindow(player), timedGuardTicks,
                        state.isPendingHeldAttack(), state.heldAttackTicks(now),
                        state.isChargingAttack(), state.chargedAttackTicks(now),
                        Math.max(1, state.getChargeMaxTicks()),
                        CombatChargeManager.currentStaminaCost(player, state),
                        guardProfile.stability(), guardProfile.damageReduction(),
                        CombatGrappleManager.phaseName(player)));
    }

    /**
     * Builds a bitmask of the inputs that can follow the active attack: LIGHT is 1, HEAVY 2, and
     * either dash 4. It is 0 with no attack, with no outcome yet, or with an outcome that breaks
     * the combo. Only transitions listing the current outcome and with no required skill, or a
     * skill the player has, count; allowed LIGHT and DASH_ATTACK give 5.
     */
    private static int transitionMask(
            ServerPlayer player, ActiveCombatAttack active) {
        if (active == null
                || active.primaryOutcome() == CombatOutcome.NONE
                || active.primaryOutcome().breaksCombo()) return 0;
        int mask = 0;
        for (var transition : active.definition().transitions()) {
            if (transition.outcomes().contains(active.primaryOutcome())
                    && (transition.requiredSkill().isBlank()
                    || NYCombatProgression.hasSkill(player, transition.requiredSkill()))) {
                mask |= switch (transition.input()) {
                    case LIGHT -> 1;
                    case HEAVY -> 2;
                    case DASH_ATTACK, MOVEMENT_DASH -> 4;
                    default -> 0;
                };
            }
        }
        return mask;
    }

    /**
     * Merges the windows of the same qualifying transitions as transitionMask into one span from
     * the earliest start to the latest end: windows 3–8 and 5–12 give 3–12. It returns {-1, -1}
     * when nothing qualifies, since end then stays -1.
     */
    private static int[] transitionWindow(
            ServerPlayer player, ActiveCombatAttack active) {
        if (active == null
                || active.primaryOutcome() == CombatOutcome.NONE
                || active.primaryOutcome().breaksCombo()) return new int[]{-1, -1};
        int start = Integer.MAX_VALUE;
        int end = -1;
        for (var transition : active.definition().transitions()) {
            if (!transition.outcomes().contains(active.primaryOutcome())
                    || (!transition.requiredSkill().isBlank()
                    && !NYCombatProgression.hasSkill(player, transition.requiredSkill()))) continue;
            start = Math.min(start, transition.windowStartTick());
            end = Math.max(end, transition.windowEndTick());
        }
        return end < 0 ? new int[]{-1, -1} : new int[]{start, end};
    }

    /**
     * Sends the lock-on target id from the state to the player only.
     */
    public static void syncLockOn(ServerPlayer player) {
        NYCombatState state = getState(player);
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new NYCombatLockOnSyncMessage(state.getLockOnTargetId()));
    }

    /**
     * Sends the visual flags to the player and everyone tracking them, keyed by m_19879_, so
     * others see the stance and style.
     */
    public static void syncVisualState(ServerPlayer player) {
        NYCombatState state = getState(player);
        long now = player.m_9236_().m_46467_();
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new NYCombatVisualStateMessage(player.m_19879_(), state.isEnabled(),
                        state.isGuarding(now), NYCombatProgression.selectedStyle(player)));
    }

    /**
     * Same message as syncVisualState, but sent to a single viewer about the tracked player, for a
     * viewer who starts tracking later.
     */
    public static void syncVisualStateTo(ServerPlayer tracked, ServerPlayer viewer) {
        NYCombatState state = getState(tracked);
        long now = tracked.m_9236_().m_46467_();
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer),
                new NYCombatVisualStateMessage(tracked.m_19879_(), state.isEnabled(),
                        state.isGuarding(now), NYCombatProgression.selectedStyle(tracked)));
    }

    /**
     * Fixed id for the guard speed modifier, so presence checks and removal always find the same
     * modifier.
     */
    private static final java.util.UUID GUARD_SLOWDOWN_ID =
            java.util.UUID.fromString("6f1d5c2a-9b47-4e08-a3c6-1d20e7b45f91");
    /**
     * With MULTIPLY_TOTAL the final speed is multiplied by 1 + -0.30, so a speed of 0.10 becomes
     * 0.07 while guarding.
     */
    private static final double GUARD_SLOWDOWN = -0.30;

    /**
     * Adds or removes the modifier only when its presence differs from the requested flag, so
     * calling it every tick does not stack it.
     */
    private static void applyGuardSlowdown(ServerPlayer player, boolean guarding) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance speed =
                player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        boolean applied = speed.m_22111_(GUARD_SLOWDOWN_ID) != null;
        if (guarding == applied) return;
        if (guarding) speed.m_22118_(new AttributeModifier(GUARD_SLOWDOWN_ID, "nydo_guard_slowdown",
                GUARD_SLOWDOWN, AttributeModifier.Operation.MULTIPLY_TOTAL));
        else speed.m_22120_(GUARD_SLOWDOWN_ID);
    }

    /**
     * A disabled player only has the guard slowdown removed. Otherwise the slowdown follows the
     * guard flag at the start of the tick; lock-on, charge and attack execution advance before any
     * buffered press is tried, and state.tick runs after that.
     */
    public static void tick(ServerPlayer player) {
        NYCombatState state = getState(player);
        if (!state.isEnabled()) {
            applyGuardSlowdown(player, false);
            return;
        }

        int before = state.getGuardMeter();
        long now = player.m_9236_().m_46467_();
        boolean guardBefore = state.isGuarding(now);
        applyGuardSlowdown(player, guardBefore);
        LockOnManager.tick(player, state);
        CombatChargeManager.tick(player, state);
        AttackExecutor.tick(player, state);
        WeaponProfile weaponProfile = WeaponProfileRegistry.profileFor(player.m_21205_());
        CombatStyle style = resolveStyle(player, state, weaponProfile);
        NYCombatProgression.RuntimeStats progression = progressionStats(player, state, style);
        applyProgressionStats(state, progression);
        // With a live attack the buffered press is tried as a transition; with none, only a
        // reserved light press can start.
        if (state.getActiveAttack() != null) {
            tryBufferedTransition(player, state, style, weaponProfile, now);
        } else tryReservedLight(player, state, now);
        NYCombatStaminaProfile staminaProfile = NYCombatStaminaProfiles.get(style);
        state.tick(now, player.m_20096_(),
                progression.staminaRegenIntervalTicks(staminaProfile.regenIntervalTicks()));
        StyleFightEffects.tick(player, state, style.id());
        // Buffered presses tied to an attack instance are useless once no attack is active, so
        // they are dropped here; reserved entries with source id 0 are kept.
        CombatBufferedInput remaining = state.peekBufferedInput(now);
        if (state.getActiveAttack() == null && remaining != null
                && remaining.sourceActionInstanceId() != 0L) {
            state.clearBufferedInput();
        }
        // Syncs on any guard meter or guard change, every 4 ticks while charging, every 10 while a
        // held attack is pending, and every 40 ticks otherwise.
        if (before != state.getGuardMeter() || guardBefore != state.isGuarding(now)
                || (state.isChargingAttack() && now % 4L == 0L)
                || (state.isPendingHeldAttack() && now % 10L == 0L)
                || (state.isEnabled() && now % 40L == 0L)) syncState(player);
    }

    /**
     * Removes only this player's state on its current server; the next getState builds a fresh one
     * from persistent data.
     */
    public static void forget(ServerPlayer player) {
        if (player == null) {
            return;
        }
        synchronized (STATES) {
            Map<UUID, NYCombatState> serverStates = STATES.get(player.m_20194_());
            if (serverStates != null) {
                serverStates.remove(player.m_20148_());
            }
        }
    }

    /**
     * A null weapon counts as fists, and toad sage style is considered only for fists. The cache
     * is keyed by weapon and the toad sage flag, so a change in either resolves the style again; a
     * null state skips caching.
     */
    public static CombatStyle resolveStyle(
            ServerPlayer player, NYCombatState state, WeaponProfile weaponProfile) {
        WeaponProfile safeWeapon = weaponProfile == null ? WeaponProfileRegistry.FIST : weaponProfile;
        boolean usesToadSage = safeWeapon == WeaponProfileRegistry.FIST
                && SageModeCombatRules.shouldUseToadSageStyle(player, safeWeapon);
        CombatStyle cached = state == null
                ? null : state.cachedCombatStyle(safeWeapon, usesToadSage);
        if (cached != null) return cached;
        CombatStyle resolved = CombatStyleRegistry.resolve(player, safeWeapon, usesToadSage);
        if (state != null) {
            state.cacheCombatStyle(resolved, safeWeapon, usesToadSage);
        }
        return resolved;
    }

    /**
     * Forces the next resolveStyle for the player to go back to the registry.
     */
    public static void invalidateStyleCache(ServerPlayer player) {
        if (player != null) getState(player).invalidateCombatStyleCache();
    }

    /**
     * Forces progressionStats to recompute on its next call, even if style, XP and ninja level are
     * unchanged.
     */
    public static void invalidateProgressionStats(ServerPlayer player) {
        if (player != null) getState(player).invalidateProgressionStats();
    }

    /**
     * Re-applies progression stats and reports true only if max stamina or max dash charges
     * changed.
     */
    public static boolean refreshProgressionStats(ServerPlayer player) {
        if (player == null) return false;
        NYCombatState state = getState(player);
        WeaponProfile weaponProfile = WeaponProfileRegistry.profileFor(player.m_21205_());
        CombatStyle style = resolveStyle(player, state, weaponProfile);
        int staminaBefore = state.getMaxStamina();
        int dashChargesBefore = state.getMaxDashCharges();
        applyProgressionStats(player, state, style);
        return staminaBefore != state.getMaxStamina()
                || dashChargesBefore != state.getMaxDashCharges();
    }

    /**
     * Drops every player state for that server in one step.
     */
    public static void clearServer(MinecraftServer server) {
        if (server == null) return;
        synchronized (STATES) {
            STATES.remove(server);
        }
    }

    /**
     * A prepared transition is kept only if commit also succeeds. An expired input is cleared;
     * other rejections leave the press buffered so later ticks can try again while it is still
     * valid.
     */
    private static void tryBufferedTransition(ServerPlayer player, NYCombatState state,
                                              CombatStyle style, WeaponProfile profile,
                                              long now) {
        PreparedCombatTransition prepared = CombatTransitionManager.prepare(
                player, state, style, profile, now);
        if (prepared.accepted()
                && CombatTransitionManager.commit(player, state, prepared, now)) {
            syncState(player);
        } else if (prepared.result() == PreparedCombatTransition.Result.EXPIRED_INPUT) {
            state.clearBufferedInput();
        }
    }

    /**
     * Handles buffered entries with source id 0 when no attack is active. Anything other than a
     * pressed LIGHT is discarded; cooldown or dash lock leaves it waiting; stagger, guard break,
     * offense-locking reactions or a grapple discard it.
     */
    private static void tryReservedLight(ServerPlayer player, NYCombatState state,
                                         long now) {
        CombatBufferedInput reserved = state.peekBufferedInput(now);
        if (reserved == null || reserved.sourceActionInstanceId() != 0L) return;
        if (reserved.type() != CombatIntentType.LIGHT
                || !reserved.pressed()) {
            state.clearBufferedInput();
            return;
        }
        if (state.isCoolingDown(now) || state.isDashLocked(now)) return;
        if (state.isParryStaggered(now) || state.isGuardBroken(now)
                || CombatReactionManager.locksOffense(player)
                || CombatGrappleManager.isParticipant(player)) {
            state.clearBufferedInput();
            syncState(player);
            return;
        }
        // The entry is consumed before replay and passed to handleIntent with
        // preserveConfirmedCombo set, so it can continue the confirmed combo. The flags are reset
        // to 0 and the resolution is not checked.
        CombatBufferedInput consumed = state.consumeBufferedIntent(now).orElse(null);
        if (consumed == null) return;
        CombatInputIntent intent = new CombatInputIntent(consumed.sequenceId(), consumed.clientTick(),
                CombatIntentType.LIGHT, true, consumed.direction(), 0, consumed.predictedActionId());
        handleIntent(player, intent, consumed.direction(), true);
    }

    /**
     * Returns null unless the player is in a ServerLevel and the UUID names a LivingEntity whose
     * m_6084_ is true.
     */
    private static LivingEntity entity(ServerPlayer player, UUID uuid) {
        if (player == null || uuid == null
                || !(player.m_9236_() instanceof ServerLevel level)) return null;
        Entity entity = level.m_8791_(uuid);
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    /**
     * Both dash intents map to DASH, and every other intent type to LIGHT.
     */
    private static NYCombatInputType legacyInput(CombatIntentType type) {
        return switch (type) {
            case HEAVY -> NYCombatInputType.HEAVY;
            case DASH_ATTACK, MOVEMENT_DASH -> NYCombatInputType.DASH;
            default -> NYCombatInputType.LIGHT;
        };
    }

    /**
     * Null and NEUTRAL both dash forward.
     */
    private static CombatDashDirection dashDirection(CombatInputDirection direction) {
        return switch (direction == null ? CombatInputDirection.FORWARD : direction) {
            case NEUTRAL, FORWARD -> CombatDashDirection.FORWARD;
            case BACKWARD -> CombatDashDirection.BACKWARD;
            case LEFT -> CombatDashDirection.LEFT;
            case RIGHT -> CombatDashDirection.RIGHT;
        };
    }

    /**
     * The variant is (world time + m_19879_ * 31 + direction ordinal * 17) mod 6, kept in 0–5 by
     * floorMod. A sum of 245 gives 5, which for a grounded forward dash falls to the default
     * handspring(11, 1.62F). Four style ids get their own tables, other styles share the ones
     * below, and airborne dashes use variant % 4.
     */
    private static DashAnimation dashAnimation(ServerPlayer player,
                                               CombatDashDirection direction,
                                               boolean grounded,
                                               String styleId) {
        int variant = Math.floorMod((int) (player.m_9236_().m_46467_()
                + player.m_19879_() * 31L + direction.ordinal() * 17L), 6);
        if ("rock_lee".equals(styleId)) {
            return rockLeeDashAnimation(direction, grounded, variant);
        }
        if ("naruto".equals(styleId)) {
            return narutoDashAnimation(direction, grounded, variant);
        }
        if ("matatabi".equals(styleId)) {
            return matatabiDashAnimation(direction, grounded, variant);
        }
        if ("uchiha".equals(styleId)) {
            return uchihaDashAnimation(direction, grounded, variant);
        }
        if (!grounded) {
            return switch (variant % 4) {
                case 0 -> rollForward(12, 1.14F);
                case 1 -> rollBack(12, 1.16F);
                case 2 -> handspring(12, 1.42F);
                default -> rollForDirection(direction, 9, 1.25F);
            };
        }
        // Left dashes use mirrored clips and right dashes the unmirrored ones.
        return switch (direction) {
            case FORWARD -> switch (variant) {
                case 0 -> rollForward(12, 1.16F);
                case 1 -> handspring(11, 1.70F);
                case 2 -> rollForward(12, 1.22F);
                case 3 -> rollForward(8, 1.40F);
                default -> handspring(11, 1.62F);
            };
            case BACKWARD -> switch (variant % 4) {
                case 0 -> rollBack(12, 1.34F);
                case 1 -> rollBack(8, 1.42F);
                default -> handspring(11, 1.58F);
            };
            case LEFT -> switch (variant) {
                case 0 -> rollForward(12, 1.18F, true);
                case 1 -> handspring(11, 1.62F, true);
                case 2 -> rollBack(12, 1.24F, true);
                default -> rollForward(8, 1.40F, true);
            };
            case RIGHT -> switch (variant) {
                case 0 -> rollForward(12, 1.18F);
                case 1 -> handspring(11, 1.62F);
                case 2 -> rollBack(12, 1.24F);
                default -> rollForward(8, 1.40F);
            };
        };
    }

    /**
     * The airborne table uses variant % 5 and the backward one variant % 4; the other directions
     * use the full 0–5 range, where 4 and 5 both take the default. Here the right-side clips are
     * mirrored and the left ones are not.
     */
    private static DashAnimation rockLeeDashAnimation(
            CombatDashDirection direction, boolean grounded, int variant) {
        if (!grounded) {
            return switch (variant % 5) {
                case 0 -> doubleKick(12, 1.82F);
                case 1 -> flipKick(13, 1.72F);
                case 2 -> spinKick(11, 1.55F);
                case 3 -> dropkick(13, 2.15F);
                default -> handspring(10, 1.92F);
            };
        }
        return switch (direction) {
            case FORWARD -> switch (variant) {
                case 0 -> doubleKick(12, 1.82F);
                case 1 -> flipKick(13, 1.72F);
                case 2 -> spinKick(11, 1.50F);
                case 3 -> dropkick(13, 2.10F);
                default -> handspring(10, 1.96F);
            };
            case BACKWARD -> switch (variant % 4) {
                case 0 -> rollBack(11, 1.48F);
                case 1 -> handspring(10, 1.86F);
                case 2 -> flipKick(13, 1.62F, true);
                default -> rollBack(8, 1.42F);
            };
            case LEFT -> switch (variant) {
                case 0 -> counterKick(12, 1.84F);
                case 1 -> spinKick(11, 1.62F);
                case 2 -> flipKick(13, 1.70F);
                case 3 -> doubleKick(12, 1.78F);
                default -> dropkick(13, 2.05F);
            };
            case RIGHT -> switch (variant) {
                case 0 -> counterKick(12, 1.84F, true);
                case 1 -> spinKick(11, 1.62F, true);
                case 2 -> flipKick(13, 1.70F, true);
                case 3 -> doubleKick(12, 1.78F, true);
                default -> dropkick(13, 2.05F, true);
            };
        };
    }

    /**
     * Mixes style clip ids with the shared roll and handspring; backward always rolls back, and
     * the left-side clips are mirrored.
     */
    private static DashAnimation matatabiDashAnimation(
            CombatDashDirection direction, boolean grounded, int variant) {
        if (!grounded) {
            return switch (variant % 3) {
                case 0 -> new DashAnimation(
                        "combat/nydo/matatabi/pounce", 13, 1.54F);
                case 1 -> new DashAnimation(
                        "combat/nydo/matatabi/rending_chain", 12, 1.38F);
                default -> handspring(10, 1.68F);
            };
        }
        return switch (direction) {
            case FORWARD -> switch (variant % 4) {
                case 0 -> new DashAnimation(
                        "combat/nydo/matatabi/pounce", 13, 1.60F);
                case 1 -> new DashAnimation(
                        "combat/nydo/matatabi/rending_chain", 12, 1.42F);
                case 2 -> handspring(10, 1.70F);
                default -> new DashAnimation(
                        "combat/nydo/matatabi/claw_right", 10, 1.52F);
            };
            case BACKWARD -> rollBack(11, 1.42F);
            case LEFT -> switch (variant % 3) {
                case 0 -> new DashAnimation(
                        "combat/nydo/matatabi/claw_left", 10, 1.50F, true);
                case 1 -> handspring(10, 1.62F, true);
                default -> new DashAnimation(
                        "combat/nydo/matatabi/rending_chain",
                        12, 1.34F, true);
            };
            case RIGHT -> switch (variant % 3) {
                case 0 -> new DashAnimation(
                        "combat/nydo/matatabi/claw_right", 10, 1.50F);
                case 1 -> handspring(10, 1.62F);
                default -> new DashAnimation(
                        "combat/nydo/matatabi/rending_chain", 12, 1.34F);
            };
        };
    }

    /**
     * Airborne clips run 24 to 30 ticks, well beyond the 10 to 13 of the grounded ones. Left-side
     * clips are mirrored.
     */
    private static DashAnimation narutoDashAnimation(
            CombatDashDirection direction, boolean grounded, int variant) {
        if (!grounded) {
            return switch (variant % 3) {
                case 0 -> handspring(30, 1.42F);
                case 1 -> rollForward(28, 1.18F);
                default -> new DashAnimation(
                        "combat/nydo/naruto/scramble_dodge", 24, 1.10F);
            };
        }
        return switch (direction) {
            case FORWARD -> switch (variant % 4) {
                case 0 -> new DashAnimation(
                        "combat/nydo/naruto/rush_entry", 12, 1.62F);
                case 1 -> new DashAnimation(
                        "combat/nydo/naruto/feint_entry", 13, 1.48F);
                case 2 -> new DashAnimation(
                        "combat/nydo/naruto/scramble_dodge", 11, 1.38F);
                default -> rollForward(11, 1.24F);
            };
            case BACKWARD -> switch (variant % 3) {
                case 0 -> new DashAnimation(
                        "combat/nydo/naruto/slip_dodge", 10, 1.36F);
                case 1 -> new DashAnimation(
                        "combat/nydo/naruto/guard_cross", 10, 1.18F);
                default -> rollBack(8, 1.34F);
            };
            case LEFT -> switch (variant % 3) {
                case 0 -> new DashAnimation(
                        "combat/nydo/naruto/feint_entry",
                        13, 1.44F, true);
                case 1 -> new DashAnimation(
                        "combat/nydo/naruto/scramble_dodge",
                        11, 1.42F, true);
                default -> handspring(10, 1.52F, true);
            };
            case RIGHT -> switch (variant % 3) {
                case 0 -> new DashAnimation(
                        "combat/nydo/naruto/feint_entry", 13, 1.44F);
                case 1 -> new DashAnimation(
                        "combat/nydo/naruto/scramble_dodge", 11, 1.42F);
                default -> handspring(10, 1.52F);
            };
        };
    }

    /**
     * Airborne clips run 28 to 34 ticks; on the ground the left-side clips are mirrored.
     */
    private static DashAnimation uchihaDashAnimation(
            CombatDashDirection direction, boolean grounded, int variant) {
        if (!grounded) {
            return switch (variant % 3) {
                case 0 -> flipKick(32, 1.12F);
                case 1 -> doubleKick(34, 1.05F);
                default -> new DashAnimation(
                        "combat/nydo/uchiha/afterimage_flip", 28, 1.08F);
            };
        }
        return switch (direction) {
            case FORWARD -> switch (variant % 4) {
                case 0 -> new DashAnimation(
                        "combat/nydo/uchiha/intercept_step", 11, 1.58F);
                case 1 -> new DashAnimation(
                        "combat/nydo/uchiha/spiral_evade", 11, 1.48F);
                case 2 -> new DashAnimation(
                        "combat/nydo/uchiha/afterimage_flip", 12, 1.42F);
                default -> doubleKick(12, 1.46F);
            };
            case BACKWARD -> switch (variant % 3) {
                case 0 -> new DashAnimation(
                        "combat/nydo/uchiha/afterimage_flip", 12, 1.46F);
                case 1 -> rollBack(11, 1.38F);
                default -> new DashAnimation(
                        "combat/nydo/uchiha/guard_cross", 10, 1.20F);
            };
            case LEFT -> switch (variant % 3) {
                case 0 -> new DashAnimation(
                        "combat/nydo/uchiha/spiral_evade",
                        11, 1.50F, true);
                case 1 -> new DashAnimation(
                        "combat/nydo/uchiha/afterimage_flip",
                        12, 1.42F, true);
                default -> spinKick(11, 1.42F, true);
            };
            case RIGHT -> switch (variant % 3) {
                case 0 -> new DashAnimation(
                        "combat/nydo/uchiha/spiral_evade", 11, 1.50F);
                case 1 -> new DashAnimation(
                        "combat/nydo/uchiha/afterimage_flip", 12, 1.42F);
                default -> spinKick(11, 1.42F);
            };
        };
    }

    /**
     * Forward and right use the unmirrored forward roll, left the mirrored one, and backward the
     * back roll.
     */
    private static DashAnimation rollForDirection(CombatDashDirection direction,
                                                  int durationTicks, float speed) {
        return switch (direction) {
            case FORWARD, RIGHT -> rollForward(durationTicks, speed);
            case BACKWARD -> rollBack(durationTicks, speed);
            case LEFT -> rollForward(durationTicks, speed, true);
        };
    }

    /**
     * The two-argument helpers below all pass mirror false to their three-argument forms.
     */
    private static DashAnimation rollForward(int durationTicks, float speed) {
        return rollForward(durationTicks, speed, false);
    }

    private static DashAnimation rollForward(int durationTicks, float speed, boolean mirror) {
        return new DashAnimation("movement/licensed_boundless/forward_roll", durationTicks, speed, mirror);
    }

    private static DashAnimation rollBack(int durationTicks, float speed) {
        return rollBack(durationTicks, speed, false);
    }

    private static DashAnimation rollBack(int durationTicks, float speed, boolean mirror) {
        return new DashAnimation("movement/licensed_boundless/backward_roll", durationTicks, speed, mirror);
    }

    private static DashAnimation handspring(int durationTicks, float speed) {
        return handspring(durationTicks, speed, false);
    }

    private static DashAnimation handspring(
            int durationTicks, float speed, boolean mirror) {
        return new DashAnimation(
                "combat/licensed_boundless/forward_handspring",
                durationTicks, speed, mirror);
    }

    private static DashAnimation flipKick(int durationTicks, float speed) {
        return flipKick(durationTicks, speed, false);
    }

    private static DashAnimation flipKick(
            int durationTicks, float speed, boolean mirror) {
        return new DashAnimation(
                "combat/licensed_boundless/aerial_flip_kick",
                durationTicks, speed, mirror);
    }

    private static DashAnimation doubleKick(int durationTicks, float speed) {
        return doubleKick(durationTicks, speed, false);
    }

    private static DashAnimation doubleKick(
            int durationTicks, float speed, boolean mirror) {
        return new DashAnimation(
                "combat/licensed_boundless/aerial_flip_kick",
                durationTicks, speed, mirror);
    }

    private static DashAnimation dropkick(int durationTicks, float speed) {
        return dropkick(durationTicks, speed, false);
    }

    private static DashAnimation dropkick(
            int durationTicks, float speed, boolean mirror) {
        return new DashAnimation(
                "combat/licensed_boundless/flying_drop_kick",
                durationTicks, speed, mirror);
    }

    private static DashAnimation counterKick(int durationTicks, float speed) {
        return counterKick(durationTicks, speed, false);
    }

    private static DashAnimation counterKick(
            int durationTicks, float speed, boolean mirror) {
        return new DashAnimation(
                "combat/licensed_boundless/counter_kick",
                durationTicks, speed, mirror);
    }

    private static DashAnimation spinKick(int durationTicks, float speed) {
        return spinKick(durationTicks, speed, false);
    }

    private static DashAnimation spinKick(
            int durationTicks, float speed, boolean mirror) {
        return new DashAnimation(
                "combat/licensed_boundless/rotating_kick",
                durationTicks, speed, mirror);
    }

    /**
     * Animation request passed to PlayerAnimationCombatBridge.play: clip id, length in ticks,
     * playback speed and whether to mirror.
     */
    private record DashAnimation(String id, int durationTicks,
                                 float speed, boolean mirror) {
        /**
         * Shorthand for an unmirrored clip.
         */
        private DashAnimation(String id, int durationTicks, float speed) {
            this(id, durationTicks, speed, false);
        }
    }

    /**
     * The ray length is the attack range clamped to 2.4–4.8, so a range of 6 gives 4.8 and a range
     * of 1 gives 2.4. It runs from m_146892_ along the normalized m_20154_, hits block colliders
     * and ignores fluids, and training is awarded only on a block hit.
     */
    private static void trainLookedBlock(ServerPlayer player, CombatAttack attack) {
        double reach = Math.max(2.4, Math.min(4.8, attack.range()));
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82541_().m_82490_(reach));
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            NYCombatProgression.awardBlockTraining(
                    player, player.m_9236_().m_8055_(hit.m_82425_()), hit.m_82425_());
        }
    }

    private static void applyProgressionStats(
            ServerPlayer player, NYCombatState state, CombatStyle style) {
        String styleId = style == null ? "basic_taijutsu" : style.id();
        applyProgressionStats(state, progressionStats(player, state, style));
    }

    /**
     * The cached stats are reused while style id, combat XP and ninja level all match the cached
     * key; a change in any of them recomputes and re-caches. A null style falls back to
     * basic_taijutsu.
     */
    private static NYCombatProgression.RuntimeStats progressionStats(
            ServerPlayer player, NYCombatState state, CombatStyle style) {
        String styleId = style == null ? "basic_taijutsu" : style.id();
        double combatXp = NYCombatProgression.getCombatXp(player);
        double ninjaLevel = PlayerTracker.getNinjaLevel(player);
        NYCombatProgression.RuntimeStats cached = state.cachedProgressionStats(
                styleId, combatXp, ninjaLevel);
        if (cached != null) return cached;
        NYCombatProgression.RuntimeStats resolved =
                NYCombatProgression.runtimeStats(player, styleId);
        state.cacheProgressionStats(styleId, combatXp, ninjaLevel, resolved);
        return resolved;
    }

    /**
     * Copies only max stamina and max dash charges into the state; the other stats are read
     * directly where they are used.
     */
    private static void applyProgressionStats(
            NYCombatState state, NYCombatProgression.RuntimeStats progression) {
        state.setMaxStamina(progression.maxStamina());
        state.setMaxDashCharges(progression.maxDashCharges());
    }

    /**
     * Drops the vertical part and normalizes. A squared length under 0.0001 gives Vec3.f_82478_ so
     * that normalizing never divides by near zero.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        return flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
    }

}
