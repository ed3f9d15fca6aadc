package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Adds fallback bend to player arms and legs in Uchiha animations when the
 * part has no explicit bend. Idle and guard clips, authored bends and other
 * model parts are left unchanged.
 */
@OnlyIn(Dist.CLIENT)
public final class NYUchihaBendyModifier extends AbstractModifier {

	private final String animation;
	private int age;

	/**
	 * Creates a modifier for one registered NYDO animation.
	 *
	 * @param animation NYDO animation identifier
	 */
	public NYUchihaBendyModifier(String animation) {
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
		// Only ids under combat/nydo/uchiha/ get fallback bend.
		if (type != TransformType.BEND || modelName == null || !isUchiha(animation)) {
			return base;
		}
		/* An authored bend takes priority over the fallback. */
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

		/* Idle and guard clips keep their original bend. */
		if (idle || guard) {
			return base;
		}

		if (rightArm || leftArm) {
			float fold = attackPulse(t);
			// Negative X for the right arm and positive for the left mirror the bend direction.
			float side = rightArm ? -0.12F : 0.12F;
			if (idle) {
				fold = rightArm ? 0.10F + controlledBreath(t, 22.0F) * 0.025F : 0.0F;
				side = rightArm ? -0.09F : 0.09F;
			} else if (animation.contains("counter_palm")) {
				// Counter palm holds the arm at a base fold of 0.08 and scales the pulse to 55%.
				fold = 0.08F + fold * 0.55F;
				side = rightArm ? -0.08F : 0.08F;
			}
			return new Vec3f(side, fold, 0.0F);
		}

		// Legs bend only in rising_kick and lion_combo clips; every other clip returns the
		// incoming bend.
		if ((rightLeg || leftLeg) && (animation.contains("rising_kick") || animation.contains("lion_combo") || idle)) {
			float kick = idle ? 0.0F : (0.09F + attackPulse(t) * 0.62F);
			return new Vec3f(0.0F, kick, 0.0F);
		}

		return base;
	}

	private static boolean isUchiha(String id) {
		return id != null && id.startsWith("combat/nydo/uchiha/");
	}

	/**
	 * Ranges from 0.055 to 0.16, peaking near tick 4.25, and returns to 0.055 after tick 8.5.
	 */
	private static float attackPulse(float t) {
		float phase = Math.min(1.0F, Math.max(0.0F, t / 8.5F));
		return 0.055F + (float) Math.sin(phase * Math.PI) * 0.105F;
	}

	/**
	 * Returns a value from 0 to 1 that repeats every period ticks.
	 */
	private static float controlledBreath(float t, float period) {
		return 0.5F + (float) Math.sin(t / period * Math.PI * 2.0D) * 0.5F;
	}
}
