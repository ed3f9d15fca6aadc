/*
 * Mob renderer for EntityJutsuMaster.EntityCustom that draws a ModelBiped64 with the generic ninja
 * texture. It relies entirely on MobRenderer for drawing and overrides only the texture lookup.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelBiped64;
import net.quavivel.entity.EntityJutsuMaster;

public class RenderJutsuMaster extends MobRenderer<EntityJutsuMaster.EntityCustom, ModelBiped64<EntityJutsuMaster.EntityCustom>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/ninja_generic.png");

    public RenderJutsuMaster(EntityRendererProvider.Context context) {
        // The model is built from ModelBiped64.LAYER_LOCATION through the context, and 0.5f is
        // passed as MobRenderer's third constructor argument.
        super(context, new ModelBiped64<>(context.m_174023_(ModelBiped64.LAYER_LOCATION)), 0.5f);
    }

    /**
     * Returns the same texture for every entity, so all jutsu masters look alike.
     */
    public ResourceLocation m_5478_(EntityJutsuMaster.EntityCustom entity) {
        return TEXTURE;
    }
}
