/*
 * Draws the magma ball as a single textured square that always faces the camera and spins in its
 * own plane, sized by the entity's scale. The render method builds the pose, then hands the matrix
 * to quad, which emits four vertices through putVertex. Lighting is fixed to full brightness
 * rather than taken from the world.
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
import net.quavivel.item.ItemYooton;

import org.joml.Matrix4f;

public class RenderMagmaBall extends EntityRenderer<ItemYooton.EntityMagmaBall> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/magmaball.png");

	public RenderMagmaBall(EntityRendererProvider.Context context) {
		super(context);
		// Shadow radius of 0.1 keeps the ground shadow small under the ball.
		f_114477_ = 0.1F;
	}

	@Override
	public void m_7392_(ItemYooton.EntityMagmaBall entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
		float scale = entity.getEntityScale();
		pose.m_85836_();
		// The quad spans -0.5 to 0.5 before scaling, so lifting by half the scale puts its bottom
		// edge at the entity's feet; with scale 2 it is raised 1 block and spans 0 to 2.
		pose.m_85837_(0, 0.5 * scale, 0);
		pose.m_85841_(scale, scale, scale);
		// Copying the camera's orientation turns the quad to face the viewer; the 180 degree Y
		// turn that follows flips its front side toward the camera.
		pose.m_252781_(f_114476_.m_253208_());
		pose.m_252781_(Axis.f_252436_.m_252977_(180));
		// Spins 9 degrees per tick around the view axis, so a full turn takes 40 ticks; at tick 10
		// with partialTicks 0.5 the angle is 94.5 degrees.
		pose.m_252781_(Axis.f_252403_.m_252977_(9f * (partialTicks + (float) entity.f_19797_)));
		VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(TEXTURE));
		// The matrix is read after every transform so the vertices pick up translation, scale and
		// all three rotations.
		Matrix4f matrix = pose.m_85850_().m_252922_();
		quad(vc, pose, matrix);
		// Popping here restores the shared pose stack before the base renderer uses it.
		pose.m_85849_();
		super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
	}

	private static void quad(VertexConsumer vc, PoseStack pose, Matrix4f matrix) {
		// Vertices go counter-clockwise from bottom-left; the bottom pair takes v=1 and the top
		// pair v=0, so the image appears upright.
		putVertex(vc, pose, matrix, -0.5f, -0.5f, 0, 0, 1);
		putVertex(vc, pose, matrix, 0.5f, -0.5f, 0, 1, 1);
		putVertex(vc, pose, matrix, 0.5f, 0.5f, 0, 1, 0);
		putVertex(vc, pose, matrix, -0.5f, 0.5f, 0, 0, 0);
	}

	private static void putVertex(VertexConsumer vc, PoseStack pose, Matrix4f matrix, float x, float y, float z, float u, float v) {
		// Ignores the packed world light and writes 15728880 (the same value as 0xF000F0), full
		// brightness, so the ball glows in darkness; the normal points straight up.
		vc.m_252986_(matrix, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
				.m_252939_(pose.m_85850_().m_252943_(), 0, 1, 0).m_5752_();
	}

	@Override
	public ResourceLocation m_5478_(ItemYooton.EntityMagmaBall entity) {
		return TEXTURE;
	}
}
