/*
 * Adds bends, torso-following rotations and position offsets on top of a player animation for a
 * fixed set of animation names, and leaves any other name to the wrapped layer. Each tick raises
 * age, which starts at zero and is never reset, and every query measures elapsed time as age plus
 * tickDelta, so timings run from the instance's creation. get3DTransform first takes the wrapped
 * layer's value, then gives head and arms the torso rotation and offset from activeParentRotation
 * and the activeParentPosition helpers, shifts the torso itself, and for bend queries replaces
 * only bends the animation left near zero. The rotation helpers work on row-major 3x3 float arrays
 * built in Z·Y·X order.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class NYSpiralJutsuBendyModifier extends AbstractModifier {
    /**
     * Joint angles are written in degrees and stored in radians through rad; the elbow values are
     * the fixed fold of the formation and hold poses and the endpoints arms interpolate from or
     * toward.
     */
    private static final float LEFT_ELBOW = rad(27.53f);
    private static final float RIGHT_ELBOW = rad(30.03f);
    private static final float LEFT_KNEE_RUN = rad(3.50f);
    private static final float RIGHT_KNEE_RUN = rad(11.48483f);
    private static final float LEFT_KNEE_ATTACK = rad(13.50f);
    /**
     * Body fold at the start of an activate animation, eased toward the rasengan or chidori fold
     * by formationProgress.
     */
    private static final float ACTIVATION_TORSO_FOLD = rad(12.0f);
    private static final float RASENGAN_TORSO_FOLD = rad(12.10051f);
    private static final float CHIDORI_TORSO_FOLD = rad(29.61060f);
    /**
     * Forward body fold held through the run animations and reached at the end of both run_start
     * animations.
     */
    private static final float RUN_TORSO_FOLD = rad(53.0f);
    /**
     * Peak chest bend and peak upward torso offset in the run animations, each scaled by runPulse,
     * which ranges from 0 to 1.
     */
    private static final float RUN_CHEST_PULSE = rad(5.0f);
    private static final float RUN_CHEST_POSITION_PULSE = 0.1f;
    /**
     * Torso yaw and roll of the rasengan and chidori poses; activeParentRotation scales them with
     * progress and returns them with the fold as pitch.
     */
    private static final float RASENGAN_TORSO_YAW = rad(7.33520f);
    private static final float RASENGAN_TORSO_ROLL = rad(1.56791f);
    private static final float CHIDORI_TORSO_YAW = rad(-7.47184f);
    private static final float CHIDORI_TORSO_ROLL = rad(-6.80722f);
    /**
     * UPPER offsets reach head and arms through inheritParentPosition, TORSO offsets are added to
     * the torso directly; formation ones hold during activate, form and hold, run ones during the
     * runs.
     */
    private static final Vec3f FORMATION_UPPER_POSITION = new Vec3f(0.0f, 0.41f, 0.145f);
    private static final Vec3f FORMATION_TORSO_POSITION = new Vec3f(0.0f, 0.205f, 0.0725f);
    private static final Vec3f RASENGAN_RUN_UPPER_POSITION = new Vec3f(0.0f, 1.685f, 1.38f);
    private static final Vec3f CHIDORI_RUN_UPPER_POSITION = new Vec3f(0.0f, 1.785f, 0.48f);
    private static final Vec3f RASENGAN_RUN_TORSO_POSITION = new Vec3f(0.0f, 1.6425f, 1.125f);
    private static final Vec3f CHIDORI_RUN_TORSO_POSITION = new Vec3f(0.0f, 1.6925f, 0.175f);
    private static final Vec3f ZERO = new Vec3f(0.0f, 0.0f, 0.0f);
    /**
     * Pivot height subtracted from an upper child's position before rotating and added back
     * afterward, so the rotation turns about that pivot.
     */
    private static final float MODERN_TORSO_PIVOT_Y = 6.0f;
    /**
     * First component of a bend vector, the direction of the fold: pi for elbows, 0 for knees.
     */
    private static final float ARM_FOLD_DIRECTION = (float) Math.PI;
    private static final float KNEE_FOLD_DIRECTION = 0.0f;
    /**
     * Threshold below which a component counts as zero, used both for explicit bends and for
     * skipping parent transforms.
     */
    private static final float EXPLICIT_BEND_EPSILON = 0.0025f;

    /**
     * Null becomes the empty string so every equals check works; a name matching no branch yields
     * the wrapped layer's values unchanged.
     */
    private final String animation;
    private int age;

    public NYSpiralJutsuBendyModifier(String animation) {
        this.animation = animation == null ? "" : animation;
    }

    @Override
    public void tick() {
        super.tick();
        age++;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        // Every branch either returns this value unchanged or builds on it.
        Vec3f fallback = super.get3DTransform(modelName, type, tickDelta, value0);
        if (modelName == null) return fallback;

        // Computed for every query, though only rotation and position of head and arms use it.
        Vec3f parentRotation = activeParentRotation(tickDelta);
        // Head and arms take on the torso rotation so they follow the bent upper body instead of
        // staying upright.
        if (type == TransformType.ROTATION && isUpperChild(modelName)) {
            return inheritParentRotation(fallback, parentRotation);
        }
        if (type == TransformType.POSITION) {
            // The torso offset is a plain addition; upper children instead get it applied about
            // the pivot together with their own position.
            if ("torso".equals(modelName)) {
                return add(fallback, activeTorsoPosition(tickDelta));
            }
            if (isUpperChild(modelName)) {
                return inheritParentPosition(fallback, parentRotation, activeUpperPosition(tickDelta));
            }
        }
        if (type != TransformType.BEND) return fallback;
        // A bend amount above the epsilon came from the animation and wins over every pose below.
        if (hasExplicitBend(fallback)) return fallback;

        boolean leftArm = "leftArm".equals(modelName);
        boolean rightArm = "rightArm".equals(modelName);
        boolean leftLeg = "leftLeg".equals(modelName);
        boolean rightLeg = "rightLeg".equals(modelName);
        boolean body = "body".equals(modelName);
        boolean torso = "torso".equals(modelName);

        if ("chidori_activate".equals(animation)) {
            if (body) {
                // The body fold eases from 12° to the chidori fold over 4.166 ticks; legs and head
                // keep their fallback.
                return torsoBend(lerp(ACTIVATION_TORSO_FOLD, CHIDORI_TORSO_FOLD, formationProgress(tickDelta)));
            }
            if (leftArm) return armBend(LEFT_ELBOW);
            if (rightArm) return armBend(RIGHT_ELBOW);
            return fallback;
        }
        // Must stay ahead of isFixedElbowPose, which also matches rasengan_activate but gives body
        // no fold, so body would keep its fallback.
        if ("rasengan_activate".equals(animation)) {
            if (body) {
                return torsoBend(lerp(ACTIVATION_TORSO_FOLD, RASENGAN_TORSO_FOLD, formationProgress(tickDelta)));
            }
            if (leftArm) return armBend(LEFT_ELBOW);
            if (rightArm) return armBend(RIGHT_ELBOW);
            return fallback;
        }
        // Covers the hold poses and the rasenshuriken names; only the hold names bend the body,
        // the rasenshuriken names fold just the elbows.
        if (isFixedElbowPose()) {
            if (body && "rasengan_hold".equals(animation)) return torsoBend(RASENGAN_TORSO_FOLD);
            if (body && ("chidori_form".equals(animation) || "chidori_hold".equals(animation))) {
                return torsoBend(CHIDORI_TORSO_FOLD);
            }
            if (leftArm) return armBend(LEFT_ELBOW);
            if (rightArm) return armBend(RIGHT_ELBOW);
            return fallback;
        }
        if ("rasengan_run_start".equals(animation)) {
            // Over 8.334 ticks the body folds to the run fold and the left elbow straightens; at
            // elapsed 4.167 progress is 0.5 and the left elbow is 13.765°.
            float progress = clamp((age + tickDelta) / 8.334f);
            if (body) return torsoBend(lerp(RASENGAN_TORSO_FOLD, RUN_TORSO_FOLD, progress));
            if (leftArm) return armBend(lerp(LEFT_ELBOW, 0.0f, progress));
            if (rightArm) return armBend(RIGHT_ELBOW);
            if (leftLeg) return kneeBend(lerp(LEFT_KNEE_ATTACK, LEFT_KNEE_RUN, progress));
            if (rightLeg) return kneeBend(RIGHT_KNEE_RUN);
            return fallback;
        }
        if ("chidori_run_start".equals(animation)) {
            // Lasts 15 ticks, matching the two torso segments of chidoriRunStartTorso (6.666 plus
            // 8.334), while limbs interpolate linearly over the whole span.
            float progress = clamp((age + tickDelta) / 15f);
            if (body) return torsoBend(chidoriRunStartTorso(age + tickDelta));
            if (leftArm) return armBend(lerp(LEFT_ELBOW, 0.0f, progress));
            if (rightArm) return armBend(RIGHT_ELBOW);
            if (leftLeg) return kneeBend(lerp(LEFT_KNEE_ATTACK, LEFT_KNEE_RUN, progress));
            if (rightLeg) return kneeBend(RIGHT_KNEE_RUN);
            return fallback;
        }
        // There is no leftArm case, so the left arm keeps its fallback bend while running.
        if ("rasengan_run".equals(animation) || "chidori_run".equals(animation)) {
            if (body) return torsoBend(RUN_TORSO_FOLD);
            // torso, separate from body, carries the chest pulse, which peaks at 5° once every 10
            // ticks.
            if (torso) return torsoBend(RUN_CHEST_PULSE * runPulse(tickDelta));
            if (rightArm) return armBend(RIGHT_ELBOW);
            if (leftLeg) return kneeBend(LEFT_KNEE_RUN);
            if (rightLeg) return kneeBend(RIGHT_KNEE_RUN);
            return fallback;
        }
        // Over 10 ticks both elbows fold from straight to their fixed angle and the left knee
        // moves from run to attack; body and torso keep their fallback.
        if ("spiral_jutsu_attack".equals(animation)) {
            float progress = clamp((age + tickDelta) / 10f);
            if (leftArm) return armBend(lerp(0.0f, LEFT_ELBOW, progress));
            if (rightArm) return armBend(lerp(0.0f, RIGHT_ELBOW, progress));
            if (leftLeg) return kneeBend(lerp(LEFT_KNEE_RUN, LEFT_KNEE_ATTACK, progress));
            if (rightLeg) return kneeBend(RIGHT_KNEE_RUN);
        }
        return fallback;
    }

    private static boolean isUpperChild(String modelName) {
        return "head".equals(modelName) || "leftArm".equals(modelName) || "rightArm".equals(modelName);
    }

    /**
     * Returns the torso rotation as (pitch, yaw, roll) in radians, with pitch following the same
     * fold and timing that get3DTransform gives body, so head and arms line up with the bent body.
     */
    private Vec3f activeParentRotation(float tickDelta) {
        float elapsed = age + tickDelta;
        if ("rasengan_activate".equals(animation)) {
            float progress = formationProgress(tickDelta);
            return new Vec3f(lerp(ACTIVATION_TORSO_FOLD, RASENGAN_TORSO_FOLD, progress),
                    RASENGAN_TORSO_YAW * progress, RASENGAN_TORSO_ROLL * progress);
        }
        if ("chidori_activate".equals(animation)) {
            float progress = formationProgress(tickDelta);
            return new Vec3f(lerp(ACTIVATION_TORSO_FOLD, CHIDORI_TORSO_FOLD, progress),
                    CHIDORI_TORSO_YAW * progress, CHIDORI_TORSO_ROLL * progress);
        }
        if ("rasengan_hold".equals(animation)) {
            return new Vec3f(RASENGAN_TORSO_FOLD, RASENGAN_TORSO_YAW, RASENGAN_TORSO_ROLL);
        }
        if ("chidori_form".equals(animation) || "chidori_hold".equals(animation)) {
            return new Vec3f(CHIDORI_TORSO_FOLD, CHIDORI_TORSO_YAW, CHIDORI_TORSO_ROLL);
        }
        if ("rasengan_run_start".equals(animation)) {
            float progress = clamp(elapsed / 8.334f);
            return new Vec3f(lerp(RASENGAN_TORSO_FOLD, RUN_TORSO_FOLD, progress),
                    lerp(RASENGAN_TORSO_YAW, 0.0f, progress), lerp(RASENGAN_TORSO_ROLL, 0.0f, progress));
        }
        if ("chidori_run_start".equals(animation)) {
            // Two segments: the chidori pose turns into the rasengan pose over 6.666 ticks, then
            // eases to the run fold with yaw and roll going to zero over 8.334 ticks.
            if (elapsed <= 6.666f) {
                float progress = clamp(elapsed / 6.666f);
                return new Vec3f(lerp(CHIDORI_TORSO_FOLD, RASENGAN_TORSO_FOLD, progress),
                        lerp(CHIDORI_TORSO_YAW, RASENGAN_TORSO_YAW, progress),
                        lerp(CHIDORI_TORSO_ROLL, RASENGAN_TORSO_ROLL, progress));
            }
            float progress = clamp((elapsed - 6.666f) / 8.334f);
            return new Vec3f(lerp(RASENGAN_TORSO_FOLD, RUN_TORSO_FOLD, progress),
                    lerp(RASENGAN_TORSO_YAW, 0.0f, progress), lerp(RASENGAN_TORSO_ROLL, 0.0f, progress));
        }
        if ("rasengan_run".equals(animation) || "chidori_run".equals(animation)) {
            return new Vec3f(RUN_TORSO_FOLD, 0.0f, 0.0f);
        }
        // ZERO makes inheritParentRotation return local unchanged, and inheritParentPosition too
        // since the matching offset is also ZERO.
        return ZERO;
    }

    private Vec3f activeUpperPosition(float tickDelta) {
        return activeParentPosition(tickDelta, FORMATION_UPPER_POSITION,
                RASENGAN_RUN_UPPER_POSITION, CHIDORI_RUN_UPPER_POSITION);
    }

    /**
     * In the run animations the torso also rises by up to 0.1 following runPulse.
     */
    private Vec3f activeTorsoPosition(float tickDelta) {
        Vec3f base = activeParentPosition(tickDelta, FORMATION_TORSO_POSITION,
                RASENGAN_RUN_TORSO_POSITION, CHIDORI_RUN_TORSO_POSITION);
        if (!"rasengan_run".equals(animation) && !"chidori_run".equals(animation)) return base;
        return new Vec3f(base.getX(), base.getY() + RUN_CHEST_POSITION_PULSE * runPulse(tickDelta),
                base.getZ());
    }

    /**
     * Picks the offset for the current animation from the three given vectors, so upper and torso
     * offsets share one timing.
     */
    private Vec3f activeParentPosition(float tickDelta, Vec3f formation, Vec3f rasenganRun,
            Vec3f chidoriRun) {
        float elapsed = age + tickDelta;
        if ("rasengan_activate".equals(animation) || "rasengan_hold".equals(animation)
                || "chidori_activate".equals(animation) || "chidori_form".equals(animation)
                || "chidori_hold".equals(animation)) {
            return formation;
        }
        if ("rasengan_run_start".equals(animation)) {
            return lerpVec(formation, rasenganRun, clamp(elapsed / 8.334f));
        }
        if ("chidori_run_start".equals(animation)) {
            // Chidori keeps the formation offset for the first 6.666 ticks while its torso turns,
            // then moves toward the run offset over 8.334 ticks; at elapsed 10.833 progress is
            // 0.5.
            float progress = elapsed <= 6.666f ? 0.0f
                    : clamp((elapsed - 6.666f) / 8.334f);
            return lerpVec(formation, chidoriRun, progress);
        }
        if ("rasengan_run".equals(animation)) return rasenganRun;
        if ("chidori_run".equals(animation)) return chidoriRun;
        return ZERO;
    }

    /**
     * Composes Rx(-pitch)·R(parent)·R(local) and reads it back as Euler angles, so the child gets
     * the parent's rotation minus the pitch the body bend already gives it.
     */
    private static Vec3f inheritParentRotation(Vec3f local, Vec3f parent) {
        if (isZero(parent)) return local;
        float[] rotation = multiply(rotationMatrix(new Vec3f(-parent.getX(), 0f, 0f)),
                rotationMatrix(parent));
        return euler(multiply(rotation, rotationMatrix(local)));
    }

    /**
     * With a zero parent rotation every matrix is identity and the result is local plus
     * parentPosition, e.g. local (0,0,0) with the formation upper offset gives (0, 0.41, 0.145).
     */
    private static Vec3f inheritParentPosition(Vec3f local, Vec3f parent, Vec3f parentPosition) {
        if (isZero(parent) && isZero(parentPosition)) return local;
        float[] parentRotation = rotationMatrix(parent);
        float[] pelvisBend = rotationMatrix(new Vec3f(-parent.getX(), 0f, 0f));
        // Rotate around the torso pivot, offset, then undo the pitch already applied by the body bend.
        float[] relative = {
                local.getX(),
                local.getY() - MODERN_TORSO_PIVOT_Y,
                local.getZ()
        };
        float[] rotated = transform(parentRotation, relative);
        rotated[0] += parentPosition.getX();
        rotated[1] += parentPosition.getY();
        rotated[2] += parentPosition.getZ();
        rotated = transform(pelvisBend, rotated);
        return new Vec3f(rotated[0], rotated[1] + MODERN_TORSO_PIVOT_Y, rotated[2]);
    }

    /**
     * Builds the row-major matrix Rz(z)·Ry(y)·Rx(x) from angles in radians; euler reverses exactly
     * this layout.
     */
    private static float[] rotationMatrix(Vec3f r) {
        float x = r.getX();
        float y = r.getY();
        float z = r.getZ();
        float sx = (float) Math.sin(x);
        float cx = (float) Math.cos(x);
        float sy = (float) Math.sin(y);
        float cy = (float) Math.cos(y);
        float sz = (float) Math.sin(z);
        float cz = (float) Math.cos(z);
        return new float[] {
                cz * cy, cz * sy * sx - sz * cx, cz * sy * cx + sz * sx,
                sz * cy, sz * sy * sx + cz * cx, sz * sy * cx - cz * sx,
                -sy, cy * sx, cy * cx
        };
    }

    /**
     * Row-major 3x3 product a·b, so when applied to a vector b acts first.
     */
    private static float[] multiply(float[] a, float[] b) {
        float[] result = new float[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                result[row * 3 + col] = a[row * 3] * b[col]
                        + a[row * 3 + 1] * b[3 + col]
                        + a[row * 3 + 2] * b[6 + col];
            }
        }
        return result;
    }

    private static float[] transform(float[] matrix, float[] value) {
        return new float[] {
                matrix[0] * value[0] + matrix[1] * value[1] + matrix[2] * value[2],
                matrix[3] * value[0] + matrix[4] * value[1] + matrix[5] * value[2],
                matrix[6] * value[0] + matrix[7] * value[1] + matrix[8] * value[2]
        };
    }

    /**
     * Element 6 holds -sin(y), elements 7 and 8 give x, 3 and 0 give z; the clamp stops rounding
     * just past ±1 from making asin return NaN, and the result matches while |y| stays below 90°.
     */
    private static Vec3f euler(float[] rotation) {
        float y = (float) Math.asin(clamp(-rotation[6], -1.0f, 1.0f));
        float x = (float) Math.atan2(rotation[7], rotation[8]);
        float z = (float) Math.atan2(rotation[3], rotation[0]);
        return new Vec3f(x, y, z);
    }

    private static Vec3f add(Vec3f a, Vec3f b) {
        return new Vec3f(a.getX() + b.getX(), a.getY() + b.getY(), a.getZ() + b.getZ());
    }

    private static Vec3f lerpVec(Vec3f a, Vec3f b, float progress) {
        return new Vec3f(
                lerp(a.getX(), b.getX(), progress),
                lerp(a.getY(), b.getY(), progress),
                lerp(a.getZ(), b.getZ(), progress));
    }

    /**
     * Every component must be under the epsilon, the same threshold used for bends.
     */
    private static boolean isZero(Vec3f value) {
        return Math.abs(value.getX()) < EXPLICIT_BEND_EPSILON
                && Math.abs(value.getY()) < EXPLICIT_BEND_EPSILON
                && Math.abs(value.getZ()) < EXPLICIT_BEND_EPSILON;
    }

    /**
     * Names whose elbows hold the fixed LEFT_ELBOW and RIGHT_ELBOW fold.
     */
    private boolean isFixedElbowPose() {
        return "rasengan_activate".equals(animation)
                || "rasengan_hold".equals(animation)
                || "chidori_form".equals(animation)
                || "chidori_hold".equals(animation)
                || "rasenshuriken_charge".equals(animation)
                || "rasenshuriken_raise".equals(animation)
                || "rasenshuriken_throw".equals(animation);
    }

    /**
     * Only the amount component is checked, so a bend with a direction but zero amount counts as
     * unset.
     */
    private static boolean hasExplicitBend(Vec3f bend) {
        // A bend already set by the animation is left untouched.
        return Math.abs(bend.getY()) > EXPLICIT_BEND_EPSILON;
    }

    /**
     * Bend vectors are (direction, amount, 0): x picks the fold direction, y how far it folds.
     */
    private static Vec3f armBend(float amount) {
        return new Vec3f(ARM_FOLD_DIRECTION, amount, 0.0f);
    }

    private static Vec3f kneeBend(float amount) {
        return new Vec3f(KNEE_FOLD_DIRECTION, amount, 0.0f);
    }

    private static Vec3f torsoBend(float amount) {
        return new Vec3f(0.0f, amount, 0.0f);
    }

    /**
     * Eases over 4.166 ticks with 0.5 - 0.5·cos(π·p), flat at both ends; at elapsed 2.083 p is 0.5
     * and the result is 0.5.
     */
    private float formationProgress(float tickDelta) {
        float progress = clamp((age + tickDelta) / 4.166f);
        return 0.5f - 0.5f * (float) Math.cos(Math.PI * progress);
    }

    /**
     * Repeats every 10 ticks as sin²(π·phase), 0 at multiples of 10 and 1 at phase 0.5; at elapsed
     * 12.5 phase is 0.25 and the pulse is 0.5.
     */
    private float runPulse(float tickDelta) {
        float phase = ((age + tickDelta) % 10f) / 10f;
        float pulse = (float) Math.sin(Math.PI * phase);
        return pulse * pulse;
    }

    /**
     * Same two segments as the chidori_run_start rotation; at 10.833 ticks it is halfway from
     * 12.10° to 53°, about 32.55°.
     */
    private static float chidoriRunStartTorso(float elapsedTicks) {
        if (elapsedTicks <= 6.666f) {
            float progress = clamp(elapsedTicks / 6.666f);
            return lerp(CHIDORI_TORSO_FOLD, RASENGAN_TORSO_FOLD, progress);
        }
        float progress = clamp((elapsedTicks - 6.666f) / 8.334f);
        return lerp(RASENGAN_TORSO_FOLD, RUN_TORSO_FOLD, progress);
    }

    private static float rad(float degrees) {
        return degrees * ((float) Math.PI / 180f);
    }

    /**
     * Holds progress in 0..1 so each timing stays at its end pose once elapsed passes the
     * duration.
     */
    private static float clamp(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Unclamped; every caller passes progress already clamped or eased into 0..1.
     */
    private static float lerp(float a, float b, float progress) {
        return a + (b - a) * progress;
    }
}
