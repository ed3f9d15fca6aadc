/*
 * Draws the crystal ray beam as six stacked, spinning copies of one beam model, each wider and
 * fainter than the one before. Nothing is drawn until the beam has lived more than 10 ticks. After
 * that, the model is aimed by the beam's interpolated facing and altitude and stretched to the
 * interpolated beam length.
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
import net.quavivel.client.model.ModelBeam;
import net.quavivel.entity.EntityCrystalRay;

public class RenderCrystalRayBeam extends EntityRenderer<EntityCrystalRay.EntityBeam> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/laser_blue.png");
	private final ModelBeam MODEL;

	public RenderCrystalRayBeam(EntityRendererProvider.Context manager) {
		super(manager);
		this.MODEL = new ModelBeam(manager.m_174023_(ModelBeam.LAYER_LOCATION));
	}
	@Override
	public boolean m_5523_(EntityCrystalRay.EntityBeam livingEntity, net.minecraft.client.renderer.culling.Frustum camera, double camX, double camY, double camZ) {
		return true;
	}
	@Override
	public void m_7392_(EntityCrystalRay.EntityBeam beam, float entityYaw, float partialTicks, PoseStack matrixStackIn, MultiBufferSource bufferIn, int packedLightIn) {
		// A ticksAlive of 10 or less draws nothing.
		if (beam.ticksAlive <= 10) return;
		float beamLength = Mth.m_14179_(partialTicks, beam.getPreviousBeamLength(), beam.getBeamLength());
		float entityFacing = Mth.m_14189_(partialTicks, beam.f_19859_, beam.m_146908_());
		float entityAlt = Mth.m_14179_(partialTicks, beam.f_19860_, beam.m_146909_());
		float beamWidth = beam.getBeamWidth();
		float ageTicks = beam.f_19797_ + partialTicks;
		for (int layer = 0; layer < 6; layer++) {
			// widthFactor runs from 1.0 to 2.5 in steps of 0.3.
			float widthFactor = 1.0F + layer * 0.3F;
			matrixStackIn.m_85836_();
			matrixStackIn.m_252781_(Axis.f_252436_.m_252977_(entityFacing));
			matrixStackIn.m_252781_(Axis.f_252529_.m_252977_(90.0F - entityAlt));
			// Every layer spins at 90 degrees per tick, each offset by 30 degrees from the one
			// before.
			matrixStackIn.m_252781_(Axis.f_252436_.m_252977_(ageTicks * 90.0F + layer * 30.0F));
			// Only the y axis takes the beam length, so the model is stretched along it after the
			// tilt.
			matrixStackIn.m_85841_(beamWidth * widthFactor, beamLength, beamWidth * widthFactor);
			VertexConsumer vertexbuilder = bufferIn.m_6299_(RenderType.m_110473_(TEXTURE));
			// Alpha falls from 0.95 by 0.16 per layer, reaching 0.15 at layer 5, which is above
			// the 0.1 floor.
			this.MODEL.m_7695_(matrixStackIn, vertexbuilder, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, Math.max(0.1F, 0.95F - layer * 0.16F));
			matrixStackIn.m_85849_();
		}
	}
	@Override
	public ResourceLocation m_5478_(EntityCrystalRay.EntityBeam entity) {
		return TEXTURE;
	}
}
