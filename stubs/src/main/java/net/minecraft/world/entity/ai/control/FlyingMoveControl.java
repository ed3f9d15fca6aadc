// Stand-in for net.minecraft.world.entity.ai.control.FlyingMoveControl (Minecraft 1.20.1): moves a flying mob in three dimensions.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class FlyingMoveControl extends MoveControl {
    private final boolean hoversInPlace;

    /**
     * The maxTurn argument is ignored.
     */
    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void m_8126_() {
        // When idle, Minecraft turns gravity back on for mobs that don't hover, but this stub
        // never does.
        if (!hasWanted) {
            if (hoversInPlace) f_24974_.m_20242_(true);
            return;
        }
        f_24974_.m_20242_(true);
        double base = f_24974_.m_21204_().m_22171_(Attributes.f_22280_) ? f_24974_.m_21133_(Attributes.f_22280_) : f_24974_.m_21133_(Attributes.f_22279_);
        double speed = f_24978_ * base * 0.5D;
        double dx = f_24975_ - f_24974_.m_20185_(), dy = f_24976_ - f_24974_.m_20186_(), dz = f_24977_ - f_24974_.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist < 1.0E-3D) {
            hasWanted = false;
            return;
        }
        double step = Math.min(speed, dist);
        f_24974_.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0F));
        f_24974_.m_20334_(dx / dist * step, dy / dist * step, dz / dist * step);
        if (dist <= speed) hasWanted = false;
    }
}
