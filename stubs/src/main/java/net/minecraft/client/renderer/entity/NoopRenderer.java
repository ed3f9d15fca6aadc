// Stand-in for net.minecraft.client.renderer.entity.NoopRenderer (Minecraft 1.20.1): the renderer of an entity that is never drawn.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class NoopRenderer<T extends Entity> extends EntityRenderer<T> {
    public NoopRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * Always false here; the game's NoopRenderer keeps the inherited visibility check.
     */
    @Override
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return false;
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TextureAtlas.f_118259_;
    }
}
