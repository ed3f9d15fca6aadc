/*
 * Gives GeckoLib fixed geometry, texture and animation locations in the voidscythe namespace for
 * the angel trumpet item. The item argument is never read, so every instance renders from the same
 * three assets.
 */
package com.sysalix.voidscythe.client.model;

import com.sysalix.voidscythe.item.AngelTrumpetItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AngelTrumpetItemModel extends GeoModel<AngelTrumpetItem> {
    @Override
    public ResourceLocation getModelResource(AngelTrumpetItem animatable) {
        // The path is resolved under the namespace's asset root, so it must match the geo file
        // name exactly.
        return new ResourceLocation("voidscythe", "geo/angel_trumpet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AngelTrumpetItem animatable) {
        return new ResourceLocation("voidscythe", "textures/item/angel_trumpet.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AngelTrumpetItem animatable) {
        return new ResourceLocation("voidscythe", "animations/angel_trumpet.animation.json");
    }
}
