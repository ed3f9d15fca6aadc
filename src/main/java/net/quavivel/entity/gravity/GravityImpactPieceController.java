/*
 * Computes and adjusts the motion of impact fragments from a GravityImpactProfile. initialVelocity
 * gives a piece its launch vector once. stabilizeFallingPiece rewrites an entity's motion on every
 * call. shouldForceSettlement reports when a piece should stop moving. All three keep no state and
 * read only the piece or entity and the profile.
 */
package net.quavivel.entity.gravity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class GravityImpactPieceController
{
    private GravityImpactPieceController()
    {
    }

    public static Vec3 initialVelocity(GravityFracturePieceData piece, GravityImpactProfile profile, int pieceIndex)
    {
        Vec3 direction = piece.separationDirection();
        // A direction with squared length below 0.001 is treated as having none. Piece i then gets
        // angle i·2π/maxLiveImpactPieces instead, so with 10 live pieces index 2 points 72° around
        // the circle.
        if (direction.m_82556_() < 0.001D)
        {
            // No usable separation direction: spread pieces evenly around a circle
            double angle = pieceIndex * Math.PI * 2.0D / Math.max(1, profile.maxLiveImpactPieces);
            direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
        }

        double mass = Math.max(1.0D, piece.mass());
        // Speed grows with the square root of mass, scaled so that mass 512 adds exactly the
        // profile's mass scale. With the base profile that gives 0.42 + 0.22 = 0.64 horizontal,
        // which is under the 1.05 cap.
        double sizeScale = Math.sqrt(mass / 512.0D) * profile.fragmentSeparationMassScale;
        double horizontal = Mth.m_14008_(profile.horizontalSeparationSpeed + sizeScale, 0.0D, profile.maxHorizontalSpeed);
        // The profile's downward speed is used by magnitude only, so a positive or negative
        // setting both launch the piece downward.
        return direction.m_82541_().m_82490_(horizontal).m_82520_(0.0D, -Math.abs(profile.initialDownwardSpeed), 0.0D);
    }

    public static void stabilizeFallingPiece(Entity entity, GravityImpactProfile profile)
    {
        Vec3 velocity = entity.m_20184_();
        double horizontal = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        // Caps horizontal speed while keeping its direction. The horizontal > 0 test keeps the
        // division from running on zero.
        if (horizontal > profile.maxHorizontalSpeed && horizontal > 0.0D)
        {
            double scale = profile.maxHorizontalSpeed / horizontal;
            velocity = new Vec3(velocity.f_82479_ * scale, velocity.f_82480_, velocity.f_82481_ * scale);
        }

        if (velocity.f_82480_ > 0.0D)
        {
            velocity = new Vec3(velocity.f_82479_, 0.0D, velocity.f_82481_);
        }

        // While airborne and no older than postFractureSinkTicks ticks, the piece falls at least
        // as fast as the sink speed. A sink speed of 0 gives -0.0, which fails the < 0 test, so
        // nothing is forced.
        if (!entity.m_20096_() && entity.f_19797_ <= Math.max(0, profile.postFractureSinkTicks))
        {
            double sinkSpeed = -Math.abs(profile.postFractureSinkSpeed);
            if (sinkSpeed < 0.0D && velocity.f_82480_ > sinkSpeed)
            {
                velocity = new Vec3(velocity.f_82479_, sinkSpeed, velocity.f_82481_);
            }
        }

        // Friction is applied after the cap, so each call shrinks horizontal motion further and
        // the stored value ends at or below the cap times slideFriction.
        entity.m_20334_(velocity.f_82479_ * profile.slideFriction, velocity.f_82480_, velocity.f_82481_ * profile.slideFriction);
    }

    public static boolean shouldForceSettlement(Entity entity, GravityImpactProfile profile)
    {
        Vec3 velocity = entity.m_20184_();
        double horizontal = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        // A piece settles once it outlives maxPieceLifetime, or when it is grounded, older than 6
        // ticks and nearly still in both horizontal and vertical motion.
        return entity.f_19797_ > profile.maxPieceLifetime
            || entity.m_20096_() && entity.f_19797_ > 6 && horizontal < 0.035D && Math.abs(velocity.f_82480_) < 0.08D;
    }
}
