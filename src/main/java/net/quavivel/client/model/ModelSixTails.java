package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Six Tails (Saiken). Built from LegacyPart boxes in the constructor, so its layer is empty.
 */
public class ModelSixTails<T extends Entity> extends LegacyTailedBeastModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "six_tails"), "main");

    public ModelSixTails() {
        // The tail count of 6 goes to the shared tailed-beast constructor, which builds every box.
        // The layer below stays empty.
        super(6);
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
