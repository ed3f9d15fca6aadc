/*
 * Draws flame and white-lion fist effects on both arms of the entity's user, following that user's
 * humanoid model pose each frame. The render method first finds the user's renderer and model, and
 * re-poses that model from the user's current state. It then moves the pose from the effect entity
 * to the user and, for each arm, places ModelLionfists at the hand and draws it twice with two
 * textures, fading in over 20 ticks. It also computes world-space hand points with its own
 * rotation helpers and passes them to setClientHandVectors. Drawing stops early without a user, a
 * LivingEntityRenderer or a HumanoidModel.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelLionfists;
import net.quavivel.entity.EntityLionfists;

@SuppressWarnings("rawtypes")
public class RenderLionfists extends EntityRenderer<EntityLionfists.EC>
{

    private static final ResourceLocation WHITE_LION = new ResourceLocation("quavivel", "textures/whitelion.png");
    private static final ResourceLocation FLAMES = new ResourceLocation("quavivel", "textures/twotailsflames.png");
    private final ModelLionfists model;

    public RenderLionfists(EntityRendererProvider.Context context)
    {
        super(context);
        this.model = new ModelLionfists(context.m_174023_(ModelLionfists.LAYER_LOCATION));
    }

    @Override
    public boolean m_5523_(EntityLionfists.EC entity, Frustum camera, double camX, double camY, double camZ)
    {
        // Never culled: everything is drawn at the user's position, so the effect entity's own
        // position does not decide where the fists appear.
        return true;
    }

    @Override
    public void m_7392_(EntityLionfists.EC entity, float entityYaw, float delta, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight)
    {
        LivingEntity userEntity = entity.getUser();
        // Each early return also skips setClientHandVectors, so the entity's hand vectors are not
        // updated on that frame.
        if (userEntity == null) {
            return;
        }
        if (!(this.f_114476_.m_114382_(userEntity) instanceof LivingEntityRenderer livingEntityRenderer))
        {
            return;
        }
        EntityModel entitymodel = livingEntityRenderer.m_7200_();
        if (!(entitymodel instanceof HumanoidModel))
        {
            return;
        }
        @SuppressWarnings("unchecked")
        HumanoidModel<LivingEntity> humanoidModel = (HumanoidModel<LivingEntity>) entitymodel;

        final float scale = 0.6F;
        final int appearTime = 20;
        float ticks = ((float) entity.f_19797_ + delta);
        // Ramps linearly over appearTime ticks, then holds at 1. For example, tick 5 with delta
        // 0.5 gives 5.5 / 20 = 0.275.
        float alpha = Math.min(ticks / (float) appearTime, 1.0F);
        // Interpolated body yaw of the user. It orients the pose and the hand vectors, and
        // additionalYaw subtracts it from a second interpolated yaw so the model receives that yaw
        // relative to the body.
        float yRotation = Mth.m_14189_(delta, userEntity.f_20884_, userEntity.f_20883_);
        float limbSwing = userEntity.f_267362_.m_267590_(delta);
        float limbSwingAmount = userEntity.f_267362_.m_267711_(delta);
        float ageInTicks = (float) userEntity.f_19797_ + delta;
        float additionalYaw = Mth.m_14189_(delta, userEntity.f_20886_, userEntity.f_20885_) - yRotation;
        float headXRot = Mth.m_14179_(delta, userEntity.f_19860_, userEntity.m_146909_());
        // The model belongs to the user's renderer, so its flags and part angles are rebuilt from
        // this user before m_6002_ and computeHandParticlePosition read the arm parts below.
        humanoidModel.f_102608_ = userEntity.m_21324_(delta);//swing anim
        humanoidModel.f_102609_ = userEntity.m_20159_();
        humanoidModel.f_102610_ = userEntity.m_6162_();
        humanoidModel.f_102817_ = userEntity.m_6047_();
        humanoidModel.m_6839_(userEntity, limbSwing, limbSwingAmount, delta);
        humanoidModel.m_6973_(userEntity, limbSwing, limbSwingAmount, ageInTicks, additionalYaw, headXRot);

        // Interpolated positions of the effect entity and of the user. Only their difference moves
        // the pose, while computeHandParticlePosition adds the user's position again on its own.
        double xPosLerp = Mth.m_14139_(delta, entity.f_19790_, entity.m_20185_());
        double yPosLerp = Mth.m_14139_(delta, entity.f_19791_, entity.m_20186_());
        double zPosLerp = Mth.m_14139_(delta, entity.f_19792_, entity.m_20189_());

        double xPosLerpU = Mth.m_14139_(delta, userEntity.f_19790_, userEntity.m_20185_());
        double yPosLerpU = Mth.m_14139_(delta, userEntity.f_19791_, userEntity.m_20186_());
        double zPosLerpU = Mth.m_14139_(delta, userEntity.f_19792_, userEntity.m_20189_());
        Vec3 handRight = computeHandParticlePosition(userEntity, humanoidModel, HumanoidArm.RIGHT, yRotation, delta);
        Vec3 handLeft = computeHandParticlePosition(userEntity, humanoidModel, HumanoidArm.LEFT, yRotation, delta);

        // After this push, the pose is shifted by user minus entity so the fists follow the user
        // even when the two entities drift apart, with a further 0.125 drop when the user's
        // m_6047_ is true.
        poseStack.m_85836_();


        //POSITION (without cam pos)
        poseStack.m_85837_(xPosLerpU - xPosLerp, yPosLerpU - yPosLerp, zPosLerpU - zPosLerp);
        if (userEntity.m_6047_())
        {
            poseStack.m_85837_(0, -0.125, 0);
        }


        //ROTATION
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yRotation));

        //trick to apply anim model vec parts
        poseStack.m_85841_(-1, -1, 1);
        // With y negated by the scale above, this offset raises the origin by 1.501 in the
        // unflipped frame, so the per-arm transforms from m_6002_ land on the user's arms.
        poseStack.m_252880_(0, -1.501f, 0);
        //RENDER
        for (HumanoidArm handSide : HumanoidArm.values())
        {
            poseStack.m_85836_();
            humanoidModel.m_6002_(handSide, poseStack);
            boolean leftSide = handSide == HumanoidArm.LEFT;
            // The x nudge is +0.0625 for the left hand and -0.0625 for the right, followed by
            // 0.625 along y, a 45° tilt and a shrink to 0.6.
            float xOffset = (leftSide ? 1 : -1) * 0.0625F;
            poseStack.m_252880_(xOffset, 0.625F, 0);
            poseStack.m_252781_(Axis.f_252529_.m_252977_(45));
            poseStack.m_85841_(scale, scale, scale);

            //anim update
            model.m_6973_(entity, 0, 0, ticks, 0, 0);
            // Flames are drawn first at 0.4 of the fade alpha.
            this.model.m_7695_(poseStack, bufferSource.m_6299_(RenderType.m_110473_(FLAMES)), 15728880, OverlayTexture.f_118083_, 1.f, 1.f, 1.f, 0.4f * alpha);
            // The extra 1.01 scale applies only to the lion pass, so it sits just outside the
            // flames. It is tinted (0, 0.5, 1) at 0.45 of the fade alpha.
            poseStack.m_85841_(1.01f, 1.01f, 1.01f);
            model.m_6973_(entity, 0, 0, ticks, 0, 0);
            this.model.m_7695_(poseStack, bufferSource.m_6299_(RenderType.m_110473_(WHITE_LION)), 15728880, OverlayTexture.f_118083_, 0.0f, 0.5f, 1.f, 0.45f * alpha);

            poseStack.m_85849_();
        }
        poseStack.m_85849_();
        // Stored after the pose stack is balanced. Both vectors come from
        // computeHandParticlePosition rather than from the pose stack, so they are world
        // coordinates.
        entity.setClientHandVectors(handRight, handLeft);
        super.m_7392_(entity, entityYaw, delta, poseStack, bufferSource, packedLight);
    }

    private static Vec3 computeHandParticlePosition(LivingEntity user, HumanoidModel<LivingEntity> model, HumanoidArm side, float yRotation, float delta)
    {
        ModelPart bodyPart = side == HumanoidArm.LEFT ? model.f_102812_ : model.f_102811_;
        boolean isLeft = side == HumanoidArm.LEFT;
        float mirror = isLeft ? 1 : -1;
        // A point near the hand in the arm's local frame. ps below equals 0.0625 × 0.9375, so x is
        // ±ps and y is -10 × ps. It is rotated by the arm part's negated angles in Z, Y, X order,
        // offset by the part's f_104200_..f_104202_ values times ps, turned by the body yaw and
        // moved to the user's interpolated position.
        Vec3 particlePos = new Vec3(mirror * 0.0625 * 0.9375, -0.5859375, 0);
        particlePos = rotateZ(particlePos, -bodyPart.f_104205_);
        particlePos = rotateY(particlePos, -bodyPart.f_104204_);
        particlePos = rotateX(particlePos, -bodyPart.f_104203_);
        final double ps = 0.05859375;
        // For example, f_104201_ of 2 gives (24 - 2) × 0.05859375 ≈ 1.289 in y, less 0.2 when
        // m_6047_ is true.
        particlePos = particlePos.m_82520_(ps * bodyPart.f_104200_, (24 - bodyPart.f_104201_) * ps - (user.m_6047_() ? 0.2 : 0), ps * bodyPart.f_104202_);
        // yRotation is in degrees and is converted to radians here; the part angles above are used
        // without conversion.
        particlePos = rotateY(particlePos, -yRotation * ((float) Math.PI / 180F));

        double xPosLerp = Mth.m_14139_(delta, user.f_19790_, user.m_20185_());
        double yPosLerp = Mth.m_14139_(delta, user.f_19791_, user.m_20186_());
        double zPosLerp = Mth.m_14139_(delta, user.f_19792_, user.m_20189_());
        particlePos = particlePos.m_82520_(xPosLerp, yPosLerp, zPosLerp);
        return particlePos;
    }

    /**
     * Rotates about x by angle radians: y' = y cos − z sin and z' = y sin + z cos. For example,
     * (0, 1, 0) at π/2 gives about (0, 0, 1).
     */
    private static Vec3 rotateX(Vec3 vec, float angle)
    {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double y = vec.f_82480_ * cos - vec.f_82481_ * sin;
        double z = vec.f_82480_ * sin + vec.f_82481_ * cos;

        return new Vec3(vec.f_82479_, y, z);
    }

    /**
     * Rotates about y: x' = x cos + z sin and z' = z cos − x sin. For example, (1, 0, 0) at π/2
     * gives about (0, 0, -1).
     */
    private static Vec3 rotateY(Vec3 vec, float angle)
    {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double x = vec.f_82479_ * cos + vec.f_82481_ * sin;
        double z = vec.f_82481_ * cos - vec.f_82479_ * sin;

        return new Vec3(x, vec.f_82480_, z);
    }

    /**
     * Rotates about z: x' = x cos − y sin and y' = x sin + y cos. For example, (1, 0, 0) at π/2
     * gives about (0, 1, 0).
     */
    private static Vec3 rotateZ(Vec3 vec, float angle)
    {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double x = vec.f_82479_ * cos - vec.f_82480_ * sin;
        double y = vec.f_82479_ * sin + vec.f_82480_ * cos;

        return new Vec3(x, y, vec.f_82481_);
    }

    @Override
    public ResourceLocation m_5478_(EntityLionfists.EC entity)
    {
        // Render itself binds FLAMES and WHITE_LION directly; this single texture is what the base
        // renderer receives for every entity.
        return WHITE_LION;
    }
}
