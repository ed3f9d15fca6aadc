/*
 * Turns a combat intent (close in, circle, back off) into a destination, then hands it to
 * NYDOAIMovementController.moveTo with a speed and an arrival distance. approach and orbit widen
 * the authored distance by NYDOAICombatGeometry.horizontalCenterPadding. retreat steps a fixed
 * distance straight away from the target on the horizontal plane. orbitPoint depends only on game
 * time and an actor hash, so an actor holds one slot for a window and actors with different hashes
 * land on different slots.
 */
package net.quavivel.ai;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Shared position generation and movement for brain-selected combat actions. */
public final class NYDOAICombatMovement {
    /**
     * Game ticks an actor stays on one orbit slot before advancing to the next.
     */
    private static final int ORBIT_HOLD_TICKS = 40;
    /**
     * Slots are spaced evenly, so 16 gives 22.5 degrees between neighbours.
     */
    private static final int ORBIT_SLOTS = 16;

    private NYDOAICombatMovement() {}

    public static NYDOAIMoveResult approach(Mob actor, NYDOAIRuntime runtime, LivingEntity target, double speed,
                                             double arrival) {
        double centerArrival = arrival + NYDOAICombatGeometry.horizontalCenterPadding(actor, target);
        return NYDOAIMovementController.moveTo(actor, runtime, target, speed, centerArrival);
    }

    public static NYDOAIMoveResult orbit(Mob actor, NYDOAIRuntime runtime, LivingEntity target,
                                          double preferredRange, double speed) {
        double centerRange = preferredRange + NYDOAICombatGeometry.horizontalCenterPadding(actor, target);
        Vec3 destination = orbitPoint(target.m_20182_(), centerRange, actor.m_9236_().m_46467_(),
                actor.m_20148_().hashCode());
        // Arrival tolerance grows with the ring: a ring of 10 accepts 2, and small rings never go
        // below 1.
        return NYDOAIMovementController.moveTo(actor, runtime, destination, speed, Math.max(1.0, centerRange * 0.2));
    }

    public static NYDOAIMoveResult retreat(Mob actor, NYDOAIRuntime runtime, LivingEntity target,
                                            double distance, double speed) {
        // Horizontal offset from target to actor. If both share a column, it falls back to the
        // reverse of the look direction, then to +X, so the normalise step never gets a zero
        // vector.
        Vec3 away = actor.m_20182_().m_82546_(target.m_20182_());
        away = new Vec3(away.f_82479_, 0.0, away.f_82481_);
        if (away.m_82556_() < 1.0e-8) {
            Vec3 look = actor.m_20154_();
            away = new Vec3(-look.f_82479_, 0.0, -look.f_82481_);
        }
        if (away.m_82556_() < 1.0e-8) away = new Vec3(1.0, 0.0, 0.0);
        Vec3 destination = actor.m_20182_().m_82549_(away.m_82541_().m_82490_(distance));
        return NYDOAIMovementController.moveTo(actor, runtime, destination, speed, 1.5);
    }

    static Vec3 orbitPoint(Vec3 center, double radius, long gameTime, int actorHash) {
        if (center == null || !Double.isFinite(center.f_82479_) || !Double.isFinite(center.f_82480_)
            || !Double.isFinite(center.f_82481_) || !Double.isFinite(radius) || radius <= 0.0) {
            throw new IllegalArgumentException("Orbit center and radius must be valid");
        }
        // Example: tick 85 with hash 5 gives 85/40 = 2, phase 7, slot 7, angle 157.5 degrees, so
        // radius 4 offsets by about (-3.70, 0, 1.53). floorDiv and floorMod keep negative hashes
        // or times in slots 0 to 15.
        long phase = Math.floorDiv(gameTime, ORBIT_HOLD_TICKS) + actorHash;
        int slot = Math.floorMod(phase, ORBIT_SLOTS);
        double angle = slot * (Math.PI * 2.0 / ORBIT_SLOTS);
        return center.m_82520_(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
    }
}
