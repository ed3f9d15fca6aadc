/*
 * Resolves GeckoLib geometry, texture and animation locations for armor items by asking each item
 * for its own path strings and pairing them with the voidscythe namespace. One model class can
 * therefore serve every item that supplies different paths.
 */
package com.sysalix.voidscythe.client.model;

import com.sysalix.voidscythe.item.BleachArmorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BleachGeoArmorModel extends GeoModel<BleachArmorItem> {
    @Override
    public ResourceLocation getModelResource(BleachArmorItem animatable) {
        return new ResourceLocation("voidscythe", animatable.modelPath());
    }

    @Override
    public ResourceLocation getTextureResource(BleachArmorItem animatable) {
        return new ResourceLocation("voidscythe", animatable.texturePath());
    }

    @Override
    public ResourceLocation getAnimationResource(BleachArmorItem animatable) {
        return new ResourceLocation("voidscythe", animatable.animationPath());
    }
}
