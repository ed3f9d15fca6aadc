/*
 * Draws Konan's replacement clone with the vanilla player model and a 0.35 shadow radius. It
 * reuses Konan's texture, so the clone wears her skin.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityKonan;

public class RenderKonanReplacementClone extends MobRenderer<EntityKonan.EntityReplacementClone, PlayerModel<EntityKonan.EntityReplacementClone>> {

    public RenderKonanReplacementClone(EntityRendererProvider.Context context) {
        // The second constructor argument true selects the slim-arm variant of PlayerModel.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true), 0.35F);
    }

    @Override
    public ResourceLocation m_5478_(EntityKonan.EntityReplacementClone entity) {
        return RenderKonan.TEXTURE;
    }
}
