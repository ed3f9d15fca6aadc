package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * One Tail (Shukaku). Built from LegacyPart boxes in the constructor, so its layer is empty.
 */
public class ModelOneTail<T extends Entity> extends LegacyTailedBeastModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "one_tail"), "main");

    public ModelOneTail(ModelPart root) {
        super(1);
    }

    public static LayerDefinition createBodyLayer() {
        // The layer is empty because the parts are built in the constructor, not read from a baked
        // layer.
        return LegacyBijuModel.emptyLayer();
    }

    /** Hides the head while the local player rides in first person. */
    public void setHideHeadForLocalRider(boolean hide) {
        setHideHead(hide);
    }
}
