/*
 * Adds a bend to arm and leg parts during weapon animations from the player animation library. It
 * first takes the bend the animation layer already gives, then fills in its own only when that
 * bend is near zero. The bend amount comes from the clip name, the body part and an age counter
 * advanced by `tick`.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Supplies a small bend for arms and legs in weapon animations whose keyframes
 * carry no explicit bend. An explicit bend from the animation is never overwritten.
 */
@OnlyIn(Dist.CLIENT)
public final class NYBendyAnimationModifier extends AbstractModifier {
    /**
     * A keyframe bend whose Y magnitude is above 0.0025 counts as explicit and is returned
     * unchanged.
     */
    private static final float EXPLICIT_BEND_EPSILON = 0.0025f;

    private final String animation;
    /**
     * Counts ticks since construction and drives the attack pulse.
     */
    private int age;

    public NYBendyAnimationModifier(String animation) {
        // A null name becomes empty, which matches no weapon clip, so nothing is bent.
        this.animation = animation == null ? "" : animation;
    }

    @Override public void tick() {
        super.tick();
        age++;
    }

    @Override public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f roll = super.get3DTransform(modelName, type, tickDelta, value0);
        // Only bend transforms for named parts are changed.
        if (type != TransformType.BEND || modelName == null || hasExplicitBend(roll)) return roll;
        Bend bend = resolve(modelName, age + tickDelta);
        // The returned bend uses X as direction and Y as amount.
        return bend.amount() == 0f ? roll : new Vec3f(bend.direction(), bend.amount(), 0f);
    }

    private boolean hasExplicitBend(Vec3f fromOptional) {
        return Math.abs(fromOptional.getY()) > EXPLICIT_BEND_EPSILON;
    }

    private Bend resolve(String pathName, float tick) {
        String id = animation;
        // Clips that are not weapon clips, and any greatsword clip, get no added bend.
        if (!isWeaponClip(id) || id.contains("greatsword")) return Bend.NONE;
        boolean rightArm = "rightArm".equals(pathName);
        boolean leftArm = "leftArm".equals(pathName);
        boolean arm = rightArm || leftArm;
        boolean leg = "rightLeg".equals(pathName) || "leftLeg".equals(pathName);
        if (!arm) {
            // Legs bend only in dash or heavy clips. Other non-arm parts get none.
            if (leg && (id.contains("dash") || id.contains("heavy"))) {
                return new Bend(0f, attackPulse(tick, 0.025f, 0.07f));
            }
            return Bend.NONE;
        }
        // Guard clips hold a fixed arm bend instead of pulsing.
        if (id.contains("guard")) {
            return new Bend(rightArm ? -0.025f : 0.025f, 0.055f);
        }
        return new Bend(rightArm ? -0.025f : 0.025f, attackPulse(tick, 0.035f, 0.085f));
    }

    private static boolean isWeaponClip(String id) {
        return id != null && (id.contains("/weapon/") || id.contains("sword")
                || id.contains("katana") || id.contains("cleaver")
                || id.contains("hiramekarei") || id.contains("scythe"));
    }

    /**
     * The phase caps at 1 after 12 ticks. With base 0.035 and peak 0.085: tick 3 gives about
     * 0.070, tick 6 gives 0.085, and tick 12 and later return to about 0.035.
     */
    private static float attackPulse(float tick, float base, float peak) {
        float phase = Math.min(1f, tick / 12f);
        return base + (float) Math.sin(phase * Math.PI) * (peak - base);
    }

    private record Bend(float direction, float amount) {
        private static final Bend NONE = new Bend(0f, 0f);
    }
}
