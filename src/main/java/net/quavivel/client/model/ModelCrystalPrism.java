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
 * Crystal prism that fires the crystal ray: a long four-sided prism on its axis. Static; the
 * renderer orients it.
 */
public class ModelCrystalPrism extends PlainBoxModel<Entity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "crystal_prism"), "main");

    public ModelCrystalPrism(ModelPart root) {
        super(root);
    }

    /**
     * The prism's only baked turn is 0.7854, which is π/4 to four places.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The box runs from -12 to 12 along its long side, so the prism is centred on its pivot
        // and the renderer turns it about its middle.
        root.m_171599_("prism", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-3.0F, -12.0F, -3.0F, 6.0F, 24.0F, 6.0F),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.7854F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    @Override
    public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing here moves with the entity; the renderer poses the whole model.
    }
}
