/*
 * Draws the King of Hell mob at three times model size with a 4.8 shadow radius. Its scale hook
 * slides the model vertically over 60 ticks when it spawns and slides it back over 60 death ticks.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelKingOfHell;
import net.quavivel.entity.EntityKingOfHell;

public class RenderKingOfHell extends MobRenderer<EntityKingOfHell.EntityCustom, ModelKingOfHell> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/kingofhell.png");

	public RenderKingOfHell(EntityRendererProvider.Context context) {
		super(context, new ModelKingOfHell(context.m_174023_(ModelKingOfHell.LAYER_LOCATION)), 4.8F);
	}

	@Override
	public ResourceLocation m_5478_(EntityKingOfHell.EntityCustom entity) {
		return TEXTURE;
	}

	@Override
	protected void m_7546_(EntityKingOfHell.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
		// With no spawn or death ramp, translate stays at 3. A spawn ramp counts as any age up to
		// 60, and it is checked first, so a death during the first 60 ticks still follows the
		// spawn ramp.
		float scale = 3.0F;
		float translate = scale;
		float age = (float) entity.getAge() + partialTickTime;
		if (age <= 60.0F) {
			translate = Mth.m_14036_(age / 60.0F, 0.0F, 1.0F) * scale;
		} else if (entity.getDeathTicks() > 0) {
			// For example, 30 death ticks give (1 - 0.5) * 3 = 1.5, and 60 or more give 0.
			translate = (1.0F - Mth.m_14036_(((float) entity.getDeathTicks() + partialTickTime) / 60.0F, 0.0F, 1.0F)) * scale;
		}
		// The offset is 1.5 - 1.5 * translate, so it runs from 1.5 (translate 0) to -3 (translate
		// 3). At age 30, translate is 1.5 and the offset is -0.75. The offset is applied before
		// the uniform scale, so it is in unscaled units.
		poseStack.m_252880_(0.0F, 1.5F - 1.5F * translate, 0.0F);
		poseStack.m_85841_(scale, scale, scale);
	}
}
