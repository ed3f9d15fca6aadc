package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Adds fallback bend to player arms and legs when the animation has no
 * explicit bend for that part. Authored bends, other model parts and the
 * rock_lee_idle clip are left unchanged.
 */
@OnlyIn(Dist.CLIENT)
public final class NYTaijutsuBendyModifier extends AbstractModifier {
	/** Values at or below this threshold are treated as no explicit bend. */
	private static final float EXPLICIT_BEND_EPSILON = 0.0025F;

	private final String animation;
	private int age;

	/**
	 * Creates a modifier for one registered NYDO animation.
	 *
	 * @param animation NYDO animation identifier
	 */
	public NYTaijutsuBendyModifier(String animation) {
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
		if (type != TransformType.BEND || modelName == null || hasExplicitBend(base)) {
			return base;
		}
		// Time is counted in ticks since this modifier was created, not since the clip started.
		float time = age + tickDelta;
		boolean rightArm = "rightArm".equals(modelName);
		boolean leftArm = "leftArm".equals(modelName);
		boolean rightLeg = "rightLeg".equals(modelName);
		boolean leftLeg = "leftLeg".equals(modelName);
		if (animation.contains("rock_lee_idle")) {
			return base;
		}
		float strike = strikePulse(time);
		boolean leeClip = isLeeClip(animation);
		if (rightArm || leftArm) {
			// Arm bend runs 0.035 at rest up to 0.215 at the pulse peak for Lee clips, plus 0.025
			// for punch-like ids.
			float amount = 0.035F + strike * (leeClip ? 0.18F : 0.12F);
			if (animation.contains("punch") || animation.contains("uppercut") || animation.contains("leejutsuone")) {
				amount += 0.025F;
			}
			return new Vec3f(rightArm ? -0.075F : 0.075F, amount, 0.0F);
		}
		if (rightLeg || leftLeg) {
			// Leg bend peaks at 0.265 for kick clips and 0.125 otherwise, with 0.035 more for Lee
			// clips.
			float amount = 0.025F + strike * (isKickClip(animation) ? 0.24F : 0.10F);
			if (leeClip) {
				amount += 0.035F;
			}
			return new Vec3f(0.0F, amount, 0.0F);
		}
		return base;
	}

	private static boolean hasExplicitBend(Vec3f bend) {
		return Math.abs(bend.getY()) > EXPLICIT_BEND_EPSILON;
	}

	private static boolean isKickClip(String id) {
		return id.contains("kick") || id.contains("hurricane") || id.contains("dynamicentry") || id.contains("stomp");
	}

	private static boolean isLeeClip(String id) {
		return id.contains("lee") || id.contains("hurricane") || id.contains("dynamicentry");
	}

	/**
	 * A single half-sine over ticks 1 to 9, peaking at tick 5 and staying 0 afterwards.
	 */
	private static float strikePulse(float time) {
		float phase = Math.min(1.0F, Math.max(0.0F, (time - 1.0F) / 8.0F));
		return (float) Math.sin(phase * Math.PI);
	}
}
