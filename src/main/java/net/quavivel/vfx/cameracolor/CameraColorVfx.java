/*
 * Paints full-screen color effects over the GUI from a CameraColorProfile: an inversion or dark
 * wash for NEGATIVE, a desaturation wash, a tint fill, then a layered vignette. Two standalone
 * effects, an additive radial pulse and a darkening gravity tunnel, share the drawRing mesh
 * builder. Methods that change render state first submit earlier queued GUI draws, then draw, and
 * in a finally block reset depth testing, depth writes, blending and shader color to defaults for
 * later GUI rendering.
 */
package net.quavivel.vfx.cameracolor;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.quavivel.client.vfx.NydoVfxShaderCompatibility;

import org.joml.Matrix4f;

public final class CameraColorVfx {
	private CameraColorVfx() {
	}

	/**
	 * Layer order matters: inversion first so later fills sit on the inverted image, and the
	 * vignette last so it darkens over the tint.
	 */
	public static void render(GuiGraphics graphics, int width, int height, CameraColorProfile profile, float strength, double time) {
		if (graphics == null || profile == null || profile.isIdentity()) {
			return;
		}

		float alpha = Mth.m_14036_(strength, 0.0F, 1.0F);
		if (alpha <= 0.001F) {
			return;
		}

		// Inversion has no partial strength, so below 0.025 it is skipped entirely. With a shader
		// pack active, a translucent dark fill is drawn instead of the logic-op inversion.
		boolean shader = profile.mode() == CameraColorProfile.Mode.NEGATIVE && NydoVfxShaderCompatibility.shaderPackActive();
		if (profile.mode() == CameraColorProfile.Mode.NEGATIVE && alpha >= 0.025F) {
			if (shader) {
				renderShaderSafeNegative(graphics, width, height, alpha);
			} else {
				renderNegative(graphics, width, height);
			}
		}

		// Pulse swings between 0 and profile.pulse with a period of about 48.3 time units
		// (2π/0.13). At the sine's peak, tint 0.20 plus pulse 0.25 gives a tint strength of 0.45.
		float pulse = profile.pulse() <= 0.0F
			? 0.0F
			: (0.5F + 0.5F * (float) Math.sin(time * 0.13D)) * profile.pulse();
		float tintAlpha = alpha * Mth.m_14036_(profile.tintStrength() + pulse, 0.0F, 1.0F);

		// For SHINRA_CHARGE at full strength, MUTED gives dim = 0.78 × 0.30 = 0.234, an alpha byte
		// of 60 on a dark fill. Other modes use a lighter gray at 0.16 scale.
		if (profile.desaturation() > 0.001F) {
			if (profile.mode() == CameraColorProfile.Mode.MUTED) {
				float dim = alpha * profile.desaturation() * 0.30F;
				graphics.m_280509_(0, 0, width, height, argb(dim, 30, 24, 23));
			} else {
				float gray = alpha * profile.desaturation() * 0.16F;
				graphics.m_280509_(0, 0, width, height, argb(gray, 146, 146, 146));
			}
		}

		if (tintAlpha > 0.001F) {
			graphics.m_280509_(
				0,
				0,
				width,
				height,
				argb(
					tintAlpha,
					Math.round(profile.red() * 255.0F),
					Math.round(profile.green() * 255.0F),
					Math.round(profile.blue() * 255.0F)
				)
			);
		}

		renderVignette(graphics, width, height, alpha * profile.vignette());
	}

	/**
	 * INVERT ignores the quad's color and flips every color bit already in the framebuffer. The
	 * finally block sets the op back to COPY before disabling it and re-enables blending, which
	 * later GUI fills rely on.
	 */
	private static void renderNegative(GuiGraphics graphics, int width, int height) {
		graphics.m_280262_();
		Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.disableBlend();
		RenderSystem.setShader(GameRenderer::m_172811_);
		// Invert the framebuffer with a full-screen white quad through an INVERT logic op
		RenderSystem.enableColorLogicOp();
		RenderSystem.logicOp(GlStateManager.LogicOp.INVERT);
		try {
			BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
			buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
			buffer.m_252986_(matrix, 0.0F, height, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
			buffer.m_252986_(matrix, width, height, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
			buffer.m_252986_(matrix, width, 0.0F, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
			buffer.m_252986_(matrix, 0.0F, 0.0F, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
			BufferUploader.m_231202_(buffer.m_231175_());
		} finally {
			RenderSystem.logicOp(GlStateManager.LogicOp.COPY);
			RenderSystem.disableColorLogicOp();
			RenderSystem.depthMask(true);
			RenderSystem.enableDepthTest();
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	/**
	 * Darkens the screen at 36% of alpha instead of inverting it.
	 */
	private static void renderShaderSafeNegative(GuiGraphics graphics, int width, int height, float alpha) {
		graphics.m_280509_(0, 0, width, height, argb(alpha * 0.36F, 11, 13, 18));
	}

	/**
	 * Draws eight rectangular frames stepping inward, with opacity falling from 0.075 to 0.0295 of
	 * strength. At 1920 wide and strength 0.5, edgeX = round(1920 × 0.075) = 144, so frames are 18
	 * px thick at x = 0, 18, 36 and onward. Corner squares get both a horizontal and a vertical
	 * strip.
	 */
	private static void renderVignette(GuiGraphics graphics, int width, int height, float strength) {
		if (strength <= 0.001F) {
			return;
		}
		int edgeX = Math.max(16, Math.round(width * (0.055F + strength * 0.040F)));
		int edgeY = Math.max(12, Math.round(height * (0.075F + strength * 0.050F)));
		for (int layer = 0; layer < 8; layer++) {
			float layerAlpha = strength * (0.075F - layer * 0.0065F);
			int x = layer * edgeX / 8;
			int y = layer * edgeY / 8;
			int dx = Math.max(1, edgeX / 8);
			int dy = Math.max(1, edgeY / 8);
			int color = argb(layerAlpha, 0, 0, 0);
			graphics.m_280509_(x, y, width - x, y + dy, color);
			graphics.m_280509_(x, height - y - dy, width - x, height - y, color);
			graphics.m_280509_(x, y, x + dx, height - y, color);
			graphics.m_280509_(width - x - dx, y, width - x, height - y, color);
		}
	}

	/**
	 * Three rings share one radius but widen as alpha falls (2.35×/0.16, 1.20×/0.30, 0.46×/0.58),
	 * giving a bright core with a halo. The SRC_ALPHA, ONE blend adds color, so overlaps brighten.
	 */
	public static void renderRadialPulse(GuiGraphics graphics, int width, int height, float radius, float thickness, float strength, float red, float green, float blue) {
		if (graphics == null || width <= 0 || height <= 0 || radius <= 0.0F || thickness <= 0.0F || strength <= 0.001F) {
			return;
		}

		graphics.m_280262_();
		Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.enableBlend();
		RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
		RenderSystem.setShader(GameRenderer::m_172811_);
		try {
			drawRing(matrix, width, height, radius, thickness * 2.35F, strength * 0.16F, red, green, blue);
			drawRing(matrix, width, height, radius, thickness * 1.20F, strength * 0.30F, red, green, blue);
			drawRing(matrix, width, height, radius, thickness * 0.46F, strength * 0.58F, red, green, blue);
		} finally {
			RenderSystem.defaultBlendFunc();
			RenderSystem.depthMask(true);
			RenderSystem.enableDepthTest();
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	public static void renderGravityTunnel(GuiGraphics graphics, int width, int height, float progress, float seconds) {
		if (graphics == null || width <= 0 || height <= 0) {
			return;
		}

		// Strength fades in between progress 0.06 and 0.58, so 0.32 gives 0.5. Meanwhile eased
		// progress narrows the aperture from 0.62 to 0.34, and a small sine term makes it breathe.
		float strength = smoothstep(0.06F, 0.58F, progress);
		if (strength <= 0.001F) {
			return;
		}

		float eased = progress * progress * (3.0F - 2.0F * progress);
		float breath = Mth.m_14031_(seconds * 5.5F) * 0.0060F * strength;
		float aperture = Mth.m_14179_(eased, 0.62F, 0.34F) + breath;
		float outerBound = 1.12F;

		graphics.m_280262_();
		Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.enableBlend();
		RenderSystem.setShader(GameRenderer::m_172811_);

		try {
			RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
			// This ring spans exactly from the aperture to 1.12, past the screen corners at about
			// 0.71 in these per-axis units. The two thinner rings darken the aperture's rim.
			drawRing(matrix, width, height, (outerBound + aperture) * 0.5F, outerBound - aperture, strength * 0.160F, 0.00784313726F, 0.00392156863F, 0.01568627451F);
			drawRing(matrix, width, height, aperture + 0.105F, 0.210F, strength * 0.100F, 0.03137254902F, 0.01960784314F, 0.04705882353F);
			drawRing(matrix, width, height, aperture + 0.040F, 0.080F, strength * 0.075F, 0.07058823529F, 0.04313725490F, 0.09411764706F);
		} finally {
			RenderSystem.defaultBlendFunc();
			RenderSystem.depthMask(true);
			RenderSystem.enableDepthTest();
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	/**
	 * The 0.0001 floor on the span keeps equal or reversed edges from dividing by zero.
	 */
	private static float smoothstep(float edge0, float edge1, float value) {
		float t = Mth.m_14036_((value - edge0) / Math.max(0.0001F, edge1 - edge0), 0.0F, 1.0F);
		return t * t * (3.0F - 2.0F * t);
	}

	// Radius and thickness are fractions of the screen size, scaled separately per axis
	private static void drawRing(Matrix4f matrix, int width, int height, float radius, float thickness, float alpha, float red, float green, float blue) {
		// When thickness exceeds twice the radius, the inner edge stops at 0 and the ring becomes
		// a filled disc.
		float inner = Math.max(0.0F, radius - thickness * 0.5F);
		float outer = radius + thickness * 0.5F;
		int r = Mth.m_14045_(Math.round(red * 255.0F), 0, 255);
		int g = Mth.m_14045_(Math.round(green * 255.0F), 0, 255);
		int b = Mth.m_14045_(Math.round(blue * 255.0F), 0, 255);
		int a = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
		float cx = width * 0.5F;
		float cy = height * 0.5F;
		BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
		buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
		// 72 segments of 5 degrees each. Each quad runs outer-start, outer-end, inner-end,
		// inner-start. Radius 0.3 on 1920×1080 traces an ellipse 576 by 324 pixels.
		int segments = 72;
		for (int segment = 0; segment < segments; ++segment) {
			double angle0 = Math.PI * 2.0D * segment / segments;
			double angle1 = Math.PI * 2.0D * (segment + 1) / segments;
			float cos0 = (float) Math.cos(angle0);
			float sin0 = (float) Math.sin(angle0);
			float cos1 = (float) Math.cos(angle1);
			float sin1 = (float) Math.sin(angle1);
			buffer.m_252986_(matrix, cx + cos0 * outer * width, cy + sin0 * outer * height, 0.0F).m_6122_(r, g, b, a).m_5752_();
			buffer.m_252986_(matrix, cx + cos1 * outer * width, cy + sin1 * outer * height, 0.0F).m_6122_(r, g, b, a).m_5752_();
			buffer.m_252986_(matrix, cx + cos1 * inner * width, cy + sin1 * inner * height, 0.0F).m_6122_(r, g, b, a).m_5752_();
			buffer.m_252986_(matrix, cx + cos0 * inner * width, cy + sin0 * inner * height, 0.0F).m_6122_(r, g, b, a).m_5752_();
		}
		BufferUploader.m_231202_(buffer.m_231175_());
	}

	/**
	 * Packs into 0xAARRGGBB. Alpha 0.234 rounds to 60 (0x3C), and each channel is clamped to
	 * 0..255 so overshooting inputs saturate rather than spill into neighboring bytes.
	 */
	private static int argb(float alpha, int red, int green, int blue) {
		int a = Mth.m_14045_(Math.round(alpha * 255.0F), 0, 255);
		return (a << 24)
			| (Mth.m_14045_(red, 0, 255) << 16)
			| (Mth.m_14045_(green, 0, 255) << 8)
			| Mth.m_14045_(blue, 0, 255);
	}
}
