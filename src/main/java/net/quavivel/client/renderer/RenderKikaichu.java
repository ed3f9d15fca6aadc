/*
 * Draws the Kikaichu entity as a small six-legged beetle with its own model nested inside the
 * renderer. Each frame, render interpolates the entity's rotation and limb values, sets up the
 * pose stack, and feeds those values to the model's setupAnim. Only then does it draw the model's
 * parts. The model's layer is defined and baked once, in its constructor. setupAnim must run
 * before renderToBuffer in every frame, because the part angles it writes are shared fields that
 * the draw call reads.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityKikaichu;

public class RenderKikaichu extends EntityRenderer<EntityKikaichu.EntityCustom> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/beetle.png");
	/**
	 * One model instance is shared by every beetle drawn by this renderer, so its part angles are
	 * overwritten for each entity just before that entity is drawn.
	 */
	private final BeetleModel model;

	public RenderKikaichu(EntityRendererProvider.Context context) {
		super(context);
		// A shadow radius of zero means no ground shadow is drawn for the beetle.
		this.f_114477_ = 0.0F;
		this.model = new BeetleModel();
	}

	@Override
	public void m_7392_(EntityKikaichu.EntityCustom entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// Invisible beetles are skipped entirely, including the base renderer's drawing at the
		// end.
		if (entity.m_20145_()) {
			return;
		}
		// Yaw uses angle-aware interpolation, so a turn across the wrap point follows the short
		// way round; pitch uses plain linear interpolation.
		float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
		float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
		// Steps the swing phase back by the unfinished part of the tick; for example, limbSwing
		// 10, limbSwingAmount 0.8 and partialTicks 0.25 give 10 - 0.8 * 0.75 = 9.4.
		float limbSwing = entity.limbSwing - entity.limbSwingAmount * (1.0F - partialTicks);
		// The swing strength is interpolated between the previous and current amount, then clamped
		// to 0..1, so the leg angle in setupAnim never goes past 1.4 radians.
		float limbAmount = Mth.m_14036_(Mth.m_14179_(partialTicks, entity.prevLimbSwingAmount, entity.limbSwingAmount), 0.0F, 1.0F);
		poseStack.m_85836_();
		// Lifts the model 0.03125 blocks so its underside sits just above the ground.
		poseStack.m_85837_(0.0D, 0.03125D, 0.0D);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
		// Subtracting 180 degrees turns the model upside down about X, matching the
		// downward-positive Y axis its boxes are built in.
		poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch - 180.0F));
		// Shrinks the model to a tenth of its size on every axis.
		poseStack.m_85841_(0.1F, 0.1F, 0.1F);
		// Head yaw and pitch are passed as zero because this model's setupAnim does not read them.
		this.model.m_6973_(entity, limbSwing, limbAmount, entity.f_19797_ + partialTicks, 0.0F, 0.0F);
		VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
		this.model.m_7695_(poseStack, vc, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
		poseStack.m_85849_();
		// Called after popPose, so the base renderer works in the caller's unmodified pose rather
		// than the beetle's scaled and rotated one.
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(EntityKikaichu.EntityCustom entity) {
		return TEXTURE;
	}

	/**
	 * Holds a direct handle to every part that is drawn or animated. The wings are children of the
	 * body, and the mouth and eye pieces are children of the head, so they are drawn along with
	 * their parents.
	 */
	private static class BeetleModel extends EntityModel<EntityKikaichu.EntityCustom> {
		private final ModelPart head;
		private final ModelPart body;
		private final ModelPart leftWing;
		private final ModelPart rightWing;
		private final ModelPart leg1;
		private final ModelPart leg2;
		private final ModelPart leg3;
		private final ModelPart leg4;
		private final ModelPart leg5;
		private final ModelPart leg6;

		private BeetleModel() {
			// Bakes a fresh root from createLayer for each instance instead of loading a
			// registered layer. Each getChild name must match a name used in createLayer.
			ModelPart root = createLayer().m_171564_();
			this.head = root.m_171324_("head");
			this.body = root.m_171324_("body");
			this.leftWing = this.body.m_171324_("wing_left");
			this.rightWing = this.body.m_171324_("wing_right");
			this.leg1 = root.m_171324_("leg1");
			this.leg2 = root.m_171324_("leg2");
			this.leg3 = root.m_171324_("leg3");
			this.leg4 = root.m_171324_("leg4");
			this.leg5 = root.m_171324_("leg5");
			this.leg6 = root.m_171324_("leg6");
		}

		private static LayerDefinition createLayer() {
			MeshDefinition mesh = new MeshDefinition();
			PartDefinition root = mesh.m_171576_();
			// The head is tilted down 0.3491 radians (about 20 degrees). Its three boxes stack
			// toward -z, with the rear box inflated by 0.1.
			PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
					.m_171514_(0, 0)
					.m_171481_(-1.5F, 0.5F, -7.0F, 3.0F, 2.0F, 1.0F)
					.m_171514_(15, 24)
					.m_171481_(-1.5F, 0.0F, -6.0F, 3.0F, 3.0F, 3.0F)
					.m_171514_(16, 17)
					.m_171488_(-2.5F, 0.0F, -4.0F, 5.0F, 3.0F, 4.0F, new CubeDeformation(0.1F)),
					PartPose.m_171423_(0.0F, -1.5F, -5.0F, 0.3491F, 0.0F, 0.0F));
			head.m_171599_("mouth1", CubeListBuilder.m_171558_()
					.m_171514_(4, 6)
					.m_171488_(-0.5F, -0.4852F, -1.9881F, 1.0F, 1.0F, 2.0F, new CubeDeformation(-0.1F)),
					PartPose.m_171423_(-1.0F, 1.7352F, -6.5119F, 0.3491F, -0.2618F, 0.0F));
			// A mirrored copy of mouth1 at the opposite x and yaw; eye2 below mirrors eye1 the
			// same way.
			head.m_171599_("mouth2", CubeListBuilder.m_171558_()
					.m_171480_()
					.m_171514_(4, 6)
					.m_171488_(-0.5F, -0.4852F, -1.9881F, 1.0F, 1.0F, 2.0F, new CubeDeformation(-0.1F)),
					PartPose.m_171423_(1.0F, 1.7352F, -6.5119F, 0.3491F, 0.2618F, 0.0F));
			head.m_171599_("eye1", CubeListBuilder.m_171558_()
					.m_171514_(4, 3)
					.m_171481_(-0.5F, -0.7352F, -0.4881F, 1.0F, 1.0F, 2.0F),
					PartPose.m_171419_(-1.25F, 0.4852F, -6.0119F));
			head.m_171599_("eye2", CubeListBuilder.m_171558_()
					.m_171480_()
					.m_171514_(4, 3)
					.m_171481_(-0.5F, -0.7352F, -0.4881F, 1.0F, 1.0F, 2.0F),
					PartPose.m_171419_(1.25F, 0.4852F, -6.0119F));
			// The body is four boxes running toward +z, each narrower than the one before (8, 7, 6
			// and 5 wide), tapering to the tail. The rest pose is zero.
			PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
					.m_171514_(0, 0)
					.m_171481_(-4.0F, -1.5F, -5.0F, 8.0F, 4.0F, 10.0F)
					.m_171514_(0, 14)
					.m_171481_(-3.5F, -1.0F, 5.0F, 7.0F, 4.0F, 3.0F)
					.m_171514_(0, 21)
					.m_171481_(-3.0F, 0.0F, 7.0F, 6.0F, 3.0F, 3.0F)
					.m_171514_(26, 0)
					.m_171481_(-2.5F, 1.0F, 9.0F, 5.0F, 2.0F, 2.0F),
					PartPose.f_171404_);
			// The wings are flat boxes with zero height, 6 wide and 12 long. Their rest angles
			// here, 0.0873 about X and ±0.2618 about Y, are the same values setupAnim restores
			// while the beetle is on the ground.
			body.m_171599_("wing_left", CubeListBuilder.m_171558_()
					.m_171514_(28, 0)
					.m_171481_(-3.0F, 0.0F, 0.0F, 6.0F, 0.0F, 12.0F),
					PartPose.m_171423_(1.0F, -1.75F, -4.0F, 0.0873F, 0.2618F, 0.0F));
			body.m_171599_("wing_right", CubeListBuilder.m_171558_()
					.m_171480_()
					.m_171514_(28, 0)
					.m_171481_(-3.0F, 0.0F, 0.0F, 6.0F, 0.0F, 12.0F),
					PartPose.m_171423_(-1.0F, -1.75F, -4.0F, 0.0873F, -0.2618F, 0.0F));
			// The legs are three pairs at z = -4, 0 and 4. Legs with x = -3 are unmirrored and
			// legs with x = 3 are mirrored, so that each pair is symmetric.
			addLeg(root, "leg1", -3.0F, 2.0F, -4.0F, 0.0F, -0.5236F, 0.5236F, false);
			addLeg(root, "leg2", 3.0F, 2.0F, -4.0F, 0.0F, 0.5236F, -0.5236F, true);
			addLeg(root, "leg3", -3.0F, 2.0F, 0.0F, 0.0F, 0.0F, 0.5236F, false);
			addLeg(root, "leg4", 3.0F, 2.0F, 0.0F, 0.0F, 0.0F, -0.5236F, true);
			addLeg(root, "leg5", -3.0F, 2.0F, 4.0F, 0.0F, 0.5236F, 0.5236F, false);
			addLeg(root, "leg6", 3.0F, 2.0F, 4.0F, 0.0F, -0.5236F, -0.5236F, true);
			// The UV offsets above assume a 64 by 64 texture.
			return LayerDefinition.m_171565_(mesh, 64, 64);
		}

		/**
		 * Builds one leg as a horizontal 5-unit upper segment with a 5-unit-tall fore segment
		 * hanging from it. The fore segment is named by appending "_fore" to the leg name.
		 */
		private static void addLeg(PartDefinition root, String name, float x, float y, float z, float xRot, float yRot, float zRot, boolean mirror) {
			CubeListBuilder legBuilder = CubeListBuilder.m_171558_();
			// Mirrored legs flip their UVs and extend the upper box toward +x (0 to 5) instead of
			// -x (-5 to 0), so each segment points away from the body on its own side.
			if (mirror) {
				legBuilder.m_171480_();
				legBuilder.m_171514_(17, 14).m_171481_(0.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F);
			} else {
				legBuilder.m_171514_(17, 14).m_171481_(-5.0F, -0.5F, -0.5F, 5.0F, 1.0F, 1.0F);
			}
			PartDefinition leg = root.m_171599_(name, legBuilder, PartPose.m_171423_(x, y, z, xRot, yRot, zRot));
			// Places the fore segment 4.5 units out, near the outer end of the 5-unit upper
			// segment.
			float foreX = mirror ? 4.5F : -4.5F;
			CubeListBuilder foreBuilder = CubeListBuilder.m_171558_();
			if (mirror) {
				foreBuilder.m_171480_();
			}
			foreBuilder.m_171514_(0, 3).m_171481_(-0.5F, -0.25F, -0.5F, 1.0F, 5.0F, 1.0F);
			leg.m_171599_(name + "_fore", foreBuilder, PartPose.m_171419_(foreX, 0.25F, 0.0F));
		}

		@Override
		public void m_6973_(EntityKikaichu.EntityCustom entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
			// While grounded, the wings are folded back to their createLayer rest angles.
			// Otherwise they flap with sin(ageInTicks), a cycle of about 6.3 ticks.
			if (entity.m_20096_()) {
				this.rightWing.f_104203_ = 0.0873F;
				this.rightWing.f_104204_ = -0.2618F;
				this.leftWing.f_104203_ = 0.0873F;
				this.leftWing.f_104204_ = 0.2618F;
			} else {
				float flap = Mth.m_14031_(ageInTicks);
				// As flap goes from -1 to 1, xRot swings from 0.1309 to 0.2619 and the left yRot
				// from 0.5236 to 1.0472. The right wing mirrors the left one with negated yaw.
				this.leftWing.f_104203_ = 0.1964F + flap * 0.0655F;
				this.leftWing.f_104204_ = 0.7854F + flap * 0.2618F;
				this.rightWing.f_104203_ = 0.1964F + flap * 0.0655F;
				this.rightWing.f_104204_ = -0.7854F - flap * 0.2618F;
			}
			// A tripod gait. Legs 1, 4 and 5 (left front, right middle, left rear) share one
			// phase, and legs 2, 3 and 6 are offset by pi. For example, with limbSwingAmount 1 and
			// a phase of 0, the first group sits at 1.4 radians and the second at -1.4.
			this.leg1.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
			this.leg2.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
			this.leg3.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
			this.leg4.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
			this.leg5.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
			this.leg6.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbSwingAmount;
		}

		@Override
		public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
			// Only the top-level parts are drawn; wings and head details follow through their
			// parents. Color and alpha are passed straight through.
			this.head.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
			this.body.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
			this.leg1.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
			this.leg2.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
			this.leg3.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
			this.leg4.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
			this.leg5.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
			this.leg6.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
		}
	}
}
