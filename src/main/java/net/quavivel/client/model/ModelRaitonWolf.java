/*
 * Points GeckoLib at fixed geometry, texture and animation files for EntityRaitonWolf.EC. None of
 * the three getters reads its entity argument, so every instance uses the same three resources.
 */
package net.quavivel.client.model;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityRaitonWolf;

import software.bernie.geckolib.model.GeoModel;

public final class ModelRaitonWolf extends GeoModel<EntityRaitonWolf.EC> {

    /**
     * These paths are resolved within the quavivel namespace, and each getter returns its constant
     * unchanged.
     */
    private static final ResourceLocation GEO = new ResourceLocation("quavivel", "geo/entity/jutsu/raiton/raiton_wolf.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/entity/jutsu/raiton/raiton_wolf.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("quavivel", "animations/entity/jutsu/raiton/raiton_wolf.animation.json");

    @Override
    public ResourceLocation getModelResource(EntityRaitonWolf.EC ent) {
        return GEO;
    }

    @Override
    public ResourceLocation getTextureResource(EntityRaitonWolf.EC ent) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(EntityRaitonWolf.EC ent) {
        return ANIMATION;
    }
}
