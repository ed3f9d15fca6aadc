/*
 * Draws a radial selection wheel for a GUI screen. It builds a ring of pie segments, slot plates
 * around an orbit, a centre plate, and centred items, textures and labels. The shape helpers
 * (disc, arc, gradRing, pieArc) add coloured triangles to one BufferBuilder, so callers open it
 * with begin, call any of the BufferBuilder-taking draw methods, then flush with end.
 * radialAngleFor, radialSlotX/Y and pieArc use x = cos, y = sin, while slotX/Y, disc and gradRing
 * measure from the top going clockwise with x = sin, y = -cos. Angles passed to drawSegment must
 * follow the second convention. The class has only a private constructor and static members.
 */
package net.quavivel.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class RadialScrollSkin {
	private RadialScrollSkin() {
	}

	public static final ResourceLocation RADIAL_WHEEL_TEXTURE = new ResourceLocation("quavivel", "textures/gui/radial_scroll_wheel.png");

	/**
	 * The texture is drawn at this full size, as both region and sheet size, so it is never
	 * scaled.
	 */
	public static final int WHEEL_TEXTURE_SIZE = 256;

	/**
	 * Equals 128, the offset subtracted from the wheel centre to get the texture's top-left
	 * corner.
	 */
	public static final float WHEEL_TEXTURE_CENTER = WHEEL_TEXTURE_SIZE / 2.0F;

	public static final float WHEEL_INNER_RADIUS = 30.0F;

	public static final float WHEEL_OUTER_RADIUS = 60.0F;

	/**
	 * Lies halfway between the inner radius (30) and the outer radius (60), so slot centres sit
	 * mid-ring.
	 */
	public static final float WHEEL_SLOT_RADIUS = 45.0F /* ← tamaño orbita */ ;

	/**
	 * ARGB with alpha 0x3F; drawSegmentedWheel gives each segment this colour or the hover colour
	 * below.
	 */
	public static final int RADIAL_BACKGROUND_COLOR = 0x3F000000;

	public static final int RADIAL_BACKGROUND_HOVER_COLOR = 0x3FFFFFFF;

	private static final double RADIAL_TWO_PI = Math.PI * 2.0D;

	/**
	 * Largest angle in radians that one pieArc section may span; a quarter-turn segment of about
	 * 1.5708 needs ceil(226.2) = 227 sections.
	 */
	private static final float RADIAL_PRECISION = 0.0069444445F;

	/**
	 * Packed as ARGB with a full 0xff alpha byte, like the colours below.
	 */
	public static final int INK = 0xff17120e;

	public static final int PAPER = 0xffe8c985;

	public static final int PAPER_DARK = 0xff9e6a30;

	public static final int GOLD = 0xffffd06b;

	public static final int RED = 0xffe76852;

	public static final int BLUE = 0xff62a8ff;

	/**
	 * drawSlotPlate and drawSegment switch on this; NORMAL falls to their default branch.
	 */
	public enum SegmentTone {
		NORMAL, HOVERED, SELECTED, DISABLED, EMPTY, INVALID
	}

	public static void drawWheelTexture(GuiGraphics graphics, float cx, float cy) {
		// Blend is enabled and the shader colour is reset to white, so the texture's alpha applies
		// and no earlier tint carries over.
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		// The top-left corner is the centre minus 128, rounded to whole pixels; cx = 200.4 gives x
		// = round(72.4) = 72.
		graphics.m_280163_(RADIAL_WHEEL_TEXTURE, Math.round(cx - WHEEL_TEXTURE_CENTER), Math.round(cy - WHEEL_TEXTURE_CENTER), 0.0F, 0.0F, WHEEL_TEXTURE_SIZE, WHEEL_TEXTURE_SIZE, WHEEL_TEXTURE_SIZE, WHEEL_TEXTURE_SIZE);
	}

	public static void drawSegmentedWheel(GuiGraphics graphics, float cx, float cy, int itemCount, int hovered, float partialTick) {
		// Returning before begin means no buffer is opened for an empty wheel.
		if (itemCount <= 0) {
			return;
		}
		Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
		BufferBuilder bb = begin(graphics);
		for (int i = 0; i < itemCount; i++) {
			// Each segment spans half a slot either side of its index; with 4 items, index 0 runs
			// from 1.25π to 1.75π, centred on 1.5π, the top.
			float start = (float) radialAngleFor((double) i - 0.5D, itemCount);
			float end = (float) radialAngleFor((double) i + 0.5D, itemCount);
			// A hovered value matching no index (such as -1) leaves every segment in the
			// background colour; hoverState is only 0 or 1, so the lerp yields exactly one of the
			// two colours.
			float hoverState = i == hovered ? 1.0F : 0.0F;
			int color = lerpArgb(hoverState, RADIAL_BACKGROUND_COLOR, RADIAL_BACKGROUND_HOVER_COLOR);
			float radiusExpand = 4.0F * hoverState;
			pieArc(bb, matrix, cx, cy, WHEEL_INNER_RADIUS, WHEEL_OUTER_RADIUS + radiusExpand, start, end, color);
		}
		end(bb);
	}

	// Angle of a slot index, offset so that index 0 sits at the top of the wheel
	public static double radialAngleFor(double index, int itemCount) {
		// With 4 items, index 0 gives 1.5π (cos 0, sin -1, above the centre) and index 1 gives 2π
		// (right of it), so indices advance clockwise. A non-positive count returns 0 instead of
		// dividing by zero.
		if (itemCount <= 0) {
			return 0.0D;
		}
		return (index / (double) itemCount + 0.25D) * RADIAL_TWO_PI + Math.PI;
	}

	public static float radialSlotX(float cx, int index, int itemCount) {
		// Paired with radialSlotY, this places a slot centre on the 45 orbit; 4 items, index 0
		// gives (cx, cy - 45).
		return cx + (float) Math.cos(radialAngleFor(index, itemCount)) * WHEEL_SLOT_RADIUS;
	}

	public static float radialSlotY(float cy, int index, int itemCount) {
		return cy + (float) Math.sin(radialAngleFor(index, itemCount)) * WHEEL_SLOT_RADIUS;
	}

	public static float slotX(float cx, double angle) {
		// Takes an angle in the top-clockwise convention: 0 gives (cx, cy - 45) and π/2 gives (cx
		// + 45, cy).
		return cx + (float) Math.sin(angle) * WHEEL_SLOT_RADIUS;
	}

	public static float slotY(float cy, double angle) {
		return cy - (float) Math.cos(angle) * WHEEL_SLOT_RADIUS;
	}

	public static void drawSlotPlate(BufferBuilder bb, Matrix4f m, float x, float y, SegmentTone tone, boolean hovered, boolean selected) {
		// Hovered (23) outranks selected (21.5), else 20; the flags are independent of tone.
		float r = hovered ? 23.0F : selected ? 21.5F : 20.0F;
		switch (tone) {
		// Each tone draws a filled disc, then a ring over its edge; HOVERED first adds a wider
		// translucent glow that the later shapes overlay.
		case HOVERED -> {
			disc(bb, m, x, y, r + 5.5F, 32, 0xff, 0xae, 0x36, 0x3e);
			disc(bb, m, x, y, r + 1.5F, 32, 0x1e, 0x36, 0x69, 0xe2);
			arc(bb, m, x, y, r - 1.5F, r + 2.0F, 0.0D, RADIAL_TWO_PI, 32, 0xff, 0xd2, 0x5d, 0xf6);
		}
		case SELECTED -> {
			disc(bb, m, x, y, r + 3.5F, 32, 0x1e, 0x49, 0x8f, 0xe1);
			arc(bb, m, x, y, r - 1.0F, r + 1.7F, 0.0D, RADIAL_TWO_PI, 32, 0x88, 0xca, 0xff, 0xe2);
		}
		case DISABLED -> {
			disc(bb, m, x, y, r + 1.0F, 28, 0x10, 0x14, 0x20, 0x80);
			arc(bb, m, x, y, r - 1.5F, r + 1.0F, 0.0D, RADIAL_TWO_PI, 28, 0x66, 0x70, 0x86, 0x7c);
		}
		case EMPTY -> {
			disc(bb, m, x, y, r + 1.0F, 28, 0x14, 0x26, 0x4b, 0x96);
			arc(bb, m, x, y, r - 1.4F, r + 1.0F, 0.0D, RADIAL_TWO_PI, 28, 0x5a, 0x9b, 0xf0, 0x7a);
		}
		case INVALID -> {
			disc(bb, m, x, y, r + 1.0F, 28, 0x58, 0x1d, 0x20, 0x9a);
			arc(bb, m, x, y, r - 1.4F, r + 1.0F, 0.0D, RADIAL_TWO_PI, 28, 0xeb, 0x5f, 0x52, 0x9a);
		}
		default -> {
			disc(bb, m, x, y, r + 1.0F, 28, 0x11, 0x26, 0x52, 0xb0);
			arc(bb, m, x, y, r - 1.4F, r + 1.0F, 0.0D, RADIAL_TWO_PI, 28, 0x5c, 0xa5, 0xfa, 0x8a);
		}
		}
		// An outer ring from r + 2.5 to r + 5 marks selection, except when the tone is HOVERED;
		// for a selected, unhovered plate r = 21.5, so it spans 24 to 26.5.
		if (selected && tone != SegmentTone.HOVERED) {
			arc(bb, m, x, y, r + 2.5F, r + 5.0F, 0.0D, RADIAL_TWO_PI, 34, 0xff, 0xcd, 0x60, 0xd2);
		}
	}

	public static void drawCenterPlate(BufferBuilder bb, Matrix4f m, float cx, float cy, boolean warning) {
		// Radii derive from the outer radius 60: a disc of 36, a ring from 36 to 39 whose colour
		// changes with warning, and an inner ring from 29 to 31.
		disc(bb, m, cx, cy, WHEEL_OUTER_RADIUS - 24.0F, 48, 0x03, 0x07, 0x15, 0xe2);
		arc(bb, m, cx, cy, WHEEL_OUTER_RADIUS - 24.0F, WHEEL_OUTER_RADIUS - 21.0F, 0.0D, RADIAL_TWO_PI, 56, warning ? 0xff : 0x61, warning ? 0x73 : 0xb2, warning ? 0x5b : 0xff, 0xda);
		arc(bb, m, cx, cy, WHEEL_OUTER_RADIUS - 31.0F, WHEEL_OUTER_RADIUS - 29.0F, 0.0D, RADIAL_TWO_PI, 48, 0x2a, 0x5e, 0xac, 0x96);
	}

	public static void drawWheelHint(GuiGraphics graphics, net.minecraft.client.gui.Font font, String text, float cx, float cy, int color) {
		// The text is cut to width 160 and placed 74 below the centre (60 + 14), on a plate scaled
		// by 1.05.
		drawTextPlate(graphics, font, trim(font, text, 160), cx, cy + WHEEL_OUTER_RADIUS + 14.0F, color, 1.05F);
	}

	public static String compactLabel(net.minecraft.client.gui.Font font, String value, int maxWidth) {
		// Null becomes empty, and every occurrence of the two words is removed wherever it appears
		// before whitespace is trimmed. The result is cut only if it is still wider than maxWidth.
		String cleaned = value == null ? "" : value.replace("Jutsu", "").replace("Technique", "").trim();
		if (font.m_92895_(cleaned) <= maxWidth) {
			return cleaned;
		}
		return trim(font, cleaned, maxWidth);
	}

	public static BufferBuilder begin(GuiGraphics graphics) {
		// The depth test stays off while the triangles are drawn and end turns it back on;
		// blending makes the alpha channels apply.
		RenderSystem.disableDepthTest();
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.setShader(GameRenderer::m_172811_);
		BufferBuilder bb = Tesselator.m_85913_().m_85915_();
		// TRIANGLES mode means every helper must emit vertices in groups of three.
		bb.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
		return bb;
	}

	public static void end(BufferBuilder bb) {
		// Must follow exactly one begin; it draws everything collected since then and restores the
		// depth test.
		BufferUploader.m_231202_(bb.m_231175_());
		RenderSystem.enableDepthTest();
	}

	public static void drawBackdrop(BufferBuilder bb, Matrix4f m, float cx, float cy, float innerRadius, float outerRadius) {
		// Layers are drawn back to front; with inner 30 and outer 60 they are a shadow disc of 91,
		// a band from 18 to 82 fading outward (alpha 0xb2 to 0x5c), and rims at 78–81 and 20–23.
		disc(bb, m, cx, cy, outerRadius + 31.0F, 96, 0x04, 0x04, 0x06, 0x54);
		gradRing(bb, m, cx, cy, innerRadius - 12.0F, outerRadius + 22.0F, 0.0D, RADIAL_TWO_PI, 96, 0x0d, 0x0a, 0x08, 0xb2, 0x07, 0x07, 0x0b, 0x5c);
		arc(bb, m, cx, cy, outerRadius + 18.0F, outerRadius + 21.0F, 0.0D, RADIAL_TWO_PI, 96, 0x52, 0x35, 0x19, 0xb4);
		arc(bb, m, cx, cy, innerRadius - 10.0F, innerRadius - 7.0F, 0.0D, RADIAL_TWO_PI, 80, 0x1f, 0x16, 0x0e, 0xcd);
	}

	public static void drawSegment(BufferBuilder bb, Matrix4f m, float cx, float cy, float innerRadius, float outerRadius, double startAngle, double endAngle, SegmentTone tone, float lift) {
		int[] inner;
		int[] outer;
		int alpha;
		// Tone picks an inner-edge colour, an outer-edge colour and one alpha shared by both.
		switch (tone) {
		case HOVERED -> {
			inner = rgb(0xb0, 0x5b, 0x1f);
			outer = rgb(0xff, 0xcd, 0x5f);
			alpha = 0xf7;
		}
		case SELECTED -> {
			inner = rgb(0x23, 0x2e, 0x40);
			outer = rgb(0x53, 0x84, 0xbe);
			alpha = 0xee;
		}
		case DISABLED -> {
			inner = rgb(0x2a, 0x26, 0x22);
			outer = rgb(0x48, 0x42, 0x3a);
			alpha = 0x78;
		}
		case EMPTY -> {
			inner = rgb(0x26, 0x22, 0x1e);
			outer = rgb(0x5b, 0x4e, 0x3e);
			alpha = 0xa6;
		}
		case INVALID -> {
			inner = rgb(0x49, 0x23, 0x20);
			outer = rgb(0x91, 0x3e, 0x34);
			alpha = 0x82;
		}
		default -> {
			inner = rgb(0x4c, 0x37, 0x24);
			outer = rgb(0x96, 0x68, 0x33);
			alpha = 0xd6;
		}
		}
		// Lift moves the inner edge in 2.2 times as far as the outer edge moves out, with a floor
		// of 6. Inner 30, outer 60 and lift 4 give 21.2 to 64, while lift 12 would give 3.6,
		// clamped to 6.
		float r0 = Math.max(6.0F, innerRadius - lift * 2.2F);
		float r1 = outerRadius + lift;
		// Always 14 steps regardless of span, so wider segments get coarser curved edges.
		gradRing(bb, m, cx, cy, r0, r1, startAngle, endAngle, 14, inner[0], inner[1], inner[2], alpha, outer[0], outer[1], outer[2], alpha);
		// A 2.6-thick rim on the outer edge takes its colour from HOVERED, SELECTED or any other
		// tone; only DISABLED lowers its alpha.
		arc(bb, m, cx, cy, r1 - 2.6F, r1, startAngle, endAngle, 14, tone == SegmentTone.HOVERED ? 0xff : tone == SegmentTone.SELECTED ? 0x96 : 0xdc, tone == SegmentTone.HOVERED ? 0xe1 : tone == SegmentTone.SELECTED ? 0xbe : 0xaa, tone == SegmentTone.HOVERED ? 0x7e : tone == SegmentTone.SELECTED ? 0xf5 : 0x5c, tone == SegmentTone.DISABLED ? 0x58 : 0xcd);
		arc(bb, m, cx, cy, r0, r0 + 2.0F, startAngle, endAngle, 14, 0x0d, 0x0a, 0x08, tone == SegmentTone.DISABLED ? 0x6c : 0xbc);
	}

	public static void drawCenterSeal(BufferBuilder bb, Matrix4f m, float cx, float cy, float innerRadius, boolean warning) {
		// With innerRadius 30 this gives a disc of 27, a band from 1 to 26, a bright ring at 25–28
		// and a dark ring at 0–2; warning recolours the band's outer edge and the bright ring.
		disc(bb, m, cx, cy, innerRadius - 3.0F, 56, 0x0f, 0x0b, 0x08, 0xeb);
		gradRing(bb, m, cx, cy, innerRadius - 29.0F, innerRadius - 4.0F, 0.0D, RADIAL_TWO_PI, 64, 0x2c, 0x1c, 0x10, 0xe2, warning ? 0x9c : 0x5b, warning ? 0x34 : 0x40, warning ? 0x2a : 0x25, 0xd6);
		arc(bb, m, cx, cy, innerRadius - 5.0F, innerRadius - 2.0F, 0.0D, RADIAL_TWO_PI, 72, warning ? 0xee : 0xf4, warning ? 0x6f : 0xbe, warning ? 0x54 : 0x5b, 0xee);
		arc(bb, m, cx, cy, innerRadius - 30.0F, innerRadius - 28.0F, 0.0D, RADIAL_TWO_PI, 72, 0x1e, 0x16, 0x0e, 0xe6);
	}

	public static void drawSmallSeal(BufferBuilder bb, Matrix4f m, float cx, float cy, float radius, int r, int g, int b, int a) {
		// A dark disc 1.3 larger sits behind the fill and a rim is drawn over it; Math.min caps
		// alpha only from above.
		disc(bb, m, cx, cy, radius + 1.3F, 24, 0x13, 0x0d, 0x07, Math.min(255, a));
		disc(bb, m, cx, cy, radius, 24, r, g, b, a);
		arc(bb, m, cx, cy, radius - 1.3F, radius, 0.0D, RADIAL_TWO_PI, 24, 0xff, 0xe7, 0x7e, Math.min(255, a));
	}

	public static float hoverScale() {
		// Pulses between 1.105 and 1.155 with a period of about 597 ms (2π × 95), driven by the
		// wall clock rather than game ticks.
		long now = System.currentTimeMillis();
		return 1.13F + (float) Math.sin((double) now / 95.0D) * 0.025F;
	}

	public static void renderCenteredItem(GuiGraphics graphics, ItemStack stack, float cx, float cy, float scale) {
		graphics.m_280168_().m_85836_();
		// Depth values rise from textures (170) to items (180) to text (210); z scale stays 1.
		graphics.m_280168_().m_252880_(cx, cy, 180.0F);
		graphics.m_280168_().m_85841_(scale, scale, 1.0F);
		// The -8 offset puts the middle of a 16-pixel item on the translated origin, so scaling
		// grows it about its centre.
		graphics.m_280480_(stack, -8, -8);
		graphics.m_280168_().m_85849_();
	}

	public static void blitCentered(GuiGraphics graphics, ResourceLocation texture, float cx, float cy, int width, int height, float scale) {
		graphics.m_280168_().m_85836_();
		graphics.m_280168_().m_252880_(cx, cy, 170.0F);
		graphics.m_280168_().m_85841_(scale, scale, 1.0F);
		// -width / 2 is integer division, so an odd width such as 17 gives -8 and sits half a
		// pixel off-centre.
		graphics.m_280163_(texture, -width / 2, -height / 2, 0.0F, 0.0F, width, height, width, height);
		graphics.m_280168_().m_85849_();
	}

	public static void drawCenteredText(GuiGraphics graphics, net.minecraft.client.gui.Font font, String text, float cx, float y, int color, boolean shadow, float scale) {
		graphics.m_280168_().m_85836_();
		graphics.m_280168_().m_252880_(cx, y, 210.0F);
		graphics.m_280168_().m_85841_(scale, scale, 1.0F);
		// The text is shifted left by half its width before scaling, so it stays centred at (cx,
		// y) at any scale.
		graphics.m_280056_(font, text, -font.m_92895_(text) / 2, 0, color, shadow);
		graphics.m_280168_().m_85849_();
	}

	public static void drawTextPlate(GuiGraphics graphics, net.minecraft.client.gui.Font font, String text, float cx, float y, int color, float scale) {
		int w = font.m_92895_(text);
		// The plate adds 4 units of padding per side; w = 40 at scale 1.05 gives plateW =
		// round(50.4) = 50 and plateH = round(13.65) = 14, starting 3.15 above y.
		int plateW = Math.round((w + 8) * scale);
		int plateH = Math.round(13.0F * scale);
		graphics.m_280509_(Math.round(cx - plateW / 2.0F), Math.round(y - 3.0F * scale), Math.round(cx + plateW / 2.0F), Math.round(y - 3.0F * scale + plateH), 0xa8100b07);
		drawCenteredText(graphics, font, text, cx, y, color, true, scale);
	}

	public static String trim(net.minecraft.client.gui.Font font, String value, int maxWidth) {
		// The result may be narrower than maxWidth; whitespace left at the cut is removed.
		return font.m_92834_(value, maxWidth).trim();
	}

	private static int[] rgb(int r, int g, int b) {
		return new int[] { r, g, b };
	}

	private static int lerpArgb(float amount, int from, int to) {
		// Amount is clamped to 0..1 and each channel is blended separately; halfway between
		// 0x3F000000 and 0x3FFFFFFF gives 0x3F808080, since 127.5 rounds up to 128.
		amount = Math.max(0.0F, Math.min(1.0F, amount));
		int fa = (from >>> 24) & 255;
		int fr = (from >>> 16) & 255;
		int fg = (from >>> 8) & 255;
		int fb = from & 255;
		int ta = (to >>> 24) & 255;
		int tr = (to >>> 16) & 255;
		int tg = (to >>> 8) & 255;
		int tb = to & 255;
		int a = Math.round(fa + (ta - fa) * amount);
		int r = Math.round(fr + (tr - fr) * amount);
		int g = Math.round(fg + (tg - fg) * amount);
		int b = Math.round(fb + (tb - fb) * amount);
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	private static void pieArc(BufferBuilder bb, Matrix4f m, float cx, float cy, float radiusIn, float radiusOut, float startAngle, float endAngle, int color) {
		float angle = endAngle - startAngle;
		// At least one section is drawn, so a zero or negative span still emits one quad.
		int sections = Math.max(1, (int) Math.ceil(angle / RADIAL_PRECISION));
		float slice = angle / sections;
		int a = (color >>> 24) & 255;
		int r = (color >>> 16) & 255;
		int g = (color >>> 8) & 255;
		int b = color & 255;
		for (int i = 0; i < sections; i++) {
			float angle1 = startAngle + i * slice;
			float angle2 = startAngle + (i + 1) * slice;
			float pos1InX = cx + radiusIn * (float) Math.cos((double) angle1);
			float pos1InY = cy + radiusIn * (float) Math.sin((double) angle1);
			float pos1OutX = cx + radiusOut * (float) Math.cos((double) angle1);
			float pos1OutY = cy + radiusOut * (float) Math.sin((double) angle1);
			float pos2OutX = cx + radiusOut * (float) Math.cos((double) angle2);
			float pos2OutY = cy + radiusOut * (float) Math.sin((double) angle2);
			float pos2InX = cx + radiusIn * (float) Math.cos((double) angle2);
			float pos2InY = cy + radiusIn * (float) Math.sin((double) angle2);
			// Each section is a quad split into two triangles: outer1, inner1, inner2 and outer1,
			// inner2, outer2.
			bb.m_252986_(m, pos1OutX, pos1OutY, 0.0F).m_6122_(r, g, b, a).m_5752_();
			bb.m_252986_(m, pos1InX, pos1InY, 0.0F).m_6122_(r, g, b, a).m_5752_();
			bb.m_252986_(m, pos2InX, pos2InY, 0.0F).m_6122_(r, g, b, a).m_5752_();
			bb.m_252986_(m, pos1OutX, pos1OutY, 0.0F).m_6122_(r, g, b, a).m_5752_();
			bb.m_252986_(m, pos2InX, pos2InY, 0.0F).m_6122_(r, g, b, a).m_5752_();
			bb.m_252986_(m, pos2OutX, pos2OutY, 0.0F).m_6122_(r, g, b, a).m_5752_();
		}
	}

	private static void gradRing(BufferBuilder bb, Matrix4f m, float cx, float cy, float r0, float r1, double a0, double a1, int steps, int ri, int gi, int bi, int ai, int ro, int go, int bo, int ao) {
		for (int k = 0; k < steps; k++) {
			// The span is divided evenly into steps; steps of 0 emits nothing.
			double t0 = a0 + (a1 - a0) * k / steps;
			double t1 = a0 + (a1 - a0) * (k + 1) / steps;
			float s0 = (float) Math.sin(t0), c0 = (float) Math.cos(t0);
			float s1 = (float) Math.sin(t1), c1 = (float) Math.cos(t1);
			float i0x = cx + s0 * r0, i0y = cy - c0 * r0;
			float i1x = cx + s1 * r0, i1y = cy - c1 * r0;
			float o0x = cx + s0 * r1, o0y = cy - c0 * r1;
			float o1x = cx + s1 * r1, o1y = cy - c1 * r1;
			// Inner vertices take the inner colour and outer vertices the outer colour, so the
			// colour blends across the band.
			bb.m_252986_(m, i0x, i0y, 0.0F).m_6122_(ri, gi, bi, ai).m_5752_();
			bb.m_252986_(m, o0x, o0y, 0.0F).m_6122_(ro, go, bo, ao).m_5752_();
			bb.m_252986_(m, o1x, o1y, 0.0F).m_6122_(ro, go, bo, ao).m_5752_();
			bb.m_252986_(m, i0x, i0y, 0.0F).m_6122_(ri, gi, bi, ai).m_5752_();
			bb.m_252986_(m, o1x, o1y, 0.0F).m_6122_(ro, go, bo, ao).m_5752_();
			bb.m_252986_(m, i1x, i1y, 0.0F).m_6122_(ri, gi, bi, ai).m_5752_();
		}
	}

	private static void arc(BufferBuilder bb, Matrix4f m, float cx, float cy, float r0, float r1, double a0, double a1, int steps, int r, int g, int b, int a) {
		// An arc is a gradRing whose inner and outer colours are the same.
		gradRing(bb, m, cx, cy, r0, r1, a0, a1, steps, r, g, b, a, r, g, b, a);
	}

	private static void disc(BufferBuilder bb, Matrix4f m, float cx, float cy, float rad, int steps, int r, int g, int b, int a) {
		// Emits a fan of steps triangles from the centre; steps of 0 draws nothing.
		for (int k = 0; k < steps; k++) {
			double t0 = RADIAL_TWO_PI * k / steps;
			double t1 = RADIAL_TWO_PI * (k + 1) / steps;
			bb.m_252986_(m, cx, cy, 0.0F).m_6122_(r, g, b, a).m_5752_();
			bb.m_252986_(m, cx + (float) Math.sin(t0) * rad, cy - (float) Math.cos(t0) * rad, 0.0F).m_6122_(r, g, b, a).m_5752_();
			bb.m_252986_(m, cx + (float) Math.sin(t1) * rad, cy - (float) Math.cos(t1) * rad, 0.0F).m_6122_(r, g, b, a).m_5752_();
		}
	}
}
