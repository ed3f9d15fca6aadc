/*
 * Draws the crystal ray platform as a prism model, joins four anchor points on it to the beam
 * entity with textured strips, and emits smoke at the same anchors. The prism is drawn inside its
 * own push and pop. The strips are then built from the unmodified entity origin, using a beam
 * offset that interpolatedRelative computes relative to the platform. The strip code and the
 * particle code both get their anchor positions from rotated with the same negated yaw, so the two
 * stay aligned.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;
import net.quavivel.client.model.ModelCrystalPrism;
import net.quavivel.entity.EntityCrystalRay;

import org.joml.Matrix4f;

public class RenderCrystalRay extends EntityRenderer<EntityCrystalRay.EC> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/prism.png");
	private static final ResourceLocation BEAM_TEXTURE = new ResourceLocation("quavivel", "textures/laser_blue.png");
	private final ModelCrystalPrism MODEL;

	public RenderCrystalRay(EntityRendererProvider.Context managerIn) {
		super(managerIn);
		this.MODEL = new ModelCrystalPrism(managerIn.m_174023_(ModelCrystalPrism.LAYER_LOCATION));
		this.f_114477_ = 0.0F;
	}
	@Override
	public boolean m_5523_(EntityCrystalRay.EC livingEntity, net.minecraft.client.renderer.culling.Frustum camera, double camX, double camY, double camZ) {
		return true;
	}
	@Override
	public void m_7392_(EntityCrystalRay.EC crystalRay, float yawIn, float partialTicks, PoseStack matrixStackIn, MultiBufferSource bufferIn, int packedLightIn) {
		// The yaw is negated once here, and that signed value is used for the prism, the side
		// anchors and the particles alike.
		float entityYaw = -Mth.m_14189_(partialTicks, crystalRay.f_19859_, crystalRay.m_146908_());
		// Fades in; kept faint for its controller in first person.
		float alpha = Mth.m_14036_((crystalRay.f_19797_+partialTicks)/30F, 0, Minecraft.m_91087_().f_91075_==crystalRay.m_6688_()&&Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()? 0.2F : 1F);
		matrixStackIn.m_85836_();
		// 1.875 is half of the 3.75 used for the top anchor, and the side anchors sit at that same
		// height.
		matrixStackIn.m_85837_(0, 1.875D, 0);
		matrixStackIn.m_252781_(Axis.f_252436_.m_252977_(entityYaw));
		matrixStackIn.m_252781_(Axis.f_252529_.m_252977_(-180.0F));
		matrixStackIn.m_85841_(2.0F, 2.0F, 2.0F);
		VertexConsumer ivertexbuilder = bufferIn.m_6299_(RenderType.m_110473_(TEXTURE));
		this.MODEL.m_7695_(matrixStackIn, ivertexbuilder, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, alpha);
		matrixStackIn.m_85849_();
		EntityCrystalRay.EntityBeam beamEntity = crystalRay.getBeamEntity();
		// Strips are drawn only while the beam entity exists and its check reports false.
		if (beamEntity != null && !beamEntity.m_213877_()) {
			Vec3 base = Vec3.f_82478_;
			// tip is relative to the platform because the strips are drawn from the entity's own
			// origin on the pose stack.
			Vec3 tip = interpolatedRelative(crystalRay, beamEntity, partialTicks);
			renderConnector(matrixStackIn, bufferIn, base, tip, crystalRay.f_19797_ + partialTicks);
			renderConnector(matrixStackIn, bufferIn, new Vec3(0, 3.75D, 0), tip, crystalRay.f_19797_ + partialTicks);
			// The side anchors start 1.75 to either side at height 1.875, and they turn with the
			// platform's yaw.
			renderConnector(matrixStackIn, bufferIn, rotated(1.75D, 1.875D, 0, entityYaw), tip, crystalRay.f_19797_ + partialTicks);
			renderConnector(matrixStackIn, bufferIn, rotated(-1.75D, 1.875D, 0, entityYaw), tip, crystalRay.f_19797_ + partialTicks);
		}
		spawnAnchorParticles(crystalRay, entityYaw);
	}

	/**
	 * Interpolates the beam and platform positions with the same partialTicks and subtracts them,
	 * so the offset follows both entities between ticks; with the beam at x 10 and the platform at
	 * x 4, it gives x 6.
	 */
	private static Vec3 interpolatedRelative(EntityCrystalRay.EC platform, EntityCrystalRay.EntityBeam beam, float partialTicks) {
		double x = Mth.m_14139_(partialTicks, beam.f_19790_, beam.m_20185_());
		double y = Mth.m_14139_(partialTicks, beam.f_19791_, beam.m_20186_());
		double z = Mth.m_14139_(partialTicks, beam.f_19792_, beam.m_20189_());
		double platformX = Mth.m_14139_(partialTicks, platform.f_19790_, platform.m_20185_());
		double platformY = Mth.m_14139_(partialTicks, platform.f_19791_, platform.m_20186_());
		double platformZ = Mth.m_14139_(partialTicks, platform.f_19792_, platform.m_20189_());
		return new Vec3(x - platformX, y - platformY, z - platformZ);
	}

	private static Vec3 rotated(double x, double y, double z, float degrees) {
		// The angle is converted from degrees to radians before the vector rotation.
		return new Vec3(x, y, z).m_82524_(degrees * ((float)Math.PI / 180F));
	}

	private void renderConnector(PoseStack matrixStackIn, MultiBufferSource bufferIn, Vec3 from, Vec3 to, float ticks) {
		Vec3 delta = to.m_82546_(from);
		double length = delta.m_82553_();
		// Strips shorter than 0.01 are skipped, because such a short delta gives no usable
		// direction.
		if (length < 0.01D) return;
		// Yaw and pitch are derived from the delta so that the strip's local z axis points from
		// the anchor to the tip.
		float yaw = (float)(Mth.m_14136_(delta.f_82479_, delta.f_82481_) * 57.2957763671875D);
		float pitch = (float)(-Mth.m_14136_(delta.f_82480_, Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_)) * 57.2957763671875D);
		matrixStackIn.m_85836_();
		matrixStackIn.m_85837_(from.f_82479_, from.f_82480_, from.f_82481_);
		matrixStackIn.m_252781_(Axis.f_252436_.m_252977_(yaw));
		matrixStackIn.m_252781_(Axis.f_252529_.m_252977_(pitch));
		// This extra rotation grows by 180 degrees per tick, which spins the flat strip.
		matrixStackIn.m_252781_(Axis.f_252403_.m_252977_(ticks * 180F));
		VertexConsumer builder = bufferIn.m_6299_(RenderType.m_110473_(BEAM_TEXTURE));
		Matrix4f pose = matrixStackIn.m_85850_().m_252922_();
		float width = 0.10F;
		// v scrolls with time and spans length / 32: a strip 8 long maps v from v0 to v0 + 0.25,
		// so the texture repeats once every 32 units.
		float v0 = -ticks * 0.02F;
		float v1 = (float)length / 32F + v0;
		// The quad is 0.2 wide across x and runs from z 0 to the strip length.
		vertex(builder, matrixStackIn, pose, -width, 0F, 0F, 0F, v0);
		vertex(builder, matrixStackIn, pose, width, 0F, 0F, 1F, v0);
		vertex(builder, matrixStackIn, pose, width, 0F, (float)length, 1F, v1);
		vertex(builder, matrixStackIn, pose, -width, 0F, (float)length, 0F, v1);
		matrixStackIn.m_85849_();
	}

	private static void vertex(VertexConsumer builder, PoseStack matrixStackIn, Matrix4f pose, float x, float y, float z, float u, float v) {
		// The normal comes from the stack's current pose at call time, so this must be called
		// before renderConnector pops the pose.
		builder.m_252986_(pose, x, y, z).m_6122_(255, 255, 255, 242).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(matrixStackIn.m_85850_().m_252943_(), 0F, 1F, 0F).m_5752_();
	}

	private static void spawnAnchorParticles(EntityCrystalRay.EC crystalRay, float entityYaw) {
		// Particles are emitted only when the tick count is even.
		if (crystalRay.f_19797_ % 2 != 0) return;
		// These are the same four anchors as the strips, shifted to the platform's world position
		// instead of being relative to it.
		Vec3[] points = new Vec3[]{crystalRay.m_20182_(), crystalRay.m_20182_().m_82520_(0, 3.75D, 0), crystalRay.m_20182_().m_82549_(rotated(1.75D, 1.875D, 0, entityYaw)), crystalRay.m_20182_().m_82549_(rotated(-1.75D, 1.875D, 0, entityYaw))};
		for (Vec3 point : points) {
			Particles.spawnParticleCosmetic(crystalRay.m_9236_(), Particles.Types.SMOKE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, (crystalRay.m_217043_().m_188501_() - 0.5F) * 0.3F, (crystalRay.m_217043_().m_188501_() - 0.5F) * 0.3F, (crystalRay.m_217043_().m_188501_() - 0.5F) * 0.3F, 0x40DFFFFF, 10, 5, 240);
		}
	}
	@Override
	public ResourceLocation m_5478_(EntityCrystalRay.EC entity) {
		return TEXTURE;
	}
}
