/*
 * Draws the entity as one flat quad, textured with a single cell of an 8 by 8 particle sheet and
 * tinted by the entity's packed ARGB colour. Each frame, m_7392_ reads the entity's colour, sheet
 * cell and scale. It turns the pose to the rotation taken from f_114476_ plus a 180 degree turn,
 * then scales it. It then passes all four corners through vertex with one shared matrix.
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
import net.quavivel.entity.EntityQuicklime;

import org.joml.Matrix4f;

public class RenderQuicklime extends EntityRenderer<EntityQuicklime.EC> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/particles.png");
	/**
	 * Width of one sheet cell in texture coordinates: 0.125 splits the sheet into 8 cells per
	 * axis, so frame indices 0 to 7 land inside the texture.
	 */
	private static final float CELL = 0.125F;

	public RenderQuicklime(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.0F;
	}

	@Override
	public void m_7392_(EntityQuicklime.EC entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		int color = entity.getColorInt();
		// Colour is unpacked as ARGB: for example 0x80FF4000 gives a 128, r 255, g 64, b 0.
		int a = (color >>> 24) & 0xFF;
		// Fully transparent particles are not drawn at all.
		if(a <= 0) {
			return;
		}

		int frameU = entity.getParticleTextureU();
		int frameV = entity.getParticleTextureV();
		// Example: frameU 3 and frameV 1 give u from 0.375 to 0.5 and v from 0.125 to 0.25.
		float u0 = frameU * CELL;
		float u1 = u0 + CELL;
		float v0 = frameV * CELL;
		float v1 = v0 + CELL;
		int r = (color >>> 16) & 0xFF;
		int g = (color >>> 8) & 0xFF;
		int b = color & 0xFF;

		poseStack.m_85836_();
		poseStack.m_252781_(this.f_114476_.m_253208_());
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
		poseStack.m_85841_(entity.getScale(), entity.getScale(), entity.getScale());
		VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
		Matrix4f matrix = poseStack.m_85850_().m_252922_();
		// Camera-facing 0.2 x 0.2 quad showing one cell of the particle sheet.
		vertex(vc, matrix, -0.1F, 0.0F, 0.0F, u0, v1, packedLight, r, g, b, a);
		// The bottom corners take v1 and the top corners take v0, so the cell is mapped the right
		// way up onto the quad.
		vertex(vc, matrix, 0.1F, 0.0F, 0.0F, u1, v1, packedLight, r, g, b, a);
		vertex(vc, matrix, 0.1F, 0.2F, 0.0F, u1, v0, packedLight, r, g, b, a);
		vertex(vc, matrix, -0.1F, 0.2F, 0.0F, u0, v0, packedLight, r, g, b, a);
		// Restores the pose so the rotation and scale do not carry over to anything drawn next
		// with the same stack.
		poseStack.m_85849_();
	}

	private static void vertex(VertexConsumer vc, Matrix4f matrix, float x, float y, float z, float u, float v, int light, int r, int g, int b, int a) {
		// Every corner gets the fixed normal (0, 1, 0) and the constant OverlayTexture.f_118083_,
		// so only position, uv, light and colour differ between corners.
		vc.m_252986_(matrix, x, y, z).m_6122_(r, g, b, a).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
	}

	@Override
	public ResourceLocation m_5478_(EntityQuicklime.EC entity) {
		return TEXTURE;
	}
}
