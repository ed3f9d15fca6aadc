/*
 * Turns pitch and yaw in degrees into a look vector; look first blends an entity's previous and
 * current rotation by partialTick, then calls direction.
 */
package net.quavivel.vfx;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class NydoVfxAim
{
    public static Vec3 look(Entity entity, float partialTick)
    {
        if (entity == null) return null;
        return direction(Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_()),
                Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_()));
    }

    public static Vec3 direction(float pitch, float yaw)
    {
        float pitchRad = pitch * ((float) Math.PI / 180.0F);
        float yawRad = -yaw * ((float) Math.PI / 180.0F);
        float yawCos = Mth.m_14089_(yawRad);
        float yawSin = Mth.m_14031_(yawRad);
        float pitchCos = Mth.m_14089_(pitchRad);
        float pitchSin = Mth.m_14031_(pitchRad);
        // Pitch 0 and yaw 0 give (0, 0, 1); pitch 90 gives (0, -1, 0), so positive pitch points
        // down, and yaw is negated before use.
        return new Vec3(yawSin * pitchCos, -pitchSin, yawCos * pitchCos);
    }

    private NydoVfxAim()
    {
    }
}
