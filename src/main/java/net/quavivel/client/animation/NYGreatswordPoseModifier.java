/*
 * Overrides only the BEND transforms of rightArm and leftArm while the clip id ends in
 * greatsword_idle, and hands every other part and transform type back unchanged. tick advances
 * age, and get3DTransform turns age plus tickDelta into a sine with a period of about 63 ticks (2π
 * / 0.1). That sine offsets only the Y bend.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * For the greatsword idle clip, replaces the arm bends with a fixed carry bend plus a small
 * breathing motion. Other clips pass through unchanged.
 */
@OnlyIn(Dist.CLIENT)
public final class NYGreatswordPoseModifier extends AbstractModifier {
    private static final Vec3f RIGHT_ARM_IDLE_BEND = new Vec3f(3.0616f, 1.95f, 0.0f);
    private static final Vec3f LEFT_ARM_IDLE_BEND = new Vec3f(0.04f, 0.12f, 0.0f);

    private final String animation;
    private int age;

    public NYGreatswordPoseModifier(String animation) {
        // A null id becomes empty, which never ends in greatsword_idle, so everything passes
        // through unchanged.
        this.animation = animation == null ? "" : animation;
    }

    @Override
    public void tick() {
        super.tick();
        // Incremented only here, after super.tick(), so the breathing phase follows ticks rather
        // than frames.
        this.age++;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f base = super.get3DTransform(modelName, type, tickDelta, value0);
        if (modelName == null || type != TransformType.BEND || !this.isIdleCarryClip()) {
            return base;
        }
        // The sine runs from −1 to 1, so the right arm's Y bend swings up to 0.03 and the left
        // arm's up to 0.01 around the fixed values.
        float breath = (float)Math.sin((this.age + tickDelta) * 0.1f);
        return switch (modelName) {
            case "rightArm" -> vec(
                RIGHT_ARM_IDLE_BEND.getX(),
                RIGHT_ARM_IDLE_BEND.getY() + breath * 0.03f,
                RIGHT_ARM_IDLE_BEND.getZ()
            );
            case "leftArm" -> vec(
                LEFT_ARM_IDLE_BEND.getX(),
                LEFT_ARM_IDLE_BEND.getY() + breath * 0.01f,
                LEFT_ARM_IDLE_BEND.getZ()
            );
            default -> base;
        };
    }

    private boolean isIdleCarryClip() {
        return this.animation.endsWith("greatsword_idle");
    }

    private static Vec3f vec(float x, float y, float z) {
        return new Vec3f(x, y, z);
    }
}
