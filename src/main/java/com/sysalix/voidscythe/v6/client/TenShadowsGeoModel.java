/*
 * Builds GeckoLib resource paths for a Ten Shadows summon from its variant. Each method joins a
 * fixed folder under the voidscythe namespace with a string field on entity.variant(), so every
 * variant needs model, texture and animation files at those paths. TenShadowsRenderer also reuses
 * the texture path for the models it draws itself.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class TenShadowsGeoModel
extends GeoModel<TenShadowsSummonEntity> {
    public ResourceLocation getModelResource(TenShadowsSummonEntity entity) {
        return new ResourceLocation("voidscythe", "geo/ten_shadows/" + entity.variant().model + ".geo.json");
    }

    public ResourceLocation getTextureResource(TenShadowsSummonEntity entity) {
        return new ResourceLocation("voidscythe", "textures/entity/ten_shadows/" + entity.variant().texture + ".png");
    }

    public ResourceLocation getAnimationResource(TenShadowsSummonEntity entity) {
        return new ResourceLocation("voidscythe", "animations/ten_shadows/" + entity.variant().animation + ".animation.json");
    }
}
