/*
 * Gives GeckoLib fixed model and texture files for Upgrade worn as armor. The animations still
 * come from the transformation's alien, from "animations/aliens/<alien id>.animation.json".
 */
package callaria.ben10.client.entity;

import callaria.ben10.Ben10;
import callaria.ben10.common.aliens.Transformation;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model of Upgrade spread as armor over the player it merged with.
 */
public class UpgradeArmorModelProvider extends GeoModel<Transformation> {
    @Override
    public ResourceLocation getModelResource(Transformation animatable) {
        return new ResourceLocation(Ben10.MOD_ID, "geo/aliens/upgrade_armor.geo.json");
    }

    /**
     * The texture path is fixed, so unlike AlienModelProvider this never switches to a "_timeout"
     * texture as the Omnitrix runs out.
     */
    @Override
    public ResourceLocation getTextureResource(Transformation animatable) {
        return new ResourceLocation(Ben10.MOD_ID, "textures/aliens/upgrade_armor.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Transformation animatable) {
        return animatable.getAlien().getAlienAnimation();
    }
}
