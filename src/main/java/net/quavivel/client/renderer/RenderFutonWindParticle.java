/*
 * Draws one wind particle entity as a small textured square that is turned toward the camera. The
 * tint and its alpha come from the entity's packed ARGB color. The picture is a cell of the shared
 * particle sheet chosen by the entity's cell coordinates, and the square is scaled by the entity's
 * particle scale.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityFutonGreatBreakthrough;

import org.joml.Matrix4f;

public class RenderFutonWindParticle extends EntityRenderer<EntityFutonGreatBreakthrough.EntityWindParticle> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/particles.png");
	/**
	 * Width and height of one sheet cell in texture coordinates, one eighth of the sheet.
	 */
	private static final float CELL = 0.125F;

	public RenderFutonWindParticle(EntityRendererProvider.Context context) {
		super(context);
		// A shadow radius of zero keeps the particle from casting a ground shadow.
		this.f_114477_ = 0.0F;
	}

	@Override
	public void m_7392_(EntityFutonGreatBreakthrough.EntityWindParticle entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		int color = entity.getParticleColor();
		float alpha = ((color >>> 24) & 0xFF) / 255.0F;
		// A fully transparent color draws nothing, so the method returns before the pose stack or
		// buffer is touched.
		if (alpha <= 0.0F) {
			return;
		}

		int u = entity.getParticleTextureU();
		int v = entity.getParticleTextureV();
		// Cell coordinates are scaled by CELL, so cell (3, 5) maps to u 0.375 to 0.5 and v 0.625
		// to 0.75.
		float u0 = u * CELL;
		float u1 = u0 + CELL;
		float v0 = v * CELL;
		float v1 = v0 + CELL;
		int r = (color >>> 16) & 0xFF;
		int g = (color >>> 8) & 0xFF;
		int b = color & 0xFF;
		int a = (color >>> 24) & 0xFF;

		poseStack.m_85836_();
		// Rotating by the camera orientation turns the quad toward the viewer; the half turn about
		// the vertical axis and then the scale are applied on top of it.
		poseStack.m_252781_(this.f_114476_.m_253208_());
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
		poseStack.m_85841_(entity.getParticleScale(), entity.getParticleScale(), entity.getParticleScale());

		VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
		Matrix4f matrix = poseStack.m_85850_().m_252922_();
		// Before scaling, the quad is 0.2 wide, centered on x, and rises from y 0 to 0.2. The
		// bottom corners take v1 and the top corners v0, so the cell's top edge appears at the
		// top.
		vertex(vc, matrix, -0.10F, 0.00F, 0.0F, u0, v1, packedLight, r, g, b, a);
		vertex(vc, matrix,  0.10F, 0.00F, 0.0F, u1, v1, packedLight, r, g, b, a);
		vertex(vc, matrix,  0.10F, 0.20F, 0.0F, u1, v0, packedLight, r, g, b, a);
		vertex(vc, matrix, -0.10F, 0.20F, 0.0F, u0, v0, packedLight, r, g, b, a);
		// Popping restores the pose so the billboard rotation and scale do not reach later
		// drawing.
		poseStack.m_85849_();
	}

	/**
	 * Writes one corner: a position moved by the matrix, the tint, the cell coordinates, no
	 * overlay, the given light and a fixed upward normal. The vertex is then closed.
	 */
	private static void vertex(VertexConsumer vc, Matrix4f matrix, float x, float y, float z, float u, float v, int packedLight, int r, int g, int b, int a) {
		vc.m_252986_(matrix, x, y, z)
				.m_6122_(r, g, b, a)
				.m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(packedLight)
				.m_5601_(0.0F, 1.0F, 0.0F)
				.m_5752_();
	}

	@Override
	public ResourceLocation m_5478_(EntityFutonGreatBreakthrough.EntityWindParticle entity) {
		return TEXTURE;
	}
}
