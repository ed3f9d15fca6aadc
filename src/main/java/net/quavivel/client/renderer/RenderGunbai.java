/*
 * Draws the entity as the item it returns from getRenderItem. The item is rendered in the ground
 * display context and turned to the entity's interpolated yaw and pitch. The base renderer then
 * draws whatever it adds.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.quavivel.entity.EntityGunbai;

public class RenderGunbai extends EntityRenderer<EntityGunbai> {
	/**
	 * Taken from the context once, then reused on every frame.
	 */
	private final ItemRenderer itemRenderer;

	public RenderGunbai(EntityRendererProvider.Context context) {
		super(context);
		this.itemRenderer = context.m_174025_();
	}

	@Override
	public void m_7392_(EntityGunbai entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
		poseStack.m_85836_();
		// Yaw is interpolated between the previous and the current tick, then offset by -90
		// degrees. With a previous yaw of 10, a current yaw of 30 and partialTicks of 0.5, the
		// value is 20, so the item turns -70 degrees about Y. The pitch then tilts it about Z.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0F));
		poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));
		// No overlay tint is used, and the entity id is passed as the seed.
		this.itemRenderer.m_269128_(entity.getRenderItem(), ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_, poseStack, buffers, entity.m_9236_(), entity.m_19879_());
		// Popping before the super call keeps the item's rotations away from anything the base
		// renderer draws, such as a name tag.
		poseStack.m_85849_();
		super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(EntityGunbai entity) {
		// The item is drawn from the block atlas, so that atlas is reported as the texture.
		return TextureAtlas.f_118259_;
	}
}
