package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Nine Tails (Kurama); the renderer sets its alpha each frame. Built from LegacyPart boxes in the constructor, so its layer is empty.
 */
public class ModelNineTails<T extends Entity> extends LegacyTailedBeastModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "nine_tails"), "main");

    /**
     * No baked root is taken here: the parts come from the constructor, not from a layer.
     */
    public ModelNineTails() {
        super(9);
    }

    public static LayerDefinition createBodyLayer() {
        // An empty layer is enough, since no part is read from it.
        return LegacyBijuModel.emptyLayer();
    }

    /** Hides the head while the local player rides in first person. */
    public void setHideHeadForMountedFirstPerson(boolean hide) {
        setHideHead(hide);
    }
}
