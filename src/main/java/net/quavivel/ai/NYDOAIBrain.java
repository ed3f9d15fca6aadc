/*
 * Runs one mob's AI for a single server tick, keeping every piece of per-mob state in the
 * NYDOAIRuntime passed in, since the brain itself has no fields. serverTick first handles the
 * disabled and suspended cases, then checks the target and moves the blackboard between states. It
 * then cancels actions that lost their target or that the host rejects, and ticks the action,
 * terrain and hit subsystems in that order. Last, it either applies the running action's movement
 * policy or, when no action runs, asks the subclass to decide. Subclasses hook in through the
 * protected methods, and only decide must be implemented.
 */
package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public abstract class NYDOAIBrain<T extends Mob> implements NYDOAIActionController.Listener {
    public final void serverTick(T mob, NYDOAIRuntime runtime) {
        // Returns before any runtime state is touched, including the ensureHome call below.
        if (mob.m_9236_().f_46443_ || !mob.m_6084_() || mob.m_213877_()) {
            return;
        }

        long gameTime = mob.m_9236_().m_46467_();
        // Runs before the disabled check, so ensureHome is called with m_20182_ on every tick that
        // passes the guard, disabled ones included.
        runtime.blackboard().ensureHome(mob.m_20182_());
        // Unlike the suspended branch, this does not reset runtime.movement() and calls no hook;
        // the cancel reason is ENTITY_INVALID.
        if (runtime.blackboard().state() == NYDOAIBrainState.DISABLED) {
            if (runtime.actions().isRunning()) {
                runtime.actions().cancel(mob, this, NYDOAIActionCancelReason.ENTITY_INVALID);
            }
            runtime.terrain().clear();
            runtime.hits().clear();
            NYDOAIMovementController.stop(mob);
            return;
        }

        // Repeats on every tick the host refuses: cancels with reason MANUAL, resets movement and
        // fires onExecutionSuspended each time.
        if (!isExecutionAllowed(mob, runtime)) {
            if (runtime.actions().isRunning()) {
                runtime.actions().cancel(mob, this, NYDOAIActionCancelReason.MANUAL);
            }
            NYDOAIMovementController.stop(mob);
            runtime.movement().reset();
            runtime.terrain().clear();
            runtime.hits().clear();
            onExecutionSuspended(mob, runtime);
            return;
        }

        maintainActor(mob, runtime);
        runtime.maintainThreats(mob);

        LivingEntity target = mob.m_5448_();
        boolean targetLossReported = false;
        // targetLossReported keeps onTargetCleared from firing for a loss already reported through
        // onTargetLost on this tick.
        if (target != null && !isTargetStillValid(mob, target)) {
            mob.m_6710_((LivingEntity) null);
            onTargetLost(mob, target, runtime);
            targetLossReported = true;
            target = null;
        }
        boolean targetChanged = runtime.observeTarget(mob, target);
        // Fires only when the target turned null without this tick's validity check causing it, as
        // observed by runtime.observeTarget.
        if (target == null && targetChanged && !targetLossReported) {
            onTargetCleared(mob, runtime);
        }
        // A present target moves IDLE, ALERT or PURSUIT to COMBAT, and a missing one moves COMBAT
        // or PURSUIT to ALERT; RETREAT, RETURN_HOME and SCRIPTED are left as they are.
        if (target != null && (runtime.blackboard().state() == NYDOAIBrainState.IDLE
                || runtime.blackboard().state() == NYDOAIBrainState.ALERT
                || runtime.blackboard().state() == NYDOAIBrainState.PURSUIT)) {
            runtime.blackboard().transitionTo(NYDOAIBrainState.COMBAT, gameTime);
        } else if (target == null && (runtime.blackboard().state() == NYDOAIBrainState.COMBAT
                || runtime.blackboard().state() == NYDOAIBrainState.PURSUIT)) {
            runtime.blackboard().transitionTo(NYDOAIBrainState.ALERT, gameTime);
        }

        NYDOAIActionInstance current = runtime.actions().current();
        // Only actions whose definition says CANCEL on target loss are checked; the action is
        // cancelled if its captured target no longer resolves, the mob has no target, or the mob's
        // target has a different m_20148_.
        if (current != null
                && current.targetId() != null
                && mob.m_9236_() instanceof ServerLevel level
                && current.definition().targetLossPolicy() == NYDOAIActionDefinition.TargetLossPolicy.CANCEL) {
            LivingEntity available = mob.m_5448_();
            LivingEntity capturedTarget = current.resolveTarget(level);
            if (capturedTarget == null || available == null || !current.targetId().equals(available.m_20148_())) {
                runtime.actions().cancel(mob, this, NYDOAIActionCancelReason.TARGET_LOST);
            }
        }
        // Re-read because the cancel above may have ended the action.
        current = runtime.actions().current();
        if (current != null && !canContinueAction(mob, current, runtime)) {
            runtime.actions().cancel(mob, this, NYDOAIActionCancelReason.HOST_REJECTED);
        }
        // Subsystems tick only after every cancellation for this tick has been applied.
        runtime.actions().tick(mob, this);
        runtime.terrain().tick(mob, runtime);
        runtime.hits().tick(mob);

        // The target here is the one captured by the action, not the mob's own. Returning
        // afterwards means decide does not run while an action is running.
        if (runtime.actions().isRunning()) {
            NYDOAIActionInstance action = runtime.actions().current();
            if (action == null) {
                return;
            }
            LivingEntity currentTarget = mob.m_9236_() instanceof ServerLevel level ? action.resolveTarget(level) : null;
            applyMovementPolicy(mob, action, currentTarget, runtime);
            tickRunningAction(mob, action, currentTarget, runtime);
            return;
        }
        // Stagger is checked after the action branch, so it blocks new decisions but not an action
        // already running.
        if (runtime.isStaggered(gameTime)) {
            return;
        }
        if (runtime.shouldRunDecision(mob)) {
            decide(mob, target, runtime);
        }
    }

    private void applyMovementPolicy(
            T mob,
            NYDOAIActionInstance action,
            @Nullable LivingEntity target,
            NYDOAIRuntime runtime) {
        NYDOAIActionDefinition definition = action.definition();
        // Aiming is skipped when the turn rate is zero or negative; the aim point comes from the
        // action and may be computed with a null target.
        if (definition.maxTurnDegreesPerTick() > 0.0F) {
            Vec3 aimPoint = action.effectiveAimPoint(target);
            NYDOAICombatAimController.track(mob, aimPoint, definition.maxTurnDegreesPerTick());
        }
        switch (definition.movementPolicy()) {
            case SLOWED -> {
                Vec3 motion = mob.m_20184_();
                // SLOWED caps horizontal speed at the attribute value times movementScale and
                // keeps vertical motion: motion (0.3, y, 0.4) has speed 0.5, and with attribute
                // 0.25 and scale 1.0 the factor is 0.5, giving (0.15, y, 0.2). The 1.0E-6 check
                // avoids scaling near-zero motion.
                double horizontalSpeed = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
                double maxSpeed = mob.m_21133_(Attributes.f_22279_) * definition.movementScale();
                if (horizontalSpeed > maxSpeed && horizontalSpeed > 1.0E-6D) {
                    double factor = maxSpeed / horizontalSpeed;
                    mob.m_20334_(motion.f_82479_ * factor, motion.f_82480_, motion.f_82481_ * factor);
                }
            }
            case LOCKED -> {
                // LOCKED zeroes horizontal motion every tick and keeps vertical motion.
                mob.m_21573_().m_26573_();
                Vec3 motion = mob.m_20184_();
                mob.m_20334_(0.0D, motion.f_82480_, 0.0D);
            }
            case ROOT_MOTION -> {
                // tickRootMotion does nothing by default, so ROOT_MOTION only takes effect when a
                // subclass overrides it.
                mob.m_21573_().m_26573_();
                tickRootMotion(mob, action, target, runtime);
            }
            default -> {
            }
        }
    }

    protected boolean isTargetStillValid(T mob, LivingEntity target) {
        return target.m_6084_() && !target.m_213877_() && target.m_9236_() == mob.m_9236_();
    }

    protected boolean isExecutionAllowed(T mob, NYDOAIRuntime runtime) {
        return true;
    }

    protected void maintainActor(T mob, NYDOAIRuntime runtime) {
    }

    /**
     * Returning false cancels the current action with HOST_REJECTED on that tick.
     */
    protected boolean canContinueAction(T mob, NYDOAIActionInstance action, NYDOAIRuntime runtime) {
        return true;
    }

    protected void onExecutionSuspended(T mob, NYDOAIRuntime runtime) {
    }

    protected void onTargetLost(T mob, LivingEntity target, NYDOAIRuntime runtime) {
    }

    protected void onTargetCleared(T mob, NYDOAIRuntime runtime) {
    }

    /**
     * Called only when no action is running, the runtime is not staggered and shouldRunDecision
     * allows it; target is null if it was dropped on this tick.
     */
    protected abstract void decide(T mob, @Nullable LivingEntity target, NYDOAIRuntime runtime);

    protected void tickRunningAction(
            T mob,
            NYDOAIActionInstance action,
            @Nullable LivingEntity target,
            NYDOAIRuntime runtime) {
    }

    protected void tickRootMotion(
            T mob,
            NYDOAIActionInstance action,
            @Nullable LivingEntity target,
            NYDOAIRuntime runtime) {
    }
}
