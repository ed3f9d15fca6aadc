package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityNinjaMob;

/**
 * Plain 64 by 64 humanoid with wide arms, shared by several ninja mobs; pose and animation come from ModelNinja.
 */
public class ModelBiped64<T extends EntityNinjaMob.Base> extends ModelNinja<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "biped64"), "main");

    public ModelBiped64(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // Reuses ModelNinja's layer unchanged; only the layer location tells this model apart.
        return ModelNinja.createBodyLayer();
    }
}
