/*
 * Gives GeckoLib constant geometry, texture and animation locations in the voidscythe namespace
 * for the Los Lobos item. The item argument is never read, so every instance shares the same three
 * assets.
 */
package com.sysalix.voidscythe.client.model;

import com.sysalix.voidscythe.item.LosLobosItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class LosLobosItemModel extends GeoModel<LosLobosItem> {

    @Override
    public ResourceLocation getModelResource(LosLobosItem animatable) {
        return new ResourceLocation("voidscythe", "geo/colmillo_loslobos_sword.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(LosLobosItem animatable) {
        return new ResourceLocation("voidscythe", "textures/item/colmillo_loslobos_sword.png");
    }

    @Override
    public ResourceLocation getAnimationResource(LosLobosItem animatable) {
        // The animation file uses the short base name loslobos, while geo and texture share
        // colmillo_loslobos_sword.
        return new ResourceLocation("voidscythe", "animations/loslobos.animation.json");
    }
}
