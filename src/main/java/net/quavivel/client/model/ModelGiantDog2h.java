/*
 * Defines a two-headed dog model for EntityGiantDog2h.EntityCustom. createBodyLayer lays out nine
 * root parts: two heads, body, upperBody, four upper legs and a tail. It also gives each upper leg
 * one child lower leg, and the constructor fetches the nine roots by those same names. m_6973_
 * turns both heads alike from yaw and pitch, swings the legs in diagonal pairs and drives the tail
 * from ageInTicks. m_7695_ applies one offset and a factor-8 scale to the pose stack around the
 * drawing of all nine parts.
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
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityGiantDog2h;

public class ModelGiantDog2h extends EntityModel<EntityGiantDog2h.EntityCustom> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("quavivel", "giant_dog_2h"), "main");

    /**
     * Only the nine root parts are stored; the lower legs leg4 to leg7 have no field, so they are
     * drawn and moved only as children of leg2, leg3, leg0 and leg1.
     */
    private final ModelPart headRight;
    private final ModelPart headLeft;
    private final ModelPart body;
    private final ModelPart upperBody;
    private final ModelPart leg0;
    private final ModelPart leg1;
    private final ModelPart leg2;
    private final ModelPart leg3;
    private final ModelPart tail;

    public ModelGiantDog2h(ModelPart root) {
        this.headRight = root.m_171324_("headRight");
        this.headLeft = root.m_171324_("headLeft");
        this.body = root.m_171324_("body");
        this.upperBody = root.m_171324_("upperBody");
        this.leg0 = root.m_171324_("leg0");
        this.leg1 = root.m_171324_("leg1");
        this.leg2 = root.m_171324_("leg2");
        this.leg3 = root.m_171324_("leg3");
        this.tail = root.m_171324_("tail");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // headRight and headLeft mirror each other: offsets of x -3.5 and 3.5, cube x ranges
        // reflected (-2..3 against -3..2), and opposite ±0.2618 values; each left-side cube also
        // gets an m_171480_ call.
        partdefinition.m_171599_("headRight", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-2.0F, -3.0F, -2.0F, 5.0F, 6.0F, 4.0F)
                .m_171514_(0, 10).m_171481_(-1.0F, -0.0156F, -5.0F, 3.0F, 3.0F, 4.0F)
                .m_171514_(16, 11).m_171481_(0.0539F, -1.5F, -4.0F, 1.0F, 2.0F, 1.0F),
                PartPose.m_171423_(-3.5F, 13.5F, -7.0F, 0.0F, 0.2618F, 0.0F));

        partdefinition.m_171599_("headLeft", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171480_().m_171481_(-3.0F, -3.0F, -2.0F, 5.0F, 6.0F, 4.0F)
                .m_171514_(0, 10).m_171480_().m_171481_(-2.0F, -0.0156F, -5.0F, 3.0F, 3.0F, 4.0F)
                .m_171514_(16, 11).m_171480_().m_171481_(-1.0F, -1.5F, -4.0F, 1.0F, 2.0F, 1.0F),
                PartPose.m_171423_(3.5F, 13.5F, -7.0F, 0.0F, -0.2618F, 0.0F));

        partdefinition.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(18, 14).m_171481_(-3.0F, 0.0F, -6.0F, 6.0F, 9.0F, 6.0F),
                PartPose.m_171423_(0.0F, 10.5F, 0.0F, 1.3963F, 0.0F, 0.0F));

        // body and upperBody are separate root parts with their own values (1.3963 and -1.5708),
        // so neither follows the other.
        partdefinition.m_171599_("upperBody", CubeListBuilder.m_171558_()
                .m_171514_(21, 0).m_171481_(-4.0F, 2.0F, -4.0F, 8.0F, 6.0F, 7.0F),
                PartPose.m_171423_(0.0F, 14.0F, 2.0F, -1.5708F, 0.0F, 0.0F));

        // The front pair leg0 and leg1 have a 0.5 CubeDeformation that leg2 and leg3 lack. Each
        // child lower leg takes the negatives of its parent's 0.2618 and side value, for example
        // -0.2618 and -0.0873 on leg6 against 0.2618 and 0.0873 on leg0.
        PartDefinition leg0 = partdefinition.m_171599_("leg0", CubeListBuilder.m_171558_()
                .m_171514_(0, 18).m_171488_(-1.0F, 0.0F, -1.0F, 2.0F, 6.0F, 2.0F, new CubeDeformation(0.5F)),
                PartPose.m_171423_(-2.5F, 13.0F, 6.0F, 0.2618F, 0.0F, 0.0873F));
        leg0.m_171599_("leg6", CubeListBuilder.m_171558_()
                .m_171514_(0, 18).m_171481_(0.0F, 0.0F, -2.0F, 2.0F, 6.0F, 2.0F),
                PartPose.m_171423_(-1.0F, 6.0F, 1.25F, -0.2618F, 0.0F, -0.0873F));

        PartDefinition leg1 = partdefinition.m_171599_("leg1", CubeListBuilder.m_171558_()
                .m_171514_(0, 18).m_171480_().m_171488_(-1.0F, 0.0F, -1.0F, 2.0F, 6.0F, 2.0F, new CubeDeformation(0.5F)),
                PartPose.m_171423_(2.5F, 13.0F, 6.0F, 0.2618F, 0.0F, -0.0873F));
        leg1.m_171599_("leg7", CubeListBuilder.m_171558_()
                .m_171514_(0, 18).m_171480_().m_171481_(-2.0F, 0.0F, -2.0F, 2.0F, 6.0F, 2.0F),
                PartPose.m_171423_(1.0F, 6.0F, 1.25F, -0.2618F, 0.0F, 0.0873F));

        PartDefinition leg2 = partdefinition.m_171599_("leg2", CubeListBuilder.m_171558_()
                .m_171514_(0, 18).m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.m_171423_(-2.5F, 13.0F, -4.0F, 0.2618F, 0.0F, 0.2618F));
        leg2.m_171599_("leg4", CubeListBuilder.m_171558_()
                .m_171514_(0, 18).m_171481_(0.0F, 0.0F, -2.0F, 2.0F, 6.0F, 2.0F),
                PartPose.m_171423_(-1.0F, 6.0F, 1.0F, -0.2618F, 0.0F, -0.2618F));

        PartDefinition leg3 = partdefinition.m_171599_("leg3", CubeListBuilder.m_171558_()
                .m_171514_(0, 18).m_171480_().m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 6.0F, 2.0F),
                PartPose.m_171423_(2.5F, 13.0F, -4.0F, 0.2618F, 0.0F, -0.2618F));
        leg3.m_171599_("leg5", CubeListBuilder.m_171558_()
                .m_171514_(0, 18).m_171480_().m_171481_(-2.0F, 0.0F, -2.0F, 2.0F, 6.0F, 2.0F),
                PartPose.m_171423_(1.0F, 6.0F, 1.0F, -0.2618F, 0.0F, 0.2618F));

        partdefinition.m_171599_("tail", CubeListBuilder.m_171558_()
                .m_171514_(9, 18).m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 8.0F, 2.0F),
                PartPose.m_171423_(0.0F, 13.0F, 8.0F, 0.9599F, 0.0F, 0.0F));

        return LayerDefinition.m_171565_(meshdefinition, 64, 32);
    }

    @Override
    public void m_6973_(EntityGiantDog2h.EntityCustom entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float toRadians = 0.017453292F;

        // Both angles are converted from degrees with π/180; a netHeadYaw of 45 gives headYaw ≈
        // 0.7854.
        float headYaw = netHeadYaw * toRadians;
        float headP = headPitch * toRadians;

        // Both heads get identical values, so they always turn together.
        this.headRight.f_104204_ = headYaw;
        this.headRight.f_104203_ = headP;
        this.headLeft.f_104204_ = headYaw;
        this.headLeft.f_104203_ = headP;

        // leg0 and leg3 take the negated swing term while leg1 and leg2 take the positive one, so
        // diagonal legs move together and opposite to the other diagonal. The base 0.2618 equals
        // the value given to all four legs in createBodyLayer. Example: if Mth.m_14089_(limbSwing)
        // returns 0.5 and limbSwingAmount is 1, leg0 gets 0.2618 - 0.5 = -0.2382 and leg1 gets
        // 0.7618; with limbSwingAmount 0 all four stay at 0.2618.
        this.leg0.f_104203_ = 0.2618F + Mth.m_14089_(limbSwing) * -1.0F * limbSwingAmount;
        this.leg1.f_104203_ = 0.2618F + Mth.m_14089_(limbSwing) * limbSwingAmount;
        this.leg2.f_104203_ = 0.2618F + Mth.m_14089_(limbSwing) * limbSwingAmount;
        this.leg3.f_104203_ = 0.2618F + Mth.m_14089_(limbSwing) * -1.0F * limbSwingAmount;
        // The tail value grows with ageInTicks and is never wrapped; for example, ageInTicks 100
        // gives 20.
        this.tail.f_104205_ = ageInTicks * 0.2F;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // m_85836_ here and m_85849_ at the end enclose the (0, -10.5, 0) offset and the factor 8
        // given to m_85837_ and m_85841_. Every part drawn between them gets that same transform,
        // so the two calls must stay paired.
        poseStack.m_85836_();
        poseStack.m_85837_(0.0, -10.5, 0.0);
        poseStack.m_85841_(8.0F, 8.0F, 8.0F);
        // Parts are drawn in field order, and each upper leg brings its child lower leg with it.
        this.headRight.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.headLeft.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.body.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.upperBody.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.leg0.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.leg1.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.leg2.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.leg3.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.tail.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        poseStack.m_85849_();
    }
}
