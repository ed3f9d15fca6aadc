package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Eight Tails (Gyuki). Built from LegacyPart boxes in the constructor, so its layer is empty.
 */
public class ModelEightTails<T extends Entity> extends LegacyTailedBeastModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "eight_tails"), "main");

    /**
     * Takes no ModelPart, unlike the baked models, so no part is looked up by name; 8 is passed on
     * to LegacyTailedBeastModel.
     */
    public ModelEightTails() {
        super(8);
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
