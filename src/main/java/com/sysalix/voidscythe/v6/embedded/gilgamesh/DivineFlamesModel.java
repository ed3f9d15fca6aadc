/*
 * Defines the static mesh drawn for the flame projectile: two flat sheets crossing along one
 * centre line, one horizontal and one vertical. Each sheet is a back-to-back pair of plates. The
 * renderer bakes the mesh through LAYER and does all positioning, rotation and scaling, so the
 * model itself never animates.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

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

final class DivineFlamesModel extends EntityModel<DivineFlamesEntity> {
  /**
   * The renderer bakes this key and the registration handler supplies createBodyLayer for it, so
   * both must use the same location.
   */
  static final ModelLayerLocation LAYER = new ModelLayerLocation(
      new ResourceLocation("gilgamesh_expansion", "divine_flames"), "main");

  private final ModelPart root;

  DivineFlamesModel(ModelPart root) { this.root = root; }

  static LayerDefinition createBodyLayer() {
    MeshDefinition mesh = new MeshDefinition();
    PartDefinition root = mesh.m_171576_();

    // Each plate is two 36×1×28 boxes turned 90° about Y and offset ±18 along Z, so they lie end
    // to end as one sheet 72 long and 28 wide. The group pivot at (0, 23.5, -18) places the whole
    // cross.
    PartDefinition flames = root.m_171599_("flames", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 23.5F, -18.0F));
    PartDefinition bone = flames.m_171599_("bone", CubeListBuilder.m_171558_(), PartPose.f_171404_);
    // Texture offsets (0, 8) and (0, 37) give the two halves of every plate separate regions of
    // the 128×128 texture.
    bone.m_171599_("r1", CubeListBuilder.m_171558_().m_171514_(0, 8).m_171481_(-18.0F, -0.5F, -14.0F, 36.0F, 1.0F, 28.0F), PartPose.m_171423_(0F, 0F, 18F, 0.0F, -1.5708F, 0.0F));
    bone.m_171599_("r2", CubeListBuilder.m_171558_().m_171514_(0, 37).m_171481_(-18.0F, -0.5F, -14.0F, 36.0F, 1.0F, 28.0F), PartPose.m_171423_(0F, 0F, -18F, 0.0F, -1.5708F, 0.0F));

    // A turn of π about Z flips this copy upside down, and it is lowered 0.95 so it sits back to
    // back under the first horizontal plate.
    PartDefinition bone4 = flames.m_171599_("bone4", CubeListBuilder.m_171558_(), PartPose.m_171423_(0F, -0.95F, 0F, 0.0F, 0.0F, -3.1416F));
    bone4.m_171599_("r3", CubeListBuilder.m_171558_().m_171514_(0, 8).m_171481_(-18.0F, -0.5F, -14.0F, 36.0F, 1.0F, 28.0F), PartPose.m_171423_(0F, 0F, 18F, 0.0F, -1.5708F, 0.0F));
    bone4.m_171599_("r4", CubeListBuilder.m_171558_().m_171514_(0, 37).m_171481_(-18.0F, -0.5F, -14.0F, 36.0F, 1.0F, 28.0F), PartPose.m_171423_(0F, 0F, -18F, 0.0F, -1.5708F, 0.0F));

    // A turn of -90° or +90° about Z stands this pair upright at x 0.425 and -0.5; bone3 also
    // mirrors its UVs and turns its halves +90° about Y instead of -90°.
    PartDefinition bone2 = flames.m_171599_("bone2", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.425F, 0F, 0F, 0.0F, 0.0F, -1.5708F));
    bone2.m_171599_("r5", CubeListBuilder.m_171558_().m_171514_(0, 8).m_171481_(-18.0F, -0.5F, -14.0F, 36.0F, 1.0F, 28.0F), PartPose.m_171423_(0F, 0F, 18F, 0.0F, -1.5708F, 0.0F));
    bone2.m_171599_("r6", CubeListBuilder.m_171558_().m_171514_(0, 37).m_171481_(-18.0F, -0.5F, -14.0F, 36.0F, 1.0F, 28.0F), PartPose.m_171423_(0F, 0F, -18F, 0.0F, -1.5708F, 0.0F));

    PartDefinition bone3 = flames.m_171599_("bone3", CubeListBuilder.m_171558_(), PartPose.m_171423_(-0.5F, 0F, 0F, 0.0F, 0.0F, 1.5708F));
    bone3.m_171599_("r7", CubeListBuilder.m_171558_().m_171514_(0, 8).m_171480_().m_171481_(-18.0F, -0.5F, -14.0F, 36.0F, 1.0F, 28.0F), PartPose.m_171423_(0F, 0F, 18F, 0.0F, 1.5708F, 0.0F));
    bone3.m_171599_("r8", CubeListBuilder.m_171558_().m_171514_(0, 37).m_171480_().m_171481_(-18.0F, -0.5F, -14.0F, 36.0F, 1.0F, 28.0F), PartPose.m_171423_(0F, 0F, -18F, 0.0F, 1.5708F, 0.0F));
    return LayerDefinition.m_171565_(mesh, 128, 128);
  }

  /**
   * Left empty because the mesh has no moving parts; all movement comes from the renderer's pose
   * stack.
   */
  @Override
  public void m_6973_(DivineFlamesEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {}

  @Override
  public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float red, float green, float blue, float alpha) {
    this.root.m_104306_(poseStack, buffer, light, overlay, red, green, blue, alpha);
  }
}
