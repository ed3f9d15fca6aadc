// Stand-in for dev.kosmx.playerAnim.impl.animation.AnimationApplier (playerAnimator 1.0): applies an animation to
// model parts.
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;
import net.minecraft.client.model.geom.ModelPart;

public class AnimationApplier {
    private final IAnimation animation;
    private float tickDelta;

    public AnimationApplier(IAnimation animation) {
        this.animation = animation;
    }

    public void tick() { animation.tick(); }

    public boolean isActive() { return animation.isActive(); }

    public void setTickDelta(float tickDelta) {
        this.tickDelta = tickDelta;
        animation.setupAnim(tickDelta);
    }

    public Vec3f get3DTransform(String modelName, TransformType type, Vec3f value0) {
        return animation.get3DTransform(modelName, type, tickDelta, value0);
    }

    /** Moves and rotates the part by the animation's transform of the same name. */
    public void updatePart(String partName, ModelPart part) {
        Vec3f pos = get3DTransform(partName, TransformType.POSITION, new Vec3f(part.f_104200_, part.f_104201_, part.f_104202_));
        part.f_104200_ = pos.getX();
        part.f_104201_ = pos.getY();
        part.f_104202_ = pos.getZ();
        Vec3f rot = get3DTransform(partName, TransformType.ROTATION, new Vec3f(part.f_104203_, part.f_104204_, part.f_104205_));
        part.f_104203_ = rot.getX();
        part.f_104204_ = rot.getY();
        part.f_104205_ = rot.getZ();
    }
}
