/*
 * Runs the server side of a held unarmed attack, with all progress kept in the NYCombatState
 * passed in: begin starts a hold, tick advances it, and release or cancel ends it. begin records a
 * pending hold only for a still, bare-handed, otherwise idle player. tick cancels the hold when
 * conditions lapse, promotes it to a visible charge at 20 ticks, damps movement while charging and
 * forces a release when the state asks. release turns a still-pending hold into an ordinary light
 * attack; otherwise it builds a charged strike from the style's heavy attack, spends stamina and
 * starts it through AttackExecutor. currentStaminaCost rebuilds that strike to report what a
 * release would cost now.
 */
package net.quavivel.combat.charge;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.action.BasicCombatActionCatalog;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.animation.PlayerAnimationCombatBridge;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.attack.AttackExecutor;
import net.quavivel.combat.attack.AttackResult;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackTuner;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatJutsuCompat;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatStaminaProfile;
import net.quavivel.combat.core.NYCombatStaminaProfiles;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.grapple.CombatGrappleManager;
import net.quavivel.combat.input.CombatBufferedInput;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.input.CombatInputIntent;
import net.quavivel.combat.input.CombatInputSecurity;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.reaction.CombatReactionManager;
import net.quavivel.combat.skill.CombatSkillContext;
import net.quavivel.combat.skill.CombatSkillEffectRegistry;
import net.quavivel.combat.skill.CombatSkillTrigger;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;

public final class CombatChargeManager {
    /**
     * Returns true only when a press starts a new hold; a press while a hold already exists is
     * refused rather than restarting it, and both hands must resolve to the FIST profile.
     */
    public static boolean begin(ServerPlayer player, NYCombatState state, CombatInputIntent intent, CombatInputDirection direction) {
        if (player == null || state == null || intent == null || !intent.pressed()) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        WeaponProfile mainHand = WeaponProfileRegistry.profileFor(player.m_21205_());
        WeaponProfile offHand = WeaponProfileRegistry.profileFor(player.m_21206_());
        if (mainHand != WeaponProfileRegistry.FIST || offHand != WeaponProfileRegistry.FIST || state.hasHeldAttack()) {
            return false;
        }
        // Any one of these blocks the hold; strictChargeStance adds the ground and standing-still
        // tests on top of several state checks.
        if (!state.isEnabled() || state.hasActiveAttack(now) || state.isCoolingDown(now) || state.isDashLocked(now)
                || state.isGuarding(now) || state.isGuardBroken(now) || state.isParryStaggered(now)
                || CombatReactionManager.locksOffense(player) || CombatGrappleManager.isParticipant(player)
                || player.m_6117_() || NYCombatJutsuCompat.hasActiveForwardHandJutsu(player)
                || !strictChargeStance(player, state, now)
                || !player.m_6084_() || player.m_5833_() || player.m_20159_() || player.m_21255_() || player.m_150110_().f_35935_) {
            return false;
        }
        CombatStyle style = NYCombatManager.resolveStyle(player, state, mainHand);
        CombatChargeProfile profile = CombatChargeProfiles.resolve(style.id());
        // The hold stores the style's max charge and grace ticks and the style id; tick, promote
        // and release later compare the current style with this id and drop the hold if it
        // changed.
        state.startHeldAttack(
                now,
                intent.sequenceId(),
                intent.clientTick(),
                profile.maxChargeTicks(),
                profile.overchargeGraceTicks(),
                direction,
                style.id());
        NYCombatManager.syncState(player);
        return true;
    }

    /**
     * Returns REJECTED on any refusal; otherwise it returns the instance id, action id and start
     * tick of the attack that began or was buffered.
     */
    public static ReleaseResult release(ServerPlayer player, NYCombatState state, CombatInputIntent releaseIntent) {
        if (player == null || state == null || !state.hasHeldAttack()) {
            return ReleaseResult.REJECTED;
        }
        long now = player.m_9236_().m_46467_();
        // A hold that reached 20 ticks while pending and still in stance gets a last try at
        // promotion; if that fails the hold is cancelled as interrupted instead of falling back to
        // a light attack.
        if (state.isPendingHeldAttack() && strictChargeStance(player, state, now)
                && state.heldAttackTicks(now) >= 20 && !promote(player, state, now)) {
            cancel(player, state, CombatOutcome.INTERRUPTED);
            return ReleaseResult.REJECTED;
        }
        // Release goes ahead only if the state lets this call claim the hold; otherwise REJECTED
        // is returned.
        if (!state.claimHeldAttackRelease()) {
            return ReleaseResult.REJECTED;
        }
        // Charge fields are copied into locals here because clearChargedAttack runs next, and the
        // rest of the method uses only these copies.
        boolean wasPending = state.isPendingHeldAttack();
        int heldTicks = state.chargedAttackTicks(now);
        int chargeMax = state.getChargeMaxTicks();
        String storedStyleId = state.getChargeStyleId();
        CombatInputDirection direction = state.getChargeDirection();
        long sourceSequence = state.getChargeSourceSequenceId();
        // A zero or negative max gives ratio 0; 30 held of 40 max gives 0.75, under the
        // guard-break threshold, so the strike is power tier.
        float chargeRatio = chargeMax <= 0 ? 0f : Math.min(1f, heldTicks / (float) chargeMax);
        state.clearChargedAttack();
        PlayerAnimationCombatBridge.clear(player);
        // A forced release from tick passes null, so the hold's own sequence id is reused and the
        // client tick is 0.
        long resolvedSequence = releaseIntent == null ? sourceSequence : releaseIntent.sequenceId();
        int resolvedClientTick = releaseIntent == null ? 0 : releaseIntent.clientTick();
        // A release before promotion is treated as a tap and becomes a plain light attack, not a
        // charged strike.
        if (wasPending) {
            ActiveCombatAttack before = state.getActiveAttack();
            CombatInputIntent attackIntent = new CombatInputIntent(
                    resolvedSequence,
                    resolvedClientTick,
                    CombatIntentType.LIGHT,
                    true,
                    direction,
                    0,
                    "");
            // Route through the normal server entry point so the usual input
            // checks apply to this path too.
            NYCombatManager.handleIntent(player, attackIntent, direction);
            ActiveCombatAttack active = state.getActiveAttack();
            CombatBufferedInput buffered = state.peekBufferedInput(now);
            // Success is judged afterwards from state: either an input with this sequence was
            // buffered, or a newly active attack, a different object from before, carries it.
            boolean bufferedAttack = buffered != null && buffered.sequenceId() == resolvedSequence;
            boolean acceptedAttack = active != null && active != before && active.sourceSequenceId() == resolvedSequence;
            if (!acceptedAttack && !bufferedAttack && (state.isCoolingDown(now) || state.isDashLocked(now))) {
                // Still cooling down or dash-locked: buffer a normal light attack
                // instead of re-entering charge.
                state.bufferInput(attackIntent, direction, now, 8, 0L);
                NYCombatManager.syncState(player);
                return new ReleaseResult(true, 0L, "held_attack/light_reserved", now);
            }
            // Any other failure, with no cooldown or dash lock to wait out, is rejected without
            // buffering.
            if (!bufferedAttack && !acceptedAttack) {
                return ReleaseResult.REJECTED;
            }
            // For a buffered input the instance id and start tick come from whatever attack is
            // active, or 0 and now when none is.
            return new ReleaseResult(
                    true,
                    active == null ? 0L : active.actionInstanceId(),
                    bufferedAttack ? "held_attack/light_buffered" : active.definition().id(),
                    active == null ? now : active.startTick());
        }

        WeaponProfile mainHand = WeaponProfileRegistry.profileFor(player.m_21205_());
        WeaponProfile offHand = WeaponProfileRegistry.profileFor(player.m_21206_());
        CombatStyle style = NYCombatManager.resolveStyle(player, state, mainHand);
        // These checks run again because the hold may have outlived them; the style must still
        // match the stored id and the player must pass m_20096_.
        if (mainHand != WeaponProfileRegistry.FIST
                || offHand != WeaponProfileRegistry.FIST
                || !storedStyleId.equals(style.id())
                || !player.m_20096_()
                || CombatReactionManager.locksOffense(player)
                || CombatGrappleManager.isParticipant(player)
                || !player.m_6084_()) {
            state.setLastOutcome(CombatOutcome.INTERRUPTED);
            NYCombatManager.syncState(player);
            return ReleaseResult.REJECTED;
        }

        // basic_taijutsu takes its heavy attack from BasicCombatActionCatalog, while other styles
        // supply their own; currentStaminaCost makes the same choice, so the two must change
        // together.
        CombatAttack base = "basic_taijutsu".equals(style.id())
                ? BasicCombatActionCatalog.neutralAttack(player, state, CombatIntentType.HEAVY, direction, style.id())
                : style.attackForContext(player, state, NYCombatInputType.HEAVY, mainHand, direction);
        if (base == null) {
            state.setLastOutcome(CombatOutcome.INTERRUPTED);
            NYCombatManager.syncState(player);
            return ReleaseResult.REJECTED;
        }
        base = CombatAttackTuner.tune(player, state, style, base);
        CombatChargeProfile profile = CombatChargeProfiles.resolve(style.id());
        ChargedStrikeFactory.ChargedStrike generated = ChargedStrikeFactory.create(base, style.id(), profile, chargeRatio);
        // The skill context is built on the generated definition and fired before the cost is
        // worked out, so skill effects see the exact strike and can alter its stamina cost.
        CombatSkillContext skillContext = CombatSkillContext.action(
                CombatSkillTrigger.ACTION_REQUESTED,
                player,
                state,
                generated.definition(),
                null,
                CombatIntentType.CHARGED_ATTACK);
        CombatSkillEffectRegistry.onActionRequested(skillContext);
        int adjustedCost = modifiedStaminaCost(player, style, profile, chargeRatio, skillContext);
        // Too little stamina counts as a whiff with a 10-tick cooldown rather than a silent
        // rejection.
        if (!state.hasStamina(adjustedCost)) {
            state.setLastOutcome(CombatOutcome.WHIFF);
            state.startActionCooldown(now, 10);
            CombatReactionManager.applyWhiff(player, 10, sourceSequence);
            NYCombatManager.syncState(player);
            return ReleaseResult.REJECTED;
        }

        // The generated attack is the actual release profile.
        AttackResult begun = AttackExecutor.begin(
                player,
                state,
                style,
                generated.attack(),
                generated.definition(),
                resolvedSequence);
        if (!begun.executed()) {
            state.setLastOutcome(CombatOutcome.INTERRUPTED);
            NYCombatManager.syncState(player);
            return ReleaseResult.REJECTED;
        }
        // Repeat pressure and stamina are recorded only after the executor accepted the attack, so
        // a refused start costs nothing.
        state.commitRepeatPressure(generated.attack().familyId(), now);
        NYCombatStaminaProfile staminaProfile = NYCombatStaminaProfiles.get(style);
        // The regen delay comes from the style's stamina profile as adjusted by progression for
        // this player.
        state.trySpendStamina(
                adjustedCost,
                now,
                NYCombatProgression.staminaRegenDelayTicks(player, style.id(), staminaProfile.regenDelayTicks()));
        ActiveCombatAttack active = state.getActiveAttack();
        NYCombatManager.syncState(player);
        return active == null
                ? ReleaseResult.REJECTED
                : new ReleaseResult(true, active.actionInstanceId(), active.definition().id(), active.startTick());
    }

    /**
     * Does nothing without a hold; otherwise it drops, promotes, damps or force-releases the hold
     * depending on its phase.
     */
    public static void tick(ServerPlayer player, NYCombatState state) {
        if (player == null || state == null || !state.hasHeldAttack()) {
            return;
        }
        WeaponProfile mainHand = WeaponProfileRegistry.profileFor(player.m_21205_());
        WeaponProfile offHand = WeaponProfileRegistry.profileFor(player.m_21206_());
        CombatStyle style = NYCombatManager.resolveStyle(player, state, mainHand);
        // Any of these cancels the hold; unlike begin and promote, this check does not test
        // m_6117_ or the still stance, so once charging a moving player only has movement damped.
        if (mainHand != WeaponProfileRegistry.FIST || offHand != WeaponProfileRegistry.FIST
                || !state.getChargeStyleId().equals(style.id())
                || !player.m_6084_() || player.m_5833_() || player.m_20159_()
                || player.m_21255_() || player.m_150110_().f_35935_
                || NYCombatJutsuCompat.hasActiveForwardHandJutsu(player)
                || CombatGrappleManager.isParticipant(player)
                || CombatReactionManager.locksOffense(player)) {
            cancel(player, state, CombatOutcome.INTERRUPTED);
            return;
        }

        // The stored style id is used here, and the check above has just matched it to the current
        // style.
        CombatChargeProfile profile = CombatChargeProfiles.resolve(state.getChargeStyleId());
        if (state.isPendingHeldAttack()) {
            long ticks = player.m_9236_().m_46467_();
            // While pending, stance is only recorded as eligibility; a player who moves is not
            // cancelled until promotion at 20 ticks fails.
            state.updateHeldAttackChargeEligibility(strictChargeStance(player, state, ticks));
            // 20 ticks is the same tap-versus-charge boundary that release uses.
            if (state.heldAttackTicks(ticks) < 20) {
                return;
            }
            if (!promote(player, state, ticks)) {
                cancel(player, state, CombatOutcome.INTERRUPTED);
            }
            return;
        }

        // While charging, sprinting stops and ground movement is damped.
        player.m_6858_(false);
        if (player.m_20096_()) {
            Vec3 motion = player.m_20184_();
            // Only horizontal velocity is scaled; with damping 0.5, an x velocity of 0.2 becomes
            // 0.1 while y is untouched.
            player.m_20334_(motion.f_82479_ * profile.movementDamping(), motion.f_82480_, motion.f_82481_ * profile.movementDamping());
            player.f_19812_ = true;
        }
        long now = player.m_9236_().m_46467_();
        // The held-input flag is cleared before release(null), which then falls back to the hold's
        // own sequence id.
        if (state.shouldForceChargedAttackRelease(now)) {
            CombatInputSecurity.clearChargeHeld(player);
            release(player, state, null);
        }
    }

    /**
     * Does nothing without a hold, so it can be called more than once; a null player still clears
     * the state, and a null outcome is recorded as INTERRUPTED.
     */
    public static void cancel(ServerPlayer player, NYCombatState state, CombatOutcome outcome) {
        if (state == null || !state.hasHeldAttack()) {
            return;
        }
        state.clearChargedAttack();
        if (player != null) {
            CombatInputSecurity.clearChargeHeld(player);
        }
        state.setLastOutcome(outcome == null ? CombatOutcome.INTERRUPTED : outcome);
        if (player != null) {
            PlayerAnimationCombatBridge.clear(player);
            NYCombatManager.syncState(player);
        }
    }

    /**
     * Returns 0 when not charging, when the main hand is not FIST, or when there is no base
     * attack; otherwise it rebuilds the strike at the current ratio, following release's steps but
     * without firing onActionRequested.
     */
    public static int currentStaminaCost(ServerPlayer player, NYCombatState state) {
        if (player == null || state == null || !state.isChargingAttack()) {
            return 0;
        }
        WeaponProfile mainHand = WeaponProfileRegistry.profileFor(player.m_21205_());
        if (mainHand != WeaponProfileRegistry.FIST) {
            return 0;
        }
        CombatStyle style = NYCombatManager.resolveStyle(player, state, mainHand);
        CombatChargeProfile profile = CombatChargeProfiles.resolve(state.getChargeStyleId());
        float ratio = state.chargedAttackRatio(player.m_9236_().m_46467_());
        CombatAttack base = "basic_taijutsu".equals(style.id())
                ? BasicCombatActionCatalog.neutralAttack(player, state, CombatIntentType.HEAVY, state.getChargeDirection(), style.id())
                : style.attackForContext(player, state, NYCombatInputType.HEAVY, mainHand, state.getChargeDirection());
        if (base == null) {
            return 0;
        }
        base = CombatAttackTuner.tune(player, state, style, base);
        ChargedStrikeFactory.ChargedStrike generated = ChargedStrikeFactory.create(base, style.id(), profile, ratio);
        CombatSkillContext skillContext = CombatSkillContext.action(
                CombatSkillTrigger.ACTION_REQUESTED,
                player,
                state,
                generated.definition(),
                null,
                CombatIntentType.CHARGED_ATTACK);
        return modifiedStaminaCost(player, style, profile, ratio, skillContext);
    }

    /**
     * The raw cost from staminaCost is passed through the skill registry so active skill effects
     * can change it.
     */
    private static int modifiedStaminaCost(
            ServerPlayer player,
            CombatStyle style,
            CombatChargeProfile profile,
            float ratio,
            CombatSkillContext context) {
        return CombatSkillEffectRegistry.modifyStaminaCost(context, staminaCost(player, style, profile, ratio));
    }

    /**
     * Turns a pending hold into a visible charge; it returns false on any blocking condition, when
     * stamina is short of the heavy cost, or when the state refuses promotion, and the caller then
     * cancels.
     */
    private static boolean promote(ServerPlayer player, NYCombatState state, long now) {
        if (player == null || state == null || !state.isPendingHeldAttack()) {
            return false;
        }
        WeaponProfile mainHand = WeaponProfileRegistry.profileFor(player.m_21205_());
        WeaponProfile offHand = WeaponProfileRegistry.profileFor(player.m_21206_());
        CombatStyle style = NYCombatManager.resolveStyle(player, state, mainHand);
        if (mainHand != WeaponProfileRegistry.FIST
                || offHand != WeaponProfileRegistry.FIST
                || !state.getChargeStyleId().equals(style.id())
                || !strictChargeStance(player, state, now)
                || state.isCoolingDown(now)
                || state.isDashLocked(now)
                || CombatReactionManager.locksOffense(player)
                || CombatGrappleManager.isParticipant(player)
                || NYCombatJutsuCompat.hasActiveForwardHandJutsu(player)
                || player.m_6117_()
                || !player.m_6084_()
                || player.m_5833_()
                || player.m_20159_()
                || player.m_21255_()
                || player.m_150110_().f_35935_) {
            return false;
        }

        // Only the base heavy cost has to be affordable here; the ratio-based extra is checked at
        // release.
        int entryCost = NYCombatStaminaProfiles.attackCost(style, NYCombatInputType.HEAVY, WeaponProfileRegistry.FIST);
        if (!state.hasStamina(entryCost) || !state.promoteHeldAttack(now)) {
            return false;
        }

        CombatChargeProfile profile = CombatChargeProfiles.resolve(style.id());
        // Once the delay has been crossed, the player enters the charge
        // animation. The attack remains server-resolved.
        player.m_6858_(false);
        // The animation runs for the full charge plus grace, so 40 max ticks with 6 grace ticks
        // give 46.
        PlayerAnimationCombatBridge.play(
                player,
                "combat/nydo/training/gates_charge",
                profile.maxChargeTicks() + profile.overchargeGraceTicks(),
                profile.holdAnimationSpeed());
        NYCombatManager.syncState(player);
        NYCombatManager.syncVisualState(player);
        return true;
    }

    /**
     * True only on m_20096_, without m_20142_ or m_6117_, with no active attack, combo window,
     * cooldown, dash lock or guard, and only when standing still both by input and by velocity.
     */
    private static boolean strictChargeStance(ServerPlayer player, NYCombatState state, long now) {
        if (player == null || state == null || !player.m_20096_() || player.m_20142_()
                || state.hasActiveAttack(now) || state.comboWindowTicksRemaining(now) > 0
                || state.isCoolingDown(now) || state.isDashLocked(now) || state.isGuarding(now)
                || player.m_6117_()) {
            return false;
        }
        Vec3 motion = player.m_20184_();
        // Both f_20900_ and f_20902_ must lie within 0.001 of zero.
        boolean readingStandStill = Math.abs(player.f_20900_) < 0.001f && Math.abs(player.f_20902_) < 0.001f;
        // Squared horizontal speed up to 0.000009 means speed at most 0.003; x 0.002 and z 0.002
        // give 0.000008, which passes.
        boolean physicallyStable = motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_ <= 0.000009;
        return readingStandStill && physicallyStable;
    }

    private static int staminaCost(ServerPlayer player, CombatStyle style, CombatChargeProfile profile, float ratio) {
        // The cost is the style's fist heavy cost plus the profile's ratio-based extra; a base of
        // 10 and an extra of 10 give 20.
        int base = NYCombatStaminaProfiles.attackCost(style, NYCombatInputType.HEAVY, WeaponProfileRegistry.FIST);
        return base + profile.extraStaminaCost(ratio);
    }

    public record ReleaseResult(boolean accepted, long actionInstanceId, String actionId, long serverStartTick) {
        /**
         * One shared rejection value with accepted false, an empty id and zero ticks.
         */
        private static final ReleaseResult REJECTED = new ReleaseResult(false, 0L, "", 0L);
    }

    private CombatChargeManager() {
    }
}
