/*
 * Draws the Preta shield entity as a shell that grows in over its first 30 ticks and whose texture
 * keeps drifting. Each frame builds a smoothed age from the tick count plus partialTicks. It
 * scales the model by age/30, capped at 1, and draws it with texture offsets that grow with age.
 * It then hands over to the base renderer.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelPretaShield;
import net.quavivel.entity.EntityPretaShield;

public class RenderPretaShield extends EntityRenderer<EntityPretaShield.EntityCustom> {


	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/electric_armor.png");

	/**
	 * Built once per renderer instance and reused for every shield it draws.
	 */
	private final ModelPretaShield model;


	public RenderPretaShield(EntityRendererProvider.Context context) {
		super(context);

		this.f_114477_ = 0.0F;
		this.model = new ModelPretaShield(context.m_174023_(ModelPretaShield.LAYER_LOCATION));
	}


    @Override
	public void m_7392_(EntityPretaShield.EntityCustom entity, float entityYaw, float partialTicks, PoseStack mat, MultiBufferSource buffer, int packedLight) {
		// Adding partialTicks gives a smooth age between ticks; for example, tick 15 plus 0.5 is
		// 15.5, which the next line turns into a scale of about 0.52.
		float age = entity.f_19797_ + partialTicks;
		// grows to full size over the first 30 ticks
		float scale = Mth.m_14036_(age / 30.0F, 0.0F, 1.0F);

        mat.m_85836_();
		mat.m_85841_(scale, scale, scale);

		// The offsets grow with age, for example 2.0 and 1.0 at age 50, so the texture keeps
		// moving for as long as the entity lives.
		VertexConsumer consumer = buffer.m_6299_(RenderType.m_110436_(TEXTURE, age * 0.04F, age * 0.02F));
		this.model.m_7695_(mat, consumer, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.2F);

        mat.m_85849_();

		super.m_7392_(entity, entityYaw, partialTicks, mat, buffer, packedLight);
    }


	@Override
    public ResourceLocation m_5478_(EntityPretaShield.EntityCustom entity) {
		return TEXTURE;
	}

}
