package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Five Tails (Kokuo). Built from LegacyPart boxes in the constructor, so its layer is empty.
 */
public class ModelFiveTails<T extends Entity> extends LegacyTailedBeastModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "five_tails"), "main");

    /**
     * 5 goes to LegacyTailedBeastModel, as 8 and 4 do for the Eight and Four Tails.
     */
    public ModelFiveTails() {
        super(5);
    }

    public static LayerDefinition createBodyLayer() {
        return LegacyBijuModel.emptyLayer();
    }

    /** Hides the parts that would block the view of a rider in first person. */
    public void setHideMountedFirstPersonParts(boolean hide) {
        // Only setHideHead is called, with the flag passed straight through.
        setHideHead(hide);
    }
}
