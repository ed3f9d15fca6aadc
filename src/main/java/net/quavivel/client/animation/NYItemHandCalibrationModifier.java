/*
 * An animation-layer modifier bound to one entity id and one animation id. It passes each
 * transform through NYItemHandCalibration.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class NYItemHandCalibrationModifier extends AbstractModifier {
    private final int entityId;
    private final String animationId;

    public NYItemHandCalibrationModifier(int entityId, String animationId) {
        this.entityId = entityId;
        this.animationId = animationId == null ? "" : animationId;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        // The parent transform is taken first, so the offsets add on top of the animated value.
        Vec3f base = super.get3DTransform(modelName, type, tickDelta, value0);
        // Checked on every call, so disabling or retargeting calibration takes effect without
        // removing this modifier.
        if (!NYItemHandCalibration.appliesTo(entityId, animationId)) {
            return base;
        }
        return NYItemHandCalibration.apply(modelName, type, base);
    }
}
