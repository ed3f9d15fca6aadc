package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * A single giant fist on a short forearm, as thrown by the Eighty Gods Vacuum Attack. Static; the
 * renderer orients and scales it.
 */
public class ModelArmFist extends PlainBoxModel<Entity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "arm_fist"), "main");

    public ModelArmFist(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The forearm runs from z 0 to 10 and the fist from -6 to 0, so they meet at the pivot.
        // The fist is a child of the forearm, so turning the forearm carries the fist with it.
        PartDefinition forearm = box(root, "forearm", 0, 16, -3.0F, -3.0F, 0.0F, 6.0F, 6.0F, 10.0F, 0.0F, 0.0F, 0.0F);
        box(forearm, "fist", 0, 0, -4.0F, -4.0F, -6.0F, 8.0F, 8.0F, 6.0F, 0.0F, 0.0F, 0.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing here moves with the entity; the renderer poses the whole model.
    }
}
