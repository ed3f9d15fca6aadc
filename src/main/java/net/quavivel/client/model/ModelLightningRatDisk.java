/*
 * Builds four identical flat square planes, each given a small fixed tilt in a different
 * direction, then spins each one by ageInTicks at its own rate and draws all four in turn. Because
 * the rates differ, the planes drift apart and overlap in ever-changing ways.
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
import net.quavivel.entity.EntityLightningRatTremor;

public class ModelLightningRatDisk extends EntityModel<EntityLightningRatTremor> {
   public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "lightning_rat_tremor"), "main");
   private final ModelPart bone2;
   private final ModelPart bone3;
   private final ModelPart bone4;
   private final ModelPart bone5;

   /**
    * These names must match the ones registered in createBodyLayer, or the lookups cannot find the
    * parts.
    */
   public ModelLightningRatDisk(ModelPart root) {
      this.bone2 = root.m_171324_("bone2");
      this.bone3 = root.m_171324_("bone3");
      this.bone4 = root.m_171324_("bone4");
      this.bone5 = root.m_171324_("bone5");
   }

   public static LayerDefinition createBodyLayer() {
      MeshDefinition meshdefinition = new MeshDefinition();
      PartDefinition partdefinition = meshdefinition.m_171576_();
      // Tilts of ±0.0436 pair up: bone2 and bone3 are opposite on the third component, and bone4
      // and bone5 are opposite on the first.
      partdefinition.m_171599_("bone2", diskPlane(), PartPose.m_171430_(0.0F, 0.0F, 0.0436F));
      partdefinition.m_171599_("bone3", diskPlane(), PartPose.m_171430_(0.0F, 0.0F, -0.0436F));
      partdefinition.m_171599_("bone4", diskPlane(), PartPose.m_171430_(-0.0436F, 0.0F, 0.0F));
      partdefinition.m_171599_("bone5", diskPlane(), PartPose.m_171430_(0.0436F, 0.0F, 0.0F));
      return LayerDefinition.m_171565_(meshdefinition, 16, 16);
   }

   /**
    * A new builder on each call gives every part its own copy; the zero in the second size makes a
    * flat 8 by 8 square from -4 to 4 on both other axes.
    */
   private static CubeListBuilder diskPlane() {
      return CubeListBuilder.m_171558_()
         .m_171514_(-8, 0)
         .m_171481_(-4.0F, 0.0F, -4.0F, 8.0F, 0.0F, 8.0F);
   }

   @Override
   public void m_6973_(EntityLightningRatTremor entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
      // Angles grow linearly without wrapping; after 10 ticks bone2 is at 24 and bone5 at 30, so
      // their gap widens by 0.6 every tick.
      this.bone2.f_104204_ = ageInTicks * 2.4F;
      this.bone3.f_104204_ = ageInTicks * 2.6F;
      this.bone4.f_104204_ = ageInTicks * 2.8F;
      this.bone5.f_104204_ = ageInTicks * 3.0F;
   }

   @Override
   public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
      // All four parts receive the same pose stack, buffer, light, overlay and colour values.
      this.bone2.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
      this.bone3.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
      this.bone4.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
      this.bone5.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
   }
}
