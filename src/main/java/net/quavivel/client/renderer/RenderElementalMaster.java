/*
 * Draws every EntityElementalMaster.Base subtype with one shared ModelNinja and builds the texture
 * per call from the entity's style, e.g. textureName "x" gives textures/x.png in the quavivel
 * namespace.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelNinja;
import net.quavivel.entity.EntityElementalMaster;

public class RenderElementalMaster<T extends EntityElementalMaster.Base> extends RenderBase<T> {

    public RenderElementalMaster(EntityRendererProvider.Context manager) {
        super(manager, new ModelNinja(manager.m_174023_(ModelNinja.LAYER_LOCATION)));
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return new ResourceLocation("quavivel", "textures/" + entity.getStyle().textureName() + ".png");
    }
}
