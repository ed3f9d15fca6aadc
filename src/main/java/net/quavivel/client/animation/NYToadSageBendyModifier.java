/*
 * For animations whose ids start with "combat/nydo/frog_mode/", replaces a near-zero BEND on the
 * four player limbs with a computed bend, driven by a phase that runs from 0 to 1 over a per-clip
 * length in ticks. tick advances age, and get3DTransform adds tickDelta and divides by
 * durationTicks. Each arm takes a strike, straight-punch or support curve, depending on which arm
 * the clip strikes with; in kick clips the right leg takes the kick curve and every other leg a
 * small grounded swell.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Adds missing player-part bend segmentation for Toad Sage frog attacks, limb
 * sweeps, and kicks while leaving actions with authored BEND keys unchanged.
 */
@OnlyIn(Dist.CLIENT)
public final class NYToadSageBendyModifier extends AbstractModifier {
	/**
	 * Only the absolute Y of the base bend is tested against this.
	 */
	private static final float EXPLICIT_BEND_EPSILON = 0.0025F;

	private final String animation;
	/**
	 * Counts tick calls since construction, so the phase restarts only with a new instance.
	 */
	private int age;

	public NYToadSageBendyModifier(String animation) {
		this.animation = animation == null ? "" : animation;
	}

	@Override
	public void tick() {
		super.tick();
		age++;
	}

	@Override
	public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value) {
		Vec3f base = super.get3DTransform(modelName, type, tickDelta, value);
		// Any of these cases returns the base bend untouched, including authored bends above the
		// threshold.
		if (type != TransformType.BEND || modelName == null || hasExplicitBend(base) || !animation.startsWith("combat/nydo/frog_mode/")) {
			return base;
		}
		float duration = durationTicks(animation);
		// The phase is clamped to 0..1, so curves hold their end value after the clip; with the
		// 8-tick straight right, age 4 and tickDelta 0 give 0.5.
		float phase = clamp01((age + tickDelta) / duration);
		boolean rightArm = "rightArm".equals(modelName);
		boolean leftArm = "leftArm".equals(modelName);
		boolean rightLeg = "rightLeg".equals(modelName);
		boolean leftLeg = "leftLeg".equals(modelName);
		if (rightArm || leftArm) {
			boolean strikingArm = isStrikingArm(rightArm, leftArm);
			float amount = strikingArm
					? (animation.endsWith("frog_light_1_straight_right") ? straightArmBend(phase) : strikeArmBend(phase))
					: supportArmBend(phase);
			// X is mirrored per arm, negative for the right arm.
			return new Vec3f(rightArm ? -0.075F : 0.075F, amount, 0.0F);
		}
		if (rightLeg || leftLeg) {
			boolean kicking = animation.endsWith("frog_dash_1_roundhouse_right") || animation.endsWith("frog_special_leaping_kick");
			// Only the right leg kicks; the left leg stays grounded even in kick clips.
			float amount = kicking && rightLeg ? kickLegBend(phase) : groundedLegBend(phase);
			return new Vec3f(0.0F, amount, 0.0F);
		}
		return base;
	}

	/**
	 * The listed clips strike with the left arm; in the two kick clips neither arm strikes, so
	 * both arms take the support curve.
	 */
	private boolean isStrikingArm(boolean rightArm, boolean leftArm) {
		if (animation.endsWith("frog_light_2_straight_left")
				|| animation.endsWith("frog_light_4_cross_left")
				|| animation.endsWith("frog_special_heavy_strike")
				|| animation.endsWith("frog_special_mountain_palm")) {
			return leftArm;
		}
		if (animation.endsWith("frog_dash_1_roundhouse_right") || animation.endsWith("frog_special_leaping_kick")) {
			return false;
		}
		return rightArm;
	}

	/**
	 * Piecewise linear: it rises from 0.14 to 0.23 over the first 12 percent, then drops, so phase
	 * 0.21 sits halfway between 0.23 and 0.045, giving 0.137.
	 */
	private static float strikeArmBend(float phase) {
		if (phase < 0.12F) return lerp(0.14F, 0.23F, phase / 0.12F);
		if (phase < 0.30F) return lerp(0.23F, 0.045F, (phase - 0.12F) / 0.18F);
		if (phase < 0.46F) return lerp(0.045F, 0.025F, (phase - 0.30F) / 0.16F);
		if (phase < 0.76F) return lerp(0.025F, 0.09F, (phase - 0.46F) / 0.30F);
		return lerp(0.09F, 0.14F, (phase - 0.76F) / 0.24F);
	}

	private static float straightArmBend(float phase) {
		if (phase < 0.12F) return lerp(0.13F, 0.21F, phase / 0.12F);
		if (phase < 0.30F) return lerp(0.21F, 0.04F, (phase - 0.12F) / 0.18F);
		if (phase < 0.48F) return lerp(0.04F, 0.022F, (phase - 0.30F) / 0.18F);
		return lerp(0.022F, 0.12F, (phase - 0.48F) / 0.52F);
	}

	private static float supportArmBend(float phase) {
		return 0.085F + (float) Math.sin(phase * Math.PI) * 0.045F;
	}

	private static float kickLegBend(float phase) {
		if (phase < 0.15F) return lerp(0.08F, 0.31F, phase / 0.15F);
		if (phase < 0.30F) return lerp(0.31F, 0.045F, (phase - 0.15F) / 0.15F);
		if (phase < 0.48F) return lerp(0.045F, 0.03F, (phase - 0.30F) / 0.18F);
		return lerp(0.03F, 0.12F, (phase - 0.48F) / 0.52F);
	}

	private static float groundedLegBend(float phase) {
		return 0.03F + (float) Math.sin(phase * Math.PI) * 0.025F;
	}

	/**
	 * Frog clips not listed fall back to 14 ticks, the same as kumite entry.
	 */
	private static float durationTicks(String animation) {
		if (animation.endsWith("frog_light_1_straight_right")) return 8.0F;
		if (animation.endsWith("frog_light_2_straight_left")) return 10.0F;
		if (animation.endsWith("frog_light_3_cross_right")) return 11.0F;
		if (animation.endsWith("frog_light_4_cross_left")) return 16.0F;
		if (animation.endsWith("frog_dash_1_roundhouse_right")) return 15.0F;
		if (animation.endsWith("frog_special_heavy_strike")) return 19.0F;
		if (animation.endsWith("frog_special_mountain_palm")) return 18.0F;
		if (animation.endsWith("frog_special_leaping_kick")) return 15.0F;
		if (animation.endsWith("frog_special_kumite_entry")) return 14.0F;
		return 14.0F;
	}

	private static boolean hasExplicitBend(Vec3f bend) {
		return Math.abs(bend.getY()) > EXPLICIT_BEND_EPSILON;
	}

	/**
	 * amount is clamped first, so segment fractions outside 0..1 cannot overshoot the end points.
	 */
	private static float lerp(float start, float end, float amount) {
		return start + (end - start) * clamp01(amount);
	}

	private static float clamp01(float value) {
		return Math.max(0.0F, Math.min(1.0F, value));
	}
}
