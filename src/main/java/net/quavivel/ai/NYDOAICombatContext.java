/*
 * Holds one actor's combat situation for a single evaluation. Distance, health ratio and resource
 * ratio are computed once when the object is built through of, and target visibility is computed
 * on first request and cached.
 */
package net.quavivel.ai;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class NYDOAICombatContext<T extends Mob> {
    private final T actor;

    @Nullable
    private final LivingEntity target;

    private final NYDOAIRuntime runtime;
    private final double distanceSqr;
    private final float healthRatio;
    private final float resourceRatio;

    /**
     * null means visibility has not been computed yet; after the first hasVisibleTarget call it
     * holds the cached answer.
     */
    private Boolean visible;

    private NYDOAICombatContext(
            T actor,
            @Nullable LivingEntity target,
            NYDOAIRuntime runtime,
            float resourceRatio) {
        this.actor = actor;
        this.target = target;
        this.runtime = Objects.requireNonNull(runtime, "runtime");
        // With no target the distance is positive infinity, so distance() is infinite as well and
        // every range comparison fails.
        this.distanceSqr = target == null
                ? Double.POSITIVE_INFINITY
                : NYDOAICombatGeometry.distanceSqr(actor, target);
        // The divisor is at least 1.0F, so a maximum below 1 cannot push the ratio up; the result
        // is then bounded to 0 to 1 with Mth.m_14036_.
        this.healthRatio = Mth.m_14036_(actor.m_21223_() / Math.max(1.0F, actor.m_21233_()), 0.0F, 1.0F);
        this.resourceRatio = Mth.m_14036_(resourceRatio, 0.0F, 1.0F);
    }

    public static <T extends Mob> NYDOAICombatContext<T> of(
            T actor,
            @Nullable LivingEntity target,
            NYDOAIRuntime runtime,
            float resourceRatio) {
        // actor is null-checked here because the constructor uses it before any check of its own.
        return new NYDOAICombatContext<>(Objects.requireNonNull(actor, "actor"), target, runtime, resourceRatio);
    }

    public boolean hasVisibleTarget() {
        if (target == null) {
            return false;
        }
        if (visible == null) {
            // runtime.hasLineOfSight receives a supplier over m_21574_().m_148306_(target), and
            // its answer is cached for the life of this context.
            visible = runtime.hasLineOfSight(actor, target, () -> actor.m_21574_().m_148306_(target));
        }
        return visible;
    }

    public T actor() {
        return actor;
    }

    @Nullable
    public LivingEntity target() {
        return target;
    }

    public NYDOAIRuntime runtime() {
        return runtime;
    }

    public double distanceSqr() {
        return distanceSqr;
    }

    public double distance() {
        return Math.sqrt(distanceSqr);
    }

    public float healthRatio() {
        return healthRatio;
    }

    public float resourceRatio() {
        return resourceRatio;
    }
}
