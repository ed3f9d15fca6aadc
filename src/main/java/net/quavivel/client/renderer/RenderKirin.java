/*
 * Draws the Kirin entity as a glowing, semi-transparent KirinNydoMesh with no shadow. The mesh is
 * drawn in up to three passes with the same texture and a fixed light value. The passes are a
 * translucent body, a slightly enlarged pulsing additive shell, and a further enlarged additive
 * glow drawn only within range. All passes fade in over the first 60 ticks, and culling depends
 * only on the frustum test.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.KirinNydoMesh;
import net.quavivel.entity.EntityKirin;

public class RenderKirin extends EntityRenderer<EntityKirin.EC> {
	private static final ResourceLocation NEUTRAL_TEXTURE = new ResourceLocation("quavivel", "textures/entity/kirin/kirin_neutral.png");
	private static final float NYDO_KIRIN_SCALE = 1.48F;
	private final KirinNydoMesh model = new KirinNydoMesh();

	public RenderKirin(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.0F;
	}

	@Override
	public void m_7392_(EntityKirin.EC entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
		float age = entity.f_19797_ + partialTicks;
		// Alpha reaches 1 at age 60; at age 30 each pass is drawn at half its set opacity.
		float alpha = Math.min(age / 60.0F, 1.0F);
		// Interpolates yaw from yRotO by the wrapped difference, so a turn across the wrap point
		// goes the short way. The result is negated for the rotation below.
		float yRot = -entity.f_19859_ - Mth.m_14177_(entity.m_146908_() - entity.f_19859_) * partialTicks;
		float xRot = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
		float scale = entity.getEntityScale();
		pose.m_85836_();
		// The lift and the final size both follow the entity's scale. The size is multiplied again
		// by 1.48.
		pose.m_85837_(0.0D, scale, 0.0D);
		pose.m_252781_(Axis.f_252436_.m_252977_(yRot));
		pose.m_252781_(Axis.f_252529_.m_252977_(xRot - 180.0F));
		pose.m_85841_(scale * NYDO_KIRIN_SCALE, scale * NYDO_KIRIN_SCALE, scale * NYDO_KIRIN_SCALE);
		VertexConsumer body = buffers.m_6299_(NarutoRenderTypes.translucentNoCull(NEUTRAL_TEXTURE));
		// Passes a fixed light value instead of packedLight, so the mesh does not darken with the
		// world's lighting.
		model.render(pose, body, 15728880, 0.2F, 0.62F, 1.0F, alpha * 0.52F);
		VertexConsumer armor = buffers.m_6299_(NarutoRenderTypes.additiveEntity(NEUTRAL_TEXTURE));
		pose.m_85836_();
		// The pulse swings between 1.000 and 1.012, with a period of about 18.5 ticks (2π / 0.34).
		// It is applied on top of the outer scale, inside its own push/pop pair.
		float pulse = 1.006F + 0.006F * Mth.m_14031_(age * 0.34F);
		pose.m_85841_(pulse, pulse, pulse);
		model.render(pose, armor, 15728880, 0.62F, 0.9F, 1.0F, alpha * 0.30F);
		pose.m_85849_();
		double cameraDistance = this.f_114476_.m_114471_(entity);
		// The glow pass runs only while the squared camera distance is under 25600, which is
		// within 160 blocks.
		if (cameraDistance < 25600.0D) {
			VertexConsumer glow = buffers.m_6299_(NarutoRenderTypes.additiveEntity(NEUTRAL_TEXTURE));
			pose.m_85836_();
			pose.m_85841_(1.035F, 1.035F, 1.035F);
			model.render(pose, glow, 15728880, 0.16F, 0.48F, 1.0F, alpha * 0.16F);
			pose.m_85849_();
		}
		pose.m_85849_();
		super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
	}

	@Override
	public boolean m_5523_(EntityKirin.EC entity, Frustum frustum, double camX, double camY, double camZ) {
		// Tests only the culling bounding box against the frustum and skips the base renderer's
		// other checks.
		return frustum.m_113029_(entity.m_6921_());
	}

	@Override
	public ResourceLocation m_5478_(EntityKirin.EC entity) {
		return NEUTRAL_TEXTURE;
	}
}
