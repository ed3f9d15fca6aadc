/*
 * Picks geometry and texture per entity from its Susanoo profile and current phase, and uses one
 * fixed animation file. On each frame, after the base animation pass, it does the following. It
 * hides limbs while the local player rides in first person. It aims the head, swings the limbs
 * from the walk state and poses one arm for an attack swing. The full-body form flips the head
 * signs and uses the other arm.
 */
package net.quavivel.client.model;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.entity.EntitySusanooSkeleton;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ModelSusanooCage extends GeoModel<EntitySusanooSkeleton.EntityCustom> {
	private static final ResourceLocation PHASE_ONE_MODEL = new ResourceLocation("quavivel",
			"geo/susanoo_cage.geo.json");
	private static final ResourceLocation PHASE_TWO_MODEL = new ResourceLocation("quavivel",
			"geo/susanoo_phase2.geo.json");
	private static final ResourceLocation PHASE_ONE_TEXTURE = new ResourceLocation("quavivel",
			"textures/entity/susanoo_cage.png");
	private static final ResourceLocation PHASE_TWO_TEXTURE = new ResourceLocation("quavivel",
			"textures/entity/susanoo_phase2_itachi.png");
	private static final ResourceLocation ANIMATION = new ResourceLocation("quavivel",
			"animations/susanoo_cage.animation.json");
	/**
	 * Equals pi/180 and converts degree angles read from the entity into radians. For example, 30
	 * becomes about 0.5236.
	 */
	private static final float DEG_TO_RAD = (float) Math.PI / 180.0F;

	@Override
	public ResourceLocation getModelResource(EntitySusanooSkeleton.EntityCustom entity) {
		// Model and texture come from the same profile entry for the current phase, so a phase
		// change switches both together.
		return entity.getSusanooProfile().visual(entity.getSusanooPhase()).modelId();
	}

	@Override
	public ResourceLocation getTextureResource(EntitySusanooSkeleton.EntityCustom entity) {
		return entity.getSusanooProfile().visual(entity.getSusanooPhase()).texture();
	}

	@Override
	public ResourceLocation getAnimationResource(EntitySusanooSkeleton.EntityCustom entity) {
		return ANIMATION;
	}

	@Override
	public void setCustomAnimations(EntitySusanooSkeleton.EntityCustom entity, long instanceId,
			AnimationState<EntitySusanooSkeleton.EntityCustom> state) {
		super.setCustomAnimations(entity, instanceId, state);

		// Hide the limbs and head when the local player controls this entity in first person
		boolean firstPersonMounted = Minecraft.m_91087_().f_91075_ != null
				&& Minecraft.m_91087_().f_91075_.equals(entity.m_6688_())
				&& Minecraft.m_91087_().f_91066_.m_92176_().m_90612_();
		// Visibility is set on every call, so limbs hidden while mounted come back once that
		// condition ends. The body is never hidden.
		setBoneHidden("bipedBody", false);
		setBoneHidden("bipedHead", firstPersonMounted);
		setBoneHidden("bipedLeftArm", firstPersonMounted);
		setBoneHidden("bipedRightArm", firstPersonMounted);
		setBoneHidden("bipedLeftLeg", firstPersonMounted);
		setBoneHidden("bipedRightLeg", firstPersonMounted);

		GeoBone head = getBone("bipedHead").orElse(null);
		GeoBone rightArm = getBone("bipedRightArm").orElse(null);
		GeoBone leftArm = getBone("bipedLeftArm").orElse(null);
		GeoBone rightLeg = getBone("bipedRightLeg").orElse(null);
		GeoBone leftLeg = getBone("bipedLeftLeg").orElse(null);

		float headPitch = entity.m_146909_() * DEG_TO_RAD;
		float headYaw = Mth.m_14177_(entity.f_20885_ - entity.f_20883_) * DEG_TO_RAD;
		// The arm poses below also use these negated values.
		if (entity.isFullBody()) {
			headPitch = -headPitch;
			headYaw = -headYaw;
		}
		if (head != null) {
			head.setRotX(headPitch);
			head.setRotY(headYaw);
			head.setRotZ(0.0F);
		}

		float limbSwing = state.getLimbSwing();
		float limbAmount = Mth.m_14036_(state.getLimbSwingAmount(), 0.0F, 1.0F);
		// Adding pi gives the right arm and left leg one phase and the left arm and right leg the
		// other. Legs get 1.4 times the arm amplitude.
		float rightArmX = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * limbAmount;
		float leftArmX = Mth.m_14089_(limbSwing * 0.6662F) * limbAmount;
		float rightLegX = Mth.m_14089_(limbSwing * 0.6662F) * 1.4F * limbAmount;
		float leftLegX = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbAmount;

		LivingEntity owner = entity.getOwnerPlayer();
		// Uses the larger of the entity's and the owner player's attack values, so either one's
		// swing drives the arm. With no owner, only the entity's value counts.
		float attack = owner == null ? entity.m_21324_(state.getPartialTick())
				: Math.max(entity.m_21324_(state.getPartialTick()), owner.m_21324_(state.getPartialTick()));
		attack = Mth.m_14036_(attack, 0.0F, 1.0F);
		// Smoothstep easing of the swing progress
		attack = attack * attack * (3.0F - 2.0F * attack);
		// The normal form swings the right arm and the full-body form swings the left, with
		// mirrored signs. For example, attack 0.5 stays 0.5 after easing, and the right arm gets
		// -0.625 plus 0.35 of head pitch.
		if (attack > 0.0F && !entity.isFullBody()) {
			rightArmX = -1.25F * attack + headPitch * 0.35F;
		} else if (attack > 0.0F) {
			leftArmX = 1.25F * attack + headPitch * 0.35F;
		}

		// The swinging arm also follows head yaw and takes 0.35 times attack on its third axis.
		// The other arm gets 0 on both of those axes.
		setRotation(rightArm, rightArmX, entity.isFullBody() ? 0.0F : -0.25F * attack + headYaw,
				entity.isFullBody() ? 0.0F : 0.35F * attack);
		setRotation(leftArm, leftArmX, entity.isFullBody() ? 0.25F * attack + headYaw : 0.0F,
				entity.isFullBody() ? -0.35F * attack : 0.0F);
		setRotation(rightLeg, rightLegX, 0.0F, 0.0F);
		setRotation(leftLeg, leftLegX, 0.0F, 0.0F);
	}

	/**
	 * A missing bone is skipped, and children are hidden along with their bone.
	 */
	private void setBoneHidden(String name, boolean hidden) {
		getBone(name).ifPresent(bone -> {
			bone.setHidden(hidden);
			bone.setChildrenHidden(hidden);
		});
	}

	/**
	 * Writes all three axes, replacing any earlier rotation on them. A null bone, from a lookup
	 * that found nothing, is skipped.
	 */
	private static void setRotation(GeoBone bone, float x, float y, float z) {
		if (bone != null) {
			bone.setRotX(x);
			bone.setRotY(y);
			bone.setRotZ(z);
		}
	}
}
