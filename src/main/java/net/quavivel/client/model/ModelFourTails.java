package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Four Tails (Son Goku). Built from LegacyPart boxes in the constructor, so its layer is empty.
 */
public class ModelFourTails<T extends Entity> extends LegacyTailedBeastModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "four_tails"), "main");

    /**
     * With no root to read from, the constructor looks up no parts by name, which is why the layer
     * can stay empty.
     */
    public ModelFourTails() {
        super(4);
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
