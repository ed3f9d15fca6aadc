/*
 * Renderer for EntityItachi.EntityCustom that hands a ModelItachi, built from its layer location,
 * to RenderBase and supplies only the itachi texture.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelItachi;
import net.quavivel.entity.EntityItachi;

public class RenderItachi extends RenderBase<EntityItachi.EntityCustom> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/itachi.png");

    public RenderItachi(EntityRendererProvider.Context context) {
        // The model is made once per renderer from the context, and RenderBase does all drawing
        // with it.
        super(context, new ModelItachi(context.m_174023_(ModelItachi.LAYER_LOCATION)));
    }

    @Override
    public ResourceLocation m_5478_(EntityItachi.EntityCustom entity) {
        return TEXTURE;
    }
}
