/*
 * Supplies GeckoLib with the model, texture and animation for the winged Susanoo entity, then
 * poses its bones in code each frame. Model and texture come from the entity's profile visual for
 * its current phase, while every phase shares one animation file. After the parent hook,
 * setCustomAnimations sets bone visibility, turns the head with the look angles, swings the limbs
 * with walking, damps or lifts them in flight and lets arm swinging and attack progress override
 * them. It then opens the wing and flap bones by the wing swing progress; bones absent from the
 * current model are skipped.
 */
package net.quavivel.client.model;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.init.ModItems;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ModelSusanooWingedGeo extends GeoModel<EntitySusanooWinged.EntityCustom> {
    private static final ResourceLocation ANIMATION = new ResourceLocation("quavivel", "animations/susanoo_cage.animation.json");
    /**
     * Converts degrees to radians; pitch and yaw are scaled by it before they reach any bone.
     */
    private static final float DEG_TO_RAD = 0.017453292F;

    @Override
    public ResourceLocation getModelResource(EntitySusanooWinged.EntityCustom animatable) {
        // The lookup runs on every call, so a phase change switches the geometry, and the texture
        // below, on the next frame.
        return animatable.getSusanooProfile().visual(animatable.getSusanooPhase()).modelId();
    }

    @Override
    public ResourceLocation getTextureResource(EntitySusanooWinged.EntityCustom animatable) {
        return animatable.getSusanooProfile().visual(animatable.getSusanooPhase()).texture();
    }

    @Override
    public ResourceLocation getAnimationResource(EntitySusanooWinged.EntityCustom animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(EntitySusanooWinged.EntityCustom animatable, long instanceId, AnimationState<EntitySusanooWinged.EntityCustom> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // True only when a client player exists, equals the value from m_6688_ and the options
        // check m_90612_ passes; the body and head bones, with their children, are then hidden.
        boolean slaveView = Minecraft.m_91087_().f_91075_ != null
                && Minecraft.m_91087_().f_91075_.equals(animatable.m_6688_())
                && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_();

        setBoneHidden("bipedBody", slaveView);
        setBoneHidden("bipedHead", slaveView);
        setBoneHidden("sword", !animatable.shouldShowSword());
        // The totsuka bone shows only while the item from m_21205_ is the TOTSUKA_SWORD item.
        setBoneHidden("totsuka", !animatable.m_21205_().m_150930_(ModItems.TOTSUKA_SWORD.get()));

        // Any of these may be null when the current model lacks the bone; setRotation then does
        // nothing for it.
        GeoBone head = getBone("bipedHead").orElse(null);
        GeoBone rightArm = getBone("bipedRightArm").orElse(null);
        GeoBone leftArm = getBone("bipedLeftArm").orElse(null);
        GeoBone rightLeg = getBone("bipedRightLeg").orElse(null);
        GeoBone leftLeg = getBone("bipedLeftLeg").orElse(null);
        GeoBone rightWing = getBone("rightWing").orElse(null);
        GeoBone leftWing = getBone("leftWing").orElse(null);

        float headPitch = animatable.m_146909_() * DEG_TO_RAD;
        // Head yaw is the difference of the two angle fields, passed through m_14177_ and then
        // converted to radians.
        float headYaw = Mth.m_14177_(animatable.f_20885_ - animatable.f_20883_) * DEG_TO_RAD;
        setRotation(head, headPitch, headYaw, 0.0F);

        float limbSwing = animationState.getLimbSwing();
        // Clamping to 0..1 keeps the swing amplitude at most the base value.
        float limbSwingAmount = Mth.m_14036_(animationState.getLimbSwingAmount(), 0.0F, 1.0F);
        // The right arm and left leg add 3.1415927 to the phase and the other two do not, so
        // diagonal limbs move together; legs are scaled a further 1.15.
        float rightArmRotateX = Mth.m_14089_(limbSwing * 0.6662F + 3.1415927F) * limbSwingAmount;
        float leftArmRotateX = Mth.m_14089_(limbSwing * 0.6662F) * limbSwingAmount;
        float rightLegRotateX = Mth.m_14089_(limbSwing * 0.6662F) * 1.15F * limbSwingAmount;
        float leftLegRotateX = Mth.m_14089_(limbSwing * 0.6662F + 3.1415927F) * 1.15F * limbSwingAmount;
        // Zero when m_20096_ is true; otherwise the m_165924_ value of the horizontal motion times
        // 1.2, clamped, so 0.5 gives 0.6.
        float flyingAmount = animatable.m_20096_() ? 0.0F : Mth.m_14036_((float) (animatable.getMotionXZ().m_165924_() * 1.2), 0.0F, 1.0F);
        // Past 0.05, legs keep 15% of their swing and each arm is recomputed through m_14179_ from
        // flyingAmount, its walking value and a target that follows head pitch.
        if (flyingAmount > 0.05F) {
            rightLegRotateX *= 0.15F;
            leftLegRotateX *= 0.15F;
            rightArmRotateX = Mth.m_14179_(flyingAmount, rightArmRotateX, -1.4F + headPitch * 0.25F);
            leftArmRotateX = Mth.m_14179_(flyingAmount, leftArmRotateX, -0.65F + headPitch * 0.15F);
        }
        if (animatable.isSwingingArms()) {
            // This overrides any walking or flying value for the left arm.
            leftArmRotateX = -1.55F + headPitch;
        }

        LivingEntity target = animatable.getOwnerPlayer();
        // The larger of the entity's and owner's m_21324_ values at the partial tick is used, so
        // an owner's attack also drives the right arm.
        float ownerAttackAnim = target == null
                ? animatable.m_21324_(animationState.getPartialTick())
                : Math.max(animatable.m_21324_(animationState.getPartialTick()), target.m_21324_(animationState.getPartialTick()));
        ownerAttackAnim = Mth.m_14036_(ownerAttackAnim, 0.0F, 1.0F);
        // smoothstep easing of the attack progress
        ownerAttackAnim = ownerAttackAnim * ownerAttackAnim * (3.0F - 2.0F * ownerAttackAnim);
        // Any nonzero progress replaces the right arm's walking or flying X; raw 0.25 eases to
        // 0.15625, giving -0.195 plus 0.35 of head pitch.
        if (ownerAttackAnim > 0.0F) {
            rightArmRotateX = -1.25F * ownerAttackAnim + headPitch * 0.35F;
        }
        // With no attack the Y angle is just headYaw and Z is 0; at full attack Y gains -0.25 and
        // Z becomes 0.35.
        setRotation(rightArm, rightArmRotateX, (-0.25F * ownerAttackAnim + headYaw), 0.35F * ownerAttackAnim);
        setRotation(leftArm, leftArmRotateX, animatable.isSwingingArms() ? (0.1F + headYaw) : 0.0F, 0.0F);
        setRotation(rightLeg, rightLegRotateX, 0.0F, 0.0F);
        setRotation(leftLeg, leftLegRotateX, 0.0F, 0.0F);

        float wingSwing = animatable.getWingSwingProgress();
        // Wings rest at Z ±0.44 and open to ±0.96 at progress 1.
        setRotation(rightWing, 0.0F, 0.0F, -0.44F - wingSwing * 0.52F);
        setRotation(leftWing, 0.0F, 0.0F, 0.44F + wingSwing * 0.52F);
        // Flaps 1 to 8 rotate one way and 9 to 16 mirror them; the factor drops 0.08 per index, so
        // flap1 gets 2.37 and flap8 1.81 times wingSwing.
        for (int i = 1; i <= 8; i++) {
            setRotation(getBone("flap" + i).orElse(null), 0.0F, 0.0F, wingSwing * (2.45F - i * 0.08F));
            setRotation(getBone("flap" + (i + 8)).orElse(null), 0.0F, 0.0F, wingSwing * (-2.45F + i * 0.08F));
        }
    }

    private void setBoneHidden(String name, boolean hidden) {
        // A missing bone is ignored; the flag also applies to the bone's children.
        getBone(name).ifPresent(bone -> {
            bone.setHidden(hidden);
            bone.setChildrenHidden(hidden);
        });
    }

    /**
     * Writes all three axes, so any earlier rotation on the bone is replaced; a null bone is
     * ignored.
     */
    private static void setRotation(GeoBone bone, float x, float y, float z) {
        if (bone != null) {
            bone.setRotX(x);
            bone.setRotY(y);
            bone.setRotZ(z);
        }
    }
}
