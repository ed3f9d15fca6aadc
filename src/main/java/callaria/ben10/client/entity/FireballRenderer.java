package callaria.ben10.client.entity;

import callaria.ben10.Ben10;
import callaria.ben10.common.entities.Fireball;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class FireballRenderer extends EntityRenderer<Fireball> {
    private static final ResourceLocation TEXTURE = new ResourceLocation(Ben10.MOD_ID, "textures/entity/fireball.png");

    public FireballRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
    }

    @Override
    public ResourceLocation m_5478_(Fireball pEntity) {
        return TEXTURE;
    }
}
