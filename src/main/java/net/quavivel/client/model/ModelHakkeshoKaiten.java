/*
 * Builds and draws a cage of 56 bars for EntityHakkeshoKeiten.EC. createBodyLayer nests eight ring
 * parts under one ball part; each ring is turned about y and holds seven bars tilted about x. The
 * constructor keeps only ball, and rendering that one part draws every ring. No per-frame posing
 * is applied.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityHakkeshoKeiten;

public class ModelHakkeshoKaiten extends EntityModel<EntityHakkeshoKeiten.EC> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "hakkesho_keiten"), "main");
    private static final float STEP = 0.3927F;
    private static final String[] RINGS = new String[] {"hexadecagon", "hexadecagon2", "hexadecagon3", "hexadecagon4", "hexadecagon5", "hexadecagon6", "hexadecagon7", "hexadecagon8"};
    private final ModelPart ball;

    public ModelHakkeshoKaiten(ModelPart root) {
        ball = root.m_171324_("ball");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition ball = root.m_171599_("ball", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Counts bars across all rings so each child name is unique, from hexadecagon_r1 to
        // hexadecagon_r56 (8 rings × 7 bars).
        int child = 1;
        // Each ring is turned around Y and holds seven bars tilted around X, forming a sphere
        for (int i = 0; i < RINGS.length; ++i) {
            // Ring i turns by -STEP*i about y: 0 for the first ring, -2.7489 for the eighth.
            PartDefinition ring = ball.m_171599_(RINGS[i], CubeListBuilder.m_171558_(), PartPose.m_171430_(0.0F, -STEP * i, 0.0F));
            for (int j = 0; j < 7; ++j) {
                // Bar j tilts from -2.3562 at j 0 to 0 at j 6; each bar spans y -10..10 about its
                // pivot, so every bar passes through the ball's centre.
                ring.m_171599_("hexadecagon_r" + child++, cube(), PartPose.m_171430_(-2.3562F + STEP * j, 0.0F, 0.0F));
            }
        }
        return LayerDefinition.m_171565_(mesh, 24, 24);
    }

    /**
     * Returns a new builder on each call, one per bar, each using texture offset 0,0 of the 24×24
     * texture.
     */
    private static CubeListBuilder cube() {
        return CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171481_(-2.0F, -10.0F, -2.0F, 4.0F, 20.0F, 4.0F);
    }

    @Override
    public void m_6973_(EntityHakkeshoKeiten.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {

    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        ball.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
