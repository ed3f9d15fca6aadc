/*
 * Picks the highest-scoring candidate action, or null if none qualifies. A candidate is skipped
 * while it is on cooldown. Its score is lowered by repetitionPenalty times its recent use count,
 * and must then beat its own minimumUtility.
 */
package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Mob;

public final class NYDOAIUtilitySelector {
    private NYDOAIUtilitySelector() {
    }

    @Nullable
    public static <T extends Mob> NYDOAIUtilityAction<T> select(
            NYDOAICombatContext<T> context,
            Iterable<NYDOAIUtilityAction<T>> candidates) {
        NYDOAIUtilityAction<T> best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        long now = context.actor().m_9236_().m_46467_();
        int evaluated = 0;

        for (NYDOAIUtilityAction<T> candidate : candidates) {
            // Every candidate reached counts toward the cap, including cooldown skips. With a cap
            // of 3, the fourth candidate ends the loop.
            if (evaluated++ >= context.runtime().profile().maxUtilityEvaluations()) {
                break;
            }
            if (!context.runtime().actions().isOffCooldown(candidate.definition().id(), now)) {
                continue;
            }

            double score = candidate.evaluate(context)
                    - candidate.repetitionPenalty() * context.runtime().actions().recentUseCount(candidate.definition().id());
            // With base 1.0, penalty 0.35 and two recent uses, the score is 0.30 and passes a
            // minimum of 0. A third use gives -0.05 and is rejected, as is a score exactly equal
            // to the minimum.
            if (!Double.isFinite(score) || score <= candidate.minimumUtility()) {
                continue;
            }
            if (score > bestScore) {
                best = candidate;
                bestScore = score;
                continue;
            }
            // Equal scores are broken by a coin flip
            if (score == bestScore && score > Double.NEGATIVE_INFINITY
                    && context.actor().m_217043_().m_188499_()) {
                best = candidate;
            }
        }
        return best;
    }
}
