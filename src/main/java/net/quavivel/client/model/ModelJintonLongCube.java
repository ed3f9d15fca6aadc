/*
 * Builds a thin beam model with an opaque core and a translucent sleeve, whose length is fixed
 * when its layer is created. createBodyLayer(float) turns the length factor into a height in model
 * units and sizes both the core and the shell by it. The constructor fetches both parts by name,
 * and renderToBuffer draws the core opaque and the sleeve at a fixed alpha of 0.22.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityJintonBeam;

public class ModelJintonLongCube extends EntityModel<EntityJintonBeam> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("quavivel", "jinton_longcube"), "main");

    private final ModelPart bone;
    private final ModelPart bone2;

    public ModelJintonLongCube(ModelPart root) {
        this.bone = root.m_171324_("bone");
        this.bone2 = root.m_171324_("bone2");
    }

    public static LayerDefinition createBodyLayer() {
        // A default length factor of 1 gives a 16-unit beam.
        return createBodyLayer(1f);
    }

    public static LayerDefinition createBodyLayer(float beamLength) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The length factor times 16 units is truncated and clamped to at least 1: 1.0 gives 16
        // and 2.5 gives 40, while 0.05 (0.8 truncated to 0) or any negative value gives 1, which
        // leaves the core with zero height.
        int len = Math.max(1, (int)(16f * beamLength));

        // Inner solid: 1×(len-1)×1 starting at y=-15.5
        root.m_171599_("bone",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(-0.5f, -15.5f, -0.5f, 1f, (float)(len-1), 1f),
                PartPose.f_171404_);

        // Translucent layer: inflated copy of the core plus an 8×len×8 outer shell
        PartDefinition bone2 = root.m_171599_("bone2",
                CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // This is the same box as the core, grown by 0.2 on every side, so a thin translucent halo
        // wraps the opaque core.
        bone2.m_171599_("core_02",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171488_(-0.5f, -15.5f, -0.5f, 1f, (float)(len-1), 1f, new CubeDeformation(0.2f)),
                PartPose.f_171404_);
        // The shell starts at y=-16 and the core at -15.5, so with len 16 the core spans -15.5 to
        // -0.5 inside a shell spanning -16 to 0.
        bone2.m_171599_("outer",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(-4f, -16f, -4f, 8f, (float)len, 8f),
                PartPose.f_171404_);

        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    @Override
    public void m_6973_(EntityJintonBeam entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // no animation
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buf, int light, int oc,
                        float r, float g, float b, float a) {
        // Alpha is fixed here and the caller's a is ignored: the core is always drawn opaque and
        // the sleeve always at 0.22.
        bone.m_104306_(poseStack, buf, light, oc, r, g, b, 1f);
        bone2.m_104306_(poseStack, buf, light, oc, r, g, b, 0.22f);
    }
}
