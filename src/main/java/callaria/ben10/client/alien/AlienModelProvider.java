/*
 * Lets one GeckoLib model class serve every alien by asking the transformation's alien for each
 * file, so a new alien only needs files named after its registry id. The model and animation
 * depend on the alien alone, while the texture also reads the transformation's Omnitrix state.
 */
package callaria.ben10.client.alien;

import callaria.ben10.common.aliens.Transformation;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model of whatever alien a transformation is; each alien names its own files.
 */
public class AlienModelProvider extends GeoModel<Transformation> {
    @Override
    public ResourceLocation getModelResource(Transformation animatable) {
        return animatable.getAlien().getAlienModel();
    }

    @Override
    public ResourceLocation getTextureResource(Transformation animatable) {
        return animatable.getAlien().getAlienTexture(animatable);
    }

    @Override
    public ResourceLocation getAnimationResource(Transformation animatable) {
        return animatable.getAlien().getAlienAnimation();
    }
}
