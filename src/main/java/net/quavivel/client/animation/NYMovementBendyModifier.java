/*
 * Adds a rhythmic leg bend during a fixed set of dodge, roll and kick clips, but only where the
 * clip's own bend is near zero. All other bones and clips pass through unchanged. age counts tick
 * calls since creation and drives the pulse.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class NYMovementBendyModifier extends AbstractModifier {
    /**
     * A |Y| bend above this value is treated as authored by the animation and left alone.
     */
    private static final float EXPLICIT_BEND_EPSILON = 0.0025F;

    private final String animation;
    private int age;

    public NYMovementBendyModifier(String animation) {
        this.animation = animation == null ? "" : animation;
    }

    @Override
    public void tick() {
        super.tick();
        age++;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f base = super.get3DTransform(modelName, type, tickDelta, value0);
        if (type != TransformType.BEND || modelName == null || hasExplicitBend(base)) {
            return base;
        }

        boolean rightLeg = "rightLeg".equals(modelName);
        boolean leftLeg = "leftLeg".equals(modelName);
        // Checked after hasExplicitBend, so an authored bend always wins, even in a dodge clip.
        if (!isDodgeClip()) {
            return base;
        }
        if (!rightLeg && !leftLeg) {
            return base;
        }

        float time = age + tickDelta;
        // The bend ranges from 0.045 to 0.155 as the pulse goes from 0 to 1.
        return new Vec3f(0.0F, 0.045F + dodgePulse(time) * 0.11F, 0.0F);
    }

    private boolean isDodgeClip() {
        // Seven exact ids, plus four suffixes that match under any prefix.
        return "combat/licensed_boundless/forward_handspring".equals(animation)
                || "movement/licensed_boundless/forward_roll".equals(animation)
                || "movement/licensed_boundless/backward_roll".equals(animation)
                || "combat/licensed_boundless/aerial_flip_kick".equals(animation)
                || "combat/licensed_boundless/flying_drop_kick".equals(animation)
                || "combat/licensed_boundless/rotating_kick".equals(animation)
                || "combat/licensed_boundless/aerial_double_kick".equals(animation)
                || animation.endsWith("/scramble_dodge")
                || animation.endsWith("/slip_dodge")
                || animation.endsWith("/spiral_evade")
                || animation.endsWith("/afterimage_flip");
    }

    private static boolean hasExplicitBend(Vec3f bend) {
        return Math.abs(bend.getY()) > EXPLICIT_BEND_EPSILON;
    }

    private static float dodgePulse(float time) {
        // Period of 8 ticks; at time 2, sin(π/2) = 1, so the pulse is 1 and the bend is 0.155.
        return 0.5F + (float) Math.sin(time / 8.0F * Math.PI * 2.0D) * 0.5F;
    }
}
