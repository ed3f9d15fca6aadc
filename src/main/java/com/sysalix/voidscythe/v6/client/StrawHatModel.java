/*
 * Defines the straw hat's geometry and draws it. layer() builds a mesh with a 64x64 texture size
 * and one part named "head" that holds three boxes. The constructor expects the baked root of that
 * mesh and fetches the same part by name. m_7695_ draws only that part.
 */
package com.sysalix.voidscythe.v6.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class StrawHatModel
extends Model {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("voidscythe", "straw_hat"), "main");
    private final ModelPart head;

    public StrawHatModel(ModelPart root) {
        super(RenderType::m_110458_);
        // This name has to match the part added in layer().
        this.head = root.m_171324_("head");
    }

    public static LayerDefinition layer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Three boxes make up the part. The first is 15x1x15 at texture offset (0,0), spanning
        // -7.5 to 7.5 on x and z and -6.5 to -5.5 on y. The second is 9x4.5x9 at (0,18), grown by
        // 0.2, spanning -10.5 to -6 on y. The third is 9.2x1.5x9.2 at (0,33), grown by 0.25,
        // spanning -7.5 to -6 on y.
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-7.5f, -6.5f, -7.5f, 15.0f, 1.0f, 15.0f, new CubeDeformation(0.0f)).m_171514_(0, 18).m_171488_(-4.5f, -10.5f, -4.5f, 9.0f, 4.5f, 9.0f, new CubeDeformation(0.2f)).m_171514_(0, 33).m_171488_(-4.6f, -7.5f, -4.6f, 9.2f, 1.5f, 9.2f, new CubeDeformation(0.25f)), PartPose.f_171404_);
        // The 64 by 64 texture size must fit the texture so the UV offsets 0, 18 and 33 line up.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public void m_7695_(PoseStack pose, VertexConsumer vertices, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Light, overlay and colour values pass straight through from the caller. StrawHatLayer
        // passes 1.0 for every colour factor.
        this.head.m_104306_(pose, vertices, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
