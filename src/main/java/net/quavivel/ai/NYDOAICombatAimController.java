/*
 * Turns a mob toward a point with both its look control and its body yaw, limiting each turn to a
 * given number of degrees per call.
 */
package net.quavivel.ai;

import java.util.Objects;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class NYDOAICombatAimController {
    private NYDOAICombatAimController() {
    }

    public static void track(Mob mob, Vec3 point, float maxTurnDegrees) {
        Objects.requireNonNull(mob, "actor");
        Objects.requireNonNull(point, "aimPoint");
        // A null argument throws, while non-finite input or a non-positive turn limit makes the
        // call return silently.
        if (!finite(point) || !Float.isFinite(maxTurnDegrees) || maxTurnDegrees <= 0.0F) {
            return;
        }

        mob.m_21563_().m_24950_(point.f_82479_, point.f_82480_, point.f_82481_, maxTurnDegrees, maxTurnDegrees);

        double x = point.f_82479_ - mob.m_20185_();
        double z = point.f_82481_ - mob.m_20189_();
        // Body yaw is left alone when the point is less than 1.0E-4 horizontally from the mob,
        // where atan2 gives no usable heading.
        if (x * x + z * z < 1.0E-8D) {
            return;
        }
        // The heading from atan2(z, x) is scaled by the constant 57.2957763671875D and shifted by
        // -90.
        float targetYaw = (float) (Math.atan2(z, x) * 57.2957763671875D) - 90.0F;
        float bodyYaw = boundedYaw(mob.m_146908_(), targetYaw, maxTurnDegrees);
        mob.m_146922_(bodyYaw);
        mob.m_5618_(Mth.m_14189_(0.55F, mob.f_20883_, bodyYaw));
    }

    /**
     * Unlike track, this throws on non-finite input or a negative limit; a limit of zero is
     * accepted.
     */
    static float boundedYaw(float currentYaw, float targetYaw, float maxTurnDegrees) {
        if (!Float.isFinite(currentYaw) || !Float.isFinite(targetYaw)
                || !Float.isFinite(maxTurnDegrees) || maxTurnDegrees < 0.0F) {
            throw new IllegalArgumentException("Yaw values must be finite and max turn non-negative");
        }
        float delta = Mth.m_14177_(targetYaw - currentYaw);
        delta = Mth.m_14036_(delta, -maxTurnDegrees, maxTurnDegrees);
        return Mth.m_14177_(currentYaw + delta);
    }

    private static boolean finite(Vec3 vector) {
        return Double.isFinite(vector.f_82479_)
                && Double.isFinite(vector.f_82480_)
                && Double.isFinite(vector.f_82481_);
    }
}
