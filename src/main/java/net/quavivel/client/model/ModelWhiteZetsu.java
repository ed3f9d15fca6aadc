package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityNinjaMob;

/**
 * White Zetsu. Plain ninja humanoid on a 64 by 64 sheet; pose and animation come from ModelNinja.
 */
public class ModelWhiteZetsu<T extends EntityNinjaMob.Base> extends ModelNinja<T> {
    /**
     * Own layer key, though the mesh is the shared ninja one.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "white_zetsu"), "main");

    public ModelWhiteZetsu(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // Shares ModelNinja's mesh and 64 by 64 sheet, so any change there changes this model too.
        return ModelNinja.createBodyLayer();
    }
}
