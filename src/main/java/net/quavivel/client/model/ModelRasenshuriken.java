/*
 * Builds and animates a two-group spinning model for EntityRasenshuriken.EC on a 32x32 texture.
 * The flaps group holds three slightly tilted four-blade layers, and the ball group holds eight
 * rotated bar clusters that together outline a sixteen-sided ring. m_6973_ spins both groups by
 * ageInTicks and stores a wobble-based scale in flapScale, read through getFlapScale, so that
 * value reflects the last posed frame. renderBall and renderFlaps draw each group on its own,
 * while m_7695_ draws both with the same arguments.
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
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityRasenshuriken;

public class ModelRasenshuriken extends EntityModel<EntityRasenshuriken.EC> {

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "rasenshuriken"), "main");

    private final ModelPart ball;
    private final ModelPart flaps;
    /**
     * Starts at 1.5 and is rewritten by m_6973_ as 1.5 plus twice the wobble, e.g. a wobble of
     * 0.05 gives 1.6.
     */
    private float flapScale = 1.5F;

    public ModelRasenshuriken(ModelPart root) {
        this.ball = root.m_171324_("ball");
        this.flaps = root.m_171324_("flaps");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // flaps and ball carry no boxes of their own. They are pivots whose rotation m_6973_ sets,
        // turning everything beneath them.
        PartDefinition flaps = root.m_171599_("flaps", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        addFlapLayer(flaps, "base", 0.0F, 0.0F, 0.0F);
        // The two tilted copies lean ±0.0436 rad on all three axes in opposite directions, so the
        // three blade sets fan out slightly instead of overlapping exactly.
        addFlapLayer(flaps, "tilt_a", -0.0436F, -0.0436F, 0.0436F);
        addFlapLayer(flaps, "tilt_b", 0.0436F, 0.0436F, -0.0436F);

        PartDefinition ball = root.m_171599_("ball", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // Clusters step by -0.3927 rad (22.5°), so i = 7 sits at -2.749. Eight steps cover half a
        // turn, and because every bar is centred on its pivot that fills the full circle.
        for (int i = 0; i < 8; i++) {
            addHexadecagon(ball, "hexadecagon_" + i, -0.3927F * i);
        }

        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /**
     * Each layer gets four blades rotated 0, -90°, 180° and 90° about X. Every blade is a
     * zero-width 16x10 plane also turned 90° about Z.
     */
    private static void addFlapLayer(PartDefinition root, String id, float rotateX, float rotateY, float rotateZ) {
        PartDefinition layer = root.m_171599_(id, CubeListBuilder.m_171558_(), PartPose.m_171430_(rotateX, rotateY, rotateZ));
        addBlade(layer, id + "_0", 0.0F);
        addBlade(layer, id + "_1", -1.5708F);
        addBlade(layer, id + "_2", 3.1416F);
        addBlade(layer, id + "_3", 1.5708F);
    }

    private static void addBlade(PartDefinition layer, String id, float rotateX) {
        layer.m_171599_(id, CubeListBuilder.m_171558_()
                .m_171514_(0, 6).m_171481_(0.0F, -16.0F, -5.0F, 0.0F, 16.0F, 10.0F),
                PartPose.m_171430_(rotateX, 0.0F, 1.5708F));
    }

    /**
     * The base cluster has a 10-long bar along z and one along y. Its children tilt the z bar by
     * ±22.5° and ±45° about X, and the ±22.5° children also bring a y bar, giving 67.5° and
     * 112.5°. That yields bars every 22.5° from 0 to 157.5°, whose sixteen ends outline the
     * polygon.
     */
    private static void addHexadecagon(PartDefinition ball, String id, float rotateY) {
        PartDefinition root = ball.m_171599_(id, CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-1.0F, -1.0025F, -5.0019F, 2.0F, 2.0F, 10.0F)
                .m_171514_(6, 0).m_171481_(-1.0F, -4.9971F, -0.9965F, 2.0F, 10.0F, 2.0F),
                PartPose.m_171423_(0.0F, -0.0029F, 0.0019F, 0.0F, rotateY, 0.0F));
        addHexChild(root, id + "_r1", -0.3927F, true);
        addHexChild(root, id + "_r2", 0.3927F, true);
        addHexChild(root, id + "_r3", -0.7854F, false);
        addHexChild(root, id + "_r4", 0.7854F, false);
    }

    private static void addHexChild(PartDefinition parent, String id, float rotateX, boolean hasVertical) {
        CubeListBuilder cubes = CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-1.0F, -1.0054F, -5.0F, 2.0F, 2.0F, 10.0F);
        if (hasVertical) {
            cubes.m_171514_(6, 0).m_171481_(-1.0F, -5.0F, -0.9946F, 2.0F, 10.0F, 2.0F);
        }
        parent.m_171599_(id, cubes, PartPose.m_171423_(0.0F, 0.0029F, -0.0019F, rotateX, 0.0F, 0.0F));
    }

    @Override
    public void m_6973_(EntityRasenshuriken.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float headY, float headX) {
        // The ball turns -0.8 rad per tick in yaw and 0.6 in pitch, while the flaps turn 0.6 per
        // tick in yaw.
        this.ball.f_104204_ = -ageInTicks * 0.8F;
        this.ball.f_104203_ = ageInTicks * 0.6F;
        this.flaps.f_104204_ = ageInTicks * 0.6F;
        // One wobble value drives both the flap pitch and flapScale, so the tilt and the scale
        // change together.
        float wobble = Mth.m_14031_(ageInTicks * 0.2F) * 0.1F;
        this.flaps.f_104203_ = wobble;
        this.flapScale = 1.5F + wobble * 2.0F;
    }

    public float getFlapScale() {
        return this.flapScale;
    }

    public void renderBall(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float alpha) {
        this.ball.m_104306_(poseStack, buffer, light, overlay, r, g, b, alpha);
    }

    public void renderFlaps(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float alpha) {
        this.flaps.m_104306_(poseStack, buffer, light, overlay, r, g, b, alpha);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float alpha) {
        // The ball is drawn before the flaps, with the same pose stack, light, overlay and colour.
        renderBall(poseStack, buffer, light, overlay, r, g, b, alpha);
        renderFlaps(poseStack, buffer, light, overlay, r, g, b, alpha);
    }
}
