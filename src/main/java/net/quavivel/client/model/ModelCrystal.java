package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Crystal spike cluster: one tall central prism with two shorter ones leaning out of its base.
 * Static; the renderer tints and scales it.
 */
public class ModelCrystal<T extends Entity> extends PlainBoxModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "crystal"), "main");

    public ModelCrystal(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The main prism rises 16 from the origin, so the cluster stands on the entity's origin.
        box(root, "main", 0, 0, -2.0F, -16.0F, -2.0F, 4.0F, 16.0F, 4.0F, 0.0F, 0.0F, 0.0F);
        // Both side prisms start at the root's origin, the foot of the main prism, and share the
        // texture area at (16, 0).
        root.m_171599_("side0", CubeListBuilder.m_171558_().m_171514_(16, 0).m_171481_(-1.5F, -10.0F, -1.5F, 3.0F, 10.0F, 3.0F),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.4363F));
        // 0.4363 and 0.3491 are about 25 and 20 degrees in radians; side1 takes equal values of
        // opposite sign on two axes, so it tips out on a diagonal.
        root.m_171599_("side1", CubeListBuilder.m_171558_().m_171514_(16, 0).m_171481_(-1.5F, -8.0F, -1.5F, 3.0F, 8.0F, 3.0F),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.3491F, 0.0F, -0.3491F));
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing here moves with the entity; the renderer poses the whole model.
    }
}
