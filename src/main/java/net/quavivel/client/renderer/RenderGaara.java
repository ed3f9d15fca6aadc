/*
 * Draws this mob with the ModelBiped64 model, a fixed texture and a shadow of radius 0.5. An armor
 * layer is added so that worn armor is drawn over the body.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelBiped64;
import net.quavivel.entity.EntityGaara;

public class RenderGaara extends MobRenderer<EntityGaara.EntityCustom, ModelBiped64<EntityGaara.EntityCustom>> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/gaara.png");

	public RenderGaara(EntityRendererProvider.Context context) {
		super(context, new ModelBiped64<>(context.m_174023_(ModelBiped64.LAYER_LOCATION)), 0.5F);
		// The armor layer gets two separate humanoid models, baked from the library's inner and
		// outer armor layers, together with the context's model manager.
		this.m_115326_(new HumanoidArmorLayer(this,
				new HumanoidModel(context.m_174023_(ModelLayers.f_171164_)),
				new HumanoidModel(context.m_174023_(ModelLayers.f_171165_)),
				context.m_266367_()));
	}

	@Override
	public ResourceLocation m_5478_(EntityGaara.EntityCustom entity) {
		return TEXTURE;
	}
}
