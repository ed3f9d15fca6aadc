/*
 * Draws the Sasori entity with a humanoid model built in code: a body with a robe that can be
 * hidden, scrolls, a core, two eye planes and two fans of five back blades. createLayer and
 * addOriginalBackBlades build the part tree, and each renderer bakes its own copy. SasoriModel
 * looks up the named children from the baked root. On every m_6973_ call it resets parts to their
 * rest presets, lets ModelNinja animate them, and then adds the blade opening and the breaking
 * collapse by interpolating between two-row preset tables. The entity's robe, core and breaking
 * state decide which parts are visible, and nothing is drawn while m_20202_ returns a Hiruko
 * puppet.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelNinja;
import net.quavivel.entity.EntityPuppetHiruko;
import net.quavivel.entity.EntitySasori;

/**
 * Renderer that pairs RenderBase with the SasoriModel below, one fixed texture and a scale of
 * 0.875 on all three axes.
 */
public class RenderSasori extends RenderBase<EntitySasori.EntityCustom> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/sasori2.png");

    /**
     * createLayer runs on each construction, so every renderer instance bakes its own part tree
     * from the same definition.
     */
    public RenderSasori(EntityRendererProvider.Context context) {
        super(context, new SasoriModel(createLayer().m_171564_()));
    }

    @Override
    public void m_7392_(EntitySasori.EntityCustom entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // When m_20202_ returns a Hiruko puppet entity, the method returns before the superclass
        // draws anything, so no model or layer appears.
        if (entity.m_20202_() instanceof EntityPuppetHiruko.EntityCustom) {
            return;
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    protected void m_7546_(EntitySasori.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
        poseStack.m_85841_(0.875F, 0.875F, 0.875F);
    }

    @Override
    protected boolean shouldRenderEquipmentLayers(EntitySasori.EntityCustom entity) {
        // Returns false if the entity is broken or has no core, so either state alone is enough to
        // turn the equipment layers off.
        return !entity.isBroken() && !entity.hasNoCore();
    }

    @Override
    public ResourceLocation m_5478_(EntitySasori.EntityCustom entity) {
        return TEXTURE;
    }

    /**
     * Starts from the stock humanoid mesh and adds or replaces children by name. The names used
     * here must match the m_171324_ lookups in the SasoriModel constructor, or those lookups will
     * not find their parts.
     */
    private static LayerDefinition createLayer() {
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = mesh.m_171576_();
        // The head gets a base cube and a second cube at texture (32,0) inflated by 0.3 to form an
        // outer shell, both tilted by the same small pitch and yaw as the hat.
        PartDefinition head = root.m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F)
                        .m_171514_(32, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.3F)),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1047F, 0.0873F, 0.0F));
        // The eye planes have zero depth and sit at z -4.01, just in front of the head's front
        // face at -4. The two planes share their geometry and differ only in texture row (4 or 6),
        // and m_6973_ shows exactly one of them.
        head.m_171599_("eyes_piercing",
                CubeListBuilder.m_171558_().m_171514_(24, 4).m_171481_(-4.0F, -5.0F, -4.01F, 8.0F, 2.0F, 0.0F),
                PartPose.f_171404_);
        head.m_171599_("eyes_dead",
                CubeListBuilder.m_171558_().m_171514_(24, 6).m_171481_(-4.0F, -5.0F, -4.01F, 8.0F, 2.0F, 0.0F),
                PartPose.f_171404_);

        // The hat holds no cubes of its own. It only carries robe_head, inflated by 0.65, and uses
        // the same rotation as the head.
        PartDefinition hat = root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1047F, 0.0873F, 0.0F));
        hat.m_171599_("robe_head",
                CubeListBuilder.m_171558_().m_171514_(32, 54).m_171488_(-4.0F, -2.0F, -4.0F, 8.0F, 2.0F, 8.0F, new CubeDeformation(0.65F)),
                PartPose.f_171404_);

        PartDefinition body = root.m_171599_("body",
                CubeListBuilder.m_171558_().m_171514_(16, 16).m_171481_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F),
                PartPose.f_171404_);
        // The box y of -24 plus the part offset of 24 puts the robe over body y 0..12, the same
        // span as the body cube, inflated by 0.5.
        body.m_171599_("robe_body",
                CubeListBuilder.m_171558_().m_171514_(16, 32).m_171488_(-4.0F, -24.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        // With the offset of 22, the three rolls land at body y 1, 4 and 7, and the bag at y 0.825
        // to 9.825. All of them sit at z 2 or more, behind the body's back face at z 2.
        body.m_171599_("scrolls",
                CubeListBuilder.m_171558_()
                        .m_171514_(24, 0).m_171481_(-3.0F, -21.0F, 2.0F, 6.0F, 2.0F, 2.0F)
                        .m_171514_(24, 0).m_171481_(-3.0F, -18.0F, 2.0F, 6.0F, 2.0F, 2.0F)
                        .m_171514_(24, 0).m_171481_(-3.0F, -15.0F, 2.0F, 6.0F, 2.0F, 2.0F)
                        .m_171514_(0, 20).m_171481_(-2.0F, -21.175F, 1.275F, 4.0F, 9.0F, 3.0F),
                PartPose.m_171419_(0.0F, 22.0F, 0.0F));
        // Offset (0,5,0.9) plus box (0.75,-3.6,-3) gives a flat plane at x 0.75..3.75, y 1.4..4.4
        // and z -2.1, just in front of the body's front face.
        body.m_171599_("core",
                CubeListBuilder.m_171558_().m_171514_(14, 16).m_171481_(0.75F, -3.6F, -3.0F, 3.0F, 3.0F, 0.0F),
                PartPose.m_171419_(0.0F, 5.0F, 0.9F));

        // Builds the right fan first and then the left. The left fan's blades are numbered 5 to 9
        // so that all ten share one index space with BLADE_PRESET_Z.
        addOriginalBackBlades(body, false);
        addOriginalBackBlades(body, true);

        // The arm boxes are 3 wide instead of the legs' 4. Each arm also carries a robe sleeve and
        // a small 2x2x2 cube near its lower end at y 8.25.
        PartDefinition rightArm = root.m_171599_("right_arm",
                CubeListBuilder.m_171558_().m_171514_(40, 16).m_171481_(-2.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F),
                PartPose.m_171423_(-5.0F, 2.5F, 0.0F, -0.1745F, 0.0F, 0.0F));
        rightArm.m_171599_("robe_right_arm",
                CubeListBuilder.m_171558_().m_171514_(40, 32).m_171488_(-2.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)),
                PartPose.f_171404_);
        rightArm.m_171599_("gun_right",
                CubeListBuilder.m_171558_().m_171514_(36, 16).m_171481_(-1.5F, 8.25F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.f_171404_);

        PartDefinition leftArm = root.m_171599_("left_arm",
                CubeListBuilder.m_171558_().m_171514_(40, 16).m_171480_().m_171481_(-1.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F),
                PartPose.m_171423_(5.0F, 2.5F, 0.0F, 0.1745F, 0.0F, 0.0F));
        leftArm.m_171599_("robe_left_arm",
                CubeListBuilder.m_171558_().m_171514_(40, 32).m_171480_().m_171488_(-1.0F, -2.0F, -2.0F, 3.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)),
                PartPose.f_171404_);
        leftArm.m_171599_("gun_left",
                CubeListBuilder.m_171558_().m_171514_(36, 16).m_171480_().m_171481_(-0.5F, 8.25F, -1.0F, 2.0F, 2.0F, 2.0F),
                PartPose.f_171404_);

        PartDefinition rightLeg = root.m_171599_("right_leg",
                CubeListBuilder.m_171558_().m_171514_(16, 48).m_171480_().m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.m_171423_(-1.9F, 12.0F, 0.0F, 0.2618F, 0.0F, 0.0349F));
        rightLeg.m_171599_("robe_right_leg",
                CubeListBuilder.m_171558_().m_171514_(0, 32).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)),
                PartPose.f_171404_);

        PartDefinition leftLeg = root.m_171599_("left_leg",
                CubeListBuilder.m_171558_().m_171514_(16, 48).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                PartPose.m_171423_(1.9F, 12.0F, 0.0F, -0.2618F, 0.0F, -0.0349F));
        leftLeg.m_171599_("robe_left_leg",
                CubeListBuilder.m_171558_().m_171514_(0, 48).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)),
                PartPose.f_171404_);

        // The 64x64 size here must match the texture sheet, because every m_171514_ offset above
        // is measured on it.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Adds one back fan under body, built as a mirrored pair by the left flag. The arm is five
     * 2x1x1 segments, each inflated by 0.1. On the right side they run from x -9.8 to 0.2, and on
     * the left from -0.2 to 9.8.
     */
    private static void addOriginalBackBlades(PartDefinition body, boolean left) {
        String side = left ? "left" : "right";
        PartDefinition back = body.m_171599_("back_blades_" + side,
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171555_(left).m_171488_(left ? -0.2F : -1.8F, 0.0F, -1.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F))
                        .m_171514_(0, 0).m_171555_(left).m_171488_(left ? 1.8F : -3.8F, 0.0F, -1.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F))
                        .m_171514_(0, 0).m_171555_(left).m_171488_(left ? 3.8F : -5.8F, 0.0F, -1.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F))
                        .m_171514_(0, 0).m_171555_(left).m_171488_(left ? 5.8F : -7.8F, 0.0F, -1.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F))
                        .m_171514_(0, 0).m_171555_(left).m_171488_(left ? 7.8F : -9.8F, 0.0F, -1.0F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)),
                left ? PartPose.m_171423_(3.2F, 6.0F, 3.0F, 0.0F, -0.2618F, -1.309F)
                        : PartPose.m_171423_(-3.2F, 6.0F, 3.0F, 0.0F, 0.2618F, 1.309F));
        // The bone has no cubes. It is a pivot near the outer end of the arm (x ±8.8), and all
        // five blades hang from it.
        PartDefinition bone = back.m_171599_("bone_" + side, CubeListBuilder.m_171558_(),
                left ? PartPose.m_171423_(8.8F, 0.5F, -0.5F, 0.0F, 0.7854F, 0.0F)
                        : PartPose.m_171423_(-8.8F, 0.5F, -0.5F, 0.0F, -1.0472F, 0.0F));
        for (int i = 0; i < 5; i++) {
            // Right blades take indices 0 to 4 and left blades 5 to 9. The constructor uses the
            // same mapping to fill its blades array.
            int index = left ? i + 5 : i;
            // Each blade is four zero-depth 4-unit strips laid end to end, 16 units in all,
            // pointing outward. The last strip uses texture row 3 instead of row 2.
            CubeListBuilder blade = CubeListBuilder.m_171558_()
                    .m_171514_(0, 2).m_171555_(left).m_171481_(left ? 0.0F : -4.0F, -0.5F, -0.5F, 4.0F, 1.0F, 0.0F)
                    .m_171514_(0, 2).m_171555_(left).m_171481_(left ? 4.0F : -8.0F, -0.5F, -0.5F, 4.0F, 1.0F, 0.0F)
                    .m_171514_(0, 2).m_171555_(left).m_171481_(left ? 8.0F : -12.0F, -0.5F, -0.5F, 4.0F, 1.0F, 0.0F)
                    .m_171514_(0, 3).m_171555_(left).m_171481_(left ? 12.0F : -16.0F, -0.5F, -0.5F, 4.0F, 1.0F, 0.0F);
            // The starting z rotation is the closed value in column 0, the same value
            // resetOriginalPose applies each frame.
            bone.m_171599_("blade_" + index, blade, PartPose.m_171423_(0.0F, 0.0F, 0.5F, 0.0F, 0.0F, BLADE_PRESET_Z[index][0]));
        }
    }

    /**
     * Model that keeps direct references to the child parts it toggles or poses, so that each
     * frame can change visibility and rotation without looking them up by name.
     */
    private static class SasoriModel extends ModelNinja<EntitySasori.EntityCustom>  {
        /**
         * Each preset holds two rows, rest and collapsed, of x/y/z offset followed by x/y/z
         * rotation. Breaking progress interpolates between the rows for each of the six columns.
         */
        private static final float[][] BIPED_HEAD_PRESET = new float[][] { { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F }, { -5.0F, 21.0F, 26.0F, -1.5708F, 0.0F, 1.0908F } };
        private static final float[][] BIPED_BODY_PRESET = new float[][] { { 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F }, { 10.0F, 22.0F, 1.0F, -1.5708F, 0.5236F, 0.0F } };
        private static final float[][] BIPED_RIGHT_ARM_PRESET = new float[][] { { -5.0F, 2.5F, 0.0F, 0.0F, 0.0F, 0.0F }, { -22.0F, 23.0F, 19.0F, 0.8727F, 0.0F, 1.5708F } };
        private static final float[][] BIPED_LEFT_ARM_PRESET = new float[][] { { 5.0F, 2.5F, 0.0F, 0.0F, 0.0F, 0.0F }, { 18.0F, 22.0F, 12.0F, 1.5708F, -1.2217F, 3.1416F } };
        private static final float[][] BIPED_RIGHT_LEG_PRESET = new float[][] { { -1.9F, 12.0F, 0.0F, 0.0F, 0.0F, 0.0F }, { -15.9F, 22.0F, -10.0F, -1.5708F, 0.829F, 0.0F } };
        private static final float[][] BIPED_LEFT_LEG_PRESET = new float[][] { { 1.9F, 12.0F, 0.0F, 0.0F, 0.0F, 0.0F }, { 19.9F, 22.0F, 0.0F, -1.5708F, -1.309F, 0.0F } };

        private final ModelPart eyesPiercing;
        private final ModelPart eyesDead;
        private final ModelPart robeHead;
        private final ModelPart robeBody;
        private final ModelPart robeRightArm;
        private final ModelPart robeLeftArm;
        private final ModelPart robeRightLeg;
        private final ModelPart robeLeftLeg;
        private final ModelPart scrolls;
        private final ModelPart rightBlades;
        private final ModelPart leftBlades;
        private final ModelPart core;
        /**
         * Slots 0 to 4 hold the right fan's blades and slots 5 to 9 the left fan's, matching the
         * rows of BLADE_PRESET_Z.
         */
        private final ModelPart[] blades = new ModelPart[10];

        SasoriModel(ModelPart root) {
            super(root);
            this.eyesPiercing = f_102808_.m_171324_("eyes_piercing");
            this.eyesDead = f_102808_.m_171324_("eyes_dead");
            this.robeHead = f_102809_.m_171324_("robe_head");
            this.robeBody = f_102810_.m_171324_("robe_body");
            this.robeRightArm = f_102811_.m_171324_("robe_right_arm");
            this.robeLeftArm = f_102812_.m_171324_("robe_left_arm");
            this.robeRightLeg = f_102813_.m_171324_("robe_right_leg");
            this.robeLeftLeg = f_102814_.m_171324_("robe_left_leg");
            this.scrolls = f_102810_.m_171324_("scrolls");
            this.rightBlades = f_102810_.m_171324_("back_blades_right");
            this.leftBlades = f_102810_.m_171324_("back_blades_left");
            this.core = f_102810_.m_171324_("core");
            ModelPart rightBone = rightBlades.m_171324_("bone_right");
            ModelPart leftBone = leftBlades.m_171324_("bone_left");
            // Each pass fills one right slot and its left partner five places later, so the ten
            // names blade_0 to blade_9 must all exist under the matching bone.
            for (int i = 0; i < 5; i++) {
                blades[i] = rightBone.m_171324_("blade_" + i);
                blades[i + 5] = leftBone.m_171324_("blade_" + (i + 5));
            }
        }

        @Override
        public void m_6973_(EntitySasori.EntityCustom entity, float limbSwing, float limbSwingAmount,
                            float ageInTicks, float netHeadYaw, float headPitch) {
            // Restores every offset and rotation first, so that positions written by an earlier
            // frame's breaking pose or blade spin do not carry over when those states end.
            resetOriginalPose();
            super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // Runs after the superclass call so that the part holding robe_head follows the head
            // pose that has just been computed.
            f_102809_.m_104315_(f_102808_);

            boolean robeOff = entity.isRobeOff();
            boolean noCore = entity.hasNoCore();
            // Sets the default visibility here. The breaking branch below can force the robe-off
            // state, and the core check at the end can hide the fans again.
            setRobeOff(robeOff);

            float robeOffTicks = entity.getRobeOffTicks();
            // A negative tick count skips the whole branch, which leaves the blades in the closed
            // pose set by resetOriginalPose.
            if (robeOffTicks >= 0.0F) {
                // The opening goes from 0 to 1 over 60 ticks. For example, at 30 ticks open is
                // 0.5, so blade 0 gets -3.1416 + (−0.5236 + 3.1416) × 0.5 = −1.8326, and the right
                // fan's z rotation becomes 1.309 + (−0.2618 − 1.309) × 0.5 = 0.5236.
                float open = Mth.m_14036_(robeOffTicks / 60.0F, 0.0F, 1.0F);
                rightBlades.f_104203_ = lerp(BACK_BLADES_RIGHT_PRESET[0][0], BACK_BLADES_RIGHT_PRESET[1][0], open);
                rightBlades.f_104204_ = lerp(BACK_BLADES_RIGHT_PRESET[0][1], BACK_BLADES_RIGHT_PRESET[1][1], open);
                rightBlades.f_104205_ = lerp(BACK_BLADES_RIGHT_PRESET[0][2], BACK_BLADES_RIGHT_PRESET[1][2], open);
                leftBlades.f_104203_ = lerp(BACK_BLADES_LEFT_PRESET[0][0], BACK_BLADES_LEFT_PRESET[1][0], open);
                leftBlades.f_104204_ = lerp(BACK_BLADES_LEFT_PRESET[0][1], BACK_BLADES_LEFT_PRESET[1][1], open);
                leftBlades.f_104205_ = lerp(BACK_BLADES_LEFT_PRESET[0][2], BACK_BLADES_LEFT_PRESET[1][2], open);
                for (int i = 0; i < blades.length; i++) {
                    blades[i].f_104205_ = lerp(BLADE_PRESET_Z[i][0], BLADE_PRESET_Z[i][1], open);
                    // Once the fan is fully open and the core is present, each blade keeps turning
                    // by 2.5132 radians per tick of ageInTicks on top of its open angle.
                    if (robeOffTicks > 60.0F && !noCore) {
                        blades[i].f_104205_ += ageInTicks * 2.5132F;
                    }
                }
            }

            int breakingTicks = entity.getBreakingTicks();
            // A negative value means no breaking. Otherwise the progress reaches 1 at 10 ticks, so
            // 4 ticks gives 0.4.
            if (breakingTicks >= 0) {
                // bodyPartAngles interpolates from the preset's rest row, not from the pose the
                // superclass just produced. Even at progress 0 this replaces that animation with
                // the fixed rest pose.
                float breakingProgress = Mth.m_14036_(breakingTicks / 10.0F, 0.0F, 1.0F);
                bodyPartAngles(f_102808_, BIPED_HEAD_PRESET, breakingProgress);
                bodyPartAngles(f_102809_, BIPED_HEAD_PRESET, breakingProgress);
                bodyPartAngles(f_102810_, BIPED_BODY_PRESET, breakingProgress);
                bodyPartAngles(f_102811_, BIPED_RIGHT_ARM_PRESET, breakingProgress);
                bodyPartAngles(f_102812_, BIPED_LEFT_ARM_PRESET, breakingProgress);
                bodyPartAngles(f_102813_, BIPED_RIGHT_LEG_PRESET, breakingProgress);
                bodyPartAngles(f_102814_, BIPED_LEFT_LEG_PRESET, breakingProgress);
                // Breaking always strips the robe and shows the scrolls, whatever isRobeOff
                // returned.
                setRobeOff(true);
            }

            // The core, the piercing eyes and the fans follow the core state. The dead-eyes plane
            // is visible only when the core is missing.
            core.f_104207_ = !noCore;
            eyesPiercing.f_104207_ = !noCore;
            eyesDead.f_104207_ = noCore;
            // ANDs with the visibility set above, so a fan shows only when the robe is off or the
            // entity is breaking, and only while the core is present.
            rightBlades.f_104207_ = rightBlades.f_104207_ && !noCore;
            leftBlades.f_104207_ = leftBlades.f_104207_ && !noCore;
        }

        /**
         * Sets every main part to row 0 of its preset and every blade to its closed angle. This is
         * the same as interpolating at progress 0.
         */
        private void resetOriginalPose() {
            bodyPartAngles(f_102808_, BIPED_HEAD_PRESET, 0.0F);
            bodyPartAngles(f_102809_, BIPED_HEAD_PRESET, 0.0F);
            bodyPartAngles(f_102810_, BIPED_BODY_PRESET, 0.0F);
            bodyPartAngles(f_102811_, BIPED_RIGHT_ARM_PRESET, 0.0F);
            bodyPartAngles(f_102812_, BIPED_LEFT_ARM_PRESET, 0.0F);
            bodyPartAngles(f_102813_, BIPED_RIGHT_LEG_PRESET, 0.0F);
            bodyPartAngles(f_102814_, BIPED_LEFT_LEG_PRESET, 0.0F);
            rightBlades.f_104203_ = BACK_BLADES_RIGHT_PRESET[0][0];
            rightBlades.f_104204_ = BACK_BLADES_RIGHT_PRESET[0][1];
            rightBlades.f_104205_ = BACK_BLADES_RIGHT_PRESET[0][2];
            leftBlades.f_104203_ = BACK_BLADES_LEFT_PRESET[0][0];
            leftBlades.f_104204_ = BACK_BLADES_LEFT_PRESET[0][1];
            leftBlades.f_104205_ = BACK_BLADES_LEFT_PRESET[0][2];
            for (int i = 0; i < blades.length; i++) {
                blades[i].f_104205_ = BLADE_PRESET_Z[i][0];
            }
        }

        /**
         * A single flag sets all the robe pieces one way and the scrolls and both fans the other
         * way, so the two groups are never visible together after this call.
         */
        private void setRobeOff(boolean robeOff) {
            robeHead.f_104207_ = !robeOff;
            robeBody.f_104207_ = !robeOff;
            robeRightArm.f_104207_ = !robeOff;
            robeLeftArm.f_104207_ = !robeOff;
            robeRightLeg.f_104207_ = !robeOff;
            robeLeftLeg.f_104207_ = !robeOff;
            scrolls.f_104207_ = robeOff;
            rightBlades.f_104207_ = robeOff;
            leftBlades.f_104207_ = robeOff;
        }

        /**
         * Writes all six columns, both offsets and rotations, so the part's position moves along
         * with its angles.
         */
        private void bodyPartAngles(ModelPart part, float[][] preset, float progress) {
            part.f_104200_ = lerp(preset[0][0], preset[1][0], progress);
            part.f_104201_ = lerp(preset[0][1], preset[1][1], progress);
            part.f_104202_ = lerp(preset[0][2], preset[1][2], progress);
            part.f_104203_ = lerp(preset[0][3], preset[1][3], progress);
            part.f_104204_ = lerp(preset[0][4], preset[1][4], progress);
            part.f_104205_ = lerp(preset[0][5], preset[1][5], progress);
        }

        /**
         * Does not clamp: a progress outside 0..1 extrapolates, so callers clamp it first.
         */
        private static float lerp(float start, float end, float progress) {
            return start + (end - start) * progress;
        }
    }

    /**
     * Rows are closed and open, and the columns are x, y and z rotation of the fan root. The left
     * table mirrors the right one by negating the y and z values.
     */
    private static final float[][] BACK_BLADES_RIGHT_PRESET = new float[][] { { 0.0F, 0.2618F, 1.3090F }, { 0.0F, 0.5236F, -0.2618F } };
    private static final float[][] BACK_BLADES_LEFT_PRESET = new float[][] { { 0.0F, -0.2618F, -1.3090F }, { 0.0F, -0.5236F, 0.2618F } };
    /**
     * Each row is one blade's z rotation as closed then open. In the right fan's open angles,
     * neighbouring blades are 0.6109 radians apart, so the fan spreads as the open value grows.
     */
    private static final float[][] BLADE_PRESET_Z = new float[][] {
            { -3.1416F, -0.5236F }, { -3.0980F, 0.0873F }, { -3.0543F, 0.6981F }, { -3.0107F, 1.3090F }, { -2.9671F, 1.9199F },
            { 3.1398F, 0.5236F }, { 3.0980F, -0.0873F }, { 3.0543F, -0.6981F }, { 3.0107F, -1.3090F }, { 2.9671F, -1.9199F }
    };
}
