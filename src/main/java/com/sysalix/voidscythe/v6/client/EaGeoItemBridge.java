package com.sysalix.voidscythe.v6.client;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;

/**
 * Base for EA items whose model is an animated GeckoLib GeoItem.
 */
public abstract class EaGeoItemBridge extends Item implements GeoItem {
    protected EaGeoItemBridge(Properties properties) {
        super(properties);
    }
}
