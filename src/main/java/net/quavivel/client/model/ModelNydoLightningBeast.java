/*
 * Gives GeckoLib fixed geometry, texture and animation locations for the lightning beast entity.
 * Each getter ignores its entity argument, so every instance shares the same files.
 */
package net.quavivel.client.model;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityLightningBeast;

import software.bernie.geckolib.model.GeoModel;

public final class ModelNydoLightningBeast extends GeoModel<EntityLightningBeast.EC> {
    /**
     * These paths are resolved in the quavivel namespace, so moving or renaming an asset file
     * means changing its string here.
     */
    private static final ResourceLocation GEO = new ResourceLocation("quavivel", "geo/entity/jutsu/raiton/lightning_beast.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/jutsu/raiton/lightning_beast_electric.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("quavivel", "animations/entity/jutsu/raiton/lightning_beast.animation.json");

    @Override
    public ResourceLocation getModelResource(EntityLightningBeast.EC entity) {
        return GEO;
    }

    @Override
    public ResourceLocation getTextureResource(EntityLightningBeast.EC entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(EntityLightningBeast.EC entity) {
        return ANIMATION;
    }
}
