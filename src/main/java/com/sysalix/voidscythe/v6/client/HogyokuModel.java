/*
 * GeckoLib model for HogyokuItem that returns the same three resource locations for every item.
 * The locations are built once as static constants, so no lookup or allocation happens per frame.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.item.HogyokuItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class HogyokuModel extends GeoModel<HogyokuItem> {
    private static final ResourceLocation MODEL = new ResourceLocation("voidscythe", "geo/hogyoku.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("voidscythe", "textures/item/hogyoku_texture.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("voidscythe", "animations/hogyoku.animation.json");

    @Override
    public ResourceLocation getModelResource(HogyokuItem item) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(HogyokuItem item) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(HogyokuItem item) {
        return ANIMATION;
    }
}
