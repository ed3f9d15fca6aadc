/*
 * Draws water and an enlarged arm around the pose of the living entity returned by getUser,
 * reusing that user's current humanoid model so the effects match its stance. Rendering stops
 * early when there is no user or m_6047_() is true. It also stops when the user equals Minecraft's
 * f_91075_ while f_91066_.m_92176_().m_90612_() holds, or when the user's renderer has no
 * HumanoidModel. While getLiquifyTicks is positive, the pose is copied into waterModel and drawn
 * up to five times, each layer through a FlowingVertexConsumer with its own scroll, alpha, drift
 * and wave. When isBigArm is set, the arm chosen by m_5737_ is copied into ModelMuscleArm and
 * grown over 20 ticks.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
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
import net.quavivel.client.model.ModelMuscleArm;
import net.quavivel.entity.EntityHydrification;

public class RenderHydrification extends EntityRenderer<EntityHydrification.EC> {

	private static final ResourceLocation WATER = new ResourceLocation("quavivel", "textures/water1.png");
	private static final ResourceLocation MUSCLE_ARM = new ResourceLocation("quavivel", "textures/musclearm.png");
	/**
	 * Owned by this renderer and reused for every user; its pose is overwritten from the user's
	 * model before each draw.
	 */
	private final HumanoidModel<LivingEntity> waterModel;
	private final ModelMuscleArm muscleArmModel;

	public RenderHydrification(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.0F;
		this.waterModel = new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_));
		this.muscleArmModel = new ModelMuscleArm(context.m_174023_(ModelMuscleArm.LAYER_LOCATION));
	}

	@Override
	public void m_7392_(EntityHydrification.EC entity, float entityYaw, float partialTicks, PoseStack poseStack,
						MultiBufferSource buffer, int packedLight) {
		LivingEntity user = entity.getUser();
		if (user == null || user.m_6047_()) {
			return;
		}
		if (user.equals(Minecraft.m_91087_().f_91075_) && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
			return;
		}

		EntityRenderer<? super LivingEntity> rawRenderer = Minecraft.m_91087_().m_91290_()
				.<LivingEntity>m_114382_(user);
		// These checks guard the unchecked casts below, which are only reached once m_7200_() is
		// known to be a HumanoidModel.
		if (!(rawRenderer instanceof LivingEntityRenderer<?, ?>)) {
			return;
		}
		LivingEntityRenderer<?, ?> livingRenderer = (LivingEntityRenderer<?, ?>) rawRenderer;
		if (!(livingRenderer.m_7200_() instanceof HumanoidModel<?>)) {
			return;
		}

		float age = user.f_19797_ + partialTicks;
		float yaw = Mth.m_14189_(partialTicks, user.f_20884_, user.f_20883_);
		float headYaw = Mth.m_14189_(partialTicks, user.f_20886_, user.f_20885_);
		float headPitch = Mth.m_14179_(partialTicks, user.f_19860_, user.m_146909_());
		float limbSwing = user.f_267362_.m_267590_(partialTicks);
		// limbAmount is capped at 1 before it reaches the model animation.
		float limbAmount = Math.min(user.f_267362_.m_267711_(partialTicks), 1.0F);
		Vec3 motion = user.m_20184_();
		// Motion yields three values. speed is capped at 0.8. The trail offsets point opposite the
		// motion: x motion 0.3 gives trailX -0.186, while 0.5 clamps to -0.22, and z clamps at
		// ±0.26. dashFlow is speed * 1.65 capped at 1, which is reached at a speed of about 0.61.
		float speed = (float) Math.min(motion.m_165924_(), 0.8D);
		float trailX = Mth.m_14036_((float) -motion.f_82479_ * 0.62F, -0.22F, 0.22F);
		float trailZ = Mth.m_14036_((float) -motion.f_82481_ * 0.62F, -0.26F, 0.26F);
		float dashFlow = Mth.m_14036_(speed * 1.65F, 0.0F, 1.0F);

		poseStack.m_85836_();
		// This is the outer frame shared by every layer: turned by 180 - yaw, mirrored on x and y
		// and dropped 1.501. The final pop at the end closes it, and every early return comes
		// before this push, so pushes and pops stay balanced.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
		poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
		poseStack.m_85837_(0.0D, -1.501D, 0.0D);
		if (entity.getLiquifyTicks() > 0) {
			@SuppressWarnings("unchecked")
			HumanoidModel<LivingEntity> sourceModel = ((LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>>) livingRenderer)
					.m_7200_();
			// The source model's properties are copied, then the flags, preparation and animation
			// are rerun on waterModel with the user's own interpolated values. f_102809_ is
			// hidden, so it is left out of every water layer.
			sourceModel.m_102872_(this.waterModel);
			this.waterModel.f_102610_ = user.m_6162_();
			this.waterModel.f_102609_ = user.m_20159_();
			this.waterModel.f_102608_ = user.m_21324_(partialTicks);
			this.waterModel.f_102817_ = user.m_6047_();
			this.waterModel.m_6839_(user, limbSwing, limbAmount, partialTicks);
			this.waterModel.m_6973_(user, limbSwing, limbAmount, age, headYaw - yaw, headPitch);
			this.waterModel.f_102809_.f_104207_ = false;

			// ripple reaches 1 at 18 ripple ticks. pulse mixes two small age oscillations with a
			// larger one weighted by ripple, and it drives both the inner layer's shift and its
			// squash.
			float ripple = entity.getRippleTicks() / 18.0F;
			float pulse = Mth.m_14031_(age * 0.34F) * 0.012F + Mth.m_14031_(age * 0.83F) * 0.006F
					+ ripple * Mth.m_14031_(age * 1.7F) * 0.045F;
			// Below a dashFlow of 0.05 (a speed of about 0.03), the two trailing layers are
			// skipped. Above it, they are pushed opposite the motion by 1.55 and 2.35 times the
			// trail, and they stretch more on z than on x as dashFlow grows.
			if (dashFlow > 0.05F) {
				poseStack.m_85836_();
				poseStack.m_252880_(trailX * 1.55F, 0.015F + dashFlow * 0.035F, trailZ * 1.55F);
				poseStack.m_85841_(1.0F + dashFlow * 0.08F, 0.985F, 1.0F + dashFlow * 0.16F);
				VertexConsumer slipstream = new FlowingVertexConsumer(buffer.m_6299_(RenderType.m_110473_(WATER)),
						age * 0.018F, 0.16F + dashFlow * 0.10F, -trailX * 0.55F, -trailZ * 0.55F,
						age, 0.025F + dashFlow * 0.035F);
				// The three colour arguments tint each layer while the fourth stays 1, so a
				// layer's transparency comes only from its wrapper's alpha multiplier.
				this.waterModel.m_7695_(poseStack, slipstream, 0xF000F0, OverlayTexture.f_118083_, 0.55F,
						0.92F, 1.0F, 1.0F);
				poseStack.m_85849_();

				poseStack.m_85836_();
				poseStack.m_252880_(trailX * 2.35F, 0.09F, trailZ * 2.35F);
				poseStack.m_85841_(0.92F + dashFlow * 0.05F, 0.92F, 1.02F + dashFlow * 0.22F);
				VertexConsumer wake = new FlowingVertexConsumer(buffer.m_6299_(RenderType.m_110473_(WATER)),
						-age * 0.024F, 0.10F + dashFlow * 0.12F, -trailX * 0.8F, -trailZ * 0.8F,
						age + 9.0F, 0.035F + dashFlow * 0.045F);
				this.waterModel.m_7695_(poseStack, wake, 0xF000F0, OverlayTexture.f_118083_, 0.7F,
						0.98F, 1.0F, 1.0F);
				poseStack.m_85849_();
			}
			poseStack.m_85836_();
			poseStack.m_252880_(trailX * dashFlow * 0.18F, -pulse * 0.35F, trailZ * dashFlow * 0.18F);
			poseStack.m_85841_(1.0F + pulse + dashFlow * 0.018F, 1.0F - pulse * 0.45F,
					1.0F + pulse + dashFlow * 0.028F);
			// Inner layer: its v scrolls backward with age, its alpha multiplier is 0.72 while
			// isKey1Pressed and 0.58 otherwise, and its wave strengthens with ripple.
			VertexConsumer innerWater = new FlowingVertexConsumer(buffer.m_6299_(RenderType.m_110473_(WATER)),
					-age * 0.010F, entity.isKey1Pressed() ? 0.72F : 0.58F,
					trailX * dashFlow * 0.18F, trailZ * dashFlow * 0.18F, age, 0.018F + ripple * 0.025F);
			this.waterModel.m_7695_(poseStack, innerWater, 0xF000F0, OverlayTexture.f_118083_, 0.52F, 0.84F,
					1.0F, 1.0F);
			poseStack.m_85849_();

			poseStack.m_85836_();
			// Outer shell: x and z are scaled by about 1.035 plus an age term and up to 0.035 more
			// at full ripple, so it sits just outside the inner layer.
			float shellPulse = 1.035F + Mth.m_14031_(age * 0.19F) * 0.012F + ripple * 0.035F;
			poseStack.m_85841_(shellPulse, 1.02F + ripple * 0.02F, shellPulse);
			VertexConsumer outerWater = new FlowingVertexConsumer(buffer.m_6299_(RenderType.m_110473_(WATER)),
					age * 0.006F, 0.22F + dashFlow * 0.08F, -trailX * dashFlow * 0.12F,
					-trailZ * dashFlow * 0.12F, age + 3.0F, 0.026F + ripple * 0.02F);
			this.waterModel.m_7695_(poseStack, outerWater, 0xF000F0, OverlayTexture.f_118083_, 0.72F, 0.96F,
					1.0F, 1.0F);
			poseStack.m_85849_();

			poseStack.m_85836_();
			// Crest layer: scaled wider still (1.07 plus up to 0.05 from ripple) and shifted
			// against the trail, with the fastest scroll and its wave age offset by 15.
			float crestPulse = 1.07F + Mth.m_14031_(age * 0.47F) * 0.018F + ripple * 0.05F;
			poseStack.m_252880_(-trailX * dashFlow * 0.22F, -0.018F, -trailZ * dashFlow * 0.22F);
			poseStack.m_85841_(crestPulse, 1.015F, crestPulse);
			VertexConsumer crestWater = new FlowingVertexConsumer(buffer.m_6299_(RenderType.m_110473_(WATER)),
					-age * 0.032F, 0.14F + ripple * 0.14F, trailX * 0.20F, trailZ * 0.20F,
					age + 15.0F, 0.045F + dashFlow * 0.035F);
			this.waterModel.m_7695_(poseStack, crestWater, 0xF000F0, OverlayTexture.f_118083_, 0.86F, 1.0F,
					1.0F, 1.0F);
			poseStack.m_85849_();
		}
		if (entity.isBigArm()) {
			@SuppressWarnings("unchecked")
			HumanoidModel<LivingEntity> sourceModel = ((LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>>) livingRenderer)
					.m_7200_();
			HumanoidArm arm = user.m_5737_();
			ModelPart sourceArm = arm == HumanoidArm.RIGHT ? sourceModel.f_102811_ : sourceModel.f_102812_;
			// The chosen arm's pose is copied from the user's model; the arm is then animated from
			// this entity's age only.
			this.muscleArmModel.copyArmPose(sourceArm, arm);
			this.muscleArmModel.m_6973_(entity, 0.0F, 0.0F, age, 0.0F, 0.0F);

			// growth rises linearly from 0.6 to 1.0 over 20 big-arm ticks. At 10 ticks it is 0.8,
			// and the x shift is then -0.075 for the right arm and 0.075 for the left; at full
			// size the shift is 0.
			float growth = 0.6F
					+ Math.min((partialTicks + entity.getBigArmTicks()) / 20.0F, 1.0F) * 0.4F;
			poseStack.m_85836_();
			poseStack.m_252880_((growth - 1.0F) * 0.375F * (arm == HumanoidArm.RIGHT ? 1.0F : -1.0F), 0.0F,
					0.0F);
			poseStack.m_85841_(growth, growth, growth);
			// Unlike the water layers, the arm uses packedLight, so surrounding light affects it.
			VertexConsumer armBuffer = buffer.m_6299_(RenderType.m_110473_(MUSCLE_ARM));
			this.muscleArmModel.m_7695_(poseStack, armBuffer, packedLight, OverlayTexture.f_118083_, 1.0F,
					1.0F, 1.0F, 1.0F);
			poseStack.m_85849_();
		}
		poseStack.m_85849_();
	}

	@Override
	public boolean m_5523_(EntityHydrification.EC entity, Frustum frustum, double camX, double camY,
			double camZ) {
		// Always true, so the frustum check never skips this renderer.
		return true;
	}

	@Override
	public ResourceLocation m_5478_(EntityHydrification.EC entity) {
		return WATER;
	}

	// Wraps a vertex consumer to scroll the texture, scale alpha and displace vertices in a wave pattern.
	private static class FlowingVertexConsumer implements VertexConsumer {
		private final VertexConsumer delegate;
		private final float vOffset;
		private final float alphaMultiplier;
		private final float xDrift;
		private final float zDrift;
		private final float age;
		private final float wave;

		private FlowingVertexConsumer(VertexConsumer delegate, float vOffset, float alphaMultiplier, float xDrift,
								  float zDrift, float age, float wave) {
			this.delegate = delegate;
			this.vOffset = vOffset;
			this.alphaMultiplier = alphaMultiplier;
			this.xDrift = xDrift;
			this.zDrift = zDrift;
			this.age = age;
			this.wave = wave;
		}

		@Override
		public VertexConsumer m_5483_(double x, double y, double z) {
			// Each position is displaced by a wave. crest, from age, y and z, shifts x by +crest
			// and z by -0.65 crest. cross, from age, x and y at 0.55 of the amplitude, shifts y by
			// a quarter of itself. The drift is added on x and z. With wave 0.04, the largest
			// shifts are 0.04 on x, 0.026 on z and 0.0055 on y.
			double crest = Math.sin(this.age * 0.23D + y * 4.5D + z * 7.0D) * this.wave;
			double cross = Math.cos(this.age * 0.31D + x * 5.5D - y * 2.0D) * this.wave * 0.55D;
			this.delegate.m_5483_(x + this.xDrift + crest, y + cross * 0.25D, z + this.zDrift - crest * 0.65D);
			return this;
		}

		@Override
		public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
			// Alpha is scaled, rounded and capped at 255: 255 * 0.58 = 147.9 becomes 148.
			this.delegate.m_6122_(red, green, blue, Math.min(255, Math.round(alpha * this.alphaMultiplier)));
			return this;
		}

		@Override
		public VertexConsumer m_7421_(float u, float v) {
			// Only v moves, so the texture scrolls along one direction. vOffset is fixed for each
			// wrapper and changes between frames because it is built from age.
			this.delegate.m_7421_(u, v + this.vOffset);
			return this;
		}

		@Override
		public VertexConsumer m_7122_(int u, int v) {
			// The remaining calls pass through unchanged. Each chained call returns this wrapper
			// rather than the delegate, so later calls in a chain still go through it.
			this.delegate.m_7122_(u, v);
			return this;
		}

		@Override
		public VertexConsumer m_7120_(int u, int v) {
			this.delegate.m_7120_(u, v);
			return this;
		}

		@Override
		public VertexConsumer m_5601_(float x, float y, float z) {
			this.delegate.m_5601_(x, y, z);
			return this;
		}

		@Override
		public void m_5752_() {
			this.delegate.m_5752_();
		}

		@Override
		public void m_7404_(int red, int green, int blue, int alpha) {
			this.delegate.m_7404_(red, green, blue, alpha);
		}

		@Override
		public void m_141991_() {
			this.delegate.m_141991_();
		}
	}
}
