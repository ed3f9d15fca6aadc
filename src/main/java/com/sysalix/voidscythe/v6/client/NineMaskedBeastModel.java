/*
 * Maps each NineMaskedBeastEntity to GeckoLib model and texture files by its variant number, while
 * every variant shares one animation file. file() wraps the variant into the nine-name table, so
 * the model and texture lookups always agree on the name.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.entity.NineMaskedBeastEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class NineMaskedBeastModel extends GeoModel<NineMaskedBeastEntity> {
    private static final String[] FILES = {"golden_snake", "black_turtle", "azure_dragon", "vermillion_bird", "white_tiger", "south_sage", "north_sage", "celestial_maiden", "sinister_reaper"};

    private static String file(NineMaskedBeastEntity entity) {
        // floorMod keeps the index within 0..8 even for negative or large values: variant 10 gives
        // 1 (black_turtle), and -1 gives 8 (sinister_reaper).
        return FILES[Math.floorMod(entity.variant(), FILES.length)];
    }

    @Override
    public ResourceLocation getModelResource(NineMaskedBeastEntity entity) {
        return new ResourceLocation("voidscythe", "geo/nine_masked_beasts/" + file(entity) + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(NineMaskedBeastEntity entity) {
        return new ResourceLocation("voidscythe", "textures/entity/nine_masked_beasts/" + file(entity) + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(NineMaskedBeastEntity entity) {
        return new ResourceLocation("voidscythe", "animations/nine_masked_beasts.animation.json");
    }
}
