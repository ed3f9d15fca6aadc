// Stand-in for net.minecraft.client.renderer.entity.AbstractZombieRenderer (Minecraft 1.20.1): the zombie renderers' base with the zombie texture.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;

public abstract class AbstractZombieRenderer<T extends Zombie, M extends EntityModel<T>> extends MobRenderer<T, M> {
    private static final ResourceLocation ZOMBIE_LOCATION = new ResourceLocation("minecraft", "textures/entity/zombie/zombie.png");

    /**
     * Takes a shadow radius and adds no armour layer, unlike the game's constructor.
     */
    protected AbstractZombieRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    public ResourceLocation m_5478_(T zombie) {
        return ZOMBIE_LOCATION;
    }
}
