/*
 * Adds arm and leg bends to matatabi animations (ids under "combat/nydo/matatabi/") whenever the
 * clip leaves the bend near zero. The arms get a side direction chosen from keywords in the id,
 * and their amount comes from either an idle breath or a one-shot attack pulse. Legs bend only in
 * pounce or dash clips. age counts tick calls since creation.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class NYMatatabiBendyModifier extends AbstractModifier {
    private final String animation;
    private int age;

    public NYMatatabiBendyModifier(String animation) {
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
        if (type != TransformType.BEND || modelName == null || !isMatatabi(animation)) {
            return base;
        }

        // Keep bends that the animation itself already defines.
        float explicit = Math.abs(base.getY());
        // Any |Y| above 0.0025 counts as a bend defined by the animation.
        if (explicit > 0.0025F) {
            return base;
        }

        float t = age + tickDelta;
        boolean rightArm = "rightArm".equals(modelName);
        boolean leftArm = "leftArm".equals(modelName);
        boolean rightLeg = "rightLeg".equals(modelName);
        boolean leftLeg = "leftLeg".equals(modelName);

        if (rightArm || leftArm) {
            float pulse = attackPulse(t);
            // Default direction: negative for the right arm and positive for the left. The keyword
            // checks below replace it, and the first keyword that matches wins.
            float direction = rightArm ? -0.18F : 0.18F;
            if (animation.contains("claw_left")) {
                direction = rightArm ? -0.07F : 0.24F;
            } else if (animation.contains("claw_right")) {
                direction = rightArm ? -0.24F : 0.07F;
            } else if (animation.contains("blue_flame")) {
                direction = rightArm ? -0.22F : 0.18F;
            }
            // Idle clips breathe continuously; all other clips use the attack pulse, which settles
            // at 0.075.
            float amount = animation.contains("matatabi_idle") ? idleBreath(t) : pulse;
            return new Vec3f(direction, amount, 0.0F);
        }

        if ((rightLeg || leftLeg) && (animation.contains("pounce") || animation.contains("dash"))) {
            return new Vec3f(0.0F, 0.055F + attackPulse(t) * 0.45F, 0.0F);
        }

        return base;
    }

    private static boolean isMatatabi(String id) {
        return id != null && id.startsWith("combat/nydo/matatabi/");
    }

    private static float idleBreath(float t) {
        // Swings between 0.044 and 0.076, with a period of 2π/0.115, about 55 ticks.
        return 0.060F + (float) Math.sin(t * 0.115F) * 0.016F;
    }

    private static float attackPulse(float t) {
        // Rises from 0.075 to 0.19 at t = 4.75, returns to 0.075 by t = 9.5, and stays there.
        float phase = Math.min(1.0F, Math.max(0.0F, t / 9.5F));
        return 0.075F + (float) Math.sin(phase * Math.PI) * 0.115F;
    }
}
