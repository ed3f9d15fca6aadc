/*
 * Picks the geometry and texture for each clothed Susanoo entity from its profile's visual for its
 * current phase, and always pairs them with one fixed animation file. After the animation step,
 * setCustomAnimations hides the body and head when the local player rides the entity in first
 * person, and hides the sword when the entity says not to show it. It then overwrites the
 * rotations of the head, arms and legs. These come from the entity's pitch and yaw, its limb
 * swing, and the larger of its own and its owner's m_21324_ value, eased by smoothstep. Missing
 * bones are skipped throughout.
 */
package net.quavivel.client.model;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.entity.EntitySusanooClothed;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ModelSusanooClothedGeo extends GeoModel<EntitySusanooClothed.EntityCustom> {
    private static final ResourceLocation ANIMATION = new ResourceLocation("quavivel", "animations/susanoo_cage.animation.json");
    /**
     * 0.017453292 is π/180, so a pitch of 90 degrees becomes about 1.5708 radians.
     */
    private static final float DEG_TO_RAD = 0.017453292F;

    @Override
    public ResourceLocation getModelResource(EntitySusanooClothed.EntityCustom entity) {
        // Looked up on every call, so a change of profile or phase selects a different model on
        // the next call without any cached state here.
        return entity.getSusanooProfile().visual(entity.getSusanooPhase()).modelId();
    }

    @Override
    public ResourceLocation getTextureResource(EntitySusanooClothed.EntityCustom entity) {
        return entity.getSusanooProfile().visual(entity.getSusanooPhase()).texture();
    }

    @Override
    public ResourceLocation getAnimationResource(EntitySusanooClothed.EntityCustom entity) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(EntitySusanooClothed.EntityCustom entity, long instanceId, AnimationState<EntitySusanooClothed.EntityCustom> animationState) {
        // Runs first so that the hiding and rotations written below are the last values these
        // bones receive in this call.
        super.setCustomAnimations(entity, instanceId, animationState);

        // Hide body and head when the local player rides this entity in first person
        boolean firstPersonMounted = Minecraft.m_91087_().f_91075_ != null
            && Minecraft.m_91087_().f_91075_.equals(entity.m_6688_())
            && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_();
        // setBoneHidden also hides child bones, so anything attached under bipedBody or bipedHead
        // disappears with them.
        setBoneHidden("bipedBody", firstPersonMounted);
        setBoneHidden("bipedHead", firstPersonMounted);
        setBoneHidden("sword", !entity.shouldShowSword());

        // A bone absent from the current model yields null, which setRotation ignores, so models
        // from different phases need not share every bone.
        GeoBone head = getBone("bipedHead").orElse(null);
        GeoBone rightArm = getBone("bipedRightArm").orElse(null);
        GeoBone leftArm = getBone("bipedLeftArm").orElse(null);
        GeoBone rightLeg = getBone("bipedRightLeg").orElse(null);
        GeoBone leftLeg = getBone("bipedLeftLeg").orElse(null);

        float headPitch = entity.m_146909_() * DEG_TO_RAD;
        // The difference between f_20885_ and f_20883_ goes through m_14177_ before conversion,
        // then the head is set with zero roll.
        float headYaw = Mth.m_14177_(entity.f_20885_ - entity.f_20883_) * DEG_TO_RAD;
        setRotation(head, headPitch, headYaw, 0.0F);

        float limbSwing = animationState.getLimbSwing();
        float limbAmount = Mth.m_14036_(animationState.getLimbSwingAmount(), 0.0F, 1.0F);
        // The arm and leg on opposite sides share a phase, and the other pair is offset by π so
        // the two sides swing against each other. The legs get 1.2 times the arm amplitude.
        float rightArmX = Mth.m_14089_(limbSwing * 0.6662F + 3.1415927F) * limbAmount;
        float leftArmX = Mth.m_14089_(limbSwing * 0.6662F) * limbAmount;
        float rightLegX = Mth.m_14089_(limbSwing * 0.6662F) * 1.2F * limbAmount;
        float leftLegX = Mth.m_14089_(limbSwing * 0.6662F + 3.1415927F) * 1.2F * limbAmount;
        if (entity.isSwingingArms()) {
            // While swinging arms, the left arm ignores the walk cycle and is held at -1.55 rad,
            // tilted by head pitch.
            leftArmX = -1.55F + headPitch;
        }
        LivingEntity owner = entity.getOwnerPlayer();
        // With an owner, the larger of the two values drives the attack, so either one swinging
        // lifts the arm.
        float attack = owner == null
            ? entity.m_21324_(animationState.getPartialTick())
            : Math.max(entity.m_21324_(animationState.getPartialTick()), owner.m_21324_(animationState.getPartialTick()));
        attack = Mth.m_14036_(attack, 0.0F, 1.0F);
        // Smoothstep easing of the attack progress
        attack = attack * attack * (3.0F - 2.0F * attack);
        if (attack > 0.0F) {
            // Any attack progress replaces the walk swing entirely. At full attack with level
            // pitch the arm sits at -1.25 rad.
            rightArmX = (-1.25F * attack) + (headPitch * 0.35F);
        }

        // At attack 0 this reduces to yaw following the head and no roll. At 1 the arm yaws 0.25
        // rad inward and rolls 0.35 rad.
        setRotation(rightArm, rightArmX, (-0.25F * attack) + headYaw, 0.35F * attack);
        setRotation(leftArm, leftArmX, entity.isSwingingArms() ? 0.1F + headYaw : 0.0F, 0.0F);
        setRotation(rightLeg, rightLegX, 0.0F, 0.0F);
        setRotation(leftLeg, leftLegX, 0.0F, 0.0F);
    }

    /**
     * Does nothing when the bone is missing.
     */
    private void setBoneHidden(String name, boolean hidden) {
        getBone(name).ifPresent(bone -> {
            bone.setHidden(hidden);
            bone.setChildrenHidden(hidden);
        });
    }

    private static void setRotation(GeoBone bone, float x, float y, float z) {
        if (bone != null) {
            bone.setRotX(x);
            bone.setRotY(y);
            bone.setRotZ(z);
        }
    }
}
