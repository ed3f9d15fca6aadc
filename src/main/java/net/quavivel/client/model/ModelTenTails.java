package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Ten Tails; the renderer sets its alpha each frame. Built from LegacyPart boxes in the constructor, so its layer is empty.
 */
public class ModelTenTails<T extends Entity> extends LegacyTailedBeastModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "ten_tails"), "main");

    public ModelTenTails() {
        // The tail count of 10 goes to the shared tailed-beast constructor. No alpha is handled in
        // this class.
        super(10);
    }

    public static LayerDefinition createBodyLayer() {
        return LegacyBijuModel.emptyLayer();
    }
}
