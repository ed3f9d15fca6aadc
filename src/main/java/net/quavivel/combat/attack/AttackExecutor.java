/*
 * Runs a player's melee combat actions on the server, from the first frame to the last. An action
 * starts through begin or beginTransition. Either path validates and commits the prepared use,
 * then activate stores an ActiveCombatAttack in NYCombatState. Each tick afterwards advances that
 * attack's timeline and applies movement, direction and facing. It then resolves the hit groups
 * the timeline marks as in contact, turning each target into damage, guard, poise, reaction,
 * knockback and feedback results. The action ends through finish, or through transitionOut when
 * another action replaces it, and both record the outcome that later checks read.
 */
package net.quavivel.combat.attack;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.action.CombatActionDefinition;
import net.quavivel.combat.action.CombatActionDefinitions;
import net.quavivel.combat.action.CombatActionIds;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.action.CombatActionUseRules;
import net.quavivel.combat.action.CombatCounterRules;
import net.quavivel.combat.action.CombatDamageContext;
import net.quavivel.combat.action.CombatDamageContextStack;
import net.quavivel.combat.action.CombatDamageSources;
import net.quavivel.combat.action.CombatHitGroupDefinition;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.action.CombatReactionType;
import net.quavivel.combat.action.CombatRotationMode;
import net.quavivel.combat.action.CombatTimelineEvent;
import net.quavivel.combat.action.CombatTimelineEventType;
import net.quavivel.combat.aim.NYCombatAimAssist;
import net.quavivel.combat.air.CombatAirManager;
import net.quavivel.combat.animation.PlayerAnimationCombatBridge;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.grapple.CombatGrappleManager;
import net.quavivel.combat.guard.GuardManager;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.reaction.CombatPoiseManager;
import net.quavivel.combat.reaction.CombatReactionManager;
import net.quavivel.combat.skill.CombatSkillContext;
import net.quavivel.combat.skill.CombatSkillEffectRegistry;
import net.quavivel.combat.skill.CombatSkillTrigger;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.style.CombatStyleHitEffects;
import net.quavivel.combat.target.CombatTargeting;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.system.sage.SageModeCombatRules;

public final class AttackExecutor {
	/**
	 * Derives the intent from the attack itself and resolves its definition for the style, with no
	 * source sequence. A heavy attack always maps to HEAVY. Otherwise a dashImpulse of 0.5 gives
	 * DASH_ATTACK, while exactly 0.45 is not greater than the threshold and stays LIGHT. A null
	 * style is looked up as "basic_taijutsu".
	 */
	public static AttackResult begin(ServerPlayer player, NYCombatState state, CombatStyle style, CombatAttack attack) {
		CombatIntentType intent = attack.heavy() ? CombatIntentType.HEAVY
			: attack.dashImpulse() > 0.45 ? CombatIntentType.DASH_ATTACK
			: CombatIntentType.LIGHT;
		String styleId = style == null ? "basic_taijutsu" : style.id();
		return begin(player, state, style, attack, CombatActionDefinitions.resolve(attack, styleId, intent), 0L);
	}

	/**
	 * Returns FAILED on the first check that does not hold. The order matters: the state gate and
	 * definition match come first, then prepare, then the air-chase test, then commit. Commit is
	 * what spends the use, so every rejection before it leaves the state untouched.
	 */
	public static AttackResult begin(ServerPlayer player, NYCombatState state, CombatStyle style, CombatAttack attack,
			CombatActionDefinition definition, long sourceSequenceId) {
		long gameTime = player.m_9236_().m_46467_();
		// The definition must carry the same id as the attack, so a definition resolved for a
		// different attack is refused.
		if (!canBegin(player, state, gameTime) || definition == null || !definition.id().equals(attack.id())) return AttackResult.FAILED;
		CombatActionUseRules.PreparedUse prepared = CombatActionUseRules.prepare(player, state, definition);
		if (!prepared.valid()) return AttackResult.FAILED;
		if (definition.kind() == CombatActionKind.AIR_CHASE && !CombatAirManager.canAirChase(player)) return AttackResult.FAILED;
		if (!prepared.commit(player, state, definition)) return AttackResult.FAILED;
		// The air chase is tested before commit but only performed after it, so tryAirChase runs
		// only once the use has been paid.
		if (definition.kind() == CombatActionKind.AIR_CHASE && !CombatAirManager.tryAirChase(player)) return AttackResult.FAILED;
		return activate(player, state, style, attack, definition, sourceSequenceId, gameTime, prepared);
	}

	/**
	 * Chains a new action out of the one that is currently active. The caller must pass the exact
	 * outgoing instance held by the state, plus a use it has already prepared.
	 */
	public static AttackResult beginTransition(ServerPlayer player, NYCombatState state, CombatStyle style, CombatAttack attack,
			CombatActionDefinition definition, long sourceSequenceId, ActiveCombatAttack outgoing,
			CombatActionUseRules.PreparedUse prepared) {
		long gameTime = player.m_9236_().m_46467_();
		// The identity comparison rejects the call when the active attack has changed since the
		// caller captured it, or when there is none.
		if (state.getActiveAttack() != outgoing || outgoing == null || definition == null
			|| !definition.id().equals(attack.id()) || prepared == null || !prepared.valid()) return AttackResult.FAILED;
		// This repeats most of canBegin, but leaves out the cooldown, dash-lock and active-attack
		// checks. Those three would fail here because the outgoing action is still active at this
		// point.
		if (!state.isEnabled() || state.isGuardBroken(gameTime) || state.isParryStaggered(gameTime)
			|| CombatReactionManager.locksOffense(player) || CombatGrappleManager.isParticipant(player)
			|| !player.m_6084_() || player.m_5833_() || player.m_20159_() || player.m_21255_()
			|| player.m_150110_().f_35935_ || player.m_6117_()) {
			return AttackResult.FAILED;
		}
		if (definition.kind() == CombatActionKind.AIR_CHASE && !CombatAirManager.canAirChase(player)) return AttackResult.FAILED;
		if (!prepared.commit(player, state, definition)) return AttackResult.FAILED;
		if (definition.kind() == CombatActionKind.AIR_CHASE && !CombatAirManager.tryAirChase(player)) return AttackResult.FAILED;
		// The outgoing action is closed only after commit succeeds. A refused transition therefore
		// leaves the current action running.
		transitionOut(player, state, outgoing, gameTime);
		return activate(player, state, style, attack, definition, sourceSequenceId, gameTime, prepared);
	}

	/**
	 * Shared start path for both entry points. The same gameTime is used for the cooldown, the
	 * action's start and the first timeline step, so all three agree on which tick the action
	 * began.
	 */
	private static AttackResult activate(ServerPlayer player, NYCombatState state, CombatStyle style, CombatAttack attack,
			CombatActionDefinition definition, long sourceSequenceId, long gameTime,
			CombatActionUseRules.PreparedUse prepared) {
		state.setGuarding(false);
		state.startActionCooldown(gameTime, attack.cooldownTicks());
		Vec3 look = NYCombatAimAssist.assistedLook(player, state, attack);
		// Facing is only turned while a lock-on target exists. HEAVY and LAUNCHER actions may turn
		// up to 24 degrees here, and all other kinds up to 20.
		if (state.hasLockOnTarget()) {
			alignServerFacing(player, look, definition.kind() == CombatActionKind.HEAVY || definition.kind() == CombatActionKind.LAUNCHER ? 24.0F : 20.0F);
		}
		ActiveCombatAttack active = new ActiveCombatAttack(definition, CombatActionIds.next(), sourceSequenceId, gameTime, look);
		// A target demanded by the prepared use becomes the primary target before any contact is
		// made, so the first-hit rule in resolveHitGroup does not replace it.
		if (prepared.requiredTarget() != null) active.lockPrimaryTarget(prepared.requiredTarget().m_20148_());
		// COMMITTED_DIRECTION and LOCKED rotation modes pass true, which fixes the initial
		// direction at once. Other modes pass false.
		active.updateAttackDirection(look, definition.rotationMode() == CombatRotationMode.COMMITTED_DIRECTION
			|| definition.rotationMode() == CombatRotationMode.LOCKED);
		// The attack must be stored before the skill start hooks run, because those hooks receive
		// the state and may read the active attack from it.
		state.setActiveAttack(active);
		state.consumePerfectFootwork(gameTime);
		CombatSkillContext skillContext = CombatSkillContext.action(CombatSkillTrigger.ACTION_START, player, state, definition,
			active, intentFor(definition));
		CombatSkillEffectRegistry.onActionStart(skillContext);
		if (definition.kind() == CombatActionKind.AIR_CHASE) {
			CombatSkillEffectRegistry.onAirChase(skillContext.contact(CombatSkillTrigger.AIR_CHASE,
				CombatAirManager.chaseTarget(player), null, CombatOutcome.NONE));
		}
		// Runs the events due on the start tick itself, such as the animation and sound, instead
		// of waiting one tick for them.
		executeTimelineEvents(player, active, active.advanceTimeline(gameTime));
		return new AttackResult(true, 0);
	}

	/**
	 * Per-tick driver for the active attack. The order is: timeline events, end checks, then
	 * motion (direction, damping, lunge), then hit groups. This way a finished action never moves
	 * the player or hits anything on its final tick.
	 */
	public static void tick(ServerPlayer player, NYCombatState state) {
		ActiveCombatAttack active = state.getActiveAttack();
		if (active == null) return;
		long gameTime = player.m_9236_().m_46467_();
		ActiveCombatAttack.TimelineStep timeline = active.advanceTimeline(gameTime);
		executeTimelineEvents(player, active, timeline);
		// The action ends on an ACTION_END timeline event, or when its elapsed time reaches the
		// skill-modified duration, whichever comes first. It also ends when combat is disabled or
		// a player check fails.
		if (timeline.has(CombatTimelineEventType.ACTION_END) || completedWithModifiedRecovery(player, state, active)
			|| !state.isEnabled() || !player.m_6084_()) {
			finish(player, state, active, gameTime);
			return;
		}
		CombatAttack attack = active.attack();
		CombatMotionProfile motion = CombatMotionProfiles.resolve(active.definition());
		updateCommittedDirection(player, state, active, attack, motion, gameTime);
		applyMotionWeight(player, active, attack, motion, gameTime);
		applyAuthoredImpulse(player, state, active, attack, motion, gameTime);

		List<CombatHitGroupDefinition> groups = timeline.contactGroups();
		CombatOutcome aggregate = active.aggregateOutcome();
		// A tick with no contact groups can still end the action early. This happens once every
		// hit group is past and nothing connected (NONE or EVADED), so a miss does not play out
		// its full timeline before finish marks it as a whiff.
		if (groups.isEmpty()) {
			if (active.hasPassedAllHitGroups(gameTime) && (aggregate == CombatOutcome.NONE || aggregate == CombatOutcome.EVADED)) {
				finish(player, state, active, gameTime);
			}
			return;
		}
		// The weapon trail is drawn only on contact ticks, and only for motion profiles that have
		// a blade trail. claimTrailTick keeps it to one trail per tick.
		if (motion.bladeTrail() && active.claimTrailTick(gameTime)) {
			CombatFeedback.weaponTrail(player, active, active.attackDirection(player.m_20154_()), gameTime);
		}
		// Skills may rewrite each group for this tick. The claim and the target tracking, however,
		// are keyed on the base group's id, so a modified group still counts against the authored
		// one.
		for (CombatHitGroupDefinition baseGroup : groups) {
			CombatSkillContext eventContext = CombatSkillContext.action(CombatSkillTrigger.ACTION_EVENT, player, state,
				active.definition(), active, intentFor(active.definition())).contact(CombatSkillTrigger.ACTION_EVENT,
					null, baseGroup, active.aggregateOutcome());
			CombatHitGroupDefinition group = CombatSkillEffectRegistry.modifyHitGroup(eventContext, baseGroup);
			// The action-event hook fires once per group id over the whole action, even though the
			// group stays in contact for several ticks.
			if (active.claimActionEvent(baseGroup.id())) {
				CombatSkillEffectRegistry.onActionEvent(eventContext.contact(CombatSkillTrigger.ACTION_EVENT, null,
					group, active.aggregateOutcome()));
			}
			if (!active.hasRemainingTargets(group)) continue;
			resolveHitGroup(player, state, active, group, gameTime);
		}
	}

	/**
	 * Only ANIMATION_START and SOUND produce effects here. Other event types, including
	 * ACTION_END, are read by the caller through timeline.has.
	 */
	private static void executeTimelineEvents(ServerPlayer player, ActiveCombatAttack active, ActiveCombatAttack.TimelineStep timeline) {
		for (CombatTimelineEvent event : timeline.events()) {
			switch (event.type()) {
				case ANIMATION_START -> PlayerAnimationCombatBridge.play(player, active.attack().animation(),
					active.definition().totalDurationTicks(), active.attack().animationSpeed());
				case SOUND -> CombatFeedback.attackStart(player, active.attack(), active.styleId());
				default -> {
				}
			}
		}
	}

	/**
	 * Ends an action that another action is replacing. Unlike finish, it applies no whiff handling
	 * and no combo reset, and does not sync. It also clears the action cooldown, so the incoming
	 * action's own cooldown is the one that applies.
	 */
	public static void transitionOut(ServerPlayer player, NYCombatState state, ActiveCombatAttack active, long gameTime) {
		// Does nothing if the given attack is no longer the active one, so a stale instance cannot
		// clear a newer action.
		if (state.getActiveAttack() != active) return;
		CombatSkillEffectRegistry.onActionOutcome(CombatSkillContext.action(CombatSkillTrigger.ACTION_OUTCOME, player,
			state, active.definition(), active, intentFor(active.definition())));
		// The primary target's outcome wins when one exists. Otherwise the aggregate outcome
		// across all targets is recorded.
		state.setLastOutcome(active.primaryOutcome() == CombatOutcome.NONE ? active.aggregateOutcome() : active.primaryOutcome());
		state.setActiveAttack(null);
		state.clearActionCooldown(gameTime);
	}

	/**
	 * Resolves one hit group against the targets that CombatTargeting returns for its hitbox, up
	 * to the group's cap. It stops as soon as the group has no remaining targets. The attacker is
	 * synced only when the aggregate outcome changed during the call.
	 */
	private static void resolveHitGroup(ServerPlayer player, NYCombatState state, ActiveCombatAttack active,
			CombatHitGroupDefinition group, long gameTime) {
		CombatAttack attack = active.attack();
		CombatOutcome before = active.aggregateOutcome();
		List<LivingEntity> targets = CombatTargeting.resolveAttackTargets(player, state, attack,
			group.hitbox(), group.targetCap(), group.requiresLineOfSight());
		for (LivingEntity target : targets) {
			if (!active.canHit(group, target.m_20148_())) continue;
			// The first target resolved by the action becomes the primary target unless one was
			// already locked.
			if (active.primaryTarget() == null) active.setPrimaryTarget(target.m_20148_());
			// A tech evade records EVADED and fires the contact hook. It deals no damage and
			// starts no reaction, and the target still counts as contacted for this group.
			if (CombatAirManager.hasTechEvade(target, gameTime)) {
				active.recordContact(group, target.m_20148_(), CombatOutcome.EVADED);
				CombatSkillEffectRegistry.onActionContact(contactContext(player, state, active, target, group,
					CombatOutcome.EVADED));
				continue;
			}

			boolean counter = CombatCounterRules.isCounterVulnerable(target, gameTime);
			float airMultiplier = CombatAirManager.damageScale(target);
			// Worked example: damage 6, group multiplier 1.5, skill scaling 1.0, counter 1.22 and
			// PvP multiplier 0.8 give 6 × 1.5 × 1.0 × 1.22 × 0.8 = 8.784. The air damage scale
			// enters only through modifyComboScaling, which returns the skill multiplier.
			float counterMultiplier = counter ? 1.22F : 1.0F;
			CombatSkillContext contactContext = contactContext(player, state, active, target, group,
				CombatOutcome.NONE);
			float skillMultiplier = CombatSkillEffectRegistry.modifyComboScaling(contactContext, airMultiplier);
			float environmentMultiplier = target instanceof ServerPlayer
				? group.pvpDamageMultiplier() : group.pveDamageMultiplier();
			float damage = attack.damage() * group.damageMultiplier() * skillMultiplier * counterMultiplier
				* environmentMultiplier;
			// Guard damage is rounded and floored at zero. For example, 10 × 0.35 = 3.5 rounds to
			// 4.
			int guardDamage = Math.max(0, Math.round(attack.guardDamage() * group.guardDamageMultiplier()));
			// On a counter, poise damage becomes 25% higher but always at least one more. Base 4
			// gives max(5, 5) = 5, base 10 gives max(11, 13) = 13, and base 0 gives 1.
			int poise = counter ? Math.max(group.poiseDamage() + 1, Math.round(group.poiseDamage() * 1.25F))
				: group.poiseDamage();
			CombatDamageContext damageContext = new CombatDamageContext(
				active.actionInstanceId(), active.definition().resourceId(), group.id(), player.m_20148_(),
				target.m_20148_(), active.styleId(), active.definition().kind(), damage, guardDamage, poise,
				group.hitstunTicks(), attack.knockback() * group.knockbackMultiplier(),
				attack.verticalKnockback() * group.verticalKnockbackMultiplier(), group.impactType(),
				group.blockable(), group.parryable(), counter,
				group.pvpDamageMultiplier(), group.pveDamageMultiplier());
			boolean hurt;
			GuardResult guard;
			CombatOutcome defensiveOutcome;
			// The damage context stays on the stack only while the hurt call and the guard
			// handling run, so code reached from those calls can see it. The scope closes before
			// classification, even if one of them throws.
			try (CombatDamageContextStack.Scope scope = CombatDamageContextStack.push(damageContext)) {
				GuardManager.markIncomingCombatHit(target, player, attack, damageContext);
				hurt = SageModeCombatRules.hurtCombatTarget(player, target, active.styleId(), attack, damage);
				guard = GuardManager.consumeRecentResult(target, damageContext);
				defensiveOutcome = scope.defensiveOutcome();
			}
			// The outcome is classified from the hurt result, the guard result and any defensive
			// outcome that the scope collected.
			CombatOutcome outcome = CombatContactPolicy.classify(hurt, guard, defensiveOutcome, target,
				CombatDamageSources.taijutsu(player), damage, counter);
			// If the outcome consumes body poise and the target's poise absorbs it, the result
			// becomes ARMOR_HIT. Every later step that checks armorResolved then skips the
			// reaction, the bounce and the hit animation.
			boolean armorResolved = CombatContactPolicy.consumesBodyPoise(outcome)
				&& CombatPoiseManager.absorbsReaction(target, poise, gameTime);
			if (armorResolved) outcome = CombatOutcome.ARMOR_HIT;
			active.recordContact(group, target.m_20148_(), outcome);
			CombatSkillContext resolvedContext = contactContext(player, state, active, target, group, outcome);
			CombatSkillEffectRegistry.onActionContact(resolvedContext);
			if (outcome == CombatOutcome.COUNTER_HIT) {
				CombatSkillEffectRegistry.onCounterHit(resolvedContext.contact(CombatSkillTrigger.COUNTER_HIT,
					target, group, outcome));
			}
			if (outcome.isOffensiveConfirm()) {
				// Only the primary target refreshes the confirmed target's combo window. The combo
				// itself advances at most once per action, because claimComboConfirm allows only
				// one claim.
				if (target.m_20148_().equals(active.primaryTarget())) {
					state.confirmTarget(target.m_20148_(), gameTime, attack.comboWindowTicks());
				}
				if (active.claimComboConfirm()) state.advanceCombo(attack.comboSize(), gameTime, attack.comboWindowTicks());
			}
			// A guard that blocked but broke counts as not blocked here, so its impact uses the
			// unblocked knockback.
			boolean blocked = guard.blocked() && !guard.broken();
			if (hurt || blocked) {
				// The same air scale is passed for all three scaling fields. Only its knockback
				// multiplier is read in applyImpact.
				applyImpact(player, target, attack, group, guard,
					new CombatHitScaling(airMultiplier, airMultiplier, airMultiplier),
					active.definition().kind());
				boolean primaryTarget = active.claimImpactFeedback(group.id());
				if (outcome == CombatOutcome.COUNTER_HIT && primaryTarget) {
					CombatFeedback.counterHit(player, target, attack);
				}
				CombatFeedback.impact(player, target, attack, guard, primaryTarget,
					active.attackDirection(player.m_20154_()), active.styleId(), group);
			}
			boolean contact = outcome.isOffensiveConfirm();
			// Progression and the clone hook run once per target per action, and only for groups
			// marked progression-eligible. Style effects are likewise limited to once per target
			// per action.
			if (contact && group.progressionEligible() && active.claimProgression(target.m_20148_())) {
				EntityKageBunshin.onOwnerCombatHit(player, target);
				NYCombatProgression.awardHit(player, active.styleId(), active.definition().kind(), attack, target, guard);
			}
			if (contact && active.claimStyleEffect(target.m_20148_())) {
				CombatStyleHitEffects.apply(player, state, active.styleId(), active.definition().kind(), attack, target, guard);
			}
			applyReaction(player, state, target, active, group, outcome, armorResolved, resolvedContext);
			// A player target is synced only after a confirmed hit that armor did not absorb,
			// which is when its state can have changed.
			if (outcome.isOffensiveConfirm() && !armorResolved && target instanceof ServerPlayer targetPlayer) {
				NYCombatManager.syncState(targetPlayer);
				NYCombatManager.syncVisualState(targetPlayer);
			}
			if (contact && !armorResolved) CombatAirManager.scheduleBounce(target, group.groundBounce(),
				group.wallBounce(), active.actionInstanceId());
			if (contact && !armorResolved) playHitReaction(player, target, active.attackDirection(player.m_20154_()));
			if (!active.hasRemainingTargets(group)) break;
		}
		if (active.aggregateOutcome() != before) NYCombatManager.syncState(player);
	}

	/**
	 * Picks the target's reaction from the outcome. PARRIED and EVADED start nothing. A block or
	 * timed guard gives guard stun. An armor hit starts nothing. Every other outcome uses the
	 * group's reaction after skills modify it.
	 */
	private static void applyReaction(ServerPlayer attacker, NYCombatState state, LivingEntity target,
			ActiveCombatAttack active, CombatHitGroupDefinition group, CombatOutcome outcome,
			boolean armorResolved, CombatSkillContext skillContext) {
		if (outcome == CombatOutcome.PARRIED) {
			return;
		}
		if (outcome == CombatOutcome.EVADED) {
			return;
		}
		if (outcome == CombatOutcome.BLOCKED || outcome == CombatOutcome.TIMED_GUARD) {
			// Guard stun lasts half the hitstun but never less than 4 ticks. A hitstun of 6 gives
			// 4, and a hitstun of 20 gives 10.
			CombatReactionManager.apply(target, CombatReactionType.GUARD_STUN,
				Math.max(4, group.hitstunTicks() / 2), active.actionInstanceId(), attacker);
			return;
		}
		if (armorResolved) return;
		CombatReactionType reaction = CombatSkillEffectRegistry.modifyReaction(skillContext, group.reaction());
		int juggle = CombatSkillEffectRegistry.modifyJuggle(skillContext, group.jugglePoints());
		switch (reaction) {
			case LAUNCHED -> {
				// The launcher skill hook fires only when the launch actually happened.
				if (CombatAirManager.launch(attacker, target, active.actionInstanceId(),
					group.allowsAirTech())) {
					CombatSkillEffectRegistry.onLauncherConfirmed(skillContext.contact(
						CombatSkillTrigger.LAUNCHER_CONFIRMED, target, group, outcome));
				}
			}
			case AIR_HIT -> {
				// Juggle points are at least 1 and air hitstun is at least 6 ticks, even when a
				// skill or the group sets them lower.
				CombatAirManager.recordAirHit(attacker, target, Math.max(1, juggle),
					Math.max(6, group.hitstunTicks()), active.actionInstanceId(), group.allowsAirTech());
				CombatSkillEffectRegistry.onAirHit(skillContext.contact(CombatSkillTrigger.AIR_HIT, target,
					group, outcome));
			}
			case SLAMMED -> CombatAirManager.beginSlam(attacker, target, active.actionInstanceId());
			case NONE -> {
			}
			default -> {
				// A counter hit replaces any remaining reaction type with COUNTER_STAGGER and adds
				// 4 ticks. A hitstun of 10 becomes 14, and a hitstun of 0 without a counter still
				// lasts 1 tick.
				CombatReactionType contactReaction = outcome == CombatOutcome.COUNTER_HIT
					? CombatReactionType.COUNTER_STAGGER : reaction;
				CombatReactionManager.apply(target, contactReaction,
					Math.max(1, group.hitstunTicks() + (outcome == CombatOutcome.COUNTER_HIT ? 4 : 0)),
					active.actionInstanceId(), attacker);
			}
		}
	}

	/**
	 * Normal end of an action. It sets the final outcome, applies the whiff or combo-break
	 * penalties, fires the outcome hook and syncs the player.
	 */
	private static void finish(ServerPlayer player, NYCombatState state, ActiveCombatAttack active, long gameTime) {
		CombatOutcome aggregate = active.aggregateOutcome();
		CombatOutcome outcome = active.primaryOutcome() == CombatOutcome.NONE
			? aggregate : active.primaryOutcome();
		// EVADED counts as a whiff for the penalties. Its recorded outcome stays EVADED, however,
		// because only NONE is turned into WHIFF.
		boolean whiff = aggregate == CombatOutcome.NONE || aggregate == CombatOutcome.EVADED;
		// Whiff penalties are skipped when the action ends because combat was disabled or the
		// player check failed. Such an end keeps its outcome without the recovery lock.
		if (whiff && state.isEnabled() && player.m_6084_()) {
			if (outcome == CombatOutcome.NONE) {
				outcome = CombatOutcome.WHIFF;
				active.recordAggregateOutcome(outcome);
			}
			CombatFeedback.whiff(player, active.attack(), active.styleId());
			state.clearBufferedInput();
			state.resetCombo();
			CombatReactionManager.applyWhiff(player, active.definition().whiffRecoveryTicks(),
				active.actionInstanceId());
		} else if (outcome.breaksCombo()) {
			state.clearBufferedInput();
			state.resetCombo();
		}
		state.setLastOutcome(outcome);
		CombatSkillEffectRegistry.onActionOutcome(CombatSkillContext.action(CombatSkillTrigger.ACTION_OUTCOME, player,
			state, active.definition(), active, intentFor(active.definition())));
		// Clears the active attack only if it is still this one, so an action started from inside
		// the outcome hook survives.
		if (state.getActiveAttack() == active) state.setActiveAttack(null);
		NYCombatManager.syncState(player);
	}

	/**
	 * Takes the full length of the action with the recovery that skills have modified. Startup 5,
	 * active 3 and recovery 10 give 18, so the action ends once 18 or more ticks have elapsed.
	 * This can be before the timeline's own ACTION_END.
	 */
	private static boolean completedWithModifiedRecovery(ServerPlayer player, NYCombatState state, ActiveCombatAttack active) {
		CombatActionDefinition definition = active.definition();
		int modifiedRecovery = CombatSkillEffectRegistry.modifyRecovery(CombatSkillContext.action(
			CombatSkillTrigger.ACTION_OUTCOME, player, state, definition, active, intentFor(definition)),
			definition.recoveryTicks());
		// The cast to long before the sum makes the addition happen in long arithmetic.
		long effectiveDuration = (long) definition.startupTicks() + definition.activeTicks() + modifiedRecovery;
		return active.elapsed(player.m_9236_().m_46467_()) >= effectiveDuration;
	}

	private static CombatSkillContext contactContext(ServerPlayer player, NYCombatState state, ActiveCombatAttack active,
			LivingEntity target, CombatHitGroupDefinition group, CombatOutcome outcome) {
		return CombatSkillContext.action(CombatSkillTrigger.ACTION_CONTACT, player, state, active.definition(),
			active, intentFor(active.definition())).contact(CombatSkillTrigger.ACTION_CONTACT, target, group, outcome);
	}

	/**
	 * Folds action kinds into the three intents that skill contexts expect. Any kind not listed
	 * counts as LIGHT.
	 */
	private static CombatIntentType intentFor(CombatActionDefinition definition) {
		return switch (definition.kind()) {
			case HEAVY, LAUNCHER, AIR_HEAVY, SLAM, GUARD_BREAKER -> CombatIntentType.HEAVY;
			case DASH_ATTACK, AIR_CHASE -> CombatIntentType.DASH_ATTACK;
			default -> CombatIntentType.LIGHT;
		};
	}

	/**
	 * Lunges the player once per action, when the movement window opens and consumeMovement grants
	 * it. Air chases are skipped because their motion comes from CombatAirManager.
	 */
	private static void applyAuthoredImpulse(ServerPlayer player, NYCombatState state, ActiveCombatAttack active,
			CombatAttack attack, CombatMotionProfile motion, long gameTime) {
		if (attack.dashImpulse() <= 0.0 || !active.shouldApplyMovement(gameTime) || !active.consumeMovement()) return;
		if (active.definition().kind() == CombatActionKind.AIR_CHASE) return;
		Vec3 look = trackedLungeDirection(player, state, active, attack, motion);
		// Only the horizontal parts are scaled. A look of (0, y, 1) with dashImpulse 0.8 gives the
		// impulse (0, 0, 0.8).
		Vec3 impulse = new Vec3(look.f_82479_ * attack.dashImpulse(), 0.0, look.f_82481_ * attack.dashImpulse());
		// The level test runs on the player's box shifted by 55% of the impulse. If it fails, no
		// velocity is set and the lunge is lost, since the movement is already consumed.
		if (player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(impulse.m_82490_(0.55)))) {
			Vec3 motionVector = player.m_20184_();
			// The impulse has no vertical part, so max(vy, 0) keeps upward speed and drops any
			// downward speed while lunging.
			player.m_20334_(impulse.f_82479_, Math.max(motionVector.f_82480_, impulse.f_82480_), impulse.f_82481_);
			player.f_19812_ = true;
			player.f_19864_ = true;
		}
	}

	/**
	 * Profiles that lock direction at contact reuse the committed attack direction. Other profiles
	 * follow the current assisted aim unless the attack has no tracking strength or the aim is
	 * almost zero, in which case the flat look direction is used.
	 */
	private static Vec3 trackedLungeDirection(ServerPlayer player, NYCombatState state, ActiveCombatAttack active,
			CombatAttack attack, CombatMotionProfile motion) {
		if (motion.lockDirectionAtContact()) return active.attackDirection(player.m_20154_());
		Vec3 direction = NYCombatAimAssist.assistedLook(player, state, attack);
		if (direction.m_82556_() < 0.0001 || attack.trackingStrength() <= 0.0) return horizontal(player.m_20154_());
		return direction;
	}

	/**
	 * Applies only to lock-at-contact profiles. During startup it keeps turning toward the
	 * assisted aim, at up to 24 degrees for HEAVY or 18 otherwise, while locked on. From the last
	 * startup tick onward the second argument is true, which fixes the direction.
	 */
	private static void updateCommittedDirection(ServerPlayer player, NYCombatState state, ActiveCombatAttack active,
			CombatAttack attack, CombatMotionProfile motion, long gameTime) {
		if (!motion.lockDirectionAtContact()) return;
		long elapsed = active.elapsed(gameTime);
		Vec3 intended = NYCombatAimAssist.assistedLook(player, state, attack);
		if (state.hasLockOnTarget() && elapsed < active.definition().startupTicks()) {
			alignServerFacing(player, intended, active.definition().kind() == CombatActionKind.HEAVY ? 24.0F : 18.0F);
		}
		active.updateAttackDirection(intended, elapsed >= active.definition().startupTicks());
	}

	/**
	 * Turns the player toward the flattened direction by at most maxStepDegrees per call. For the
	 * aim (0, 0, 1), atan2 gives 90 degrees and the 90-degree offset makes the target 0. The aim
	 * (1, 0, 0) gives −90.
	 */
	private static void alignServerFacing(ServerPlayer player, Vec3 direction, float maxStepDegrees) {
		Vec3 aim = horizontal(direction);
		if (aim.m_82556_() < 0.0001) return;
		float target = (float) (Math.atan2(aim.f_82481_, aim.f_82479_) * 180.0 / Math.PI) - 90.0F;
		// The minimum and maximum passed here bound each turn to maxStepDegrees either way, so
		// large corrections spread over several ticks.
		float step = Mth.m_14036_(Mth.m_14177_(target - player.m_146908_()), -maxStepDegrees, maxStepDegrees);
		// Steps under 0.02 degrees are skipped, so the rotation is not rewritten every tick for no
		// visible change.
		if (Math.abs(step) < 0.02F) return;
		float next = player.m_146908_() + step;
		player.m_146922_(next);
		player.m_5616_(next);
		player.m_5618_(Mth.m_14189_(0.55F, player.f_20883_, next));
	}

	/**
	 * Scales horizontal velocity by the profile's damping for the elapsed time. A damping of 0.6
	 * turns an x speed of 0.5 into 0.3, and vertical speed is never touched. Values of 0.999 or
	 * more are treated as no damping.
	 */
	private static void applyMotionWeight(ServerPlayer player, ActiveCombatAttack active, CombatAttack attack,
			CombatMotionProfile motion, long gameTime) {
		float damping = motion.damping(attack, active.elapsed(gameTime));
		if (damping >= 0.999F || !player.m_20096_()) return;
		Vec3 velocity = player.m_20184_();
		player.m_20334_(velocity.f_82479_ * damping, velocity.f_82480_, velocity.f_82481_ * damping);
		player.f_19812_ = true;
		player.f_19864_ = true;
	}

	/**
	 * Gate for a fresh action. Every clause must hold, and unlike beginTransition it also rejects
	 * while cooling down, dash-locked or already attacking.
	 */
	private static boolean canBegin(ServerPlayer player, NYCombatState state, long gameTime) {
		return state.isEnabled() && !state.isCoolingDown(gameTime) && !state.isGuardBroken(gameTime)
			&& !state.isParryStaggered(gameTime)
			&& !state.isDashLocked(gameTime)
			&& !state.hasActiveAttack(gameTime)
			&& !CombatReactionManager.locksOffense(player)
			&& !CombatGrappleManager.isParticipant(player)
			&& player.m_6084_()
			&& !player.m_5833_()
			&& !player.m_20159_()
			&& !player.m_21255_()
			&& !player.m_150110_().f_35935_
			&& !player.m_6117_();
	}

	/**
	 * Pushes the target along the flat line from attacker to target, or along the attacker's look
	 * when the two stand at the same spot. On a successful block the horizontal push uses the
	 * guard's multiplier and the vertical push is a fixed 0.02.
	 */
	private static void applyImpact(ServerPlayer player, LivingEntity target, CombatAttack attack, CombatHitGroupDefinition group,
			GuardResult guardResult, CombatHitScaling scaling, CombatActionKind kind) {
		boolean blocked = guardResult.blocked() && !guardResult.broken();
		Vec3 direction = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
		if (direction.m_82556_() < 0.0001) direction = horizontal(player.m_20154_());
		double horizontalScale = (blocked ? guardResult.knockbackMultiplier() : 1.0) * scaling.knockbackMultiplier();
		// A SLAM always pushes down by at least 0.10, so 0.4 becomes −0.10 while −0.3 stays −0.3.
		// Only the non-slam, unblocked case applies the scaling to the vertical push.
		double vertical = blocked ? 0.02
			: kind == CombatActionKind.SLAM
			? Math.min(-0.10, attack.verticalKnockback() * group.verticalKnockbackMultiplier())
			: attack.verticalKnockback() * group.verticalKnockbackMultiplier() * scaling.knockbackMultiplier();
		target.m_5997_(direction.f_82479_ * attack.knockback() * group.knockbackMultiplier() * horizontalScale,
			vertical, direction.f_82481_ * attack.knockback() * group.knockbackMultiplier() * horizontalScale);
		target.f_19864_ = true;
	}

	/**
	 * Plays a short flinch animation on player targets only. The side is taken from the cross
	 * product of the attack direction and the line to the target. A direction of (1, 0, 0) with
	 * the target at (0, 0, 1) gives 1, which plays the right-side animation. A result of exactly 0
	 * also counts as right.
	 */
	private static void playHitReaction(ServerPlayer attacker, LivingEntity target, Vec3 attackerDirection) {
		if (!(target instanceof ServerPlayer targetPlayer)) return;
		Vec3 toTarget = horizontal(target.m_20182_().m_82546_(attacker.m_20182_()));
		Vec3 direction = horizontal(attackerDirection);
		double side = direction.f_82479_ * toTarget.f_82481_ - direction.f_82481_ * toTarget.f_82479_;
		String animation = side >= 0.0 ? "combat/nydo/core/hit_react_right" : "combat/nydo/core/hit_react_left";
		PlayerAnimationCombatBridge.play(targetPlayer, animation, 7, 1.18F);
	}

	/**
	 * Drops the vertical part. Flattened vectors below the same 0.0001 threshold the callers use
	 * become the shared zero constant, so callers can test for it safely.
	 */
	private static Vec3 horizontal(Vec3 vector) {
		Vec3 horizontal = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
		return horizontal.m_82556_() < 0.0001 ? Vec3.f_82478_ : horizontal.m_82541_();
	}

	/**
	 * Static methods only. No instances are made.
	 */
	private AttackExecutor() {
	}
}
