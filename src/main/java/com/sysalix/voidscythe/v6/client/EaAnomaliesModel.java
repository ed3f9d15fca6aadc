/*
 * GeckoLib item model for EaGeoItemBridge items, with its resources resolved by
 * DefaultedItemGeoModel from "voidscythe:ea_anomalies".
 */
package com.sysalix.voidscythe.v6.client;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedItemGeoModel;

public final class EaAnomaliesModel extends DefaultedItemGeoModel<EaGeoItemBridge> {
    public EaAnomaliesModel() {
        super(new ResourceLocation("voidscythe", "ea_anomalies"));
    }
}
