/*
 * Draws EntityKageBunshin.EC clones with a player model and skin taken from the summoner when one
 * is known. Before each super call, m_7392_ picks the wide or slim CloneModel and lowers the clone
 * while it charges senjutsu. CloneModel.m_6973_ builds the pose in layers, each able to overwrite
 * the one before: the base player pose, then a keyframe animation or launch pose, then jutsu arm
 * poses, then meditation. Keyframe playback state lives in one static map keyed by entity id, so
 * both model instances share it. The added layers draw held items, armour, a cloak fade, sage face
 * markings and dojutsu eyes on the head part.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.quavivel.PlayerTracker;
import net.quavivel.entity.EntityChidori;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemByakugan;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.item.ItemRaiton;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.item.ItemSharingan;
import net.quavivel.system.KageBunshinModeManager;

public class RenderKageBunshin extends MobRenderer<EntityKageBunshin.EC, PlayerModel<EntityKageBunshin.EC>> {
	private final PlayerModel<EntityKageBunshin.EC> wideModel;
	private final PlayerModel<EntityKageBunshin.EC> slimModel;

	public RenderKageBunshin(EntityRendererProvider.Context context) {
		// The base class receives the non-slim CloneModel, so wideModel below holds the model
		// obtained from m_7200_ right after this call, and slimModel is built separately from the
		// other layer.
		super(context, new CloneModel(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
		this.wideModel = this.m_7200_();
		this.slimModel = new CloneModel(context.m_174023_(ModelLayers.f_171166_), true);
		this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
		this.m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel(context.m_174023_(ModelLayers.f_171164_)),
				new HumanoidModel(context.m_174023_(ModelLayers.f_171165_)), context.m_266367_()));
		this.m_115326_(new BijuCloakFadeLayer<>(this));
		this.m_115326_(new CloneSageEyesLayer(this));
		this.m_115326_(new CloneDojutsuEyesLayer(this));
	}

	@Override
	public void m_7392_(EntityKageBunshin.EC entity, float entityYaw, float partialTicks, PoseStack poseStack,
			MultiBufferSource buffer, int packedLight) {
		// f_115290_ is reassigned on every call before super, so a clone follows its summoner's
		// skin shape even if that changes between frames.
		this.f_115290_ = this.isSlimSkin(entity) ? this.slimModel : this.wideModel;
		// In SENJUTSU_CHARGE mode the -0.42 y offset is applied between m_85836_ and m_85849_, so
		// it only affects this super call and the early return skips the second super call.
		if (shouldRenderMeditating(entity)) {
			poseStack.m_85836_();
			poseStack.m_85837_(0.0D, -0.42D, 0.0D);
			super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
			poseStack.m_85849_();
			return;
		}
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	private static boolean shouldRenderMeditating(EntityKageBunshin.EC entity) {
		return entity.getCloneMode() == KageBunshinModeManager.Mode.SENJUTSU_CHARGE;
	}

	/**
	 * Returns true only when a summoner UUID exists, a client level exists, and either the loaded
	 * summoner's m_108564_ or the default skin for that UUID equals "slim"; a clone with no
	 * summoner is always wide.
	 */
	private boolean isSlimSkin(EntityKageBunshin.EC entity) {
		Optional<UUID> uuid = entity.getSummonerUuid();
		if (uuid.isPresent() && Minecraft.m_91087_().f_91073_ != null) {
			Player player = Minecraft.m_91087_().f_91073_.m_46003_(uuid.get());
			if (player instanceof AbstractClientPlayer clientPlayer) {
				return "slim".equals(clientPlayer.m_108564_());
			}
			return "slim".equals(DefaultPlayerSkin.m_118629_(uuid.get()));
		}
		return false;
	}

	@Override
	public ResourceLocation m_5478_(EntityKageBunshin.EC entity) {
		Optional<UUID> uuid = entity.getSummonerUuid();
		if (uuid.isPresent() && Minecraft.m_91087_().f_91073_ != null) {
			Player player = Minecraft.m_91087_().f_91073_.m_46003_(uuid.get());
			if (player instanceof AbstractClientPlayer clientPlayer) {
				return clientPlayer.m_108560_();
			}
			return DefaultPlayerSkin.m_118627_(uuid.get());
		}
		return DefaultPlayerSkin.m_118627_(entity.m_20148_());
	}

	@Override
	protected void m_7546_(EntityKageBunshin.EC entity, PoseStack pose, float partialTick) {
		// Clones of a player get the same scale as the player renderer.
		if (entity.getSummonerUuid().isPresent()) {
			// Clones with no summoner UUID get no scaling here at all.
			pose.m_85841_(0.9375F, 0.9375F, 0.9375F);
		}
	}

	private static class CloneSageEyesLayer extends RenderLayer<EntityKageBunshin.EC, PlayerModel<EntityKageBunshin.EC>> {
		private CloneSageEyesLayer(RenderKageBunshin parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
				EntityKageBunshin.EC entity, float limbSwing, float limbSwingAmount, float partialTick,
				float ageInTicks, float netHeadYaw, float headPitch) {
			// A null texture from SageModeFaceRenderHelper means this sage type has no face
			// marking, and nothing is drawn.
			ItemSenjutsu.Type type = entity.getSageVisualType();
			ResourceLocation texture = SageModeFaceRenderHelper.texture(type);
			if (texture == null) return;
			SageModeFaceRenderHelper.renderFrontFace(
					poseStack, bufferSource, packedLight, this.m_117386_().f_102808_, texture,
					entity.getSageVisualCalibration());
		}
	}

	private static class CloneDojutsuEyesLayer extends RenderLayer<EntityKageBunshin.EC, PlayerModel<EntityKageBunshin.EC>> {
		private CloneDojutsuEyesLayer(RenderKageBunshin parent) {
			super(parent);
		}

		@Override
		public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
				EntityKageBunshin.EC entity, float limbSwing, float limbSwingAmount, float partialTick,
				float ageInTicks, float netHeadYaw, float headPitch) {
			// Iris visibility is still updated when the clone shows no dojutsu, so stale iris
			// state is not kept for this entity.
			if (!entity.hasCloneDojutsuVisual()) {
				DojutsuEyeRenderEngine.markIrisesHidden(entity, ageInTicks);
				return;
			}

			ItemStack right = entity.getCloneVisualDojutsu(DojutsuSlotInventory.Eye.RIGHT);
			ItemStack left = entity.getCloneVisualDojutsu(DojutsuSlotInventory.Eye.LEFT);
			DojutsuEyeRenderEngine.syncIrisVisibility(entity, right, DojutsuSlotInventory.Eye.RIGHT, ageInTicks);
			DojutsuEyeRenderEngine.syncIrisVisibility(entity, left, DojutsuSlotInventory.Eye.LEFT, ageInTicks);
			// One pulse alpha, cycled with 200 from ageInTicks, is shared by both eyes and both
			// forehead marks so they glow in step.
			int glowAlpha = EyeGlow.pulseAlpha(ageInTicks, 200);

			renderHalf(poseStack, bufferSource, packedLight, entity, right,
					DojutsuSlotInventory.Eye.RIGHT, glowAlpha, ageInTicks);
			renderHalf(poseStack, bufferSource, packedLight, entity, left,
					DojutsuSlotInventory.Eye.LEFT, glowAlpha, ageInTicks);
			renderForeheadMark(poseStack, bufferSource, packedLight, entity, right, glowAlpha);
			renderForeheadMark(poseStack, bufferSource, packedLight, entity, left, glowAlpha);
		}

		/**
		 * Draws one eye in three passes on top of the head part, base, overlay, then optional
		 * iris, with each later pass at a slightly more negative depth; stacks that are null,
		 * m_41619_, or not ItemDojutsu.Base are skipped.
		 */
		private void renderHalf(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
				EntityKageBunshin.EC entity, ItemStack stack, DojutsuSlotInventory.Eye eye,
				int glowAlpha, float ageInTicks) {
			if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof ItemDojutsu.Base)) return;
			ResourceLocation texture = DojutsuEyeRenderEngine.resolveAtlasTexture(entity, stack);
			if (texture == null) return;

			poseStack.m_85836_();
			// Moves the pose onto the head part so the eye quads follow head rotation; the
			// matching m_85849_ below undoes this before the other eye is drawn.
			this.m_117386_().f_102808_.m_104299_(poseStack);
			DojutsuEyeRenderEngine.applyEyeCalibration(poseStack, stack);
			DojutsuEyeRenderEngine.renderEyeBase(
					poseStack, bufferSource, stack, texture, eye, packedLight, -4.055F);
			DojutsuEyeRenderEngine.renderEyeOverlay(
					poseStack, bufferSource, stack, texture, eye, packedLight, -4.105F);
			if (shouldRenderHighlight(entity, stack)) {
				DojutsuEyeRenderEngine.renderIris(
						poseStack, bufferSource, entity, stack, texture, eye, glowAlpha, ageInTicks,
						-4.110F, true);
			}
			poseStack.m_85849_();
		}

		/**
		 * Forehead marks use the same head transform as the eyes but skip the per-item eye
		 * calibration and draw a single glowing quad from a 64 by 16 texture region.
		 */
		private void renderForeheadMark(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
				EntityKageBunshin.EC entity, ItemStack stack, int glowAlpha) {
			if (stack == null || stack.m_41619_() || !shouldRenderForeheadMark(entity, stack)) return;
			ResourceLocation texture = DojutsuEyeRenderEngine.resolveAtlasTexture(entity, stack);
			if (texture == null) return;

			poseStack.m_85836_();
			this.m_117386_().f_102808_.m_104299_(poseStack);
			EyeGlow.glowQuad(poseStack, bufferSource, texture,
					-1.94F, 2.06F, -6.62F, -2.62F, -4.225F,
					0.0F, 4.0F, 0.0F, 4.0F, 64.0F, 16.0F,
					glowAlpha);
			poseStack.m_85849_();
		}

		/**
		 * Byakugan never gets the iris highlight, Sharingan gets it unless ItemSharingan.isBlinded
		 * reports blinded, and every other dojutsu always gets it.
		 */
		private static boolean shouldRenderHighlight(EntityKageBunshin.EC entity, ItemStack stack) {
			if (stack.m_41720_() instanceof ItemByakugan.Base) return false;
			if (stack.m_41720_() instanceof ItemSharingan.Base) {
				return !ItemSharingan.isBlinded(stack);
			}
			return true;
		}

		/**
		 * Both conditions must hold: the stack reports Rinnesharingan activated through the
		 * Rinnegan or Byakugan check, and the summoner is a Player whose ninja level is at least
		 * 180.0.
		 */
		private static boolean shouldRenderForeheadMark(EntityKageBunshin.EC entity, ItemStack stack) {
			boolean activated = ItemRinnegan.isRinnesharinganActivated(stack)
					|| ItemByakugan.isRinnesharinganActivated(stack);
			LivingEntity summoner = entity.getSummoner();
			return activated && summoner instanceof Player player
					&& PlayerTracker.getNinjaLevel(player) >= 180.0;
		}
	}

	private static class CloneModel extends PlayerModel<EntityKageBunshin.EC> {
		private static final String LAUNCH_FLIGHT_ANIMATION = "launch_fly";
		/**
		 * Static, so the wide and slim instances share playback for a given entity id; entries are
		 * removed only on the paths in this class that drop or reject an animation.
		 */
		private static final Map<Integer, CloneAnimationState> PLAYER_ANIMATIONS = new HashMap<>();

		private CloneModel(ModelPart root, boolean slim) {
			super(root, slim);
		}

		@Override
		public void m_6973_(EntityKageBunshin.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks,
				float netHeadYaw, float headPitch) {
			// Set before super so the base pose already sees the meditating flag; every pose step
			// below only overwrites parts after it.
			this.f_102609_ = shouldRenderMeditating(entity);
			super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
			// Launch state 2 plays the "launch_fly" keyframes and falls back to the hand-built
			// flight pose if they are missing or finished; state 3 drops any keyframe state and
			// uses the push pose; other states use the normal animation choice.
			if (entity.getLaunchAnimState() == 2) {
				if (!applyNamedPlayerAnimationPose(entity, ageInTicks, LAUNCH_FLIGHT_ANIMATION)) {
					applyLaunchFlightPose(entity, ageInTicks);
				}
			} else if (entity.getLaunchAnimState() == 3) {
				PLAYER_ANIMATIONS.remove(entity.m_19879_());
				applyLaunchAssistPushPose(ageInTicks);
			} else {
				applyPlayerAnimationPose(entity, ageInTicks);
			}
			// These arm poses override the part passed as rightArm to the animation applier.
			// Example: power 3.0 with a motion value from m_165925_ of 0.001 meets both limits
			// (3.0 >= 2.75, 0.001 <= 0.0025), so the first branch sets its first angle to Math.PI;
			// any positive power that misses either limit aims the arm at -1.5707964 plus the head
			// angle.
			float power = getRasenganPower(entity);
			if (power > 0.0F) {
				if (power >= 2.75F && entity.m_20184_().m_165925_() <= 0.0025D) {
					this.f_102811_.f_104203_ = (float) Math.PI;
					this.f_102811_.f_104204_ = -0.18F + this.f_102808_.f_104204_ * 0.25F;
					this.f_102811_.f_104205_ = 0.08F;
				} else {
					this.f_102811_.f_104203_ = -1.5707964F + this.f_102808_.f_104203_;
					this.f_102811_.f_104204_ = -0.1F + this.f_102808_.f_104204_;
					this.f_102811_.f_104205_ = 0.0F;
				}
			} else if (hasActiveChidori(entity)) {
				this.f_102811_.f_104203_ = -1.5707964F + this.f_102808_.f_104203_;
				this.f_102811_.f_104204_ = -0.1F + this.f_102808_.f_104204_;
				this.f_102811_.f_104205_ = 0.0F;
			} else if (shouldRenderHandSigns(entity)) {
				applyHandSignPose(ageInTicks * getHandSignPlan(entity).getAnimationSpeed());
			}
			// Meditation comes after every other pose so it always wins while charging senjutsu.
			if (shouldRenderMeditating(entity)) {
				applyMeditationPose();
			}
			// Runs last so the six parts given to m_104315_ are paired with the final pose rather
			// than an earlier one.
			syncWearLayers();
		}

		private void applyPlayerAnimationPose(EntityKageBunshin.EC entity, float ageInTicks) {
			String animation = getPlayerAnimationForClone(entity);
			// "none" also discards the stored state, so the next animation starts from its first
			// keyframe.
			if ("none".equals(animation)) {
				PLAYER_ANIMATIONS.remove(entity.m_19879_());
				return;
			}

			applyNamedPlayerAnimationPose(entity, ageInTicks, animation);
		}

		/**
		 * Returns true only when the named keyframes exist and are still active; callers use false
		 * to apply a fallback pose.
		 */
		private boolean applyNamedPlayerAnimationPose(EntityKageBunshin.EC entity, float ageInTicks, String animation) {
			if (animation == null || animation.isBlank() || "none".equals(animation)) {
				PLAYER_ANIMATIONS.remove(entity.m_19879_());
				return false;
			}

			CloneAnimationState state = PLAYER_ANIMATIONS.get(entity.m_19879_());
			// A new state is made when there is none or the requested name changed, so switching
			// animations restarts playback.
			if (state == null || !state.animationId.equals(animation)) {
				state = CloneAnimationState.create(animation);
				if (state == null) {
					PLAYER_ANIMATIONS.remove(entity.m_19879_());
					return false;
				}
				PLAYER_ANIMATIONS.put(entity.m_19879_(), state);
			}

			state.advanceTo(entity.f_19797_);
			// The tick delta is the fraction of a tick past f_19797_, clamped to 0..1; for example
			// ageInTicks 17.3 at tick 17 gives 0.3.
			state.applier.setTickDelta(Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F));
			// A finished animation is removed; if the same name is still requested next frame, a
			// new state is created and plays again from the start.
			if (!state.applier.isActive()) {
				PLAYER_ANIMATIONS.remove(entity.m_19879_());
				return false;
			}

			this.f_102817_ = false;
			state.applier.updatePart("head", this.f_102808_);
			state.applier.updatePart("leftArm", this.f_102812_);
			state.applier.updatePart("rightArm", this.f_102811_);
			state.applier.updatePart("leftLeg", this.f_102814_);
			state.applier.updatePart("rightLeg", this.f_102813_);
			state.applier.updatePart("torso", this.f_102810_);
			return true;
		}

		/**
		 * Builds a flight pose from motion: lift is the vertical motion times 0.55, clamped to
		 * -0.18..0.22, so a vertical motion of 0.5 gives 0.275, clamped to 0.22, and the torso's
		 * first angle becomes 1.03 - 0.22 = 0.81 plus a small pulse.
		 */
		private void applyLaunchFlightPose(EntityKageBunshin.EC entity, float ageInTicks) {
			Vec3 motion = entity.m_20184_();
			// The 0.001 floor keeps horizontal positive even when the clone is not moving
			// sideways.
			double horizontal = Math.max(0.001D, motion.m_165924_());
			float lift = (float) Mth.m_14008_(motion.f_82480_ * 0.55D, -0.18D, 0.22D);
			float pulse = Mth.m_14031_(ageInTicks * 0.92F) * 0.045F;
			// Adding the entity id to the sine phase offsets the sway between clones, so several
			// clones flying together do not sway in step.
			float sway = Mth.m_14031_(ageInTicks * 1.35F + entity.m_19879_()) * 0.035F;

			this.f_102817_ = false;
			this.f_102810_.f_104203_ = 1.03F - lift + pulse * 0.25F;
			this.f_102810_.f_104204_ = sway * 0.35F;
			this.f_102808_.f_104203_ = -0.42F + lift * 0.35F;
			this.f_102808_.f_104204_ *= 0.35F;

			this.f_102811_.f_104203_ = 1.78F + pulse;
			this.f_102811_.f_104204_ = -0.22F;
			this.f_102811_.f_104205_ = -0.18F - sway;
			this.f_102812_.f_104203_ = 1.78F - pulse;
			this.f_102812_.f_104204_ = 0.22F;
			this.f_102812_.f_104205_ = 0.18F + sway;

			this.f_102813_.f_104203_ = 0.44F - pulse * 0.35F;
			this.f_102813_.f_104204_ = -0.10F;
			this.f_102813_.f_104205_ = 0.03F;
			this.f_102814_.f_104203_ = 0.34F + pulse * 0.35F;
			this.f_102814_.f_104204_ = 0.10F;
			this.f_102814_.f_104205_ = -0.03F;

			// Above 0.40 horizontal speed the torso also banks; for example x motion -1.0 and z
			// motion 0.0 give -(-1.0)*0.06 = 0.06, inside the ±0.10 clamp.
			if (horizontal > 0.40D) {
				this.f_102810_.f_104205_ = (float) Mth.m_14008_(
						-motion.f_82479_ * 0.06D + motion.f_82481_ * 0.03D, -0.10D, 0.10D);
			}
		}

		private void applyLaunchAssistPushPose(float ageInTicks) {
			float pulse = Mth.m_14031_(ageInTicks * 1.25F) * 0.05F;
			this.f_102817_ = false;
			this.f_102810_.f_104203_ = -0.18F + pulse * 0.20F;
			this.f_102808_.f_104203_ = -0.12F;
			this.f_102811_.f_104203_ = -1.38F + pulse;
			this.f_102811_.f_104204_ = -0.24F;
			this.f_102811_.f_104205_ = 0.06F;
			this.f_102812_.f_104203_ = -1.38F - pulse;
			this.f_102812_.f_104204_ = 0.24F;
			this.f_102812_.f_104205_ = -0.06F;
			this.f_102813_.f_104203_ = -0.28F;
			this.f_102813_.f_104204_ = 0.12F;
			this.f_102814_.f_104203_ = 0.18F;
			this.f_102814_.f_104204_ = -0.12F;
		}

		private void syncWearLayers() {
			this.f_102809_.m_104315_(this.f_102808_);
			this.f_103378_.m_104315_(this.f_102810_);
			this.f_103375_.m_104315_(this.f_102811_);
			this.f_103374_.m_104315_(this.f_102812_);
			this.f_103377_.m_104315_(this.f_102813_);
			this.f_103376_.m_104315_(this.f_102814_);
		}

		/**
		 * The caller scales ageInTicks by the hand-sign plan's animation speed, so a faster plan
		 * makes the 1.45 sine pulse cycle faster.
		 */
		private void applyHandSignPose(float ageInTicks) {
			float pulse = Mth.m_14031_(ageInTicks * 1.45F) * 0.05F;
			this.f_102817_ = false;
			this.f_102810_.f_104203_ = -0.04F;
			this.f_102811_.f_104203_ = -1.45F + pulse;
			this.f_102811_.f_104204_ = -0.62F;
			this.f_102811_.f_104205_ = 0.12F;
			this.f_102812_.f_104203_ = -1.45F - pulse;
			this.f_102812_.f_104204_ = 0.62F;
			this.f_102812_.f_104205_ = -0.12F;
		}

		private static boolean shouldRenderNarutoRun(EntityKageBunshin.EC entity) {
			// The clone runs only when it is not in m_6117_, not meditating, not in launch state
			// 2, and the motion value from m_165925_ exceeds 0.01.
			return !entity.m_6117_() && !shouldRenderMeditating(entity) && entity.getLaunchAnimState() != 2 && entity.m_20184_().m_165925_() > 0.01D;
		}

		/**
		 * Picks in priority order: a recent basic combat strike, then guard hold for a guarding
		 * clone with no m_5448_ value that is not running, then a sprint, armed unless both hand
		 * stacks are m_41619_; otherwise "none".
		 */
		private static String getPlayerAnimationForClone(EntityKageBunshin.EC entity) {
			String combat = getBasicCombatAnimation(entity);
			if (!"none".equals(combat)) return combat;
			if (entity.isGuardMode() && entity.m_5448_() == null && !shouldRenderNarutoRun(entity)) {
				return "combat/nydo/core/guard_hold";
			}
			if (!shouldRenderNarutoRun(entity)) return "none";
			return entity.m_21205_().m_41619_() && entity.m_21206_().m_41619_()
					? "movement/nydo/sprint_unarmed"
					: "movement/nydo/sprint_armed";
		}

		private static String getBasicCombatAnimation(EntityKageBunshin.EC entity) {
			// A strike animation is chosen only while the combat animation age is 14 or less;
			// after that, states 1 and 2 fall through to other choices.
			if (entity.getCombatAnimAge() > 14) return "none";
			return switch (entity.getCombatAnimState()) {
			case 1 -> "combat/nydo/basic/straight_right";
			case 2 -> "combat/nydo/basic/straight_left";
			default -> "none";
			};
		}

		private static boolean shouldRenderHandSigns(EntityKageBunshin.EC entity) {
			return entity.m_6117_() && getHandSignPlan(entity).isEnabled();
		}

		private static ItemJutsu.HandSignPlan getHandSignPlan(EntityKageBunshin.EC entity) {
			return ItemJutsu.getActiveHandSignPlan(entity.m_21211_(), entity);
		}

		private void applyMeditationPose() {
			this.f_102817_ = false;
			this.f_102808_.f_104203_ = 0.25F;
			this.f_102810_.f_104203_ = 0.0F;
			this.f_102811_.f_104203_ = -0.75F;
			this.f_102811_.f_104204_ = -0.35F;
			this.f_102811_.f_104205_ = 0.0F;
			this.f_102812_.f_104203_ = -0.75F;
			this.f_102812_.f_104204_ = 0.35F;
			this.f_102812_.f_104205_ = 0.0F;
			this.f_102813_.f_104203_ = -1.41371669F;
			this.f_102813_.f_104204_ = 0.31415927F;
			this.f_102813_.f_104205_ = 0.07853982F;
			this.f_102814_.f_104203_ = -1.41371669F;
			this.f_102814_.f_104204_ = -0.31415927F;
			this.f_102814_.f_104205_ = -0.07853982F;
		}

		/**
		 * Returns 0 unless the main-hand item is an ItemNinjutsu.RangedItem set to RASENGAN, so
		 * any positive value means a Rasengan is being held.
		 */
		private static float getRasenganPower(EntityKageBunshin.EC entity) {
			ItemStack stack = entity.m_21205_();
			if (!(stack.m_41720_() instanceof ItemNinjutsu.RangedItem) || ItemNinjutsu.getCurrentJutsu(stack) != ItemNinjutsu.RASENGAN) {
				return 0.0F;
			}
			return ItemNinjutsu.RASENGAN.jutsu.getPower(stack);
		}

		/**
		 * Counts as active either from the held Raiton item or from any living EntityChidori.EC
		 * within 4.0 blocks of the clone's bounds whose owner has the clone's entity id.
		 */
		private static boolean hasActiveChidori(EntityKageBunshin.EC entity) {
			ItemStack stack = entity.m_21205_();
			if (stack.m_41720_() instanceof ItemRaiton.RangedItem && ItemRaiton.CHIDORI.jutsu.isActivated(stack)) {
				return true;
			}
			for (EntityChidori.EC chidori : entity.m_9236_().m_45976_(
					EntityChidori.EC.class, entity.m_20191_().m_82400_(4.0D))) {
				if (chidori.getOwner() != null
						&& chidori.getOwner().m_19879_() == entity.m_19879_()
						&& chidori.m_6084_()) {
					return true;
				}
			}
			return false;
		}

		private static class CloneAnimationState {
			private final String animationId;
			private final AnimationApplier applier;
			/**
			 * -1 marks a state that has not seen a tick yet; the first advanceTo call only records
			 * the tick.
			 */
			private int lastTick = -1;

			private CloneAnimationState(String animationId, KeyframeAnimationPlayer animation) {
				this.animationId = animationId;
				this.applier = new AnimationApplier(animation);
			}

			private static CloneAnimationState create(String animationId) {
				KeyframeAnimation keyframes = PlayerAnimationRegistry.getAnimation(
						new ResourceLocation("quavivel", animationId));
				// Animations are looked up under the "quavivel" namespace; a missing one yields
				// null so the caller can clear the map entry and report failure.
				return keyframes == null ? null : new CloneAnimationState(animationId, new KeyframeAnimationPlayer(keyframes));
			}

			// Catches up on elapsed entity ticks, at most four per call.
			private void advanceTo(int tick) {
				if (lastTick < 0) {
					lastTick = tick;
					return;
				}
				// For example lastTick 10 and tick 17 runs min(4, 7) = 4 steps; a tick that went
				// backwards, such as 9, runs none and still resets lastTick to 9.
				int steps = Math.min(4, Math.max(0, tick - lastTick));
				for (int i = 0; i < steps; i++) {
					applier.tick();
				}
				lastTick = tick;
			}
		}
	}
}
