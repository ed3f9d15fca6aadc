/*
 * Captures one concrete execution of a definition at the moment a mob starts it. The snapshot
 * holds the game time, the eye origin, the aim point and a direction, the target's UUID, a power
 * value, a random seed, and a fresh id from CombatActionIds.next(). Later ticks call resolveTarget
 * to find the live target again by UUID. They pass the result to effectiveAimPoint, which either
 * follows that target or keeps the captured point, depending on the definition's AimPolicy.
 */
package net.quavivel.ai;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.action.CombatActionIds;

public final class NYDOAIActionInstance {
    private final NYDOAIActionDefinition definition;
    private final ResourceLocation sourceId;
    private final long actionInstanceId;
    private final long startedAtGameTime;
    @Nullable private final UUID targetId;
    private final Vec3 origin;
    private final Vec3 aimPoint;
    private final Vec3 aimDirection;
    private final float power;
    private final long seed;

    /**
     * Private, so instances only come from capture. Every reference field except targetId is
     * required non-null.
     */
    private NYDOAIActionInstance(NYDOAIActionDefinition definition, ResourceLocation sourceId,
                                 long startedAtGameTime, @Nullable UUID targetId, Vec3 origin,
                                 Vec3 aimPoint, Vec3 aimDirection, float power, long seed) {
        this.definition = Objects.requireNonNull(definition, "definition");
        this.sourceId = Objects.requireNonNull(sourceId, "sourceId");
        // Two captures of the same definition always get different ids.
        this.actionInstanceId = CombatActionIds.next();
        this.startedAtGameTime = startedAtGameTime;
        this.targetId = targetId;
        this.origin = Objects.requireNonNull(origin, "origin");
        this.aimPoint = Objects.requireNonNull(aimPoint, "aimPoint");
        // If the processed direction is degenerate, meaning m_82556_ is under 1.0E-8, fixed unit
        // +Z is used. An example is a target standing at the origin. This way consumers never
        // receive a zero direction.
        Vec3 normalized = Objects.requireNonNull(aimDirection, "aimDirection").m_82541_();
        this.aimDirection = normalized.m_82556_() < 1.0E-8D ? new Vec3(0.0D, 0.0D, 1.0D) : normalized;
        // Zero power is allowed; NaN, infinities and negatives throw.
        if (!Float.isFinite(power) || power < 0.0F) {
            throw new IllegalArgumentException("power must be finite and non-negative");
        }
        this.power = power;
        this.seed = seed;
    }

    /**
     * Uses the definition's own id as the source id.
     */
    public static NYDOAIActionInstance capture(NYDOAIActionDefinition definition, Mob actor,
                                               @Nullable LivingEntity target, float power) {
        return capture(definition, definition.id(), actor, target, power);
    }

    /**
     * Without a target, the aim point is derived from the origin and actor.m_20154_() with factor
     * 16.0. With a target, it is the target's m_146892_ position, the same accessor used for the
     * actor's origin.
     */
    public static NYDOAIActionInstance capture(NYDOAIActionDefinition definition,
                                               ResourceLocation sourceId, Mob actor,
                                               @Nullable LivingEntity target, float power) {
        Vec3 origin = actor.m_146892_();
        Vec3 aimPoint = target == null
                ? origin.m_82549_(actor.m_20154_().m_82490_(16.0D))
                : target.m_146892_();
        Vec3 direction = aimPoint.m_82546_(origin);
        // The seed is drawn once here, so anything using it sees the same value for the whole life
        // of this instance.
        return new NYDOAIActionInstance(definition, sourceId, actor.m_9236_().m_46467_(),
                target == null ? null : target.m_20148_(), origin, aimPoint, direction, power,
                actor.m_217043_().m_188505_());
    }

    /**
     * Returns null when no target was captured, when no entity with that UUID is found, when the
     * entity is not a LivingEntity, or when m_6084_ is false.
     */
    @Nullable
    public LivingEntity resolveTarget(ServerLevel level) {
        if (targetId == null) return null;
        Entity entity = level.m_8791_(targetId);
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    public NYDOAIActionDefinition definition() { return definition; }
    public ResourceLocation sourceId() { return sourceId; }
    public long actionInstanceId() { return actionInstanceId; }
    public long startedAtGameTime() { return startedAtGameTime; }
    @Nullable public UUID targetId() { return targetId; }
    public Vec3 origin() { return origin; }
    public Vec3 aimPoint() { return aimPoint; }
    public Vec3 aimDirection() { return aimDirection; }
    public float power() { return power; }
    public long seed() { return seed; }

    /**
     * Only TRACK_TARGET with a resolved target follows the live position. SNAPSHOT, or a target
     * that could not be resolved, falls back to the captured aimPoint.
     */
    public Vec3 effectiveAimPoint(@Nullable LivingEntity resolvedTarget) {
        return definition.aimPolicy() == NYDOAIActionDefinition.AimPolicy.TRACK_TARGET
                && resolvedTarget != null
                ? resolvedTarget.m_146892_()
                : aimPoint;
    }
}
