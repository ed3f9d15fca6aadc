/*
 * Holds one trauma level between 0 and 1 that add raises and advance drains linearly while
 * advancing a noise clock. sample squares the level, so small amounts shake little, and scales
 * noise read at a per-axis rate and seed; trauma 0.5 gives magnitude 0.25.
 */
package net.quavivel.client.camera;

/** Bounded noise trauma field sampled with quadratic intensity. */
public final class NydoCameraTrauma {
	private final float decayPerSecond;
	private final float frequency;
	private float trauma;
	private float clock;

	public NydoCameraTrauma(final float decayPerSecond, final float frequency) {
		// Floors keep decay and noise frequency positive even for zero or negative arguments.
		this.decayPerSecond = Math.max(0.05F, decayPerSecond);
		this.frequency = Math.max(0.5F, frequency);
	}

	public void add(final float amount) {
		if (!Float.isFinite(amount) || amount <= 0.0F) {
			return;
		}
		this.trauma = Math.min(1.0F, this.trauma + amount);
	}

	public void advance(final float seconds) {
		if (!Float.isFinite(seconds) || seconds <= 0.0F) {
			return;
		}
		this.clock += seconds;
		this.trauma -= this.decayPerSecond * seconds;
		// Below the threshold both trauma and clock snap to zero, so isAtRest can compare exactly
		// and the next shake starts at clock 0.
		if (this.trauma < 0.00035F) {
			this.trauma = 0.0F;
			this.clock = 0.0F;
		}
	}

	public float sample(final int axis, final float scale) {
		if (this.trauma <= 0.0F) {
			return 0.0F;
		}
		final float magnitude = this.trauma * this.trauma;
		// Each axis runs 17% faster than the one before and uses its own seed, so axes do not move
		// in lockstep.
		final float rate = this.frequency * (1.0F + axis * 0.17F);
		return NydoCameraNoise.sample(this.clock * rate, 0x5348414B + axis * 0x9e3779b9) * magnitude * scale;
	}

	public float trauma() {
		return this.trauma;
	}

	public boolean isAtRest() {
		return this.trauma == 0.0F;
	}

	public void reset() {
		this.trauma = 0.0F;
		this.clock = 0.0F;
	}
}
