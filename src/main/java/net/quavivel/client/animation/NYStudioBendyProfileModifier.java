/*
 * Replaces bend values of a player animation with samples from a profile looked up by animation
 * id, timed by ticks since creation scaled by speed. Each query converts age plus tickDelta to
 * seconds at 20 ticks per second, so speed 1 at age 40 samples at 2.0.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class NYStudioBendyProfileModifier extends AbstractModifier {
    private final String animationId;
    private final float speed;
    private int age;

    public NYStudioBendyProfileModifier(String animationId, float speed) {
        this.animationId = animationId == null ? "" : animationId;
        // Speed is floored at 0.05 so sampled time always moves forward.
        this.speed = Math.max(0.05f, speed);
    }

    @Override
    public void tick() {
        super.tick();
        age++;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f fallback = super.get3DTransform(modelName, type, tickDelta, value0);
        if (modelName == null || type != TransformType.BEND) return fallback;

        NYStudioBendyProfiles.Profile profile = NYStudioBendyProfiles.profile(animationId);
        // A missing profile, or no sample for this part, leaves the wrapped layer's bend in place.
        if (profile == null) return fallback;
        float time = ((age + tickDelta) * speed) / 20.0f;
        NYStudioBendyProfiles.Key bend = profile.sample(modelName, time);
        if (bend == null) return fallback;
        return new Vec3f(bend.x(), bend.y(), bend.z());
    }
}
