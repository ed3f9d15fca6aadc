// Stand-in for net.minecraft.world.entity.ai.control.MoveControl (Minecraft 1.20.1): steers a mob toward a wanted position.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob f_24974_;
    protected double f_24975_, f_24976_, f_24977_; // wantedX/Y/Z
    protected double f_24978_;                      // speedModifier
    protected float f_24979_, f_24980_;             // strafeForwards, strafeRight
    protected boolean hasWanted;

    public MoveControl(Mob mob) { this.f_24974_ = mob; }

    public boolean m_24995_() { return hasWanted; }

    public void m_6849_(double x, double y, double z, double speed) {
        this.f_24975_ = x; this.f_24976_ = y; this.f_24977_ = z;
        this.f_24978_ = speed;
        this.hasWanted = true;
    }

    public void m_24988_(float forward, float right) {
        this.f_24979_ = forward;
        this.f_24980_ = right;
    }

    /** Sets the mob's horizontal motion toward the wanted position (or along the strafe input). */
    public void m_8126_() {
        // The 0.5 factor and the direct velocity change belong to this stub. Minecraft's
        // MoveControl sets the mob's speed and forward input instead, turns it at most 90 degrees
        // a tick, and can make it jump.
        double speed = f_24978_ * f_24974_.m_21133_(Attributes.f_22279_) * 0.5D;
        if (f_24979_ != 0.0F || f_24980_ != 0.0F) {
            double yaw = Math.toRadians(f_24974_.m_146908_());
            double sin = Math.sin(yaw), cos = Math.cos(yaw);
            double mx = (f_24980_ * cos - f_24979_ * sin) * speed;
            double mz = (f_24979_ * cos + f_24980_ * sin) * speed;
            f_24974_.m_20334_(mx, f_24974_.m_20184_().f_82480_, mz);
            f_24979_ = f_24980_ = 0.0F;
            return;
        }
        if (!hasWanted) return;
        double dx = f_24975_ - f_24974_.m_20185_();
        double dz = f_24977_ - f_24974_.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.0E-3D) {
            hasWanted = false;
            return;
        }
        f_24974_.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0F));
        double step = Math.min(speed, dist);
        f_24974_.m_20334_(dx / dist * step, f_24974_.m_20184_().f_82480_, dz / dist * step);
        if (dist <= speed) hasWanted = false;
    }
}
