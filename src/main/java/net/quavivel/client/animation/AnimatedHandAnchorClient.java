/*
 * Finds a world-space hand or palm point for a living entity in one of two ways. `resolve` poses
 * the entity's shared humanoid model, reads the arm transform through a `PoseStack`, and puts the
 * model back from a snapshot. `resolveHeldJutsu` builds a palm point from head orientation alone
 * and keeps it only while it stays near the caller's own anchor. The results are range-checked,
 * and the caller's fallback is returned whenever the model path cannot be used.
 */
package net.quavivel.client.animation;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Resolves the world position of an entity's hand. The humanoid model is posed
 * temporarily from the interpolated entity state, the hand transform is read,
 * and the model's previous part state is restored afterwards.
 */
public final class AnimatedHandAnchorClient {
    /**
     * The limit is compared with squared distance, so no square root is needed. A candidate more
     * than 3 blocks (9 squared) from the entity's current position is rejected.
     */
    private static final double MAX_REASONABLE_HAND_DISTANCE_SQR = 3.0D * 3.0D;

    /* Largest squared distance between the stable palm anchor and the caller's anchor
     * at which the stable anchor is still used. */
    private static final double MAX_ANIMATED_HAND_DRIFT_SQR = 0.64D;

    private AnimatedHandAnchorClient() {
    }

    public static Vec3 resolve(LivingEntity entity, HumanoidArm arm, float partialTick, Vec3 fixedFallback) {
        Minecraft minecraft = Minecraft.m_91087_();
        // For the client's camera entity, when the camera option check here holds, the model is
        // never posed and the fallback is returned directly.
        if (minecraft.m_91288_() == entity && minecraft.f_91066_.m_92176_().m_90612_()) {
            return fixedFallback;
        }
        EntityRenderer<?> renderer = minecraft.m_91290_().m_114382_(entity);
        // Only living renderers whose model is humanoid have the arm transform used below. Any
        // other renderer or model yields the fallback.
        if (!(renderer instanceof LivingEntityRenderer<?, ?> livingRenderer)) {
            return fixedFallback;
        }
        EntityModel<?> rawModel = livingRenderer.m_7200_();
        if (!(rawModel instanceof HumanoidModel<?> rawHumanoid)) {
            return fixedFallback;
        }
        @SuppressWarnings("unchecked")
        HumanoidModel<LivingEntity> model = (HumanoidModel<LivingEntity>) rawHumanoid;
        // The model instance is shared with the renderer. Its part state is captured before posing
        // and restored in the `finally` block, so the temporary pose is undone on the normal
        // return, the fallback return and any exception.
        HumanoidSnapshot snapshot = HumanoidSnapshot.capture(model);
        try {
            poseModel(model, entity, partialTick);
            float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
            double x = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_());
            double y = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_());
            double z = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_());
            PoseStack poseStack = new PoseStack();
            // The origin is the interpolated position, lowered by 0.125 while crouching.
            poseStack.m_85837_(x, y - (entity.m_6047_() ? 0.125D : 0.0D), z);
            // The steps are: rotate by 180 minus body yaw, flip X and Y, then shift by -1.501.
            // This maps model units into world orientation before the arm's own transform is
            // applied.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
            poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
            poseStack.m_252880_(0.0F, -1.501F, 0.0F);
            // Applies the posed arm's transform for the requested side.
            model.m_6002_(arm, poseStack);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            boolean leftArm = arm == HumanoidArm.LEFT;
            // Moves from the arm pivot to the palm. The sideways 1/16 is mirrored per arm,
            // followed by fixed offsets of 0.125 and -0.625.
            poseStack.m_252880_((leftArm ? -1.0F : 1.0F) / 16.0F, 0.125F, -0.625F);
            // Transforming the zero vector through the final matrix gives the palm point in world
            // coordinates.
            Vector3f origin = poseStack.m_85850_().m_252922_().transformPosition(new Vector3f());
            Vec3 result = new Vec3(origin.x(), origin.y(), origin.z());
            return isUsable(entity, result) ? result : fixedFallback;
        } finally {
            snapshot.restore(model);
        }
    }

    /* Prefers a palm anchor built from the entity's interpolated head orientation; if it
     * lies too far from the caller's anchor, the caller's anchor is returned instead. */
    public static Vec3 resolveHeldJutsu(LivingEntity entity, HumanoidArm arm, float partialTick, Vec3 callerAnimatedAnchor) {
        // Worked example: if the stable palm is 0.9 from the caller's anchor, 0.81 exceeds 0.64
        // and the caller's anchor wins. At 0.5 apart, 0.25 passes and the stable palm is used.
        Vec3 stable = stableHeldJutsuPalm(entity, arm, partialTick);
        if (stable.m_82557_(callerAnimatedAnchor) > MAX_ANIMATED_HAND_DRIFT_SQR) return callerAnimatedAnchor;
        return stable;
    }

    private static void poseModel(HumanoidModel<LivingEntity> model, LivingEntity entity, float partialTick) {
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        // Head yaw is made relative to body yaw before it is passed to the model.
        float headYaw = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_) - bodyYaw;
        float headPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        float walkPosition = entity.f_267362_.m_267590_(partialTick);
        float walkSpeed = entity.f_267362_.m_267711_(partialTick);
        // These flags are written onto the model before the two animation calls below, which read
        // model state set here.
        model.f_102608_ = entity.m_21324_(partialTick);
        model.f_102609_ = entity.m_20159_();
        model.f_102610_ = entity.m_6162_();
        model.f_102817_ = entity.m_6047_();
        model.m_6839_(entity, walkPosition, walkSpeed, partialTick);
        /* Same animation inputs the living entity renderer passes to the model. */
        model.m_6973_(entity, walkPosition, walkSpeed, entity.f_19797_ + partialTick, headYaw, headPitch);
    }

    /* Builds the palm position from the interpolated eye position, look direction and
     * a sideways offset, independent of the model's current arm pose. */
    private static Vec3 stableHeldJutsuPalm(LivingEntity entity, HumanoidArm arm, float partialTick) {
        float headYaw = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_);
        float pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        // 0.017453292 converts degrees to radians.
        float yaw = headYaw * 0.017453292F;
        float radianPitch = pitch * 0.017453292F;
        float cosPitch = Mth.m_14089_(radianPitch);
        Vec3 forward = new Vec3(
                -Mth.m_14031_(yaw) * cosPitch,
                -Mth.m_14031_(radianPitch),
                Mth.m_14089_(yaw) * cosPitch).m_82541_();
        // Rotates the forward vector a quarter turn in the horizontal plane. With yaw 0 and pitch
        // 0, forward is (0,0,1) and flatRight is (-1,0,0).
        Vec3 flatRight = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        // Looking nearly straight up or down leaves almost no horizontal component, so the side
        // direction comes from body yaw instead of being normalized from near zero.
        flatRight = flatRight.m_82556_() < 1.0E-6D ? bodyRight(entity, partialTick) : flatRight.m_82541_();
        boolean leftArm = arm == HumanoidArm.LEFT;
        /* Eye height, a forward reach, a sideways offset per arm, then a drop that is
         * larger while crouching. */
        double right = leftArm ? -0.315D : 0.315D;
        // A right arm is offset +0.315 along flatRight. The vertical drop is 0.48, or 0.58 while
        // crouching.
        double height = entity.m_6047_() ? -0.58D : -0.48D;
        return interpolatedPosition(entity, partialTick)
                .m_82520_(0.0D, entity.m_20192_(), 0.0D)
                .m_82549_(forward.m_82490_(0.64D))
                .m_82549_(flatRight.m_82490_(right))
                .m_82520_(0.0D, height, 0.0D);
    }

    /**
     * Uses the same quarter-turn construction as `flatRight`, but from interpolated body yaw. The
     * result is always horizontal.
     */
    private static Vec3 bodyRight(LivingEntity entity, float partialTick) {
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float radians = bodyYaw * 0.017453292F;
        Vec3 vanillaForward = new Vec3(-Mth.m_14031_(radians), 0.0D, Mth.m_14089_(radians));
        return new Vec3(-vanillaForward.f_82481_, 0.0D, vanillaForward.f_82479_);
    }

    private static Vec3 interpolatedPosition(LivingEntity entity, float partialTick) {
        return new Vec3(
                Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
    }

    /**
     * Rejects NaN or infinite coordinates and points more than 3 blocks from the entity's current,
     * non-interpolated position.
     */
    private static boolean isUsable(LivingEntity owner, Vec3 candidate) {
        return Double.isFinite(candidate.f_82479_) && Double.isFinite(candidate.f_82480_) && Double.isFinite(candidate.f_82481_)
                && candidate.m_82557_(owner.m_20182_()) <= MAX_REASONABLE_HAND_DISTANCE_SQR;
    }

    /**
     * Holds the seven humanoid parts that posing can change, hat included, so `restore` can write
     * each one back.
     */
    private record HumanoidSnapshot(
            PartSnapshot head, PartSnapshot hat, PartSnapshot body,
            PartSnapshot rightArm, PartSnapshot leftArm,
            PartSnapshot rightLeg, PartSnapshot leftLeg) {
        private static HumanoidSnapshot capture(HumanoidModel<?> model) {
            return new HumanoidSnapshot(
                    PartSnapshot.capture(model.f_102808_), PartSnapshot.capture(model.f_102809_),
                    PartSnapshot.capture(model.f_102810_), PartSnapshot.capture(model.f_102811_),
                    PartSnapshot.capture(model.f_102812_), PartSnapshot.capture(model.f_102813_),
                    PartSnapshot.capture(model.f_102814_));
        }

        private void restore(HumanoidModel<?> model) {
            head.restore(model.f_102808_);
            hat.restore(model.f_102809_);
            body.restore(model.f_102810_);
            rightArm.restore(model.f_102811_);
            leftArm.restore(model.f_102812_);
            rightLeg.restore(model.f_102813_);
            leftLeg.restore(model.f_102814_);
        }
    }

    /**
     * Records position, rotation and visibility only. Any other part state is not saved or
     * restored.
     */
    private record PartSnapshot(
            float x, float y, float z, float xRot, float yRot, float zRot, boolean visible) {
        private static PartSnapshot capture(ModelPart part) {
            return new PartSnapshot(
                    part.f_104200_, part.f_104201_, part.f_104202_, part.f_104203_, part.f_104204_,
                    part.f_104205_, part.f_104207_);
        }

        private void restore(ModelPart part) {
            part.f_104200_ = x;
            part.f_104201_ = y;
            part.f_104202_ = z;
            part.f_104203_ = xRot;
            part.f_104204_ = yRot;
            part.f_104205_ = zRot;
            part.f_104207_ = visible;
        }
    }
}
