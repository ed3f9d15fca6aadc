/*
 * Applies an effect to living entities inside a box around a mob, under the runtime's budget. The
 * runtime must grant an area-query slot and enough BODY_COLLISION work units, or the query is
 * skipped without touching any entity. A granted slot is always released in finally. Matches are
 * gathered into the runtime's scratch list, then filtered for liveness before the effect runs.
 */
package net.quavivel.ai;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

public final class NYDOAIAreaQuery {
    private NYDOAIAreaQuery() {}

    public static NYDOAIAreaQueryResult forEachLiving(
            Mob actor, NYDOAIRuntime runtime, AABB bounds, int requestedLimit,
            Predicate<LivingEntity> predicate, Consumer<LivingEntity> effect) {
        Objects.requireNonNull(actor, "actor");
        Objects.requireNonNull(runtime, "runtime");
        Objects.requireNonNull(bounds, "bounds");
        Objects.requireNonNull(predicate, "predicate");
        Objects.requireNonNull(effect, "effect");
        if (requestedLimit < 1) {
            throw new IllegalArgumentException("requestedLimit must be positive");
        }

        // The product of the three bounds measurements is floored at 1.0, and the result must be
        // finite.
        double volume = Math.max(1.0D,
                bounds.m_82362_() * bounds.m_82376_() * bounds.m_82385_());
        if (!Double.isFinite(volume)) {
            throw new IllegalArgumentException("bounds volume must be finite");
        }
        // The caller's limit is capped by the profile's maxAreaEvaluations.
        int limit = Math.min(requestedLimit, runtime.profile().maxAreaEvaluations());
        // Cost grows with box size, counting one unit per started 32768 of volume, with bounds 1
        // and 24. For example, a product of 40000 gives ceil(1.22) = 2.
        int traversalUnits = Mth.m_14045_(
                (int) Math.ceil(volume / 32768.0D), 1, 24);
        // One unit per started 16 evaluations. With limit 40 this gives (40+15)/16 = 3, so
        // together with 2 traversal units the cost is 2+3-1 = 4, bounded to 1..32.
        int evaluationUnits = Math.max(1, (limit + 15) / 16);
        int workUnits = Mth.m_14045_(traversalUnits + evaluationUnits - 1, 1, 32);
        // If no slot is granted, the method returns before the try, so endAreaQuery is only called
        // for queries that actually began.
        if (!runtime.beginAreaQuery()) return NYDOAIAreaQueryResult.skipped();
        try {
            if (!runtime.tryAcquire(actor, NYDOAIWorkType.BODY_COLLISION, workUnits)) {
                return NYDOAIAreaQueryResult.skipped();
            }
            // The scratch list is owned by the runtime and reused. The search receives it along
            // with the limit and fills it, excluding the actor itself and any candidate the
            // predicate rejects.
            List<LivingEntity> matches = runtime.areaQueryScratch();
            actor.m_9236_().m_260826_(EntityTypeTest.m_156916_(LivingEntity.class), bounds,
                    candidate -> candidate != actor && predicate.test(candidate), matches, limit);
            int size = matches.size();
            int applied = 0;
            for (int i = 0; i < size; i++) {
                LivingEntity match = matches.get(i);
                // Entities that fail m_6084_ or pass m_213877_ are skipped without counting. The
                // result therefore reports effects applied, not raw matches.
                if (!match.m_6084_() || match.m_213877_()) continue;
                effect.accept(match);
                applied++;
            }
            return NYDOAIAreaQueryResult.completed(applied);
        } finally {
            runtime.endAreaQuery();
        }
    }
}
