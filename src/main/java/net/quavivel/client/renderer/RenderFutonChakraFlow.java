/*
 * Draws nothing itself: each render pass spawns a burst of particles that flows along the weapon
 * in the user's main hand. The start and end points are read from the item's stack data, with
 * fixed fallbacks, and ChakraFlowRenderHelper turns both into world positions for this frame. The
 * particle velocity comes from the difference between those two points.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;
import net.quavivel.entity.EntityFutonChakraFlow;

public class RenderFutonChakraFlow extends EntityRenderer<EntityFutonChakraFlow> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/particles.png");
	private static final int FUTON_FLOW_BLUE = 0x706AD1FF;

	public RenderFutonChakraFlow(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public boolean m_5523_(EntityFutonChakraFlow entity, Frustum camera, double camX, double camY, double camZ) {
		return true;
	}

	@Override
	public void m_7392_(EntityFutonChakraFlow entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		LivingEntity user = entity.getUser();
		Minecraft mc = Minecraft.m_91087_();
		if (user == null || !entity.isUserHoldingWeapon()) {
			return;
		}
		// Skips the client's own player while the camera is in first-person mode, so no burst is
		// spawned in front of the viewer's eyes.
		if (mc.f_91066_.m_92176_().m_90612_() && user == mc.f_91075_) {
			return;
		}

		ItemStack stack = user.m_21205_();
		Vec3 start = ChakraFlowRenderHelper.transformWeaponPoint(ChakraFlowRenderHelper.readStackVector(stack, "CustomChakraFlowStartVec", new Vec3(0.0D, -0.725D, 0.1D)), user, partialTicks);
		Vec3 end = ChakraFlowRenderHelper.transformWeaponPoint(ChakraFlowRenderHelper.readStackVector(stack, "CustomChakraFlowEndVec", new Vec3(0.0D, -0.85D, 0.9D)), user, partialTicks);
		// The velocity is 0.6 of the start-to-end offset: transformed points one block apart along
		// x give particles an x speed of 0.6.
		Vec3 velocity = end.m_82546_(start).m_82490_(0.6D);
		// This runs on every rendered frame, so more frames per second spawn more particles; each
		// call adds ten, spread 0.05 on each axis.
		Particles.spawnParticle(user.m_9236_(),
				Particles.Types.SMOKE,
				start.f_82479_,
				start.f_82480_,
				start.f_82481_,
				10,
				0.05D,
				0.05D,
				0.05D,
				velocity.f_82479_,
				velocity.f_82480_,
				velocity.f_82481_,
				new int[]{FUTON_FLOW_BLUE, 10, 5, 240});
	}

	@Override
	public ResourceLocation m_5478_(EntityFutonChakraFlow entity) {
		return TEXTURE;
	}
}
