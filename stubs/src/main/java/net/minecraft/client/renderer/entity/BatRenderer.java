// Stand-in for net.minecraft.client.renderer.entity.BatRenderer (Minecraft 1.20.1): the bat renderer with the vanilla bat model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.BatModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ambient.Bat;

/**
 * Unlike the game's, it neither shrinks the bat nor turns it for its resting pose.
 */
public class BatRenderer extends MobRenderer<Bat, BatModel> {
    private static final ResourceLocation BAT_LOCATION = new ResourceLocation("minecraft", "textures/entity/bat.png");

    public BatRenderer(EntityRendererProvider.Context context) {
        super(context, new BatModel(context.m_174023_(ModelLayers.f_171127_)), 0.25F);
    }

    @Override
    public ResourceLocation m_5478_(Bat entity) {
        return BAT_LOCATION;
    }
}
