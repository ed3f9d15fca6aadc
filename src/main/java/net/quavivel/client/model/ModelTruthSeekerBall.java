package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

/**
 * Truth-seeking ball: a round core made of three crossed boxes (each long along one axis), which
 * reads as a ball once the renderer spins it. The renderer bakes it from its own layer and draws
 * it untinted.
 */
public class ModelTruthSeekerBall {
    private final ModelPart ball;

    public ModelTruthSeekerBall(ModelPart root) {
        this.ball = root.m_171324_("ball");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Boxes of 6x8x6, 8x6x6 and 6x6x8 centred on the origin reach 4 units out along each axis.
        // Their unwrapped faces fill 0..24 by 0..14, 0..28 by 14..26 and 28..56 by 0..14, so they
        // do not overlap on the 64 by 32 sheet.
        mesh.m_171576_().m_171599_("ball", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-3.0F, -4.0F, -3.0F, 6.0F, 8.0F, 6.0F)
                .m_171514_(0, 14).m_171481_(-4.0F, -3.0F, -3.0F, 8.0F, 6.0F, 6.0F)
                .m_171514_(28, 0).m_171481_(-3.0F, -3.0F, -4.0F, 6.0F, 6.0F, 8.0F),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        // The caller passes no colour, so the ball is always drawn white-tinted and opaque.
        this.ball.m_104306_(poseStack, buffer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
