/*
 * Renderer for any Entity subtype that adds no drawing of its own and only reports a fixed
 * texture; everything else comes from EntityRenderer unchanged.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class RenderInvisibleEntity<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation EMPTY = new ResourceLocation("quavivel", "textures/particles.png");

    public RenderInvisibleEntity(EntityRendererProvider.Context context) {
        super(context);
    }

    public ResourceLocation m_5478_(T entity) {
        return EMPTY;
    }
}
