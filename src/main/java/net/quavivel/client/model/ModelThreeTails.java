package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Three Tails (Isobu). Built from LegacyPart boxes in the constructor, so its layer is empty.
 */
public class ModelThreeTails<T extends Entity> extends LegacyTailedBeastModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "three_tails"), "main");

    public ModelThreeTails() {
        // The tail count of 3 goes to the shared tailed-beast constructor, which builds every box.
        // The layer below stays empty.
        super(3);
    }

    public static LayerDefinition createBodyLayer() {
        return LegacyBijuModel.emptyLayer();
    }

    /** Hides the parts that would block the view of a rider in first person. */
    public void setHideMountedFirstPersonParts(boolean hide) {
        // Only the head flag is changed here. Any other parts keep their visibility while a rider
        // looks in first person.
        setHideHead(hide);
    }
}
