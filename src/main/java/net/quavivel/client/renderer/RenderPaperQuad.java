package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.client.model.ModelPaperArrow;
import net.quavivel.client.model.ModelPaperWings;
import net.quavivel.entity.EntityShikigami;

/**
 * Renderers of Konan's paper jutsus, one nested class per paper entity type: the shikigami's
 * paper wings, the paper arrow, the binding strips and a single paper tag. All draw the paper
 * sheet texture at full brightness.
 */
public final class RenderPaperQuad {
	private static final ResourceLocation PAPER = new ResourceLocation("quavivel", "textures/paper.png");
	private static final ResourceLocation PAPER_WINGS = new ResourceLocation("quavivel", "textures/paperwings.png");

	private RenderPaperQuad() {
	}

	/**
	 * The shikigami: paper wings posed on a humanoid frame where the user rides. The wings fold
	 * together from scattered sheets over the first 100 ticks; the chest sheet shows only while
	 * nobody rides it.
	 */
	public static class Shikigami extends EntityRenderer<EntityShikigami.EC> {
		private final ModelPaperWings<LivingEntity> wings;

		public Shikigami(EntityRendererProvider.Context context) {
			super(context);
			this.f_114477_ = 0.0F;
			this.wings = new ModelPaperWings<>(context.m_174023_(ModelPaperWings.LAYER_LOCATION));
		}

		@Override
		public void m_7392_(EntityShikigami.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
			float bodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);
			// Age plus partialTicks gives a continuous animation time, so the fold-in moves
			// smoothly between ticks instead of stepping once per tick.
			this.wings.setupShikigamiAnimation(entity.f_19797_ + partialTicks, !entity.m_20160_());
			poseStack.m_85836_();
			// The usual living-model transform: face the body yaw, flip the model upright and
			// stand it on the ground.
			poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
			poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
			// This runs after the (-1, -1, 1) scale, so the negative offset lifts the model 1.501
			// up. Moving it above the scale would sink the model by the same amount.
			poseStack.m_252880_(0.0F, -1.501F, 0.0F);
			VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(PAPER_WINGS));
			this.wings.m_7695_(poseStack, vc, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
			// Popped before super, so the base renderer gets the pose stack exactly as it was
			// passed in. Every push here needs a matching pop.
			poseStack.m_85849_();
			super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
		}

		@Override
		public ResourceLocation m_5478_(EntityShikigami.EC entity) {
			return PAPER_WINGS;
		}
	}

	/**
	 * Paper arrow: the crossed paper planes of the arrow model, turned along its flight. Arrow
	 * rotations run the other way from other entities: yaw is measured from +Z toward +X and
	 * pitch is positive upward.
	 */
	public static class PaperArrow extends EntityRenderer<EntityShikigami.EntityPaperArrow> {
		private final ModelPaperArrow model;

		public PaperArrow(EntityRendererProvider.Context context) {
			super(context);
			this.model = new ModelPaperArrow(context.m_174023_(ModelPaperArrow.LAYER_LOCATION));
		}

		@Override
		public void m_7392_(EntityShikigami.EntityPaperArrow entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
			float yaw = Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_());
			float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
			poseStack.m_85836_();
			// Yaw is applied first, so the pitch on the next line turns the arrow about its own
			// sideways axis. Swapping the two lines would tilt it about a fixed world axis.
			poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
			poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
			VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(PAPER));
			this.model.m_7695_(poseStack, vc, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
			poseStack.m_85849_();
			super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
		}

		@Override
		public ResourceLocation m_5478_(EntityShikigami.EntityPaperArrow entity) {
			return PAPER;
		}
	}

	/**
	 * Paper bind: eight upright paper strips in a ring around the bind's box, circling the bound
	 * target.
	 */
	public static class PaperBind<T extends Entity> extends EntityRenderer<T> {
		private static final int STRIPS = 8;

		public PaperBind(EntityRendererProvider.Context context) {
			super(context);
			this.f_114477_ = 0.0F;
		}

		@Override
		public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
			// Half the width plus 0.1 puts the strips just outside the box. A width of 1.0 gives a
			// radius of 0.6.
			float radius = entity.m_20205_() * 0.5F + 0.1F;
			float height = entity.m_20206_();
			// 4 degrees per tick: the ring turns once every 90 ticks.
			float spin = 4.0F * (entity.f_19797_ + partialTicks);
			// One consumer serves all the strips. Each strip pushes and pops its own pose, so the
			// rotations don't pile up from one strip to the next.
			VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(PAPER));
			for (int i = 0; i < STRIPS; i++) {
				poseStack.m_85836_();
				// Each strip is offset by 360 / 8 = 45 degrees, on top of the shared spin.
				poseStack.m_252781_(Axis.f_252436_.m_252977_(spin + i * 360.0F / STRIPS));
				// The offset comes before the scale, so radius and half height stay in block units
				// and are not shrunk by the 0.4 width.
				poseStack.m_252880_(0.0F, height * 0.5F, radius);
				poseStack.m_85841_(0.4F, height, 1.0F);
				SpriteQuad.draw(poseStack, vc, 255, 255, 255, 255);
				poseStack.m_85849_();
			}
			super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
		}

		@Override
		public ResourceLocation m_5478_(T entity) {
			return PAPER;
		}
	}

	/**
	 * Paper tag: a single upright sheet the size of the tag's box, facing the way the tag faces.
	 */
	public static class Paper<T extends Entity> extends EntityRenderer<T> {
		public Paper(EntityRendererProvider.Context context) {
			super(context);
			this.f_114477_ = 0.0F;
		}

		@Override
		public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
			float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
			poseStack.m_85836_();
			// Lifted before the turn, so the sheet rotates about its own vertical axis rather than
			// about a point off to the side.
			poseStack.m_252880_(0.0F, entity.m_20206_() * 0.5F, 0.0F);
			// The interpolated yaw is negated before rotating.
			poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
			poseStack.m_85841_(entity.m_20205_(), entity.m_20206_(), 1.0F);
			SpriteQuad.draw(poseStack, buffer.m_6299_(RenderType.m_110458_(PAPER)), 255, 255, 255, 255);
			poseStack.m_85849_();
			super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
		}

		@Override
		public ResourceLocation m_5478_(T entity) {
			return PAPER;
		}
	}
}
