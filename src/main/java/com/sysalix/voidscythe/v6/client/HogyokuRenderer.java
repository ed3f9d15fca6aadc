/*
 * GeckoLib item renderer for HogyokuItem, with each instance owning its own HogyokuModel.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.item.HogyokuItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class HogyokuRenderer extends GeoItemRenderer<HogyokuItem> {
    public HogyokuRenderer() {
        super(new HogyokuModel());
    }
}
