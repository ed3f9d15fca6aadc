/*
 * Builds a humanoid cloak mesh whose boxes are slightly larger than a plain body, then reposes its
 * arms on every call of m_6973_. Each call first sets the two arm-pose fields from the held items.
 * It then runs the superclass method with the same arguments and copies f_102808_'s pose onto
 * f_102809_. Last, it either locks both arms into a fixed spread pose when the entity moves fast
 * enough and nothing blocks it, or adds a faint drift to empty arms while nearly still.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Humanoid-shaped model for the lava chakra cloak.
 */
public class ModelLavaChakraCloak<T extends LivingEntity> extends HumanoidModel<T> {
    /**
     * Written unchanged into both arms' f_104203_ by applyNarutoRunPose; the two Y constants below
     * are equal and opposite (±0.3927), so the arms spread symmetrically.
     */
    private static final float NARUTO_RUN_ARM_XROT = 1.4835F;
    private static final float NARUTO_RUN_RIGHT_ARM_YROT = -0.3927F;
    private static final float NARUTO_RUN_LEFT_ARM_YROT = 0.3927F;

    public ModelLavaChakraCloak(ModelPart root) {
        super(root);
    }

    /**
     * Each box starts 0.0625 lower and is 0.125 longer than a plain limb, so it overhangs every
     * face by 0.0625; the head, for example, spans -4.0625 to 4.0625 instead of -4 to 4.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(2, 2)
                .m_171481_(-4.0625F, -8.0F, -4.0625F, 8.125F, 8.125F, 8.125F), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // Registered with no boxes so a part named "hat" exists while drawing nothing.
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(5, 5)
                .m_171481_(-4.0625F, -0.0625F, -2.0625F, 8.125F, 12.125F, 4.125F), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(11, 5)
                .m_171481_(-2.0625F, -2.0625F, -2.0625F, 3.125F, 12.125F, 4.125F), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(9, 13)
                .m_171481_(-1.0625F, -2.0625F, -2.0625F, 3.125F, 12.125F, 4.125F), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_()
                .m_171514_(1, 5)
                .m_171481_(-2.1625F, -0.0625F, -2.0625F, 4.125F, 12.125F, 4.125F), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_()
                .m_171514_(5, 13)
                .m_171481_(-1.9625F, -0.0625F, -2.0625F, 4.125F, 12.125F, 4.125F), PartPose.m_171419_(1.9F, 12.0F, 0.0F));

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Must run before the superclass call and before shouldUseNarutoRun, because both read the
        // arm-pose fields this step writes.
        applyHeldItemPose(entity);
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Placed after the superclass call so it copies the values that call has just set.
        f_102809_.m_104315_(f_102808_);

        // Exactly one of the two overrides runs, and each writes on top of the rotations the
        // superclass call left.
        if (shouldUseNarutoRun(entity)) {
            applyNarutoRunPose();
        } else {
            applyIdleLavaMicroMotion(entity, limbSwingAmount, ageInTicks);
        }
    }

    /**
     * Both fields are reset to EMPTY first so an item held on an earlier frame leaves no pose
     * behind; e.g. a left-handed entity with only a main-hand item ends with f_102815_ = ITEM and
     * f_102816_ = EMPTY.
     */
    private void applyHeldItemPose(T entity) {
        f_102816_ = HumanoidModel.ArmPose.EMPTY;
        f_102815_ = HumanoidModel.ArmPose.EMPTY;
        ItemStack mainHand = entity.m_21205_();
        ItemStack offHand = entity.m_21206_();
        HumanoidArm mainArm = entity.m_5737_();
        HumanoidArm offArm = mainArm == HumanoidArm.RIGHT ? HumanoidArm.LEFT : HumanoidArm.RIGHT;

        if (!mainHand.m_41619_()) {
            setArmPose(mainArm, HumanoidModel.ArmPose.ITEM);
        }

        if (!offHand.m_41619_()) {
            setArmPose(offArm, HumanoidModel.ArmPose.ITEM);
        }
    }

    /**
     * RIGHT writes f_102816_; any other arm value writes f_102815_.
     */
    private void setArmPose(HumanoidArm arm, HumanoidModel.ArmPose pose) {
        if (arm == HumanoidArm.RIGHT) {
            f_102816_ = pose;
        } else {
            f_102815_ = pose;
        }
    }

    private boolean shouldUseNarutoRun(T entity) {
        // Any of these three entity conditions rules the run pose out at once.
        if (entity.m_20159_() || entity.m_6117_() || entity.f_20911_) {
            return false;
        }
        if (entity instanceof Player player && (player.m_5833_() || player.m_150110_().f_35935_)) {
            return false;
        }
        // Depends on applyHeldItemPose having run this frame, since any held item makes an arm
        // pose non-EMPTY and cancels the run pose.
        if (f_102608_ != 0.0F || f_102816_ != HumanoidModel.ArmPose.EMPTY || f_102815_ != HumanoidModel.ArmPose.EMPTY) {
            return false;
        }

        // Squared distance moved since the previous tick
        double dx = entity.m_20185_() - entity.f_19854_;
        double dy = entity.m_20186_() - entity.f_19855_;
        double dz = entity.m_20189_() - entity.f_19856_;
        // The threshold is about 0.354 blocks per tick; dx = 0.3 and dz = 0.2 give 0.13, which
        // passes, and dx = dz = 0.25 gives exactly 0.125, which also passes. Vertical motion
        // counts too.
        return dx * dx + dy * dy + dz * dz >= 0.125D;
    }

    /**
     * Assigns rather than adds, so the superclass rotations on these three fields are discarded
     * and the third axis is zeroed.
     */
    private void applyNarutoRunPose() {
        f_102811_.f_104203_ = NARUTO_RUN_ARM_XROT;
        f_102811_.f_104204_ = NARUTO_RUN_RIGHT_ARM_YROT;
        f_102811_.f_104205_ = 0.0F;
        f_102812_.f_104203_ = NARUTO_RUN_ARM_XROT;
        f_102812_.f_104204_ = NARUTO_RUN_LEFT_ARM_YROT;
        f_102812_.f_104205_ = 0.0F;
    }

    private void applyIdleLavaMicroMotion(T entity, float limbSwingAmount, float ageInTicks) {
        // Any noticeable limb swing, or either of the two entity flags, leaves the superclass pose
        // untouched.
        if (limbSwingAmount > 0.03F || entity.f_20911_ || entity.m_6117_()) {
            return;
        }

        // The two factors differ (0.08 and 0.045), so the pulse and sway terms drift out of step
        // over time instead of repeating together.
        float pulse = Mth.m_14031_(ageInTicks * 0.08F);
        float sway = Mth.m_14031_(ageInTicks * 0.045F);
        // Only arms whose pose is still EMPTY get the drift, so an arm holding an item keeps its
        // superclass pose.
        if (f_102816_ == HumanoidModel.ArmPose.EMPTY) {
            f_102811_.f_104205_ += 0.012F * pulse;
            f_102811_.f_104203_ += 0.008F * sway;
        }
        if (f_102815_ == HumanoidModel.ArmPose.EMPTY) {
            // The left arm subtracts the same amounts the right arm adds, mirroring the motion.
            f_102812_.f_104205_ -= 0.012F * pulse;
            f_102812_.f_104203_ -= 0.008F * sway;
        }
    }
}
