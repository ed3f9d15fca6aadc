/*
 * Lets vanilla random strolling start or continue only while the host's nydoAIAllowsIdleStroll
 * flag is set, there is no m_5448_ target, no action is running and the blackboard state is IDLE.
 * The parent's checks run only after all four pass.
 */
package net.quavivel.ai;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;

/** Keeps vanilla wandering available only while no NYDO semantic state owns movement. */
public final class NYDOAIIdleStrollGoal<T extends PathfinderMob & NYDONinjaAIHost> extends RandomStrollGoal {
    private final T actor;

    public NYDOAIIdleStrollGoal(T mob, double speed) {
        super(mob, speed);
        this.actor = mob;
    }

    @Override
    public boolean m_8036_() {
        return isGloballyIdle() && super.m_8036_();
    }

    @Override
    public boolean m_8045_() {
        return isGloballyIdle() && super.m_8045_();
    }

    private boolean isGloballyIdle() {
        NYDOAIRuntime runtime = actor.nydoAIRuntime();
        return actor.nydoAIAllowsIdleStroll()
                && actor.m_5448_() == null
                && !runtime.actions().isRunning()
                && runtime.blackboard().state() == NYDOAIBrainState.IDLE;
    }
}
