/*
 * Draws a sand cloud model for the entity, turned to its interpolated yaw and grown over its first
 * 40 ticks. The model uses the vanilla sand texture or a dark grey texture, depending on the
 * entity's sand type. Once getIsDead is true the model is skipped, but the base class call still
 * runs. The model is baked once in the constructor and reused for every frame.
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
import net.quavivel.client.model.ModelSandCloud;
import net.quavivel.entity.EntitySandLevitation;
import net.quavivel.item.ItemJiton;

public class RenderSandLevitation extends EntityRenderer<EntitySandLevitation.EC> {
	private static final ResourceLocation IRON_TEXTURE = new ResourceLocation("quavivel", "textures/gray_dark.png");
	private static final ResourceLocation SAND_TEXTURE = new ResourceLocation("minecraft", "textures/block/sand.png");
	private final ModelSandCloud model;

	public RenderSandLevitation(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 1.0F;
		this.model = new ModelSandCloud(context.m_174023_(ModelSandCloud.LAYER_LOCATION));
	}

	@Override
	public boolean m_5523_(EntitySandLevitation.EC entity, Frustum frustum, double camX, double camY, double camZ) {
		// Never frustum-culled: the drawn sand cloud is larger than the entity's bounding box.
		return true;
	}

	@Override
	public void m_7392_(EntitySandLevitation.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		if(!entity.getIsDead()) {
			// Yaw is blended between the previous and current tick values, so the cloud turns
			// smoothly between ticks.
			float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
			// Grows with age, capped at twice the model size.
			float scale = Mth.m_14036_((entity.f_19797_ + partialTicks) / 20.0F, 0.0F, 2.0F);
			poseStack.m_85836_();
			poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
			// Flip the model upright.
			poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
			poseStack.m_85841_(scale, scale, scale);
			VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(this.m_5478_(entity)));
			this.model.m_7695_(poseStack, vc, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
			poseStack.m_85849_();
		}
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(EntitySandLevitation.EC entity) {
		// Any sand type other than SAND, and a null type as well, falls back to IRON_TEXTURE.
		return entity.getSandType() == ItemJiton.Type.SAND ? SAND_TEXTURE : IRON_TEXTURE;
	}
}
