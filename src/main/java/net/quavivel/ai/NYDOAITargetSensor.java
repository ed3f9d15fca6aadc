/*
 * Picks the highest-scoring entity of a type inside a box, under the runtime's scan budget. It
 * turns the box volume and the profile's evaluation limit into work units, asks the runtime both
 * to begin a scan and to allow that cost, gathers matches into the runtime's scratch list and
 * keeps the best finite score. The result is skipped when either runtime check refuses, empty when
 * nothing scores, and found otherwise.
 */
package net.quavivel.ai;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

/** Budgeted target scan; at most maxTargetEvaluations matching entities are collected and scored. */
public final class NYDOAITargetSensor {
    private NYDOAITargetSensor() {}

    public static <T extends LivingEntity> NYDOAISensorResult<T> findBest(
        Mob actor,
        NYDOAIRuntime runtime,
        Class<T> targetType,
        AABB searchBox,
        Predicate<T> predicate,
        ToDoubleFunction<T> score
    ) {
        Objects.requireNonNull(actor, "actor");
        Objects.requireNonNull(runtime, "runtime");
        Objects.requireNonNull(targetType, "targetType");
        Objects.requireNonNull(searchBox, "searchBox");
        Objects.requireNonNull(predicate, "predicate");
        Objects.requireNonNull(score, "score");

        // The product of the box's three extents, at least 1; a non-finite value throws before the
        // runtime is touched.
        double volume = Math.max(
            1.0D,
            searchBox.m_82362_() * searchBox.m_82376_() * searchBox.m_82385_()
        );
        if (!Double.isFinite(volume)) {
            throw new IllegalArgumentException("searchBox volume must be finite");
        }

        // Example: a 64×16×64 box is 65536, giving 2 traversal units; 40 evaluations give
        // (40+15)/16 = 3 scoring units; the total is 2+3-1 = 4, clamped to 1..24.
        int traversalUnits = Mth.m_14045_(
            (int) Math.ceil(volume / 32_768.0D),
            1,
            24
        );
        int scoringUnits = Math.max(
            1,
            (runtime.profile().maxTargetEvaluations() + 15) / 16
        );
        int workUnits = Mth.m_14045_(
            traversalUnits + scoringUnits - 1,
            1,
            24
        );
        // Kept outside the try so endTargetScan runs only after a scan actually began.
        if (!runtime.beginTargetScan()) {
            return NYDOAISensorResult.skipped();
        }

        try {
            if (!runtime.shouldScanTargets(actor, workUnits)) {
                return NYDOAISensorResult.skipped();
            }

            int limit = runtime.profile().maxTargetEvaluations();
            List<LivingEntity> candidates = runtime.targetScanScratch();
            actor.m_9236_().m_260826_(
                EntityTypeTest.m_156916_(targetType),
                searchBox,
                predicate,
                candidates,
                limit
            );

            T best = null;
            double bestScore = Double.NEGATIVE_INFINITY;
            for (LivingEntity raw : candidates) {
                T candidate = targetType.cast(raw);
                double candidateScore = score.applyAsDouble(candidate);
                // NaN and infinite scores never win, and ties keep the first candidate; if none is
                // finite the result is empty.
                if (Double.isFinite(candidateScore) && candidateScore > bestScore) {
                    best = candidate;
                    bestScore = candidateScore;
                }
            }
            return best == null
                ? NYDOAISensorResult.empty()
                : NYDOAISensorResult.found(best);
        } finally {
            runtime.endTargetScan();
        }
    }
}
