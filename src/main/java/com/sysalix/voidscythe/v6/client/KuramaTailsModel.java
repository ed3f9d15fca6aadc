/*
 * Builds and animates six three-segment tails: each base part under the root holds a mid part,
 * which holds a tip. The constructor caches all eighteen parts by name from the baked root. The Y,
 * P and R tables give each base's rest angles, both in layer() and as the centre that setup()
 * oscillates around. Rendering only draws the root with the angles last written, so setup() must
 * run before each draw.
 */
package com.sysalix.voidscythe.v6.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class KuramaTailsModel extends Model {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("voidscythe", "kurama_tails"), "main");
    public static final ResourceLocation TEXTURE = new ResourceLocation("voidscythe", "textures/entity/kurama_tails.png");
    private final ModelPart root;
    /**
     * Index i matches the part name tail_i and entry i of the Y, P and R tables.
     */
    private final ModelPart[] tails = new ModelPart[6], mids = new ModelPart[6], tips = new ModelPart[6];
    /**
     * Rest angles in radians, spaced 22 degrees apart from -55 to 55, so the fan is
     * mirror-symmetric about its middle.
     */
    private static final float[] Y = {rad(-55),rad(-33),rad(-11),rad(11),rad(33),rad(55)};
    /**
     * Also mirror-symmetric: the outer tails get -28 degrees, the middle pair -8.
     */
    private static final float[] P = {rad(-28),rad(-16),rad(-8),rad(-8),rad(-16),rad(-28)};
    /**
     * The sign flips across the middle, so opposite tails tilt the same amount in opposite
     * directions.
     */
    private static final float[] R = {rad(-20),rad(-10),rad(-3),rad(3),rad(10),rad(20)};

    private static float rad(float degrees) { return (float) Math.toRadians(degrees); }

    public KuramaTailsModel(ModelPart root) {
        super(RenderType::m_234338_);
        this.root = root;
        for (int i = 0; i < 6; i++) {
            // These names must match those created in layer(); a missing part makes construction
            // fail.
            this.tails[i] = root.m_171324_("tail_" + i);
            this.mids[i] = this.tails[i].m_171324_("mid");
            this.tips[i] = this.mids[i].m_171324_("tip");
        }
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        for (int i = 0; i < 6; i++) {
            // Every base shares the pivot 0, 10, 2 and differs only in rotation, so all tails fan
            // out from one point. Each base box is 3 by 3 by 8 and runs along +z from the pivot.
            PartDefinition base = root.m_171599_("tail_" + i, CubeListBuilder.m_171558_().m_171514_(0, 0)
                    .m_171481_(-1.5F, -1.5F, 0, 3, 3, 8), PartPose.m_171423_(0, 10, 2, P[i], Y[i], R[i]));
            // The mid starts at 7.5 on the 8-long base, and the tip at 9.5 on the 10-long mid.
            // Each joint overlaps by half a unit, which hides gaps when the segments bend.
            PartDefinition mid = base.m_171599_("mid", CubeListBuilder.m_171558_().m_171514_(0, 16)
                    .m_171481_(-2, -2, 0, 4, 4, 10), PartPose.m_171423_(0, 0, 7.5F,-0.25F,0,0));
            mid.m_171599_("tip", CubeListBuilder.m_171558_().m_171514_(0, 36)
                    .m_171481_(-1, -1, 0, 2, 2, 8), PartPose.m_171423_(0, 0, 9.5F,-0.35F,0,0));
        }
        // The three segment boxes use texture rows starting at 0, 16 and 36 of this 64 by 64
        // texture.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public void setup(float ageInTicks, boolean sprinting) {
        // Sprinting adds 0.35 radians, about 20 degrees, to each base's P-table angle.
        float sprint = sprinting ? 0.35F : 0;
        for (int i = 0; i < 6; i++) {
            // Tail i is phase-shifted by 0.7 times i, so tail 5 lags tail 0 by 3.5 and the motion
            // ripples across the fan instead of moving in unison.
            float offset = i * 0.7F;
            float wave = Mth.m_14031_(ageInTicks * 0.12F + offset);
            float flutter = Mth.m_14089_(ageInTicks * 0.18F + offset);
            // Every angle is rebuilt from its rest value on each call, so nothing accumulates
            // between frames. The scale factors 0.08, 0.10 and 0.06 radians are about 4.6, 5.7 and
            // 3.4 degrees.
            this.tails[i].f_104204_ = Y[i] + wave * 0.08F;
            this.tails[i].f_104203_ = P[i] + flutter * 0.10F + sprint;
            this.tails[i].f_104205_ = R[i] + wave * 0.06F;
            // The -0.25 and -0.35 centres equal the mid and tip rest angles set in layer().
            this.mids[i].f_104203_ = -0.25F + Mth.m_14031_(ageInTicks * 0.15F + offset + 0.4F) * 0.12F;
            this.mids[i].f_104204_ = Mth.m_14089_(ageInTicks * 0.14F + offset) * 0.08F;
            this.tips[i].f_104203_ = -0.35F + Mth.m_14031_(ageInTicks * 0.22F + offset + 0.8F) * 0.15F;
            this.tips[i].f_104204_ = Mth.m_14089_(ageInTicks * 0.20F + offset + 0.5F) * 0.10F;
        }
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Draws the whole tree from the root with the caller's colour and alpha.
        this.root.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
