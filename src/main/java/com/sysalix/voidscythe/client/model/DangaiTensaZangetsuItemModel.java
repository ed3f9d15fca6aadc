/*
 * Gives GeckoLib constant asset locations in the voidscythe namespace for the Dangai Tensa
 * Zangetsu item. The item argument is never read, so every instance shares one geometry, texture
 * and animation.
 */
package com.sysalix.voidscythe.client.model;

import com.sysalix.voidscythe.item.DangaiTensaZangetsuItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DangaiTensaZangetsuItemModel extends GeoModel<DangaiTensaZangetsuItem> {
    @Override
    public ResourceLocation getModelResource(DangaiTensaZangetsuItem animatable) {
        return new ResourceLocation("voidscythe", "geo/zangetsu_dangai.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DangaiTensaZangetsuItem animatable) {
        // Unlike the geo and animation files, the texture name carries a _texture suffix, and
        // renamed assets must keep that spelling.
        return new ResourceLocation("voidscythe", "textures/item/zangetsu_dangai_texture.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DangaiTensaZangetsuItem animatable) {
        return new ResourceLocation("voidscythe", "animations/zangetsu_dangai.animation.json");
    }
}
