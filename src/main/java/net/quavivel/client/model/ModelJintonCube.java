/*
 * Builds a translucent cube with a sphere of thin rings inside it. createBodyLayer makes a "cube"
 * box and a "sphere" group of eight rings, built by ringBuilder and addRingChildren, and the
 * constructor looks both parts up by name. Each frame setupAnim zeroes both rotations.
 * renderToBuffer draws the sphere at the given alpha and the cube at a fifth of it, while
 * renderSphere and renderCube let a caller draw either part on its own.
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
import net.quavivel.entity.EntityJintonCube;

public class ModelJintonCube extends EntityModel<EntityJintonCube> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("quavivel", "jinton_cube"), "main");

    private final ModelPart cube;
    private final ModelPart sphere;

    public ModelJintonCube(ModelPart root) {
        this.cube = root.m_171324_("cube");
        this.sphere = root.m_171324_("sphere");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Central cube spanning y=-16..0
        root.m_171599_("cube",
                CubeListBuilder.m_171558_().m_171514_(0, 0)
                        .m_171481_(-8f, -16f, -8f, 16f, 16f, 16f),
                PartPose.f_171404_);

        // Ring assembly node
        PartDefinition sphere = root.m_171599_("sphere",
                CubeListBuilder.m_171558_(), PartPose.f_171404_);

        // 8 rings at different yaws, each with 4 pitched child parts
        // cy=-8.0014 places the ring centers at the vertical middle of the cube
        float[] ringYaw = { 0f, 0.3927f, -0.3927f, -0.7854f, -1.1781f, 0.7854f, 1.1781f, 1.5708f };
        // Names pair with ringYaw by index and must stay unique within sphere; the yaws run from
        // -67.5 to 90 degrees in 22.5 degree steps, spacing the eight rings evenly over half a
        // turn.
        String[] ringNames = {
            "hexadecagon", "hexadecagon2", "hexadecagon6", "hexadecagon7",
            "hexadecagon8", "hexadecagon3", "hexadecagon4", "hexadecagon5"
        };
        for (int r = 0; r < ringYaw.length; r++) {
            PartDefinition ring = sphere.m_171599_(ringNames[r], ringBuilder(),
                    PartPose.m_171423_(0f, -8.0014f, 0.001f, 0f, ringYaw[r], 0f));
            // Passing r*4 as the base numbers the children so that ring 0 gets hexadecagon_r1 to
            // r4 and ring 7 gets r29 to r32, which keeps all 32 names distinct.
            addRingChildren(ring, r * 4);
        }

        // 64x64 is the texture size that the cube and ring offsets are measured against.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Gives each ring its four untilted faces, each on a fresh builder; addRingChildren then adds
     * the same faces at other pitches.
     */
    private static CubeListBuilder ringBuilder() {
        // 2 vertical planes at z=-2.501 and z=2.499
        // 2 horizontal planes at y=2.5014 and y=-2.4986
        return CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-0.5f, -0.5013f, -2.501f, 1f, 1f, 0f) // hoop front
                .m_171514_(0, 0).m_171481_(-0.5f, -0.5013f,  2.499f, 1f, 1f, 0f) // hoop back
                .m_171514_(-1, -1).m_171481_(-0.5f,  2.5014f, -0.4982f, 1f, 0f, 1f) // sheet top
                .m_171514_(-1, -1).m_171481_(-0.5f, -2.4986f, -0.4982f, 1f, 0f, 1f); // sheet bottom
    }

    /**
     * Each child repeats the ring's four faces tilted 22.5 or 45 degrees either way about X, so
     * together with the untilted faces a ring carries faces at five pitches; across the eight yaws
     * these approximate a sphere of radius about 2.5 around the ring center.
     */
    private static void addRingChildren(PartDefinition parent, int base) {
        // 4 copies of the ring planes, each tilted by its own pitch
        float[] pitch = { -0.3927f, 0.3927f, -0.7854f, 0.7854f };
        for (int h = 0; h < pitch.length; h++) {
            parent.m_171599_("hexadecagon_r" + (base + h + 1),
                    CubeListBuilder.m_171558_()
                            .m_171514_(-1, -1).m_171481_(-0.5f, -2.5f, -0.4973f, 1f, 0f, 1f) // sheet bottom
                            .m_171514_(-1, -1).m_171481_(-0.5f,  2.5f, -0.4973f, 1f, 0f, 1f) // sheet top
                            .m_171514_(0, 0).m_171481_(-0.5f, -0.5027f,  2.5f, 1f, 1f, 0f)   // hoop front
                            .m_171514_(0, 0).m_171481_(-0.5f, -0.5027f, -2.5f, 1f, 1f, 0f),  // hoop back
                    PartPose.m_171423_(0f, 0.0014f, -0.001f, pitch[h], 0f, 0f));
        }
    }

    @Override
    public void m_6973_(EntityJintonCube entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Rotation on both roots is set to zero on every call, so neither part keeps any rotation
        // left on these ModelPart objects; the entity and timing inputs are unused.
        sphere.f_104203_ = 0f; sphere.f_104204_ = 0f; sphere.f_104205_ = 0f;
        cube.f_104203_   = 0f; cube.f_104204_   = 0f; cube.f_104205_   = 0f;
    }

    /**
     * Draws only the rings, with the caller's color and alpha unchanged.
     */
    public void renderSphere(PoseStack poseStack, VertexConsumer buf, int light, int oc,
                             float r, float g, float b, float a) {
        sphere.m_104306_(poseStack, buf, light, oc, r, g, b, a);
    }

    /**
     * Draws only the cube with alpha exactly as passed; the 0.2 factor applies only in
     * renderToBuffer.
     */
    public void renderCube(PoseStack poseStack, VertexConsumer buf, int light, int oc,
                           float r, float g, float b, float a) {
        cube.m_104306_(poseStack, buf, light, oc, r, g, b, a);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buf, int light, int oc,
                        float r, float g, float b, float a) {
        renderSphere(poseStack, buf, light, oc, r, g, b, a);
        // The sphere is drawn first and the cube after it at a fifth of the alpha: for example,
        // a=1 gives 0.2 and a=0.5 gives 0.1, so the rings show through the faint cube.
        renderCube(poseStack, buf, light, oc, r, g, b, a * 0.2f);
    }
}
