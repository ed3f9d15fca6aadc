/*
 * Adds arm and leg bends to naruto animations (ids under "combat/nydo/naruto/") when the clip's
 * own bend is near zero. Idle and guard clips are left as authored. Arms fold with a short pulse,
 * plus extra for barrage clips, and legs bend only in knee or rush clips. age counts tick calls
 * since creation.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class NYNarutoBendyModifier extends AbstractModifier {
    private final String animation;
    private int age;

    public NYNarutoBendyModifier(String animation) {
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
        if (type != TransformType.BEND || modelName == null || !animation.startsWith("combat/nydo/naruto/")) {
            return base;
        }

        // Keeps the bend whenever the animation already sets |Y| above 0.0025.
        if (Math.abs(base.getY()) > 0.0025F) {
            return base;
        }

        float t = age + tickDelta;
        boolean rightArm = "rightArm".equals(modelName);
        boolean leftArm = "leftArm".equals(modelName);
        boolean rightLeg = "rightLeg".equals(modelName);
        boolean leftLeg = "leftLeg".equals(modelName);
        boolean idle = animation.contains("idle");
        boolean guard = animation.contains("guard");

        // Any id containing "idle" or "guard" leaves every bone unchanged.
        if (idle || guard) {
            return base;
        }

        if (rightArm || leftArm) {
            // The fold ranges from 0.05 to 0.18, or up to 0.26 for barrage clips, and settles at
            // its low end once the pulse ends.
            float fold = 0.05F + pulse(t) * 0.13F;
            if (animation.contains("barrage")) {
                fold += 0.08F;
            }
            if (idle) {
                fold = 0.18F + breathe(t, 18.0F) * 0.035F;
            }
            // Side component: -0.10 for the right arm and 0.10 for the left.
            float side = rightArm ? -0.10F : 0.10F;
            return new Vec3f(side, fold, 0.0F);
        }

        if ((rightLeg || leftLeg) && (animation.contains("knee") || animation.contains("rush") || idle)) {
            // Outside idle, the bend ranges from 0.08 to 0.26 with the pulse.
            float bend = idle ? 0.12F + breathe(t, 18.0F) * 0.05F : 0.08F + pulse(t) * 0.18F;
            return new Vec3f(0.0F, bend, 0.0F);
        }

        return base;
    }

    private static float pulse(float t) {
        // Goes 0 → 1 at t = 3.75 → 0 at t = 7.5, then stays at 0.
        float phase = Math.min(1.0F, Math.max(0.0F, t / 7.5F));
        return (float) Math.sin(phase * Math.PI);
    }

    private static float breathe(float t, float period) {
        // Ranges from 0 to 1 with the given period in ticks; for example, t = 4.5 with period 18
        // gives 1.
        return 0.5F + (float) Math.sin((t / period) * Math.PI * 2.0D) * 0.5F;
    }
}
