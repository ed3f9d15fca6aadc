/*
 * Gives GeckoLib fixed geometry, texture and animation locations for the lightning panther entity.
 * Each getter ignores its entity argument, so every instance shares the same files.
 */
package net.quavivel.client.model;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityLightningPanther;

import software.bernie.geckolib.model.GeoModel;

public final class ModelNydoBlackPanther extends GeoModel<EntityLightningPanther.EC> {
    /**
     * These paths are resolved in the quavivel namespace, so moving or renaming an asset file
     * means changing its string here.
     */
    private static final ResourceLocation GEO = new ResourceLocation("quavivel", "geo/entity/jutsu/raiton/black_panther.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/jutsu/raiton/black_panther_electric.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("quavivel", "animations/entity/jutsu/raiton/black_panther.animation.json");

    @Override
    public ResourceLocation getModelResource(EntityLightningPanther.EC entity) {
        return GEO;
    }

    @Override
    public ResourceLocation getTextureResource(EntityLightningPanther.EC entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(EntityLightningPanther.EC entity) {
        return ANIMATION;
    }
}
