/*
 * Builds and poses a humanoid skeleton model for Susanoo entities. createBodyLayer defines a
 * horned skull, a ribbed torso and arms made of bones and claws on a 512×512 texture, while the
 * two leg parts get no cubes. Each m_6973_ call first applies m_233569_ to every part, lets the
 * humanoid base pose the limbs with a height-scaled limb swing, then shifts head, hat, body and
 * arms by fixed offsets. It then blends the f_102811_ rotations toward a fixed strike pose using
 * the eased swing of the entity or its owner. Both setSkeletonVisibility and m_7695_ keep the leg
 * parts from being drawn.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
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
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.entity.EntitySusanooBase;

public class ModelSusanooSkeleton<T extends EntitySusanooBase> extends HumanoidModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "susanooskeleton"), "main");

    /**
     * Kept so m_6973_ can reach every part in the tree through m_171331_, including the child
     * bones added below.
     */
    private final ModelPart root;

    private boolean renderFlame;

    public ModelSusanooSkeleton(ModelPart modelPart) {
        super(modelPart);
        this.root = modelPart;
    }

    public static LayerDefinition createBodyLayer() {
        // The mesh starts from the humanoid base definition. The leg parts below get a builder
        // with no m_171488_ calls, so they carry only a pivot at x ±1.9 and no geometry.
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));

        // The three skull boxes use negative deformations, from -0.8 to -0.15, which shrink each
        // box slightly below its listed size.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
            .m_171514_(36, 147)
            .m_171488_(-9.0F, -21.5F, -9.0F, 18.0F, 13.0F, 18.0F, new CubeDeformation(-0.8F))
            .m_171514_(85, 201)
            .m_171488_(-8.0F, -19.0F, -10.6F, 16.0F, 9.0F, 2.0F, new CubeDeformation(-0.15F))
            .m_171514_(132, 149)
            .m_171488_(-6.5F, -12.0F, -12.0F, 13.0F, 4.0F, 5.0F, new CubeDeformation(-0.45F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // The visor, jaw, horns and crown are children of head, so they follow any rotation the
        // head receives. The visor tilts 0.1309 rad, about 7.5°.
        head.m_171599_("visor", CubeListBuilder.m_171558_()
            .m_171514_(177, 202)
            .m_171488_(-7.5F, -2.0F, -0.4F, 15.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -15.0F, -10.8F, 0.1309F, 0.0F, 0.0F));
        head.m_171599_("jaw", CubeListBuilder.m_171558_()
            .m_171514_(152, 76)
            .m_171488_(-4.0F, -1.5F, -1.5F, 8.0F, 3.0F, 3.0F, new CubeDeformation(-0.25F)), PartPose.m_171423_(0.0F, -8.0F, -9.9F, 0.3054F, 0.0F, 0.0F));
        // The left-hand parts add m_171480_ before their cubes and mirror their right-hand twins
        // in pivot x and in the sign of the side rotations, for example 6.3 vs -6.3 and 0.7418 vs
        // -0.7418 (about 42.5°).
        head.m_171599_("horn_left", CubeListBuilder.m_171558_()
            .m_171480_()
            .m_171514_(0, 312)
            .m_171488_(-1.5F, -10.0F, -1.0F, 3.0F, 16.0F, 2.0F, new CubeDeformation(-0.4F)), PartPose.m_171423_(6.3F, -20.0F, -1.0F, -0.1745F, 0.0F, 0.7418F));
        head.m_171599_("horn_right", CubeListBuilder.m_171558_()
            .m_171514_(0, 312)
            .m_171488_(-1.5F, -10.0F, -1.0F, 3.0F, 16.0F, 2.0F, new CubeDeformation(-0.4F)), PartPose.m_171423_(-6.3F, -20.0F, -1.0F, -0.1745F, 0.0F, -0.7418F));
        head.m_171599_("chakra_crown", CubeListBuilder.m_171558_()
            .m_171514_(115, 43)
            .m_171488_(-5.0F, -10.0F, -0.5F, 10.0F, 14.0F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -22.5F, 1.5F, -0.3054F, 0.0F, 0.0F));

        // The hat sits under root rather than head and has zero depth, a flat panel at z -11.15 in
        // front of the face.
        root.m_171599_("hat", CubeListBuilder.m_171558_()
            .m_171514_(177, 202)
            .m_171488_(-9.0F, -21.0F, -11.15F, 18.0F, 12.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // The last box is a 36-tall strip at z 9.4 behind the torso, while the three thin bars at
        // z -12.3 to -12.9 sit in front of it.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
            .m_171514_(0, 50)
            .m_171488_(-14.0F, -1.0F, -10.0F, 28.0F, 19.0F, 20.0F, new CubeDeformation(-1.7F))
            .m_171514_(0, 0)
            .m_171488_(-11.0F, 16.0F, -8.0F, 22.0F, 17.0F, 16.0F, new CubeDeformation(-1.4F))
            .m_171514_(177, 214)
            .m_171488_(-17.0F, -2.5F, -12.3F, 34.0F, 4.0F, 2.0F, new CubeDeformation(-0.35F))
            .m_171514_(177, 222)
            .m_171488_(-13.5F, 5.0F, -12.6F, 27.0F, 3.0F, 2.0F, new CubeDeformation(-0.25F))
            .m_171514_(177, 228)
            .m_171488_(-10.0F, 12.0F, -12.9F, 20.0F, 3.0F, 2.0F, new CubeDeformation(-0.25F))
            .m_171514_(177, 234)
            .m_171488_(-1.5F, -4.0F, 9.4F, 3.0F, 36.0F, 2.0F, new CubeDeformation(-0.2F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // The ribs fan outward 0.4363 rad (25°) in yaw and 0.2618 rad (15°) in roll, with the
        // lower pair angled further at 30° and 25°.
        body.m_171599_("left_rib_high", CubeListBuilder.m_171558_()
            .m_171480_()
            .m_171514_(0, 312)
            .m_171488_(-1.5F, -1.5F, -1.0F, 16.0F, 3.0F, 2.0F, new CubeDeformation(-0.15F)), PartPose.m_171423_(1.0F, 2.0F, -12.0F, 0.0F, -0.4363F, 0.2618F));
        body.m_171599_("right_rib_high", CubeListBuilder.m_171558_()
            .m_171514_(0, 312)
            .m_171488_(-14.5F, -1.5F, -1.0F, 16.0F, 3.0F, 2.0F, new CubeDeformation(-0.15F)), PartPose.m_171423_(-1.0F, 2.0F, -12.0F, 0.0F, 0.4363F, -0.2618F));
        body.m_171599_("left_rib_low", CubeListBuilder.m_171558_()
            .m_171480_()
            .m_171514_(0, 312)
            .m_171488_(-1.5F, -1.0F, -1.0F, 13.0F, 2.0F, 2.0F, new CubeDeformation(-0.1F)), PartPose.m_171423_(0.5F, 11.0F, -12.5F, 0.0F, -0.5236F, 0.4363F));
        body.m_171599_("right_rib_low", CubeListBuilder.m_171558_()
            .m_171514_(0, 312)
            .m_171488_(-11.5F, -1.0F, -1.0F, 13.0F, 2.0F, 2.0F, new CubeDeformation(-0.1F)), PartPose.m_171423_(-0.5F, 11.0F, -12.5F, 0.0F, 0.5236F, -0.4363F));

        // The shoulder box is pivoted at the origin, and the bone and claw children carry their
        // own offsets, down to y 45 for the claw.
        PartDefinition rightArm = root.m_171599_("right_arm", CubeListBuilder.m_171558_()
            .m_171514_(177, 246)
            .m_171488_(-15.5F, -4.5F, -6.0F, 15.0F, 8.0F, 12.0F, new CubeDeformation(-0.35F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        rightArm.m_171599_("upper_bone", CubeListBuilder.m_171558_()
            .m_171514_(0, 115)
            .m_171488_(-3.0F, -8.0F, -3.0F, 6.0F, 19.0F, 6.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-12.0F, 17.0F, -2.0F, -0.5672F, 0.0F, -0.1745F));
        rightArm.m_171599_("fore_bone", CubeListBuilder.m_171558_()
            .m_171514_(0, 142)
            .m_171488_(-3.0F, -1.0F, -3.0F, 6.0F, 28.0F, 6.0F, new CubeDeformation(-0.15F)), PartPose.m_171423_(-8.0F, 23.0F, -3.0F, -0.3491F, 0.0F, 0.8727F));
        // The large -3.0 and -3.2 deformations shrink the 17- and 16-wide claw boxes by several
        // units on every side.
        rightArm.m_171599_("claw", CubeListBuilder.m_171558_()
            .m_171514_(2, 246)
            .m_171488_(-8.0F, -3.0F, -9.5F, 17.0F, 18.0F, 18.0F, new CubeDeformation(-3.0F))
            .m_171514_(97, 246)
            .m_171488_(-2.0F, -16.0F, -9.0F, 16.0F, 18.0F, 18.0F, new CubeDeformation(-3.2F)), PartPose.m_171423_(-17.0F, 45.0F, -9.0F, -0.6981F, 0.0F, 0.9599F));

        PartDefinition leftArm = root.m_171599_("left_arm", CubeListBuilder.m_171558_()
            .m_171480_()
            .m_171514_(177, 246)
            .m_171488_(0.5F, -4.5F, -6.0F, 15.0F, 8.0F, 12.0F, new CubeDeformation(-0.35F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        leftArm.m_171599_("upper_bone", CubeListBuilder.m_171558_()
            .m_171480_()
            .m_171514_(0, 115)
            .m_171488_(-3.0F, -8.0F, -3.0F, 6.0F, 19.0F, 6.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(12.0F, 17.0F, -2.0F, -0.5672F, 0.0F, 0.1745F));
        leftArm.m_171599_("fore_bone", CubeListBuilder.m_171558_()
            .m_171480_()
            .m_171514_(0, 142)
            .m_171488_(-3.0F, -1.0F, -3.0F, 6.0F, 28.0F, 6.0F, new CubeDeformation(-0.15F)), PartPose.m_171423_(8.0F, 23.0F, -3.0F, -0.3491F, 0.0F, -0.8727F));
        leftArm.m_171599_("claw", CubeListBuilder.m_171558_()
            .m_171480_()
            .m_171514_(2, 246)
            .m_171488_(-9.0F, -3.0F, -9.5F, 17.0F, 18.0F, 18.0F, new CubeDeformation(-3.0F))
            .m_171514_(97, 246)
            .m_171488_(-14.0F, -16.0F, -9.0F, 16.0F, 18.0F, 18.0F, new CubeDeformation(-3.2F)), PartPose.m_171423_(17.0F, 45.0F, -9.0F, -0.6981F, 0.0F, -0.9599F));

        // The texture is 512 by 512, which is large enough for UV origins such as 312 used by the
        // horns and ribs.
        return LayerDefinition.m_171565_(mesh, 512, 512);
    }

    public void setRenderFlame(boolean renderFlame) {
        this.renderFlame = renderFlame;
    }

    public void setSkeletonVisibility(boolean fullBody) {
        // Whatever fullBody asks for, the two leg fields end up not visible afterwards.
        this.m_8009_(fullBody);
        // The skeleton has no legs
        this.f_102813_.f_104207_ = false;
        this.f_102814_.f_104207_ = false;
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part in the tree gets m_233569_ before the base pose is built, and the relative +=
        // and -= shifts below then apply to the values super leaves.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        // Slow the limb swing down relative to the entity's height
        super.m_6973_(entity, limbSwing * 2F / Math.max(entity.m_20206_(), 0.1F), limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // f_102808_, f_102809_ and f_102810_ move together by 8 units on f_104201_, which keeps
        // the skull, hat and torso aligned.
        f_102808_.f_104201_ -= 8F;
        f_102809_.f_104201_ -= 8F;
        f_102810_.f_104201_ -= 8F;
        // The two arm fields are pushed 12 units apart in opposite directions on f_104200_ and
        // share the same -7 and -1 shifts on the other axes.
        f_102811_.f_104200_ -= 12F;
        f_102811_.f_104201_ -= 7F;
        f_102811_.f_104202_ -= 1.0F;
        f_102812_.f_104200_ += 12F;
        f_102812_.f_104201_ -= 7F;
        f_102812_.f_104202_ -= 1.0F;

        // The attack weight is the first argument of each m_14179_ call, between the pose from
        // super and fixed targets of -60°, -50° plus 0.4 of f_102808_'s yaw, and 30°.
        float attack = getSusanooAttackTime(entity);
        if (attack > 0.0F) {
            f_102811_.f_104203_ = Mth.m_14179_(attack, f_102811_.f_104203_, -1.0472F);
            f_102811_.f_104204_ = Mth.m_14179_(attack, f_102811_.f_104204_, -0.8727F + (f_102808_.f_104204_ * 0.4F));
            f_102811_.f_104205_ = Mth.m_14179_(attack, f_102811_.f_104205_, 0.5236F);
        }
    }

    /**
     * Uses the same smoothstep as the clothed model: a swing of 0.25 returns 0.15625. The owner's
     * value is read at a fixed partial tick of 1.0F.
     */
    private float getSusanooAttackTime(T entity) {
        float swing = this.f_102608_;
        LivingEntity owner = entity.getOwnerPlayer();
        if (owner != null) {
            swing = Math.max(swing, owner.m_21324_(1.0F));
        }
        swing = Mth.m_14036_(swing, 0.0F, 1.0F);
        // Smoothstep easing of the swing progress
        return swing * swing * (3.0F - 2.0F * swing);
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // The leg flags are saved and forced off only for the draw, then put back, so the legless
        // skeleton never renders legs while flags set elsewhere survive the call.
        boolean oldRightLeg = f_102813_.f_104207_;
        boolean oldLeftLeg = f_102814_.f_104207_;
        f_102813_.f_104207_ = false;
        f_102814_.f_104207_ = false;
        super.m_7695_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        f_102813_.f_104207_ = oldRightLeg;
        f_102814_.f_104207_ = oldLeftLeg;
    }
}
