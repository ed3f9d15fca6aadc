/*
 * Immutable screen color-grading settings: a mode, an RGB tint color, and strengths for tint,
 * desaturation, vignette and pulse, plus preset instances. The constructor normalizes every
 * component, and isIdentity lets a renderer skip drawing when nothing would change.
 */
package net.quavivel.vfx.cameracolor;

import net.minecraft.util.Mth;

public record CameraColorProfile(
	Mode mode,
	float red,
	float green,
	float blue,
	float tintStrength,
	float desaturation,
	float vignette,
	float pulse
) {
	public static final CameraColorProfile NONE = new CameraColorProfile(Mode.NORMAL, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F);
	public static final CameraColorProfile BYAKUGAN_NEGATIVE = new CameraColorProfile(Mode.NEGATIVE, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F);
	public static final CameraColorProfile SHINRA_CHARGE = new CameraColorProfile(Mode.MUTED, 0.60F, 0.30F, 0.80F, 0.42F, 0.78F, 0.92F, 0.00F);
	public static final CameraColorProfile SHINRA_IMPACT = new CameraColorProfile(Mode.NORMAL, 0.82F, 0.72F, 0.94F, 0.24F, 0.10F, 0.18F, 0.00F);

	/**
	 * A null mode becomes NORMAL. Colors and strengths are clamped to 0..1 and pulse to 0..0.25,
	 * so renderers can use them as alphas directly.
	 */
	public CameraColorProfile {
		mode = mode == null ? Mode.NORMAL : mode;
		red = Mth.m_14036_(red, 0.0F, 1.0F);
		green = Mth.m_14036_(green, 0.0F, 1.0F);
		blue = Mth.m_14036_(blue, 0.0F, 1.0F);
		tintStrength = Mth.m_14036_(tintStrength, 0.0F, 1.0F);
		desaturation = Mth.m_14036_(desaturation, 0.0F, 1.0F);
		vignette = Mth.m_14036_(vignette, 0.0F, 1.0F);
		pulse = Mth.m_14036_(pulse, 0.0F, 0.25F);
	}

	/**
	 * A NEGATIVE profile is never identity, because inversion alone changes the image. Values up
	 * to 0.001 count as zero, and the tint color is ignored.
	 */
	public boolean isIdentity() {
		return this.mode != Mode.NEGATIVE
			&& this.tintStrength <= 0.001F
			&& this.desaturation <= 0.001F
			&& this.vignette <= 0.001F
			&& this.pulse <= 0.001F;
	}

	public enum Mode {
		NORMAL,
		MUTED,
		NEGATIVE;

		/**
		 * Case-insensitive match against fixed aliases. Null or blank gives NORMAL, and any other
		 * text, including an alias with surrounding spaces, throws IllegalArgumentException.
		 */
		public static Mode parse(String value) {
			if (value == null || value.isBlank() || "normal".equalsIgnoreCase(value)) {
				return NORMAL;
			}
			if ("muted".equalsIgnoreCase(value) || "cinematic".equalsIgnoreCase(value) || "genjutsu".equalsIgnoreCase(value)) {
				return MUTED;
			}
			if ("negative".equalsIgnoreCase(value) || "invert".equalsIgnoreCase(value)) {
				return NEGATIVE;
			}
			throw new IllegalArgumentException("Unknown camera color mode: " + value);
		}
	}
}
