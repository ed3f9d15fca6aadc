/*
 * Renders Omnitrix items through GeckoLib with an anonymous model that derives every file location
 * from the item's registry name. Each Omnitrix item therefore needs only its own model and texture
 * files.
 */
package callaria.ben10.client.item;

import callaria.ben10.common.items.OmnitrixItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Draws an Omnitrix item with its GeckoLib model; the files are named after the item, e.g.
 * "geo/item/prototype_omnitrix.geo.json".
 */
public class OmnitrixRenderer extends GeoItemRenderer<OmnitrixItem> {
    public OmnitrixRenderer() {
        super(new GeoModel<OmnitrixItem>() {
            @Override
            public ResourceLocation getModelResource(OmnitrixItem animatable) {
                // An item registered as prototype_omnitrix gets
                // "geo/item/prototype_omnitrix.geo.json" here and
                // "textures/item/prototype_omnitrix.png" below, both in the registry name's own
                // namespace.
                return new ResourceLocation(animatable.getRegistryName().m_135827_(), "geo/item/" + animatable.getRegistryName().m_135815_() + ".geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(OmnitrixItem animatable) {
                return new ResourceLocation(animatable.getRegistryName().m_135827_(), "textures/item/" + animatable.getRegistryName().m_135815_() + ".png");
            }

            @Override
            public ResourceLocation getAnimationResource(OmnitrixItem animatable) {
                // All Omnitrix items share this one animation file, which is looked up in the
                // namespace of each item's registry name.
                return new ResourceLocation(animatable.getRegistryName().m_135827_(), "animations/item/omnitrix.animation.json");
            }
        });
    }
}
