/*
 * Builds and draws a ball-shaped model for EntityWaterCanonball.EC. createBodyLayer puts eight
 * ring parts under a root part named bone and fills each ring with small flat faces, using the
 * rotation tables below. The constructor keeps the part taken from the built root under that name,
 * and drawing passes every argument to it.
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
import net.quavivel.entity.EntityWaterCanonball;

public class ModelSphere extends EntityModel<EntityWaterCanonball.EC> {
  public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "water_canonball"), "main");
  private static final float PI = 3.1416f;
  /**
   * 8 * 0.3927 = 3.1416 = PI, so STEP is a sixteenth of a turn, and 1.9635 in the tables equals
   * STEP * 5.
   */
  private static final float STEP = 0.3927f;
  /**
   * Ring 0's X angles climb from STEP to PI and back down, 15 entries. Index i pairs with
   * FIRST_CHILD_Z_ROTATIONS[i], so both arrays must keep the same length.
   */
  private static final float[] FIRST_CHILD_X_ROTATIONS = {
    STEP, STEP * 2, STEP * 3, STEP * 4, 1.9635f, STEP * 6,
    STEP * 7, PI, STEP * 7, STEP * 6, 1.9635f, STEP * 4,
    STEP * 3, STEP * 2, STEP
  };
  private static final float[] FIRST_CHILD_Z_ROTATIONS = {
    0f, 0f, 0f, 0f, 0f, 0f,
    0f, 0f, PI, -PI, PI, PI,
    -PI, PI, -PI
  };
  /**
   * Rings 1 to 7 share these 14 X angles, which skip PI. Each ring pairs them with row
   * CHILD_Z_ROTATIONS[ring - 1], so that table needs 7 rows of 14.
   */
  private static final float[] CHILD_X_ROTATIONS = {
    STEP, STEP * 2, STEP * 3, STEP * 4, 1.9635f, STEP * 6,
    STEP * 7, STEP * 7, STEP * 6, 1.9635f, STEP * 4, STEP * 3,
    STEP * 2, STEP
  };
  private static final float[][] CHILD_Z_ROTATIONS = {
    {0f, 0f, 0f, 0f, 0f, 0f, 0f, PI, PI, -PI, -PI, PI, -PI, -PI},
    {0f, 0f, 0f, 0f, 0f, 0f, 0f, PI, PI, -PI, -PI, PI, PI, -PI},
    {0f, 0f, 0f, 0f, 0f, 0f, 0f, PI, PI, PI, -PI, -PI, -PI, -PI},
    {0f, 0f, 0f, 0f, 0f, 0f, 0f, PI, -PI, PI, PI, PI, PI, -PI},
    {0f, 0f, 0f, 0f, 0f, 0f, 0f, -PI, -PI, -PI, PI, PI, -PI, -PI},
    {0f, 0f, 0f, 0f, 0f, 0f, 0f, PI, PI, -PI, -PI, -PI, -PI, -PI},
    {0f, 0f, 0f, 0f, 0f, 0f, 0f, PI, -PI, PI, -PI, -PI, PI, -PI}
  };
  /**
   * Indexed together with RING_Z_ROTATIONS, and this length sets the ring count.
   */
  private static final String[] RING_NAMES = {
    "hexadecagon", "hexadecagon8", "hexadecagon7", "hexadecagon6", 
    "hexadecagon5", "hexadecagon4", "hexadecagon3", "hexadecagon2"
  };
  /**
   * Eight rings spread over half a turn. The negative entries close the span, since -STEP * 3 lies
   * PI away from STEP * 5.
   */
  private static final float[] RING_Z_ROTATIONS = {
    0f, STEP, STEP * 2, STEP * 3, STEP * 4,
    -STEP * 3, -STEP * 2, -STEP
  };

  private final ModelPart bone;

  public ModelSphere(ModelPart root) {
    this.bone = root.m_171324_("bone");
  }

  // Builds the sphere from rings rotated around Z, each made of flat faces rotated around X
  public static LayerDefinition createBodyLayer() {
    MeshDefinition meshdefinition = new MeshDefinition();
    PartDefinition partdefinition = meshdefinition.m_171576_();

    PartDefinition bone = partdefinition.m_171599_("bone", CubeListBuilder.m_171558_(), PartPose.f_171404_);
    // Shared by all rings so child names never repeat: 15 + 7 * 14 = 113 faces, named
    // hexadecagon_r1 to hexadecagon_r113.
    int childIndex = 1;
    for (int ring = 0; ring < RING_NAMES.length; ring++) {
      // Only ring 0 gets a face of its own besides its children.
      PartDefinition ringPart = bone.m_171599_(
        RING_NAMES[ring],
        ring == 0 ? cube() : CubeListBuilder.m_171558_(),
        PartPose.m_171430_(
          0f, 0f,
          RING_Z_ROTATIONS[ring]
        )
      );
      float[] xRotations = ring == 0 ? FIRST_CHILD_X_ROTATIONS : CHILD_X_ROTATIONS;
      float[] zRotations = ring == 0 ? FIRST_CHILD_Z_ROTATIONS : CHILD_Z_ROTATIONS[ring - 1];

      for (int i = 0; i < xRotations.length; i++) {
        ringPart.m_171599_(
          "hexadecagon_r" + childIndex++,
          cube(),
          PartPose.m_171430_(
            xRotations[i], 0f,
            zRotations[i]
          )
        );
      }
    }

    return LayerDefinition.m_171565_(meshdefinition, 2, 2);
  }

  private static CubeListBuilder cube() {
    // A 1 by 1 face of zero depth, set 2.5 units back along Z, so turning it about X swings it
    // around that radius.
    return CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-0.5f, -0.5f, -2.5f, 1f, 1f, 0f);
  }

  /**
   * Left empty, so every part keeps its built pose.
   */
  @Override
  public void m_6973_(EntityWaterCanonball.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
  }

  @Override
  public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
    bone.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
  }
}
