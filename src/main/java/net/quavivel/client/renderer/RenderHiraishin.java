/*
 * Draws two textured quads for each EntityHiraishin.EC. The first is a flat formula quad placed at
 * markerPosition and turned by markerYaw and markerPitch. The second is a kunai icon floating
 * above the entity returned by getTarget or, when there is none, a fixed height above this entity.
 * Both share an age-based alpha that grows from 0 to 1 over the first 40 ticks. Both are emitted
 * through the static vertex helper. The formula pose is popped before the icon is drawn, so the
 * icon's offsets start again from this entity's own render origin.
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityHiraishin;

import org.joml.Matrix4f;

public class RenderHiraishin extends EntityRenderer<EntityHiraishin.EC> {

	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/hiraishin_formula.png");
	private static final ResourceLocation KUNAI_MARKER = new ResourceLocation("quavivel",
			"textures/item/kunai_hiraishin.png");

	public RenderHiraishin(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.0F;
	}

	@Override
	public void m_7392_(EntityHiraishin.EC entity, float entityYaw, float partialTicks, PoseStack poseStack,
						MultiBufferSource buffer, int packedLight) {
		var marker = entity.markerPosition(partialTicks);
		// markerPosition is a world position, while the pose sits at the entity's partialTicks
		// blend of f_19790_ and m_20185_() (likewise for y and z). Subtracting that blend gives
		// the marker's offset from the render origin, so a marker at the entity's own spot yields
		// 0, 0, 0.
		double x = marker.f_82479_ - Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
		double y = marker.f_82480_ - Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
		double z = marker.f_82481_ - Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());
		float age = entity.f_19797_ + partialTicks;
		// Fade-in: age 10 gives 0.25, age 20 gives 0.5, and from 40 ticks on alpha stays at 1.
		float alpha = Math.min(age / 40.0F, 1.0F);

		poseStack.m_85836_();
		// The 0.002 lift sets the quad slightly off the marker point's y before the three
		// rotations turn it; each rotation acts in the frame left by the one before, so their
		// order matters.
		poseStack.m_85837_(x, y + 0.002D, z);
		poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
		poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.markerYaw(partialTicks)));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(-entity.markerPitch(partialTicks)));

		VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
		Matrix4f matrix = poseStack.m_85850_().m_252922_();
		// These are half-extents: the quad spans 0.375 by 1.125 in the pose's x-z plane at y = 0.
		// Its corners go in order around the edge, so the texture's 0..1 UV square maps once
		// across it.
		float width = 0.1875F;
		float height = 0.5625F;
		vertex(vertexConsumer, matrix, -width, 0.0F, -height, 0.0F, 0.0F, packedLight, alpha);
		vertex(vertexConsumer, matrix, width, 0.0F, -height, 1.0F, 0.0F, packedLight, alpha);
		vertex(vertexConsumer, matrix, width, 0.0F, height, 1.0F, 1.0F, packedLight, alpha);
		vertex(vertexConsumer, matrix, -width, 0.0F, height, 0.0F, 1.0F, packedLight, alpha);
		poseStack.m_85849_();
		// Called after the pop, so the icon's translation is measured from the entity's render
		// origin, not from the rotated formula frame.
		renderEntityMarker(entity, partialTicks, poseStack, buffer, packedLight, alpha);
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	/**
	 * With a target, the icon sits at the offset from this entity's interpolated base to the
	 * target's interpolated position, raised by the target's m_20206_() plus 0.55. With none, it
	 * sits straight up 1.1 plus a bob of m_14031_(age * 0.12) scaled by 0.08. Its alpha is floored
	 * at 0.25, so the icon shows even while the formula is still faint. It uses the fixed light
	 * 0xF000F0 instead of packedLight.
	 */
	private void renderEntityMarker(EntityHiraishin.EC marker, float partialTicks, PoseStack poseStack,
									MultiBufferSource buffer, int packedLight, float alpha) {
		var target = marker.getTarget();
		double upX;
		double upZ;
		double upY;
		boolean bob;
		if (target != null) {
			var targetPos = new Vec3(
					Mth.m_14139_(partialTicks, target.f_19790_, target.m_20185_()),
					Mth.m_14139_(partialTicks, target.f_19791_, target.m_20186_()),
					Mth.m_14139_(partialTicks, target.f_19792_, target.m_20189_()));
			var markerBase = new Vec3(
					Mth.m_14139_(partialTicks, marker.f_19790_, marker.m_20185_()),
					Mth.m_14139_(partialTicks, marker.f_19791_, marker.m_20186_()),
					Mth.m_14139_(partialTicks, marker.f_19792_, marker.m_20189_()));
			var offset = targetPos.m_82546_(markerBase);
			upX = offset.f_82479_;
			upZ = offset.f_82481_;
			// Example: a target 2 blocks along x at the same height, with m_20206_() of 1.8, gives
			// upX 2, upY 2.35 and upZ 0.
			upY = offset.f_82480_ + target.m_20206_() + 0.55D;
			bob = false;
		} else {
			upX = 0.0D;
			upZ = 0.0D;
			upY = 1.1D;
			bob = true;
		}
		float age = marker.f_19797_ + partialTicks;
		if (bob) {
			upY += Mth.m_14031_(age * 0.12F) * 0.08D;
		}

		poseStack.m_85836_();
		poseStack.m_85837_(upX, upY, upZ);
		// The icon is turned by the orientation taken from f_114476_ and then 180 degrees about
		// f_252436_, so it does not follow the marker's yaw or pitch.
		poseStack.m_252781_(this.f_114476_.m_253208_());
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));

		VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110458_(KUNAI_MARKER));
		Matrix4f matrix = poseStack.m_85850_().m_252922_();
		float size = 0.45F;
		float renderAlpha = Math.max(alpha, 0.25F);
		vertex(vertexConsumer, matrix, -size, -size, 0.0F, 0.0F, 1.0F, 0xF000F0, renderAlpha);
		vertex(vertexConsumer, matrix, size, -size, 0.0F, 1.0F, 1.0F, 0xF000F0, renderAlpha);
		vertex(vertexConsumer, matrix, size, size, 0.0F, 1.0F, 0.0F, 0xF000F0, renderAlpha);
		vertex(vertexConsumer, matrix, -size, size, 0.0F, 0.0F, 0.0F, 0xF000F0, renderAlpha);
		poseStack.m_85849_();
	}

	/**
	 * Emits one whole vertex: position through matrix, white colour with alpha * 255 truncated
	 * (0.5 gives 127), UV, the default overlay, the given light and an upward normal. The chain
	 * supplies every attribute before m_5752_ closes the vertex.
	 */
	private static void vertex(VertexConsumer vc, Matrix4f matrix, float x, float y, float z, float u, float v,
			int light, float alpha) {
		vc.m_252986_(matrix, x, y, z)
				.m_6122_(255, 255, 255, (int) (alpha * 255.0F))
				.m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(light)
				.m_5601_(0.0F, 1.0F, 0.0F)
				.m_5752_();
	}

	/**
	 * Returns the formula texture even though the icon draws with KUNAI_MARKER; each quad binds
	 * its own texture when it asks the buffer for a render type.
	 */
	@Override
	public ResourceLocation m_5478_(EntityHiraishin.EC entity) {
		return TEXTURE;
	}
}
