/*
 * Draws EntityEightGates.EntityHirudora as a ModelHirudora at full brightness and 0.7 alpha. The
 * model is scaled by getEntityScale, animated from the entity's age, and turned by the entity's
 * interpolated yaw and pitch. m_5523_ returns true for every entity, so the frustum check never
 * skips it.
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
import net.quavivel.client.model.ModelHirudora;
import net.quavivel.entity.EntityEightGates;

public class RenderHirudora extends EntityRenderer<EntityEightGates.EntityHirudora> {

	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/whitetiger.png");
	private final ModelHirudora model;

	public RenderHirudora(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.1F;
		this.model = new ModelHirudora(context.m_174023_(ModelHirudora.LAYER_LOCATION));
	}

	@Override
	public void m_7392_(EntityEightGates.EntityHirudora entity, float yaw, float partialTicks, PoseStack pose,
			MultiBufferSource buffers, int packedLight) {
		float scale = entity.getEntityScale();
		float age = entity.f_19797_ + partialTicks;
		// Yaw is negated and blended from f_19859_ toward m_146908_() using m_14177_ of the
		// difference. With previous 10, current 20 and partialTicks 0.5 (a difference m_14177_
		// leaves at 10), it gives -10 - 5 = -15.
		float yRot = -entity.f_19859_ - Mth.m_14177_(entity.m_146908_() - entity.f_19859_) * partialTicks;
		float xRot = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());

		this.model.m_6973_(entity, 0.0F, 0.0F, age, 0.0F, 0.0F);
		pose.m_85836_();
		// The model is lifted by exactly one scale unit (3 blocks at scale 3) before the rotations
		// and the uniform scale are applied; pitch minus 180 flips it about f_252529_.
		pose.m_85837_(0.0D, scale, 0.0D);
		pose.m_252781_(Axis.f_252436_.m_252977_(yRot));
		pose.m_252781_(Axis.f_252529_.m_252977_(xRot - 180.0F));
		pose.m_85841_(scale, scale, scale);
		VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(TEXTURE));
		// Uses the fixed light 0xF000F0 rather than packedLight, a white tint and 0.7 alpha, so
		// the model looks the same in any surrounding light.
		this.model.m_7695_(pose, consumer, 0xF000F0, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.7F);
		pose.m_85849_();
		super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
	}

	@Override
	public boolean m_5523_(EntityEightGates.EntityHirudora entity, Frustum frustum, double camX, double camY,
			double camZ) {
		return true;
	}

	@Override
	public ResourceLocation m_5478_(EntityEightGates.EntityHirudora entity) {
		return TEXTURE;
	}
}
