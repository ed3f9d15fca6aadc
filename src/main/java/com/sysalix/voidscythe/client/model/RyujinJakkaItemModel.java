/*
 * Resolves GeckoLib geometry, texture and animation locations by asking each Ryujin Jakka item for
 * its own path strings under the voidscythe namespace. The asset choice therefore lives in the
 * item, not in this model class.
 */
package com.sysalix.voidscythe.client.model;

import com.sysalix.voidscythe.item.RyujinJakkaItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class RyujinJakkaItemModel extends GeoModel<RyujinJakkaItem> {
    @Override
    public ResourceLocation getModelResource(RyujinJakkaItem animatable) {
        return new ResourceLocation("voidscythe", animatable.modelPath());
    }

    @Override
    public ResourceLocation getTextureResource(RyujinJakkaItem animatable) {
        return new ResourceLocation("voidscythe", animatable.texturePath());
    }

    @Override
    public ResourceLocation getAnimationResource(RyujinJakkaItem animatable) {
        return new ResourceLocation("voidscythe", animatable.animationPath());
    }
}
