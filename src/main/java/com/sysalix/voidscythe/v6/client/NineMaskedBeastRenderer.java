/*
 * Renders NineMaskedBeastEntity through GeckoLib with the variant-aware model, enlarged by 1.15.
 * The texture lookup goes through that model, so the renderer and the model resolve the same
 * texture for each variant.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.entity.NineMaskedBeastEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class NineMaskedBeastRenderer extends GeoEntityRenderer<NineMaskedBeastEntity> {
    public NineMaskedBeastRenderer(EntityRendererProvider.Context context) {
        super(context, new NineMaskedBeastModel());
        this.f_114477_ = 1.05F;
        withScale(1.15F);
    }

    @Override
    public ResourceLocation getTextureLocation(NineMaskedBeastEntity entity) {
        return getGeoModel().getTextureResource(entity);
    }
}
