package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Bone bullet from the finger-bone technique: a short shaft with a pointed tip. Static; the
 * renderer spins it along its flight.
 */
public class ModelFingerBone extends PlainBoxModel<Entity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "finger_bone"), "main");

    public ModelFingerBone(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The shaft runs from -4 to 4 along its length, centred on the origin, so spinning it
        // keeps it on its flight line.
        PartDefinition shaft = box(root, "shaft", 0, 0, -1.0F, -1.0F, -4.0F, 2.0F, 2.0F, 8.0F, 0.0F, 0.0F, 0.0F);
        // The tip is a child of the shaft and spans -6 to -4, meeting the shaft's front face, so
        // it follows any turn the shaft takes.
        box(shaft, "tip", 0, 10, -0.5F, -0.5F, -6.0F, 1.0F, 1.0F, 2.0F, 0.0F, 0.0F, 0.0F);
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    @Override
    public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing here moves with the entity; the renderer poses the whole model.
    }
}
