/*
 * Supplies no drawing of its own for EntityBigFireball; it sets f_114477_ to 0 and reports a fixed
 * texture, leaving m_7392_ to the parent EntityRenderer.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityBigFireball;

public final class RenderBigFireball extends EntityRenderer<EntityBigFireball> {
    private static final ResourceLocation TECHNICAL_TEXTURE = new ResourceLocation("quavivel", "textures/white_square.png");

    public RenderBigFireball(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public ResourceLocation m_5478_(EntityBigFireball entity) {
        return TECHNICAL_TEXTURE;
    }
}
