// Stand-in for net.minecraft.world.entity.ai.control.LookControl (Minecraft 1.20.1): turns a mob's head toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_;
    protected double f_24941_, f_24942_, f_24943_; // wantedX/Y/Z
    protected boolean lookAtCooldown;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    public void m_24960_(Entity target, float yMax, float xMax) {
        m_24950_(target.m_20185_(), target.m_20188_(), target.m_20189_(), yMax, xMax);
    }

    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.f_24941_ = x; this.f_24942_ = y; this.f_24943_ = z;
        this.lookAtCooldown = true;
    }

    /**
     * The yMax and xMax limits are ignored here, so the head snaps to the point in one tick;
     * Minecraft turns it by at most those degrees per tick.
     */
    public void m_8128_() {
        if (!lookAtCooldown) return;
        lookAtCooldown = false;
        double dx = f_24941_ - f_24937_.m_20185_(), dy = f_24942_ - f_24937_.m_20188_(), dz = f_24943_ - f_24937_.m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        f_24937_.m_5616_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0F));
        f_24937_.m_146926_((float) -Math.toDegrees(Math.atan2(dy, h)));
    }
}
