// Stand-in for net.minecraft.world.entity.ai.goal.GoalSelector (Minecraft 1.20.1): prioritized goals, started, ticked and stopped each tick.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public void m_25363_(Goal goal) {
        for (WrappedGoal w : new ArrayList<>(availableGoals)) {
            if (w.m_26015_() == goal) {
                w.m_8041_();
                availableGoals.remove(w);
            }
        }
    }


    public Set<WrappedGoal> m_148105_() { return availableGoals; }

    /**
     * There are no disabled flags here; Minecraft's selector also stops and holds back goals whose
     * flags are disabled.
     */
    public void m_25373_() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.sort((a, b) -> Integer.compare(a.m_26012_(), b.m_26012_()));
        for (WrappedGoal w : goals) {
            if (w.m_7620_() && !w.m_8045_()) w.m_8041_();
        }
        for (WrappedGoal w : goals) {
            if (w.m_7620_() || !availableGoals.contains(w)) continue;
            List<WrappedGoal> conflicting = new ArrayList<>();
            boolean blocked = false;
            for (WrappedGoal other : goals) {
                if (other == w || !other.m_7620_()) continue;
                boolean shares = false;
                for (Goal.Flag f : w.m_7684_()) if (other.m_7684_().contains(f)) shares = true;
                if (!shares) continue;
                if (other.m_26001_(w)) conflicting.add(other);
                else blocked = true;
            }
            if (blocked || !w.m_8036_()) continue;
            for (WrappedGoal other : conflicting) other.m_8041_();
            w.m_8056_();
        }
        for (WrappedGoal w : goals) {
            if (w.m_7620_()) w.m_8037_();
        }
    }
}
