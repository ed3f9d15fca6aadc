/*
 * Draws beam entities with one ModelBeam. The model is turned by the entity's yaw and by 90 minus
 * its pitch, then stretched on one axis by getBeamLength, so the same model serves beams of any
 * length. It is drawn with a fixed light value and a fixed texture. m_5523_ returns true, so that
 * check never rejects a beam.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelBeam;
import net.quavivel.entity.EntityBeamBase;

public class RenderBeamBase<T extends EntityBeamBase.Base> extends EntityRenderer<T> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/beam.png");
	private final ModelBeam model;

	public RenderBeamBase(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.1F;
		this.model = new ModelBeam(context.m_174023_(ModelBeam.LAYER_LOCATION));
	}

	/**
	 * Returns the same model for every entity and tick. m_7392_ fetches the model through this
	 * method, so a subclass override here changes what is drawn.
	 */
	public ModelBeam getMainModel(T instance, float partialTicks) {
		return this.model;
	}

	@Override
	public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
		return true;
	}

	@Override
	public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
		float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());

		poseStack.m_85836_();
		poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(90F - pitch));
		// Only the second axis is multiplied, so a beam length of 10 stretches the model ten times
		// along it and leaves the other two sizes unchanged.
		poseStack.m_85841_(1F, entity.getBeamLength(), 1F);
		VertexConsumer vertexconsumer = buffer.m_6299_(RenderType.m_110473_(this.m_5478_(entity)));

		// A fixed 15728880 replaces packedLight, so the light value passed in by the caller does
		// not affect the beam.
		this.getMainModel(entity, partialTicks).m_7695_(poseStack, vertexconsumer, 15728880, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
		poseStack.m_85849_();
		// The parent call runs after m_85849_, so anything it draws uses the stack without the
		// beam's angles and stretch.
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(T entity) {
		return TEXTURE;
	}
}
