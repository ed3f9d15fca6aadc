/*
 * Wraps the vanilla look-at goal so that it can start, and keep running, only while the host has
 * no m_5448_ target, no running action and an IDLE blackboard state. When any of these fails, the
 * parent's checks are never consulted.
 */
package net.quavivel.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;

/** Applies vanilla nearby-mob idle look only while no semantic action or combat owns the head. */
public final class NYDOAIIdleLookGoal<T extends Mob & NYDONinjaAIHost> extends LookAtPlayerGoal {
    private final T actor;

    public NYDOAIIdleLookGoal(T mob, Class<? extends LivingEntity> lookAtType, float range,
                              float probability) {
        super(mob, lookAtType, range, probability);
        this.actor = mob;
    }

    public NYDOAIIdleLookGoal(T mob, Class<? extends LivingEntity> lookAtType, float range) {
        // The start probability defaults to 0.02.
        this(mob, lookAtType, range, 0.02F);
    }

    @Override
    public boolean m_8036_() {
        return isGloballyIdle() && super.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        return isGloballyIdle() && super.m_8045_();
    }

    /**
     * Read fresh on every start and continue check, so gaining a target or starting an action ends
     * the look at the next continue check.
     */
    private boolean isGloballyIdle() {
        NYDOAIRuntime runtime = actor.nydoAIRuntime();
        return actor.m_5448_() == null
                && !runtime.actions().isRunning()
                && runtime.blackboard().state() == NYDOAIBrainState.IDLE;
    }
}
