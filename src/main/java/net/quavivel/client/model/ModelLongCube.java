/*
 * Model for EntityWaterStream.EC made of one 8 by 16 by 8 box at the default pose, with no
 * per-frame animation. Its length and direction on screen depend only on the pose stack passed to
 * m_7695_.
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
import net.quavivel.entity.EntityWaterStream;

public class ModelLongCube extends EntityModel<EntityWaterStream.EC> {
               public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "water_stream"), "main");
               private final ModelPart bone;

               public ModelLongCube(ModelPart root) {
                              this.bone = root.m_171324_("bone");
               }

               public static LayerDefinition createBodyLayer() {
                              MeshDefinition meshdefinition = new MeshDefinition();
                              PartDefinition partdefinition = meshdefinition.m_171576_();
                              // The box spans -4 to 4, -16 to 0, and -4 to 4, so it extends
                              // entirely to one side of its pivot along the second axis.
                              partdefinition.m_171599_("bone", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4.0F, -16.0F, -4.0F, 8.0F, 16.0F, 8.0F), PartPose.f_171404_);
                              // The layer is built with 32 and 1024 as its last two arguments, a
                              // far taller ratio than the 64 by 64 used by the other models here.
                              return LayerDefinition.m_171565_(meshdefinition, 32, 1024);
               }

               /**
                * Left empty, so the part keeps the pose it was built with on every frame.
                */
               @Override
               public void m_6973_(EntityWaterStream.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
               }

               @Override
               public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
                              // Draws the single part with the caller's colour and light values
                              // unchanged.
                              this.bone.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
               }
}
