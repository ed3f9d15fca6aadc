/*
 * Draws the Konoha ninja mob with a ModelBiped64 built from its registered layer location, a
 * shadow radius of 0.5, and one fixed texture for every instance regardless of its state.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelBiped64;
import net.quavivel.entity.EntityNinjaKonoha;

public class RenderNinjaKonoha extends MobRenderer<EntityNinjaKonoha.EntityCustom, ModelBiped64<EntityNinjaKonoha.EntityCustom>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/ninja_konoha.png");

    public RenderNinjaKonoha(EntityRendererProvider.Context context) {
        super(context, new ModelBiped64<>(context.m_174023_(ModelBiped64.LAYER_LOCATION)), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(EntityNinjaKonoha.EntityCustom entity) {
        return TEXTURE;
    }
}
