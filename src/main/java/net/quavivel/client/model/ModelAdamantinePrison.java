package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Adamantine prison: a cage of four staff-like bars around a centre, closed by a ring at top and
 * bottom. Static; the renderer only scales and flips it.
 */
public class ModelAdamantinePrison extends PlainBoxModel<Entity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "adamantine_prison"), "main");

    public ModelAdamantinePrison(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Each bar is 32 tall, centred on its pivot at y 8, so it runs from -8 to 24, exactly
        // where the two rings sit. At x and z of plus or minus 7 with width 2, the bars' outer
        // faces sit flush with the rings' 16-wide edges.
        box(root, "bar0", 0, 0, -1.0F, -16.0F, -1.0F, 2.0F, 32.0F, 2.0F, -7.0F, 8.0F, -7.0F);
        box(root, "bar1", 0, 0, -1.0F, -16.0F, -1.0F, 2.0F, 32.0F, 2.0F, 7.0F, 8.0F, -7.0F);
        box(root, "bar2", 0, 0, -1.0F, -16.0F, -1.0F, 2.0F, 32.0F, 2.0F, -7.0F, 8.0F, 7.0F);
        box(root, "bar3", 0, 0, -1.0F, -16.0F, -1.0F, 2.0F, 32.0F, 2.0F, 7.0F, 8.0F, 7.0F);
        // Both rings share one patch of the sheet, and all four bars share another.
        box(root, "top_ring", 8, 0, -8.0F, -1.0F, -8.0F, 16.0F, 2.0F, 16.0F, 0.0F, -8.0F, 0.0F);
        box(root, "bottom_ring", 8, 0, -8.0F, -1.0F, -8.0F, 16.0F, 2.0F, 16.0F, 0.0F, 24.0F, 0.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing here moves with the entity; the renderer poses the whole model.
    }
}
