/*
 * Resolves GeckoLib geometry, texture and animation locations by asking each Senbonzakura item for
 * its own path strings under the voidscythe namespace. The asset choice therefore lives in the
 * item, not in this model class.
 */
package com.sysalix.voidscythe.client.model;

import com.sysalix.voidscythe.item.SenbonzakuraItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SenbonzakuraItemModel extends GeoModel<SenbonzakuraItem> {
    @Override
    public ResourceLocation getModelResource(SenbonzakuraItem animatable) {
        return new ResourceLocation("voidscythe", animatable.modelPath());
    }

    @Override
    public ResourceLocation getTextureResource(SenbonzakuraItem animatable) {
        return new ResourceLocation("voidscythe", animatable.texturePath());
    }

    @Override
    public ResourceLocation getAnimationResource(SenbonzakuraItem animatable) {
        return new ResourceLocation("voidscythe", animatable.animationPath());
    }
}
