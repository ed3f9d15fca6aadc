/*
 * Mixes up to eight overlapping punch impacts into one camera offset. Each impulse call checks its
 * inputs, then claims a free slot, or the busy slot furthest through its response, and stores
 * signed kick amplitudes with a response profile. tick ages every active slot by one tick and
 * frees a slot once its age reaches the profile's total. sample interpolates each slot's age by
 * partialTick, shapes the angular, translation and lens channels with separate piecewise
 * envelopes, then sums the slots and clamps each channel. The returned Sample is one reused
 * instance, so the next sample or reset call overwrites it.
 */
package net.quavivel.client.camera;

import net.quavivel.combat.camera.NydoTaijutsuCameraProfiles;

/**
 * Pooled punch-impact dynamics with separated angular, spatial and
 * lens channels.
 */
public final class NydoCameraShakePunchDynamics {
	/**
	 * Limits are applied to the summed output in sample, so they bound all slots together rather
	 * than each slot.
	 */
	public static final float MAX_YAW = 1.50F;
	public static final float MAX_PITCH = 0.92F;
	public static final float MAX_ROLL = 0.88F;
	public static final float MAX_LATERAL = 0.085F;
	public static final float MAX_VERTICAL = 0.045F;
	public static final float MAX_DEPTH = 0.075F;
	public static final float MAX_FOV = 1.65F;

	/**
	 * The pool is fixed, so an impulse never allocates, and a ninth overlapping impulse overwrites
	 * an existing slot.
	 */
	private final ImpactSlot[] slots = new ImpactSlot[8];
	private final Sample sample = new Sample();
	/**
	 * Counts impulses since the last reset and scales each new slot's texture phase, so successive
	 * impacts wobble out of step.
	 */
	private int impulseSequence;

	public NydoCameraShakePunchDynamics() {
		for (int i = 0; i < this.slots.length; i++) {
			this.slots[i] = new ImpactSlot();
		}
	}

	public void impulse(float side, float yawKick, float pitchKick, float rollKick, float lateralKick,
			float verticalKick, float depthKick, float fovKick) {
		this.impulse(
			NydoTaijutsuCameraProfiles.BASIC_RESPONSE,
			side,
			yawKick,
			pitchKick,
			rollKick,
			lateralKick,
			verticalKick,
			depthKick,
			fovKick);
	}

	public void impulse(
			final NydoTaijutsuCameraProfiles.Response response,
			final float side,
			final float yawKick,
			final float pitchKick,
			final float rollKick,
			final float lateralKick,
			final float verticalKick,
			final float depthKick,
			final float fovKick) {
		// A null response or any NaN or infinite kick drops the whole impulse, so one bad value
		// cannot poison the sum; the sequence counter does not advance either.
		if (response == null
				|| !Float.isFinite(side)
				|| !Float.isFinite(yawKick)
				|| !Float.isFinite(pitchKick)
				|| !Float.isFinite(rollKick)
				|| !Float.isFinite(lateralKick)
				|| !Float.isFinite(verticalKick)
				|| !Float.isFinite(depthKick)
				|| !Float.isFinite(fovKick)) {
			return;
		}

		// A zero or positive side counts as positive. Yaw and lateral take the side's sign, roll
		// takes the opposite sign, and the signs of those three kicks are discarded; side -0.3
		// with yawKick 0.8 and rollKick 0.5 gives yaw -0.8 and roll +0.5. Pitch, vertical, depth
		// and fov keep their own signs.
		final float direction = side < 0.0F ? -1.0F : 1.0F;
		final ImpactSlot slot = this.selectSlot();
		slot.start(
			response,
			direction * Math.abs(yawKick),
			pitchKick,
			-direction * Math.abs(rollKick),
			direction * Math.abs(lateralKick),
			verticalKick,
			depthKick,
			fovKick,
			this.impulseSequence++ * 2.3999631F);
	}

	public void tick() {
		for (final ImpactSlot slot : this.slots) {
			slot.tick();
		}
	}

	public Sample sample(final float partialTick) {
		final float alpha = clamp(partialTick, 0.0F, 1.0F);
		float yaw = 0.0F;
		float pitch = 0.0F;
		float roll = 0.0F;
		float lateral = 0.0F;
		float vertical = 0.0F;
		float depth = 0.0F;
		float fov = 0.0F;

		for (final ImpactSlot slot : this.slots) {
			if (!slot.active) {
				continue;
			}
			// Blending the previous and current age keeps motion smooth between ticks; ages 3 and
			// 4 with partialTick 0.25 sample at time 3.25.
			final float time = slot.previousAge + (slot.currentAge - slot.previousAge) * alpha;
			final NydoTaijutsuCameraProfiles.Response response = slot.response;
			
			// Angular recovery holds longer (knee at 58% of recovery, tail 16%) than translation
			// (50%, 10%). The lens channel settles toward lensHold instead of followThrough.
			final float angularEnvelope = trajectory(time, response, response.followThrough(), 0.58F, 0.16F);
			final float translationEnvelope = trajectory(time, response, response.followThrough(), 0.50F, 0.10F)
				* response.translationFollow();
			final float lensEnvelope = trajectory(time, response, response.lensHold(), 0.66F, 0.12F);
			
			// Each textured axis gets its own phase offset so the wobble differs per axis, while
			// depth and fov follow the plain lens envelope.
			yaw += slot.yaw
				* texturedEnvelope(angularEnvelope, time, response, slot.phase + 0.37F);
			pitch += slot.pitch
				* texturedEnvelope(angularEnvelope, time, response, slot.phase + 2.11F);
			roll += slot.roll
				* texturedEnvelope(angularEnvelope, time, response, slot.phase + 4.17F);
			lateral += slot.lateral
				* texturedEnvelope(translationEnvelope, time, response, slot.phase + 1.29F);
			vertical += slot.vertical
				* texturedEnvelope(translationEnvelope, time, response, slot.phase + 3.23F);
			depth += slot.depth * lensEnvelope * response.translationFollow();
			fov += slot.fov * lensEnvelope;
		}

		// Clamping the sum makes overlapping hits saturate instead of growing without limit.
		return this.sample.set(
			clamp(yaw, -MAX_YAW, MAX_YAW),
			clamp(pitch, -MAX_PITCH, MAX_PITCH),
			clamp(roll, -MAX_ROLL, MAX_ROLL),
			clamp(lateral, -MAX_LATERAL, MAX_LATERAL),
			clamp(vertical, -MAX_VERTICAL, MAX_VERTICAL),
			clamp(depth, -MAX_DEPTH, MAX_DEPTH),
			clamp(fov, -MAX_FOV, MAX_FOV));
	}

	public boolean isAtRest() {
		for (final ImpactSlot slot : this.slots) {
			if (slot.active) {
				return false;
			}
		}
		return true;
	}

	public void reset() {
		for (final ImpactSlot slot : this.slots) {
			slot.reset();
		}
		this.impulseSequence = 0;
		// Zeroing the cached Sample means a caller still holding it sees no offset.
		this.sample.set(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
	}

	/**
	 * The first inactive slot is returned at once. Otherwise the winner is the slot with the
	 * highest age-to-total ratio, not the largest age: ages 10 of 20 and 12 of 40 give 0.5 and
	 * 0.3, so the first is replaced. The strict comparison keeps the earlier slot on ties.
	 */
	private ImpactSlot selectSlot() {
		ImpactSlot oldest = this.slots[0];
		float oldestProgress = -1.0F;
		for (final ImpactSlot slot : this.slots) {
			if (!slot.active) {
				return slot;
			}
			final float progress = slot.currentAge / slot.response.totalTicks();
			if (progress > oldestProgress) {
				oldestProgress = progress;
				oldest = slot;
			}
		}
		return oldest;
	}

	/**
	 * During contact the value eases from 0.68 up to 1, so an impact starts at 68% strength. Over
	 * transfer it eases down to retained, by the recovery knee down to retained times tailRatio,
	 * then to zero at the end of recovery. With retained 0.4 and tailRatio 0.1 the knee value is
	 * 0.04.
	 */
	private static float trajectory(
			final float time,
			final NydoTaijutsuCameraProfiles.Response response,
			final float retained,
			final float recoveryKnee,
			final float tailRatio) {
		final float contactEnd = response.contactTicks();
		final float transferEnd = contactEnd + response.transferTicks();

		if (time <= contactEnd) {
			final float u = clamp(time / contactEnd, 0.0F, 1.0F);
			return lerp(0.68F, 1.0F, easeOutCubic(u));
		}
		if (time <= transferEnd) {
			final float u = clamp((time - contactEnd) / response.transferTicks(), 0.0F, 1.0F);
			return lerp(1.0F, retained, smootherStep(u));
		}

		final float recoveryTime = clamp(time - transferEnd, 0.0F, response.recoveryTicks());
		// The 0.001 floor keeps a zero-length recovery from dividing by zero.
		final float kneeTime = Math.max(0.001F, response.recoveryTicks() * recoveryKnee);
		final float tail = retained * tailRatio;
		if (recoveryTime <= kneeTime) {
			final float u = clamp(recoveryTime / kneeTime, 0.0F, 1.0F);
			return lerp(retained, tail, smootherStep(u));
		}

		final float remaining = Math.max(0.001F, response.recoveryTicks() - kneeTime);
		final float u = clamp((recoveryTime - kneeTime) / remaining, 0.0F, 1.0F);
		return tail * (1.0F - smootherStep(u));
	}

	/**
	 * Two sines at the texture rate and 1.91 times it, weighted 0.72 and 0.28, each minus its
	 * value at time 0, so modulation is zero at impact. The wobble fades over the total ticks and
	 * is clamped to plus or minus 0.105, keeping the result between 0.895 and 1.105 of the
	 * envelope.
	 */
	private static float texturedEnvelope(
			final float envelope,
			final float time,
			final NydoTaijutsuCameraProfiles.Response response,
			final float phase) {
		// A non-positive envelope yields 0 rather than a negative value, and zero texture strength
		// returns the plain envelope.
		if (envelope <= 0.0F || response.textureStrength() <= 0.0F) {
			return Math.max(0.0F, envelope);
		}

		final float decay = 1.0F - smootherStep(clamp(time / response.totalTicks(), 0.0F, 1.0F));
		final float primary = (float) Math.sin(phase + time * response.textureRate()) - (float) Math.sin(phase);
		final float secondaryPhase = phase * 1.91F + 0.73F;
		final float secondary = (float) Math.sin(secondaryPhase + time * response.textureRate() * 1.91F)
			- (float) Math.sin(secondaryPhase);
		float modulation = (primary * 0.72F + secondary * 0.28F) * response.textureStrength() * decay;
		modulation = clamp(modulation, -0.105F, 0.105F);
		return envelope * (1.0F + modulation);
	}

	private static float easeOutCubic(final float value) {
		final float x = clamp(value, 0.0F, 1.0F);
		final float inverse = 1.0F - x;
		return 1.0F - inverse * inverse * inverse;
	}

	private static float smootherStep(final float value) {
		final float x = clamp(value, 0.0F, 1.0F);
		// This is 6x^5-15x^4+10x^3, whose slope and curvature are zero at both ends, so phase
		// boundaries join without a jolt.
		return x * x * x * (x * (x * 6.0F - 15.0F) + 10.0F);
	}

	private static float lerp(final float start, final float end, final float amount) {
		return start + (end - start) * amount;
	}

	private static float clamp(final float value, final float min, final float max) {
		return Math.max(min, Math.min(max, value));
	}

	public static final class Sample {
		private float yaw;
		private float pitch;
		private float roll;
		private float lateral;
		private float vertical;
		private float depth;
		private float fov;

		private Sample set(
				final float yaw,
				final float pitch,
				final float roll,
				final float lateral,
				final float vertical,
				final float depth,
				final float fov) {
			this.yaw = yaw;
			this.pitch = pitch;
			this.roll = roll;
			this.lateral = lateral;
			this.vertical = vertical;
			this.depth = depth;
			this.fov = fov;
			return this;
		}

		public float yaw() { return this.yaw; }
		public float pitch() { return this.pitch; }
		public float roll() { return this.roll; }
		public float lateral() { return this.lateral; }
		public float vertical() { return this.vertical; }
		public float depth() { return this.depth; }
		public float fov() { return this.fov; }
	}

	/**
	 * Holds one impact's ages in ticks, its fixed signed amplitudes and its texture phase.
	 */
	private static final class ImpactSlot {
		private boolean active;
		private NydoTaijutsuCameraProfiles.Response response;
		private float previousAge;
		private float currentAge;
		private float yaw;
		private float pitch;
		private float roll;
		private float lateral;
		private float vertical;
		private float depth;
		private float fov;
		private float phase;

		private void start(
				final NydoTaijutsuCameraProfiles.Response response,
				final float yaw,
				final float pitch,
				final float roll,
				final float lateral,
				final float vertical,
				final float depth,
				final float fov,
				final float phase) {
			this.active = true;
			this.response = response;
			this.previousAge = 0.0F;
			this.currentAge = 0.0F;
			this.yaw = yaw;
			this.pitch = pitch;
			this.roll = roll;
			this.lateral = lateral;
			this.vertical = vertical;
			this.depth = depth;
			this.fov = fov;
			this.phase = phase;
		}

		private void tick() {
			if (!this.active) {
				return;
			}
			// previousAge keeps the prior age for interpolation in sample. A slot with totalTicks
			// 12 is freed on its twelfth tick, so sampled time stays below totalTicks.
			this.previousAge = this.currentAge;
			this.currentAge += 1.0F;
			if (this.currentAge >= this.response.totalTicks()) {
				this.reset();
			}
		}

		private void reset() {
			this.active = false;
			this.response = null;
			this.previousAge = 0.0F;
			this.currentAge = 0.0F;
			this.yaw = 0.0F;
			this.pitch = 0.0F;
			this.roll = 0.0F;
			this.lateral = 0.0F;
			this.vertical = 0.0F;
			this.depth = 0.0F;
			this.fov = 0.0F;
			this.phase = 0.0F;
		}
	}
}
