/*
 * Builds two mirrored multi-part arms, each with a shoulder, upper arm, forearm, and a hand
 * carrying a thumb and four fingers. copyArmPose stores which arm is chosen, copies a given part's
 * pose onto that arm, and sets f_104207_ true on it and false on the other. m_6973_ reapplies
 * those flags from the stored field, and m_7695_ draws both arms.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.quavivel.entity.EntityHydrification;

public class ModelMuscleArm extends EntityModel<EntityHydrification.EC> {
               public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "muscle_arm"), "main");
               private final ModelPart rightArm;
               private final ModelPart leftArm;
               /**
                * Defaults to RIGHT, so until copyArmPose is called only the right arm gets
                * f_104207_ set true.
                */
               private HumanoidArm visibleArm = HumanoidArm.RIGHT;

               public ModelMuscleArm(ModelPart root) {
                              this.rightArm = root.m_171324_("right_arm");
                              this.leftArm = root.m_171324_("left_arm");
               }

               public static LayerDefinition createBodyLayer() {
                              MeshDefinition meshdefinition = new MeshDefinition();
                              PartDefinition partdefinition = meshdefinition.m_171576_();
                              addArm(partdefinition, "right_arm", true);
                              addArm(partdefinition, "left_arm", false);
                              return LayerDefinition.m_171565_(meshdefinition, 64, 64);
               }

               /**
                * side is -1 for the right arm and 1 for the left. The root offset 5 * side puts
                * the arms at x = -5 and x = 5. Box starts are chosen per side rather than negated:
                * the right shoulder spans -3.8366 to 2.1634, exactly mirroring the left's -2.1634
                * to 3.8366. The first rotation component is never scaled by side.
                */
               private static void addArm(PartDefinition partdefinition, String name, boolean right) {
                              // Right-side parts are mirrored by negating offsets and rotations
                              float side = right ? -1.0F : 1.0F;
                              // The root arm part has no boxes and only provides a pivot and a
                              // -0.3927 first-axis tilt that every nested part inherits.
                              PartDefinition arm = partdefinition.m_171599_(name, CubeListBuilder.m_171558_(),
                                                              PartPose.m_171423_(5.0F * side, 2.0F, 0.0F, -0.3927F, 0.0F, 0.0F));
                              PartDefinition armModel = arm.m_171599_("arm", CubeListBuilder.m_171558_(),
                                                              PartPose.m_171423_(0.0F, 0.5F, 0.0F, 0.0F, -0.2618F * side, -0.2618F * side));
                              armModel.m_171599_("shoulder", box(right, 0, 0).m_171481_(right ? -3.8366F : -2.1634F, -3.163F, -3.561F, 6.0F, 4.0F, 6.0F),
                                                              PartPose.m_171430_(0.0F, 0.2618F * side, 0.2618F * side));
                              // Upper arm and forearm carry a 0.2 CubeDeformation, while the hand
                              // below uses -0.5.
                              armModel.m_171599_("upper_arm", box(right, 0, 10).m_171488_(right ? -3.7424F : -1.2576F, -0.5852F, -2.6031F, 5.0F, 8.0F, 5.0F,
                                                              new CubeDeformation(0.2F)), PartPose.m_171430_(0.0F, 0.5236F * side, -0.2618F * side));
                              armModel.m_171599_("forearm", box(right, 20, 6).m_171488_(right ? -3.8684F : -0.1317F, -2.9504F, -2.0083F, 4.0F, 8.0F, 4.0F,
                                                              new CubeDeformation(0.2F)), PartPose.m_171423_(0.45F * side, 8.6636F, -0.3432F, 0.0F, 0.1309F * side, 0.0305F * side));
                              // Kept as a variable because the thumb and fingers are attached to
                              // it and so follow its pose.
                              PartDefinition hand = armModel.m_171599_("hand", box(right, 16, 18).m_171488_(right ? -1.6191F : -1.3809F, -1.4469F, -2.3099F, 3.0F, 5.0F, 5.0F,
                                                              new CubeDeformation(-0.5F)), PartPose.m_171423_(2.3263F * side, 14.5313F, -0.5894F, 0.0F, 0.5236F * side, 0.0F));
                              PartDefinition thumb = hand.m_171599_("thumb", box(right, 0, 3).m_171488_(right ? -1.0613F : 0.0613F, -0.4883F, -0.3995F, 1.0F, 2.0F, 1.0F,
                                                              new CubeDeformation(0.15F)), PartPose.m_171423_(-1.4193F * side, -0.6455F, -2.1092F, -0.4363F, 0.3491F * side, 0.2618F * side));
                              thumb.m_171599_("tip", box(right, 0, 0).m_171488_(right ? -0.5613F : -0.4387F, 0.0484F, 0.1164F, 1.0F, 2.0F, 1.0F,
                                                              new CubeDeformation(0.15F)), PartPose.m_171423_(0.5F * side, 1.55F, -0.55F, 0.2618F, 0.0F, 0.0F));
                              // x is scaled by side here, before the call, while addFinger scales
                              // the rotations itself; z is not mirrored. The four z values step by
                              // 1 from -1.7946 to 1.2054.
                              addFinger(hand, "finger_1", right, 0.5151F * side, -1.7946F, 0.1309F, 0.2618F, 0.4363F);
                              addFinger(hand, "finger_2", right, 0.7651F * side, -0.7946F, 0.0436F, 0.0873F, 0.4363F);
                              addFinger(hand, "finger_3", right, 0.7651F * side, 0.2054F, -0.0436F, -0.0873F, 0.4363F);
                              addFinger(hand, "finger_4", right, 0.5151F * side, 1.2054F, -0.1309F, -0.2618F, 0.5236F);
               }

               private static void addFinger(PartDefinition hand, String name, boolean right, float x, float z, float xRot, float yRot, float zRot) {
                              float side = right ? -1.0F : 1.0F;
                              // The finger's three rotations are all scaled by side, so unlike the
                              // arm root, every axis is mirrored for a finger.
                              PartDefinition finger = hand.m_171599_(name, box(right, 18, 0).m_171488_(right ? -0.2469F : -0.7531F, 0.112F, -0.0855F, 1.0F, 2.0F, 1.0F,
                                                              new CubeDeformation(0.15F)), PartPose.m_171423_(x, 2.7669F, z, xRot * side, yRot * side, zRot * side));
                              // The tip repeats the finger's zRot, so its bend adds to the
                              // finger's own. Only the part named "finger_4" gets 0.1 instead of
                              // 0.15, chosen by string comparison, so renaming that finger changes
                              // its tip.
                              finger.m_171599_("tip", box(right, 18, 3).m_171488_(right ? 0.1F : -1.1F, 0.0F, -0.5F, 1.0F, 2.0F, 1.0F,
                                                              new CubeDeformation(name.equals("finger_4") ? 0.1F : 0.15F)), PartPose.m_171423_(0.3388F * side, 2.0478F, 0.423F, 0.0F, 0.0F, zRot * side));
               }

               /**
                * Right-side boxes get one extra builder call, m_171480_, before any box is added;
                * left-side boxes do not.
                */
               private static CubeListBuilder box(boolean right, int u, int v) {
                              CubeListBuilder builder = CubeListBuilder.m_171558_().m_171514_(u, v);
                              return right ? builder.m_171480_() : builder;
               }

               /**
                * Only the chosen arm receives the source pose; the other arm keeps whatever pose
                * it already had.
                */
               public void copyArmPose(ModelPart source, HumanoidArm arm) {
                              this.visibleArm = arm;
                              ModelPart target = arm == HumanoidArm.RIGHT ? this.rightArm : this.leftArm;
                              target.m_104315_(source);
                              this.rightArm.f_104207_ = arm == HumanoidArm.RIGHT;
                              this.leftArm.f_104207_ = arm == HumanoidArm.LEFT;
               }

               @Override
               public void m_6973_(EntityHydrification.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
                              // Re-derives the flags from visibleArm each frame, so the choice
                              // made in copyArmPose is restored even if something else changed the
                              // flags in between.
                              this.rightArm.f_104207_ = this.visibleArm == HumanoidArm.RIGHT;
                              this.leftArm.f_104207_ = this.visibleArm == HumanoidArm.LEFT;
               }

               @Override
               public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
                              // Both arms are always passed to m_104306_, with f_104207_ as the
                              // only per-arm difference.
                              this.rightArm.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
                              this.leftArm.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
               }
}
