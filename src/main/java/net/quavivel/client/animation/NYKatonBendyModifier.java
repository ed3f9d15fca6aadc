/*
 * Replaces the right-arm BEND for five katon jutsu animation ids with time-based curves; other
 * bones, other transform types and other ids pass through. age counts tick calls since the
 * modifier was created, so every curve starts from the moment of creation, and tickDelta smooths
 * the values between ticks.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class NYKatonBendyModifier extends AbstractModifier {
    /**
     * The X component of every vector returned here. Only Y, the bend amount, varies.
     */
    private static final float RIGHT_ARM_BEND_AXIS = 3.02F;
    private static final float HOLD_BEND = 1.20F;

    private final String animation;
    private int age;

    public NYKatonBendyModifier(String animation) {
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
        if (type != TransformType.BEND || !"rightArm".equals(modelName)) {
            return base;
        }

        if ("combat/nydo/jutsu/katon_breath_hold".equals(animation)) {
            // Sine with period 2π/0.16, about 39 ticks, giving a bend of 1.175 to 1.225.
            float breath = (float) Math.sin((age + tickDelta) * 0.16F) * 0.025F;
            return new Vec3f(RIGHT_ARM_BEND_AXIS, HOLD_BEND + breath, 0.0F);
        }

        if ("combat/nydo/jutsu/katon_great_fireball_release".equals(animation)) {
            // Over 16 ticks the bend grows from 1.04 to 1.24 during the first 40%, holds, then
            // falls to 0 from 66%. At tick 3.2 (progress 0.2), build = smoothStep(0.5) = 0.5, so
            // the bend is 1.14.
            return bendForRelease(tickDelta, 16.0F, 1.04F, 1.24F, 0.40F, 0.66F);
        }

        if ("combat/nydo/jutsu/katon_hiding_ash_release".equals(animation)) {
            return bendForRelease(tickDelta, 22.0F, 1.02F, 1.22F, 0.46F, 0.68F);
        }

        if ("combat/nydo/jutsu/katon_great_annihilation".equals(animation)) {
            // Runs over 110 ticks: the bend builds during the first 46% and eases to 0 over the
            // last 18%, with a small pressure wobble on top.
            float progress = progress(tickDelta, 110.0F);
            float build = smoothStep(progress / 0.46F);
            float recovery = smoothStep((progress - 0.82F) / 0.18F);
            float pressure = (float) Math.sin((age + tickDelta) * 0.18F) * 0.018F;
            float bend = 1.02F + 0.23F * build + pressure;
            return bend(bend * (1.0F - recovery));
        }

        if ("combat/nydo/jutsu/katon_great_flame_sustain".equals(animation)) {
            float pressure = (float) Math.sin((age + tickDelta) * 0.31F) * 0.025F;
            return bend(1.18F + pressure);
        }

        // Any other animation id leaves the right-arm bend as animated.
        return base;
    }

    private Vec3f bendForRelease(float tickDelta, float duration, float start, float peak, float peakTime, float recoveryStart) {
        float progress = progress(tickDelta, duration);
        float build = smoothStep(progress / peakTime);
        // Recovery reaches 1 at progress 1, so the result is multiplied down to 0 and the arm ends
        // straight.
        float recovery = smoothStep((progress - recoveryStart) / (1.0F - recoveryStart));
        return bend((start + (peak - start) * build) * (1.0F - recovery));
    }

    private float progress(float tickDelta, float duration) {
        // Clamped to 0..1, so after duration ticks the curve stays at its end value.
        return Math.min(1.0F, Math.max(0.0F, (age + tickDelta) / duration));
    }

    private static Vec3f bend(float amount) {
        return new Vec3f(RIGHT_ARM_BEND_AXIS, amount, 0.0F);
    }

    private static float smoothStep(float value) {
        float clamped = Math.min(1.0F, Math.max(0.0F, value));
        // Smoothstep 3x² − 2x³ of the clamped input; for example, 0.25 gives 0.15625 and 0.5 gives
        // 0.5.
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }
}
