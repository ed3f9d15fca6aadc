/*
 * Defines a humanoid-shaped mesh on a 32 by 32 texture in which only a horn under the head part
 * has any cubes. It also gives a helper that reaches that horn in a baked model. createBodyLayer
 * builds the definition, and horn() walks the "Head" then "horn" children of a root baked from it.
 * The part names in the two methods must therefore stay in sync.
 */
package com.sysalix.voidscythe.v6.client;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

public final class HornOfSalvationMaskModel {
    /**
     * The same location has to be used when this layer definition is registered and when its baked
     * root is fetched.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("voidscythe", "horn_of_salvation_mask"), "main");

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();
        // Body, limbs and head get no cubes at the default pose, so they draw nothing but keep the
        // standard humanoid part names present in the tree.
        partdefinition.m_171599_("Body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        PartDefinition head = partdefinition.m_171599_("Head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // The horn pivot is offset to one side of and above the head, and rotated in radians. Its
        // six children are placed relative to this pivot, so changing it moves the whole horn.
        PartDefinition horn = head.m_171599_("horn", CubeListBuilder.m_171558_(), PartPose.m_171423_(7.7466F, -7.5062F, -4.3527F, 2.219F, 0.5961F, -1.9771F));
        // Each child has its own offset and rotation, and each cube starts at its texture
        // coordinates. The -0.3 deformation shrinks every cube on each side: a nominal width of
        // 1.0 renders as 0.4.
        horn.m_171599_("cube_r1", CubeListBuilder.m_171558_().m_171514_(0, 5).m_171488_(-0.4465F, -0.7458F, 0.0476F, 1.0F, 1.0F, 1.65F, new CubeDeformation(-0.3F)).m_171514_(10, 22).m_171488_(-0.4465F, -0.3458F, -2.1774F, 1.0F, 1.0F, 3.875F, new CubeDeformation(-0.3F)).m_171514_(16, 18).m_171488_(-0.4465F, 0.0542F, -2.6274F, 1.0F, 1.0F, 4.325F, new CubeDeformation(-0.3F)), PartPose.m_171423_(0.3157F, -1.479F, 3.5938F, -2.3804F, 0.0894F, -0.0485F));
        horn.m_171599_("cube_r2", CubeListBuilder.m_171558_().m_171514_(0, 22).m_171488_(-0.4465F, -0.6933F, -2.6338F, 1.0F, 1.0F, 4.0F, new CubeDeformation(-0.3F)), PartPose.m_171423_(0.3157F, -1.479F, 3.5938F, -2.1971F, 0.0894F, -0.0485F));
        horn.m_171599_("cube_r3", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-0.5F, -1.0F, -5.375F, 1.0F, 2.0F, 4.0F, new CubeDeformation(-0.3F)), PartPose.m_171423_(-0.1421F, 0.7845F, -1.6982F, -2.775F, 0.1016F, 0.0041F));
        horn.m_171599_("cube_r4", CubeListBuilder.m_171558_().m_171514_(10, 16).m_171488_(-0.5F, -1.0F, -2.0F, 1.0F, 2.0F, 4.0F, new CubeDeformation(-0.3F)), PartPose.m_171423_(0.0143F, 1.3525F, -0.1413F, -1.8238F, 0.1016F, 0.0041F));
        horn.m_171599_("cube_r5", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-0.5F, -1.0F, -2.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(-0.3F)), PartPose.m_171423_(-0.0116F, 3.0231F, 0.5762F, -0.5039F, 0.06F, 0.0822F));
        horn.m_171599_("cube_r6", CubeListBuilder.m_171558_().m_171514_(6, 16).m_171488_(-0.5F, -1.0F, -2.675F, 1.0F, 2.0F, 2.0F, new CubeDeformation(-0.3F)), PartPose.m_171423_(0.0575F, 4.1864F, 3.314F, -0.3686F, 0.06F, 0.0822F));
        partdefinition.m_171599_("RightArm", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        partdefinition.m_171599_("LeftArm", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        partdefinition.m_171599_("RightLeg", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        partdefinition.m_171599_("LeftLeg", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // All texture coordinates above are read against this 32 by 32 texture size.
        return LayerDefinition.m_171565_(meshdefinition, 32, 32);
    }

    private HornOfSalvationMaskModel() {
    }

    /**
     * Expects a root baked from createBodyLayer; if the Head or horn child is missing, the lookup
     * fails.
     */
    public static ModelPart horn(ModelPart root) {
        return root.m_171324_("Head").m_171324_("horn");
    }
}
